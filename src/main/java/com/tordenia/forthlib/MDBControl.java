/*
 * Runs a coin changer and a bill validator behind a serial bridge as one lazily created singleton,
 * and keeps the credit a customer has inserted. MDBControlInit must run first, since it opens the
 * serial manager and allocates every per-channel array. Each tick, Trick sends at most one request
 * and records it in req_cmd. Replies come back through callback into mdbParser, which clears
 * req_cmd or moves mdb_state or mdb_state_for_dispening on, so the tick and the parser steer one
 * shared state machine. Script actions, arriving as local listeners or as broadcast intents,
 * enable or disable the acceptors, pay out change and broadcast a finished payment built from the
 * session's CashData.
 */
package com.tordenia.forthlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Communication.Protocol;
import com.tordenia.forthlib.Finance.Audit;
import com.tordenia.forthlib.Finance.CashData;
import com.tordenia.forthlib.Finance.Payment;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import com.zalvoLia.ActInterface;
import com.zalvoLia.ActInterfaceIntent;
import com.zalvoLia.Action;
import com.zalvoLia.EventTag;
import com.zalvoLia.xVar;

import java.util.Map;

/**
 * Receives every serial frame from the bridge through ParserCallback.SerialReturn.callback, which
 * hands it to mdbParser.
 */
public class MDBControl implements ParserCallback.SerialReturn {

    /**
     * Uses the holder-class idiom, so the instance is built on the first call by the JVM's class
     * initialisation and every caller shares it.
     */
    public static MDBControl getInstance() {
        return staticMDBControl.instance;
    }

    private static class staticMDBControl {
        private static final MDBControl instance = new MDBControl();
    }

    private boolean debug = false;
    /**
     * Set only by XML_REGISTER; until then UpdateForRefundDisableBill changes the bill channel
     * flags without writing the script variables.
     */
    private boolean xml_started = false;
    /**
     * Name of the event raised by EventCoin after each credited coin or bill in xml mode; it is
     * registered by AddMDBEventTag.
     */
    public final String coinbillEvent = "EventCoin";
    private final String var_name_coin_amount = "CoinAmount";
    /**
     * Last total credit published to the script variable CoinAmount by addValue.
     */
    private int VarCoinAmount = 0;
    private final String ChangeStatus = "ChangeStatus";
    private final String EventChangeStatus = "EventChangeStatus";
    private final String EventVDCancle = "EventVDCancle";
    private final String VendingBillOut = "VendingBillOut";
    /**
     * The three "BillNN" variables hold "true" or "false" and mirror chbill channels 8, 9 and 10
     * as UpdateForRefundDisableBill sets them.
     */
    private final String Bill20Enable = "Bill20";
    private final String Bill50Enable = "Bill50";
    private final String Bill100Enable = "Bill100";

    /**
     * The first byte of a received frame is matched against value_num: 08 and 30 open changer and
     * validator reports, while one-byte frames FF, 00 and 01 are read as NAK, ACK and busy.
     */
    enum PERIPHERAL_ADRESSES {
        CHANGER((byte) 0x08, "08"),
        BILL_VALIDATOR((byte) 0x30, "30"),
        NACK((byte) 0xFF, "FF"),
        ACK((byte) 0x00, "00"),
        DOING((byte) 0x01, "01");

        private byte value_num;
        private String value_str;
        PERIPHERAL_ADRESSES valueEnum;
        byte valueByte;

        public PERIPHERAL_ADRESSES getValue() {
            return valueEnum;
        }

        /**
         * Scans every constant and stores the matching one on this constant; with no match both
         * fields keep their previous values, and a duplicate byte would leave the last match.
         */
        public void setValue(byte valueByte) {
            for (PERIPHERAL_ADRESSES a : PERIPHERAL_ADRESSES.values()) {
                if (a.value_num == valueByte) {
                    this.valueEnum = a;
                    this.valueByte = valueByte;
                }
            }
        }

        /**
         * Gives text only for CHANGER and BILL_VALIDATOR; every other constant and null give an
         * empty string.
         */
        public String getString(PERIPHERAL_ADRESSES valueType) {
            String Result = "";
            if (valueType == null) return Result;
            switch (valueType) {
                case CHANGER:
                    Result = "Coin changer";
                    break;
                case BILL_VALIDATOR:
                    Result = "Bill";
                    break;
            }
            return Result;
        }

        private PERIPHERAL_ADRESSES(byte value_num, String value_str) {
            this.value_num = value_num;
            this.value_str = value_str;
        }
    }

    /**
     * The first byte of each request sent. The constant is also kept in req_cmd, so a reply
     * without an address byte can be matched to the request that caused it; MDB_NONE means nothing
     * is awaited.
     */
    enum MDB_COMMAND {
        MDB_NONE((byte) 0x00),
        MDB_VMC_CMD_GET_TUBE_ALL((byte) 0x0A),
        MDB_VMC_CMD_DISPENSED_COIN((byte) 0x0D),
        MDB_VMC_CMD_CHANGER_STATUS((byte) 0x0F),
        MDB_VMC_CMD_RESET((byte) 0xB0),
        MDB_VMC_GET_COIN_INFORMATION((byte) 0x09),
        MDB_VMC_GET_BILL_INFORMATION((byte) 0x31),
        MDB_VMC_GET_BILL_CHECK((byte) 0x33),
        MDB_VMC_CMD_ENABLE_COIN((byte) 0x0C),
        MDB_VMC_CMD_ENABLE_BILL((byte) 0x34),
        MDB_VMC_CMD_COIN_STATUS((byte) 0x0B),
        MDB_VMC_CMD_PAYOUT_STATUS((byte) 0xE0),;

        private byte value_num;
        MDB_COMMAND valueEnum;
        byte valueByte;

        public MDB_COMMAND getValue() {
            return valueEnum;
        }

        public void setValue(byte valueByte) {
            for (MDB_COMMAND a : MDB_COMMAND.values()) {
                if (a.value_num == valueByte) {
                    this.valueEnum = a;
                    this.valueByte = valueByte;
                }
            }
        }

        /**
         * Only four constants have text; the rest, and null, give an empty string.
         */
        public String getString(MDB_COMMAND valueType) {
            String Result = "";
            if (valueType == null) return Result;
            switch (valueType) {
                case MDB_NONE:
                    Result = "Idle-none";
                    break;
                case MDB_VMC_CMD_GET_TUBE_ALL:
                    Result = "Get coin all";
                    break;
                case MDB_VMC_CMD_RESET:
                    Result = "Reset ...";
                    break;
                case MDB_VMC_GET_COIN_INFORMATION:
                    Result = "Get information";
                    break;
            }
            return Result;
        }

        private MDB_COMMAND(byte value_num) {
            this.value_num = value_num;
        }
    }

    /**
     * Constant order carries meaning: MDBWait retries a timed-out wait at ordinal minus one. For
     * example MDB_WAIT_COIN_INFORMATION is ordinal 8 and falls back to ordinal 7,
     * MDB_REQUEST_COIN_INFORMATION, so inserting a constant between such a pair changes which
     * request is sent again.
     */
    public enum MDB_STATE {
        MDB_STATE_NONE,
        MDB_INIT,
        MDB_REQUEST_ENABLE_ALL,
        MDB_COIN_ENABLE,
        MDB_WAIT_COIN_ENABLE,
        MDB_BILL_ENABLE,
        MDB_WAIT_BILL_ENABLE,
        MDB_REQUEST_COIN_INFORMATION,
        MDB_WAIT_COIN_INFORMATION,
        MDB_REQUEST_BILL_INFORMATION,
        MDB_WAIT_BILL_INFORMATION,
        MDB_REQUEST_GET_TUBE_STATUS,
        MDB_WAIT_GET_TUBE_STATUS,
        MDB_COIN_DISABLE,
        MDB_WAIT_COIN_DISABLE,
        MDB_BILL_DISABLE,
        MDB_WAIT_BILL_DISABLE,
        MDB_GOT_MONEY,
        MDB_REFUND_MONEY,
        MDB_WAIT_RESPONSE_CMD,
        MDB_DISABLE_STATE,
        NDB_RECEVING_STATE,

        /**
         * Dispensing states live in mdb_state_for_dispening and are walked by DispenTrick;
         * MDB_DISPEN_COIN_END means no payout is active, and only then does Trick run mdb_state.
         */
        MDB_DISPEN_COIN_SAVE_TUBE,
        MDB_DISPEN_COIN_SAVE_TUBE_WAIT,
        MDB_DISPENING_COIN,
        MDB_DISPEN_COIN_WAIT_ACK,
        MDB_DISPEN_COIN_WAIT_END_ACK,
        MDB_DISPEN_COIN_DONE,
        MDB_DISPEN_COIN_UPDATE_TUBE,
        MDB_DISPEN_COIN_END,

        /**
         * Reached through OffBillCoin; Trick counts count_down_off down here before starting the
         * disable chain.
         */
        GOTO_OFFBILLCOIN,
    }

        /* define   variable  bill & coin */
    private int[] bill_credit;
    /**
     * Raw credit byte per coin type from the coin information reply; all these arrays get 18 slots
     * in MDBControlInit and stay null before it.
     */
    private int[] coin_credit;
    /**
     * Money value per bill channel, computed as credit times scale factor divided by ten to the
     * decimal places; a 0 marks an unused channel or information not yet read.
     */
    private int[] bill_credit_value;
    private int[] coin_credit_value;
    private boolean[] coin_refund_ok;
    /**
     * Coin count per tube, indexed by coin type, set from tube status replies and from each
     * accepted coin report.
     */
    private int[] coin_tube_status;
    /**
     * Raw counts of the previous tube reply; allocated with 32 slots on the first reply, so null
     * marks that no reply has been seen yet.
     */
    private int[] coin_tube_status_2;
    private boolean[] coin_tube_is_full;
    private int coin_tube_full_status;
    /**
     * Coins to pay per channel on the per-tube path, where slots 10 and up hold the part over 15;
     * after a payout status reply PaserPayOutStatus replaces it with the 16 counts the changer
     * reports.
     */
    private int[] coin_refund_value;

    /**
     * Filled by ParserBillInformation from the bill information reply and shown by
     * MDBInformationToString.
     */
    private int bill_scale_factor = 0;
    private int bill_feature_level = 0;
    private String bill_country_code = "";
    private int bill_decimal = 0;
    private int bill_stacker_cap = 0;
    private int bill_security_level = 0;
    private int escrow = 0;

    /**
     * Filled by ParserCoinInformation; coin_scale_factor and coin_decimal turn each raw credit
     * byte into coin_credit_value.
     */
    private int coin_feature_level = 0;
    private String coin_country_code = "";
    private int coin_scale_factor = 0;
    private int coin_decimal = 0;
    private int coin_type = 0;
    private int coin_refund_index = 0;

    /**
     * The one request in flight. mdbParser sets it to MDB_NONE on an ACK, on a parsed reply or on
     * most NAKs, and the wait states treat that change as the answer.
     */
    private MDB_COMMAND req_cmd;
    /**
     * True between enableBillAndCoin and disableBillAndCoin; after the tube read it chooses
     * between taking money and switching the acceptors off, and after a reset it chooses the
     * enable chain.
     */
    private boolean receive_for_amount;
    private MDB_STATE mdb_state = MDB_STATE.MDB_INIT;
    private MDB_STATE mdb_state_for_dispening = MDB_STATE.MDB_DISPEN_COIN_END;
    private boolean request_next = false;
    /**
     * addValue sets it itself when false, so every credited coin or bill is counted whatever its
     * value.
     */
    private boolean coin_bill_recving = false;
    private boolean just_insert = false;
    private boolean monitor_tube = false;
    /**
     * Raised on each tick in NDB_RECEVING_STATE and used modulo 5 to space the tube and cassette
     * requests.
     */
    private int monitor_tube_count = 0;

    /**
     * Set when the bridge answers a reset, or by EnableBILLCOIN_Fast; enableBillAndCoin and
     * disableBillAndCoin do nothing while it is false.
     */
    private boolean MDBOnline = false;
    private boolean mdb_disable = false;

    /**
     * Keeps the CassetteRemoved event to one per enable; enableBillAndCoin and EnableBILLCOIN_Fast
     * clear it.
     */
    private boolean cassette_removed = false;
    ParserCallback cb;
    private SerialMgr serial_mgr;
    /**
     * Snapshot of the total credit at the moment the changer's return button was pressed.
     */
    public int save_amount_for_send_paycradit = 0;
    /* define   variable  bill & coin */

    byte MDB_CMD_ACK = (byte) 0x00;
    byte MDB_CMD_RET = (byte) 0xAA;
    byte MDB_CMD_NAK = (byte) 0xFF;

    /**
     * Cash record of the current session; replaced by enableBillAndCoin, EnableBILLCOIN_Fast,
     * MDBControlInit and ResetCashData, and wrapped into a Payment by GetCashData.
     */
    private CashData billcoins;
    private Payment pm_data;

    /**
     * Coin and bill credit of the session, summed by getRecevValue and zeroed by both
     * ResetValueIncomming variants.
     */
    private int coin_insert_value;
    private int bill_insert_value;

    /**
     * True only while DispenTrick waits for the tube read before a payout, so PaserTubeStatus also
     * copies counts into save_count_tube.
     */
    private boolean coin_tube_save_count = false;
    /**
     * Chooses the payout path: true sends the whole amount with DispenCoin and counts what came
     * out afterwards, false sends tube-by-tube counts with mdbDispenCoin; it starts true and no
     * method here assigns it.
     */
    private boolean new_dispen = true;
    /**
     * Amount that DispenCoin sends in the MDB_DISPENING_COIN step.
     */
    private int SaveValueRefund = 0;

    private boolean RefillCoin = false;
    private boolean testCanRefund = false;

    /**
     * Tube value total last seen by UpdateForRefundDisableBill; the bill enable is sent again only
     * when the total changes.
     */
    public int sum_previse = 0;

    /**
     * Set by the CoinVending ON action and cleared by Coin ON. In xml mode it stops SetEnableBill
     * from forcing bill channels 8 to 10 on, and only in this mode does ActionChangeOnRequest pay
     * change.
     */
    public boolean isVending = false;
    /**
     * Enable flag per bill channel, all true after MDBControlInit; SetEnableBill packs channels 0
     * to 15 into two bytes of the bill enable command.
     */
    private boolean[] chbill = null;

    /**
     * Registers the coin, cancel and change event names, either by intent when
     * DeviceManager.IntentXml is set or with the local EventTag registry; the three event methods
     * below use the same switch.
     */
    private void AddMDBEventTag() {
        if (DeviceManager.IntentXml) {
            IntentCore.SendAddEventTag(coinbillEvent);
            IntentCore.SendAddEventTag(EventVDCancle);
            IntentCore.SendAddEventTag(EventChangeStatus);
        } else {
            EventTag.getInstance().AddEventTag(coinbillEvent);
            EventTag.getInstance().AddEventTag(EventVDCancle);
            EventTag.getInstance().AddEventTag(EventChangeStatus);
        }
    }

    public void EventCoin() {
        if (DeviceManager.IntentXml) {
            IntentCore.SendEventEvaluate(coinbillEvent);
        } else {
            EventTag.getInstance().EventEvaluate(coinbillEvent);
        }
    }

    public void EventVDCancel() {
        if (DeviceManager.IntentXml) {
            IntentCore.SendEventEvaluate(EventVDCancle);
        } else {
            EventTag.getInstance().EventEvaluate(EventVDCancle);
        }
    }

    public void EventChange() {
        if (DeviceManager.IntentXml) {
            IntentCore.SendEventEvaluate(EventChangeStatus);
        } else {
            EventTag.getInstance().EventEvaluate(EventChangeStatus);
        }
    }

    /**
     * Maps each broadcast action to the matching handler on the singleton, passing the serialized
     * "Act" extra and the "Var" string array; the open action and any unknown action do nothing.
     */
    public static final BroadcastReceiver CreateBroadcastReceiver() {
        BroadcastReceiver rb = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.d("BREW/IC07", intent.toString());
                if (intent.getAction().equals("com.tordenia.forthlib.mdbcontrol.action.coin")) {

                    ActInterfaceIntent AIColin = (ActInterfaceIntent) intent.getSerializableExtra("Act");
                    String[] argList3 = intent.getStringArrayExtra("Var");
                    MDBControl.getInstance().ActionCoinOnRequest(AIColin, argList3);
                } else if (intent.getAction().equals("com.tordenia.forthlib.mdbcontrol.action.coin.vending")) {
                    ActInterfaceIntent AIColin = (ActInterfaceIntent) intent.getSerializableExtra("Act");
                    String[] argList3 = intent.getStringArrayExtra("Var");
                    MDBControl.getInstance().ActionCoinVendingOnRequest(AIColin, argList3);
                } else if (intent.getAction().equals("com.tordenia.forthlib.mdbcontrol.action.change")) {
                    ActInterfaceIntent AIColin = (ActInterfaceIntent) intent.getSerializableExtra("Act");
                    String[] argList3 = intent.getStringArrayExtra("Var");
                    MDBControl.getInstance().ActionChangeOnRequest(AIColin, argList3);
                } else if (intent.getAction().equals("com.tordenia.forthlib.mdbcontrol.action.pay")) {
                    ActInterfaceIntent AIColin = (ActInterfaceIntent) intent.getSerializableExtra("Act");
                    String[] argList3 = intent.getStringArrayExtra("Var");
                    MDBControl.getInstance().ActionPayOnRequest(AIColin, argList3);
                } else if (intent.getAction().equals("com.tordenia.forthlib.mdbcontrol.action.open")) {
                    // the open action is not handled here
                }

            }
        };

        return rb;
    }

    /**
     * The command word comes from ArgvVarNameList[0] even though only argList3's length is
     * checked. ON clears the credit, zeroes CoinAmount and enables in plain coin mode; OFF and
     * STANDBY both start the disable chain; any other word and an empty argument list do nothing.
     */
    public void ActionCoinOnRequest(ActInterfaceIntent ActionIC, String[] argList3) {
        if (argList3.length > 0) {
            Log.v("MDB", "Coin action " + ActionIC.ArgvVarNameList[0]);
            if (ActionIC.ArgvVarNameList[0].compareToIgnoreCase("ON") == 0) {
                isVending = false;
                ResetValueIncomming();
                xVar.getInstance().AddVarInt(var_name_coin_amount, 0);
                enableBillAndCoin();
            } else if (ActionIC.ArgvVarNameList[0].compareToIgnoreCase("OFF") == 0) {
                disableBillAndCoin();
            } else if (ActionIC.ArgvVarNameList[0].compareToIgnoreCase("STANDBY") == 0) {
                disableBillAndCoin();
            }
        }
    }

    /**
     * Same as the Coin action, except that ON puts the machine in vending mode, which changes
     * SetEnableBill in xml mode and allows the Change action.
     */
    public void ActionCoinVendingOnRequest(ActInterfaceIntent ActionIC, String[] argList3) {
        if (argList3.length > 0) {
            Log.v("MDB", "CoinVending action " + ActionIC.ArgvVarNameList[0]);
            if (ActionIC.ArgvVarNameList[0].compareToIgnoreCase("ON") == 0) {
                isVending = true;
                ResetValueIncomming();
                xVar.getInstance().AddVarInt(var_name_coin_amount, 0);
                enableBillAndCoin();
            } else if (ActionIC.ArgvVarNameList[0].compareToIgnoreCase("OFF") == 0) {
                disableBillAndCoin();
            } else if (ActionIC.ArgvVarNameList[0].compareToIgnoreCase("STANDBY") == 0) {
                disableBillAndCoin();
            }
        }
    }

    /**
     * Pays change only in vending mode: the first value is parsed as an integer, so "15" starts
     * mdbRefund(15), while zero or a negative number does nothing. A missing or non-numeric value
     * is caught and logged.
     */
    public void ActionChangeOnRequest(ActInterfaceIntent ActionIC, String[] argList3) {
        try {
            if (isVending) {
                int new_VarChangeAmount = Integer.parseInt(argList3[0]);
                if (new_VarChangeAmount > 0) {
                    mdbRefund(new_VarChangeAmount, "From xml ACTION change.");
                }
            } else {
                LogMachine.getInstance().AddLog("XML", "Action Change called but not vending mode.");
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("MDB", Log.getStackTraceString(ex));
        }
    }

    /**
     * Needs at least eight values: 0 to 4 are passed as text, 5 is parsed as a double amount, 6 as
     * an integer change and 7 as the option. Each value is logged with the name at the same index
     * of ArgvVarNameList.
     */
    public void ActionPayOnRequest(ActInterfaceIntent ActionIC, String[] argList3) {
        System.out.println("OnRequest=>Pay");

        for (int i = 0; i < argList3.length; i++) {
            Log.v("ACT", "Var " + ActionIC.ArgvVarNameList[i] + " = " + argList3[i]);
        }

        // The script counters are zeroed before SendPay, which itself replaces the session's
        // CashData after broadcasting it.
        xVar.getInstance().AddVarInt(var_name_coin_amount, 0);
        xVar.getInstance().AddVarInt("CoinCounter", 0);

        SendPay(argList3[0], argList3[1], argList3[2], argList3[3],
                argList3[4], Double.parseDouble(argList3[5]),
                Integer.parseInt(argList3[6]), argList3[7], "");
    }

    /**
     * Broadcasts one finished payment: counts of inserted coins (type 1) and bills (type 2) per
     * face value, counts of refunded coins, the request fields, and the discount and campaign
     * variables. Those two variables are then set to 0 and the cash record is reset. Any exception
     * is logged, and the broadcast is not sent if it happens before sendBroadcast.
     */
    public static void SendPay(String service_type, String account_id, String target_id,
                               String option_id, String session_id, double service_amount,
                               int service_change, String option, String option2) {
        try {
            // The Payment wraps the current billcoins, so it must be taken before ResetCashData at
            // the end replaces that record.
            Payment p = MDBControl.getInstance().GetCashData();
            Intent broadcastIntent = new Intent();

            broadcastIntent.setAction("com.calmeria.rd.kiosk.net.pay");

            broadcastIntent.putExtra("CoinInfo_C1", p.getCoinInsertCount(1, 1));
            broadcastIntent.putExtra("CoinInfo_C2", p.getCoinInsertCount(1, 2));
            broadcastIntent.putExtra("CoinInfo_C5", p.getCoinInsertCount(1, 5));
            broadcastIntent.putExtra("CoinInfo_C10", p.getCoinInsertCount(1, 10));

            broadcastIntent.putExtra("CoinInfo_B20", p.getCoinInsertCount(2, 20));
            broadcastIntent.putExtra("CoinInfo_B50", p.getCoinInsertCount(2, 50));
            broadcastIntent.putExtra("CoinInfo_B100", p.getCoinInsertCount(2, 100));
            broadcastIntent.putExtra("CoinInfo_B500", p.getCoinInsertCount(2, 500));
            broadcastIntent.putExtra("CoinInfo_B1000", p.getCoinInsertCount(2, 1000));

            broadcastIntent.putExtra("CoinInfo_C_C1", p.getCoinRefundCount(1, 1));
            broadcastIntent.putExtra("CoinInfo_C_C2", p.getCoinRefundCount(1, 2));
            broadcastIntent.putExtra("CoinInfo_C_C5", p.getCoinRefundCount(1, 5));
            broadcastIntent.putExtra("CoinInfo_C_C10", p.getCoinRefundCount(1, 10));

            broadcastIntent.putExtra("ServiceType", service_type);

            broadcastIntent.putExtra("AccountID", account_id);

            broadcastIntent.putExtra("TargetID", target_id);

            broadcastIntent.putExtra("OptionID", option_id);

            broadcastIntent.putExtra("SessionID", session_id);

            broadcastIntent.putExtra("ServiceAmount", service_amount);
            broadcastIntent.putExtra("ServiceChange", service_change);  // Just get from xml not calculate.

            broadcastIntent.putExtra("Option", option);

            broadcastIntent.putExtra("Option2", option2);

            String vd = xVar.getInstance().getValue("VendingDiscount");
            String vc = xVar.getInstance().getValue("VendingCampaign");


            // An empty variable is sent as 0; a non-numeric one throws, which the catch below
            // logs, and no broadcast goes out.
            if(vd.length() > 0){
                broadcastIntent.putExtra("VendingDiscount", Integer.parseInt(vd));
            }else{
                broadcastIntent.putExtra("VendingDiscount", 0);
            }

            if(vc.length() > 0){
                broadcastIntent.putExtra("VendingCampaign", Integer.parseInt(vc));
            }else{
                broadcastIntent.putExtra("VendingCampaign", 0);
            }

            // Cleared after reading so the next payment does not carry this discount or campaign.
            xVar.getInstance().AddVarInt("VendingDiscount", 0);
            xVar.getInstance().AddVarInt("VendingCampaign", 0);

            IntentCore.getCTX().sendBroadcast(broadcastIntent);

            MDBControl.getInstance().ResetCashData();
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("MDB", Log.getStackTraceString(ex));
        }
    }

    /**
     * Broadcasts the counters kept in RunningData: tube counts at open, refill counts and cashbox
     * counts for the four coin values, and bill counts where indices 0 to 4 go to the 20 to 1000
     * keys; the 10 note is always sent as 0.
     */
    public static void SendOpenMoney() {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction("com.calmeria.rd.kiosk.net.open");

        broadcastIntent.putExtra("GotMoney_ChangerOpen_C1", RunningData.getInstance().save_tube_status[0]);
        broadcastIntent.putExtra("GotMoney_ChangerOpen_C2", RunningData.getInstance().save_tube_status[1]);
        broadcastIntent.putExtra("GotMoney_ChangerOpen_C5", RunningData.getInstance().save_tube_status[2]);
        broadcastIntent.putExtra("GotMoney_ChangerOpen_C10", RunningData.getInstance().save_tube_status[3]);

        broadcastIntent.putExtra("GotMoney_ChangerCoinIn_C1", RunningData.getInstance().save_tube_status_refill[0]);
        broadcastIntent.putExtra("GotMoney_ChangerCoinIn_C2", RunningData.getInstance().save_tube_status_refill[1]);
        broadcastIntent.putExtra("GotMoney_ChangerCoinIn_C5", RunningData.getInstance().save_tube_status_refill[2]);
        broadcastIntent.putExtra("GotMoney_ChangerCoinIn_C10", RunningData.getInstance().save_tube_status_refill[3]);

        broadcastIntent.putExtra("GotMoney_Cashbox_C1", RunningData.getInstance().coin_case_box_count[0]);
        broadcastIntent.putExtra("GotMoney_Cashbox_C2", RunningData.getInstance().coin_case_box_count[1]);
        broadcastIntent.putExtra("GotMoney_Cashbox_C5", RunningData.getInstance().coin_case_box_count[2]);
        broadcastIntent.putExtra("GotMoney_Cashbox_C10", RunningData.getInstance().coin_case_box_count[3]);
        broadcastIntent.putExtra("GotMoney_Cashbox_B10", 0);
        broadcastIntent.putExtra("GotMoney_Cashbox_B20", RunningData.getInstance().bill_count[0]);
        broadcastIntent.putExtra("GotMoney_Cashbox_B50", RunningData.getInstance().bill_count[1]);
        broadcastIntent.putExtra("GotMoney_Cashbox_B100", RunningData.getInstance().bill_count[2]);
        broadcastIntent.putExtra("GotMoney_Cashbox_B500", RunningData.getInstance().bill_count[3]);
        broadcastIntent.putExtra("GotMoney_Cashbox_B1000", RunningData.getInstance().bill_count[4]);

        IntentCore.getCTX().sendBroadcast(broadcastIntent);
    }

    /**
     * In intent mode the actions arrive through CreateBroadcastReceiver instead, so nothing is
     * registered. Otherwise the Coin, CoinVending and Change actions are registered, each wrapping
     * its ActInterface in an ActInterfaceIntent so both routes share one handler; OnReply is
     * ignored.
     */
    private void AddMDBAction() {
        if (DeviceManager.IntentXml) {
            Log.v("MDB", "AddMDBAction() <= IntentReciever.");
        } else {
            Action.getInstance().ActionAddListener("Coin", 1, new Action.ActInterfaceEvent() {
                @Override
                public void OnRequest(ActInterface ActionIC, String[] argList3) {
                    ActInterfaceIntent AIC = new ActInterfaceIntent(ActionIC);
                    ActionCoinOnRequest(AIC, argList3);
                }

                @Override
                public void OnReply(ActInterface ActionIC, Map<String, String> map) {
                }
            });

            Action.getInstance().ActionAddListener("CoinVending", 1, new Action.ActInterfaceEvent() {
                @Override
                public void OnRequest(ActInterface ActionIC, String[] argList3) {
                    ActInterfaceIntent AIC = new ActInterfaceIntent(ActionIC);
                    ActionCoinVendingOnRequest(AIC, argList3);
                }

                @Override
                public void OnReply(ActInterface ActionIC, Map<String, String> map) {
                }
            });


            Action.getInstance().ActionAddListener("Change", 1, new Action.ActInterfaceEvent() {
                @Override
                public void OnRequest(ActInterface ActionIC, String[] argList3) {
                    ActInterfaceIntent AIC = new ActInterfaceIntent(ActionIC);
                    ActionChangeOnRequest(AIC, argList3);
                }

                @Override
                public void OnReply(ActInterface ActionIC, Map<String, String> map) {
                }
            });
        }
    }

    /**
     * Seeds the bill variables with defaults and registers events and actions; setting xml_started
     * last lets later bill checks write these variables.
     */
    public void XML_REGISTER() {

        xVar.getInstance().AddVar(Bill20Enable, "false");
        xVar.getInstance().AddVar(Bill50Enable, "false");
        xVar.getInstance().AddVar(Bill100Enable, "false");
        xVar.getInstance().AddVar(VendingBillOut, "READY");

        AddMDBEventTag();
        AddMDBAction();

        xml_started = true;
        Log.v("MDB", "xml_started");
    }

    /**
     * Builds a new cash Payment over the current record on every call and keeps it in pm_data as
     * well.
     */
    public Payment GetCashData() {
        pm_data = new Payment(Payment.PAYMENT_TYPE_ENUM.CASH_TYPE_E, getInstance().getCashData(), 0);
        return pm_data;
    }

    public void ResetCashData() {
        billcoins = new CashData();
    }

    /**
     * ch indexes the per-channel arrays, so calls before MDBControlInit meet a null array.
     */
    public int get_bill_credit_value(int ch) {
        return bill_credit_value[ch];
    }

    public int get_coin_credit_value(int ch) {
        return coin_credit_value[ch];
    }

    public int coin_tube_count(int ch) {
        return coin_tube_status[ch];
    }

    /**
     * Adds the tube counts of every channel whose coin value equals coin_type; with two 5-value
     * tubes holding 30 and 12 coins the result is 42.
     */
    public int coin_tube_count_with_credit(int coin_type) {
        int rs = 0;
        for (int i = 0; i < coin_credit_value.length; i++) {
            if (coin_credit_value[i] == coin_type) {
                rs += coin_tube_count(i);
            }
        }
        return rs;
    }

    public int get_coin_insert_value() {
        return coin_insert_value;
    }

    public int get_bill_insert_value() {
        return bill_insert_value;
    }

    public void set_coin_insert_value(int v) {
        coin_insert_value = v;
    }

    public void set_bill_insert_value(int v) {
        bill_insert_value = v;
    }

    public void set_monitor_tube_on() {
        monitor_tube = true;
    }

    public void set_monitor_tube_off() {
        monitor_tube = false;
    }

    /**
     * Registers the same variables, events and actions as XML_REGISTER but leaves xml_started
     * false, so UpdateForRefundDisableBill will not write the bill variables.
     */
    public void IntentInit() {
        Log.v("Intent", "Called");

        xVar.getInstance().AddVar(Bill20Enable, "false");
        xVar.getInstance().AddVar(Bill50Enable, "false");
        xVar.getInstance().AddVar(Bill100Enable, "false");
        xVar.getInstance().AddVar(VendingBillOut, "READY");

        AddMDBEventTag();


        AddMDBAction();
    }

    /**
     * Must run before the first Trick: it opens the serial link with this object as parser
     * callback and sizes every per-channel array to 18. The state goes to MDB_INIT, so the next
     * tick resets the bridge; all bill channels start enabled.
     */
    public void MDBControlInit() {
        mdb_state = MDB_STATE.MDB_INIT;
        cb = new ParserCallback(MDBControl.this);
        serial_mgr = new SerialMgr(SerialMgr.SERIAL_TO_MACHINE.SERIAL_TO_MDB_BILL_AND_COIN, cb);
        bill_credit = new int[18];
        coin_credit = new int[18];
        bill_credit_value = new int[18];
        coin_credit_value = new int[18];
        coin_refund_ok = new boolean[18];
        coin_tube_status = new int[18];
        coin_tube_is_full = new boolean[18];
        coin_refund_value = new int[18];
        ResetValueIncomming();

        chbill = new boolean[18];
        for (int i = 0; i < chbill.length; i++) {
            chbill[i] = true;
        }

        save_count_tube = new int[18];

        billcoins = new CashData();
    }

    /**
     * Adds value coins to one channel and sets the payout amount to value times that channel's
     * coin value, so 3 coins of value 5 give 15. The payout then starts at MDB_DISPENING_COIN
     * without the tube read; a channel with value 0 is ignored.
     */
    public void RefundCoin(int ch, int value) {
        if (coin_credit_value[ch] == 0) return;
        coin_refund_value[ch] += value;
        SaveValueRefund = value * coin_credit_value[ch];
        coin_refund_index = 0;
        mdb_state_for_dispening = MDB_STATE.MDB_DISPENING_COIN;
    }

    /**
     * Sends one tube-by-tube payout; a zero count does nothing and a negative count is only
     * logged.
     */
    public void mdbDispenCoin(int ch, int count) {

        if (count == 0) return;

        if (count < 0){
            Log.e("MDB", "Error mdbDispenCoin got count -value " + count + " type =" + ch);
            return;
        }

        // Slots 10 and up hold the part of a channel's count above 15 (see mdbRefund), so they are
        // sent as the same coin type.
        if (ch >= 10) {
            ch = ch - 10;
        }

        if (coin_credit_value[ch] == 0) return;

        // high nibble: coin count, low nibble: coin type
        byte data = (byte) (count << 4);
        // Example: 15 coins of type 2 give (15 << 4) | 2 = 0xF2; only counts up to 15 fit the high
        // nibble, which the split in mdbRefund keeps to.
        data |= (byte) (ch & 0x0F);

        Protocol pcol = new Protocol();
        pcol.getByte()[0] = (byte) MDB_COMMAND.MDB_VMC_CMD_DISPENSED_COIN.value_num;
        pcol.getByte()[1] = data;
        req_cmd = MDB_COMMAND.MDB_VMC_CMD_DISPENSED_COIN;
        pcol.setSize(2);
        try {
            serial_mgr.SendData(pcol);
        } catch (Exception e) {
            Log.e("MDB", "Exception " + e.toString());
        }
    }

    public boolean NEW_DISPEN_COIN() {
        return new_dispen;
    }

    /**
     * Sends 0F 02 with only the low 8 bits of value, so 35 goes out as 0x23. req_cmd is set to the
     * dispense command so a NAK or a missing reply makes the WAIT_ACK step send it again.
     */
    public void DispenCoin(int value) {
        Protocol pcol = new Protocol();
        pcol.getByte()[0] = 0x0F;
        pcol.getByte()[1] = 2;
        pcol.getByte()[2] = (byte) (value & 0x00FF);
        req_cmd = MDB_COMMAND.MDB_VMC_CMD_DISPENSED_COIN;
        pcol.setSize(3);
        LogMachine.getInstance().AddLog("MDB", "Dispen " + value);
        try {
            serial_mgr.SendData(pcol);
        } catch (Exception e) {
            Log.e("MDB", "Exception " + e.toString());
        }
    }

    /**
     * Asks how many coins each tube paid; PaserPayOutStatus stores the reply in coin_refund_value
     * for the audit in MDB_DISPEN_COIN_UPDATE_TUBE.
     */
    public void PayoutStatus() {
        Protocol pcol = new Protocol();
        pcol.getByte()[0] = 0x0F;
        pcol.getByte()[1] = 3;
        req_cmd = MDB_COMMAND.MDB_VMC_CMD_PAYOUT_STATUS;
        pcol.setSize(2);
        try {
            serial_mgr.SendData(pcol);
        } catch (Exception e) {
            Log.e("MDB", "Exception " + e.toString());
        }
    }

    /**
     * The reply has no address byte, so mdbParser hands it to PaserTubeStatus only because req_cmd
     * names this request.
     */
    public void mdbGetAll() {
        Protocol pcol = new Protocol();
        pcol.getByte()[0] = (byte) MDB_COMMAND.MDB_VMC_CMD_GET_TUBE_ALL.value_num;
        req_cmd = MDB_COMMAND.MDB_VMC_CMD_GET_TUBE_ALL;
        pcol.setSize(1);
        try {
            serial_mgr.SendData(pcol);
        } catch (Exception e) {
            Log.e("MDB", "Exception " + e.toString());
        }


    }

    /**
     * The reply goes to PaserBillPool, which reads nothing from it.
     */
    public void mdbCheck() {
        Protocol pcol = new Protocol();
        pcol.getByte()[0] = (byte) MDB_COMMAND.MDB_VMC_GET_BILL_CHECK.value_num;
        req_cmd = MDB_COMMAND.MDB_VMC_GET_BILL_CHECK;
        pcol.setSize(1);
        try {
            serial_mgr.SendData(pcol);
        } catch (Exception e) {
            Log.e("MDB", "Exception " + e.toString());
        }
    }

    public void ResetEx() {
        Protocol pcol = new Protocol();
        pcol.getByte()[0] = (byte) MDB_COMMAND.MDB_VMC_CMD_RESET.value_num;
        req_cmd = MDB_COMMAND.MDB_VMC_CMD_RESET;
        pcol.setSize(1);
        try {
            serial_mgr.SendData(pcol);
        } catch (Exception e) {
            Log.e("MDB", "Exception " + e.toString());
        }
    }

    /**
     * Sends the same reset byte and req_cmd as ResetEx.
     */
    public void Check() {
        Protocol pcol = new Protocol();
        pcol.getByte()[0] = (byte) MDB_COMMAND.MDB_VMC_CMD_RESET.value_num;
        req_cmd = MDB_COMMAND.MDB_VMC_CMD_RESET;
        pcol.setSize(1);
        try {
            serial_mgr.SendData(pcol);
        } catch (Exception e) {
            Log.e("MDB", "Exception " + e.toString());
        }
    }

    /**
     * ChangerStatus and CheckTubeRemove share a command byte and differ only in the second byte, 4
     * or 5.
     */
    public void ChangerStatus() {
        Protocol pcol = new Protocol();
        pcol.getByte()[0] = (byte) MDB_COMMAND.MDB_VMC_CMD_CHANGER_STATUS.value_num;
        pcol.getByte()[1] = 4;
        req_cmd = MDB_COMMAND.MDB_VMC_CMD_CHANGER_STATUS;
        pcol.setSize(2);
        try {
            if (debug) Log.v("MDB", "MDB_VMC_CMD_CHANGER_STATUS2");
            serial_mgr.SendData(pcol);
        } catch (Exception e) {
            Log.e("MDB", "Exception " + e.toString());
        }
    }

    public void ChangerStatus2() {
        Protocol pcol = new Protocol();
        pcol.getByte()[0] = (byte) MDB_COMMAND.MDB_VMC_CMD_COIN_STATUS.value_num;
        req_cmd = MDB_COMMAND.MDB_VMC_CMD_COIN_STATUS;
        pcol.setSize(1);
        try {
            if (debug) Log.v("MDB", "");
            serial_mgr.SendData(pcol);
        } catch (Exception e) {
            Log.e("MDB", "Exception " + e.toString());
        }
    }

    /**
     * mdbParser looks for "1502" in the reply to raise CassetteRemoved once per enable.
     */
    public void CheckTubeRemove() {
        Protocol pcol = new Protocol();
        pcol.getByte()[0] = (byte) MDB_COMMAND.MDB_VMC_CMD_CHANGER_STATUS.value_num;
        pcol.getByte()[1] = 5;
        req_cmd = MDB_COMMAND.MDB_VMC_CMD_CHANGER_STATUS;
        pcol.setSize(2);
        try {
            if (debug) Log.v("MDB", "MDB_VMC_CMD_CHANGER_STATUS");
            serial_mgr.SendData(pcol);
        } catch (Exception e) {
            Log.e("MDB", "Exception " + e.toString());
        }
    }


    /**
     * Its reply supplies coin_credit_value, which every coin amount, tube total and refund in this
     * class depends on.
     */
    private void GetInformationCoin() {
        Protocol pcol = new Protocol();
        pcol.getByte()[0] = (byte) MDB_COMMAND.MDB_VMC_GET_COIN_INFORMATION.value_num;
        req_cmd = MDB_COMMAND.MDB_VMC_GET_COIN_INFORMATION;
        pcol.setSize(1);
        try {
            serial_mgr.SendData(pcol);
        } catch (Exception e) {
            Log.e("MDB", "Exception " + e.toString());
        }
    }

    /**
     * Its reply supplies bill_credit_value, which turns each stacked bill report into money.
     */
    private void GetInformationBill() {
        Protocol pcol = new Protocol();
        pcol.getByte()[0] = (byte) MDB_COMMAND.MDB_VMC_GET_BILL_INFORMATION.value_num;
        req_cmd = MDB_COMMAND.MDB_VMC_GET_BILL_INFORMATION;
        pcol.setSize(1);
        try {
            serial_mgr.SendData(pcol);
        } catch (Exception e) {
            Log.e("MDB", "Exception " + e.toString());
        }
    }

    /**
     * Wraps a manual refill in the audit: before it Audit records a starting point, and ending it
     * also clears the inserted credit.
     */
    public void SetRefillCoin(boolean State) {
        RefillCoin = State;
        if (RefillCoin) {
            Audit.getInstance().BeforeRefill();
        } else {
            ResetValueIncomming();
            Audit.getInstance().AfterRefill();
        }
    }

    /**
     * Does nothing until the bridge is online. Without xml, pending credit is paid back first and
     * the enable chain starts only from MDB_DISABLE_STATE or GOTO_OFFBILLCOIN; with xml it always
     * restarts. A fresh cash record, receive_for_amount and a busy budget of 40 reports are then
     * set.
     */
    public void enableBillAndCoin() {
        if (MDBOnline) {
            boolean IntentXml = DeviceManager.getInstance().xml_enable;
            if (!IntentXml) {
                if (getRecevValue() > 0) {
                    mdbRefund(getRecevValue(), "enableBillAndCoin");
                }
                if (mdb_state == MDB_STATE.MDB_DISABLE_STATE || mdb_state == MDB_STATE.GOTO_OFFBILLCOIN) {
                    mdb_state = MDB_STATE.MDB_REQUEST_ENABLE_ALL;
                    if (debug) Log.v("MDB", "Send enable.");
                } else {
                    if (debug) Log.v("MDB", "send enable wrong state " + mdb_state);
                }
            } else {
                mdb_state = MDB_STATE.MDB_REQUEST_ENABLE_ALL;
            }
            billcoins = new CashData();
            receive_for_amount = true;
            count_bill_busy_for_disable = 40;
            cassette_removed = false;
        }
    }

    /**
     * Marks the bridge online and returns to MDB_INIT, so the next tick resets it and, with
     * receive_for_amount set, the answer leads straight into the bill enable chain.
     */
    public void EnableBILLCOIN_Fast() {
        mdb_state = MDB_STATE.MDB_INIT;
        billcoins = new CashData();
        receive_for_amount = true;
        count_bill_busy_for_disable = 40;
        cassette_removed = false;
        MDBOnline = true;
    }

    public CashData getCashData() {
        return billcoins;
    }

    public void SetTestCanRefund() {
        if (testCanRefund) {
            testCanRefund = false;
        } else {
            testCanRefund = true;
        }
    }

    /**
     * True only when bill channels 8, 9 and 10 are all enabled and the tubes hold at least 5 coins
     * of value 1 and 2 of value 5; the values are logged each call.
     */
    public boolean CanReturnCoin() {
        if (debug) {
            Log.v("MDB", " CanRefund Coin " + coin_tube_count_with_credit(1) + " " + coin_tube_count_with_credit(5));
            Log.v("MDB", " Bill 20=" + GetEnableBillCH(8) + " 50=" + GetEnableBillCH(9) + " 100=" + GetEnableBillCH(10));
        }

        LogMachine.getInstance().AddLog("MDB", " CanRefund Coin " + coin_tube_count_with_credit(1) + " " +
                coin_tube_count_with_credit(5) + " " + coin_tube_count_with_credit(10));

        if (GetEnableBillCH(8) && GetEnableBillCH(9) && GetEnableBillCH(10)) {   //  คำนวนว่าจะพอทอนเหรียญหรือป่าว
            if (coin_tube_count_with_credit(1) >= 5 && coin_tube_count_with_credit(5) >= 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value argument is not used; the check works from the tube counts alone.
     */
    public void UpdateForRefundDisableBillNow(int value) {
        UpdateForRefundDisableBill();
    }

    /**
     * Sets which bills may be taken from the coin value held in tubes 0 to 7. Tube 0 with fewer
     * than 5 coins turns all three off. Otherwise can_refund is the total minus 20: a total of 90
     * gives 70, which turns 20 and 50 on and 100 off with VendingBillOut "NOCOIN", while 200 gives
     * 180, which enables all three with "READY".
     */
    public void UpdateForRefundDisableBill() {
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            sum += coin_tube_count(i) * coin_credit_value[i];
        }

        if (coin_tube_count(0) < 5) {
            SetEnableBillCH(8, false);
            SetEnableBillCH(9, false);
            SetEnableBillCH(10, false);

            if (xml_started) {
                xVar.getInstance().AddVar(Bill20Enable, "false");
                xVar.getInstance().AddVar(Bill50Enable, "false");
                xVar.getInstance().AddVar(Bill100Enable, "false");
                xVar.getInstance().AddVar(VendingBillOut, "NOCOIN");
            }

            // The enable is sent again only when the total has changed, in non-xml mode, while
            // receiving or waiting for the tube reply of the enable chain. SetEnableBill calls
            // this method again, but sum_previse already equals sum, so the resend does not
            // repeat.
            if (sum_previse != sum) {
                sum_previse = sum;
                Log.v("MDB", "Update bill status");
                if (DeviceManager.getInstance().xml_enable == false && (mdb_state == MDB_STATE.NDB_RECEVING_STATE
                        || (receive_for_amount && mdb_state == MDB_STATE.MDB_WAIT_GET_TUBE_STATUS)))
                    SetEnableBill(true);
            }
        } else {
            int can_refund = sum - 20;
            if (can_refund <= 20) {
                SetEnableBillCH(8, false);

                if (xml_started) {
                    xVar.getInstance().AddVar(VendingBillOut, "NOCOIN");
                }

                if (xml_started)
                    xVar.getInstance().AddVar(Bill20Enable, "false");
            } else {
                SetEnableBillCH(8, true);

                if (xml_started)
                    xVar.getInstance().AddVar(Bill20Enable, "true");
            }

            if (can_refund <= 50) {
                SetEnableBillCH(10, false);
                SetEnableBillCH(9, false);

                if (xml_started) {
                    xVar.getInstance().AddVar(VendingBillOut, "NOCOIN");
                    xVar.getInstance().AddVar(Bill50Enable, "false");
                    xVar.getInstance().AddVar(Bill100Enable, "false");
                }

                Log.v("MDB", "Disable 100 and 50");
            } else if (can_refund <= 100) {
                SetEnableBillCH(10, false);
                SetEnableBillCH(9, true);

                if (xml_started) {
                    xVar.getInstance().AddVar(Bill50Enable, "true");
                    xVar.getInstance().AddVar(Bill100Enable, "false");
                    xVar.getInstance().AddVar(VendingBillOut, "NOCOIN");
                }
            } else {
                SetEnableBillCH(9, true);
                SetEnableBillCH(10, true);

                if (xml_started) {
                    xVar.getInstance().AddVar(Bill50Enable, "true");
                    xVar.getInstance().AddVar(Bill100Enable, "true");
                    xVar.getInstance().AddVar(VendingBillOut, "READY");
                }
            }

            if (sum_previse != sum) {
                sum_previse = sum;
                Log.v("MDB", "Update bill status");
                if (DeviceManager.getInstance().xml_enable == false && (mdb_state == MDB_STATE.NDB_RECEVING_STATE
                        || (receive_for_amount && mdb_state == MDB_STATE.MDB_WAIT_GET_TUBE_STATUS)))
                    SetEnableBill(true);
            }
        }
    }

    public boolean GetEnableBillCH(int ch) {
        return chbill[ch];
    }

    public void SetEnableBillCH(int ch, boolean en) {
        chbill[ch] = en;
    }

    /**
     * Recomputes channels 8 to 10, clears 0 to 7 and 11 to 15, then packs the flags: channels 0 to
     * 7 go in byte 1 and 8 to 15 in byte 2, each at the bit common.GetBitOr gives for its
     * position. Disabling sends four zero bytes whatever the flags.
     */
    private void SetEnableBill(boolean Enable) {
        Protocol pcol = new Protocol();
        pcol.getByte()[0] = (byte) MDB_COMMAND.MDB_VMC_CMD_ENABLE_BILL.value_num;

        UpdateForRefundDisableBill();
        SetEnableBillCH(11, false);
        SetEnableBillCH(12, false);
        SetEnableBillCH(13, false);
        SetEnableBillCH(14, false);
        SetEnableBillCH(15, false);

        SetEnableBillCH(0, false);
        SetEnableBillCH(1, false);
        SetEnableBillCH(2, false);
        SetEnableBillCH(3, false);
        SetEnableBillCH(4, false);
        SetEnableBillCH(5, false);
        SetEnableBillCH(6, false);
        SetEnableBillCH(7, false);

        boolean IntentXml = DeviceManager.getInstance().xml_enable;
        // In xml mode plain coin mode forces 8 to 12 on, overriding the tube check. Vending mode
        // keeps 8 to 10 as the tube check left them, and a disable turns 8 to 12 off.
        if (IntentXml == true) {
            if (Enable) {
                if (isVending == false) {
                    SetEnableBillCH(8, true);  //  เปิดธนบัติเเบงค์
                    SetEnableBillCH(9, true);
                    SetEnableBillCH(10, true);
                    SetEnableBillCH(11, true);
                    SetEnableBillCH(12, true);
                } else {
                    // Enable for Coin Vending
                    SetEnableBillCH(11, false);
                    SetEnableBillCH(12, false);
                }
            } else {
                SetEnableBillCH(8, false);  //  ปิดธนบัติเเบงค์
                SetEnableBillCH(9, false);
                SetEnableBillCH(10, false);
                SetEnableBillCH(11, false);
                SetEnableBillCH(12, false);
            }
        }

        if (Enable) {
            // channels 0-7 go into byte 1, channels 8-15 into byte 2
            pcol.getByte()[1] = (byte) 0;
            for (int j = 0; j < 8; j++) {
                if (chbill[j])
                    pcol.getByte()[1] |= (byte) common.GetBitOr(j);
            }

            pcol.getByte()[2] = (byte) 0;
            for (int j = 0; j < 8; j++) {
                if (chbill[j + 8])
                    pcol.getByte()[2] |= (byte) common.GetBitOr(j);
            }

            pcol.getByte()[3] = (byte) 0;
            pcol.getByte()[4] = (byte) 0;

            if (debug) Log.v("MDB", "bill enable");
        } else {
            pcol.getByte()[1] = 0;
            pcol.getByte()[2] = 0;
            pcol.getByte()[3] = 0;
            pcol.getByte()[4] = 0;
            if (debug) Log.v("MDB", "bill disable");
        }

        req_cmd = MDB_COMMAND.MDB_VMC_CMD_ENABLE_BILL;
        pcol.setSize(5);
        try {
            serial_mgr.SendData(pcol);
        } catch (Exception e) {
            Log.e("MDB", "Exception " + e.toString());
        }
    }

    /**
     * Enable sends byte 1 as 0 and bytes 2 to 4 as 0xFF; disable sends four zero bytes.
     */
    private void SetEnableCoin(boolean Enable) {
        Protocol pcol = new Protocol();
        pcol.getByte()[0] = (byte) MDB_COMMAND.MDB_VMC_CMD_ENABLE_COIN.value_num;

        if (Enable) {
            pcol.getByte()[1] = 0;
            pcol.getByte()[2] = (byte) 0xFF;
            pcol.getByte()[3] = (byte) 0xFF;
            pcol.getByte()[4] = (byte) 0xFF;
            if (debug) Log.v("MDB", "coin enable");
        } else {
            pcol.getByte()[1] = 0;
            pcol.getByte()[2] = 0;
            pcol.getByte()[3] = 0;
            pcol.getByte()[4] = 0;
            if (debug) Log.v("MDB", "coin disable");
        }
        req_cmd = MDB_COMMAND.MDB_VMC_CMD_ENABLE_COIN;
        pcol.setSize(5);
        try {
            serial_mgr.SendData(pcol);
        } catch (Exception e) {
            Log.e("MDB", "Exception " + e.toString());
        }
    }


    /**
     * Starts the disable chain: the bill disable is sent, its ACK moves to the coin disable, whose
     * ACK ends in MDB_DISABLE_STATE; ignored while the bridge is offline.
     */
    public void disableBillAndCoin() {
        if (MDBOnline) {
            if (debug) Log.v("MDB", "Send DISABLE.");
            mdb_state = MDB_STATE.MDB_BILL_DISABLE;
            receive_for_amount = false;
        }
    }

    private boolean end = false;

    public void END() {
    }

    /**
     * Ticks the payout waits for its tube reply before dispensing anyway.
     */
    private int save_tube_time_out = 16;
    /**
     * Ticks left for the current wait; MDBRequest sets it back to 5 on each request.
     */
    private int count_cmd_timeout = 5;
    /**
     * Payout resends so far; the WAIT_ACK step resends while the incremented value stays below 3,
     * and the payout's end sets it to 0.
     */
    private int count = 0;
    /**
     * Ticks before GOTO_OFFBILLCOIN starts the disable; OffBillCoin sets it to 12.
     */
    private int count_down_off = 10;
    /**
     * Busy reports from the validator left before the bills are disabled; an accepted or rejected
     * bill and each enable set it back to 40, and bill_is_disable is true at 0.
     */
    private int count_bill_busy_for_disable = 0;
    private int count_refund_coin_timeout;
    private int count_refund_coin_ack_timeout = 0;
    private int count_refund_payout_status = 0;


    /**
     * Bytes of the frame taken by the message mdbParser just handled; callback parses what follows
     * them.
     */
    private int use_byte = 0;
    public boolean enable_verbose = true;


    /**
     * True before MDBControlInit, while the credit arrays are still null; false when the first
     * bill or coin channel has value 0; true otherwise.
     */
    public boolean MDBWorking() {
        if (bill_credit_value == null) {
            return true;
        }
        if (bill_credit_value[0] == 0 || coin_credit_value[0] == 0)
            return false;
        if (MDBOnline == false) return true;
        return true;
    }

    private String currentRecvText;

    /**
     * Alternates PaserTubeStatus between a comparing reply and a publishing reply.
     */
    private int count_down_get_data = 1;
    private int[] save_count_tube;
    private boolean tube_step_check = false;
    public boolean tube_status_ready = false;

    /**
     * The next tick requests the tubes, and the following wait then enables money or disables the
     * acceptors depending on receive_for_amount.
     */
    public void UpdateTubeStatus() {
        mdb_state = MDB_STATE.MDB_REQUEST_GET_TUBE_STATUS;
    }

    public boolean bill_is_disable() {
        if (count_bill_busy_for_disable == 0)
            return true;
        else
            return false;
    }

    /**
     * The one-second tick (DeviceManager). While a change is paid out (mdbRefund) it walks
     * mdb_state_for_dispening and asks nothing else; otherwise mdb_state. Each request state
     * sends its request and waits: mdbParser moves the enable and disable waits on with the ACK
     * (00) and clears req_cmd with a parsed reply; a wait with no answer for count_cmd_timeout
     * ticks asks again. On start the bridge is reset, its first answer sets MDBOnline, then the
     * coin and bill information are read (inside the enable chain when receive_for_amount).
     */
    public void Trick() {
        MDB_STATE st = mdb_state;
        // While a payout runs, the normal states freeze and their requests are not sent.
        if (mdb_state_for_dispening != MDB_STATE.MDB_DISPEN_COIN_END) {
            DispenTrick();
            return;
        }
        switch (st) {
            case MDB_INIT:
                MDBRequest(MDB_STATE.MDB_WAIT_RESPONSE_CMD);
                ResetEx();
                break;
            case MDB_WAIT_RESPONSE_CMD:
                // only an answer mdbParser recorded (a reply, an ACK or a NAK) counts, not a change's own request
                if (req_cmd == MDB_COMMAND.MDB_NONE) {
                    if (!MDBOnline) LogMachine.getInstance().AddLog("MDB", "Bridge online.");
                    MDBOnline = true;
                    // With receive_for_amount set, for example after EnableBILLCOIN_Fast, the
                    // chain starts at the bill enable; otherwise it only reads coin and bill
                    // information and the tubes.
                    mdb_state = receive_for_amount ? MDB_STATE.MDB_BILL_ENABLE : MDB_STATE.MDB_REQUEST_COIN_INFORMATION;
                } else if (--count_cmd_timeout <= 0) {
                    mdb_state = MDB_STATE.MDB_INIT;
                }
                break;
            case MDB_REQUEST_ENABLE_ALL:
            // The enable chain runs bill enable, ACK, coin enable, ACK, coin information, bill
            // information, tubes and then NDB_RECEVING_STATE.
            case MDB_BILL_ENABLE:
                MDBRequest(MDB_STATE.MDB_WAIT_BILL_ENABLE);
                SetEnableBill(true);
                break;
            case MDB_COIN_ENABLE:
                MDBRequest(MDB_STATE.MDB_WAIT_COIN_ENABLE);
                SetEnableCoin(true);
                break;
            case MDB_REQUEST_COIN_INFORMATION:
                MDBRequest(MDB_STATE.MDB_WAIT_COIN_INFORMATION);
                GetInformationCoin();
                break;
            case MDB_REQUEST_BILL_INFORMATION:
                MDBRequest(MDB_STATE.MDB_WAIT_BILL_INFORMATION);
                GetInformationBill();
                break;
            case MDB_REQUEST_GET_TUBE_STATUS:
                MDBRequest(MDB_STATE.MDB_WAIT_GET_TUBE_STATUS);
                mdbGetAll();
                break;
            case MDB_BILL_DISABLE:
                MDBRequest(MDB_STATE.MDB_WAIT_BILL_DISABLE);
                SetEnableBill(false);
                break;
            case MDB_COIN_DISABLE:
                MDBRequest(MDB_STATE.MDB_WAIT_COIN_DISABLE);
                SetEnableCoin(false);
                break;
            case MDB_WAIT_COIN_INFORMATION:
                MDBWait(st, MDB_COMMAND.MDB_VMC_GET_COIN_INFORMATION, MDB_STATE.MDB_REQUEST_BILL_INFORMATION);
                break;
            case MDB_WAIT_BILL_INFORMATION:
                MDBWait(st, MDB_COMMAND.MDB_VMC_GET_BILL_INFORMATION, MDB_STATE.MDB_REQUEST_GET_TUBE_STATUS);
                break;
            case MDB_WAIT_GET_TUBE_STATUS:
                // after the tubes the acceptors take money when asked to, else they go off
                MDBWait(st, MDB_COMMAND.MDB_VMC_CMD_GET_TUBE_ALL,
                        receive_for_amount ? MDB_STATE.NDB_RECEVING_STATE : MDB_STATE.MDB_BILL_DISABLE);
                break;
            case MDB_WAIT_BILL_ENABLE:
            case MDB_WAIT_COIN_ENABLE:
            case MDB_WAIT_BILL_DISABLE:
            case MDB_WAIT_COIN_DISABLE:
                MDBWait(st, null, null);
                break;
            case NDB_RECEVING_STATE:
                // the tubes every 5 s; in the cash audit (monitor_tube) also the cassette (15 02)
                monitor_tube_count++;
                // On a tick count of 5, 10, 15 the tubes are read; in audit mode ticks 2, 7, 12
                // check the cassette.
                if (monitor_tube_count % 5 == 0) {
                    mdbGetAll();
                } else if (monitor_tube && monitor_tube_count % 5 == 2) {
                    CheckTubeRemove();
                }
                break;
            case GOTO_OFFBILLCOIN:
                // With count_down_off at 12 the disable chain starts on the twelfth tick after
                // OffBillCoin.
                if (--count_down_off <= 0) mdb_state = MDB_STATE.MDB_BILL_DISABLE;
                break;
        }
    }

    private void MDBRequest(MDB_STATE wait) {
        mdb_state = wait;
        // Each new request gets 5 ticks before its wait gives up.
        count_cmd_timeout = 5;
    }

    /**
     * A wait ends when req_cmd is no longer its request (next); no answer in count_cmd_timeout
     * ticks goes back to the request state, which the enum lists just before each wait.
     */
    private void MDBWait(MDB_STATE st, MDB_COMMAND req, MDB_STATE next) {
        // Enable and disable waits pass null for next, so here they only time out. The information
        // waits move on when req_cmd changes, and a NAK to them also clears req_cmd, so they
        // continue without data.
        if (next != null && req_cmd != req) {
            mdb_state = next;
        } else if (--count_cmd_timeout <= 0) {
            // Example: MDB_WAIT_BILL_ENABLE is ordinal 6, so a timeout goes back to ordinal 5,
            // MDB_BILL_ENABLE, and the enable is sent again.
            mdb_state = MDB_STATE.values()[st.ordinal() - 1];
        }
    }

    /**
     * The change: the tubes read, the payout sent (DispenCoin, or mdbDispenCoin tube by tube),
     * its end awaited, then the payout status (0F 03) counted into the audit and the tubes read.
     */
    private void DispenTrick() {
        switch (mdb_state_for_dispening) {
            case MDB_DISPEN_COIN_SAVE_TUBE:
                mdb_state_for_dispening = MDB_STATE.MDB_DISPEN_COIN_SAVE_TUBE_WAIT;
                save_tube_time_out = 16;
                // Set before the request so the tube reply is also copied into save_count_tube as
                // the before-payout counts.
                coin_tube_save_count = true;
                mdbGetAll();
                break;
            case MDB_DISPEN_COIN_SAVE_TUBE_WAIT:
                // Moves on when the tube reply clears req_cmd, or after 16 ticks without one.
                if (req_cmd != MDB_COMMAND.MDB_VMC_CMD_GET_TUBE_ALL || --save_tube_time_out <= 0) {
                    coin_tube_save_count = false;
                    mdb_state_for_dispening = MDB_STATE.MDB_DISPENING_COIN;
                }
                break;
            case MDB_DISPENING_COIN:
                mdb_state_for_dispening = MDB_STATE.MDB_DISPEN_COIN_WAIT_ACK;
                // The changer has 5 ticks to answer with 01 or 08 02 before WAIT_ACK decides.
                count_refund_coin_timeout = 5;
                if (new_dispen) {
                    DispenCoin(SaveValueRefund);
                } else {
                    // mdbParser moves coin_refund_index on when the changer takes a tube's count
                    while (coin_refund_index < coin_refund_value.length && coin_refund_value[coin_refund_index] == 0) {
                        coin_refund_index++;
                    }
                    if (coin_refund_index < coin_refund_value.length) {
                        mdbDispenCoin(coin_refund_index, coin_refund_value[coin_refund_index]);
                    } else {
                        mdb_state_for_dispening = MDB_STATE.MDB_DISPEN_COIN_DONE;
                    }
                }
                break;
            case MDB_DISPEN_COIN_WAIT_ACK:
                // 01 or 08 02 go on to WAIT_END_ACK in mdbParser; a NAK leaves 4 s
                if (--count_refund_coin_timeout > 0) break;
                // req_cmd is still the dispense command after no reply or a NAK, so it is sent
                // again; count goes 1 and 2, giving at most three sends before moving on to the
                // payout status.
                if (req_cmd == MDB_COMMAND.MDB_VMC_CMD_DISPENSED_COIN && ++count < 3) {
                    mdb_state_for_dispening = MDB_STATE.MDB_DISPENING_COIN;
                } else {
                    mdb_state_for_dispening = MDB_STATE.MDB_DISPEN_COIN_DONE;
                }
                break;
            case MDB_DISPEN_COIN_WAIT_END_ACK:
                // each busy report (08 02) sets the timeouts again; done when both have run out
                if (count_refund_coin_ack_timeout > 0) count_refund_coin_ack_timeout--;
                if (count_refund_coin_timeout > 0) count_refund_coin_timeout--;
                // Each busy report from the changer raises one of the two counters, so the payout
                // is treated as finished only after both have run out.
                if (count_refund_coin_ack_timeout == 0 && count_refund_coin_timeout == 0) {
                    mdb_state_for_dispening = new_dispen ? MDB_STATE.MDB_DISPEN_COIN_DONE : MDB_STATE.MDB_DISPENING_COIN;
                }
                break;
            case MDB_DISPEN_COIN_DONE:
                // a NAK to the payout status brings this back
                mdb_state_for_dispening = MDB_STATE.MDB_DISPEN_COIN_UPDATE_TUBE;
                // The UPDATE_TUBE step waits up to 5 ticks for the payout status reply.
                count_refund_payout_status = 5;
                PayoutStatus();
                break;
            case MDB_DISPEN_COIN_UPDATE_TUBE:
                // With no reply after 5 ticks the payout ends without counting coins into the
                // audit or cash record.
                if (req_cmd == MDB_COMMAND.MDB_VMC_CMD_PAYOUT_STATUS) {
                    if (--count_refund_payout_status > 0) break;
                } else if (new_dispen) {
                    // mdbParser put the coins paid from each tube in coin_refund_value
                    for (int i = 0; i < coin_refund_value.length; i++) {
                        // Each paid coin is booked once; 3 coins from a tube of value 5 give three
                        // audit updates of 5 and three refunds of 5 in the cash record.
                        for (int j = 0; j < coin_refund_value[i]; j++) {
                            Audit.getInstance().UpdateCoinRefill(coin_credit_value[i], false);
                            billcoins.add_refund(coin_credit_value[i], 0);
                        }
                        if (coin_refund_value[i] > 0) {
                            AddTextToList("จ่ายเหรียญ " + coin_credit_value[i] + " บาท จำนวน " + coin_refund_value[i] + " เหรียญ");
                        }
                    }
                }
                count = 0;
                mdb_state_for_dispening = MDB_STATE.MDB_DISPEN_COIN_END;
                // Reading the tubes after the payout updates the counts and, through
                // UpdateForRefundDisableBill, the bills that may be taken.
                mdbGetAll();
                break;
        }
    }

    @Override
    public String checkfirmware() {
        return "";
    }

    @Override
    public String isUpgrade() {
        // Returns the text of common.getPath().
        return "" + common.getPath();
    }

    /**
     * Strips CR and LF, removes spaces for the text form and splits on spaces for the byte form.
     * Always returns false; a frame is parsed at most twice, so a third message in it is left
     * unread.
     */
    @Override
    public boolean callback(byte cmd, byte[] dat, int dlen) {

        currentRecvText = "";
        use_byte = 0;
        String str = common.getString(dat);
        str = str.replaceAll("(\\r|\\n)", "");
        String strlist = str.replaceAll(" ", "");
        String[] splist = str.split(" ");
        byte[] btlist = common.getArraryByteFromBase64(splist);

        if (mdbParser(btlist, strlist) == false) {
            // parse the bytes left over after the first message
            if (use_byte == btlist.length) return false;
            // The text holds two characters per byte, so use_byte 2 skips the first four
            // characters.
            String str2 = strlist.substring(use_byte * 2);
            byte[] btlist_8 = common.getArraryByteFromBase64(str2);
            if (debug)
                Log.v("MDB", "AGAIN [" + use_byte + "][" + btlist.length + "] [" + str2 + "] " + common.byteArrayToHex(btlist_8));
            mdbParser(btlist_8, str2);
        }
        return false;
    }

    /**
     * Classifies a frame by its first byte and length and returns true only for replies that clear
     * the tube, information, bill check or changer status request.
     */
    private boolean mdbParser(byte[] btlist, String strlist) {
        if (DeviceManager.getInstance().Verbose()) {
            Log.v("MDB", "String [" + strlist + "]");
            Log.v("MDB", "req_cmd [" + req_cmd + "]");
        }
        currentRecvText = strlist;
        if (btlist[0] == PERIPHERAL_ADRESSES.NACK.value_num && btlist.length == 1) {
            if (debug)
                Log.v("MDB", "state " + mdb_state + " stg " + mdb_state_for_dispening);
            // A NAK to a dispense keeps req_cmd and leaves 4 ticks, after which WAIT_ACK sends it
            // again.
            if (req_cmd == MDB_COMMAND.MDB_VMC_CMD_DISPENSED_COIN) {
                count_refund_coin_timeout = 4;
            } else if( req_cmd == MDB_COMMAND.MDB_VMC_CMD_PAYOUT_STATUS){
                mdb_state_for_dispening = MDB_STATE.MDB_DISPEN_COIN_DONE;
                LogMachine.getInstance().AddLog("MDB", "Nack -> retry.");
            }else {
                // Any other NAK clears req_cmd, which ends the current wait as if answered.
                req_cmd = MDB_COMMAND.MDB_NONE;
            }
            use_byte = 1;
        } else if (btlist[0] == PERIPHERAL_ADRESSES.DOING.value_num && btlist.length == 1) {
            if (mdb_state_for_dispening == MDB_STATE.MDB_DISPEN_COIN_WAIT_ACK) {
                // A lone 01 during WAIT_ACK gives the changer 15 ticks to finish paying.
                count_refund_coin_ack_timeout = 15;
                mdb_state_for_dispening = MDB_STATE.MDB_DISPEN_COIN_WAIT_END_ACK;
                if (debug) Log.v("MDB", "Refund wait done.");
                LogMachine.getInstance().AddLog("MDB", "Refund wait done.");
            }
            use_byte = 1;
        } else if (btlist[0] == PERIPHERAL_ADRESSES.ACK.value_num && btlist.length == 1) {
            // The ACK moves the enable and disable chains one step and clears req_cmd in every
            // case.
            if (mdb_state == MDB_STATE.MDB_WAIT_BILL_ENABLE) {
                mdb_state = MDB_STATE.MDB_COIN_ENABLE;
            } else if (mdb_state == MDB_STATE.MDB_WAIT_COIN_ENABLE) {
                mdb_state = MDB_STATE.MDB_REQUEST_COIN_INFORMATION;
            } else if (mdb_state == MDB_STATE.MDB_WAIT_COIN_DISABLE) {
                mdb_state = MDB_STATE.MDB_DISABLE_STATE;
            } else if (mdb_state == MDB_STATE.MDB_WAIT_BILL_DISABLE) {
                mdb_state = MDB_STATE.MDB_COIN_DISABLE;
            }
            req_cmd = MDB_COMMAND.MDB_NONE;
            use_byte = 1;
        } else if (btlist[0] == PERIPHERAL_ADRESSES.CHANGER.value_num) {
            if (btlist[1] == 1) {
                if (debug) Log.v("MDB", "Push return coin");
                AddTextToList("ปุ่มคืนเหรียญถูกกด");
                // The credit is kept before anything clears it; the return false after this makes
                // callback parse the bytes after these two.
                save_amount_for_send_paycradit = getRecevValue();
                LogMachine.getInstance().AddLog("MDB", "Push return coin");
                button_press = true;
                use_byte = 2;
                boolean IntentXml = DeviceManager.getInstance().xml_enable;
                if (IntentXml) {
                    EventVDCancel();
                }
                return false;
            } else if (btlist[1] == 2) {
                if (debug) Log.v("MDB", "Coin ACK");
                // In the same call, the WAIT_END_ACK branch below then sets the ack timeout to 13.
                if (new_dispen) {
                    if (mdb_state_for_dispening == MDB_STATE.MDB_DISPEN_COIN_WAIT_ACK) {
                        count_refund_coin_ack_timeout = 30;
                        mdb_state_for_dispening = MDB_STATE.MDB_DISPEN_COIN_WAIT_END_ACK;
                    } else if (req_cmd == MDB_COMMAND.MDB_VMC_CMD_DISPENSED_COIN) {
                        count_refund_coin_timeout = 25;
                        mdb_state_for_dispening = MDB_STATE.MDB_DISPEN_COIN_WAIT_END_ACK;
                        if (debug) Log.v("MDB", "ACK 00 Goto MDB_DISPEN_COIN_WAIT_END_ACK");
                    }
                }
                // Per-tube path: the ACK books the coins of the current tube, clears its slot and
                // moves to the next tube, then waits 3 ticks.
                if (mdb_state_for_dispening == MDB_STATE.MDB_DISPEN_COIN_WAIT_ACK && new_dispen == false) {
                    if (coin_refund_value[coin_refund_index] > 0) {
                        int ch = coin_refund_index;
                        if (coin_refund_index > 10) {
                            ch = coin_refund_index - 10;
                        }
                        AddTextToList("จ่ายเหรียญ " + (int) coin_credit_value[ch] + " บาท จำนวน " + coin_refund_value[coin_refund_index] + " เหรียญ");
                        for (int i = 0; i < coin_refund_value[coin_refund_index]; i++) {
                            Audit.getInstance().UpdateCoinRefill(coin_credit_value[ch], false);
                        }
                        coin_refund_value[coin_refund_index] = 0;
                        coin_refund_index++;
                    }
                    count_refund_coin_ack_timeout = 3;
                    mdb_state_for_dispening = MDB_STATE.MDB_DISPEN_COIN_WAIT_END_ACK;
                } else if (mdb_state_for_dispening == MDB_STATE.MDB_DISPEN_COIN_WAIT_END_ACK) {
                    count_refund_coin_ack_timeout = 13;
                }
                use_byte = 2;
            } else if (common.HaveFlag(btlist[1], (byte) 0x40)) {
                byte DES_coin = (byte) (btlist[1] & 0x30);
                byte ch_coin = (byte) (btlist[1] & 0x0F);
                byte NUM_coin_accept = btlist[2];
                if (debug) Log.v("MDB", "Coin got ch " + ch_coin + " is " + coin_credit_value[ch_coin] + " baht des " + DES_coin + " Refill=" + RefillCoin);
                coin_tube_status[ch_coin] = NUM_coin_accept;
                save_count_tube[ch_coin] = NUM_coin_accept;
                // Routing 0 is booked to the cashbox, any other routing to the tube; either way
                // the coin is credited.
                if (DES_coin == 0) {
                    Audit.getInstance().UpdateCoinCashbox(coin_credit_value[ch_coin], true);
                } else {
                    Audit.getInstance().UpdateCoinRefill(coin_credit_value[ch_coin], true);
                }
                addValue(coin_credit_value[ch_coin], 0);
                LogMachine.getInstance().AddLog("COIN", "Receive " + coin_credit_value[ch_coin] + " = " + DES_coin);
                AddTextToList("ได้รับเหรียญ " + (int) coin_credit_value[ch_coin] + " บาท");
                use_byte = 3;
            } else if (common.HaveFlag(btlist[1], (byte) 0x80)) {
                byte NUM_coin_accept = (byte) (btlist[1] & 0x10);
                byte ch_coin = (byte) (btlist[1] & 0x0F);
                byte ERROR = btlist[2];
                if (debug) Log.v("MDB", "Changer relase ch " + ch_coin + " is " + coin_credit_value[ch_coin] + " baht count " + NUM_coin_accept);
                AddTextToList("คืนเหรียญ " + (int) coin_credit_value[ch_coin] + " บาท");
                use_byte = 3;
            }
        } else if (btlist[0] == PERIPHERAL_ADRESSES.BILL_VALIDATOR.value_num) {
            if (btlist[1] == 1) {
                if (debug) Log.v("MDB", "Defective Motor!");
                use_byte = 2;
            } else if (btlist[1] == 2) {
                if (debug) Log.v("MDB", "Sensor Problem");
                use_byte = 2;
            } else if (btlist[1] == 3) {
                if (debug)
                    Log.v("MDB", "Bill busy! " + count_bill_busy_for_disable);
                // Forty busy reports without a bill taken or rejected send the bill disable.
                if (count_bill_busy_for_disable > 0) count_bill_busy_for_disable --;
                if(count_bill_busy_for_disable == 0){
                    SetEnableBill(false);
                }
                use_byte = 2;
            } else if (btlist[1] == 0x0B) {
                if (debug) Log.v("MDB", "Bill Reject!");
                count_bill_busy_for_disable = 40;
                use_byte = 2;
            } else if (btlist[1] == 9) {
                // A 30 09 report while receiving restarts the enable chain at the bill enable.
                if (mdb_state == MDB_STATE.NDB_RECEVING_STATE) {
                    mdb_state = MDB_STATE.MDB_BILL_ENABLE;
                }
                use_byte = 2;
            } else if (common.HaveFlag(btlist[1], (byte) 0x80)) {
                // Bits 4 to 6 are routing and the low nibble the bill channel: 82 has routing 0
                // and channel 2, credited at bill_credit_value[2]; routing 4 is reported as a
                // reject only.
                byte routing = (byte) (btlist[1] & 0x70);
                byte ch_bill = (byte) (btlist[1] & 0x0F);
                routing = (byte) (routing >> 4);
                if (debug) Log.v("MDB", "Bill routing " + (int) (routing & 0xFFFF) + " Value = " + bill_credit_value[(int) ch_bill] + " CH=" + ch_bill);
                if (routing == 0) {
                    AddTextToList("\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a\u0e40\u0e41\u0e1a\u0e07\u0e04\u0e4c " + bill_credit_value[ch_bill] + " บาท");
                    Audit.getInstance().UpdateBill(bill_credit_value[ch_bill], true);
                    LogMachine.getInstance().AddLog("BILL", "Receive " + bill_credit_value[ch_bill]);
                    addValue(0, bill_credit_value[ch_bill]);
                    count_bill_busy_for_disable = 40;
                } else if (routing == 4) {
                    AddTextToList("Reject " + bill_credit_value[ch_bill] + " บาท");
                    count_bill_busy_for_disable = 40;
                }
                use_byte = 2;
            } else {
                Log.v("MDB", "Not match any case.");
            }
        } else {
            if (req_cmd == MDB_COMMAND.MDB_VMC_CMD_GET_TUBE_ALL) {
                PaserTubeStatus(btlist);
                req_cmd = MDB_COMMAND.MDB_NONE;
                // New tube counts can change which bills are allowed, so the channel check runs
                // after each tube reply.
                UpdateForRefundDisableBill();
                return true;
            } else if (req_cmd == MDB_COMMAND.MDB_VMC_GET_COIN_INFORMATION) {
                ParserCoinInformation(strlist);
                req_cmd = MDB_COMMAND.MDB_NONE;
                return true;
            } else if (req_cmd == MDB_COMMAND.MDB_VMC_GET_BILL_INFORMATION) {
                ParserBillInformation(strlist);
                req_cmd = MDB_COMMAND.MDB_NONE;
                return true;
            } else if (req_cmd == MDB_COMMAND.MDB_VMC_GET_BILL_CHECK) {
                PaserBillPool(strlist);
                req_cmd = MDB_COMMAND.MDB_NONE;
                return true;
            } else if (req_cmd == MDB_COMMAND.MDB_VMC_CMD_CHANGER_STATUS) {
                if (strlist.contains("1502")) {
                    AddTextToList("\u0e16\u0e2d\u0e14\u0e40\u0e01\u0e47\u0e1a\u0e40\u0e2b\u0e23\u0e35\u0e22\u0e10");
                    if (cassette_removed == false) {
                        cassette_removed = true;
                        SendEvent("CassetteRemoved");
                    }
                }
                req_cmd = MDB_COMMAND.MDB_NONE;
                return true;
            } else if (req_cmd == MDB_COMMAND.MDB_VMC_CMD_DISPENSED_COIN) {
                req_cmd = MDB_COMMAND.MDB_NONE;
            } else if (req_cmd == MDB_COMMAND.MDB_VMC_CMD_PAYOUT_STATUS) {
                // Setting it to 0 and clearing req_cmd lets the UPDATE_TUBE step book the reported
                // coins on its next tick.
                count_refund_payout_status = 0;
                LogMachine.getInstance().AddLog("MDB", " PaserPayOutStatus = " + btlist.length);
                PaserPayOutStatus(btlist);
                use_byte = 17;
                req_cmd =   MDB_COMMAND.MDB_NONE;
            } else {
                req_cmd = MDB_COMMAND.MDB_NONE;
            }
        }

        return false;
    }

    /**
     * Messages go to the one data-parse listener, if any is set.
     */
    private void AddTextToList(String str) {
        if (MDBDataParseListener != null) {
            MDBDataParseListener.onMessage(str);
        }
    }

    /**
     * Adds to the cash record and the session totals; in xml mode the sum is published, for
     * example 10 in coins and 20 in bills give CoinAmount 30, and the coin event fires.
     */
    private void addValue(int coin, int bill) {
        if (!coin_bill_recving) {
            just_insert = true;
            coin_bill_recving = true;
        }

        if (coin_bill_recving) {
            if (coin > 0) {
                if (billcoins != null) {
                    billcoins.add(coin, 0);
                }
            }
            if (bill > 0) {
                if (billcoins != null) {
                    billcoins.add(0, bill);
                }
            }
            coin_insert_value += coin;
            bill_insert_value += bill;
            boolean IntentXml = DeviceManager.getInstance().xml_enable;
            if (IntentXml) {
                VarCoinAmount = coin_insert_value + bill_insert_value;
                Log.v("MDB", "VarCoinAmount=" + VarCoinAmount);
                xVar.getInstance().AddVarInt(var_name_coin_amount, VarCoinAmount);

                EventCoin();
            }
        }

    }

    /**
     * The first two bytes are the full flags, then one count per tube for 16 tubes. The first
     * reply is copied directly. After that, replies alternate: a comparing reply stores its counts
     * and, on any difference, requests the tubes again; the next reply publishes the stored counts
     * and ignores its own bytes.
     */
    private void PaserTubeStatus(byte[] dat) {
        try {
            int idx = 0;
            boolean init_tube = false;
            coin_tube_full_status = common.GetShort(dat, idx);
            idx += 2;
            if (coin_tube_status_2 == null) {
                coin_tube_status_2 = new int[32];
                init_tube = true;
            }
            if (count_down_get_data > 0) {
                count_down_get_data--;  //  นับหน่วง
                tube_status_ready = false;
            } else if (count_down_get_data == 0) {
                tube_status_ready = true;
                count_down_get_data = 1;
            }

            tube_step_check = true;
            for (int i = 0; i < 16; i++) {
                coin_tube_is_full[i] = false;
                // Bit i of the full flags marks tube i as full.
                if (common.HaveFlag(coin_tube_full_status, 1 << i)) coin_tube_is_full[i] = true;
                if (init_tube) {
                    coin_tube_status[i] = (int) (dat[idx] & 0x000000FF);
                    if (debug) Log.v("MDB", "initial value !!!");
                } else {
                    if (tube_status_ready) {
                        coin_tube_status[i] = coin_tube_status_2[i];
                        if (coin_tube_save_count) {
                            save_count_tube[i] = coin_tube_status_2[i];
                        }
                    } else {
                        int value = (int) (dat[idx] & 0x000000FF);
                        if (coin_tube_status_2[i] != value) {                   //  เหรียญอยู่ในสถานะไม่ปรกติ
                            tube_step_check = false;
                            count_down_get_data = 1;
                            tube_status_ready = false;
                            if (debug) Log.v("MDB", " Tube status fail! " + coin_tube_status_2[i] + " <> " + value);
                        }
                        coin_tube_status_2[i] = value;
                    }
                }
                idx++;
            }
            if (tube_status_ready)
                Log.v("MDB", "TUBE Ready");
            if (!tube_step_check) {
                mdbGetAll();
            }
        } catch (Exception ex) {

        }

    }

    private void PaserPayOutStatus(byte[] dat) {
        try {
            String tt = "PayOut >";
            // A new 16-slot array replaces the old one; a short frame throws, leaving it partly
            // filled and only logged.
            coin_refund_value = new int[16];
            for (int i = 0; i < coin_refund_value.length; i++) {
                coin_refund_value[i] = (int) (dat[i] & 0x000000FF);
                if (debug) Log.v("MDB", "Payout status " + i + "=" + coin_refund_value[i]);
                tt += "|" + i + "=" + coin_refund_value[i];
            }
            LogMachine.getInstance().AddLog("MDB", tt);
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
            return;
        }
    }

    private void PaserBillPool(String text) {

    }

    /**
     * The reply is hex text, two characters per byte: feature level, two-byte country code kept as
     * text, two-byte scale, decimal places, two-byte stacker capacity, two-byte security level,
     * escrow, then 16 credit bytes. Credit 20 with scale 100 and 2 decimals gives 20 * 100 / 100 =
     * 20.
     */
    private void ParserBillInformation(String text) {
        try {
            int idx = 0;
            bill_feature_level = common.getInt1byte(text, idx);
            idx += 2;
            bill_country_code = text.substring(idx, idx + 4);
            idx += 4;
            bill_scale_factor = common.getInt2byte(text, idx);
            idx += 4;
            bill_decimal = common.getInt1byte(text, idx);
            idx += 2;
            if (debug) Log.v("MDB", "BILL bill_decimal " + bill_decimal);
            bill_stacker_cap = common.getInt2byte(text, idx);
            idx += 4;
            bill_security_level = common.getInt2byte(text, idx);
            idx += 4;
            escrow = common.getInt1byte(text, idx);
            idx += 2;
            for (int i = 0; i < 16; i++) {
                bill_credit[i] = common.getInt1byte(text, idx);
                bill_credit_value[i] = ((bill_credit[i] * bill_scale_factor) / (int) (Math.pow(10, bill_decimal)));
                idx += 2;
            }
        } catch (Exception ex) {
            Log.v("Ex", "", ex);
        }
    }

    /**
     * Unlike the bill reply, the scale is one byte and a two-byte coin type comes before the 16
     * credits; credit 5 with scale 1 and 0 decimals gives 5. A short reply throws and is logged,
     * leaving the later channels unchanged.
     */
    private void ParserCoinInformation(String text) {
        try {
            int idx = 0;
            coin_feature_level = common.getInt1byte(text, idx);
            idx += 2;
            coin_country_code = text.substring(idx, idx + 4);
            idx += 4;
            if (debug) Log.v("MDB", "Coin " + coin_country_code);
            coin_scale_factor = common.getInt1byte(text, idx);
            idx += 2;
            coin_decimal = common.getInt1byte(text, idx);
            idx += 2;
            coin_type = common.getInt2byte(text, idx);
            idx += 4;
            for (int i = 0; i < 16; i++) {
                coin_credit[i] = common.getInt1byte(text, idx);
                coin_credit_value[i] = ((coin_credit[i] * coin_scale_factor) / (int) (Math.pow(10, coin_decimal)));
                idx += 2;
            }
        } catch (Exception ex) {
            Log.v("Ex", "", ex);
        }
    }

    public String MDBInformationToString() {
        String result = "";
        result += "\r\n" + "=======================================" + "\r\n";
        result += "Bill information \r\n";
        result += "Scale = " + bill_scale_factor + " Decimal = " + bill_decimal;
        result += "  Credit [" + common.getStringIntArray(bill_credit_value, ",") + "]";
        result += "\r\n" + "=======================================" + "\r\n";
        result += "Coin information \r\n";
        result += "Scale = " + coin_scale_factor + " Decimal = " + coin_decimal;
        result += "  Credit [" + common.getStringIntArray(coin_credit_value, ",") + "]";
        result += "\r\n" + "=======================================" + "\r\n";
        return result;
    }

    /**
     * Lists the first six tubes, numbered from 1, with value, full flag and count.
     */
    public String MDBTubeStatusToString() {
        String result = "";
        result += "\r\n" + "=======================================" + "\r\n";
        for (int i = 0; i < 6; i++) {
            result += " Ch " + (i + 1) + " :[" + coin_credit_value[i] + "] " +
                    coin_tube_is_full[i] + "  Count " + coin_tube_status[i] + "  \r\n";
        }
        result += "\r\n" + "=======================================" + "\r\n";
        return result;
    }

    /**
     * Besides zeroing both credits it sets coin_bill_recving, unlike ResetValueIncomming2.
     */
    public void ResetValueIncomming() {
        AddTextToList("\u0e40\u0e23\u0e34\u0e48\u0e21\u0e23\u0e31\u0e1a\u0e40\u0e2b\u0e23\u0e35\u0e22\u0e10\u0e43\u0e2b\u0e21\u0e48 ( Reset )");
        coin_insert_value = 0;
        bill_insert_value = 0;
        coin_bill_recving = true;
    }

    public void ResetValueIncomming2() {
        AddTextToList("\u0e40\u0e23\u0e34\u0e48\u0e21\u0e23\u0e31\u0e1a\u0e40\u0e2b\u0e23\u0e35\u0e22\u0e10\u0e43\u0e2b\u0e21\u0e48 ( Reset )2");
        coin_insert_value = 0;
        bill_insert_value = 0;
    }

    public int getRecevValue() {
        return coin_insert_value + bill_insert_value;
    }

    /**
     * Only the coin part is set; the bill part is kept, so getRecevValue returns value plus bill
     * credit.
     */
    public void setRecevValue(int value) {
        coin_insert_value = value;
    }


    private boolean button_press = false;

    /**
     * Reports a return-button press once: reading clears the flag.
     */
    public boolean GetButtonPress() {
        if (button_press) {
            button_press = false;
            return true;
        }
        return false;
    }

    private boolean CanRefund = false;

    public void DisableRefund() {
        CanRefund = false;
        Log.v("MDB", "Refund button disable");
    }

    public boolean GetCanRefund() {
        return CanRefund;
    }

    public void EnableRefund() {
        CanRefund = true;
        Log.v("MDB", "Refund button Enable");
    }

    /**
     * Pays back the whole current credit, but only after EnableRefund.
     */
    public void mdbRefund(String from) {
        if (CanRefund == true) {
            mdbRefund(getRecevValue(), from);
        } else {
            if (debug) Log.v("MDB", "Can not refund.");
        }
    }

    /**
     * Zero ends any payout at once. On the whole-amount path the sum is kept, the payout starts
     * with the tube read, the credit is cleared and in xml mode ChangeStatus is set and announced.
     * The per-tube path below plans the coins from the tube counts.
     */
    public void mdbRefund(int v, String from) {
        boolean refund_ok[] = new boolean[18];
        if (v == 0) {
            if (debug) Log.v("MDB", "Refund  Value zero.");
            if (new_dispen) mdb_state_for_dispening = MDB_STATE.MDB_DISPEN_COIN_END;
            return;
        }

        if (new_dispen) {
            SaveValueRefund = v;
            if (debug) Log.v("MDB", "NEW dispen " + v + "  [" + from + "]");
            LogMachine.getInstance().AddLog("MDB", "NEW dispen coin [" + from + "]");
            mdb_state_for_dispening = MDB_STATE.MDB_DISPEN_COIN_SAVE_TUBE;
            ResetValueIncomming2();
            boolean IntentXml = DeviceManager.getInstance().xml_enable;
            if (IntentXml) {
                xVar.getInstance().AddVar(ChangeStatus, "dispen-coin");
                EventChange();
            }
            return;
        }


        if (debug) Log.v("MDB", "Refund  " + v + " Value.");
        for (int i = 0; i < 18; i++) {
            coin_refund_value[i] = 0;
            refund_ok[i] = false;
        }
        // With more than 40 coins of value 1 in the tubes, tube 0 pays 10 coins first when 10 or
        // more is owed, else 5 when 5 or more is owed.
        if (coin_tube_count_with_credit(1) > 40) {
            if (coin_credit_value[0] > 0 && coin_tube_count(0) > 0) {
                if (debug) Log.v("MDB", "Refund! " + 0 + " = " + coin_credit_value[0]);
                if (v >= 10) {
                    coin_refund_value[0] = 10;
                    v -= coin_refund_value[0];
                } else if (v >= 5) {
                    coin_refund_value[0] = 5;
                    v -= coin_refund_value[0];
                }
                if (debug)
                    Log.v("MDB", "Refund!. 1=" + coin_refund_value[0] + " , 5=" + coin_refund_value[2] + " , 10=" + coin_refund_value[4] + " v=" + v);
                refund_ok[0] = true;
            }
        }


        // Greedy from channel 9 down to 1, over tubes with more than 4 coins: owing 37 with a
        // 10-value tube holding 20 coins takes 3 coins and leaves 7.
        for (int i = 9; i >= 1; i--) {
            if (coin_credit_value[i] > 0 && coin_tube_count(i) > 4) {
                if (debug) Log.v("MDB", "Refund " + i + " = " + coin_credit_value[i]);
                coin_refund_value[i] = (int) ((int) v / coin_credit_value[i]);
                if (coin_tube_count(i) > coin_refund_value[i]) {
                    v -= (coin_refund_value[i] * coin_credit_value[i]);
                    if (debug)
                        Log.v("MDB", "Refund. 1=" + coin_refund_value[0] + " , 5=" + coin_refund_value[2] + " , 10=" + coin_refund_value[4] + " v=" + v);
                    refund_ok[i] = true;
                } else {
                    // A tube with too few coins is paid out completely and the rest stays owed.
                    refund_ok[i] = false;
                    coin_refund_value[i] = coin_tube_count(i);
                    v -= (coin_refund_value[i] * coin_credit_value[i]);
                    if (debug)
                        Log.v("MDB", "Refund: 1=" + coin_refund_value[0] + " , 5=" + coin_refund_value[2] + " , 10=" + coin_refund_value[4] + " v=" + v);
                }
            }
        }
        // Runs once, for channel 0, adding the remainder in its coins.
        for (int i = 0; i >= 0; i--) {
            if (coin_credit_value[i] > 0 && coin_tube_count(i) > 0) {
                if (debug) Log.v("MDB", "Refund# " + i + " = " + coin_credit_value[i]);
                coin_refund_value[i] += (int) ((int) v / coin_credit_value[i]);
                if (coin_tube_count(i) > coin_refund_value[i]) {
                    v -= (coin_refund_value[i] * coin_credit_value[i]);
                    if (debug)
                        Log.v("MDB", "Refund#. 1=" + coin_refund_value[0] + " , 5=" + coin_refund_value[2] + " , 10=" + coin_refund_value[4] + " v=" + v);
                    refund_ok[i] = true;
                } else {
                    refund_ok[i] = false;
                    coin_refund_value[i] += coin_tube_count(i);
                    v -= (coin_refund_value[i] * coin_credit_value[i]);
                    if (debug)
                        Log.v("MDB", "Refund#: 1=" + coin_refund_value[0] + " , 5=" + coin_refund_value[2] + " , 10=" + coin_refund_value[4] + " v=" + v);
                }
            }
        }

        // Planned coins of channels 0 to 8 are booked as refunds before the split below.
        if (billcoins != null) {
            for (int i = 0; i < 9; i++) {
                if (coin_credit_value[i] > 0 && coin_tube_count(i) > 0) {
                    for (int j = 0; j < coin_refund_value[i]; j++) {
                        billcoins.add_refund(coin_credit_value[i], 0);
                    }
                }
            }
        }
        // at most 15 coins per dispense; the rest goes to channel i + 10
        for (int i = 0; i < 9; i++) {
            if (coin_refund_value[i] >= 15) {
                if (debug) Log.v("MDB", "Split value refund " + i + " and " + (i + 10));
                // Example: 20 planned coins become 15 on channel i and 5 on channel i + 10.
                coin_refund_value[10 + i] = coin_refund_value[i] - 15;
                coin_refund_value[i] = 15;
            }
        }
        boolean check = false;
        for (int i = 0; i < 18; i++) {
            if (refund_ok[i]) {
                check = true;
                break;
            }
        }

        // An empty plan is only logged; the payout still starts and ends at once when no slot
        // holds coins.
        if (check == false) {
            if (debug) Log.v("MDB", "refund false!!! ");
        }
        coin_refund_index = 0;
        mdb_state_for_dispening = MDB_STATE.MDB_DISPENING_COIN;
        ResetValueIncomming2();
    }

    /**
     * Sends both disables at once, skipping the ACK chain, and sets MDB_DISABLE_STATE directly;
     * OffCoinBill does the same.
     */
    public void StandbyCoinBill() {
        if (debug) Log.v("MDB", " Standby bill coin");
        mdb_state = MDB_STATE.MDB_DISABLE_STATE;
        SetEnableBill(false);
        SetEnableCoin(false);

    }

    public void OffCoinBill() {
        if (debug) Log.v("MDB", " Standby bill coin");
        mdb_state = MDB_STATE.MDB_DISABLE_STATE;
        SetEnableBill(false);
        SetEnableCoin(false);
    }

    /**
     * Starts the 12-tick delay of GOTO_OFFBILLCOIN; an already disabled machine keeps its state.
     */
    public void OffBillCoin() {
        if (debug) Log.v("MDB", " Off bill coin");
        count_down_off = 12;
        if (mdb_state != MDB_STATE.MDB_DISABLE_STATE)
            mdb_state = MDB_STATE.GOTO_OFFBILLCOIN;
    }

    public MDB_STATE get_mdb_state() {
        return mdb_state;
    }

    public MDB_STATE get_dispening_mdb_state() {
        return mdb_state_for_dispening;
    }
  
    //=================================== Event ===========================================//

    public interface MDBControlEvent {
        void onEvent(String event);
    }

    /**
     * A single listener; setListener replaces it and unsetListener clears it, and events without
     * one are dropped.
     */
    private MDBControlEvent MDBControlListener = null;

    /**
     * Raised here only for CassetteRemoved.
     */
    private void SendEvent(String event) {
        if (debug) Log.v("MDB", " Send event " + event);
        if (MDBControlListener != null) {
            MDBControlListener.onEvent(event);
        }
    }

    public void setListener(MDBControlEvent tempListener) {
        MDBControlListener = tempListener;
    }

    public void unsetListener() {
        MDBControlListener = null;
    }

    //=============================================================================================//


    //=================================== Event Data Parse =====================================//

    public interface MDBDataParseListener {
        void onMessage(String message);
    }

    /**
     * Receives the text produced for each coin, bill, payout and reset; the setListener overload
     * below replaces it.
     */
    private MDBDataParseListener MDBDataParseListener = null;

    public void setListener(MDBDataParseListener tempListener) {
        MDBDataParseListener = tempListener;
    }

    //=============================================================================================//
}
