/*
 * Runs the material refill screen: it loads the material list with its remaining amounts and lets
 * the operator edit volumes by hand or from a refill-order file in the record directory. On save,
 * PrepareCoffeeRefill turns the edited list into refill records, which are then uploaded with a
 * type code built by GetRefillOption. Edits arrive as local broadcasts from the list and its
 * dialogs; each handler updates the shared mat_listview item, redraws it and records the change
 * through VendingRefillPending so an unfinished session can be restored. onCreate registers the
 * receivers, builds the views and data, then starts five polling loops that run while time_process
 * is true and do their UI work through runOnUiThread. onDestroy clears that flag and unregisters
 * the receivers. Static fields hold the vendor mode, the syrup and calibrate flags and a few
 * widgets, so other classes can read or change them through the static accessors.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;

import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.FileUtils;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.MatRefillData;
import com.tordenia.forthlib.Material;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.backEndService;
import com.tordenia.forthlib.common;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Activity that holds both per-screen state (list view, config, timers) and static state shared
 * with other refill classes. The statics outlive each instance, so onCreate resets id_vendor,
 * force_3_2, the syrup flag and the calibrate flag every time the screen opens.
 */
public class VendingRefill extends Activity
{
    public static final String TAG                       = "VendingRefill";
    public static final String VERSION                   = "1.7.3";
    /**
     * Directory scanned for refill-order files and used as the prefix when renaming them. It ends
     * in a slash because callers append a bare file name.
     */
    public static final String REFILL_ORDER_LOCAL_FILE_PATH = "/sdcard/coffeevending/record/";
    /**
     * Wait of 35 000 ms before RebootConfigChange after a save that changed slots; the progress
     * text shows it as about 30 seconds.
     */
    public static final int    REFILL_GUARANTEE_DELAY    = 35*1000;
    /**
     * Actions for the local broadcasts handled in Initial_Receiver. Each receiver is registered
     * with its own filter and also compares the action before acting.
     */
    public static final String INTENT_ACTION_LISTVIEW_ITEM_UPDATE          = "com.tordenia.coffeemain.VendingRefill.listview.item.update";
    public static final String INTENT_ACTION_LISTVIEW_ITEM_RESET           = "com.tordenia.coffeemain.VendingRefill.listview.item.reset";
    public static final String INTENT_ACTION_LISTVIEW_BOXCONFIG_UPDATE     = "com.tordenia.coffeemain.VendingRefill.listview.boxconfig.update";
    public static final String INTENT_ACTION_LISTVIEW_RELOAD               = "com.tordenia.coffeemain.VendingRefill.listview.reload";

    /**
     * Refill type codes, written as the second field of the option string from GetRefillOption and
     * passed that way to UploadRefill. The save handler picks 1, 2, 3, 6 or 7 depending on the
     * path it takes.
     */
    public static final int    REFILL_TYPE_BY_COMMARD_LINE           = 0;
    public static final int    REFILL_TYPE_MANUAL                    = 1;
    public static final int    REFILL_TYPE_BY_ORDER                  = 2;
    public static final int    REFILL_TYPE_BY_MATERIAL_SLOT_CHANGED  = 3;
    public static final int    REFILL_TYPE_REMOVE                    = 4;
    public static final int    REFILL_TYPE_ONUSE                     = 5;
    public static final int    REFILL_TYPE_BY_ORDER_REVISED          = 6;
    public static final int    REFILL_TYPE_BY_MATERIAL_SLOT_UNCHANGED= 7;

    /**
     * True between onResume and onPause, so other code can tell whether this screen is in the
     * foreground.
     */
    public static       boolean ACTIVE                  = false;
    /**
     * Elapsed-realtime stamp of the last accepted ACTION_DOWN. Because it is static, the
     * PREVENT_MULTI_CLICK_TIME debounce window carries over between instances.
     */
    private static      long    LAST_CLICK_TIME         = 0;
    public static final int PREVENT_MULTI_CLICK_TIME    = 300;
    public  static final int MAX_REFILL_VOLUME          = 9999999;
    /**
     * Vendor id copied from DeviceManager in onCreate. IsTordeNia compares it with "1", and the
     * header-time long-press inside the MAGIC_TIME window can overwrite it.
     */
    private static       String id_vendor               = "";
    /**
     * Set only by a long-press on the refill-order button inside the MAGIC_TIME window and cleared
     * in onCreate; read through IsForce_3_2.
     */
    private static       boolean force_3_2              = false;
    private static       boolean is_include_syrup       = false;
    private static       boolean is_calibrate_mode      = false;
    /**
     * These widgets are kept in statics so the static DisableCalibrateMode, DisableRefillOrder and
     * CheckedCalibrateMode can reach them. The checkbox and its row stay null until
     * Initial_WeightScaleView wires the weight-scale panel, and the button stays null until
     * Initial_MainView runs; those methods skip their work while the fields are null.
     */
    private static       CheckBox calibrate_mode        = null;
    private static       RelativeLayout calibrate_mode_layout = null;
    private static       Button main_button_refill_order= null;


    /**
     * When TEST_MAT_CONFIG_ENABLE is true, readiness comes from the timer in
     * TestCheckMaterialConfigReady instead of the Recipe material config.
     */
    private static boolean TEST_MAT_CONFIG_ENABLE = false;
    private static boolean TEST_MAT_CONFIG_READY = false;

    /**
     * Clears the test ready flag and sets it again 31 000 ms later, one second past the 30-second
     * wait in SmartOpen, so test mode exercises SmartOpen's timeout path. new Handler() binds to
     * the calling thread's Looper, so this must be called on a thread that has one, such as the
     * main thread.
     */
    public static void TestCheckMaterialConfigReady()
    {
        TEST_MAT_CONFIG_READY = false;

        new Handler().postDelayed(new Runnable() {
            public void run() {
                TEST_MAT_CONFIG_READY = true;
            }
        }, 31000);
    }

    /**
     * Readiness source for SmartOpen; outside test mode it reads the material_load_config_ready
     * flag of the Recipe singleton's material.
     */
    public static boolean CheckMaterialConfigReady()
    {
        if (TEST_MAT_CONFIG_ENABLE)
            return TEST_MAT_CONFIG_READY;
        else
            return Recipe.getInstance().GetMaterial().material_load_config_ready;
    }

    /**
     * Runs callback at once when the material config is ready. Otherwise it shows a non-cancelable
     * progress dialog and checks once a second for up to 30 s. A successful check dismisses the
     * dialog, runs callback and cancels the timer so onFinish does not also run. On timeout, an
     * alert lets the user force the callback anyway. Exceptions from callback are logged, not
     * rethrown.
     */
    public static void SmartOpen(final Context ctx, String title, final Callable<Void> callback)
    {

        if (TEST_MAT_CONFIG_ENABLE)
            TestCheckMaterialConfigReady();

        boolean is_ready = CheckMaterialConfigReady();

        if (!is_ready)
        {
            VendingRefillUtil.PrintLog("SmartOpen waiting for load material config");

            final ProgressDialog open_progress = ProgressDialog.show(ctx, "Initial material after restart app", String.format("Process... (%d)", 30), true, false);

            // current starts at 30 and drops by one per tick, so the message counts 29, 28 and
            // down while millisUntilFinished is ignored.
            CountDownTimer count_down = new CountDownTimer(30*1000, 1000) {
                int current = 30;
                public void onTick(long millisUntilFinished) {
                    current--;
                    VendingRefillUtil.PrintLog("SmartOpen onTick "+current);
                    open_progress.setMessage(String.format("Process... (%d)", current));

                    // Checked on every tick, so the callback can fire about one second after the
                    // dialog appears.
                    if (CheckMaterialConfigReady())
                    {
                        open_progress.dismiss();
                        try
                        {
                            callback.call();
                        }
                        catch(Exception e)
                        {
                            VendingRefillUtil.PrintLog("SmartOpen err="+e);
                        }
                        // cancel() stops further ticks and prevents onFinish, so on this path the
                        // callback runs exactly once.
                        cancel();
                    }
                }

                // Reached only when no tick saw a ready config within 30 s; the OK button then
                // runs the callback with the config still not ready.
                public void onFinish() {
                    VendingRefillUtil.PrintLog("SmartOpen load material config timeout");
                    open_progress.dismiss();

                    AlertDialog errorDialog = new AlertDialog.Builder(ctx).create();
                    errorDialog.setTitle("Alert");
                    errorDialog.setMessage("Material config is not ready. Press 'OK' to force open");
                    errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VendingRefillUtil.PrintLog("SmartOpen open with material config not ready");
                            dialog.dismiss();
                            try
                            {
                                callback.call();
                            }
                            catch(Exception e)
                            {
                                VendingRefillUtil.PrintLog("SmartOpen err="+e);
                            }
                        }});
                    errorDialog.show();
                }

            }.start();

        }
        else
        {
            try
            {
                callback.call();
            }
            catch(Exception e)
            {
                VendingRefillUtil.PrintLog("SmartOpen err="+e);
            }
        }
    }

    /**
     * Older gate. While the static FIRST_TIME_1MIN_TRICK is false, a call waits about 2 s behind a
     * progress dialog before running the callback; later calls run the callback at once. The flag
     * is set before the timer starts, so a second call during those 2 s does not wait.
     */
    public static void SmartOpenOld(Context ctx,String title, final Callable<Void> callback)
    {
        Log.d(TAG, "SmartOpen fist_time_1min_trick="+VendingRefillOnUse.FIRST_TIME_1MIN_TRICK);

        if (!VendingRefillOnUse.FIRST_TIME_1MIN_TRICK)
        {
            VendingRefillOnUse.FIRST_TIME_1MIN_TRICK = true;

            final ProgressDialog open_progress = ProgressDialog.show(ctx, "Initial material after restart app", String.format("Process... (%d)", 2) ,true,false );

            CountDownTimer count_down = new CountDownTimer(2000, 1000) {
                int current = 2;
                public void onTick(long millisUntilFinished) {
                    open_progress.setMessage(String.format("Process... (%d)", --current ));
                }

                public void onFinish() {
                    open_progress.dismiss();
                    try {
                        callback.call();
                    } catch (Exception e) {
                        Log.e(TAG, "SmartOpen err="+e);
                    }
                }
            }.start();
        }
        else
        {
            try {
                callback.call();
            } catch (Exception e) {
                Log.e(TAG, "SmartOpen err="+e);
            }
        }

    }

    /**
     * Deletes record, refill, slot-config and refill-log files whose modification time is more
     * than 60 whole days old. It runs find with -delete through common.sudo once per file pattern,
     * with the day count spliced into each command as text.
     */
    public static void CleanFile()
    {
        String day = "60";

        common.sudo("find /mnt/sdcard/coffeevending/record/refill-*.json -mtime +"+day+" -type f -delete");
        common.sudo("find /mnt/sdcard/coffeevending/record/backup-refill-*.json -mtime +"+day+" -type f -delete");
        common.sudo("find /mnt/sdcard/coffeevending/record/remove-*.json -mtime +"+day+" -type f -delete");
        common.sudo("find /mnt/sdcard/coffeevending/record/backup-remove-*.json -mtime +"+day+" -type f -delete");
        common.sudo("find /mnt/sdcard/coffeevending/refill/refill_on_use/refill-*.json -mtime +"+day+" -type f -delete");
        common.sudo("find /mnt/sdcard/coffeevending/refill/refill_auto_config/refill-*.json -mtime +"+day+" -type f -delete");
        common.sudo("find /mnt/sdcard/coffeevending/cfg/material_slot/material-slot-*.json -mtime +"+day+" -type f -delete");
        common.sudo("find /mnt/sdcard/coffeevending/refill/log/log-*.txt -mtime +"+day+" -type f -delete");

        VendingRefillUtil.PrintLog("Clean file");
    }

    /**
     * Seconds left in the maintenance window. A header long-press sets it to 5 and
     * runThreadMagicTime lowers it by one each second, so the other long-press actions only work
     * for roughly the next 5 s.
     */
    private int MAGIC_TIME = 0;
    /**
     * time_process keeps all polling loops alive; it is set true in Initial_Thread and false in
     * onDestroy. save_process is raised while the save thread runs.
     */
    private boolean time_process;
    private boolean save_process;

    /**
     * Once a second on the UI thread, refreshes the header clock and the refill-order label until
     * time_process is cleared. The label shows the last four characters of refill_file_id once an
     * order file is loaded, and is blank otherwise.
     */
    private void  runThreadTime() {

        final TextView time     = (TextView) findViewById(R.id.vending_refill_header_time);
        final TextView file_order   = (TextView) findViewById(R.id.vending_refill_file_order);

        // Backticks are not pattern letters, so SimpleDateFormat prints them literally around the
        // date part.
        final DateFormat df      = new SimpleDateFormat("`dd-MMM-yyyy` HH:mm:ss");

        new Thread()
        {
            public void run()
            {
                while(time_process){

                    runOnUiThread(new Runnable() {
                        public void run() {
                            String time_str = df.format(Calendar.getInstance().getTime());
                            time.setText(time_str);

                            if (mat_listview.is_refill_file)
                            {
                                // substring(length - 4) keeps the last four characters, so
                                // refill_file_id needs at least four.
                                String last4digit_ref = mat_listview.refill_file_id.substring(mat_listview.refill_file_id.length() - 4);
                                file_order.setText(DeviceManager.getInstanceLanguage().get_current_lang(800463).GetText()+" : "+last4digit_ref);
                            }
                            else
                            {
                                file_order.setText("");
                            }
                        }
                    });

                    VendingRefillUtil.Sleep(1000);
                }
            }
        }.start();


    }

    /**
     * Touch counters incremented in dispatchTouchEvent and read by runThreadTouch and
     * print_touch_count; Initial_Thread resets them to zero.
     */
    private int TOUCH_ACTION_DOWN_COUNT = 0;
    private int TOUCH_ACTION_MOVE_COUNT = 0;
    private int TOUCH_ACTION_OTHER_COUNT= 0;

    /**
     * Every 5 s, logs the touch counters if any of them changed since the last check, and logs
     * free memory on every pass. The one-element arrays hold the last seen counts because locals
     * captured by the inner class must be effectively final.
     */
    private void  runThreadTouch() {

        final int[] last_action_down = {0};
        final int[] last_action_move = {0};
        final int[] last_action_other= {0};

        new Thread()
        {
            public void run()
            {
                while(time_process){

                    if (last_action_down[0] != TOUCH_ACTION_DOWN_COUNT ||
                            last_action_move[0]!= TOUCH_ACTION_MOVE_COUNT ||
                            last_action_other[0]!= TOUCH_ACTION_OTHER_COUNT)
                    {
                        last_action_down[0] = TOUCH_ACTION_DOWN_COUNT;
                        last_action_move[0]= TOUCH_ACTION_MOVE_COUNT;
                        last_action_other[0]= TOUCH_ACTION_OTHER_COUNT;
                        print_touch_count();
                    }

                    print_memory_available();

                    VendingRefillUtil.Sleep(5000);
                }
            }
        }.start();

    }

    private void print_touch_count()
    {
        VendingRefillUtil.PrintDebug("touch count = "+TOUCH_ACTION_DOWN_COUNT+","+TOUCH_ACTION_MOVE_COUNT+","+TOUCH_ACTION_OTHER_COUNT);
    }
    /**
     * Posts setMessage to the UI thread, so the background save thread can change the dialog text.
     */
    private void set_progress_message(final ProgressDialog dialog, final String message)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                dialog.setMessage(message);
            }
        });
    }
    /**
     * Logs available and total memory in whole megabytes. The byte counts are divided as longs
     * before widening to double, so 1 611 000 000 bytes prints as 1536.0.
     */
    private void print_memory_available()
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        double availableMegs = mi.availMem / 1048576L;

        double totalMegs = mi.totalMem / 1048576L;

        VendingRefillUtil.PrintDebugHard("memory available = "+availableMegs+"/"+totalMegs);
    }

    /**
     * weightscale_view records whether the weight-scale panel is shown. first_init becomes true
     * once Initial_MainData finishes, and it gates the retry in runThreadWeightScale.
     */
    private boolean weightscale_view = false;
    private boolean first_init = false;

    private Button btn_upgrade;
    private VendingRefillWeightScaleUpgrade dialog_wscale_upgrade;

    /**
     * Phase of the red/blue blink on the upgrade button while a weight-scale upgrade runs.
     */
    private boolean runThreadWeightScaleUpgrade_Toggle = false;

    /**
     * Every 500 ms on the UI thread. When the panel is shown, it writes the scale stage text and
     * opens the help dialog if the handler reports an alert and the dialog is not already showing,
     * then refreshes that dialog. When the panel is hidden and first_init is set, it retries
     * InitWeightScale and rebuilds the panel, so a scale that becomes ready after the screen opens
     * is picked up within half a second.
     */
    private void  runThreadWeightScale() {

        final TextView ws_status     = (TextView) findViewById(R.id.vending_refill_weightscale_status_value);

        new Thread()
        {
            public void run()
            {
                while(time_process){

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (mat_listview != null)
                            {
                                if (weightscale_view)
                                {
                                    if (mat_listview.is_init_weightscale && mat_listview.ws_handler != null)
                                    {
                                        ws_status.setText(mat_listview.ws_handler.ShowStage());

                                        if (mat_listview.ws_help_dialog != null)
                                        {
                                            if (mat_listview.ws_handler.GetAlert() && !mat_listview.ws_help_dialog.IsShow())
                                            {
                                                VendingRefillWeightScale.PrintLog("Show Alert !");
                                                mat_listview.ws_help_dialog.Show();
                                            }

                                            mat_listview.ws_help_dialog.Update(mat_listview.ws_handler);
                                        }
                                    }
                                }
                                else
                                {
                                    if (first_init)
                                    {
                                        mat_listview.InitWeightScale();
                                        Initial_WeightScaleView();
                                    }
                                }
                            }
                        }
                    });

                    VendingRefillUtil.Sleep(500);
                }
            }
        }.start();

    }

    /**
     * Blinks the upgrade button between red and blue every 500 ms while the upgrade dialog reports
     * an upgrade in progress, and restores the normal blue drawable otherwise. It does nothing
     * until both the dialog and the button exist.
     */
    private void  runThreadWeightScaleUpgrade() {


        new Thread()
        {
            public void run()
            {
                while(time_process){

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (dialog_wscale_upgrade != null && btn_upgrade != null)
                            {
                                if (dialog_wscale_upgrade.IsUpgrading())
                                {
                                    if (runThreadWeightScaleUpgrade_Toggle)
                                    {
                                        runThreadWeightScaleUpgrade_Toggle = false;
                                        btn_upgrade.setBackgroundColor(Color.RED);

                                    }
                                    else
                                    {
                                        runThreadWeightScaleUpgrade_Toggle = true;
                                        btn_upgrade.setBackgroundColor(Color.BLUE);

                                    }
                                }
                                else
                                {
                                    btn_upgrade.setBackground(ContextCompat.getDrawable(CONTEXT, R.mipmap.coffeeui_bt_blue));
                                }
                            }
                        }
                    });

                    VendingRefillUtil.Sleep(500);
                }
            }
        }.start();

    }

    /**
     * Counts MAGIC_TIME down by one per second, stopping at zero.
     */
    private void  runThreadMagicTime() {

		MAGIC_TIME = 0;

        new Thread()
        {
            public void run()
            {
                while(time_process){

                    if (MAGIC_TIME > 0)
                    {
                        MAGIC_TIME--;
                    }

                    VendingRefillUtil.Sleep(1000);
                }
            }
        }.start();

    }

    /**
     * Builds the option string "1/<type>", adding "/<value>" when option_value is non-empty. For
     * example, GetRefillOption(REFILL_TYPE_BY_ORDER, "A1B2") gives "1/2/A1B2" and
     * GetRefillOption(REFILL_TYPE_MANUAL, "") gives "1/1". option_value must not be null, because
     * equals is called on it.
     */
    public static String GetRefillOption(int refill_type, String option_value)
    {
        String option_ver ="1";
        String option = "";

        option += option_ver;
        option += "/"+refill_type;
        if (!option_value.equals(""))
        {
            option += "/"+option_value;
        }

        return option;
    }

    /* listener rotate wheel */
    private int current_rotate_wheel = 0;

    /**
     * Counts every touch by kind and drops any ACTION_DOWN that comes within 300 ms of the last
     * accepted one. Only accepted downs move LAST_CLICK_TIME, so downs at 1000, 1200 and 1400 ms
     * are accepted, dropped (200 ms gap) and accepted (400 ms after 1000). Dropped downs are still
     * counted, and returning false keeps them from reaching any view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int action = MotionEventCompat.getActionMasked(event);

        switch(action) {
            case (MotionEvent.ACTION_DOWN) :
                TOUCH_ACTION_DOWN_COUNT++;

                if (SystemClock.elapsedRealtime() - LAST_CLICK_TIME < PREVENT_MULTI_CLICK_TIME)
                {
                    return false;
                }
                else
                {
                    LAST_CLICK_TIME  =  SystemClock.elapsedRealtime();
                }

                break;

            case (MotionEvent.ACTION_MOVE) :
                TOUCH_ACTION_MOVE_COUNT++;
                break;

            case (MotionEvent.ACTION_UP) :
                break;

            default :
                TOUCH_ACTION_OTHER_COUNT++;
                break;
        }
        return super.dispatchTouchEvent(event);

    }

    private VendingRefillMaterialListView mat_listview;

    public static long DIALOG_LAST_CLICK_TIME = 0;
    /**
     * Debounce for buttons and dialogs: returns false if less than 300 ms has passed since the
     * last allowed call, otherwise stamps the time and returns true. Its stamp is separate from
     * the touch debounce, and blocked calls do not move it.
     */
    public static boolean CHECK_DIALOG_LAST_CLICK()
    {
        if (SystemClock.elapsedRealtime() - DIALOG_LAST_CLICK_TIME < PREVENT_MULTI_CLICK_TIME)
        {
            VendingRefillUtil.PrintDebug("CHECK_DIALOG_LAST_CLICK: BLOCK");
            return false;
        }
        else
        {
            DIALOG_LAST_CLICK_TIME  =  SystemClock.elapsedRealtime();
            return true;
        }
    }

    /**
     * Logs one material per line in fixed-width columns with the tag in front, so lists can be
     * compared line by line in the log.
     */
    private static void print_debug_material(VendingRefillMaterial item, String tag)
    {
        String log = String.format("%s%6d: %10s code=%13s step=%10s remain=%10s sub_stock=%5s name=%-15s %s",
                tag,
                item.GetMaterialID(),
                item.GetChannelName(false),
                item.GetMaterialCode(),
                VendingRefillMaterial.PrintFloat(item.incoming_refill_per_step),
                VendingRefillMaterial.PrintFloat(item.volume),
                item.GetSubStock(),
                item.GetMaterialName(),
                item.PrintBoxInfo()
        );
        VendingRefillUtil.PrintLog(log);
    }

    /**
     * Material config built in Initial_MainData. The save path writes it when slots changed, and
     * loading a refill-order file applies that file's config to it.
     */
    private VendingRefillMaterialConfig mat_config;

    /**
     * Number of saves started in this instance. The confirm OK handler returns at once when this
     * is already above zero, so the upload runs at most once per screen.
     */
    private int SAVE_COUNT = 0;

    /**
     * This activity as a Context, used by the dialogs, toasts and listeners.
     */
    private Context CONTEXT;

    /**
     * User tag taken from MainMenu.PrivateTag in onCreate and passed to the config, the list view
     * and every refill upload.
     */
    private String USERNAME = "";

    /**
     * Order matters here. Initial_Receiver registers before the list exists, but receivers run on
     * the main thread and so cannot fire until onCreate returns, by which time Initial_MainData
     * has created mat_listview. Initial_Thread comes after the data because runThreadTime reads
     * mat_listview fields without a null check. The statics left over from an earlier instance are
     * reset first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vending_refill);

        MainMenu.SetMainMenuActive(true);
        CoffeeControl.getInstance().MoveCupToDoorEnable(false, " vending refill");

        CONTEXT = this;
        USERNAME = MainMenu.PrivateTag;
        // The wheel rotation starts again at channel 1 each time the screen opens.
        current_rotate_wheel = 1;

        SAVE_COUNT        = 0;

        id_vendor = DeviceManager.id_vendor;
        VendingRefillUtil.PrintLog(String.format("vendor_id: %s", id_vendor));

        force_3_2 = false;

        SetIncludeSyrup(false);
        SetCalibrateMode(false);

        boolean bean_canister_rotation_two_way = CoffeeControl.getInstance().bean_canister_rotation_two_way;

        backEndService.getInstance().set_send_alarm_to_server(false, "oncVr");

        LogMachine.getInstance().AddLog("MACHINE", "Goto page refill material.");

        VendingRefillUtil.PrintLog("VERSION="+VERSION);

        Initial_Receiver();

        Initial_MainView();

        Initial_MainData();

        Initial_Thread();

        Initial_ArmView();

    }

    /**
     * Sets translated texts and handlers for the header, the list header row and the bottom
     * buttons. The header row reuses the list item layout with its image and edit controls hidden
     * and its text at 60% opacity.
     */
    private void Initial_MainView()
    {
        final TextView refill_header = (TextView) findViewById(R.id.vending_refill_header);
        refill_header.setText(DeviceManager.getInstanceLanguage().get_current_lang(800465).GetText());
        // Opens the 5-second MAGIC_TIME window used by the other long-press handlers. Returning
        // false leaves the long click unconsumed.
        refill_header.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                Toast.makeText(CONTEXT, "HELLO", Toast.LENGTH_LONG).show();
                MAGIC_TIME = 5;
                return false;
            }
        });

        // Inside the MAGIC_TIME window this marks the scale as initialised and, if not already
        // set, switches the vendor id to "1" and rebuilds the list. Vendor "1" makes
        // IsTordeNia true, which is sent as CKMode on every refill entry.
        findViewById(R.id.vending_refill_header_time).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                if (MAGIC_TIME > 0)
                {
                    Toast.makeText(CONTEXT, "VERSION="+VERSION+" (^_^)", Toast.LENGTH_LONG).show();

                    if (mat_listview != null)
                    {
                        mat_listview.is_init_weightscale = true;
                        VendingRefillWeightScale ws_handler = mat_listview.ws_handler;
                    }

                    if (!id_vendor.equals("1"))
                    {
                        id_vendor = "1";
                        ReInitial_MainData();
                    }
                }
                else
                {
                    Toast.makeText(CONTEXT, "VERSION="+VERSION, Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        final float lv_header_textsize = getResources().getDimension(R.dimen.coffeeui_body_textsize_1);

        final View lv_header = findViewById(R.id.vending_refill_lv_header);
        TextView    lv_header_slot              = (TextView)lv_header.findViewById(R.id.vending_refill_lv_item_slot);
        lv_header_slot.setText(DeviceManager.getInstanceLanguage().get_current_lang(800473).GetText());
        lv_header_slot.setAlpha(0.6f);
        lv_header_slot.setTextSize(TypedValue.COMPLEX_UNIT_PX ,lv_header_textsize);
        TextView    lv_header_mat_id            = (TextView)lv_header.findViewById(R.id.vending_refill_lv_item_mat_id);
        lv_header_mat_id.setText(DeviceManager.getInstanceLanguage().get_current_lang(800474).GetText());
        lv_header_mat_id.setAlpha(0.6f);
        lv_header_mat_id.setTextSize(TypedValue.COMPLEX_UNIT_PX ,lv_header_textsize);
        TextView    lv_header_code              = (TextView)lv_header.findViewById(R.id.vending_refill_lv_item_code);
        lv_header_code.setText(DeviceManager.getInstanceLanguage().get_current_lang(800475).GetText());
        lv_header_code.setAlpha(0.6f);
        lv_header_code.setTextSize(TypedValue.COMPLEX_UNIT_PX ,lv_header_textsize);
        ImageView   lv_header_image             = (ImageView)lv_header.findViewById(R.id.vending_refill_lv_item_image);
        lv_header_image.setVisibility(View.INVISIBLE);
        TextView    lv_header_name              = (TextView)lv_header.findViewById(R.id.vending_refill_lv_item_name);
        lv_header_name.setText(DeviceManager.getInstanceLanguage().get_current_lang(800476).GetText());
        lv_header_name.setAlpha(0.6f);
        lv_header_name.setTextSize(TypedValue.COMPLEX_UNIT_PX ,lv_header_textsize);
        TextView    lv_header_volume            = (TextView)lv_header.findViewById(R.id.vending_refill_lv_item_volume);
        lv_header_volume.setText(DeviceManager.getInstanceLanguage().get_current_lang(800477).GetText());
        lv_header_volume.setAlpha(0.6f);
        lv_header_volume.setTextSize(TypedValue.COMPLEX_UNIT_PX ,lv_header_textsize);
        TextView    lv_header_volume_edit       = (TextView)lv_header.findViewById(R.id.vending_refill_lv_item_volume_change);
        lv_header_volume_edit.setText(DeviceManager.getInstanceLanguage().get_current_lang(800478).GetText());
        lv_header_volume_edit.setAlpha(0.6f);
        lv_header_volume_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX ,lv_header_textsize);
        TextView    lv_header_volume_setzero    = (TextView)lv_header.findViewById(R.id.vending_refill_lv_item_volume_setzero);
        lv_header_volume_setzero.setText(DeviceManager.getInstanceLanguage().get_current_lang(800479).GetText());
        lv_header_volume_setzero.setAlpha(0.6f);
        lv_header_volume_setzero.setTextSize(TypedValue.COMPLEX_UNIT_PX ,lv_header_textsize);
        Button      lv_header_edit              = (Button)lv_header.findViewById(R.id.vending_refill_lv_item_bt_edit);
        RelativeLayout lv_header_edit2          = (RelativeLayout)lv_header.findViewById(R.id.vending_refill_lv_item_layout_edit);
        lv_header_edit.setVisibility(View.INVISIBLE);
        lv_header_edit2.setVisibility(View.INVISIBLE);

        main_button_refill_order = (Button) findViewById(R.id.vending_refill_bt_refill);
        main_button_refill_order.setText(DeviceManager.getInstanceLanguage().get_current_lang(800467).GetText());
        main_button_refill_order.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                refill_order_choose_file();
            }
        });
        // Inside the MAGIC_TIME window, sets force_3_2, which stays on until the screen is opened
        // again.
        main_button_refill_order.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                if (MAGIC_TIME > 0)
                {
                    Toast.makeText(CONTEXT, "VERSION="+VERSION+" (force 3.2)", Toast.LENGTH_LONG).show();
                    force_3_2 = true;
                }

                return false;
            }
        });

        final Button main_button_rotate_wheel = (Button) findViewById(R.id.vending_refill_bt_rotate_wheel);
        // Shows a 2-second progress dialog and moves the next wheel at once. The timer closes the
        // dialog; it does not wait for the move to finish.
        main_button_rotate_wheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                final ProgressDialog loading_progress_list_file = ProgressDialog.show(CONTEXT, "Rotate Wheel", "Process...", true, false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loading_progress_list_file.dismiss();
                    }
                }, 2000);
                rotate_wheel();
            }
        });

        Button main_button_cancel = (Button) findViewById(R.id.vending_refill_bt_cancel);
        main_button_cancel.setText(DeviceManager.getInstanceLanguage().get_current_lang(800466).GetText());
        // Leaves the screen. If any item has state 1 (edited), it asks first, and confirming
        // deletes the pending-session file before finish. With no edits it finishes and deletes
        // that file straight away.
        main_button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (!CHECK_DIALOG_LAST_CLICK())
                    return;

                Boolean modify = false;
                for(VendingRefillMaterial item : mat_listview.GetMaterialListViewItems()) {
                    if (item.state == 1)
                        modify = true;
                }

                if (modify)
                {
                    androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(CONTEXT);
                    Activity activity = (Activity) CONTEXT;
                    final View dialogView = activity.getLayoutInflater().inflate(R.layout.vending_refill_cancel, null);
                    dialogBuilder.setView(dialogView);
                    final androidx.appcompat.app.AlertDialog cancelDialog = dialogBuilder.create();
                    cancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    cancelDialog.setCanceledOnTouchOutside(false);

                    TextView cancel_head = (TextView) dialogView.findViewById(R.id.vending_refill_order_header_text);
                    cancel_head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800439).GetText());
                    TextView cancel_body = (TextView) dialogView.findViewById(R.id.vending_refill_comment_1);
                    cancel_body.setText(DeviceManager.getInstanceLanguage().get_current_lang(800440).GetText());

                    Button cancel_ok = (Button) dialogView.findViewById(R.id.vending_refill_cancel_ok);
                    cancel_ok.setText(DeviceManager.getInstanceLanguage().get_current_lang(800472).GetText());
                    Button cancel_cancel = (Button) dialogView.findViewById(R.id.vending_refill_cancel_cancel);
                    cancel_cancel.setText(DeviceManager.getInstanceLanguage().get_current_lang(800471).GetText());

                    cancel_ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            VendingRefillUtil.PrintLog("Cancel");

                            cancelDialog.dismiss();
                            VendingRefillPending.DeleteFile();
                            finish();
                        }
                    });
                    cancel_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cancelDialog.dismiss();
                        }
                    });

                    // The dialog is sized after show() at 78% of screen width and 20% of height,
                    // so a 1080x1920 screen gives 842x384.
                    DisplayMetrics metrics = CONTEXT.getResources().getDisplayMetrics();
                    int display_width = metrics.widthPixels;
                    int display_height = metrics.heightPixels;
                    int dialog_width  = (int)(display_width*0.78);
                    int dialog_height = (int)(display_height*0.20);

                    cancelDialog.show();
                    cancelDialog.getWindow().setLayout(dialog_width, dialog_height);
                }
                else
                {
                    finish();
                }

                if (!modify)
                    VendingRefillPending.DeleteFile();

            }
        });

        Button main_button_save     = (Button) findViewById(R.id.vending_refill_bt_save);
        main_button_save.setText(DeviceManager.getInstanceLanguage().get_current_lang(800468).GetText());
        // Validates, then asks for confirmation before saving. In a refill-order session, an
        // edited item without weight scale whose volume is above its channel maximum blocks the
        // save with an error dialog. Weight-scale items over the maximum, or with zero volume,
        // only add warnings shown in whichever dialog follows. Manual sessions skip both checks.
        main_button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                if (!CHECK_DIALOG_LAST_CLICK())
                    return;

                else
                {
                    ArrayList<String> overlimit_list = new ArrayList<>();
                    if (mat_listview.is_refill_file)
                    {
                        for(VendingRefillMaterial item : mat_listview.GetMaterialListViewItems()) {
                            if (item.state == 1)
                            {
                                // Only items with a planned per-step refill (step above 0 and
                                // count above 0) and a channel name are checked against the limit.
                                if (item.incoming_refill_per_step > 0 && item.refill_per_step_count > 0 && item.ch_name_list != null && item.ch_name_list.get(0) != null)
                                {
                                    // GetMaxValueOfCh gives the channel limit; a value of 0 or
                                    // less skips the check.
                                    int max_refill_volume = VendingRefillMaterial.GetMaxValueOfCh(item);
                                    if (VendingRefillMaterial.CheckOptionWeightScale(item.option))
                                    {
                                        // weight scale items are reported as warnings instead
                                    }
                                    else
                                    {
                                        if (max_refill_volume > 0)
                                        {
                                            if (item.volume > max_refill_volume)
                                            {
                                                String temp = String.format(DeviceManager.getInstanceLanguage().get_current_lang(800413).GetText() + " [%s] " + DeviceManager.getInstanceLanguage().get_current_lang(800426).GetText(), item.GetChannelName(true));
                                                overlimit_list.add(temp);
                                                VendingRefillUtil.PrintLog(String.format("%s >>> (%s/%s/%s)(%s)(%s)", temp, item.GetRemainingMachine(), item.volume, max_refill_volume, item.incoming_refill_per_step, item.refill_per_step_count));
                                            }
                                        }
                                    }


                                }
                            }
                        }
                    }

                    String warningmsg = "";
                    ArrayList<String> wscale_warning_list = new ArrayList<>();

                    // Second pass collects weight-scale warnings for a volume over the channel
                    // maximum or exactly zero. Unlike the first pass, it does not require a
                    // planned per-step refill.
                    if (mat_listview.is_refill_file)
                    {
                        for(VendingRefillMaterial item : mat_listview.GetMaterialListViewItems()) {
                            if (item.state == 1)
                            {
                                if (item.ch_name_list != null && item.ch_name_list.get(0) != null)
                                {
                                    int max_refill_volume = VendingRefillMaterial.GetMaxValueOfCh(item);

                                    if (max_refill_volume > 0)
                                    {
                                        if (item.volume > max_refill_volume)
                                        {
                                            if (VendingRefillMaterial.CheckOptionWeightScale(item.option))
                                            {
                                                String temp = String.format(DeviceManager.getInstanceLanguage().get_current_lang(800413).GetText() + " [%s] " + DeviceManager.getInstanceLanguage().get_current_lang(800521).GetText(), item.GetChannelName(true));
                                                wscale_warning_list.add(temp);
                                                VendingRefillUtil.PrintLog(String.format("%s >>> (%s/%s/%s)(%s)(%s)", temp, item.GetRemainingMachine(), item.volume, max_refill_volume, item.incoming_refill_per_step, item.refill_per_step_count));
                                            }
                                        }
                                    }

                                    if (VendingRefillMaterial.CheckOptionWeightScale(item.option) && item.volume == 0)
                                    {
                                        String temp = String.format(DeviceManager.getInstanceLanguage().get_current_lang(800413).GetText() + " [%s] " + DeviceManager.getInstanceLanguage().get_current_lang(800522).GetText(), item.GetChannelName(true));
                                        wscale_warning_list.add(temp);
                                        VendingRefillUtil.PrintLog(String.format("%s >>> (%s/%s/%s)(%s)(%s)", temp, item.GetRemainingMachine(), item.volume, max_refill_volume, item.incoming_refill_per_step, item.refill_per_step_count));
                                    }
                                }
                            }
                        }
                    }

                    if(wscale_warning_list.size()>0)
                    {
                        for(String temp : wscale_warning_list)
                        {
                            warningmsg += DeviceManager.getInstanceLanguage().get_current_lang(800427).GetText() + " -> " + temp + "\n";
                        }
                    }

                    // Any over-limit item means only the error dialog is shown, so the user must
                    // correct the list and press save again.
                    if (overlimit_list.size()>0)
                    {
                        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(CONTEXT);

                        Activity activity = (Activity)CONTEXT;
                        final View dialogView = activity.getLayoutInflater().inflate(R.layout.vending_refill_warning, null);
                        dialogBuilder.setView(dialogView);
                        final androidx.appcompat.app.AlertDialog warningDialog = dialogBuilder.create();
                        warningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        warningDialog.setCanceledOnTouchOutside(true);

                        TextView head = (TextView)dialogView.findViewById(R.id.vending_refill_order_header_text);
                        head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800444).GetText());

                        if (wscale_warning_list.size() > 0)
                        {
                            TextView comment_2 = (TextView)dialogView.findViewById(R.id.vending_refill_comment_2);
                            comment_2.setText(warningmsg);
                            comment_2.setVisibility(View.VISIBLE);
                        }

                        String errmsg = "\""+DeviceManager.getInstanceLanguage().get_current_lang(800445).GetText()+"\"\n\n";

                        for(String temp : overlimit_list)
                            errmsg += DeviceManager.getInstanceLanguage().get_current_lang(800525).GetText() +" -> "+ temp +"\n";

                        TextView comment_1 = (TextView)dialogView.findViewById(R.id.vending_refill_comment_1);
                        comment_1.setText(errmsg);

                        DisplayMetrics metrics      = CONTEXT.getResources().getDisplayMetrics();
                        int  display_width          = metrics.widthPixels;
                        int  display_height         = metrics.heightPixels;
                        int  dialog_width           = (int)(display_width*0.78);
                        int  dialog_height          = (int)(display_height*0.25);
                        warningDialog.show();
                        // Width is 78% of the screen and the height wraps the message list.
                        warningDialog.getWindow().setLayout(dialog_width, WindowManager.LayoutParams.WRAP_CONTENT);

                    }
                    else
                    {
                        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(CONTEXT);
                        Activity activity = (Activity)CONTEXT;
                        final View dialogView = activity.getLayoutInflater().inflate(R.layout.vending_refill_confirm, null);
                        dialogBuilder.setView(dialogView);
                        final androidx.appcompat.app.AlertDialog confirmDialog = dialogBuilder.create();
                        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        confirmDialog.setCanceledOnTouchOutside(false);

                        TextView confirm_head = (TextView)dialogView.findViewById(R.id.vending_refill_order_header_text);
                        confirm_head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800441).GetText());

                        TextView confirm_body_1 = (TextView)dialogView.findViewById(R.id.vending_refill_comment_1);
                        confirm_body_1.setText(DeviceManager.getInstanceLanguage().get_current_lang(800442).GetText());

                        TextView confirm_body_2 = (TextView)dialogView.findViewById(R.id.vending_refill_comment_2);
                        confirm_body_2.setText(DeviceManager.getInstanceLanguage().get_current_lang(800443).GetText());

                        if(wscale_warning_list.size()>0)
                        {
                            TextView confirm_body_3 = (TextView)dialogView.findViewById(R.id.vending_refill_comment_3);
                            confirm_body_3.setText("\n"+warningmsg);
                            confirm_body_3.setVisibility(View.VISIBLE);
                        }

                        Button confirm_ok = (Button)dialogView.findViewById(R.id.vending_refill_confirm_ok);
                        confirm_ok.setText(DeviceManager.getInstanceLanguage().get_current_lang(800470).GetText());

                        Button confirm_cancel = (Button)dialogView.findViewById(R.id.vending_refill_confirm_cancel);
                        confirm_cancel.setText(DeviceManager.getInstanceLanguage().get_current_lang(800469).GetText());

                        // Runs the save on a background thread behind a non-cancelable progress
                        // dialog. The confirm dialog closes and the pending-session file is
                        // deleted right after the thread starts, not after it finishes.
                        confirm_ok.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v) {
                                try
                                {
                                    VendingRefillUtil.PrintLog("Save");

                                    // A second press returns here, before dismissing the dialog or
                                    // deleting the pending file.
                                    if (SAVE_COUNT > 0)
                                    {
                                        VendingRefillUtil.PrintLog("Upload redundance");
                                        return;
                                    }

                                    SAVE_COUNT++;

                                    final ProgressDialog save_progress_dialog = ProgressDialog.show(CONTEXT, "Save Material", String.format("Process..."), true, false);
                                    save_process = true;
                                    new Thread()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                boolean modify;
                                                // Refill-order sessions may first apply a slot
                                                // change and then upload the order; manual sessions
                                                // upload a single manual refill.
                                                if (mat_listview.is_refill_file)
                                                {
                                                    // The changed slot layout is written, the hardware
                                                    // channel settings are reloaded from the temporary
                                                    // slot file, and after a 3 s pause the sub-stock
                                                    // data of the pre-refill snapshot is reloaded. The
                                                    // snapshot is then saved with refill_slot_changed
                                                    // true, so slots now mapped to material id 0 are
                                                    // only logged as disabled, and uploaded as type 3.
                                                    if (mat_listview.refill_file_slotchange.equals("changed"))
                                                    {
                                                        set_progress_message(save_progress_dialog, "Slot config reload...");
                                                        mat_config.WriteConfig(mat_listview.refill_file_id);
                                                        DeviceManager.getInstance().getInstanceSetting().hwChannel.UpdateFileSetting("/sdcard/coffeevending/cfg/material_slot/material-slot-temporary.json", false);
                                                        DeviceManager.getInstance().getInstanceSetting().RELOAD_HWCONFIG();
                                                        VendingRefillUtil.Sleep(3000);

                                                        VendingRefillMaterial.ReloadSubStock(mat_listview.slotchange_list);

                                                        if (PrepareCoffeeRefill("VendingRefill", mat_listview.slotchange_list, USERNAME, true, true))
                                                        {
                                                            set_progress_message(save_progress_dialog, "Init slot changed...");
                                                            // The upload carries the order id as the option
                                                            // value, plus the order's vendii name and the scale
                                                            // serial.
                                                            Recipe.getInstance().GetMaterial().UploadRefill(USERNAME, GetRefillOption(REFILL_TYPE_BY_MATERIAL_SLOT_CHANGED, mat_listview.refill_file_id), mat_listview.refill_file_vendii_name, mat_listview.wscale_sn);
                                                            VendingRefillUtil.PrintLog("Upload success (Refill Slot Changed)");
                                                        }
                                                    }
                                                    else if (mat_listview.refill_file_slotchange.equals("unchanged"))
                                                    {
                                                        if (PrepareCoffeeRefill("VendingRefill", mat_listview.slotchange_list, USERNAME, true, true))
                                                        {
                                                            Recipe.getInstance().GetMaterial().UploadRefill(USERNAME, GetRefillOption(REFILL_TYPE_BY_MATERIAL_SLOT_UNCHANGED, mat_listview.refill_file_id), mat_listview.refill_file_vendii_name, mat_listview.wscale_sn);
                                                            VendingRefillUtil.PrintLog("Upload success (Refill Slot Unchanged)");
                                                            VendingRefillUtil.Sleep(1000);
                                                        }
                                                    }

                                                    set_progress_message(save_progress_dialog, "Refill order...");

                                                    // Sub-stock data is reloaded on the edited list
                                                    // before it is saved as the order.
                                                    ArrayList<VendingRefillMaterial> mat_listview_items_refill_order = mat_listview.GetMaterialListViewItems();

                                                    VendingRefillMaterial.ReloadSubStock(mat_listview_items_refill_order);

                                                    modify = PrepareCoffeeRefill("VendingRefill", mat_listview.GetMaterialListViewItems(),USERNAME, true, false);

                                                    // The order counts as revised when any edited item
                                                    // with a planned step has a step total, truncated to
                                                    // int, that differs from its incoming refill. For
                                                    // example, 500 per step x 3 steps = 1500 against an
                                                    // incoming 1200 is a difference, so the upload
                                                    // becomes type 6 instead of 2.
                                                    if (modify)
                                                    {
                                                        int diff = 0;
                                                        for(VendingRefillMaterial item : mat_listview.GetMaterialListViewItems()) {
                                                            if (item.state == 1)
                                                            {
                                                                // The cast truncates, so a step of 0.5 counts as 0
                                                                // and that item is skipped.
                                                                if ((int)item.incoming_refill_per_step > 0)
                                                                {
                                                                    int refill_1 = (int)(item.incoming_refill_per_step*item.refill_per_step_count);
                                                                    int refill_2 = (int)(item.incoming_refill);
                                                                    if (refill_1 != refill_2)
                                                                    {
                                                                        VendingRefillUtil.PrintLog(String.format("[Refill Order Revised] mat-id=%d, original=%d, revised=%d", item.GetMaterialID(), refill_2, refill_1));
                                                                        diff++;
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        if (diff == 0)
                                                        {
                                                            Recipe.getInstance().GetMaterial().UploadRefill(USERNAME, GetRefillOption(REFILL_TYPE_BY_ORDER, mat_listview.refill_file_id), mat_listview.refill_file_vendii_name, mat_listview.wscale_sn);
                                                            VendingRefillUtil.PrintLog("Upload success (Refill Order)");
                                                        }
                                                        else
                                                        {
                                                            Recipe.getInstance().GetMaterial().UploadRefill(USERNAME, GetRefillOption(REFILL_TYPE_BY_ORDER_REVISED, mat_listview.refill_file_id), mat_listview.refill_file_vendii_name, mat_listview.wscale_sn);
                                                            VendingRefillUtil.PrintLog("Upload success (Refill Order Revised)");
                                                        }

                                                    }
                                                    // The file is renamed to its -used form whether or
                                                    // not anything was saved, so the chooser lists it as
                                                    // used afterwards.
                                                    rename_refill_order_file(mat_listview.refill_file_name);
                                                }
                                                else
                                                {
                                                    set_progress_message(save_progress_dialog, "Refill manual...");

                                                    modify = PrepareCoffeeRefill("VendingRefill", mat_listview.GetMaterialListViewItems(), USERNAME, true, false);

                                                    if (modify)
                                                    {
                                                        // A manual upload has no option value, so its option
                                                        // string is just "1/1".
                                                        Recipe.getInstance().GetMaterial().UploadRefill(USERNAME, GetRefillOption(REFILL_TYPE_MANUAL, ""), mat_listview.refill_file_vendii_name, mat_listview.wscale_sn);
                                                        VendingRefillUtil.PrintLog("Upload success (Refill Manual)");
                                                    }

                                                }

                                                // modify here comes only from the order or manual
                                                // step; the slot-change uploads above do not set it.
                                                if (modify)
                                                {
                                                    if (mat_listview.is_refill_file)
                                                    {
                                                        VendingRefillMaterialConfig.UpdateMaterialDetail(mat_listview.GetMaterialListViewItems());
                                                    }

                                                    set_progress_message(save_progress_dialog, "Complete...");
                                                    VendingRefillUtil.Sleep(1000);

                                                    // A slot change ends with a 35 s wait and
                                                    // RebootConfigChange instead of closing the screen,
                                                    // in both the modified and unmodified branches.
                                                    if (mat_listview.refill_file_slotchange.equals("changed"))
                                                    {
                                                        set_progress_message(save_progress_dialog, "Reboot... about 30 seconds");
                                                        VendingRefillUtil.Sleep(REFILL_GUARANTEE_DELAY);
                                                        VendingRefillUtil.RebootConfigChange();
                                                    }
                                                    else
                                                    {
                                                        save_progress_dialog.dismiss();
                                                        finish();
                                                    }
                                                }
                                                else
                                                {
                                                    if (mat_listview.refill_file_slotchange.equals("changed"))
                                                    {
                                                        set_progress_message(save_progress_dialog, "Reboot... about 30 seconds");
                                                        VendingRefillUtil.Sleep(REFILL_GUARANTEE_DELAY);
                                                        VendingRefillUtil.RebootConfigChange();
                                                    }
                                                    else
                                                    {
                                                        VendingRefillUtil.PrintLog(String.format("Nothing changes"));
                                                        set_progress_message(save_progress_dialog, "Nothing change...");
                                                        VendingRefillUtil.Sleep(1000);
                                                        save_progress_dialog.dismiss();
                                                        finish();
                                                    }
                                                    return;
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                // Any exception during the save shows an alert on
                                                // the UI thread, and its OK button closes the
                                                // screen.
                                                e.printStackTrace();

                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                AlertDialog errorDialog = new AlertDialog.Builder(CONTEXT).create();
                                                errorDialog.setTitle("Alert");
                                                errorDialog.setMessage("Error!!! Save failed");
                                                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        finish();
                                                    }});
                                                errorDialog.show();
                                                    }
                                                });
                                            }

                                            save_process = false;
                                        }
                                    }.start();
                                }catch (Exception ex){
                                    // Failures while starting the save are only written to the
                                    // machine log; the confirm dialog is still dismissed below.
                                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                                }

                                confirmDialog.dismiss();
                                VendingRefillPending.DeleteFile();
                            }});
                        confirm_cancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }});

                        DisplayMetrics metrics = CONTEXT.getResources().getDisplayMetrics();
                        int display_width = metrics.widthPixels;
                        int display_height = metrics.heightPixels;
                        int dialog_width = (int)(display_width*0.78);
                        int dialog_height = (int)(display_height*0.35);
                        confirmDialog.show();
                        confirmDialog.getWindow().setLayout(dialog_width,WindowManager.LayoutParams.WRAP_CONTENT);
                    }

                }

            }
        });
    }

    /**
     * Builds the config and list from the current remaining amounts, logs each item, then sets up
     * the weight-scale panel. If VendingRefillPending.LoadFile restores an unfinished session into
     * the list, a notice dialog is shown. first_init is set last, so runThreadWeightScale only
     * retries the scale once the list exists.
     */
    private void Initial_MainData()
    {
        mat_config      = new VendingRefillMaterialConfig(USERNAME);

        mat_listview    = new VendingRefillMaterialListView(CONTEXT, USERNAME, mat_config.GetMaterialList_WithRemain());

        for(VendingRefillMaterial item : mat_listview.backup_list)
            print_debug_material(item, "(SHOW) ");

        Initial_WeightScaleView();

        if (VendingRefillPending.LoadFile(mat_config,mat_listview))
        {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(CONTEXT);
            Activity activity = (Activity)CONTEXT;
            final View dialogView = activity.getLayoutInflater().inflate(R.layout.vending_refill_warning, null);
            dialogBuilder.setView(dialogView);
            final androidx.appcompat.app.AlertDialog warningDialog = dialogBuilder.create();
            warningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            warningDialog.setCanceledOnTouchOutside(true);

            TextView header = (TextView)dialogView.findViewById(R.id.vending_refill_order_header_text);
            header.setText(DeviceManager.getInstanceLanguage().get_current_lang(800427).GetText());

            String errmsg = "";
            errmsg += "\n\""+DeviceManager.getInstanceLanguage().get_current_lang(800428).GetText()+"\"\n";
            errmsg += "\n\""+DeviceManager.getInstanceLanguage().get_current_lang(800429).GetText()+"\"\n";

            TextView comment = (TextView)dialogView.findViewById(R.id.vending_refill_comment_1);
            comment.setText(errmsg);

            DisplayMetrics metrics      = CONTEXT.getResources().getDisplayMetrics();
            int  display_width          = metrics.widthPixels;
            int  display_height         = metrics.heightPixels;
            int  dialog_width           = (int)(display_width*0.78);
            int  dialog_height          = (int)(display_height*0.25);
            warningDialog.show();
            warningDialog.getWindow().setLayout(dialog_width,WindowManager.LayoutParams.WRAP_CONTENT);
        }

        first_init = true;
    }

    /**
     * Rebuilds the config and list from scratch, for the reload broadcast and the vendor switch.
     * first_init is cleared first and set again at the end of Initial_MainData, so the
     * weight-scale retry does not run between Clean and the rebuild.
     */
    private void ReInitial_MainData()
    {
        VendingRefillUtil.PrintLog("ReInitial");
        first_init = false;
        mat_listview.Clean();
        Initial_MainData();
    }

    /**
     * When the list reports the scale as initialised, shows the weight-scale panel and wires its
     * controls; otherwise hides the panel and shows padding. A new upgrade dialog is created on
     * every call, including each retry from runThreadWeightScale, and the listeners set here
     * replace any set earlier.
     */
    private void Initial_WeightScaleView()
    {
        final RelativeLayout ws_layout = (RelativeLayout) findViewById(R.id.vending_refill_weightscale_layout);
        final RelativeLayout padding_layout = (RelativeLayout) findViewById(R.id.vending_refill_padding_layout);

        dialog_wscale_upgrade = new VendingRefillWeightScaleUpgrade(CONTEXT);

        if (mat_listview.is_init_weightscale)
        {
            weightscale_view = true;

            ws_layout.setVisibility(View.VISIBLE);
            padding_layout.setVisibility(View.GONE);

            final Button weightscale_help = (Button) findViewById(R.id.vending_refill_weightscale_help);
            weightscale_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (!CHECK_DIALOG_LAST_CLICK())
                        return;

                    if (mat_listview.ws_help_dialog != null)
                    {
                        mat_listview.ws_help_dialog.Show();
                    }
                }
            });
            // Inside the MAGIC_TIME window, toggles the scale handler's test mode; otherwise it
            // only shows the version.
            weightscale_help.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v)
                {
                    if (MAGIC_TIME > 0)
                    {
                        Toast.makeText(CONTEXT, "VERSION="+VERSION+" (T_T)", Toast.LENGTH_LONG).show();
                        if (mat_listview != null && mat_listview.ws_handler != null)
                        {
                            mat_listview.ws_handler.ToggleTest();
                        }
                    }
                    else
                    {
                        Toast.makeText(CONTEXT, "VERSION="+VERSION, Toast.LENGTH_LONG).show();
                    }

                    return false;
                }
            });

            Button box_config = (Button) findViewById(R.id.vending_refill_box_config);
            box_config.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (!CHECK_DIALOG_LAST_CLICK())
                        return;

                    VendingRefillBoxConfig dialog = new VendingRefillBoxConfig(CONTEXT, mat_listview.main_list);
                    dialog.Show();
                }
            });

            btn_upgrade = (Button) findViewById(R.id.vending_refill_weightscale_upgrade_button);
            btn_upgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (!CHECK_DIALOG_LAST_CLICK())
                        return;

                    dialog_wscale_upgrade.Show();
                }
            });

            final CheckBox include_syrup = (CheckBox) findViewById(R.id.vending_refill_weightscale_checkbox_syrup);
            final RelativeLayout include_syrup_layout = (RelativeLayout) findViewById(R.id.vending_refill_weightscale_checkbox_syrup_layout);

            // Stores the flag in the static read by GetIncludeSyrup and recomputes the
            // weight-scale values.
            include_syrup.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (mat_listview != null)
                    {
                        SetIncludeSyrup(isChecked);
                        mat_listview.UpdateWeightScale();
                    }
                }});

            // Tapping the row toggles the checkbox, which fires the listener above.
            include_syrup_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    include_syrup.setChecked(!include_syrup.isChecked());
                }});

            calibrate_mode       = (CheckBox) findViewById(R.id.vending_refill_weightscale_checkbox_calibrate);
            calibrate_mode_layout = (RelativeLayout) findViewById(R.id.vending_refill_weightscale_checkbox_calibrate_layout);

            // Changing calibrate mode updates the weight-scale values, redraws the list and
            // records the choice in the pending session. Checking it also greys out this checkbox
            // and the refill-order button through SetCalibrateMode. No method here enables them
            // again, so it cannot be unticked by touch.
            calibrate_mode.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    VendingRefillUtil.PrintLog("calibrate_mode: onCheckedChanged");

                    if (mat_listview != null)
                    {
                        SetCalibrateMode(isChecked);
                        mat_listview.UpdateWeightScale();
                        mat_listview.Reload();

                        VendingRefillPending.SelectCalibrate(isChecked);
                    }
                }
            });
            calibrate_mode_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    calibrate_mode.setChecked(!calibrate_mode.isChecked());
                }
            });
        }
        else
        {
            weightscale_view = false;

            ws_layout.setVisibility(View.GONE);
            padding_layout.setVisibility(View.VISIBLE);
        }
    }

    private void Initial_ArmView()
    {
        Button arm_1 = (Button) findViewById(R.id.vending_refill_arm_1);
        arm_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (!CHECK_DIALOG_LAST_CLICK())
                    return;
            }
        });

        Button arm_2 = (Button) findViewById(R.id.vending_refill_arm_2);
        arm_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (!CHECK_DIALOG_LAST_CLICK())
                    return;
            }
        });

        Button arm_3 = (Button) findViewById(R.id.vending_refill_arm_3);
        arm_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (!CHECK_DIALOG_LAST_CLICK())
                    return;
            }
        });

        Button arm_4 = (Button) findViewById(R.id.vending_refill_arm_4);
        arm_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (!CHECK_DIALOG_LAST_CLICK())
                    return;
            }
        });
    }

    /**
     * Registers five receivers: four for this app's list actions, registered as not exported, and
     * one for upgrade progress. Each handler runs on the main thread, and the stored references
     * are what UnInitial_Receiver unregisters.
     */
    private void Initial_Receiver()
    {
        registerReceiver(receiver_listview_item_update = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Copies the edit in the broadcast onto the item at that position; a position of
                // -1 or one with no item does nothing. Once an item uses the weight scale, a plain
                // "machine" edit from the dialog is ignored so it cannot replace the weighed
                // values.
                if(intent.getAction() == INTENT_ACTION_LISTVIEW_ITEM_UPDATE)
                {
                    final int position  = intent.getIntExtra("position",-1);
                    final int state = intent.getIntExtra("state", -1);
                    final float volume = intent.getFloatExtra("volume", -1);
                    final Boolean begin_zero = intent.getBooleanExtra("begin_zero", false);
                    final String option = intent.getStringExtra("option");
                    final float remain_before = intent.getFloatExtra("remain_before", -1);
                    final float remain_before_and_box = intent.getFloatExtra("remain_before_and_box", -1);
                    final String wscale_sn = intent.getStringExtra("weight_scale_sn");

                    VendingRefillUtil.PrintDebug(String.format("onReceive: item_update position=%s, volume=%s, begin_zero=%s, option=%s, remain_before=%s, remain_before_and_box=%s", position, volume, begin_zero, option, remain_before, remain_before_and_box));

                    if (position != -1)
                    {
                        VendingRefillMaterial material = mat_listview.GetItem(position);

                        if (material == null)
                        {
                            VendingRefillUtil.PrintLog("onReceive: item_update block (material = null)");
                            return;
                        }

                        // prevent override weightscale option
                        if (VendingRefillMaterial.CheckOptionWeightScale(material.option) && option.equals("machine"))
                        {
                            VendingRefillUtil.PrintLog("onReceive: item_update block (dont update by dialog when already use weightscale)");
                            return;
                        }

                        material.state = state;
                        material.volume = volume;
                        material.begin_zero = begin_zero;
                        material.option = option;

                        // Weight-scale edits keep both the weighed remainder and the remainder
                        // with box. Full-fill edits keep only the remainder. Other options leave
                        // both as they were.
                        if (VendingRefillMaterial.CheckOptionWeightScale(material.option))
                        {
                            material.remain_option = remain_before;
                            material.remain_and_box = remain_before_and_box;
                        }
                        else if (VendingRefillMaterial.CheckOptionFullFill(material.option))
                        {
                            material.remain_option = remain_before;
                        }

                        // The scale serial is shared by the whole list and is only replaced by a
                        // non-empty value.
                        if (wscale_sn!= null && !wscale_sn.equals(""))
                        {
                            mat_listview.wscale_sn = wscale_sn;
                        }

                        // SetItem, Reload and MaterialChanged keep the list, the screen and the
                        // pending-session record in step; every edit handler ends with these three
                        // calls.
                        mat_listview.SetItem(position, material);
                        mat_listview.Reload();

                        VendingRefillPending.MaterialChanged(material);
                    }
                }
            }
        }, new IntentFilter(INTENT_ACTION_LISTVIEW_ITEM_UPDATE), Context.RECEIVER_NOT_EXPORTED);

        // Puts the item back to the machine's own reading: not edited, option "machine", volume
        // and both remainders equal to GetRemainingMachine, and no box weight.
        registerReceiver(receiver_listview_item_reset = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(intent.getAction() == INTENT_ACTION_LISTVIEW_ITEM_RESET)
                {
                    final int position  = intent.getIntExtra("position",-1);

                    VendingRefillUtil.PrintDebug(String.format("onReceive: item_reset position=%s", position));

                    if (position != -1)
                    {
                        VendingRefillMaterial material = mat_listview.GetItem(position);

                        if (material == null)
                        {
                            VendingRefillUtil.PrintLog("onReceive: item_reset block (material = null)");
                            return;
                        }

                        material.state      = 0;
                        material.volume     = material.GetRemainingMachine();
                        material.begin_zero = false;
                        material.option     = "machine";
                        material.remain_option = material.GetRemainingMachine();
                        material.remain_machine = material.GetRemainingMachine();
                        material.remain_and_box = 0;

                        mat_listview.SetItem(position, material);
                        mat_listview.Reload();

                        VendingRefillPending.MaterialChanged(material);
                    }
                }
            }
        }, new IntentFilter(INTENT_ACTION_LISTVIEW_ITEM_RESET), Context.RECEIVER_NOT_EXPORTED);

        // A new box weight only changes an edited weight-scale item. The refill amount is kept and
        // moved onto the new net remainder.
        registerReceiver(receiver_listview_boxconfig_update = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(intent.getAction() == INTENT_ACTION_LISTVIEW_BOXCONFIG_UPDATE)
                {
                    final int position  = intent.getIntExtra("position",-1);
                    final int box_type = intent.getIntExtra("box_type", -1);
                    final String box_name = intent.getStringExtra("box_name");
                    final int box_weight = intent.getIntExtra("box_weight", -1);

                    VendingRefillUtil.PrintDebug(String.format("onReceive: boxconfig_update position=%s box_type=%s box_name=%s box_weight=%s", position, box_type, box_name, box_weight));

                    if (position != -1)
                    {
                        VendingRefillMaterial material = mat_listview.GetItem(position);

                        if (material == null)
                        {
                            VendingRefillUtil.PrintLog("onReceive: boxconfig_update block (material = null)");
                            return;
                        }

                        material.box_type       = box_type;
                        material.box_name       = box_name;
                        material.box_weight     = box_weight;

                        if (material.state == 1 && VendingRefillMaterial.CheckOptionWeightScale(material.option))
                        {
                            // For example, volume 1200 with remaining option 500 gives a refill of
                            // 700. remain_and_box 900 less a 300 box gives 600 before, so volume
                            // becomes 1300. A box heavier than the gross reading clamps the before
                            // value to 0, and a negative result clamps volume to 0.
                            float refill = material.volume - material.GetRemainingOption();

                            float remain_before = material.remain_and_box - material.box_weight;
                            if (remain_before < 0) remain_before = 0;

                            float remain_after = remain_before + refill;
                            if (remain_after < 0)
                            {
                                remain_after = 0;
                                refill = 0 - remain_before;
                            }

                            material.remain_option = remain_before;
                            material.volume = remain_after;

                            mat_listview.SetItem(position, material);
                            mat_listview.Reload();

                            VendingRefillPending.MaterialChanged(material);
                        }
                    }
                }
            }
        }, new IntentFilter(INTENT_ACTION_LISTVIEW_BOXCONFIG_UPDATE), Context.RECEIVER_NOT_EXPORTED);

        // Rebuilds the list from config through ReInitial_MainData; any pending session file is
        // loaded again as part of that.
        registerReceiver(receiver_listview_reload = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(intent.getAction() == INTENT_ACTION_LISTVIEW_RELOAD)
                {
                    ReInitial_MainData();
                }
            }
        }, new IntentFilter(INTENT_ACTION_LISTVIEW_RELOAD), Context.RECEIVER_NOT_EXPORTED);

        // Forwards the upgrade Id and Progress (default 0) to the upgrade dialog once it exists.
        registerReceiver(receiver_upgrade_result = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(intent.getAction() == "com.calmeria.rd.kiosk.net.upgrade.progress")
                {
                    String id = intent.getStringExtra("Id");
                    int progress = intent.getIntExtra("Progress", 0);

                    if (dialog_wscale_upgrade != null)
                    {
                        dialog_wscale_upgrade.Update(id, progress);
                    }
                }
            }
        }, new IntentFilter("com.calmeria.rd.kiosk.net.upgrade.progress"));

    }

    /**
     * Must run once for each Initial_Receiver call; onDestroy calls it.
     */
    private void UnInitial_Receiver()
    {
        unregisterReceiver(receiver_listview_item_update);
        unregisterReceiver(receiver_listview_item_reset);
        unregisterReceiver(receiver_listview_boxconfig_update);
        unregisterReceiver(receiver_listview_reload);
        unregisterReceiver(receiver_upgrade_result);
    }

    private BroadcastReceiver receiver_listview_item_update;
    private BroadcastReceiver receiver_listview_item_reset;
    private BroadcastReceiver receiver_listview_boxconfig_update;
    private BroadcastReceiver receiver_listview_reload;
    private BroadcastReceiver receiver_upgrade_result;

    /**
     * Zeroes the touch counters, logs a baseline, raises time_process and starts the five loops.
     * Each loop checks time_process once per pass, so after onDestroy a loop can finish its
     * current sleep before it stops.
     */
    private void Initial_Thread()
    {
        TOUCH_ACTION_DOWN_COUNT = 0;
        TOUCH_ACTION_MOVE_COUNT = 0;
        TOUCH_ACTION_OTHER_COUNT = 0;

		print_memory_available();
        print_touch_count();

        time_process = true;

        runThreadTime();
        runThreadTouch();

        runThreadWeightScale();
        runThreadWeightScaleUpgrade();
        runThreadMagicTime();
    }

    /**
     * Turns list items into refill records on the Recipe material and returns whether anything
     * counts as changed. InitRefill starts a fresh set, and each item's record is fetched by
     * material id and filled in. With update_stock, the record is also saved, and the material is
     * enabled when its volume is above zero. A material spread over several channels (sub-stock)
     * gets one SubStock entry per channel. Edited channels are also summed in sub_stock_map, and
     * those totals overwrite the record after the loop. A true result reloads material remains.
     */
    public static boolean PrepareCoffeeRefill(String who, ArrayList<VendingRefillMaterial> material_list, String username, boolean update_stock, boolean refill_slot_changed)
    {
        Recipe.getInstance().GetMaterial().InitRefill(username);

        Boolean modify = false;

        Map<Integer, MatRefillData> sub_stock_map = new LinkedHashMap<>();

        for(int i = 0; i < material_list.size(); i++)
        {
            final VendingRefillMaterial material = material_list.get(i);

            if (material.state == 1)
            {
                // In a slot-change save, a slot now mapped to id 0 is only logged and counted as a
                // change; no record is written for it.
                if (refill_slot_changed && material.GetMaterialID() == 0)
                {
                    VendingRefillUtil.PrintLog("[VendingRefill] "+material.GetChannelName(false)+" Disable");
                    modify = true;
                    continue;
                }

                MatRefillData mat_fill = Recipe.getInstance().GetMaterial().GetRefillObjectData(material.GetMaterialID());

                // An id with no refill record is skipped and does not count as a change.
                if (mat_fill != null)
                {
                    mat_fill.matCode = material.mat_code;
                    // Runs before any value is read from material, so any adjustment it makes to
                    // the item is what gets saved.
                    VendingRefillUtil.CheckMaterialOverLimit_WeightScale(material);
                    // value is the change to apply. With begin_zero it is the new volume itself;
                    // otherwise it is the difference from the machine reading. For example, volume
                    // 1000 on a machine reading of 300 gives 700, or 1000 with begin_zero.
                    if (material.begin_zero)
                    {
                        mat_fill.value  = material.volume;
                    }
                    else
                    {
                        mat_fill.value  = material.volume - material.GetRemainingMachine();
                    }
                    mat_fill.beginZero = material.begin_zero;
                    mat_fill.slot = material.GetChannelName(false);
                    mat_fill.Remaining = material.GetRemainingOption();
                    mat_fill.Option = material.option;
                    mat_fill.CKMode = IsTordeNia();
                    mat_fill.RemainingMachine = material.GetRemainingMachine();
                    mat_fill.RemainingAndBox = material.remain_and_box;
                    mat_fill.BoxType = material.box_type;
                    mat_fill.BoxName = material.box_name;
                    mat_fill.BoxWeight = material.box_weight;
                    mat_fill.DiffRefillOrder = 0;
                    // For order items, the difference from the ordered amount is also kept: 700
                    // applied against an incoming 800 gives -100.
                    if (material.is_refill_order)
                    {
                        mat_fill.DiffRefillOrder = mat_fill.value - material.incoming_refill;
                        VendingRefillUtil.PrintDebug(String.format("DiffRefillOrder: %s - %s = %s", mat_fill.value, material.incoming_refill, mat_fill.DiffRefillOrder));
                    }

                    if (material.GetSubStock())
                    {
                        mat_fill.slot = material.GetAllSubStockChannel();

                        MatRefillData.SubStock sub_stock = new MatRefillData.SubStock();

                        sub_stock.slot = material.GetChannelName(false);
                        sub_stock.beginZero = material.begin_zero;
                        sub_stock.value = mat_fill.value;
                        sub_stock.Remaining = material.GetRemainingOption();
                        sub_stock.WeighType = material.option;
                        sub_stock.RemainingMachine = material.GetRemainingMachine();
                        sub_stock.RemainingAndBox = material.remain_and_box;
                        sub_stock.BoxType = material.box_type;
                        sub_stock.BoxName = material.box_name;
                        sub_stock.BoxWeight = material.box_weight;
                        sub_stock.DiffRefillOrder = 0;
                        if (material.is_refill_order)
                        {
                            sub_stock.DiffRefillOrder = sub_stock.value - material.incoming_refill;
                            VendingRefillUtil.PrintDebug(String.format("DiffRefillOrder: %s - %s = %s", sub_stock.value, material.incoming_refill, sub_stock.DiffRefillOrder));
                        }

                        mat_fill.subStocks.add(sub_stock);

                        // LinkedHashMap keeps materials in first-seen order. Two edited channels
                        // of one material with values 700 and 200 and remainders 300 and 100 total
                        // 900 and 400.
                        if (!sub_stock_map.containsKey(material.GetMaterialID()))
                        {
                            MatRefillData total_refill = new MatRefillData();

                            total_refill.matID      = material.GetMaterialID();
                            total_refill.slot       = material.GetAllSubStockChannel();
                            total_refill.value      = sub_stock.value;
                            total_refill.Remaining  = sub_stock.Remaining;

                            sub_stock_map.put(material.GetMaterialID(), total_refill);
                        }
                        else
                        {
                            MatRefillData total_refill    = sub_stock_map.get(material.GetMaterialID());
                            total_refill.value            += sub_stock.value;
                            total_refill.Remaining         += sub_stock.Remaining;

                            sub_stock_map.put(material.GetMaterialID(), total_refill);
                        }
                    }

                    if (update_stock)
                    {
                        String log = String.format("refill[%6s,%06d,%2s,%20s] RemainingMachine=%s, Changes=%s, Net=%s, BeginZero=%s",
                                material.GetChannelName(false),
                                material.GetMaterialID(),
                                (material.GetHardwareMapping() == null)?"XX":String.format("%02d",material.sub_stock_index),
                                material.GetMaterialName(),
                                material.GetRemainingMachine(),
                                mat_fill.value,
                                material.volume,
                                mat_fill.beginZero);
                        VendingRefillUtil.PrintLog("["+who+"] "+log);

                        Recipe.getInstance().GetMaterial().SaveRefillValue(mat_fill, material.GetHardwareMapping());

                        String remark_log = String.format("enable_material_none_brew %s %d, %s, %s, %s",
                                material.ch_name, material.GetMaterialID(),
                                username,
                                VendingRefillMaterial.PrintFloat(material.GetRemainingMachine()),
                                VendingRefillMaterial.PrintFloat(material.volume));

                        if (VendingRefillMaterial.CleanFloat(material.volume) > 0)
                        {
                            material.MaterialEnable(username);
                        }
                    }

                    modify = true;
                }
            }
            else
            {
                // Unedited items still refresh their record's slot, remainder, option and box
                // data, and add a SubStock with value 0. They are not added to sub_stock_map, so
                // the totals below sum edited channels only.
                MatRefillData mat_fill = Recipe.getInstance().GetMaterial().GetRefillObjectData(material.GetMaterialID());

                if (mat_fill != null)
                {
                    mat_fill.slot = material.GetChannelName(false);
                    mat_fill.matCode = material.mat_code;
                    mat_fill.Remaining = material.GetRemainingOption();
                    mat_fill.Option = material.option;
                    mat_fill.RemainingMachine = material.GetRemainingMachine();
                    mat_fill.RemainingAndBox = material.remain_and_box;
                    mat_fill.BoxType = material.box_type;
                    mat_fill.BoxName = material.box_name;
                    mat_fill.BoxWeight = material.box_weight;

                    if (material.GetSubStock())
                    {
                        mat_fill.slot = material.GetAllSubStockChannel();

                        MatRefillData.SubStock sub_stock = new MatRefillData.SubStock();

                        sub_stock.slot = material.GetChannelName(false);
                        sub_stock.beginZero = false;
                        sub_stock.value = 0;
                        sub_stock.Remaining = material.GetRemainingOption();
                        sub_stock.WeighType = material.option;
                        sub_stock.RemainingMachine = material.GetRemainingMachine();
                        sub_stock.RemainingAndBox = material.remain_and_box;
                        sub_stock.BoxType = material.box_type;
                        sub_stock.BoxName = material.box_name;
                        sub_stock.BoxWeight = material.box_weight;

                        mat_fill.subStocks.add(sub_stock);
                    }
                }
            }
        }

        // Writes each material's summed value, remainder and joined slot names over the record
        // fetched again by id. With update_stock, it then pushes the sub-stock totals to the
        // material store.
        Iterator it = sub_stock_map.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry pair = (Map.Entry)it.next();

            MatRefillData mat_fill = Recipe.getInstance().GetMaterial().GetRefillObjectData((int) pair.getKey());
            Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_fill.matID);

            mat_fill.value = ((MatRefillData) pair.getValue()).value;
            mat_fill.Remaining = ((MatRefillData) pair.getValue()).Remaining;
            mat_fill.slot = ((MatRefillData) pair.getValue()).slot;

            if (update_stock)
            {
                // Net in this log is the summed remainder plus the summed change.
                String log = String.format("update_sub_stock[%s][%d,%s] Remaining=%s, Changes=%s, Net=%s", mat_fill.slot, mat_fill.matID, mat_info.material_name, mat_fill.Remaining, mat_fill.value, mat_fill.Remaining + mat_fill.value);
                VendingRefillUtil.PrintLog("["+who+"] "+log);

                Recipe.getInstance().GetMaterial().__update_sub_stock_refill_value(mat_info);

            }
        }

        if (modify)
        {
            VendingRefillUtil.ReloadMaterialRemain(true);
        }

        return modify;
    }

    /**
     * Stops the polling loops first, then clears item images, cleans the list and unregisters the
     * receivers before the platform teardown.
     */
    @Override
    protected void onDestroy()
    {
        time_process = false;

        print_touch_count();

        for(VendingRefillMaterial item : mat_listview.GetMaterialListViewItems())
        {
            if (item.image_view != null)
            {
                // setImageResource(0) clears the drawable, so item images are not kept after the
                // screen closes.
                item.image_view.setImageResource(0);
            }
        }

        mat_listview.Clean();

        UnInitial_Receiver();

        super.onDestroy();
    }

    /**
     * Handles a file picked for the weight-scale upgrade dialog, for request code 111222333 with
     * result -1 (Activity.RESULT_OK). It copies the file over the firmware path with common.sudo,
     * passes the chosen name to the upgrade dialog, and shows the command with its result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 111222333) {
            if (resultCode == -1) {
                Uri selectedfile = data.getData();

                File file = FileUtils.getFile(this, selectedfile);

                String selected_filename = file.toString();
                // quote the path so the shell treats it as a single argument
                String cmd_str = "cp -f '" + selected_filename.replace("'", "'\\''") + "' /mnt/sdcard/coffeevending/firmwares/mcu_wsc_fw.s19";

                // The quoting above turns each ' into '\'' so the path stays one argument:
                // it's.s19 becomes 'it'\''s.s19'. The value common.sudo returns is shown in the
                // toast.
                int ret = common.sudo(cmd_str);

                if (dialog_wscale_upgrade != null)
                    dialog_wscale_upgrade.UpdateSelectFile(selected_filename);

                Toast.makeText(CONTEXT, cmd_str + " ret=" + ret, Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * One row of the refill-order chooser: file name, modification time, and is_cancel when the
     * file's whole content is {}.
     */
    private class RefillOrderFile
    {
        String name;
        Date last_modified_time;
        boolean is_cancel;
    }

    /**
     * Marks an order file as used by inserting -used before the extension, so
     * refill-order-12345678.json becomes refill-order-12345678-used.json. Names already in that
     * form are left alone, and an existing file with the target name is deleted first.
     */
    private static void rename_refill_order_file(String old_filename) {

        VendingRefillUtil.PrintDebug("rename_refill_order_file click()");
        VendingRefillUtil.PrintDebug("old_filename: " + old_filename);

        if (old_filename.matches("refill-order-.+-used\\.json"))
        {
            VendingRefillUtil.PrintDebug("old_filename: already used !");
            return;
        }

        String new_filename = old_filename.substring(0, old_filename.lastIndexOf('.')) + "-used.json";
        VendingRefillUtil.PrintDebug("new_filename: " + new_filename);

        File old_file = new File(REFILL_ORDER_LOCAL_FILE_PATH + old_filename);
        File new_file = new File(REFILL_ORDER_LOCAL_FILE_PATH + new_filename);

        if (new_file.exists())
        {
            VendingRefillUtil.PrintDebug("new_filename: delete !");
            new_file.delete();
        }

        old_file.renameTo(new_file);
    }

    /**
     * Lists refill-order files modified in the last 7 days, in three groups each sorted newest
     * first: open orders, then cancelled ones (content {}), then used ones. Older files are left
     * out. Tapping an open order asks the user to confirm its last four ID characters, then loads
     * it into the list; tapping a used or cancelled row does nothing.
     */
    private void refill_order_choose_file()
    {
        File local_dir = new File(REFILL_ORDER_LOCAL_FILE_PATH);
        ArrayList<RefillOrderFile> local_file_list  = new ArrayList<RefillOrderFile>();

        ArrayList<RefillOrderFile> used_list  = new ArrayList<RefillOrderFile>();
        ArrayList<RefillOrderFile> cancel_list  = new ArrayList<RefillOrderFile>();

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DAY_OF_MONTH, -7);
        Date time_7days_ago = cal.getTime();

        File[] local_files = local_dir.listFiles();
        // listFiles returns null when the directory is missing or unreadable; the empty array then
        // gives an empty list.
        if (local_files == null)
            local_files = new File[0];

        for(File local_file : local_files)
        {
            String name = local_file.getName();

            if (name.matches("refill-order-.+\\.json"))
            {
                RefillOrderFile temp = new RefillOrderFile();
                temp.name = local_file.getName();
                temp.last_modified_time = new Date(local_file.lastModified());

                if (VendingRefillUtil.ReadFile(local_file.getAbsolutePath()).equals("{}"))
                {
                    temp.is_cancel = true;
                }
                else
                {
                    temp.is_cancel = false;
                }

                // after() is strict, so a file modified exactly at the 7-day cutoff is left out.
                if (temp.last_modified_time.after(time_7days_ago))
                {
                    if (temp.is_cancel)
                    {
                        cancel_list.add(temp);
                    }
                    else
                    {
                        if (name.matches("refill-order-.+-used\\.json"))
                        {
                            used_list.add(temp);
                        }
                        else
                        {
                            local_file_list.add(temp);
                        }
                    }
                }
            }
        }

        // Compares by the sign of the time difference, reversed, so newer files sort first.
        Collections.sort(local_file_list, new Comparator<RefillOrderFile>() {
            public int compare(RefillOrderFile lhs, RefillOrderFile rhs) {
                long k = lhs.last_modified_time.getTime()-rhs.last_modified_time.getTime();
                return (k > 0) ? -1 : (k == 0) ? 0 : 1;
            }
        });

        Collections.sort(used_list, new Comparator<RefillOrderFile>() {
            public int compare(RefillOrderFile lhs, RefillOrderFile rhs) {
                long k = lhs.last_modified_time.getTime()-rhs.last_modified_time.getTime();
                return (k > 0) ? -1 : (k == 0) ? 0 : 1;
            }
        });

        Collections.sort(cancel_list, new Comparator<RefillOrderFile>() {
            public int compare(RefillOrderFile lhs, RefillOrderFile rhs) {
                long k = lhs.last_modified_time.getTime()-rhs.last_modified_time.getTime();
                return (k > 0) ? -1 : (k == 0) ? 0 : 1;
            }
        });

        for(RefillOrderFile item : cancel_list)
            local_file_list.add(item);

        for(RefillOrderFile item : used_list)
            local_file_list.add(item);

        DisplayMetrics metrics = CONTEXT.getResources().getDisplayMetrics();

        // The list dialog is 80% by 30% of the screen, applied after show().
        int dialog_width = (int)(metrics.widthPixels*0.8);
        int dialog_height = (int)(metrics.heightPixels*0.3);

        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(CONTEXT);
        Activity activity = (Activity)CONTEXT;
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.vending_refill_order_list, null);
        dialogBuilder.setView(dialogView);
        final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        TextView text = (TextView) dialogView.findViewById(R.id.vending_refill_order_list_header_text);
        text.setText("Choose Local Files");

        RefillOrderFileAdapter refill_file_adapter = new RefillOrderFileAdapter(this, local_file_list);

        ListView listView = (ListView) dialogView.findViewById(R.id.vending_refill_order_list_lv_middle);
        listView.setAdapter(refill_file_adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
            {
                final RefillOrderFile item = (RefillOrderFile) parent.getAdapter().getItem(position);

                VendingRefillUtil.PrintLog("choose refill-order: "+item.last_modified_time+" "+item.name);

                final AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(CONTEXT);
                final AlertDialog errorDialog = errorDialogBuilder.create();
                errorDialog.setTitle("Alert");
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }});

                final String filename = item.name;
                final String filepath = REFILL_ORDER_LOCAL_FILE_PATH + filename;

                // Used and cancelled orders cannot be loaded again.
                if (filename.matches("refill-order-.+-used\\.json"))
                    return;
                else if (item.is_cancel)
                    return;

                // The ID is the file name without the refill-order- prefix and .json. For example,
                // refill-order-A1B2C3.json gives A1B2C3, and the dialog shows B2C3. Fewer than
                // four characters shows an error instead.
                String refill_order_id = filename;
                if (refill_order_id.contains("refill-order-"))
                    refill_order_id = refill_order_id.replace("refill-order-", "");
                if (refill_order_id.contains(".json"))
                    refill_order_id = refill_order_id.replace(".json", "");

                if (refill_order_id.length() < 4)
                {
                    errorDialog.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800464).GetText());
                    errorDialog.show();
                    return;
                }

                final String last4digit_ref = refill_order_id.substring(refill_order_id.length() - 4);

                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(CONTEXT);
                Activity activity = (Activity)CONTEXT;
                final View dialogView = activity.getLayoutInflater().inflate(R.layout.vending_refill_order, null);

                dialogBuilder.setView(dialogView);
                final androidx.appcompat.app.AlertDialog confirmDialog = dialogBuilder.create();
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                confirmDialog.setCanceledOnTouchOutside(false);

                TextView last4digit_head = (TextView) dialogView.findViewById(R.id.vending_refill_order_header_text);
                last4digit_head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800461).GetText());
                TextView last4digit_body = (TextView) dialogView.findViewById(R.id.vending_refill_comment_1);
                last4digit_body.setText(DeviceManager.getInstanceLanguage().get_current_lang(800462).GetText());

                TextView last4digit_show = (TextView) dialogView.findViewById(R.id.vending_refill_order_id_value_show);
                last4digit_show.setText(last4digit_ref);

                Button last4digit_ok = (Button) dialogView.findViewById(R.id.vending_refill_id_ok);
                last4digit_ok.setText(DeviceManager.getInstanceLanguage().get_current_lang(800470).GetText());
                Button last4digit_cancel = (Button) dialogView.findViewById(R.id.vending_refill_id_cancel);
                last4digit_cancel.setText(DeviceManager.getInstanceLanguage().get_current_lang(800469).GetText());

                final androidx.appcompat.app.AlertDialog confirmDialog1 = confirmDialog;
                // Loads the order in steps: read the file, apply its config to mat_config, work
                // out whether slots changed, and apply the refill amounts to clones of
                // backup_list. It stops with an alert at the first non-empty error message. The
                // list fields and the pending-session record are only changed after every step
                // succeeds, so a failure leaves the displayed list as it was.
                last4digit_ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        VendingRefillFileOrder refill_file_data = new VendingRefillFileOrder();

                        String error_msg = VendingRefillFileOrder.Read_All(filepath, refill_file_data);

                        if (!error_msg.equals(""))
                        {
                            errorDialog.setMessage(error_msg);
                            errorDialog.show();
                            return;
                        }

                        // Works on clones, so backup_list keeps the starting state for later
                        // loads.
                        ArrayList<VendingRefillMaterial> material_list = new ArrayList<>();
                        for(VendingRefillMaterial mat : mat_listview.backup_list)
                        {
                            material_list.add(mat.Clone());
                        }

                        error_msg = mat_config.UpdateConfig(refill_file_data.config);
                        if (!error_msg.equals(""))
                        {
                            errorDialog.setMessage(error_msg);
                            errorDialog.show();
                            return;
                        }

                        String refill_file_slotchange = VendingRefillFileOrder.UpdateConfig(material_list, refill_file_data, mat_config);

                        // For "changed" or "unchanged", a clone of each item is kept in
                        // slotchange_list before the refill is applied, and begin_zero is cleared
                        // on the working items. The save path uses this snapshot for the slot
                        // upload.
                        if (refill_file_slotchange.equals("changed") || refill_file_slotchange.equals("unchanged"))
                        {
                            mat_listview.slotchange_list = new ArrayList<>();

                            for(VendingRefillMaterial mat : material_list)
                            {
                                mat_listview.slotchange_list.add(mat.Clone());

                                mat.begin_zero = false;
                            }
                        }

                        error_msg = VendingRefillFileOrder.UpdateRefill(material_list, refill_file_data);
                        if (!error_msg.equals(""))
                        {
                            errorDialog.setMessage(error_msg);
                            errorDialog.show();
                            return;
                        }

                        // These fields switch the screen into refill-order mode; the header label,
                        // the save checks and the upload types all read them.
                        mat_listview.is_refill_file = true;
                        mat_listview.refill_file_id = refill_file_data.refill_order_id;
                        mat_listview.refill_file_name = filename;
                        mat_listview.refill_file_slotchange = refill_file_slotchange;
                        mat_listview.refill_file_vendii_name = refill_file_data.vendii_name;

                        mat_listview.Init(material_list);
                        mat_listview.UpdateWeightScale();
                        mat_listview.Reload();

                        VendingRefillPending.SelectRefillFile(filename);

                        alertDialog.dismiss();

                        // Hides the soft keyboard that the confirm dialog opened with
                        // SOFT_INPUT_STATE_ALWAYS_VISIBLE.
                        InputMethodManager imm = (InputMethodManager) CONTEXT.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        confirmDialog1.dismiss();

                    }});
                final androidx.appcompat.app.AlertDialog confirmDialog2 = confirmDialog1;
                last4digit_cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) CONTEXT.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        confirmDialog2.dismiss();
                    }});

                DisplayMetrics metrics = CONTEXT.getResources().getDisplayMetrics();
                int display_width = metrics.widthPixels;
                int display_height = metrics.heightPixels;
                int dialog_width = (int)(display_width*0.78);
                int dialog_height = (int)(display_height*0.2);

                // Forces the keyboard open when the confirm dialog appears.
                confirmDialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                confirmDialog2.show();
                confirmDialog2.getWindow().setLayout(dialog_width, dialog_height);
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setLayout(dialog_width, dialog_height);
    }

    /**
     * Renders chooser rows, reusing convertView when given one. Each name is shown as "ID: " plus
     * the order id with -used stripped. Used rows are coloured #FF5722 and cancelled rows red,
     * each with a translated suffix; open rows are black.
     */
    class RefillOrderFileAdapter extends ArrayAdapter<RefillOrderFile>
    {
        private Context context;
        public RefillOrderFileAdapter(Context context, ArrayList<RefillOrderFile> items)
        {
            super(context, 0, items);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.vending_refill_order_item, parent, false);
            }

            final RefillOrderFile item = getItem(position);

            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            TextView modified_time = (TextView)convertView.findViewById(R.id.vending_refill_order_list_item_file_date);
            modified_time.setText(df.format(item.last_modified_time));

            TextView file_name = (TextView)convertView.findViewById(R.id.vending_refill_order_list_item_file_name);

            // For example, refill-order-A1B2-used.json is shown as ID: A1B2.
            String show_name = item.name;
            if (show_name.contains("-used.json"))
                show_name = show_name.replace("-used.json", ".json");
            show_name = show_name.replace(".json", "").replace("refill-order-", "ID: ");
            file_name.setText(show_name);

            if (item.name.matches("refill-order-.+-used\\.json"))
            {
                modified_time.setTextColor(Color.parseColor("#FF5722"));
                file_name.setTextColor(Color.parseColor("#FF5722"));
                file_name.setText(show_name + " ("+DeviceManager.getInstanceLanguage().get_current_lang(800502).GetText()+")");
            }
            else if (item.is_cancel)
            {
                modified_time.setTextColor(Color.RED);
                file_name.setTextColor(Color.RED);
                file_name.setText(show_name + " ("+DeviceManager.getInstanceLanguage().get_current_lang(800503).GetText()+")");
            }
            else
            {
                modified_time.setTextColor(Color.BLACK);
                file_name.setTextColor(Color.BLACK);
            }

            return convertView;
        }
    }

    /**
     * Moves the wheel of the current channel, then steps by two through 1, 3, 5, 7, 9 and 11,
     * wrapping back to 1 because 13 is over 11.
     */
    private void rotate_wheel()
    {
        VendingRefillUtil.PrintDebug("Rotate channel = "+current_rotate_wheel);
        CoffeeControl.getInstance().PowderMove(current_rotate_wheel);
        current_rotate_wheel+=2;

        if (current_rotate_wheel > 11)
            current_rotate_wheel = 1;
    }

    /**
     * True only for vendor id "1", whether it was set from DeviceManager or by the header-time
     * long-press.
     */
    public  static boolean IsTordeNia()
    {
        if (id_vendor.equals("1"))
            return true;
        return false;
    }

    public  static  boolean IsForce_3_2()
    {
        return force_3_2;
    }

    /**
     * True for bean and powder materials, false for every other type.
     */
    public  static  boolean IsBeanAndPowder(VendingRefillMaterial item)
    {
        if (item.mat_type == VendingRefillMaterial.Type.BEAN || item.mat_type == VendingRefillMaterial.Type.POWDER)
        {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume()
    {
        ACTIVE = true;
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        ACTIVE = false;
        super.onPause();
    }

    /**
     * Greys out and disables the calibrate checkbox and removes its row's tap handler, so it can
     * no longer be toggled by touch. Does nothing before the panel is wired.
     */
    public static  void DisableCalibrateMode()
    {
        if (calibrate_mode != null && calibrate_mode_layout != null)
        {
            calibrate_mode.setAlpha(0.5f);
            calibrate_mode.setEnabled(false);
            calibrate_mode_layout.setAlpha(0.5f);
            calibrate_mode_layout.setOnClickListener(null);
        }
    }

    /**
     * Greys out and disables the refill-order button; SetCalibrateMode calls it when calibration
     * is switched on.
     */
    private static void DisableRefillOrder()
    {
        if (main_button_refill_order != null)
        {
            main_button_refill_order.setAlpha(0.5f);
            main_button_refill_order.setEnabled(false);
        }
    }

    /**
     * Instance method, but it writes the static that GetIncludeSyrup reads.
     */
    private void SetIncludeSyrup(boolean set)
    {
        is_include_syrup = set;
    }

    public static boolean GetIncludeSyrup()
    {
        return is_include_syrup;
    }

    /**
     * The widgets are only disabled when set is true; passing false just clears the flag and
     * leaves them as they are.
     */
    public static  void SetCalibrateMode(boolean set)
    {
        is_calibrate_mode = set;

        if (set)
        {
            DisableCalibrateMode();
            DisableRefillOrder();
        }
    }

    public static boolean GetCalibrateMode()
    {
        return is_calibrate_mode;
    }

    /**
     * Sets the checkbox from other code. When this changes its state, the checkbox listener runs
     * as it would for a tap, updating the weight-scale values and the pending record, even while
     * the box is disabled.
     */
    public static  void CheckedCalibrateMode(boolean set)
    {
        if (calibrate_mode != null)
        {
            calibrate_mode.setChecked(set);
        }
    }

}
