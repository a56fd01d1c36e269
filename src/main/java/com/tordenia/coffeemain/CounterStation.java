/*
 * Keeps a static queue of counter drink orders, each parsed from a key-value command string, and
 * moves the head order through brew stages on each call to Tricker. CheckMenuReady says whether a
 * product can be ordered now. It refuses while any order is queued, or when the recipe is missing,
 * hidden, unused, errored or disabled. Orders enter through MakeDrinkWithStringCommand, usually
 * via the "cmd" form of __COMMAND_LINE. Tricker hands over the recipe, waits for brewing to end,
 * reports the result, waits for pickup and then drops the order, and each call also reports
 * machine and queue status. RequestPickUp opens the cup door based on the order stage and the
 * machine state.
 */
package com.tordenia.coffeemain;

import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.RemoteManagement;
import com.tordenia.forthlib.common;

import java.util.ArrayDeque;
import java.util.Queue;

public class CounterStation {
    /**
     * Shared by every static method here. Tricker only works on the head order, and CheckMenuReady
     * reports "full" while any order is held.
     */
    public static Queue<CounterDrinkStatus> __machine_queue = new ArrayDeque<CounterDrinkStatus>();
    /**
     * Current status words sent with every status event. queue_status keeps its last value between
     * Tricker calls unless one of its conditions sets it.
     */
    private static String machine_status = "idle", queue_status = "idle";
    /**
     * Last values written to the log. They are compared with the current ones at the end of
     * Tricker so that only changes are logged.
     */
    private static String __machine_status = "idle", __queue_status = "idle";
    public static int MachineOrderIDOnline[] = new int[12];

    /**
     * Number of trailing characters of the order id kept for the controller id.
     */
    private static final int len_id_for_mcu = 5;

    public CounterStation() {

    }

    /**
     * return [0], status & [1], error_code
     */
    public static String[] CheckMenuReady(String pd_code) {
        // Index 0 is "ok", "full" or "error"; index 1 is empty or an "F:" code.
        String[] rets = new String[2];
        int __error_code;

        // Any queued order, even one already being served, blocks a new one. This also sets
        // queue_status to "full" and sends that status at once rather than waiting for Tricker.
        if (__machine_queue.size()>0) {
            LogMachine.getInstance().AddLog("COUNTER", "queue size > 1");
            queue_status = "full";
            IntentCore.SendEventBrewStatusToTaoSlave(machine_status, "full");
            rets[0] = "full";
            rets[1] = "";
            return rets;
        }

        Recipe.recipes rps = Recipe.getInstance().getDataWithProductCode(pd_code);

        // Missing, unused and hidden recipes all return "error" with an empty code, so the caller
        // cannot tell them apart from the result.
        if (rps == null) {
            LogMachine.getInstance().AddLog("COUNTER", "recipe is null");
            rets[0] = "error";
            rets[1] = "";
            return rets;
        }

        if (rps.inUse == false) {
            LogMachine.getInstance().AddLog("COUNTER", "inuse = false");
            rets[0] = "error";
            rets[1] = "";
            return rets;
        }

        if (rps.isShow == false) {
            LogMachine.getInstance().AddLog("COUNTER", "isshow = false");
            rets[0] = "error";
            rets[1] = "";
            return rets;
        }

        if (rps != null) {
            __error_code = rps.__get_error_code_from_status_tag();
            LogMachine.getInstance()
                    .AddLog("CTR-MENU-STG", "PD=" + pd_code + " TAG[" + rps.__status_tag + ","
                            + Recipe.__name_remove_enter(rps.otherName) + "] [" + __error_code + "][" + rps.__status_tag_short_curr + "][" + rps.__status_tag_short_prev + "]");
            // A positive code from the recipe status tag wins over the disable flag below. A
            // recipe that is both errored and disabled with code 1203 reports "F:1203", not
            // "F:1115".
            if (__error_code > 0) {
                if (rps.__status_tag_short_curr.contains("ERR"))
                    if (rps.__status_tag_short_curr.contains("PAY"))
                        ;
                    else if (rps.__status_tag_short_curr.contains("OFL"))
                        ;
                    else if (rps.__status_tag_short_curr.contains("DIS"))
                        ;
                    else
                        ;

                LogMachine.getInstance().LogMon("CTR-MENU-STG", "Error Set!");
                rets[0] = "error";
                rets[1] = "F:" + __error_code;
                return rets;
            }
        }

        // Reached only when the status tag gave no error code.
        if (rps.disable == true) {
            LogMachine.getInstance().LogMon("CTR-MENU-STG", "Disable Set!");
            rets[0] = "error";
            rets[1] = "F:1115"; // default disable code.
            return rets;
        }

        rets[0] = "ok";
        rets[1] = "";
        return rets;
    }

    public static String __COMMAND_LINE(String[] args) {
        String rets = "";
        String oid;

        // args[0] is never read; the action word is args[1] and its argument, if any, is args[2].
        LogMachine.getInstance().LogMon2("CTR-CMD", "len=" + args.length);
        if (args.length == 3) {
            if (args[1].compareTo("cmd") == 0) {
                MakeDrinkWithStringCommand(args[2]);
            } else if (args[1].compareTo("get-order-id-mcu") == 0) {
                oid = __get_order_id_string(args[2]);
                // The reply shows the trimmed id, its integer value and the final controller id
                // side by side, so each step of ConvertOrderIDToMCU can be checked.
                rets = "OK [" + oid + "] [" + __get_order_id_for_mcu(oid) + "][" + ConvertOrderIDToMCU(args[2]) + "]";
            } else if (args[1].compareTo("clear-queue") == 0) {
                // None
            } else if (args[1].compareTo("serve") == 0) {
                // -1 is the fallback given to GetInteger, and only ids above 0 are served;
                // otherwise the reply stays empty.
                int OrderId = RemoteManagement.GetInteger(args[2], -1);
                if (OrderId > 0) {
                    CoffeeControl.getInstance().OrderIDSendCupToDoor(OrderId, "cli");
                    rets = "OK";
                }
            }
        } else if (args.length == 2) {
            if (args[1].compareTo("sts") == 0) {
                // None
            } else if (args[1].compareTo("reset") == 0) {
                // Drops every queued order at once, including one mid-brew, without sending a
                // result or pickup message.
                __machine_queue.clear();
                rets = "OK";
            }
        }

        // Empty string whenever no branch set a reply.
        return rets;
    }

    /**
     * Parses the command and queues it without consulting CheckMenuReady. The new order starts at
     * SLOT_IDLE and is started by the first Tricker call that finds it at the head.
     */
    public static void MakeDrinkWithStringCommand(String __cmd) {
        CounterDrinkStatus ctrDrinkSts = new CounterDrinkStatus(__cmd);
        __machine_queue.add(ctrDrinkSts);

        LogMachine.getInstance().LogMon2("CTR-CMD", "[" + __cmd + "]");
    }

    /**
     * Linear scan for an exact OrderId match; returns the first match, or null when none is
     * queued.
     */
    private static CounterDrinkStatus GetOrder(String str_id) {
        for (CounterDrinkStatus odr : __machine_queue) {
            if (odr.OrderId.compareTo(str_id) == 0)
                return odr;
        }

        return null;
    }

    /**
     * Each call moves the head order at most one stage: SLOT_IDLE, BREW_MODE_3,
     * DRINK_COMPLETE_AND_READY_TO_SERVE, WAIT_USER_TAKE_CUP_AND_NEXT_DRINK, then removal from the
     * queue.
     */
    public static void Tricker() {
        if (DeviceManager.getInstance().getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_IDLE)
            queue_status = "ready";

        // Checked after the idle test, so an idle machine with exactly one order still reports
        // "full". With an empty queue and a busy machine, the previous value is kept.
        if (__machine_queue.size() == 1)
            queue_status = "full";

        try {
            LogMachine.getInstance().LogMon2("CTR-CTL", "Qsize=" + __machine_queue.size());
            if (__machine_queue.size() > 0) {
                CounterDrinkStatus __cur = __machine_queue.peek();
                LogMachine.getInstance()
                        .LogMon2("CTR-CTL", "ID=" + __cur.OrderId + " " + __cur.__mch_stg.toString());
                // First stage. The topping choice is reset, then all 12 topping ids saved with the
                // order are copied into the selection. This happens before the recipe is fetched,
                // so GetUserSelectTopping below returns them.
                if (__cur.__mch_stg == DeviceManager.MACHINE_STATE.MACHINE_STATE_SLOT_IDLE) {
                    Recipe.getInstance().SelectToppingIDInitial();
                    for (int i = 0; i < 12; i++) {
                        Recipe.getInstance().SelectToppingID(i, __cur.topping_id[i]);
                    }

                    Recipe.recipes re = Recipe.getInstance().getDataWithProductCode(__cur.ProductCode);
                    // Set before the recipe check, so the brewer id changes even when the product
                    // code has no recipe.
                    DeviceManager.ORDER_ID_FOR_BREWER_SMD_PACK_OK = __cur.OrderIDForMCU;
                    
                    if (re != null) {
                        // Vending mode differs only by asking for a lid and a straw before the
                        // recipe is handed over. Both branches then start the brewing animation
                        // for the product.
                        if (DeviceManager.on_taldemex_vending) {
                            CoffeeControl.getInstance().SetUserNeedLID(); // Need LID
                            CoffeeControl.getInstance().SetUserNeedStraw(); // Need STRAW
                            CoffeeControl.getInstance()
                                    .SetCurrentRecipeToMake(re, Recipe.getInstance().GetUserSelectTopping(),
                                            " Counter action");
                            DeviceManager.getInstance().animation_brewing
                                    .ExportVarPlayAnimation(__cur.ProductCode, false);
                        } else {
                            CoffeeControl.getInstance()
                                    .SetCurrentRecipeToMake(re, Recipe.getInstance().GetUserSelectTopping(),
                                            " Counter action");
                            DeviceManager.getInstance().animation_brewing
                                    .ExportVarPlayAnimation(__cur.ProductCode, false);
                        }
                        DeviceManager.getInstance()
                                .SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_BREW_MODE_3,
                                        " Task COUNTER = " + __cur.OrderId + " ordid =" + __cur.OrderIDForMCU);

                    }

                    // The order advances even if no recipe was found, so the next call waits on
                    // machine state rather than retrying the start.
                    __cur.SetDrinkStg(DeviceManager.MACHINE_STATE.MACHINE_STATE_BREW_MODE_3);
                } else if (__cur.__mch_stg == DeviceManager.MACHINE_STATE.MACHINE_STATE_BREW_MODE_3) {
                    // Brewing counts as done once the machine is in USER_TAKE_CUP or IDLE.
                    // delay_send_success starts at 5, so calls one to five count it down 5, 4, 3,
                    // 2, 1 to 0, and the result goes out on the sixth qualifying call.
                    if ((DeviceManager.getInstance().getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_USER_TAKE_CUP
                            || DeviceManager.getInstance().getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_IDLE)) {
                        if (__cur.delay_send_success > 0) {
                            __cur.delay_send_success--;
                            LogMachine.getInstance()
                                    .LogMon2("CTR-CTL", "ID=" + __cur.OrderId + "[" + __cur.OrderIDForMCU + "] cnt=" + __cur.delay_send_success);
                        } else {
                            LogMachine.getInstance()
                                    .AddLog("CTR-CTL", "ID=" + __cur.OrderId + "[" + __cur.OrderIDForMCU + "] Complete !");
                            // Sends the order id with DeviceManager.SaveLastPayDetail as the drink
                            // result.
                            IntentCore.SendRequestDrinkResult(__cur.OrderId,
                                    DeviceManager.getInstance().SaveLastPayDetail);
                            LogMachine.getInstance()
                                    .LogMon2("CTR-CTL",
                                            "ID=" + __cur.OrderId + " [" + DeviceManager.getInstance().SaveLastPayDetail + "]");
                            __cur.SetDrinkStg(
                                    DeviceManager.MACHINE_STATE.MACHINE_STATE_DRINK_COMPLETE_AND_READY_TO_SERVE);
                        }
                    }
                } else if (__cur.__mch_stg == DeviceManager.MACHINE_STATE.MACHINE_STATE_DRINK_COMPLETE_AND_READY_TO_SERVE) {
                    // Moves on only when the machine is idle and the tray is empty. While a cup is
                    // on the tray the order stays here, and each idle call logs it again.
                    if (DeviceManager.getInstance().getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_IDLE) {
                        LogMachine.getInstance()
                                .AddLog("CTR-CTL", "ID=" + __cur.OrderId + "[" + __cur.OrderIDForMCU + "] Pickup ! [" + CoffeeControl.getInstance().haveCupOnTray() + "]");
                        if (!CoffeeControl.getInstance().haveCupOnTray()) {
                            __cur.SetDrinkStg(
                                    DeviceManager.MACHINE_STATE.MACHINE_STATE_WAIT_USER_TAKE_CUP_AND_NEXT_DRINK);
                        }
                    }
                } else if (__cur.__mch_stg == DeviceManager.MACHINE_STATE.MACHINE_STATE_WAIT_USER_TAKE_CUP_AND_NEXT_DRINK) {
                    if (DeviceManager.getInstance().getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_IDLE) {
                        LogMachine.getInstance()
                                .AddLog("CTR-CTL", "ID=" + __cur.OrderId + "[" + __cur.OrderIDForMCU + "] Pickup !");
                        // The stage is reset to SLOT_IDLE and the pickup response is sent before
                        // the order leaves the queue. Once it is gone, CheckMenuReady can accept a
                        // new order.
                        __cur.SetDrinkStg(DeviceManager.MACHINE_STATE.MACHINE_STATE_SLOT_IDLE);
                        IntentCore.SendResponsePickUp(__cur.OrderId, "empty");
                        __machine_queue.remove(__cur);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while handling the head order is only logged, and the status report
            // below still runs.
            LogMachine.getInstance().LogMon2("CTR-CTL", Log.getStackTraceString(e));
        }

        // Machine status is recomputed on every call: "close-maintenance" only in
        // MACHINE_STILL_ERROR, otherwise "show-menu".
        if (DeviceManager.getInstance()
                .getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_MACHINE_STILL_ERROR)
            machine_status = "close-maintenance";
        else
            machine_status = "show-menu";
        // Sent on every call whether or not anything changed; only the logging below is limited to
        // changes.
        IntentCore.SendEventBrewStatusToTaoSlave(machine_status, queue_status);
        if (machine_status.compareTo(__machine_status) != 0) {
            LogMachine.getInstance()
                    .AddLog("CTR-STS", "MachineStatus " + __machine_status + " to " + machine_status);
            __machine_status = machine_status;
        }
        if (queue_status.compareTo(__queue_status) != 0) {
            LogMachine.getInstance().AddLog("CTR-STS", "queue_status " + __queue_status + " to " + queue_status);
            __queue_status = queue_status;
        }
    }

    public static void Init() {

    }

    // Request Pick Up Internal function
    public static String RequestPickUp(String ord) {
        // Acts only in taldemex vending mode. Returns "brewing", "ok", "empty" or "error". Any path
        // left without an answer becomes "empty".
        String rets = "";
        // Looked up before the mode check, but only used when on_taldemex_vending is set.
        CounterDrinkStatus dsts = GetOrder(ord);

        if (DeviceManager.on_taldemex_vending) {
            // No queued order matches. The door opens only with an empty queue, a cup on the tray
            // and the machine in REMOVE_CUP or IDLE. It opens on the call that brings
            // CountDownRemoveCup to exactly 0, which from the reset value 4 is the fourth such
            // call (3, 2, 1, 0). The answer is "empty" either way.
            if (dsts == null) {
                if ((DeviceManager.getInstance()
                        .getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_REMOVE_CUP)
                        || (DeviceManager.getInstance()
                        .getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_IDLE)) {
                    if (__machine_queue.isEmpty()) {
                        if (CoffeeControl.getInstance().haveCupOnTray()) {
                            if (--CountDownRemoveCup == 0) {
                                // The same sequence is used in every door branch: OpenDoorLib,
                                // OpenDoorCup01ms, AutoCloseEventCup, then NextCupToDoor.
                                CoffeeControl.getInstance().OpenDoorLib(240, "XML act open");
                                CoffeeControl.getInstance()
                                        .OpenDoorCup01ms(255, " Counter request pickup [MACHINE_STATE_REMOVE_CUP]");
                                CoffeeControl.getInstance()
                                        .AutoCloseEventCup("Counter request pickup [MACHINE_STATE_REMOVE_CUP]");
                                CoffeeControl.getInstance().NextCupToDoor();
                            }
                        }
                    }
                }
                rets = "empty";
            } else {
                LogMachine.getInstance()
                        .LogMon2("CTR-REQ",
                                "ODR-sts=" + dsts.__mch_stg + " MC=" + DeviceManager.getInstance().getMachineState());
                // The order stage is checked first. Machine state is only consulted for orders in
                // other stages, such as SLOT_IDLE or WAIT_USER_TAKE_CUP_AND_NEXT_DRINK.
                if (dsts.__mch_stg == DeviceManager.MACHINE_STATE.MACHINE_STATE_BREW_MODE_3)
                    rets = "brewing";
                else if (dsts.__mch_stg == DeviceManager.MACHINE_STATE.MACHINE_STATE_DRINK_COMPLETE_AND_READY_TO_SERVE) {
                    if (CoffeeControl.getInstance().haveCupOnTray()) {
                        CoffeeControl.getInstance().OpenDoorLib(240, "XML act open");
                        CoffeeControl.getInstance().OpenDoorCup01ms(255, " Counter request pickup 1");
                        CoffeeControl.getInstance().AutoCloseEventCup("Counter request pickup 1");
                        CoffeeControl.getInstance().NextCupToDoor();
                    }

                    // "ok" even when no cup is on the tray and no door was opened.
                    rets = "ok";

                } else if (DeviceManager.getInstance()
                        .getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_REMOVE_CUP) {
                    // In REMOVE_CUP the door is opened without checking the tray.
                    CoffeeControl.getInstance().OpenDoorLib(240, "XML act open");
                    CoffeeControl.getInstance().OpenDoorCup01ms(255, " Counter request pickup 2");
                    CoffeeControl.getInstance().AutoCloseEventCup("Counter request pickup 2");
                    CoffeeControl.getInstance().NextCupToDoor();
                    rets = "ok";
                } else if (DeviceManager.getInstance().getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_IDLE) {
                    // Idle without a cup leaves rets empty, and it becomes "empty" below.
                    if (CoffeeControl.getInstance().haveCupOnTray()) {
                        CoffeeControl.getInstance().OpenDoorLib(240, "XML act open");
                        CoffeeControl.getInstance().OpenDoorCup01ms(255, " Counter request pickup 3");
                        CoffeeControl.getInstance().AutoCloseEventCup("Counter request pickup 3");
                        CoffeeControl.getInstance().NextCupToDoor();
                        rets = "ok";
                    }

                } else if (DeviceManager.getInstance()
                        .getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_WAIT_FOR_CLOSE_DOOR)
                    rets = "empty";
                else
                    rets = "error";
            }

        }

        // Covers both the non-vending mode and the idle-without-cup path.
        if (rets.isEmpty()) {
            LogMachine.getInstance()
                    .LogMon2("CTR-REQ", "mode=[" + DeviceManager.on_taldemex_vending + "] return empty ");
            rets = "empty";
        }

        return rets;
    }


    // Last digits of the order id, empty when the id is too short
    public static String __get_order_id_string(String order_id) {
        String rt = "";
        int len = order_id.length();

        // Ids of 6 characters or fewer give "", and longer ones keep the last 5; "ORD0012345" (10
        // characters) gives substring(5), "12345".
        if (len > 6) {
            rt = order_id.substring(len - len_id_for_mcu);
        }

        return rt;
    }

    public static int __get_order_id_for_mcu(String order_id) {
        // 0 is the fallback passed to GetInteger.
        return RemoteManagement.GetInteger(order_id, 0);
    }

    public static int ConvertOrderIDToMCU(String order_id) {
        int mcu_id = 0;
        mcu_id = __get_order_id_for_mcu(__get_order_id_string(order_id));
        // Values at or above 65535 have 65535 taken off once. With at most 5 digits the largest,
        // 99999, becomes 34464, and 65535 itself becomes 0.
        if (mcu_id < 65535)
            return mcu_id;
        else
            return mcu_id - 65535;
    }

    /**
     * One queued order holds its id, controller id, product, toppings and current stage. All of
     * these are read once from the command string in the constructor.
     */
    public static class CounterDrinkStatus {
        /**
         * Raw command, kept as received.
         */
        String __cmd_save_from_slave = "";

        String OrderId = "";
        int OrderIDForMCU = 0;
        String ProductCode = "";
        int topping_id[];
        /**
         * Number of qualifying Tricker calls to wait in BREW_MODE_3 before the drink result is
         * sent.
         */
        int delay_send_success = 5;

        public DeviceManager.MACHINE_STATE __mch_stg = DeviceManager.MACHINE_STATE.MACHINE_STATE_SLOT_IDLE;

        public CounterDrinkStatus(String cmd) {
            __cmd_save_from_slave = cmd;

            // "OrderId" and "ProductCode" are read with no default; the toppings below default to
            // 0.
            OrderId = common.get_config_data(__cmd_save_from_slave, "OrderId");
            // Computed once here, and Tricker passes it to the brewer.
            OrderIDForMCU = ConvertOrderIDToMCU(OrderId);
            LogMachine.getInstance().LogMon("CTR-MAKE", "OrderId=" + OrderId + " MCU=[" + OrderIDForMCU + "]");
            ProductCode = common.get_config_data(__cmd_save_from_slave, "ProductCode");
            LogMachine.getInstance().AddLog("CTR-MAKE", "OrderId=" + OrderId + "ProductCode=" + ProductCode);

            topping_id = new int[12];
            // Keys "topping1" to "topping12" are stored at indexes 0 to 11.
            for (int i = 0; i < 12; i++)
                topping_id[i] = common.get_config_data_int(__cmd_save_from_slave, "topping" + (i + 1), 0);
            // Only the first four toppings are logged.
            LogMachine.getInstance().LogMon("CTR-MAKE", "T1=" + topping_id[0]);
            LogMachine.getInstance().LogMon("CTR-MAKE", "T2=" + topping_id[1]);
            LogMachine.getInstance().LogMon("CTR-MAKE", "T3=" + topping_id[2]);
            LogMachine.getInstance().LogMon("CTR-MAKE", "T4=" + topping_id[3]);

            // Each new order resets the shared pickup countdown used by RequestPickUp.
            CountDownRemoveCup = 4;
        }

        public void SetDrinkStg(DeviceManager.MACHINE_STATE stg) {
            // Logs the old and new stage before changing it, giving a trace of every order's
            // stages.
            LogMachine.getInstance().AddLog("CTR-STG", "SET " + OrderId + " : " + __mch_stg + " to " + stg);
            __mch_stg = stg;
        }

        public void ExportVar() {

        }
    } // CounterDrinkStatus

    /**
     * Shared by all orders. RequestPickUp decrements it when no queued order matches, and each new
     * CounterDrinkStatus resets it to 4.
     */
    public static int CountDownRemoveCup = 4;
}
