package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Date;
import java.util.Queue;

public class backEndService {
    public static boolean stop_now = false;
    public static boolean alarm_task_running = false;
    /**
     * Numbers from GetNumberSend for cleared errors, filled in OnEvent.
     */
    public static Queue<Integer> q_error_number = new ArrayDeque<>();
    public static boolean __machine_error_code_export = false;
    private static SimpleDateFormat sdf_time_only = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

    public enum MACHINE_ERROR_CODE {
        ;

        private int value_num;
        int vb;
        MACHINE_ERROR_CODE venum;

        private MACHINE_ERROR_CODE __error_with;
        private String desc = "";
        private String desc_ex = "";
        private boolean stop_now;
        private boolean continue_brew;
        private boolean continue_sell;
        private boolean obsolete = false;
        private boolean override_sent = false;
        public int count_down_auto_clear = 0;
        private int CountDownCertainClearError = 0;
        private int cfgCountDownCertainClearError = 0;
        private String __tag = "ERR";
        private Date happen_when = null;
        private int __delay_sec_alarm = 0;
        private String error_sub_type_of;
        private String error_group_type_of;
        private long __min = 0;
        private long previse_alert = 0;
        private ErrorNotiEvent on_event;

        private boolean onEventHappend = false;
        public boolean is_1000;
        public boolean OverrideSent() {
            return override_sent;
        }

        public void SetOverrideSent()
        {
            override_sent = true;
        }
        public void SetCountDownAutoClear(int v) {
            count_down_auto_clear = v;
        }

        /**
         * Takes seconds. It only becomes the live countdown on the next raise.
         */
        public void SetCountDownCertainClearError(int time_insec)
        {
            cfgCountDownCertainClearError = time_insec;
        }

        public String get_tag() {
            return __tag;
        }
        /**
         * Logs the old caller and new value before the change, so the log shows who overrode the
         * enum default.
         */
        public void __set_stop_now(boolean v, String by)
        {
            LogMachine.getInstance().AddLog("ERROR",this + " change stop now to =" + v + " by " + by);
            stop_now = v;
        }
        public void __set_conntinue_brew(boolean v, String by)
        {
            LogMachine.getInstance().AddLog("ERROR",this + " change continue brew to =" + v + " by " + by);

            continue_brew = v;
        }
        public MACHINE_ERROR_CODE SetGroupTypeOf(String str)
        {
            error_group_type_of = str;
            return this;
        }
        public void SetSubErrorTypeOf(String str) {
            error_sub_type_of = str;
         }

        public Date get_happen_when() {
            return happen_when;
        }

        public boolean get_stop_now() {
            return stop_now;
        }

        public boolean get_continue_brew() {
            return continue_brew;
        }

        public boolean get_continue_sell() {
            return continue_sell;
        }

        public void SetDelayAlarm(int sec) {

        }

        public String ReturnDescription() {
            return desc;
        }

        public String ReturnDescription_ex() {
            return desc_ex;
        }

        public MACHINE_ERROR_CODE getValue() {
            return venum;
        }

        public int getValueInt() {
            return value_num;
        }

        /**
         * Constructors that take no stop_now argument default it to true.
         */
        MACHINE_ERROR_CODE(int i) {
            value_num = i;
            stop_now = true;
        }
        MACHINE_ERROR_CODE(int i, String description) {
            value_num = i;
            desc = description;
            stop_now = true;
            continue_brew = false;

        }
        MACHINE_ERROR_CODE(int i, String description, String desc_ex) {
            value_num = i;
            desc = description;
            this.desc_ex = desc_ex;
            stop_now = true;
        }
        MACHINE_ERROR_CODE(int i, String description, String desc_ex, boolean stop_now) {
            value_num = i;
            desc = description;
            this.desc_ex = desc_ex;
            this.stop_now = stop_now;
        }
        MACHINE_ERROR_CODE(int i, String description, String desc_ex, boolean stop_now, boolean continue_brew) {
            value_num = i;
            desc = description;
            this.desc_ex = desc_ex;
            this.stop_now = stop_now;
            this.continue_brew = continue_brew;
        }
        MACHINE_ERROR_CODE(int i, String description, String desc_ex, boolean stop_now, boolean continue_brew, String error_tag) {
            value_num = i;
            desc = description;
            this.desc_ex = desc_ex;
            this.stop_now = stop_now;
            this.continue_brew = continue_brew;
            this.continue_sell = continue_sell;
            this.__tag = error_tag;
        }
        MACHINE_ERROR_CODE(int i, String description, String desc_ex, boolean stop_now, boolean continue_brew, boolean continue_sell) {
            value_num = i;
            desc = description;
            this.desc_ex = desc_ex;
            this.stop_now = stop_now;
            this.continue_brew = continue_brew;
            this.continue_sell = continue_sell;
        }
        MACHINE_ERROR_CODE(int i, String description, String desc_ex, boolean stop_now, boolean continue_brew, boolean continue_sell, String error_tag) {
            value_num = i;
            desc = description;
            this.desc_ex = desc_ex;
            this.stop_now = stop_now;
            this.continue_brew = continue_brew;
            this.continue_sell = continue_sell;
            this.__tag = error_tag;
        }

        /**
         * Fields are set only when i is at least 1000 and is_1000 is true; otherwise value_num
         * stays 0 and every flag keeps its default.
         */
        MACHINE_ERROR_CODE(int i,boolean is_1000, String description, String desc_ex, boolean stop_now, boolean continue_brew) {
            if(i >= 1000) {
                if(is_1000) {

                    value_num = i;
                    desc = description;
                    this.desc_ex = desc_ex;
                    this.stop_now = stop_now;
                    this.continue_brew = continue_brew;
                    this.is_1000 = is_1000;
                }
            }
        }
        MACHINE_ERROR_CODE(int i,boolean is_1000, String description, String desc_ex, boolean stop_now, boolean continue_brew,boolean obsolete) {
            if(i >= 1000) {
                if(is_1000) {

                    value_num = i;
                    desc = description;
                    this.desc_ex = desc_ex;
                    this.stop_now = stop_now;
                    this.continue_brew = continue_brew;
                    this.is_1000 = is_1000;
                    this.obsolete = obsolete;
                }

            }
        }
        MACHINE_ERROR_CODE(int i,boolean is_1000, String description, String desc_ex, boolean stop_now, boolean continue_brew,String t) {
            if(i >= 1000) {
                if(is_1000) {

                    value_num = i;
                    desc = description;
                    this.desc_ex = desc_ex;
                    this.stop_now = stop_now;
                    this.continue_brew = continue_brew;
                    this.is_1000 = is_1000;
                    this.obsolete = false;
                    this.__tag = t;
                }

            }
        }

        /**
         * Linear scan over all constants. If several share the number, the last one wins. With no
         * match, venum and vb keep their previous values.
         */
        public void setValue(int v) {
            MACHINE_ERROR_CODE vl[] = MACHINE_ERROR_CODE.values();
            for (int i = 0; i < vl.length; i++) {
                if (vl[i].value_num == v) {
                    venum = vl[i];
                    vb = v;
                }
            }
        }
        public String getString(MACHINE_ERROR_CODE v) {
            String str = "";
            if (v == null) return str;

            switch (v) {
                case MACHINE_NORMAL_E:
                    str = "Ide";
                    break;

            }
            return str;
        }

        public ErrorNotiEvent get_error_noti() {
            return error_noti;
        }

        private ErrorNotiEvent error_noti;

        /**
         * Keeps a single listener; a second call replaces the first.
         */
        public MACHINE_ERROR_CODE RegisterEvent(ErrorNotiEvent ev) {
            error_noti = ev;
            Log.v("BES"," ErrorNotiEvent = " + desc);
            return this;
        }

        /**
         * Minimum gap, in minutes, between two OnError callbacks for this code. 0 lets any later
         * raise notify.
         */
        public void SetTimeBlockDoubleAlert_ValueInMinute(int min) {
            __min = min;
        }

        public boolean GetEventHappend() {
            return onEventHappend;
        }
        /**
         * Codes below 1000 are shifted by 320 (5 becomes 325); codes of 1000 or more are sent
         * unchanged.
         */
        public int GetNumberSend()
        {
            if(value_num >= 1000)
                return value_num;

            int number = value_num + 320;
            return number;
        }
        public MACHINE_ERROR_CODE OnEvent(boolean now)
        {
           return OnEvent(now,"default");
        }
        /**
         * Raises (now=true) or clears (now=false) this error and returns this for chaining. A
         * clear only acts if the error is raised; a raise only acts if it is not. Every other call
         * ends in OnStillError, including a clear of an error that was never raised.
         */
        public MACHINE_ERROR_CODE OnEvent(boolean now,String by)
        {
            try {
                // While the export flag is set, every call returns at once with no state change.
                if (__machine_error_code_export) return this;

                // Raises are dropped until the alarm task runs; clears still go through.
                if(alarm_task_running == false && now)
                {
                    LogMachine.getInstance().LogMon("MACHINE-ERROR","Break " + by);
                    return this;
                }

                if((now == false) && (onEventHappend))
                {
                    onEventHappend = false;
                    LogMachine.getInstance().AddLog("MACHINE-ERROR","Code Clear " + this+ " (" +GetNumberSend() + ") by=" + by + " from " + common.GetDateString(happen_when));
                    if (error_noti != null) { // case error match
                        if(error_noti.cb != null) {
                            error_noti.cb.OnNormal(this);
                        }
                        else
                            Log.v("BES"," error not mapping 1= " + desc);

                    }
                    // The cleared number is queued for sending only when this switch is on, using
                    // the same number as the raise, e.g. 5 queues 325.
                    if(DeviceManager.enable_alarm_can_clear_sum_number) {
                        LogMachine.getInstance().LogMon("MACHINE-ERROR", "send clear " + GetNumberSend());
                        q_error_number.add(GetNumberSend());
                    }
                }
                else if((now == true) && (onEventHappend == false))
                {

                    // The live countdown is reloaded from the configured value on each raise, and
                    // only when one was configured.
                    if(cfgCountDownCertainClearError > 0) CountDownCertainClearError = cfgCountDownCertainClearError;
                    onEventHappend = true;
                    LogMachine.getInstance().AddLog("MACHINE-ERROR","Code Alert " + this + "( " + GetNumberSend() + " )  by=" + by + " [" + __min + "]" + " cnd[" + CountDownCertainClearError + "]");
                    common.CountUp("/error_count/" + this);
                    try {
                        CoffeeControl.getInstance().BrewMachineError();
                    }catch (Exception e)
                    {
                        LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(e));
                    }
                    // Updated before happen_when is set, so the vending state changes even if the
                    // notification below is throttled.
                    if (stop_now){
                        backEndService.getInstance().UpdateVendingCoffee();                    }

                    happen_when = Calendar.getInstance().getTime();
                    // A zero previse_alert means no alert is pending, so the callback fires
                    // straight away and the time is kept.
                    if(previse_alert == 0) {
                        previse_alert = happen_when.getTime();
                       if(error_noti != null) { // case error match
                           if(error_noti.cb != null) {
                               error_noti.cb.OnError(this);
                           }
                           else
                               Log.v("BES"," error not mapping 2= " + desc);

                       }
                    }
                    else {

                        // Throttle against repeat alerts. With __min=5, a raise at 0 notifies; a
                        // raise 3 minutes later is ignored and the window restarts there; one 9
                        // minutes in (6 > 5) notifies. The reset to 0 then makes the next raise
                        // notify at once. __min is long, so the millisecond product is computed in
                        // long.
                        long diff_time = happen_when.getTime() - previse_alert;
                        if(diff_time > (__min * 60 * 1000)) {
                            LogMachine.getInstance().AddLog("MACHINE-ERROR", "OnError = " + __min);

                            previse_alert = 0;
                            if (error_noti != null) { // case error match
                                if(error_noti.cb != null) {
                                    error_noti.cb.OnError(this);
                                }
                                else
                                    Log.v("BES"," error not mapping 2= " + desc);

                            }
                        }else {
                            LogMachine.getInstance().AddLog("MACHINE-ERROR", "Ignore [" + diff_time /1000 + "]");
                            previse_alert = happen_when.getTime();
                        }
                        Log.v("BES","previse_alert " + previse_alert);
                    }



                }
                else
                {
                    if (error_noti != null) { // case error match
                        if(error_noti.cb != null)
                        {
                            error_noti.cb.OnStillError(this);
                        }
                    }
                }
            }catch (Exception e) {}
            return this;
        }
        /**
         * Clears through OnEvent only when a callback exists, the error is raised and the callback
         * reports normal, so the same gates as a manual clear apply.
         */
        public void CheckNormal()
        {
            if(error_noti != null && error_noti.cb != null)
            {
                if(onEventHappend) { // make use that it was error
                    if(error_noti.cb.CheckNormal(this)) {
                        OnEvent(false,"CheckNormal");
                    }
                }

            }
        }
        /**
         * Returns "###" until the first raise. happen_when is not reset on clear, so after a clear
         * it shows the last raise time.
         */
        public String getTimeHappend()
        {

            if(sdf_time_only != null) {
                if(happen_when != null) {
                    return sdf_time_only.format(happen_when);
                }
                else
                    return "###";
            }
            else
                return "???";
        }

        public void SetAlarmHappenPendingWith(MACHINE_ERROR_CODE __error ,String by)
        {
             __error_with = __error;
             LogMachine.getInstance().AddLog("MACHINE_ERROR","SetPending=" + __error + " by=" + by);
        }
    }


    public class ErrorNotiEvent {
        public ErrorInterfaceEvent cb = null;
    }

}
