/*
 * Runs the refill workflow on an external board (buttons, weight scale, barcode reader, LEDs,
 * 7-segment display) and broadcasts the weighed stock to the refill list. Board callbacks and the
 * three threads from Start feed string actions into the synchronized ActionState. It switches on
 * the state in wscale_data and moves on through SetState, which sets each state's LEDs, polling
 * and display. A normal pass runs READY, STEP_1A (pick a box), optionally STEP_1B, STEP_2B (weigh
 * before), STEP_3 (weigh the refill) and back to STEP_1A. A snapshot taken on entering STEP_3 lets
 * an interrupted weighing resume through RECOVERY. Init must run before Start.
 */
package com.tordenia.coffeemain;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.tordenia.forthlib.RefillBoard;

import java.util.ArrayList;

public class VendingRefillWeightScale {
    private static final String       TAG                   = "WeightScale";

    //============================================================================================
    // STAGE
    //============================================================================================
    private final String            STATE_UNKNOWN             = "UNKNOWN";
    /**
     * The state names from here down are the values of wscale_data.app_state. ActionState and
     * SetState use them as switch labels, so they must stay compile-time constant strings. The
     * status thread in Start compares app_state with them by reference, which holds only while
     * app_state is assigned from these fields or from a clone of wscale_data.
     */
    private final String            STATE_NOT_READY           = "NOT_READY";
    private final String            STATE_PREPARING           = "PREPARING";
    private final String            STATE_READY               = "READY";
    private final String            STATE_TEST                = "TEST";
    private final String            STATE_STEP_1A             = "STEP_1A";
    private final String            STATE_STEP_1B             = "STEP_1B";
    private final String            STATE_STEP_2A             = "STEP_2A";
    private final String            STATE_STEP_2B             = "STEP_2B";
    private final String            STATE_STEP_3              = "STEP_3";
    private final String            STATE_STEP_4              = "STEP_4";
    private final String            STATE_RECOVERY            = "RECOVERY";

    //============================================================================================
    // ACTION
    //============================================================================================
    private final String            ACTION_UNKNOWN                      = "ACTION_UNKNOWN";
    // Status
    private final String            ACTION_STATUS_NOT_READY             = "ACTION_STATUS_NOT_READY";
    /**
     * Actions fed to ActionState. The STATUS ones come from the status thread in Start, from Stop
     * and from ToggleTest, and UNTEST is handled only in STATE_TEST. STEP_2B and STEP_3 compare
     * the action with ACTION_BUTTON_SET by reference, which matches because every caller passes
     * these fields.
     */
    private final String            ACTION_STATUS_PREPARING             = "ACTION_STATUS_PREPARING";
    private final String            ACTION_STATUS_READY                 = "ACTION_STATUS_READY";
    private final String            ACTION_STATUS_TEST                  = "ACTION_STATUS_TEST";
    private final String            ACTION_STATUS_UNTEST                = "ACTION_STATUS_UNTEST";
    // Button
    private final String            ACTION_BUTTON_BACK                  = "ACTION_BUTTON_BACK";
    /**
     * Emitted by refill_board_inf. The _LONG variants come from a hold of at least 1500 ms in
     * OnOldButton or from OnLongButton, and only ESC and SET have long variants.
     */
    private final String            ACTION_BUTTON_NEXT                  = "ACTION_BUTTON_NEXT";
    private final String            ACTION_BUTTON_ESC_LONG              = "ACTION_BUTTON_ESC_LONG";
    private final String            ACTION_BUTTON_ESC                   = "ACTION_BUTTON_ESC";
    private final String            ACTION_BUTTON_SET_LONG              = "ACTION_BUTTON_SET_LONG";
    private final String            ACTION_BUTTON_SET                   = "ACTION_BUTTON_SET";
    // Barcode
    private final String            ACTION_BARCODE_RESULT               = "ACTION_BARCODE_RESULT";
    // WeightScale
    private final String            ACTION_WEIGHTSCALE_RESULT           = "ACTION_WEIGHTSCALE_RESULT";
    /**
     * Sent by OnReset and by Reinit. Only ActionStateCommonReady handles it, so it takes effect in
     * the STEP and RECOVERY states and is logged as unhandled in NOT_READY, PREPARING, READY and
     * TEST.
     */
    private final String            ACTION_RESET_STEP                   = "ACTION_RESET_STEP";


    //============================================================================================
    // TIME
    //============================================================================================
    private final int               WAIT_WEIGHT_SCALE_RESULT    = 200;  // 200ms
    /**
     * Delays in milliseconds. WAIT_7SEGMENT_RESULT is how long Err or --- stays on the display
     * before the next state draws. The display refresh thread waits twice this, and the return to
     * STEP_1A after a weighing waits half of it.
     */
    private final int               WAIT_7SEGMENT_RESULT        = 1000; // 1s
    private final int               WAIT_7SEGMENT_BLINK         = 150;  // 150ms
    /**
     * Period of the status thread and of the barcode re-arm thread. With the count limit of 31,
     * the reader is re-armed about every 32 s while barcode polling is on.
     */
    private final int               WAIT_THREAD_POLLING         = 1000; // 1s
    /**
     * Pause after each board command such as SetZero, PollWeightScale or BarCode. After weight
     * polling is stopped, STEP_2B and STEP_3 wait twice this before reading current_gram.
     */
    private final int               WAIT_COMMAND                = 100;  // 100ms
    private final int               WAIT_UPDATE_MAIN_DATA       = 500;  // 500ms

    /**
     * Used only to send the list update broadcast in UpdateMaterialListView.
     */
    private Context                 context;

    /**
     * Passed to every RefillBoard.SetStage call. The constructor replaces an empty name with
     * "???".
     */
    private String                  user;
    /**
     * main_list is the full list given to Init, searched for barcode matches and used for the
     * broadcast position. box_list is the subset that BACK and NEXT walk in STEP_1A.
     */
    private ArrayList<VendingRefillMaterial>  main_list;
    private ArrayList<VendingRefillMaterial>  box_list;
    /**
     * Holds the BEAN and POWDER entries of main_list that match the last scanned material id.
     * STEP_1B cycles through it.
     */
    private ArrayList<VendingRefillMaterial>  find_list             = new ArrayList<>();

    /**
     * Loop condition of the three threads started by Start. Stop clears it, and each thread exits
     * after its current sleep.
     */
    private boolean                 is_running = false;
    /**
     * Flipped by ToggleTest together with sending TEST or UNTEST.
     */
    public boolean                  is_test = false;
    // for board
    private RefillBoard.REFILL_STAGE  ws_stage = RefillBoard.REFILL_STAGE.UNKNOWN;
    /**
     * Board mode from the last UpdateStatus, -1 before the first read. While it is -1 the display,
     * zero, weight polling and barcode commands are skipped. The status thread treats only mode 0
     * as able to enter the refill flow, together with ws_stage read alongside it.
     */
    private int                     mode = -1;
    /**
     * debug_req_count is the board's request counter. offline_req_count is the counter value at
     * the last offline log line, and it is 0 while the stage is online.
     */
    private int                     debug_req_count = 0;
    private int                     offline_req_count = 0;

    // for polling
    private boolean                 barcode_polling_enable = false;
    /**
     * barcode_polling_enable lets the second thread in Start re-arm the reader.
     * barcode_polling_count counts its one-second ticks and restarts whenever polling is switched.
     */
    private int                     barcode_polling_count = 0;

    // for app
    private class WeightScaleData implements Cloneable{
        /**
         * WeightScaleData holds everything a weighing needs to resume: state, chosen material,
         * display and polling flags, and the weights. app_state starts as UNKNOWN, but the outer
         * constructor moves it to NOT_READY at once.
         */
        String                          app_state = STATE_UNKNOWN;
        VendingRefillMaterial             current_material = null;
        /**
         * True when every barcode match is a sub-stock entry. It makes Set7SegmentChannelName
         * append a dot to the channel name.
         */
        boolean                         current_sub_stock_enable = false;
        /**
         * Raw scale reading in STEP_2B. In STEP_3 it holds the net amount since the before-weight,
         * unless is_setzero_step2 is set. OnWeight compares new readings against it.
         */
        int                             current_gram = 0;
        /**
         * Last text sent to the display, which lets Set7Segment skip repeated writes. Helpers set
         * it to "???" to force the next write through.
         */
        String                          current_7seg = "######";
        /**
         * Software copy of whether weight polling was requested. GetWeightScalePolling reads this
         * rather than the board, and it is saved in the STEP_3 snapshot.
         */
        boolean                         current_weightscale_polling = false;

        // Calculate
        int                             remain_before = 0;
        /**
         * remain_before_and_box is the STEP_2B reading with the box on the scale. remain_before is
         * that reading minus the box weight, floored at 0.
         */
        int                             remain_before_and_box = 0;
        /**
         * refill is the net amount weighed in STEP_3. remain_after is remain_before plus refill,
         * or refill alone for syrup.
         */
        int                             refill = 0;
        int                             remain_after = 0;
        // result
        String                          result = "";

        public WeightScaleData(){

        }

        /**
         * Object.clone copies fields one by one. The copy therefore shares the same
         * VendingRefillMaterial and strings, and only the int and boolean fields become
         * independent.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Returns a shallow copy. If cloning were refused, it would return the fresh default
         * object instead, with app_state UNKNOWN.
         */
        public WeightScaleData Clone(){
            WeightScaleData temp = new WeightScaleData();
            try {
                temp = (WeightScaleData)this.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return temp;
        }
    }
    /**
     * Live workflow data. RECOVERY replaces the whole object with a clone of wscale_pending, so
     * code must read it through this field each time rather than keep a reference.
     */
    private WeightScaleData         wscale_data;
    /**
     * Snapshot taken each time STEP_3 is entered. It is cleared when a weighing completes or when
     * RECOVERY is escaped. While it is set, entering STEP_1A diverts to RECOVERY.
     */
    private WeightScaleData         wscale_pending;

    /**
     * Counts repeated PREPARING or READY status ticks. SetState resets it only when entering those
     * states from a different state.
     */
    private int                     wait_ready_count = 0;
    /**
     * Set by SetResultError and cleared by SetResultOK. GetAlert reads and clears it.
     */
    private boolean                 alert = false;
    /**
     * When true, STEP_2B zeroes the scale after taking the before-weight. STEP_3 then stores raw
     * readings instead of subtracting remain_before_and_box.
     */
    private boolean                 is_setzero_step2 = false;
    /**
     * Set by a barcode mismatch in STEP_2A. While true, SET in STEP_2A can no longer skip the
     * barcode check.
     */
    private boolean                 is_blockskip_step2 = false;
    /**
     * Set by a barcode mismatch in STEP_2B. It is cleared by a matching scan or when STEP_1A or
     * STEP_1B hands over to STEP_2B. While true, weight readings are ignored, the display shows
     * Err and SET is refused.
     */
    private boolean                 is_scan_error_step2 = false;

    /**
     * Board version from UpdateStatus. At 1006 or above, a short SET is ignored in STEP_2B and
     * STEP_3, so only a long SET takes the weight.
     */
    private int                     weight_scale_version = 0;
    /**
     * Board serial number, sent with every list update broadcast.
     */
    private String                  weight_scale_sn = "-";


    /**
     * Board callbacks. Each one only turns the event into an action for ActionState, so it blocks
     * while another action holds the lock.
     */
    private RefillBoard.RefillBoardIf  refill_board_inf = new  RefillBoard.RefillBoardIf(){

        @Override
        public void OnOldButton(int bt, int push_msec) {
            switch (bt){
                case 1: // ESC
                {
                    // A press held 1500 ms or longer counts as long. For example, 1499 gives
                    // ACTION_BUTTON_ESC and 1500 gives ACTION_BUTTON_ESC_LONG. SET below uses the
                    // same threshold.
                    if(push_msec >= 1500){
                        PrintLog("OnOldButton: ESC LONG");
                        ActionState(ACTION_BUTTON_ESC_LONG, "");
                    }
                    else{
                        PrintLog("OnOldButton: ESC");
                        ActionState(ACTION_BUTTON_ESC, "");
                    }
                    break;
                }
                case 2: // BACK
                {
                    PrintLog("OnOldButton: BACK");
                    ActionState(ACTION_BUTTON_BACK, "");
                    break;
                }
                case 3: // NEXT
                {
                    PrintLog("OnOldButton: NEXT");
                    ActionState(ACTION_BUTTON_NEXT, "");
                    break;
                }
                case 4: // SET
                {
                    if(push_msec >= 1500){
                        PrintLog("OnOldButton: SET LONG");
                        ActionState(ACTION_BUTTON_SET_LONG, "");
                    }
                    else{
                        PrintLog("OnOldButton: SET");
                        ActionState(ACTION_BUTTON_SET, "");
                    }
                    break;
                }
                default:
                    PrintLog("OnButton: ??? " + bt);
                    break;
            }
        }
        // Short presses reported by the board itself. Button numbers match OnOldButton.
        @Override
        public void OnButton(int bt) {
            switch (bt){
                case 1: // ESC
                {
                    PrintLog("OnButton: ESC");
                    ActionState(ACTION_BUTTON_ESC, "");
                    break;
                }
                case 2: // BACK
                {
                    PrintLog("OnButton: BACK");
                    ActionState(ACTION_BUTTON_BACK, "");
                    break;
                }
                case 3: // NEXT
                {
                    PrintLog("OnButton: NEXT");
                    ActionState(ACTION_BUTTON_NEXT, "");
                    break;
                }
                case 4: // SET
                {
                    PrintLog("OnButton: SET");
                    ActionState(ACTION_BUTTON_SET, "");
                    break;
                }
                default:
                    PrintLog("OnButton: ??? " + bt);
                    break;
            }
        }
        // Long presses reported by the board. A long BACK or a long NEXT is only logged.
        @Override
        public void OnLongButton(int bt) {
            switch (bt){
                case 1: // ESC
                {
                    PrintLog("OnLongButton: ESC");
                    ActionState(ACTION_BUTTON_ESC_LONG, "");
                    break;
                }
                case 2: // BACK
                {
                    PrintLog("OnLongButton: BACK");
                    break;
                }
                case 3: // NEXT
                {
                    PrintLog("OnLongButton: NEXT");
                    break;
                }
                case 4: // SET
                {
                    PrintLog("OnLongButton: SET");
                    ActionState(ACTION_BUTTON_SET_LONG, "");
                    break;
                }
                default:
                    PrintLog("OnLongButton: ??? " + bt);
                    break;
            }
        }
        @Override
        public void OnWeight(int gram) {
            // Drops readings equal to current_gram. In STEP_3 current_gram holds a net value, so
            // there the raw reading is compared with that net value, not with the previous
            // reading.
            if(wscale_data.current_gram != gram) {
                PrintDebug(String.format("OnWeight: '%s'", gram));
                ActionState(ACTION_WEIGHTSCALE_RESULT, String.format("%s", gram));
            }
        }
        // The raw text is passed on unchanged, and each state parses it itself.
        @Override
        public void OnBarCode(String barcode) {
            PrintLog(String.format("OnBarCode: '%s'", barcode));
            ActionState(ACTION_BARCODE_RESULT, barcode);
        }

        // The reset text is only logged, because ActionStateCommonReady does not use the value.
        @Override
        public void OnReset(String reset_value) {
            PrintLog(String.format("OnReset: '%s'", reset_value));
            ActionState(ACTION_RESET_STEP, reset_value);
        }
    };



    /**
     * At construction, mode is still -1. The initial SetState(NOT_READY) therefore only sets LEDs;
     * display, barcode and polling commands are skipped until UpdateStatus reads a mode. user must
     * not be null, because equals is called on it.
     */
    public VendingRefillWeightScale(Context context, String user) {
        this.context= context;
        this.user = user;
        if(user.equals("")) this.user = "???";

        is_running = false;
        barcode_polling_enable = false;
        barcode_polling_count = 0;
        wscale_data = new WeightScaleData();
        // With no snapshot yet, the first STEP_1A runs the normal box selection.
        wscale_pending = null;

        // Initial
        SetState(STATE_NOT_READY);
    }

    /**
     * Builds box_list from main_list in the same order. It keeps BEAN, POWDER and SODA entries,
     * and SYRUP entries only when VendingRefill.GetIncludeSyrup() is true; other types are left
     * out. main_list is kept as the same list object, not copied. Must run before Start, since
     * STEP_1A and the barcode handler read both lists.
     */
    public void Init(ArrayList<VendingRefillMaterial> material_list){
        main_list = material_list;
        box_list = new ArrayList<>();
        for(VendingRefillMaterial item: main_list){
            if(item.GetMaterialType() == VendingRefillMaterial.Type.BEAN){
                box_list.add(item);
            }
            else if(item.GetMaterialType() == VendingRefillMaterial.Type.POWDER){
                box_list.add(item);
            }
            else if(item.GetMaterialType() == VendingRefillMaterial.Type.SODA){
                box_list.add(item);
            }
            else if(item.GetMaterialType() == VendingRefillMaterial.Type.SYRUP){
                if(VendingRefill.GetIncludeSyrup())
                    box_list.add(item);
            }
        }
    }

    /**
     * Rebuilds the lists and sends ACTION_RESET_STEP with "reinit". In a STEP or RECOVERY state
     * this clears the selection and drops to NOT_READY. From there the status thread leads back to
     * STEP_1A once the board reports refill mode.
     */
    public void Reinit(ArrayList<VendingRefillMaterial> material_list){
        Init(material_list);
        ActionState(ACTION_RESET_STEP, "reinit");
    }

    /**
     * Registers the callbacks and starts three threads that share this object's fields: a status
     * poller, a barcode re-arm timer and a display refresher.
     */
    public void Start(){
        RefillBoard.getInstance().SetInterface(refill_board_inf);
        is_running = true;
        // Status thread. Once a second it refreshes mode and stage through UpdateStatus and turns
        // them into status actions. For example, mode 0 with RUNNING_MODE sends PREPARING every
        // second, and NOT_READY answers by asking the board for REFILL_MODE. When the board
        // reports REFILL_MODE, READY is sent until the state machine has moved past READY.
        new Thread(){
            @Override
            public void run() {
                while(is_running){
                    UpdateStatus();

                    // Only these two mode and stage combinations keep the workflow alive. READY is
                    // sent only while app_state is NOT_READY, PREPARING or READY, so it never
                    // interrupts a step. Any other combination forces NOT_READY, sent only while
                    // not already there.
                    if(mode == 0 && ws_stage == RefillBoard.REFILL_STAGE.RUNNING_MODE){
                        // Preparing
                        ActionState(ACTION_STATUS_PREPARING, "");
                    }
                    else if(mode == 0 && ws_stage == RefillBoard.REFILL_STAGE.REFILL_MODE){
                        // Ready
                        if(wscale_data.app_state == STATE_NOT_READY ||
                                wscale_data.app_state == STATE_PREPARING ||
                                wscale_data.app_state == STATE_READY) {
                            // Ready
                            ActionState(ACTION_STATUS_READY, "");
                        }
                    }
                    else{
                        // Not Ready
                        if(wscale_data.app_state != STATE_NOT_READY) {
                            ActionState(ACTION_STATUS_NOT_READY, "");
                        }
                    }

                    VendingRefillUtil.Sleep(WAIT_THREAD_POLLING);
                }
            }
        }.start();


        // Barcode thread. While barcode polling is enabled, it counts one-second ticks and sends
        // SetBarCode(true) on the 32nd. SetBarCodePolling restarts this count.
        new Thread(){
            @Override
            public void run() {
                while(is_running){
                    if(barcode_polling_enable){
                        barcode_polling_count++;
                        if(barcode_polling_count > 31){
                            barcode_polling_count = 0;
                            SetBarCode(true);
                        }
                    }
                    VendingRefillUtil.Sleep(WAIT_THREAD_POLLING);
                }
            }
        }.start();


        // Display thread. Every 2 s it writes the cached display text straight to the board,
        // bypassing the equality check in Set7Segment. It does so only in STEP_1A while "rEF" is
        // shown, and in RECOVERY.
        new Thread(){
            @Override
            public void run() {
                while(is_running){
                    if(mode != -1){
                        if(wscale_data.app_state.equals(STATE_STEP_1A) && wscale_data.current_7seg.equals("rEF")){
                            RefillBoard.getInstance().Segment7SetStr(wscale_data.current_7seg);
                        }
                        else if(wscale_data.app_state.equals(STATE_RECOVERY)){
                            RefillBoard.getInstance().Segment7SetStr(wscale_data.current_7seg);
                        }
                    }
                    VendingRefillUtil.Sleep(WAIT_7SEGMENT_RESULT * 2);
                }
            }
        }.start();
    }

    /**
     * Drops the workflow to NOT_READY before stopping the threads. This method does not unregister
     * the callbacks from the board.
     */
    public void Stop(){
        ActionState(ACTION_STATUS_NOT_READY, "");
        is_running = false;
    }

    /**
     * Returns the state name. Called inside SetState, it still returns the previous state, because
     * app_state is assigned only at the end of SetState.
     */
    public String GetState(){
        return wscale_data.app_state;
    }

    /**
     * Applies the board outputs for a state (LEDs, polling, barcode reader, display) and then
     * records it in app_state. It does not check transitions; ActionState decides them. STEP_1A
     * may redirect to RECOVERY and return early, and app_state then ends up RECOVERY.
     */
    private void SetState(String set){
        // Operator
        switch (set){
            // NOT_READY, PREPARING and READY look the same on the board: only the wait LED on,
            // polling off and the display blank.
            case STATE_NOT_READY:
                SetBarCodePolling(false);
                SetWeightScalePolling(false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_WAIT, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_READY, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP1, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP2, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP3, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP4, false);
                RefillBoard.getInstance().FlushLed();

                Set7SegmentEmpty();
                break;

            case STATE_PREPARING:
            {
                // Re-entering PREPARING keeps wait_ready_count, so repeated ticks can count up.
                // Coming from another state restarts it at 0. READY below follows the same rule.
                if(GetState().equals(STATE_PREPARING)){
                }
                else{
                    wait_ready_count = 0;
                }
                SetBarCodePolling(false);
                SetWeightScalePolling(false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_WAIT, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_READY, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP1, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP2, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP3, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP4, false);
                RefillBoard.getInstance().FlushLed();

                Set7SegmentEmpty();
                break;
            }

            case STATE_READY:
            {
                if(GetState().equals(STATE_READY)){
                }
                else{
                    wait_ready_count = 0;
                }
                SetBarCodePolling(false);
                SetWeightScalePolling(false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_WAIT, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_READY, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP1, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP2, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP3, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP4, false);
                RefillBoard.getInstance().FlushLed();

                Set7SegmentEmpty();
                break;
            }

            // Test state lights every LED and shows "te5". SET in ActionState then fires the
            // barcode reader.
            case STATE_TEST:
                SetBarCodePolling(false);
                SetWeightScalePolling(false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_WAIT, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_READY, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP1, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP2, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP3, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP4, true);
                RefillBoard.getInstance().FlushLed();

                Set7Segment("te5");
                break;

            // Box selection. Barcode and weight polling are switched off.
            case STATE_STEP_1A:
            {
                SetBarCodePolling(false);
                SetWeightScalePolling(false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_WAIT, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_READY, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP1, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP2, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP3, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP4, false);
                RefillBoard.getInstance().FlushLed();
                // Cleared so channel names drawn from here have no trailing dot, until a barcode
                // finds only sub-stock entries.
                wscale_data.current_sub_stock_enable = false;

                // STEP RECOVERING
                if(wscale_pending != null && !wscale_pending.app_state.equals(STATE_STEP_1A)) {
                    // A pending snapshot means STEP_3 was left without finishing, so the operator
                    // is offered RECOVERY instead of a new selection. The recursive call sets
                    // app_state itself, which is why this returns before the final assignment.
                    SetState(STATE_RECOVERY);
                    return;
                }

                // Starts at the current material, or at index 0 when none is set or it is not in
                // box_list. It walks once around the list for the first entry with is_refill_order
                // and option "machine". Example: box_list [A,B,C], current B, only C flagged;
                // index goes 1 then 2, and C is chosen. If none is flagged, the current material
                // stays, or "rEF" is shown when there is none.
                if(box_list.size()>0){
                    int index = 0;
                    if(wscale_data.current_material != null) {
                        int temp_index = box_list.indexOf(wscale_data.current_material);
                        if(temp_index >= 0){
                            index = temp_index;
                        }
                    }
                    boolean found = false;
                    for(int i = 0; i < box_list.size(); i++) {
                        VendingRefillMaterial temp = box_list.get(index);
                        if(temp.is_refill_order && temp.option.equals("machine")) {
                            found = true;
                            break;
                        }
                        index++;
                        if(index >= box_list.size()) index = 0;
                    }
                    if(found){
                        wscale_data.current_material = box_list.get(index);
                        Set7SegmentChannelName(wscale_data.current_material);
                    }
                    else{
                        if(wscale_data.current_material != null){
                            Set7SegmentChannelName(wscale_data.current_material);
                        }
                        else{
                            wscale_data.current_material = null;
                            Set7Segment("rEF");
                        }
                    }
                }
                else{
                    // With an empty box_list no material can be chosen, so Err is shown; BACK and
                    // NEXT then do nothing.
                    wscale_data.current_material = null;
                    Set7SegmentError();
                }
                break;
            }

            // Sub-stock choice. The wait LED goes off and the ready LED on, and the display keeps
            // the channel name drawn by the barcode handler.
            case STATE_STEP_1B:
            {
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_WAIT, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_READY, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP1, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP2, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP3, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP4, false);
                RefillBoard.getInstance().FlushLed();
                break;
            }

            // Barcode confirmation step. It draws the chosen material's channel, so
            // current_material must be set.
            case STATE_STEP_2A:
            {
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_WAIT, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_READY, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP1, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP2, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP3, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP4, false);
                RefillBoard.getInstance().FlushLed();

                Set7SegmentChannelName(wscale_data.current_material);
                break;
            }

            // Before-weight step. Weight polling is on, and the display starts at "0", or at Err
            // while is_scan_error_step2 is set.
            case STATE_STEP_2B:
                SetWeightScalePolling(true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_WAIT, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_READY, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP1, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP2, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP3, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP4, false);
                RefillBoard.getInstance().FlushLed();

                if(is_scan_error_step2)
                    Set7SegmentError();
                else
                    Set7Segment("0");
                break;

            // Refill weighing step. Polling is on, and the display shows "0" until net readings
            // arrive.
            case STATE_STEP_3:
                SetWeightScalePolling(true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_WAIT, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_READY, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP1, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP2, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP3, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP4, false);
                RefillBoard.getInstance().FlushLed();

                Set7Segment("0");
                break;

            // LEDs only. ESC in ActionState returns to STEP_1A.
            case STATE_STEP_4:
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_WAIT, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_READY, true);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP1, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP2, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP3, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP4, true);
                RefillBoard.getInstance().FlushLed();
                break;

            // All LEDs go off and the channel of the interrupted weighing is shown. wscale_pending
            // is non-null here, because RECOVERY is entered only from the STEP_1A check.
            case STATE_RECOVERY:
            {
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_WAIT, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_READY, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP1, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP2, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP3, false);
                RefillBoard.getInstance().led_setbit(RefillBoard.LED_STEP4, false);
                RefillBoard.getInstance().FlushLed();

                Set7SegmentChannelName(wscale_pending.current_material);
                break;
            }
        }

        // Recorded after the outputs, so that GetState inside the cases above still sees the
        // previous state.
        wscale_data.app_state = set;

        // The snapshot is taken after app_state is set. wscale_pending.app_state is therefore
        // STEP_3, and it carries remain_before_and_box, remain_before and the material for a later
        // RECOVERY SET.
        if(set.equals(STATE_STEP_3)){
            wscale_pending = wscale_data.Clone();
        }
    }

    /**
     * Handles the actions that every STEP and RECOVERY state treats the same way: status changes,
     * a long ESC and a reset. It returns true when it handled the action, so the caller skips its
     * own switch.
     */
    private boolean ActionStateCommonReady(String action, String value){
        boolean handle = false;
        // Status
        switch (action) {
            case ACTION_STATUS_NOT_READY:
                // Leaving the flow hands the board back to RUNNING_MODE.
                RefillBoard.getInstance().SetStage(RefillBoard.REFILL_STAGE.RUNNING_MODE, user);
                SetState(STATE_NOT_READY);
                handle = true;
                break;

            case ACTION_STATUS_PREPARING:
                SetState(STATE_PREPARING);
                handle = true;
                break;

            case ACTION_STATUS_READY:
                SetState(STATE_READY);
                handle = true;
                break;

            case ACTION_STATUS_TEST:
                SetState(STATE_TEST);
                handle = true;
                break;

            // Long ESC abandons the current step. It clears any error message and reselects in
            // STEP_1A, which goes on to RECOVERY if a STEP_3 snapshot is pending.
            case ACTION_BUTTON_ESC_LONG:
                SetResultOK();
                SetState(STATE_STEP_1A);
                handle = true;
                break;

            case ACTION_RESET_STEP:
            {
                // "???" as the cached display text lets the next display write go through.
                // Clearing the material makes the later STEP_1A selection start from index 0.
                wscale_data.current_7seg = "???";
                wscale_data.current_material = null;
                SetResultOK();
                SetState(STATE_NOT_READY);
                handle = true;
                break;
            }
        }
        return handle;
    }

    /**
     * Single entry point for every event. synchronized serialises the callback threads and the
     * polling threads. Display blinks and result pauses inside it therefore hold the lock for
     * hundreds of milliseconds and delay other events. Each state block maps the action to a small
     * index and switches on that; actions that are not mapped get an "unhandled" note. Every call
     * ends with one log line showing the state before and after.
     */
    private synchronized void ActionState(String action, String value) {
        // Kept for the closing log line, since the handlers may change the state.
        String current_state = wscale_data.app_state;
        String desc = "";

        switch (wscale_data.app_state){
            // --------------------------------------------------------------------------------
            case STATE_NOT_READY:
            {
                // NOT_READY reacts only to status actions; button, barcode and weight events are
                // logged as unhandled.
                int i = -1;
                switch (action) {
                    case ACTION_STATUS_PREPARING:
                        i = 0;
                        break;
                    case ACTION_STATUS_READY:
                        i = 1;
                        break;
                }
                switch (i) {
                    case 0: //ACTION_STATUS_PREPARING:
                        // The board is still in running mode here, so it is asked to switch to
                        // REFILL_MODE.
                        RefillBoard.getInstance().SetStage(RefillBoard.REFILL_STAGE.REFILL_MODE, user);
                        SetState(STATE_PREPARING);
                        break;

                    case 1: //ACTION_STATUS_READY:
                        SetState(STATE_READY);
                        break;

                    default:
                        desc = "err='unhandle action'";
                        break;
                }
                break;
            }

            // --------------------------------------------------------------------------------
            case STATE_PREPARING:
            {
                int i = -1;
                switch (action) {
                    case ACTION_STATUS_PREPARING:
                        i = 2;
                        break;
                    case ACTION_STATUS_NOT_READY:
                        i = 0;
                        break;
                    case ACTION_STATUS_READY:
                        i = 1;
                        break;
                }
                switch (i) {
                    case 0: //ACTION_STATUS_NOT_READY:
                        RefillBoard.getInstance().SetStage(RefillBoard.REFILL_STAGE.RUNNING_MODE, user);
                        SetState(STATE_NOT_READY);
                        break;

                    case 1: //ACTION_STATUS_READY:
                        SetState(STATE_READY);
                        break;

                    case 2: //ACTION_STATUS_PREPARING:
                        // While the board stays in running mode, the REFILL_MODE request is
                        // repeated every second tick. Entering PREPARING sets the count to 0, the
                        // next tick makes it 1, and the one after makes it 2, which sends the
                        // request and resets the count.
                        if(++wait_ready_count > 1){
                            wait_ready_count = 0;
                            RefillBoard.getInstance().SetStage(RefillBoard.REFILL_STAGE.REFILL_MODE, user);
                        }
                        break;

                    default:
                        desc = "err='unhandle action'";
                        break;
                }
                break;
            }

            // --------------------------------------------------------------------------------
            case STATE_READY:
            {
                int i = -1;
                switch (action) {
                    case ACTION_STATUS_PREPARING:
                        i = 1;
                        break;
                    case ACTION_STATUS_NOT_READY:
                        i = 0;
                        break;
                    case ACTION_STATUS_READY:
                        i = 2;
                        break;
                }
                switch (i) {
                    case 0: //ACTION_STATUS_NOT_READY:
                        RefillBoard.getInstance().SetStage(RefillBoard.REFILL_STAGE.RUNNING_MODE, user);
                        SetState(STATE_NOT_READY);
                        break;

                    case 1: //ACTION_STATUS_PREPARING:
                        SetState(STATE_PREPARING);
                        break;

                    case 2: //ACTION_STATUS_READY:
                        // READY is held for two ticks before selection starts. Entering READY
                        // restarted the count at 0. The next READY raises it to 1 and stays; the
                        // one after raises it to 2, resets it and enters STEP_1A.
                        if(++wait_ready_count > 1){
                            wait_ready_count = 0;
                            SetState(STATE_STEP_1A);
                        }
                        else{
                            SetState(STATE_READY);
                        }
                        break;

                    default:
                        desc = "err='unhandle action'";
                        break;
                }
                break;
            }

            // --------------------------------------------------------------------------------
            case STATE_TEST:
            {
                // TEST ignores status ticks other than NOT_READY. It is left through ToggleTest
                // (UNTEST) or when the board reports anything other than mode 0 with RUNNING_MODE
                // or REFILL_MODE.
                int i = -1;
                switch (action) {
                    case ACTION_BUTTON_SET:
                        i = 0;
                        break;
                    case ACTION_STATUS_UNTEST:
                        i = 1;
                        break;
                    case ACTION_STATUS_NOT_READY:
                        i = 2;
                        break;
                }
                switch (i) {
                    case 0: //ACTION_BUTTON_SET:
                        // SET fires the barcode reader once.
                        SetBarCode(true);
                        break;

                    case 1: //ACTION_STATUS_UNTEST:
                        RefillBoard.getInstance().SetStage(RefillBoard.REFILL_STAGE.RUNNING_MODE, user);
                        SetState(STATE_NOT_READY);
                        break;

                    case 2: //ACTION_STATUS_NOT_READY:
                        RefillBoard.getInstance().SetStage(RefillBoard.REFILL_STAGE.RUNNING_MODE, user);
                        SetState(STATE_NOT_READY);
                        break;

                    default:
                        desc = "err='unhandle action'";
                        break;
                }
                break;
            }

            // --------------------------------------------------------------------------------
            case STATE_STEP_1A:
            {
                // common
                if(ActionStateCommonReady(action, value) == true) break;

                // Box selection. BACK and NEXT walk box_list, SET accepts the shown box, and a
                // scanned barcode picks the material by id.
                int i = -1;
                switch (action) {
                    case ACTION_BUTTON_BACK:
                        i = 0;
                        break;
                    case ACTION_BUTTON_NEXT:
                        i = 1;
                        break;
                    case ACTION_BARCODE_RESULT:
                        i = 2;
                        break;
                    case ACTION_BUTTON_SET:
                        i = 3;
                        break;
                }
                switch (i) {
                    case 0: //ACTION_BUTTON_BACK:
                        // Steps back with wrap-around. With no current material it starts from the
                        // last entry, and a material missing from box_list (indexOf -1 gives -2)
                        // also lands on the last entry.
                        if(box_list.size()>0){
                            int index = box_list.size() - 1;
                            if(wscale_data.current_material != null){
                                index = box_list.indexOf(wscale_data.current_material) - 1;
                                if(index < 0) index = box_list.size()-1;
                            }
                            wscale_data.current_material = box_list.get(index);
                            Set7SegmentChannelName(wscale_data.current_material);
                        }
                        else{
                            // do nothing
                        }
                        break;

                    case 1: //ACTION_BUTTON_NEXT:
                        // Steps forward with wrap-around. indexOf -1 plus 1 gives 0, so a material
                        // missing from box_list lands on the first entry.
                        if(box_list.size()>0){
                            int index = 0;
                            if(wscale_data.current_material != null){
                                index = box_list.indexOf(wscale_data.current_material) + 1;
                                if(index >= box_list.size()) index = 0;
                            }
                            wscale_data.current_material = box_list.get(index);
                            Set7SegmentChannelName(wscale_data.current_material);
                        }
                        else{
                            // do nothing
                        }
                        break;

                    case 2: //ACTION_BARCODE_RESULT:
                    {
                        // The barcode is read as a material id. Only BEAN and POWDER entries of
                        // main_list can match, even when soda or syrup boxes are in box_list.
                        SetBarCodePolling(false);
                        int mat_id = VendingRefillUtil.ParseInt(value);
                        int sub_stock_count = 0;
                        find_list.clear();
                        wscale_data.current_sub_stock_enable = false;
                        for(VendingRefillMaterial item : main_list){
                            if(item.mat_id != mat_id) continue;

                            if(item.mat_type == VendingRefillMaterial.Type.BEAN ||
                                    item.mat_type == VendingRefillMaterial.Type.POWDER) {
                                find_list.add(item);

                                if(item.sub_stock_enable){
                                    sub_stock_count++;
                                }
                            }
                        }
                        if(find_list.size() > 0) {
                            wscale_data.current_material = find_list.get(0);
                            Set7SegmentChannelName(wscale_data.current_material);
                            // OK
                            SetResultOK();
                            wscale_data.current_sub_stock_enable = false;
                            // When every match is a sub-stock entry, the operator chooses among
                            // them in STEP_1B. Otherwise the first match goes straight to
                            // weighing. Example: three matches with two sub-stock gives 3 != 2, so
                            // the first match goes to STEP_2B. Two matches, both sub-stock, go to
                            // STEP_1B.
                            if(find_list.size() == sub_stock_count) {
                                wscale_data.current_sub_stock_enable = true;
                                SetState(STATE_STEP_1B);
                            }
                            else {
                                // The hand-over to weighing is the same as for SET below. The
                                // material is passed to VendingRefillUtil.MovePowder, the scale is
                                // zeroed, the display blinks and the scan error flag is cleared,
                                // before STEP_2B turns weight polling on.
                                VendingRefillUtil.MovePowder(wscale_data.current_material);
                                // OK
                                SetZero();
                                Set7SegmentBlink();
                                is_scan_error_step2 = false;
                                SetState(STATE_STEP_2B);
                            }
                        }
                        else{
                            // No match. Err stays for 1 s, and the message with the scanned text
                            // is stored for ShowResult and raises the alert. Re-entering STEP_1A
                            // reruns the automatic selection.
                            desc = String.format("err='not found mat_id=%s'", value);
                            Set7SegmentError();
                            VendingRefillUtil.Sleep(WAIT_7SEGMENT_RESULT);
                            SetResultError(String.format(DeviceManager.getInstanceLanguage().get_current_lang(800497).GetText() + " (%s)", value));
                            SetState(STATE_STEP_1A);
                        }
                        break;
                    }

                    case 3: //ACTION_BUTTON_SET:
                        // SET does nothing until a material has been chosen.
                        if(wscale_data.current_material != null){
                            VendingRefillUtil.MovePowder(wscale_data.current_material);
                            // OK
                            SetZero();
                            Set7SegmentBlink();
                            is_scan_error_step2 = false;
                            desc = String.format("channel='%s'", wscale_data.current_material.GetChannelName(false));
                            SetState(STATE_STEP_2B);
                        }
                        break;

                    default:
                        desc = "err='unhandle action'";
                        break;
                }
                break;
            }

            // --------------------------------------------------------------------------------
            case STATE_STEP_1B:
            {
                // common
                if(ActionStateCommonReady(action, value) == true) break;

                int i = -1;
                switch (action) {
                    case ACTION_BUTTON_BACK:
                        i = 0;
                    break;
                    case ACTION_BUTTON_NEXT:
                        i = 1;
                    break;
                    case ACTION_BUTTON_SET:
                        i = 2;
                    break;
                }
                switch (i) {
                    case 0: //ACTION_BUTTON_BACK:
                        {
                            // Cycles within find_list only, wrapping in both directions.
                            // current_material always comes from find_list in this state, so
                            // indexOf finds it.
                            int index = find_list.indexOf(wscale_data.current_material);
                            index -= 1;
                            if(index < 0) index = find_list.size()-1;
                            wscale_data.current_material = find_list.get(index);
                            Set7SegmentChannelName(wscale_data.current_material);
                        }
                        break;

                    case 1: //ACTION_BUTTON_NEXT:
                        {
                            int index = find_list.indexOf(wscale_data.current_material);
                            index += 1;
                            if(index >= find_list.size()) index = 0;
                            wscale_data.current_material = find_list.get(index);
                            Set7SegmentChannelName(wscale_data.current_material);
                        }
                        break;

                    case 2: //ACTION_BUTTON_SET:
                        // SET takes the chosen sub-stock entry to weighing, the same way as in
                        // STEP_1A.
                        VendingRefillUtil.MovePowder(wscale_data.current_material);
                        // OK
                        SetZero();
                        Set7SegmentBlink();
                        is_scan_error_step2 = false;
                        desc = String.format("channel='%s'", wscale_data.current_material.GetChannelName(false));
                        SetState(STATE_STEP_2B);
                        break;

                    default:
                        desc = "err='unhandle action'";
                        break;
                }
                break;
            }

            // --------------------------------------------------------------------------------
            case STATE_STEP_2A:
            {
                // common
                if(ActionStateCommonReady(action, value) == true) break;

                int i = -1;
                switch (action) {
                    case ACTION_BARCODE_RESULT:
                        i = 0;
                        break;
                    case ACTION_BUTTON_SET:
                        i = 1;
                        break;
                }
                switch (i) {
                    case 0: //ACTION_BARCODE_RESULT:
                        {
                            SetBarCodePolling(false);
                            String current_mat_id_str = String.format("%s", wscale_data.current_material.mat_id);
                            String current_box_name = String.format("%s", VendingRefillBoxInfo.GetBoxNameShort(wscale_data.current_material.box_type));
                            String ch_name = "";
                            String mat_id_str = "";
                            String box_name = "";
                            // The label is read as CHANNEL/MATID/BOX: upper-cased, then split on
                            // '/'. Missing parts stay empty strings for the comparisons below. For
                            // example, "p3/1024/s" yields P3, 1024 and S. Only the scanned text is
                            // upper-cased, so the stored channel name and short box name must
                            // already be upper case to match.
                            String[] split_barcode =  value.toUpperCase().split("/");
                            if(split_barcode.length >= 1) ch_name = split_barcode[0];
                            if(split_barcode.length >= 2) mat_id_str = split_barcode[1];
                            if(split_barcode.length >= 3) box_name = split_barcode[2];
                            // Checks run in the order channel, id, box. The first mismatch shows
                            // Err for 1 s, reports both values and stays in STEP_2A. It also sets
                            // is_blockskip_step2, so SET can no longer skip the check.
                            if(ch_name.equals(wscale_data.current_material.GetChannelName(false)) == false) {
                                is_blockskip_step2 = true;
                                desc = String.format("err='not match ch_name (%s)'", value);
                                Set7SegmentError();
                                VendingRefillUtil.Sleep(WAIT_7SEGMENT_RESULT);
                                SetResultError(String.format(DeviceManager.getInstanceLanguage().get_current_lang(800498).GetText() + " ('%s','%s')", wscale_data.current_material.GetChannelName(false), ch_name));
                                SetState(STATE_STEP_2A);
                            }
                            else if(mat_id_str.equals(current_mat_id_str) == false) {
                                is_blockskip_step2 = true;
                                desc = String.format("err='not match matid (%s)'", value);
                                Set7SegmentError();
                                VendingRefillUtil.Sleep(WAIT_7SEGMENT_RESULT);
                                SetResultError(String.format(DeviceManager.getInstanceLanguage().get_current_lang(800499).GetText() + " ('%s','%s')", current_mat_id_str, mat_id_str));
                                SetState(STATE_STEP_2A);
                            }
                            else if(box_name.equals(current_box_name) == false) {
                                is_blockskip_step2 = true;
                                desc = String.format("err='not match boxname (%s)'", value);
                                Set7SegmentError();
                                VendingRefillUtil.Sleep(WAIT_7SEGMENT_RESULT);
                                SetResultError(String.format(DeviceManager.getInstanceLanguage().get_current_lang(800500).GetText() + " ('%s','%s')", current_box_name, box_name));
                                SetState(STATE_STEP_2A);
                            }
                            else {
                                desc = String.format("barcode='%s' current='%s/%s/%s'", value,
                                        wscale_data.current_material.GetChannelName(false),
                                        wscale_data.current_material.mat_id,
                                        wscale_data.current_material.box_name);
                                // All three parts match, so "---" shows for 1 s and weighing
                                // starts in STEP_2B.
                                Set7SegmentOk();
                                VendingRefillUtil.Sleep(WAIT_7SEGMENT_RESULT);
                                SetResultOK();
                                SetState(STATE_STEP_2B);
                            }
                        }
                        break;

                    case 1: //ACTION_BUTTON_SET:
                        // SET skips the barcode check only if no mismatched scan has been seen in
                        // this step. A skip is logged as a warning.
                        if(is_blockskip_step2) {
                            PrintLog(String.format("!!!BLOCK skip check channel name (%s)", wscale_data.current_material.GetChannelName(false)));
                            Set7SegmentError();
                            VendingRefillUtil.Sleep(WAIT_7SEGMENT_RESULT);
                            SetResultError(DeviceManager.getInstanceLanguage().get_current_lang(800501).GetText());
                            SetState(STATE_STEP_2A);
                        }
                        else{
                            SetBarCodePolling(false);
                            PrintLog(String.format("!!!WARNING skip check channel name (%s)", wscale_data.current_material.GetChannelName(false)));
                            Set7SegmentOk();
                            VendingRefillUtil.Sleep(WAIT_7SEGMENT_RESULT);
                            SetResultOK();
                            SetState(STATE_STEP_2B);
                        }
                        break;

                    default:
                        desc = "err='unhandle action'";
                        break;
                }
                break;
            }

            // --------------------------------------------------------------------------------
            case STATE_STEP_2B:
            {
                // common
                if(ActionStateCommonReady(action, value) == true) break;

                int i = -1;
                switch (action) {
                    case ACTION_BARCODE_RESULT:
                        i = 3;
                        break;
                    case ACTION_BUTTON_SET:
                        i = 0;
                        break;
                    case ACTION_BUTTON_SET_LONG:
                        i = 1;
                        break;
                    case ACTION_WEIGHTSCALE_RESULT:
                        i = 2;
                        break;
                }
                switch (i){
                    case 0: //ACTION_BUTTON_SET:
                    case 1: //ACTION_BUTTON_SET_LONG:
                        // On board version 1006 or later a short SET is ignored here, and only a
                        // long SET takes the before-weight. Earlier versions accept both.
                        if((action == ACTION_BUTTON_SET) && weight_scale_version >= 1006){
                            // info
                            desc = "Block";
                        }
                        else if(is_scan_error_step2){
                            // BLOCK
                            Set7SegmentError();
                            // While the last scan mismatched, the before-weight cannot be taken.
                            PrintLog(String.format("!!!BLOCK set remain before (%s)", wscale_data.current_material.GetChannelName(false)));
                            SetResultError(DeviceManager.getInstanceLanguage().get_current_lang(800501).GetText());
                        }
                        else if(!GetWeightScalePolling()){
                            // The weight was already taken and the return to step 1 is pending.
                            desc = "Block";
                        }
                        else{
                            // Polling stops before current_gram is read. A reading that arrives
                            // during the blink is then dropped by the polling check in the weight
                            // handler below.
                            SetWeightScalePolling(false);
                            VendingRefillUtil.Sleep(WAIT_COMMAND * 2);

                            Set7SegmentBlink();

                            if(is_setzero_step2) SetZero();
                            // Worked example: a reading of 1850 with box_weight 350 gives
                            // remain_before 1500. A reading of 300 gives -50, which is logged and
                            // stored as 0. current_gram is reset to 0 so STEP_3 starts counting
                            // from 0.
                            wscale_data.remain_before_and_box = wscale_data.current_gram;
                            wscale_data.current_gram = 0;
                            wscale_data.remain_before = wscale_data.remain_before_and_box - wscale_data.current_material.box_weight;
                            if(wscale_data.remain_before < 0){

                                PrintLog(String.format("!!!WARNING remain_before < 0 (%s,%s,%s)",
                                        wscale_data.remain_before_and_box,
                                        wscale_data.current_material.box_weight,
                                        wscale_data.remain_before));
                                wscale_data.remain_before = 0;
                            }
                            desc = String.format("remain_before_and_box='%s' box_weight='%s' remain_before='%s'",
                                    wscale_data.remain_before_and_box,
                                    wscale_data.current_material.box_weight,
                                    wscale_data.remain_before);
                            // Calibrate mode records the present content without a refill.
                            // remain_after equals remain_before, the list is updated, and
                            // selection restarts 500 ms later without entering STEP_3.
                            if(VendingRefill.GetCalibrateMode()){

                                wscale_data.refill = 0;
                                wscale_data.remain_after = wscale_data.remain_before;

                                UpdateMaterialListView();
                                SetResultOK();
                                // new Handler() binds to the Looper of the calling thread, so this
                                // path needs ActionState to run on a thread that has one. The
                                // delayed task runs outside ActionState's lock.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        wscale_pending = null;
                                        SetState(STATE_STEP_1A);
                                    }
                                }, WAIT_7SEGMENT_RESULT/2);
                            }
                            else{
                                // Normal path. STEP_3 turns polling on again and stores the
                                // snapshot used by RECOVERY.
                                SetState(STATE_STEP_3);
                            }
                        }
                        break;

                    case 2: //ACTION_WEIGHTSCALE_RESULT:
                        // In STEP_2B readings are stored raw and shown as gross grams. They are
                        // ignored while a scan mismatch is pending, or after polling was stopped.
                        if(is_scan_error_step2) {
                            // skip
                        }
                        else if(GetWeightScalePolling()){
                            wscale_data.current_gram = VendingRefillUtil.ParseInt(value);
                            Set7SegmentGram(value);
                            desc = String.format("weightscale='%s'", value);
                        }
                        break;

                    case 3: //ACTION_BARCODE_RESULT:
                        {
                            // A scan here re-checks the box label while the before-weight is on
                            // the scale. Parsing and check order are the same as in STEP_2A.
                            SetBarCodePolling(false);
                            String current_mat_id_str   = String.format("%s", wscale_data.current_material.mat_id);
                            String current_box_name     = String.format("%s", VendingRefillBoxInfo.GetBoxNameShort(wscale_data.current_material.box_type));
                            String ch_name              = "";
                            String mat_id_str           = "";
                            String box_name             = "";
                            String[] split_barcode      = value.toUpperCase().split("/");
                            if(split_barcode.length >= 1) ch_name       = split_barcode[0];
                            if(split_barcode.length >= 2) mat_id_str    = split_barcode[1];
                            if(split_barcode.length >= 3) box_name      = split_barcode[2];

                            if(ch_name.equals(wscale_data.current_material.GetChannelName(false)) == false) {
                                // A mismatch sets is_scan_error_step2 and re-enters STEP_2B, which
                                // shows Err and turns polling on again. Readings and SET stay
                                // blocked until a matching scan.
                                is_scan_error_step2 = true;
                                desc = String.format("err='not match ch_name (%s)'", value);
                                SetResultError(String.format(DeviceManager.getInstanceLanguage().get_current_lang(800498).GetText() + " ('%s','%s')", wscale_data.current_material.GetChannelName(false), ch_name));
                                SetState(STATE_STEP_2B);
                            }
                            else if(mat_id_str.equals(current_mat_id_str) == false) {
                                is_scan_error_step2 = true;
                                desc = String.format("err='not match matid (%s)'", value);
                                SetResultError(String.format(DeviceManager.getInstanceLanguage().get_current_lang(800499).GetText() + " ('%s','%s')", current_mat_id_str, mat_id_str));
                                SetState(STATE_STEP_2B);
                            }
                            else if(box_name.equals(current_box_name) == false) {
                                is_scan_error_step2 = true;
                                desc = String.format("err='not match boxname (%s)'", value);
                                SetResultError(String.format(DeviceManager.getInstanceLanguage().get_current_lang(800500).GetText() + " ('%s','%s')", current_box_name, box_name));
                                SetState(STATE_STEP_2B);
                            }
                            else{
                                // A matching scan lifts the block and puts the last raw reading
                                // back on the display for at least 1 s. The state does not change.
                                is_scan_error_step2 = false;
                                SetResultOK();
                                Set7SegmentCurrentGram();
                                VendingRefillUtil.Sleep(WAIT_7SEGMENT_RESULT);
                                desc = String.format("barcode='%s' current='%s/%s/%s'", value,
                                        wscale_data.current_material.GetChannelName(false),
                                        wscale_data.current_material.mat_id,
                                        wscale_data.current_material.box_name);
                            }
                        }
                        break;

                    default:
                        desc = "err='unhandle action'";
                        break;
                }
                break;
            }

            // --------------------------------------------------------------------------------
            case STATE_STEP_3:
            {
                // common
                if(ActionStateCommonReady(action, value) == true) break;

                int i = -1;
                switch (action) {
                    case ACTION_BUTTON_SET:
                        i = 0;
                        break;
                    case ACTION_BUTTON_SET_LONG:
                        i = 1;
                        break;
                    case ACTION_WEIGHTSCALE_RESULT:
                        i = 2;
                        break;
                }

                switch (i){
                    case 0: //ACTION_BUTTON_SET:
                    case 1: //ACTION_BUTTON_SET_LONG:
                        // Short SET follows the same version rule as in STEP_2B.
                        if((action == ACTION_BUTTON_SET) && weight_scale_version >= 1006){
                            // info
                            desc = "Block";
                        }
                        else{
                            SetWeightScalePolling(false);
                            VendingRefillUtil.Sleep(WAIT_COMMAND*2);

                            Set7SegmentBlink();

                            // current_gram is already net here. Example: remain_before 1500 and
                            // net 1000 give remain_after 2500. For syrup, remain_after is the net
                            // weight alone, because syrup readings were taken against the box
                            // weight rather than the before-weight.
                            wscale_data.refill = wscale_data.current_gram;
                            if(wscale_data.current_material.GetMaterialType() == VendingRefillMaterial.Type.SYRUP){
                                wscale_data.remain_after = wscale_data.refill;
                            }
                            else {
                                wscale_data.remain_after = wscale_data.remain_before + wscale_data.refill;
                            }
                            // A negative result is floored at 0. For non-syrup materials refill is
                            // then rewritten so that remain_before plus refill still equals
                            // remain_after. Example: remain_before 1500 and net -1600 give -100,
                            // stored as remain_after 0 and refill -1500; syrup gets refill 0.
                            if(wscale_data.remain_after < 0) {
                                PrintLog(String.format("!!!WARNING remain_after < 0 (%s,%s,%s)",
                                        wscale_data.remain_before,
                                        wscale_data.refill,
                                        wscale_data.remain_after));
                                wscale_data.remain_after = 0;
                                if(wscale_data.current_material.GetMaterialType() == VendingRefillMaterial.Type.SYRUP) {
                                    wscale_data.refill = 0;
                                }
                                else {
                                    wscale_data.refill = 0 - wscale_data.remain_before;
                                }
                            }

                            desc = String.format("remain_before_and_box='%s' box_weight=%s remain_before='%s' refill='%s' remain_after='%s'",
                                    wscale_data.remain_before_and_box,
                                    wscale_data.current_material.box_weight,
                                    wscale_data.remain_before,
                                    wscale_data.refill,
                                    wscale_data.remain_after);
                            // The broadcast goes out before the result is cleared and before the
                            // delayed return to STEP_1A. That return also clears wscale_pending,
                            // so the next STEP_1A does not offer recovery.
                            UpdateMaterialListView();

                            SetResultOK();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    wscale_pending = null;
                                    SetState(STATE_STEP_1A);
                                }
                            }, WAIT_7SEGMENT_RESULT/2);
                        }
                        break;
                    case 2: //ACTION_WEIGHTSCALE_RESULT:
                        // Readings count only while polling is on. Without is_setzero_step2,
                        // current_gram and the display hold net grams: the reading minus
                        // remain_before_and_box, or for syrup the reading minus box_weight.
                        if(GetWeightScalePolling()){
                            if(is_setzero_step2 == false) {
                                int temp_current_gram;
                                if(wscale_data.current_material.GetMaterialType() == VendingRefillMaterial.Type.SYRUP) {
                                    temp_current_gram = VendingRefillUtil.ParseInt(value) - wscale_data.current_material.box_weight;
                                }
                                else {
                                    temp_current_gram = VendingRefillUtil.ParseInt(value) - wscale_data.remain_before_and_box;
                                }
                                // Example with remain_before_and_box 1850: a reading of 2850 gives
                                // 1000. A reading of 1849 gives -1, which is stored and shown as
                                // 0. A reading of 1848 gives -2 and stays negative.
                                if(temp_current_gram >= 0){
                                    wscale_data.current_gram = temp_current_gram;
                                }
                                else if(temp_current_gram > -2){
                                    wscale_data.current_gram = 0;
                                }
                                else{
                                    wscale_data.current_gram = temp_current_gram;
                                }
                                Set7SegmentGram(String.format("%s", wscale_data.current_gram));
                                desc = String.format("weightscale='%s'", wscale_data.current_gram);
                            }
                            else{
                                // With is_setzero_step2 the scale was zeroed in STEP_2B, so
                                // readings are stored as they arrive.
                                wscale_data.current_gram = VendingRefillUtil.ParseInt(value);
                                Set7SegmentGram(value);
                            }
                        }
                        break;

                    default:
                        desc = "err='unhandle action'";
                        break;
                }
                break;
            }

            // --------------------------------------------------------------------------------
            case STATE_STEP_4:
            {
                // common
                if(ActionStateCommonReady(action, value) == true) break;

                // ESC is the only action here besides the common ones. It returns to selection
                // with any error message cleared.
                int i = -1;
                switch (action) {
                    case ACTION_BUTTON_ESC:
                        i = 0;
                        break;
                }
                switch (i) {
                    case 0: //ACTION_BUTTON_ESC:
                        SetResultOK();
                        SetState(STATE_STEP_1A);
                        break;
                }
                desc = "err='unhandle action'";
                break;
            }

            // --------------------------------------------------------------------------------
            case STATE_RECOVERY:
            {
                // common
                if(ActionStateCommonReady(action, value) == true) break;

                int i = -1;
                switch (action) {
                    case ACTION_BUTTON_ESC:
                        i = 0;
                        break;
                    case ACTION_BUTTON_SET:
                        i = 1;
                        break;
                }
                switch (i) {
                    // ESC discards the snapshot, so the following STEP_1A runs normal selection.
                    case 0: //ACTION_BUTTON_ESC:
                        SetResultOK();
                        wscale_pending = null;
                        SetState(STATE_STEP_1A);
                        break;

                    case 1: //ACTION_BUTTON_SET:
                        PrintLog("wscale_pending recovery >>>>>>>>>>>> " + wscale_pending.app_state);
                        // SET restores the whole snapshot, including material, before-weight and
                        // polling flag, then zeroes the scale. It re-enters the saved state
                        // (STEP_3), which turns polling on and takes a new snapshot. The display
                        // then shows the restored current_gram.
                        wscale_data = wscale_pending.Clone();
                        SetZero();
                        SetState(wscale_data.app_state);
                        Set7SegmentCurrentGram();
                        break;

                    default:
                        desc = "err='unhandle action'";
                        break;
                }
                break;
            }

            default:
                desc = "err='unhandle stage'";
                break;
        }

        // One log line per action, with the state before and after and the handler's note.
        PrintActionState(action, current_state, wscale_data.app_state, desc);
    }


    /**
     * Display writes are skipped before the board mode is known, and when the text equals the
     * cached current_7seg.
     */
    private void Set7Segment(String set) {
        if(mode == -1) return;
        if(wscale_data.current_7seg.equals(set))
            return;
        wscale_data.current_7seg = set;
        PrintDebug(String.format("Set7Segment: '%s'", set));
        RefillBoard.getInstance().Segment7SetStr(set);
    }

    /**
     * Caches the raw gram text but sends the board's own rendering from ConvertGramTo7Segment,
     * after parsing the text with VendingRefillUtil.ParseInt.
     */
    private void Set7SegmentGram(String set) {
        if(mode == -1) return;
        if(wscale_data.current_7seg.equals(set))
            return;
        wscale_data.current_7seg = set;
        PrintDebug(String.format("Set7Segment: '%s'", set));

        int gram = VendingRefillUtil.ParseInt(set);
        String gram_str = RefillBoard.getInstance().ConvertGramTo7Segment(gram);
        RefillBoard.getInstance().Segment7SetStr(gram_str);

    }

    /**
     * These helpers set the cache to "???" first, so the message is written even when the same
     * text is already cached.
     */
    private void Set7SegmentOk() {
        wscale_data.current_7seg = "???";
        Set7Segment("---");
    }

    private void Set7SegmentError() {
        wscale_data.current_7seg = "???";
        Set7Segment("Err");
    }

    private void Set7SegmentEmpty(){
        wscale_data.current_7seg = "???";
        Set7Segment("   ");
    }

    private void Set7SegmentCurrentGram(){
        wscale_data.current_7seg = "???";
        Set7SegmentGram(String.format("%s", wscale_data.current_gram));
    }

    /**
     * Turns a channel name into display text; a null material leaves the display unchanged. For
     * sub-stock a dot is appended first. String.replace changes every occurrence. Syrup names have
     * SM replaced by "5n." when present, otherwise every S by "5."; powder P becomes "P." and bean
     * B becomes "B.". For example, a powder channel P3 becomes P.3.
     */
    private void Set7SegmentChannelName(VendingRefillMaterial material) {

        if(material != null){
            String ch_name = material.GetChannelName(false);
            String temp;
            if(wscale_data.current_sub_stock_enable){
                ch_name = ch_name + ".";
            }
            if(ch_name.equals("SODA")){
                Set7Segment("5od.");
            }
            else if(material.GetMaterialType() == VendingRefillMaterial.Type.SYRUP) {
                if (ch_name.contains("SM"))
                    temp = ch_name.replace("SM", "5n.");
                else
                    temp = ch_name.replace("S", "5.");
                Set7Segment(temp);
            }
            else if(material.GetMaterialType() == VendingRefillMaterial.Type.POWDER) {
                temp = ch_name.replace("P", "P.");
                Set7Segment(temp);
            }
            else if(material.GetMaterialType() == VendingRefillMaterial.Type.BEAN) {
                temp = ch_name.replace("B", "B.");
                Set7Segment(temp);
            }
            else {
                Set7Segment(ch_name);
            }
        }
    }

    /**
     * Flashes the current text three times: blank, text, blank, text, blank, text, 150 ms apart,
     * about 750 ms in all on the calling thread. Numeric text is converted first so that it
     * flashes as the gram rendering. Afterwards current_7seg holds the converted text.
     */
    private void Set7SegmentBlink() {
        String show = wscale_data.current_7seg;
        if(VendingRefillUtil.isInteger(show)){
            int gram = VendingRefillUtil.ParseInt(show);
            show = RefillBoard.getInstance().ConvertGramTo7Segment(gram);
        }
        String empty =  "";
        Set7Segment(empty);
        VendingRefillUtil.Sleep(WAIT_7SEGMENT_BLINK);
        Set7Segment(show);
        VendingRefillUtil.Sleep(WAIT_7SEGMENT_BLINK);
        Set7Segment(empty);
        VendingRefillUtil.Sleep(WAIT_7SEGMENT_BLINK);
        Set7Segment(show);
        VendingRefillUtil.Sleep(WAIT_7SEGMENT_BLINK);
        Set7Segment(empty);
        VendingRefillUtil.Sleep(WAIT_7SEGMENT_BLINK);
        Set7Segment(show);
    }

    /**
     * This and the board commands below are skipped while mode is -1, and each waits 100 ms after
     * sending.
     */
    private void SetZero() {
        if(mode == -1) return;
        PrintLog("SetZero");
        RefillBoard.getInstance().SetZero();
        VendingRefillUtil.Sleep(WAIT_COMMAND);
    }

    /**
     * The flag is stored in wscale_data before the board command, so GetWeightScalePolling
     * reflects the request, not a board acknowledgement. While mode is -1, neither the flag nor
     * the board changes.
     */
    private void SetWeightScalePolling(boolean set) {
        if(mode == -1) return;
        wscale_data.current_weightscale_polling = set;
        PrintLog("SetWeightScalePolling: " + set);
        RefillBoard.getInstance().PollWeightScale(set);
        VendingRefillUtil.Sleep(WAIT_COMMAND);
    }

    private boolean GetWeightScalePolling() {
        return wscale_data.current_weightscale_polling;
    }

    private void SetBarCode(boolean set) {
        if(mode == -1) return;
        PrintLog("SetBarCode: " + set);
        RefillBoard.getInstance().BarCode(set);
        VendingRefillUtil.Sleep(WAIT_COMMAND);
    }

    /**
     * Switching either way sends the reader command and restarts the re-arm count used by the
     * barcode thread.
     */
    private void SetBarCodePolling(boolean set) {
        if(set){
            SetBarCode(true);
            barcode_polling_enable = true;
            barcode_polling_count = 0;
        }
        else{
            SetBarCode(false);
            barcode_polling_enable = false;
            barcode_polling_count = 0;
        }
    }

    /**
     * WORKING, RUNNING_MODE and REFILL_MODE count as online. Any other stage, such as LOSTING,
     * counts as offline.
     */
    private boolean GetWSStageOnline(){
        return ws_stage == RefillBoard.REFILL_STAGE.WORKING || ws_stage == RefillBoard.REFILL_STAGE.RUNNING_MODE || ws_stage == RefillBoard.REFILL_STAGE.REFILL_MODE;
    }

    /**
     * Called once a second by the status thread. It reads version, serial number, mode, stage and
     * request counter from the board, and logs only when mode or stage changed.
     */
    private void UpdateStatus() {
        int temp_mode = mode;
        RefillBoard.REFILL_STAGE temp_ws_stage = ws_stage;

        weight_scale_version = RefillBoard.getInstance().GetVersion();
        weight_scale_sn = RefillBoard.getInstance().GetSerialNumber();

        mode = RefillBoard.getInstance().Mode();
        ws_stage = RefillBoard.getInstance().GetStage();
        debug_req_count = RefillBoard.getInstance().RequestCounter();

        if(temp_ws_stage != ws_stage || mode != temp_mode) {
            PrintLog(String.format("Status: ws_stage=%s mode=%s req_count=%s", ws_stage, mode, debug_req_count));
        }

        // Offline logging is limited by the request counter. With counts rising 1, 2, and so on,
        // it logs at 10, 20, up to 60 and then stops. An online stage resets the mark to 0.
        if(mode != -1){
            if(GetWSStageOnline()){
                offline_req_count = 0;
            }
            else{
                // log at most once per 10 requests while offline
                if(debug_req_count > offline_req_count && debug_req_count <= 60) {
                    if(debug_req_count - offline_req_count >= 10) {
                        offline_req_count = debug_req_count;
                        PrintLog(String.format("Offline: offline_req_count=%s", offline_req_count));
                    }
                }
            }
        }
    }


    /**
     * Short stage label for the screen. READY is shown as PREPARING, and the A and B sub-steps
     * share one label. NOT_READY is explained from mode and board stage. TEST and RECOVERY fall to
     * the default and show their raw names.
     */
    public String ShowStage() {
        String show_stage = "";
        switch (wscale_data.app_state) {
            case STATE_UNKNOWN:
                show_stage = wscale_data.app_state;
                break;

            case STATE_PREPARING:
                show_stage = wscale_data.app_state;
                break;

            case STATE_READY:
                show_stage = "PREPARING";
                break;

            case STATE_STEP_1A:
            case STATE_STEP_1B:
                show_stage = "STEP 1";
                break;

            case STATE_STEP_2A:
            case STATE_STEP_2B:
                show_stage = "STEP 2";
                break;

            case STATE_STEP_3:
                show_stage = "STEP 3";
                break;

            case STATE_STEP_4:
                show_stage = "STEP 4";
                break;

            case STATE_NOT_READY:
                if(mode == 0) {
                    if(ws_stage == RefillBoard.REFILL_STAGE.WORKING) {
                        show_stage = "DEACTIVE";
                    }
                    else if(ws_stage == RefillBoard.REFILL_STAGE.RUNNING_MODE) {
                        show_stage = "ACTIVE";
                    }
                    else if(ws_stage == RefillBoard.REFILL_STAGE.LOSTING) {
                        show_stage = "OFFLINE";
                    }
                    else {
                        show_stage = String.format("%s (%s)", wscale_data.app_state, ws_stage);

                    }
                }
                else if(mode == 1){
                    show_stage = "CALIBRATE MODE";
                }
                else if(mode == 2){
                    show_stage = "SPECIAL MODE (1)";
                }
                else if(mode == 3){
                    show_stage = "SPECIAL MODE (2)";
                }
                else{
                    show_stage = "UNKNOWN";
                }
                break;

            default:
                show_stage = wscale_data.app_state;
                break;

        }
        return show_stage;
    }

    /**
     * Instruction text for the current state from the language table. Steps 1 to 3 get numbered
     * lines, STEP_4 gets an empty string, and other states get "-" or a status text.
     */
    public String ShowDescription() {
        String desc = "";
        switch (wscale_data.app_state){
            case STATE_UNKNOWN:
                desc = "-";
                break;

            case STATE_PREPARING:
                desc = DeviceManager.getInstanceLanguage().get_current_lang(800487).GetText();
                break;

            case STATE_READY:
                desc = "-";
                break;

            case STATE_STEP_1A:
            case STATE_STEP_1B:
                desc += "1. " + DeviceManager.getInstanceLanguage().get_current_lang(800488).GetText() + "\n";
                desc += "2. " + DeviceManager.getInstanceLanguage().get_current_lang(800489).GetText() + "\n";
                break;

            case STATE_STEP_2A:
            case STATE_STEP_2B:
                desc += "1. " + DeviceManager.getInstanceLanguage().get_current_lang(800490).GetText() + "\n";
                desc += "2. " + DeviceManager.getInstanceLanguage().get_current_lang(800491).GetText() + "\n";
                desc += "3. " + DeviceManager.getInstanceLanguage().get_current_lang(800492).GetText() + "\n";
                break;

            case STATE_STEP_3:
                desc += "1. " + DeviceManager.getInstanceLanguage().get_current_lang(800493).GetText() + "\n";
                desc += "2. " + DeviceManager.getInstanceLanguage().get_current_lang(800494).GetText() + "\n";
                desc += "3. " + DeviceManager.getInstanceLanguage().get_current_lang(800495).GetText() + "\n";
                break;

            case STATE_STEP_4:
                break;

            case STATE_NOT_READY:
                if(mode == 0) {
                    if(ws_stage == RefillBoard.REFILL_STAGE.WORKING) {
                        desc = "-";
                    }
                    else if(ws_stage == RefillBoard.REFILL_STAGE.RUNNING_MODE) {
                        desc = "-";
                    }
                    else if(ws_stage == RefillBoard.REFILL_STAGE.LOSTING) {
                        desc = DeviceManager.getInstanceLanguage().get_current_lang(800485).GetText();
                    }
                    else {
                        desc = "-";
                    }
                }
                else if(mode == 1){
                    desc = DeviceManager.getInstanceLanguage().get_current_lang(800486).GetText();
                }
                else if(mode == 2){
                    desc = "-";
                }
                else if(mode == 3){
                    desc = "-";
                }
                else{
                    desc = "-";
                }
                break;

            default:
                desc = "-";
                break;
        }

        return desc;
    }

    /**
     * Footnote for the screen: the same starred language text during steps 1 to 3, and empty
     * otherwise.
     */
    public String ShowNote() {
        String note = "";
        switch (wscale_data.app_state){
            case STATE_UNKNOWN:
                note = "";
                break;

            case STATE_PREPARING:
                note = "";
                break;

            case STATE_READY:
                note = "";
                break;

            case STATE_STEP_1A:
            case STATE_STEP_1B:
                note = "*" + DeviceManager.getInstanceLanguage().get_current_lang(800496).GetText();
                break;

            case STATE_STEP_2A:
            case STATE_STEP_2B:
                note = "*" + DeviceManager.getInstanceLanguage().get_current_lang(800496).GetText();
                break;

            case STATE_STEP_3:
                note = "*" + DeviceManager.getInstanceLanguage().get_current_lang(800496).GetText();
                break;

            case STATE_STEP_4:
                break;

            case STATE_NOT_READY:
                if(mode == 0) {
                    if(ws_stage == RefillBoard.REFILL_STAGE.WORKING) {
                        note = "";
                    }
                    else if(ws_stage == RefillBoard.REFILL_STAGE.RUNNING_MODE) {
                        note = "";
                    }
                    else if(ws_stage == RefillBoard.REFILL_STAGE.LOSTING) {
                        note = "";
                    }
                    else {
                        note = "";
                    }
                }
                else if(mode == 1){
                    note = "";
                }
                else if(mode == 2){
                    note = "";
                }
                else if(mode == 3){
                    note = "";
                }
                else{
                    note = "";
                }
                break;

            default:
                note = "";
                break;
        }
        return note;
    }

    /**
     * Last error message, or an empty string after SetResultOK.
     */
    public String ShowResult() {
        if(wscale_data.result.equals("") == false) return wscale_data.result;

        return "";
    }

    private void SetResultOK(){
        wscale_data.result = "";
        alert = false;
    }

    private void SetResultError(String err){
        wscale_data.result = err;
        alert = true;
    }

    /**
     * Reports an error once. The first call after SetResultError returns true and clears the flag;
     * later calls return false until the next error.
     */
    public boolean GetAlert(){
        boolean get = alert;
        if(alert == true) alert = false;
        return get;
    }




    /**
     * Sends the weighing result to the refill list screen as a broadcast. position is the index in
     * main_list, -1 if the material is not in it. volume is remain_after, and begin_zero is true
     * for syrup. option tells a calibration apart from a normal weighing. The log line also shows
     * the machine's remaining amount and the refill.
     */
    private void UpdateMaterialListView() {
        // update listview
        final int state = 1;
        String option = "weightscale";
        Intent intent = new Intent("com.tordenia.coffeemain.VendingRefill.listview.item.update");
        int position = main_list.indexOf(wscale_data.current_material);
        int remain_before_and_box = wscale_data.remain_before_and_box;
        int remain_before = wscale_data.remain_before;
        float volume = wscale_data.remain_after;
        if(VendingRefill.GetCalibrateMode()){
            option = "calibrate";
        }
        boolean begin_zero = wscale_data.current_material.GetMaterialType() == VendingRefillMaterial.Type.SYRUP;

        intent.putExtra("position", position);
        intent.putExtra("state", state);
        intent.putExtra("volume", volume);
        intent.putExtra("begin_zero", begin_zero);
        intent.putExtra("option", option);
        intent.putExtra("remain_before", (float)remain_before);
        intent.putExtra("remain_before_and_box", (float)remain_before_and_box);
        intent.putExtra("weight_scale_sn", weight_scale_sn);
        context.sendBroadcast(intent);
        String log = String.format("UPDATE: [%s] %6s %6d state=%s net=%s begin_zero=%s (remain_machine=%s,remain_before=%s,box=%s/%s,refill=%s)",
                option,
                wscale_data.current_material.GetChannelName(false),
                wscale_data.current_material.GetMaterialID(),
                state == 0 ? "IDLE" : "MODIFY",
                VendingRefillMaterial.PrintFloat(volume),
                begin_zero,
                VendingRefillMaterial.PrintFloat(wscale_data.current_material.GetRemainingMachine()),
                VendingRefillMaterial.PrintFloat(remain_before),
                wscale_data.current_material.box_name,
                VendingRefillMaterial.PrintFloat(wscale_data.current_material.box_weight),
                VendingRefillMaterial.PrintFloat(wscale_data.refill));
        PrintLog(log);
    }

    /**
     * Flips is_test and sends TEST or UNTEST. TEST is accepted only in the STEP and RECOVERY
     * states, through ActionStateCommonReady.
     */
    public void ToggleTest() {
        if(is_test){
            is_test = false;
            ActionState(ACTION_STATUS_UNTEST, "");

        }
        else {
            is_test = true;
            ActionState(ACTION_STATUS_TEST, "");

        }
        PrintDebug("is_test " + is_test);
    }

    /**
     * Log helpers that prefix each message with the tag before passing it to VendingRefillUtil.
     */
    public static void PrintDebug(String msg){
        VendingRefillUtil.PrintDebug("[" + TAG + "] " + msg);
    }
    public static void PrintLog(String msg){
        VendingRefillUtil.PrintLog("[" + TAG + "] " + msg);
    }

    public static void PrintActionState(String action, String current_state, String next_state, String desc){
        PrintLog(String.format("ActionState: action='%s' state='%s->%s' %s", action, current_state, next_state, desc));
    }
}
