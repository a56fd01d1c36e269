/*
 * Keeps running counts of bills in the acceptor, coins in the changer tubes and coins in the cash
 * box, keyed by denomination. AuditLoadFromFlash must run first, because it allocates every array
 * and fills the counts from saved keys. The Update methods change counts in memory, and
 * AuditSaveToFlash writes them back. In KIOSK_MODE_ANDROID_THAI several getters read counts from
 * files on external storage instead of these arrays. One shared instance comes from getInstance.
 */
package com.tordenia.forthlib.Finance;

import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.forthlib.common;

public class Audit {
    private int[] billChannelCount; //0=20,1=50,2=100,3=500,4=1000
    /**
     * The coin arrays share CoinCredit's index order: 0=1, 1=2, 2=5, 3=10.
     */
    private int[] CoinChannelCount;
    private int[] CoinCaseBoxChannelCount;
    /**
     * CoinCredit and billCredit hold the face values that the Update methods match against to
     * choose an index.
     */
    private int[] CoinCredit;
    private int[] billCredit;

    CashData.counterBillCoin ct;
    private ProfilePrice pf;



    /**
     * Allocates the arrays on every call, so a second call discards any in-memory counts not yet
     * saved.
     */
    public void AuditLoadFromFlash() {

        billChannelCount = new int[5];
        billChannelCount[0] = common.LoadKeyInt("bill20Count");
        billChannelCount[1] = common.LoadKeyInt("bill50Count");
        billChannelCount[2] = common.LoadKeyInt("bill100Count");
        billChannelCount[3] = common.LoadKeyInt("bill500Count");
        billChannelCount[4] = common.LoadKeyInt("bill1000Count");
        billCredit = new int[5];
        billCredit[0] = 20;
        billCredit[1] = 50;
        billCredit[2] = 100;
        billCredit[3] = 500;
        billCredit[4] = 1000;

        CoinChannelCount = new int[4];
        CoinChannelCount[0] = common.LoadKeyInt("coin1Count");
        CoinChannelCount[1] = common.LoadKeyInt("coin2Count");
        CoinChannelCount[2] = common.LoadKeyInt("coin5Count");
        CoinChannelCount[3] = common.LoadKeyInt("coin10Count");

        CoinCaseBoxChannelCount = new int[4];
        CoinCaseBoxChannelCount[0] = common.LoadKeyInt("coin1CaseBoxCount");
        CoinCaseBoxChannelCount[1] = common.LoadKeyInt("coin2CaseBoxCount");
        CoinCaseBoxChannelCount[2] = common.LoadKeyInt("coin5CaseBoxCount");
        CoinCaseBoxChannelCount[3] = common.LoadKeyInt("coin10CaseBoxCount");

        CoinCredit = new int[4];
        CoinCredit[0] = 1;
        CoinCredit[1] = 2;
        CoinCredit[2] = 5;
        CoinCredit[3] = 10;


        Log.v("Audit", "Start\r\n" + getPrint());
    }

    /**
     * Writes the three count arrays but not the tube keys, and needs AuditLoadFromFlash to have
     * allocated them.
     */
    public void AuditSaveToFlash() {

        common.SaveKey("bill20Count", "" + billChannelCount[0]);
        common.SaveKey("bill50Count", "" + billChannelCount[1]);
        common.SaveKey("bill100Count", "" + billChannelCount[2]);
        common.SaveKey("bill500Count", "" + billChannelCount[3]);
        common.SaveKey("bill1000Count", "" + billChannelCount[4]);

        common.SaveKey("coin1Count", "" + CoinChannelCount[0]);
        common.SaveKey("coin2Count", "" + CoinChannelCount[1]);
        common.SaveKey("coin5Count", "" + CoinChannelCount[2]);
        common.SaveKey("coin10Count", "" + CoinChannelCount[3]);

        common.SaveKey("coin1CaseBoxCount", "" + CoinCaseBoxChannelCount[0]);
        common.SaveKey("coin2CaseBoxCount", "" + CoinCaseBoxChannelCount[1]);
        common.SaveKey("coin5CaseBoxCount", "" + CoinCaseBoxChannelCount[2]);
        common.SaveKey("coin10CaseBoxCount", "" + CoinCaseBoxChannelCount[3]);
    }

    /**
     * In the Thai mode, idx -1 reads a total from one file and idx n reads the file with suffix
     * n+1, so idx 2 reads vtbill3. Unreadable or non-numeric text gives 0. Other modes return the
     * stored count, or 0 for an idx outside 0..4.
     */
    public int getBillCount(int idx) {
        if (IntentCore.mode == IntentCore.KIOSK_MODE.KIOSK_MODE_ANDROID_THAI) {
            if (idx == -1) {
                //get total count of bill
                String text = common.ReadFile2("/mnt/sdcard/coffeevending/vtbill");
                int count = 0;
                try {
                    count = Integer.parseInt(text);
                } catch (Exception e) {

                }
                return count;
            } else {
                String text = common.ReadFile2("/mnt/sdcard/coffeevending/vtbill" + (idx + 1));
                int count = 0;
                try {
                    count = Integer.parseInt(text);
                } catch (Exception e) {

                }
                return count;
            }
        }
        if (idx >= 0 && idx < billChannelCount.length) {
            return billChannelCount[idx];
        }

        return 0;
    }

    /**
     * The index is checked before the mode, so in the Thai mode only indexes 0..3 reach the files
     * vtb1 to vtb4.
     */
    public int getCoinCount(int idx) {
        if (idx >= 0 && idx < CoinChannelCount.length) {
            if (IntentCore.mode == IntentCore.KIOSK_MODE.KIOSK_MODE_ANDROID_THAI) {
                String text = common.ReadFile2("/mnt/sdcard/coffeevending/vtb" + (idx + 1));
                int count = 0;
                try {
                    count = Integer.parseInt(text);
                } catch (Exception e) {

                }
                return count;
            } else {
                return CoinChannelCount[idx];
            }
        }

        return 0;
    }


    /**
     * Only the Thai mode has a total; other modes return 0 here, while the indexed overload
     * returns the stored per-coin counts.
     */
    public int getCoinCaseBoxCount() {
        if (IntentCore.mode == IntentCore.KIOSK_MODE.KIOSK_MODE_ANDROID_THAI) {

            //get count of coins in the cash box
            String text = common.ReadFile2("/mnt/sdcard/coffeevending/vtcashbox");
            int count = 0;
            try {
                count = Integer.parseInt(text);
            } catch (Exception e) {

            }
            return count;

        } else {
            return 0;
        }
    }

    public int getCoinCaseBoxCount(int idx) {
        if (idx >= 0 && idx < CoinCaseBoxChannelCount.length) {
            return CoinCaseBoxChannelCount[idx];
        }

        return 0;
    }

    /**
     * Clears only bills; the log taken before the reset keeps the old counts.
     */
    public void ResetBillCount() {
        Log.v("Audit", "Before Reset " + getPrint());
        for (int i = 0; i < billChannelCount.length; i++) {
            billChannelCount[i] = 0;
        }

        AuditSaveToFlash();
        Log.v("Audit", "Reset Bill Count " + common.GetDateTimeNow());
    }

    /**
     * Clears both the tube and cash-box coin counts, since one loop covers the four coin indexes.
     */
    public void ResetCoinCount() {
        Log.v("Audit", "Before Reset " + getPrint());
        for (int i = 0; i < CoinChannelCount.length; i++) {
            CoinChannelCount[i] = 0;
            CoinCaseBoxChannelCount[i] = 0;
        }

        AuditSaveToFlash();
        Log.v("Audit", "Reset Coin Count " + common.GetDateTimeNow());
    }

    /**
     * Only cash payments cause a save; the counts themselves change through the Update methods,
     * not here.
     */
    public void UpdateFromPayment(Payment pm) {
        if (pm.get_paytype() == Payment.PAYMENT_TYPE_ENUM.CASH_TYPE_E) {

            AuditSaveToFlash();

        } else if (pm.get_paytype() == Payment.PAYMENT_TYPE_ENUM.QR_CODE_KBANK_TYPE_E) {

        }
    }


    /**
     * Changes the tube count for the denomination equal to coin_value, so 5 changes index 2. An
     * unlisted positive value changes nothing, and removal decrements with no lower bound. Unlike
     * UpdateBill it does not save; AfterRefill does.
     */
    public void UpdateCoinRefill(int coin_value, boolean insert) {
        if (coin_value > 0) {
            Log.v("Audit", "Update before \r\n" + getPrint());
            for (int i = 0; i < CoinCredit.length; i++) {
                if (CoinCredit[i] == coin_value) {
                    if (insert) {
                        CoinChannelCount[i]++;
                    } else {

                        CoinChannelCount[i]--;
                    }
                }
            }
            Log.v("Audit", "Update after \r\n" + getPrint());
        } else {
            Log.v("Audit", "Something wrong. UpdateCoinRefill=" + coin_value);
        }
    }

    /**
     * Matches coins the same way as UpdateCoinRefill but on the cash-box counts, with no save and
     * only an after log.
     */
    public void UpdateCoinCashbox(int coin_value, boolean insert) {
        if (coin_value > 0) {
            for (int i = 0; i < CoinCredit.length; i++) {
                if (CoinCredit[i] == coin_value) {
                    if (insert) {

                        CoinCaseBoxChannelCount[i]++;
                    } else {

                        CoinCaseBoxChannelCount[i]--;
                    }
                }
            }
            Log.v("Audit", "Update after \r\n" + getPrint());
        } else {
            Log.v("Audit", "Something wrong. UpdateCoinRefill=" + coin_value);
        }

    }

    /**
     * Matches bill_value against billCredit, so 100 changes index 2, then saves at once so that
     * each bill change persists.
     */
    public void UpdateBill(int bill_value, boolean insert) {
        if (bill_value > 0) {
            Log.v("Audit", "Update before \r\n" + getPrint());
            for (int i = 0; i < billCredit.length; i++) {
                if (billCredit[i] == bill_value) {
                    if (insert) {
                        billChannelCount[i]++;
                    } else {

                        billChannelCount[i]--;
                    }
                }
            }

            Log.v("Audit", "Update after \r\n" + getPrint());
            AuditSaveToFlash();
        } else {
            Log.v("Audit", "Something wrong. UpdateBill=" + bill_value);
        }
    }

    /**
     * BeforeRefill and AfterRefill bracket a refill in the log; only AfterRefill saves the tube
     * counts changed in between.
     */
    public void BeforeRefill() {
        Log.v("Audit", "BEGIN Refill coin.");
        Log.v("Audit", getPrint());
    }

    public void AfterRefill() {
        Log.v("Audit", "END Refill coin.");
        Log.v("Audit", getPrint());
        AuditSaveToFlash();
    }

    /**
     * Returns empty until the load has set billCredit. After that it gives one line per bill
     * count, then per tube count, then per cash-box count, e.g. [ 20 = 3].
     */
    public String getPrint() {
        String str = "";
        if (billCredit == null)
            return "";
        for (int i = 0; i < billCredit.length; i++) {
            str += "[ " + billCredit[i] + " = " + billChannelCount[i] + "]\r\n";
        }

        for (int i = 0; i < CoinCredit.length; i++) {
            str += "[ " + CoinCredit[i] + " = " + CoinChannelCount[i] + "]\r\n";
        }
        for (int i = 0; i < CoinCredit.length; i++) {
            str += "[ " + CoinCredit[i] + " = " + CoinCaseBoxChannelCount[i] + "]\r\n";
        }
        return str;
    }
    /**
     * Each channel's tube status has its own key, so channel 2 is stored under tubech2, apart from
     * the audit arrays.
     */
    public void SaveTubeStatus(int ch,int count)
    {
        common.SaveKey("tubech"+ch,""+count);
    }
    public  int LoadTubeStatus(int ch)
    {
        return common.LoadKeyInt("tubech"+ch);
    }

    public static Audit getInstance() {
        return Audit.staticAudit.instance;
    }

    /**
     * Holder class gives lazy, one-time creation of the shared instance.
     */
    private static class staticAudit {
        private static final Audit instance = new Audit();
    }
}
