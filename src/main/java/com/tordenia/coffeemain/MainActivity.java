/*
 * Boot screen for the vending controller. onCreate reads settings keys into DeviceManager's static
 * flags and prepares the device through root shell commands: it grants permissions to companion
 * packages and creates the coffeevending directory tree. It registers broadcast receivers and
 * starts DeviceManager once per process, using static flags that outlive the activity. Intro then
 * starts a one-second timer that polls DeviceManager.getMachineState, shows the matching progress
 * and text, and moves on to MainMenu or AdminSetting, or exits or restarts the app. The static
 * SendCTimer1S drives the brewer, ice, meter and refill boards once a 15-call start-up delay has
 * run out.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeria.rd.kiosk.intent.IntentFactory;
import com.taldemex.xmlgenerator.XmlGeneratorService;
import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.IceControl;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.MachineReport;
import com.tordenia.forthlib.MeterBoard;
import com.tordenia.forthlib.RefillBoard;
import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.common;
import com.zalvoLia.EngineX;
import com.zalvoLia.Net.NetAction;
import com.zalvoLia.XmlEngineX;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MainActivity extends Activity {

    public static ProgressDialog nDialog;
    public static ProgressDialog nDialog2;


    /**
     * Application context stored by onCreate and read by getAppContext, isPackageInstalled and
     * isPackageInstalled2. It stays null until the first onCreate reaches that assignment, and
     * because it is static it keeps its value across later activity instances.
     */
    public static Context context;
    private boolean dev_gui_on = false;
    TextView tv = null;
    ProgressBar pbar = null;
    /**
     * Per-instance guard. A second pass through the setup steps after it on the same object stops
     * early instead of starting DeviceManager and the timer again.
     */
    private boolean isrun = false;
    /**
     * While true, onCreate replaces the stored TestStart and firstStart keys with "" and "1". The
     * test branch and the first-start branch then never run, whatever the 48-hour check decided.
     */
    private boolean ignore_first_start = true;
    /**
     * Pattern used to parse the stored lastuptime value. MMM is a month abbreviation, so the
     * stored text must use the same form.
     */
    private String gbf = "dd-MMM-yyyy HH:mm:ss";

    /**
     * Logs each key code and then defers to Activity, so key handling itself is unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("key pressed", String.valueOf(event.getKeyCode()));

        event.getKeyCode();

        return super.dispatchKeyEvent(event);
    }

    /**
     * Set by onPause and cleared by onResume. In module mode it tells onResume that the screen is
     * coming back from the background rather than starting fresh.
     */
    private boolean ui_pause = false;
    /**
     * Registers the four DeviceManager receivers (coin/bill, brew machine, native UI and net peer)
     * on the application context, so they are not tied to this activity's lifetime. All four calls
     * share one try, so an exception at one skips the ones after it and is only logged.
     */
    public void ReloadReceiver()
    {
        Log.v("MainAct" , "ReloadReceiver 1"+" Flag = "+onDestroyFlag);
        try
        {
            Log.v("MainAct" , "ReloadReceiver2 "+" Flag = "+onDestroyFlag);
            //Receiver
            this.getApplicationContext().registerReceiver(DeviceManager.getInstance().GetcoinbillReceiver(), IntentFactory.CreateIntentFilterForCoinBill());

            //ReceiverBrew
            this.getApplicationContext().registerReceiver(DeviceManager.getInstance().GetbrewReceiver(), IntentFactory.CreateIntentFilterForBrewMachine());

            //ReceiverNative
            this.getApplicationContext().registerReceiver(DeviceManager.getInstance().GetnativeReceiver(),  IntentFactory.CreateIntentFilterForNativeUI()   );

            //ReceiverNet
            this.getApplicationContext().registerReceiver(DeviceManager.getInstance().GetnetReceiver(), IntentFactory.CreateIntentFilterForNetPeer("BREW", this.getApplicationContext()));
        }
        catch (Exception ex)
        {
            Log.v("MainAct" ,  Log.getStackTraceString(ex));
        }
    }
    private TimerTask mTt1;
    /**
     * Cleared on every create and set again only when the launching intent carries crash=true and
     * restart handling is enabled.
     */
    public static boolean run_from_crash = false;
    /**
     * Public static switch. When something clears it, a new MainActivity forwards straight to
     * MainMenu and skips all boot work.
     */
    public static boolean flag_start = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Counter-strike mode turns stock calculation off for orders. The taldemex flag is only read
        // while this mode is on, so otherwise it keeps whatever value DeviceManager already holds.
        if(common.LoadKey("enable_counter_strike_mode").contains("1") )
        {
            DeviceManager.enable_counter_strike_mode = true;
            DeviceManager.enable_stock_calculate_for_order = false;

            if(common.LoadKey("on_taldemex_vending").contains("1"))
            {
                DeviceManager.on_taldemex_vending = true;
            }
            else
            {
                DeviceManager.on_taldemex_vending = false;
            }

            LogMachine.set_log_mon_disable2 = false;
        }



        // The cast requires the manifest's application class to be ANRWatchDogBokBok; its
        // anrWatchDog is configured further down.
        ANRWatchDogBokBok application = (ANRWatchDogBokBok)getApplication();
        boardname = Build.BOARD;
        // The first thread policy only logs network use on this thread. It is replaced at the
        // permitAll step below, so the root commands in between run under the logging policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);

        Log.v("BoardName" , boardname);
        MachineReport.init();
        // The day's file under log/, before the first AddLog (each sudo below logs its result).
        LogMachine.getInstance().CutRecord();

        // The permission grants go through a root shell on every create; granting the same
        // permission twice does no harm.
        common.sudo("pm grant com.XMLEngine android.permission.WRITE_EXTERNAL_STORAGE");
        common.sudo("pm grant com.XMLEngine android.permission.READ_EXTERNAL_STORAGE");
        common.sudo("pm grant com.XMLEngine android.permission.RECORD_AUDIO");
        common.sudo("pm grant com.XMLEngine android.permission.CAMERA");
        common.sudo("pm grant com.XMLEngine android.permission.WRITE_EXTERNAL_STORAGE");

        common.sudo("pm grant com.calmeria.rd.kiosk.hw.sprial android.permission.READ_EXTERNAL_STORAGE");
        common.sudo("pm grant com.calmeria.rd.kiosk.hw.sprial android.permission.WRITE_EXTERNAL_STORAGE");

        common.sudo("pm grant com.calmeria.rd.kiosk.hw.sprial android.permission.ACCESS_COARSE_LOCATION");
        common.sudo("pm grant com.calmeria.rd.kiosk.hw.sprial android.permission.ACCESS_FINE_LOCATION");
        common.sudo("pm grant com.calmeria.rd.kiosk.hw.sprial android.permission.READ_PHONE_NUMBERS");
        common.sudo("pm grant com.calmeria.rd.kiosk.hw.sprial android.permission.READ_PHONE_STATE");

        // The recovery marker is deleted on every start. The log directory is created with -p, so
        // an existing one is kept.
        common.sudo("rm -f /mnt/sdcard/coffeevending/recovery");
        common.sudo("mkdir -p /mnt/sdcard/coffeevending/log");

        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        Log.v("MainAct", "onCreate ====================> maxMemory:" + Long.toString(maxMemory));
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        Log.v("MainAct", "memoryClass:" + Integer.toString(memoryClass) + " flag="+flag_start);


        // flag_start false means the boot work has already been done in this process; the layout,
        // timer and receivers are not set up again.
        if(!flag_start)
        {
            Intent intent = new Intent(this.getApplicationContext(), MainMenu.class);
            startActivity(intent);
            return;
        }

        // API 26 added startForegroundService; older devices skip starting ServiceMgr here. A
        // failure is logged and does not stop the boot.
        if (Build.VERSION.SDK_INT >= 26)
        {
            Log.v("MainAct" , "ServiceMgr => startForegroundService");
            try
            {
                startForegroundService(new Intent(this, ServiceMgr.class));
            }
            catch (Exception ex)
            {
                Log.v("EXCP" , Log.getStackTraceString(ex));
            }

        }


        // registerd_receive is static, so receivers are registered at most once per process, and
        // only when DeviceManager.IntentXml is set. The marker file records 0 on the first pass
        // and 1 on later creates.
        if(!registerd_receive)
        {
            Log.v("MainAct" , "registerd_receive = false");
            common.WriteFile_FullPath("/mnt/sdcard/registerd_receive", "0");
            if(DeviceManager.IntentXml)
            {
                ReloadReceiver();
            }
            registerd_receive = true;
        }
        else
        {
            common.WriteFile_FullPath("/mnt/sdcard/registerd_receive", "1");
        }

        NetAction.SetBootup();

        application.anrWatchDog.setReportAllThreads();
        application.anrWatchDog.setANRListener(null);

        // board_type 1 selects screen type 1, which later makes onCreate scale the whole layout to
        // about two thirds.
        if(DeviceManager.getInstance().board_type == 1)
        {
            UIManager.getInstance().screen_type = 1;
        }

        View decorView = getWindow().getDecorView();
// Hide the status and navigation bars.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);

        // The landscape layout is used only when the mode flag is on and on_taldemex_vending is
        // off; the same test picks the landscape background further down.
        if((DeviceManager.enable_counter_strike_mode) && (!DeviceManager.on_taldemex_vending))
        {
            setContentView(R.layout.activity_intro_process_land);
        }
        else
        {
            setContentView(R.layout.activity_intro_process);
        }

        Log.v("INTRO" , "SDK = "+Build.VERSION.SDK_INT+" = "+CODE_MARSHMALLOW);


        // LoadKey results are used with length(), so they are expected to be non-null, with "" for
        // a missing key.
        String firstStart = common.LoadKey("firstStart");
        String testStart = common.LoadKey("TestStart");
        String lastUpTime =  common.LoadKey("lastuptime");

        boolean break_start = false;

        // Written once, on the first start ever; later starts find the file and keep the original
        // timestamp.
        if(!common.checkFile("./first_time_start"))
        {
            common.WriteFile("./first_time_start", common.GetDateTimeNow());
        }

        try
        {
            // 172800000 ms is 48 hours. With a lastuptime of 50 hours ago, difftime is about
            // 180000000, which exceeds the limit, so firstStart is cleared and the first-start
            // path is chosen.
            if(lastUpTime.length()>0)
            {
                Date last_stamp = common.GetDateFromString(lastUpTime, gbf);
                Date now = Calendar.getInstance().getTime();
                long difftime = now.getTime() - last_stamp.getTime();
                Log.v("INTRO" , "Difftime "+difftime);
                if(difftime > 172800000)
                {
                    Log.v("INTRO" , "Goto frist start");
                    firstStart = "";
                }
            }
        }
        catch (Exception e1)
        {
            // Any failure while parsing the stored up-time shows a long toast and closes the
            // activity before isrun is set or DeviceManager is started.
            Log.v("INTRO" , "กรุณาเปลี่ยนภาษาเป็น Eng ");
            Toast.makeText(this , "กรุณาเปลี่ยนภาษาเป็น Eng " , Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if(ignore_first_start)
        {
            testStart = "";
            firstStart = "1";
        }

        Log.v("INTRO" , "Check test");
        // A pending TestStart key is consumed here, removed so it applies to one start only; an
        // empty firstStart instead sets break_start, which skips Intro further down.
        if((testStart.length()>0))
        {
            common.still_start_up = true;

            common.RemoveKey("TestStart");
        }
        else if((firstStart.length()==0))
        {
            break_start = true;
            common.still_start_up = true;
        }



        // From here on the thread permits everything, including the disk and network access done
        // by the initialisation below.
        StrictMode.ThreadPolicy policy2 = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy2);

        // The fixed epoch-millisecond value is formatted with the device locale and passed to
        // DeviceManagerInit as the build date.
        Date buildDate = new Date(1701618175891L);

        String builddate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault()).format(buildDate);

        Log.i("Build", "Build date " + builddate);

        Log.v("INTRO" , "isrun="+isrun);
        // Uses the per-instance isrun flag set just below, so a second pass on the same object
        // returns before any further setup.
        if(isrun)
        {
            Log.v("EXCP" , "Error run twice!");
            return;
        }
        isrun = true;

        common.set_path(getApplicationContext().getExternalFilesDir("").getAbsolutePath());
        Log.v("GETFILEDIR" , getApplicationContext().getFilesDir().getAbsolutePath());
        Log.v("GETFILEDIR" , getApplicationContext().getExternalFilesDir("").getAbsolutePath());

        Log.v("MainAct" , "=>" + break_on_create);

        // break_on_create is static and set right after this test, so DeviceManagerInit and the
        // generator service start once per process even when the activity is created again.
        if(break_on_create)
        {
            Log.v("MainAct" , "ignore!");
        }
        else
        {
            Log.v("MainAct" , "init");
            DeviceManager.getInstance().DeviceManagerInit(builddate);
            // The menu pages, once per boot: the boot receiver cleared the generator's cache.
            startService(new Intent(this, XmlGeneratorService.class));
        }

        break_on_create = true;

        // The shared "tordenia" preferences and their editor are published through common's static
        // fields for other classes.
        common.preferences = getSharedPreferences("tordenia", MODE_PRIVATE);
        common.editor = common.preferences.edit();



        // tv and pbar must be bound before Intro's timer or the break path call
        // set_progress_and_text, which dereferences both.
        tv = (TextView)findViewById(R.id.introtext);

        tv.setText("เฮ้อ");

        pbar = (ProgressBar)findViewById(R.id.introloading);

        // The bar starts at 1 of 100; the timer then sets fixed steps such as 10, 30, 55, 70 and
        // 100 depending on the machine state.
        pbar.setProgress(1);
        pbar.setMax(100);


        Log.v("INTRO" , "init-text");
        // Tapping the status text opens SecondActivity over the boot screen.
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SecondActivity.class);
                startActivity(intent);
            }
        });

        // Tapping the progress bar finishes the activity and ends the whole process.
        findViewById(R.id.introloading).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                System.exit(0);
            }
        });

        // Assigned before EngineX.Init below, which reads it through getAppContext.
        context = getApplicationContext();

        Log.v("INTRO" , "break_start= " + break_start);
        // On the normal path Intro starts the state-polling timer. On the break path no timer
        // runs, so the screen stays at "Check water input!" with progress 0.
        if(!break_start)
        {
            PackageManager pm = getPackageManager();
            try
            {
                pm.getPackageInfo(getPackageName(), 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }


            Log.v("INTRO", "Intro-start");
            Intro();

            // The chosen bitmap is also stored in MainMenu.background_img, so the next screen can
            // reuse it without decoding it again.
            if ((DeviceManager.enable_counter_strike_mode) && (!DeviceManager.on_taldemex_vending))
            {
                MainMenu.background_img =
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.page_landscape);
                BitmapDrawable dr0 = new BitmapDrawable(MainMenu.background_img);
                mainLayout = findViewById(R.id.mainLayout);
                mainLayout.setBackground(dr0);
            }
            else
            {
                MainMenu.background_img =
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.background2);
                BitmapDrawable dr0 = new BitmapDrawable(MainMenu.background_img);
                mainLayout = findViewById(R.id.mainLayout);
                mainLayout.setBackground(dr0);
            }
            Log.v("INTRO", "Intro-set-background");
        }
        else
        {

            set_progress_and_text(0 , " Check water input!");
        }


        // Reset so the first FIRST_START or permission-failure state seen by the timer acts once.
        started = false;


        run_from_crash = false;

        String dis_restart = common.LoadKey("disable_restart");

        Log.v("INTRO" , "dis_restart=" + dis_restart);
        // Unless disable_restart contains 1, uncaught exceptions go to MyExceptionHandler, and a
        // launch marked crash=true is logged and counted through RecordCrash.
        if(!dis_restart.contains("1"))
        {
            Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
            boolean crash = getIntent().getBooleanExtra("crash", false);
            if (crash)
            {
                LogMachine.getInstance().AddLog("Crash" , " App started from crash");
                DeviceManager.getInstance().RecordCrash();
                run_from_crash = true;
            }
        }

        Log.v("INTRO" , "Exception map");
        // DeviceManager's handler setup runs even when disable_restart suppressed the default
        // handler above.
        DeviceManager.getInstance().MyExceptionHandler(this);


        // EngineX starts only when XML is enabled and module mode is off; its event callback
        // ignores every message.
        if((DeviceManager.getInstance().xml_enable) && (!DeviceManager.mode_module))
        {
            Log.v("MainAct" , "Init EngineX");
            // XmlEngineX
            EngineX.getInstance().Init(getAppContext(),  new XmlEngineX.XMLEngineInterface() {
                @Override
                public void Event(String xmldata) {

                }
            });
        }

        // mainLayout is assigned only in the non-break branch above. 0.6666 reduces sizes to about
        // two thirds, so for example 1080 becomes about 720.
        if(UIManager.getInstance().screen_type == 1)
        {
            common.scaleViewAndChildren(mainLayout, 0.6666f);
        }

        // Parents are created before their children, e.g. cfg before cfg/material_slot and refill
        // before refill/log, because plain mkdir without -p needs an existing parent.
        common.sudo("mkdir -p /mnt/sdcard/coffeevending/country");
        common.sudo("mkdir -p /mnt/sdcard/coffeevending/spiral");

        common.sudo("mkdir /mnt/sdcard/coffeevending/check_list");
        common.sudo("mkdir /mnt/sdcard/coffeevending/material");
        common.sudo("mkdir /mnt/sdcard/coffeevending/material_2");
        common.sudo("mkdir /mnt/sdcard/coffeevending/recipe");
        common.sudo("mkdir /mnt/sdcard/coffeevending/vendinglog");

        common.sudo("mkdir /mnt/sdcard/coffeevending/cfg");
        common.sudo("mkdir /mnt/sdcard/coffeevending/cfg/material_slot");
        common.sudo("mkdir /mnt/sdcard/coffeevending/cfg/material_code");

        common.sudo("mkdir /mnt/sdcard/coffeevending/refill");
        common.sudo("mkdir /mnt/sdcard/coffeevending/refill/refill_on_use");
        //refill_auto_config
        common.sudo("mkdir /mnt/sdcard/coffeevending/refill/refill_auto_config");
        common.sudo("mkdir /mnt/sdcard/coffeevending/refill/log");
        common.sudo("mkdir /mnt/sdcard/coffeevending/refill/refill_pending");

        common.sudo("mkdir /mnt/sdcard/coffeevending/record");
        common.sudo("mkdir /mnt/sdcard/coffeevending/status");
        common.sudo("mkdir /mnt/sdcard/coffeevending/record/best_seller");


        common.sudo("mkdir /mnt/sdcard/coffeevending/profile/");
        common.sudo("mkdir /mnt/sdcard/coffeevending/error_count/");
        common.sudo("mkdir /mnt/sdcard/coffeevending/vendingrecord/");
        // The nested image/image directory is deleted on every start.
        common.sudo("rm -R /mnt/sdcard/coffeevending/taldemex_project/image/image");

        common.sudo("mkdir /mnt/sdcard/coffeevending/upfile");
        common.sudo("mkdir /mnt/sdcard/coffeevending/sodalog");
        common.sudo("mkdir /mnt/sdcard/coffeevending/icelogR");
        common.sudo("mkdir /mnt/sdcard/coffeevending/sodalogR");

        // Both R log directories get the same rotation setting of 500.
        common.RotationLogSetting("icelogR" , 500);
        common.RotationLogSetting("sodalogR" , 500);


        common.sudo("mkdir /mnt/sdcard/coffeevending/web");


        common.sudo("mkdir /mnt/sdcard/coffeevending/fw_mcu_backup");
        common.sudo("mkdir /mnt/sdcard/coffeevending/firmwares");

        // The SIM and alternate-menu flags are only switched on when their file contains 1; this
        // method never switches them off.
        String sim_turn_on = common.ReadFile("sim_on");
        if(sim_turn_on.contains("1"))
        {
            DeviceManager.getInstance().setSim(true);
        }

        String alternate_menu = common.ReadFile("alternate_menu");
        if(alternate_menu.contains("1"))
        {
            DeviceManager.enable_sub_menu_can_alternate_display = true;
        }

        Log.v("MainAct" , "END");


    }

    /**
     * In module mode, coming back after a pause relaunches MainMenu as a new task and clears the
     * old one; otherwise resuming does nothing extra.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        Log.v("MainAct" , "onResume["+ DeviceManager.mode_module+"]["+ui_pause+"]");

        if(DeviceManager.mode_module)
        {

            if (ui_pause)
            {
                Log.v("MainAct" , "Wake now");

                ui_pause = false;

                Intent intent = new Intent(this.getApplicationContext(), MainMenu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        }



    }

    @Override
    protected void onPause()
    {
        super.onPause();

        ui_pause = true;
        Log.v("MainAct" , "onPause");

    }

    /**
     * Returns false only when PackageManager reports the name as unknown; it relies on the static
     * context being set.
     */
    private boolean isPackageInstalled(String packagename)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Countdown for the simulated tap in the timer. At -10 it is idle; a positive value counts
     * down one per tick and fires a tap at 0, then returns to -10.
     */
    private int time_out_click = -10;
    private int counter = 0;

    private Handler mTimerHandler = new Handler();
    private boolean started = false;
    private boolean started2 = false;


    private Timer mTimer1;
    private  LinearLayout mainLayout;

    private String app_pkg_name2 = "com.calmeria.rd.kiosk.net";
    /**
     * Number of SendCTimer1S calls to skip before any board tick runs; static, so it counts down
     * once per process.
     */
    private static int DelaySec = 15;
    /**
     * Gates the ice ticks in SendCTimer1S; false unless other code sets it.
     */
    public static boolean ice_use_1sec = false;

    /**
     * Shared by both installer flows: the first two drive two simulated taps and count_down_3 is
     * set to 3 when a flow ends.
     */
    private int count_down_sim_click = 0;
    private int count_down_sim_click_2 = 0;
    private int count_down_3 = 0;
    private boolean install_netcore = false;
    private boolean install_netcore_finish = false;
    private String firmware_netcore = "/mnt/sdcard/coffeevending/netcore/app-debug.apk";
    private int count_down_for_check_install = 60;

    private String app_pkg_name_wdt = "th.co.forth.wdt";
    private boolean install_wdt = false;
    private boolean install_wdt_finish = false;
    private String firmware_wdt = "/mnt/sdcard/coffeevending/wdt/app-debug.apk";

    /**
     * Starts a Timer whose task only posts to mTimerHandler. The Handler is created with this
     * activity on the main thread, so every state check and view update runs on the UI thread.
     */
    private void Intro() {

        mTimer1 = new Timer();
        mTt1 = new TimerTask() {
            public void run()
            {
                mTimerHandler.post(new Runnable()
                {
                    public void run()
                    {
                        Log.v("INTRO", Integer.toString(time_out_click));
                        // Example: if time_out_click were 3, ticks take it to 2, 1 and 0, the tap
                        // fires on the third tick, and the value returns to -10 so it fires once.
                        if (time_out_click > 0)
                        {
                            time_out_click--;
                        }
                        if (time_out_click == 0)
                        {
                            time_out_click = -10;
                            Log.v("INPUT", "Tap ");
                            common.sudo("input tap 630 1020");
                        }


                        // The machine state is read again on every tick, so the screen follows
                        // DeviceManager's progress without callbacks.
                        DeviceManager.MACHINE_STATE mcst = DeviceManager.getInstance().getMachineState();

                        switch (mcst) {
                            // On a read/write permission failure the activity finishes once,
                            // guarded by started; later ticks only log, since the timer keeps
                            // running.
                            case MACHINE_STATE_PERMISSION_READ_WRITE_FAIL:
                                set_progress_and_text(0, "Reboot ."+DeviceManager.getInstance().count_down_reboot);
                                if (started == false) {
                                    started = true;
                                    Log.v("INTRO", "MACHINE_STATE_FIRST_START true");
                                    finish();
                                } else {
                                    Log.v("INTRO", "MACHINE_STATE_FIRST_START");
                                }

                                break;

                            case MACHINE_STATE_INSTALL_UPDATER:
                                set_progress_and_text(0, "Install .");
                                break;
                            case MACHINE_STATE_INSTALL_UPDATER_OK:
                                set_progress_and_text(0, "Reboot ." + DeviceManager.getInstance().count_down_reboot);
                                break;
                            case MACHINE_STATE_INIT_HARDWARE:
                                set_progress_and_text(10, "Initial hardware.");
                                break;

                            case MACHINE_STATE_LOAD_CONFIG_ERROR_FILE_NOT_FOUND:
                                set_progress_and_text(30, "Load error.");
                                break;

                            // Clearing started here lets a later FIRST_START or permission failure
                            // act once more after the configuration has been loaded again.
                            case MACHINE_STATE_LOAD_CONFIG:
                                set_progress_and_text(30, "Load configuration.");
                                started = false;
                                break;
                            case MACHINE_STATE_EXTRA_FILE:
                                set_progress_and_text(20, "Found upgrade file!.");
                                break;
                            case MACHINE_STATE_DOING_EXTRA_FILE:
                                set_progress_and_text(25, "Upgrading!.");
                                break;
                            case MACHINE_STATE_COFFEE_RESTART:
                                set_progress_and_text(55, "Coffee restart.");
                                break;
                            case MACHINE_STATE_COFFEE_TEST:
                                set_progress_and_text(60, "Send test command.");
                                break;
                            case MACHINE_STATE_COFFEE_TESTING:
                                set_progress_and_text(70, "Waiting.");
                                break;

                            // All four states count as finished booting. started2 makes sure
                            // MainMenu is launched once, even though these states repeat on every
                            // tick.
                            case MACHINE_STATE_SHOW_MENU_READY_FOR_SELL://พร้อมขาย
                            case MACHINE_STATE_CHECK_CUP_WAIT_FINNISH:
                            case MACHINE_STATE_UPGRADE_APP://ปรับปรุง โปรแกรม
                            case MACHINE_STATE_MACHINE_STILL_ERROR://เครื่อง พบ ความผิด พลาด
                                set_progress_and_text(100, "Complete");
                                if (started2 == false) {
                                    started2 = true;
                                    Intent intent = new Intent(getApplicationContext(), MainMenu.class);
                                    startActivity(intent);
                                }
                                break;
                            // The first start opens AdminSetting once; started stays true until
                            // the state passes through LOAD_CONFIG.
                            case MACHINE_STATE_FIRST_START:

                                if (started == false)
                                {
                                    started = true;
                                    Log.v("INTRO", "MACHINE_STATE_FIRST_START true");

                                    Intent intent = new Intent(getApplicationContext(), AdminSetting.class);
                                    startActivity(intent);
                                } else {
                                    Log.v("INTRO", "MACHINE_STATE_FIRST_START");
                                }

                                break;

                            case MACHINE_WAITING_MDB_START :
                                set_progress_and_text(80, "Waiting..");
                                break;

                            case MACHINE_STATE_FILE_FAIL:
                                set_progress_and_text(0, "FAIL.");
                                break;

                            case MACHINE_STATE_LOAD_FROM_SERVER:
                                set_progress_and_text(0, "FAIL...");
                                break;

                            case MACHINE_STATE_DELAY_LOAD_FROM_SERVER:
                                set_progress_and_text(0, "Loading");
                                break;

                            case MACHINE_STATE_INSTALL_APP_SPIRAL:
                                set_progress_and_text(70, "Install.");
                                break;

                            case MACHINE_STATE_START_APP_SPIRAL:
                                set_progress_and_text(80, "Start.");
                                break;

                            // Ends the process; finish alone would leave the timer thread running.
                            case MACHINE_STATE_END:
                                finish();
                                System.exit(0);
                                break;

                            // Fetches this package's launch intent and starts it before exiting,
                            // so the app comes back in a fresh process; if the launch throws, the
                            // process still exits.
                            case MACHINE_STATE_RESTART_APP:
                                finish();
                                Context ctx = getApplicationContext();
                                try
                                {
                                    Intent i = ctx.getPackageManager().getLaunchIntentForPackage("com.tordenia.coffeemain");
                                    ctx.startActivity(i);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                System.exit(0);
                                break;

                            default:
                                break;
                        }


                        // The install methods set count_down_sim_click to 3. Ticks 1 to 3 count it
                        // to 0, the third tick taps and sets the second counter to 10, which drops
                        // to 9 on that same tick. Nine ticks later it reaches 0, the second tap
                        // fires and the upgrade marker is removed.
                        if (install_netcore)
                        {
                            Log.v("INSTALL", "Countdown " + count_down_sim_click + " : " + count_down_sim_click_2);

                            if (count_down_sim_click > 0) {
                                count_down_sim_click--;
                            }

                            if (count_down_sim_click == 0) {
                                count_down_sim_click = -1;
                                Log.v("INSTALL", "Sim click 1");
                                common.sudo("input tap 600 1500");
                                count_down_sim_click_2 = 10;
                            }

                            if (count_down_sim_click_2 > 0) {
                                count_down_sim_click_2--;
                            }

                            if (count_down_sim_click_2 == 0) {
                                count_down_sim_click_2 = -1;
                                Log.v("INSTALL", "Sim click 2");
                                common.sudo("input tap 450 1500");
                                common.sudo("rm /mnt/sdcard/coffeevending/netcore/need_upgrade");
                                install_netcore_finish = true;
                                count_down_3 = 3;
                                install_netcore = false;
                            }
                        }


                        // Same countdown as the netcore flow with the same shared counters, but
                        // both simulated taps hit the same point.
                        if (install_wdt)
                        {
                            Log.v("INSTALL", "Countdown wdt " + count_down_sim_click + " : " + count_down_sim_click_2);

                            if (count_down_sim_click > 0) {
                                count_down_sim_click--;
                            }

                            if (count_down_sim_click == 0) {
                                count_down_sim_click = -1;
                                Log.v("INSTALL", "Sim click 1");
                                common.sudo("input tap 600 1500");
                                count_down_sim_click_2 = 10;
                            }

                            if (count_down_sim_click_2 > 0) {
                                count_down_sim_click_2--;
                            }

                            if (count_down_sim_click_2 == 0) {
                                count_down_sim_click_2 = -1;
                                Log.v("INSTALL", "Sim click 2");
                                common.sudo("input tap 600 1500");
                                common.sudo("rm /mnt/sdcard/coffeevending/wdt/need_upgrade");
                                install_wdt_finish = true;
                                count_down_3 = 3;
                                install_wdt = false;
                            }
                        }

                    }
                });
            }
        };

        // First run after 1 ms, then every 1000 ms until the process ends or exits.
        mTimer1.schedule(mTt1, 1, 1000);
    }



    /**
     * Does nothing if the APK file is missing. Otherwise it arms the tap countdown and opens the
     * package-installer view for the file. If that launch throws, the need_upgrade marker is
     * deleted and install_netcore stays false.
     */
    private void firmware_netcore_install()
    {
        Context ctx = getApplicationContext();
        File apk2install = new File(firmware_netcore);
        if (apk2install.exists())
        {
            Log.v("INSTALL" , "Install.");

            count_down_sim_click = 3;
            count_down_sim_click_2 = -1;
            try
            {
                Intent intent3 = new Intent(Intent.ACTION_VIEW);
                intent3.setDataAndType(Uri.fromFile(new File(firmware_netcore)), "application/vnd.android.package-archive");
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent3);
                install_netcore = true;
            }
            catch (Exception ex)
            {
                common.sudo("rm /mnt/sdcard/coffeevending/netcore/need_upgrade");
            }



            return;
        }
    }

    /**
     * Same steps as the netcore installer for the wdt APK and its marker file.
     */
    private void firmware_wdt_install()
    {
        Context ctx = getApplicationContext();
        File apk2install = new File(firmware_wdt);
        if (apk2install.exists())
        {
            Log.v("INSTALL" , "Install. wdt");

            count_down_sim_click = 3;
            count_down_sim_click_2 = -1;
            try
            {
                Intent intent3 = new Intent(Intent.ACTION_VIEW);
                intent3.setDataAndType(Uri.fromFile(new File(firmware_wdt)), "application/vnd.android.package-archive");
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent3);
                install_wdt = true;
            }
            catch (Exception ex)
            {
                common.sudo("rm /mnt/sdcard/coffeevending/wdt/need_upgrade");
            }



            return;
        }
    }


    /**
     * Only logged beside the running SDK level.
     */
    private static final int CODE_MARSHMALLOW = 23;

    private static boolean registerd_receive = false;

    public static boolean break_on_create = false;
    private static boolean onDestroyFlag = false;

    /**
     * Board name from Build.BOARD, filled in at the start of onCreate and logged.
     */
    public static String boardname;

    /**
     * Returns "" when there is no telephony service, and null when the cell list is null or holds
     * no registered GSM, LTE or CDMA cell. Otherwise the dBm of the last matching registered cell
     * wins, since each match overwrites the one before. getAllCellInfo needs location permission,
     * hence the declared SecurityException.
     */
    private static String getSignalStrength(Context context) throws SecurityException {

        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return "";
        }

        String signalStrength = null;

        List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();

        Log.v("SIGNAL" , " Info "+ cellInfoList);

        if (cellInfoList != null) {
            Log.v("SIGNAL" , " Info "+ cellInfoList.size());
            for (int i = 0; i < cellInfoList.size(); i++) {
                if (cellInfoList.get(i).isRegistered()) {
                    if (cellInfoList.get(i) instanceof CellInfoGsm) {
                        CellInfoGsm cellInfogsm = (CellInfoGsm) cellInfoList.get(i);
                        CellSignalStrengthGsm cellSignalStrengthGsm = cellInfogsm.getCellSignalStrength();
                        // GSM signal strength in dBm.
                        signalStrength = String.valueOf(cellSignalStrengthGsm.getDbm());
                    } else if (cellInfoList.get(i) instanceof CellInfoLte) {
                        CellInfoLte cellInfoLte = (CellInfoLte) cellInfoList.get(i);
                        CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                        // LTE signal strength in dBm.
                        signalStrength = String.valueOf(cellSignalStrengthLte.getDbm());
                    } else if (cellInfoList.get(i) instanceof CellInfoCdma) {
                        CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfoList.get(i);
                        CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();
                        // CDMA signal strength in dBm.
                        signalStrength = String.valueOf(cellSignalStrengthCdma.getDbm());
                    }
                }
            }
        }
        return signalStrength;
    }

    public static Context getAppContext()
    {
        return context;
    }
    /**
     * Needs tv and pbar to be bound; value is on the bar's 0 to 100 scale set in onCreate.
     */
    private void set_progress_and_text(int value, String text)
    {
        pbar.setProgress(value);
        tv.setText(text);
    }

    /**
     * Static twin of isPackageInstalled that other classes can call. It depends on the static
     * context having been set by onCreate.
     */
    public static boolean isPackageInstalled2(String packagename)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * In module mode it first raises the access level to maintenance, then brings the XML engine
     * app's launcher activity to the front.
     */
    private void GotoBuy()
    {
        try
        {
            if (DeviceManager.mode_module)
            {
                DeviceManager.getInstance().SetAccessLevel(DeviceManager.ACCESS_LEVEL.MAINTANCE_ACCESS_E);
            }
            Log.v("MainAct" , "Module enable");
            Context ctx = getApplicationContext();
            // getLaunchIntentForPackage returns null when the package has no launcher entry.
            // setFlags then throws and control moves to the retry below, where a second failure is
            // dropped without a log.
            Intent i = ctx.getPackageManager().getLaunchIntentForPackage("com.XMLEngine");
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            ctx.startActivity(i);
        }
        catch (Exception e)
        {
            // Retry the launch without flags
            try
            {
                Context ctx = getApplicationContext();
                Intent i = ctx.getPackageManager().getLaunchIntentForPackage("com.XMLEngine");
                ctx.startActivity(i);
            }
            catch (Exception e1)
            {
            }
        }
    }

    /**
     * Static per-second hook. The first 15 calls only decrement DelaySec; from the 16th call on,
     * each call ticks the brewer, the ice control (when ice_use_1sec is set), the meter board and
     * the refill board in that order.
     */
    public static void SendCTimer1S()
    {
        Log.v("JNI-TRICK", "1S + "+DelaySec);

        if(DelaySec > 0)
        {
            DelaySec--;
            return;
        }



        //1Sec
        try
        {
            // Each board tick has its own try, so an exception in one is logged and the following
            // boards still tick.
            CoffeeControl.getInstance().BrewerModeForth();
        }
        catch (Exception ex)
        {
            LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(ex));
        }

        try
        {
            if (ice_use_1sec) {
                IceControl.getInstance().NewTrick();
                IceControl.getInstance().ScheduleReleaseICE();
            }
        }
        catch (Exception ex)
        {
            LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(ex));
        }


        try {
            MeterBoard.getInstance().Trick1Sec();
        }
        catch (Exception ex)
        {
            LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(ex));
        }

        try
        {
            RefillBoard.getInstance().Trick1Sec();
        }
        catch (Exception ex)
        {
            LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(ex));
        }

    }

    /**
     * Date helpers that format with the device's default locale.
     */
    static class DateUtils {

        public static String getDate(String dateFormat) {
            Calendar calendar = Calendar.getInstance();
            return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(calendar.getTime());
        }

        /**
         * SimpleDateFormat formats the boxed long as milliseconds since the epoch.
         */
        public static String getDate(String dateFormat, long currenttimemillis) {
            return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(currenttimemillis);
        }

        /**
         * Reads the modification time of the classes.dex entry in the installed APK at sourceDir.
         */
        public static long getBuildDate(Context context) {
            ZipFile zf = null;
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                zf = new ZipFile(ai.sourceDir);
                // A missing classes.dex entry gives null, and the exception it then causes is
                // caught, so the method returns 0.
                ZipEntry ze = zf.getEntry("classes.dex");
                long time = ze.getTime();
                return time;
            } catch (Exception e) {
            } finally {
                if (zf != null) {
                    try {
                        zf.close();
                    } catch (Exception e) {
                    }
                }
            }
            // 0 is returned for any failure; the zip file has already been closed in finally.
            return 0;
        }
    }



    static {
        // Runs when the class is first loaded, before any instance exists; if native-lib cannot be
        // loaded, the class fails to initialise.
        System.loadLibrary("native-lib");
    }

}
