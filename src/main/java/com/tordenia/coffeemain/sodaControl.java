/*
 * Runs the soda machine control screen. The operator can start or stop soda making, start or stop
 * freezing, and start or cancel melting of the ice bucket, while the screen mirrors live readings
 * from the shared IceControl singleton. A java.util.Timer fires every second and posts a Runnable
 * to a main-thread Handler. That Runnable copies probe values, gas pressure, carbonation state and
 * freezing times into the views, and it blinks the status button while soda is stopped. Soda
 * start/stop and the melt commands go to IceControl only after a Yes/No dialog, and keys 1 and 2
 * switch the UI between English and Thai. The lower table lists entries from the rotating soda
 * log, read once when the screen is created.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tordenia.forthlib.IceControl;
import com.tordenia.forthlib.LanguageData;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.backEndService;
import com.tordenia.forthlib.common;

import java.util.Timer;
import java.util.TimerTask;

public class sodaControl extends Activity {

    private EditText edittext_start_freezing;
    private EditText edittext_stop_freezing;
    private EditText edittext_p1;
    private EditText edittext_p2;
    private EditText edittext_pw1;
    private EditText edittext_time;
    private Button bnt_soda_cancel_melt_ice_bucket;
    private Button btn_soda_melt_ice_bucket;
    private TextView tv_text_soda_result;

    private EditText probe2w;
    private EditText Tempf;
    private EditText gasPSI;
    private EditText sodafull;

    /**
     * Owns the background thread that drives SodaTrick; it is cancelled by the back button and
     * again in onDestroy.
     */
    private Timer mTimer1;
    private TimerTask mTt1;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper; every
     * timer-driven view update goes through it because views may only be touched from that thread.
     */
    private Handler mTimerHandler = new Handler();
    private EditText probe1;
    private EditText probe2;
    private Button btStatus;
    private Button btChangelang;
    /**
     * Flips on every tick while soda is stopped, so the status button alternates between red and
     * grey, one colour per second.
     */
    private boolean blinkOn = false;
    /**
     * Counts down once per tick: 60, 59 … 1, then 0 is reset straight back to 60, so it repeats
     * every 60 ticks, roughly a minute.
     */
    private int count_down_refresh = 60;

    /**
     * On key release, key 1 selects the English slot and key 2 the Thai slot of the supported
     * languages, and the labels are then refreshed. Key presses and other keys are ignored here,
     * and the event is always passed to super afterwards so normal key handling still happens.
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        try {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_1) {
                    DeviceManager.getInstance().languageData.
                            SetLanguage(DeviceManager.getInstance().languageData.SupportLanguage[LanguageData.SLOT_ENGLISH]);
                    lang_update();
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_2) {
                    DeviceManager.getInstance().languageData.
                            SetLanguage(DeviceManager.getInstance().languageData.SupportLanguage[LanguageData.SLOT_THAI]);
                    lang_update();
                }
            }
        }catch (Exception ex)
        {
            // Exceptions from the language switch are logged only while during_test is set;
            // otherwise they are dropped, and the key still reaches super.
            if(DeviceManager.getInstance().during_test)
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soda_control);
        MainMenu.SetMainMenuActive(true);

        Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.context.getResources(), R.drawable.sodabackground);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

        final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

        mainLayout.setBackground(bitmapDrawable);

        // On screen type 1 the whole layout tree is scaled by 0.6666 (two thirds); other screen
        // types use the layout at its designed size.
        if(UIManager.getInstance().screen_type==1) {
            common.scaleViewAndChildren(mainLayout, 0.6666f);
        }

        findViewById(R.id.buttonbackInclude).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the timer before finishing so that no further ticks are scheduled;
                // onDestroy cancels it again, and Timer treats a repeated cancel as a no-op.
                mTimer1.cancel();
                finish();
            }
        });

        TextView tvs1 = (TextView)findViewById(R.id.textViewTOP);
        tvs1.setText("  "+DeviceManager.getInstanceLanguage().get_current_lang(800122).GetText()+"  ");


        btStatus = (Button)findViewById(R.id.soda_control_enable);
        btStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt asks to start (800113) or stop (800114) soda making, depending on the
                // running flag at the moment the button is pressed.
                String strMsg = DeviceManager.getInstanceLanguage().get_current_lang(800113).GetText()+"?";
                if (IceControl.getInstance().machine_soda_running) {
                    strMsg = DeviceManager.getInstanceLanguage().get_current_lang(800114).GetText()+"?";
                }

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The action follows the running flag at the moment Yes is
                                // pressed, not the value the prompt was built from.
                                if(IceControl.getInstance().machine_soda_running)
                                    IceControl.getInstance().SodaStop(" button ");
                                else IceControl.getInstance().SodaStart(" button ");
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(sodaControl.this);
                // 800020 labels the positive button and 800019 the negative one; every
                // confirmation dialog on this screen uses this same pair.
                builder.setMessage(strMsg).setPositiveButton(DeviceManager.getInstanceLanguage().get_current_lang(800020).GetText(), dialogClickListener)
                        .setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800019).GetText(), dialogClickListener).show();
            }
        });

        probe1 = (EditText)findViewById(R.id.probe1);
        probe2 = (EditText)findViewById(R.id.probe2);

        // The freezing test start and stop commands are sent immediately, without a confirmation
        // dialog.
        findViewById(R.id.soda_test_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IceControl.getInstance().SodaFreeze(true);
            }
        });

        findViewById(R.id.soda_test_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IceControl.getInstance().SodaFreeze(false);
            }
        });

        probe2w = (EditText)findViewById(R.id.probe2w);
        Tempf = (EditText)findViewById(R.id.edittext_tempf);
        gasPSI = (EditText)findViewById(R.id.edittext_gas_psi);
        sodafull = (EditText)findViewById(R.id.edittext_soda_full);

        // The timer starts here, before tv_text_soda_result and the freezing fields below are
        // looked up. This works because the first tick waits one second, and its update runs on
        // the main thread, which cannot run it until onCreate has returned.
        SodaTrick();

        // Passes false and "soda" to the backend service's send-alarm setting each time this
        // screen is created.
        backEndService.getInstance().set_send_alarm_to_server(false,"soda");

        edittext_start_freezing = (EditText)findViewById(R.id.edittext_start_freezing);
        edittext_stop_freezing = (EditText)findViewById(R.id.edittext_stop_freezing);
        edittext_time = (EditText)findViewById(R.id.edittext_time);
        edittext_p1 = (EditText)findViewById(R.id.snap_probe1);
        edittext_p2 = (EditText)findViewById(R.id.snap_probe2);
        edittext_pw1 = (EditText)findViewById(R.id.snap_probe2w);

        btn_soda_melt_ice_bucket = (Button)findViewById(R.id.soda_start_melt_ice_bucket);
        btn_soda_melt_ice_bucket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strMsg = DeviceManager.getInstanceLanguage().get_current_lang(800105).GetText()+" ?";
                // The log line is written when the button is tapped, before the operator confirms,
                // and it records MainMenu.PrivateTag.
                LogMachine.getInstance().AddLog("SODA-CTL", "start Melt Ice bucket of SODA by " + MainMenu.PrivateTag);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Recovery is requested with argument 2. The timer passes the same
                                // value to GetStringSodaRecoveryResult, so the result of this
                                // request appears in tv_text_soda_result on the following ticks.
                                IceControl.getInstance().SodaRecovery(2);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(sodaControl.this);
                builder.setMessage(strMsg).setPositiveButton(DeviceManager.getInstanceLanguage().get_current_lang(800020).GetText(), dialogClickListener)
                        .setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800019).GetText(), dialogClickListener).show();
            }
        });

        bnt_soda_cancel_melt_ice_bucket = (Button)findViewById(R.id.soda_cancel_melt_ice_bucket);
        bnt_soda_cancel_melt_ice_bucket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strMsg = DeviceManager.getInstanceLanguage().get_current_lang(800106).GetText()+" ?";
                // As with melting, this is logged on tap, whether or not Yes is then chosen.
                LogMachine.getInstance().AddLog("SODA-CTL", " CancelMelt Ice bucket of SODA by " + MainMenu.PrivateTag);

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                IceControl.getInstance().SodaCancelMeltBucket();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(sodaControl.this);
                builder.setMessage(strMsg).setPositiveButton(DeviceManager.getInstanceLanguage().get_current_lang(800020).GetText(), dialogClickListener)
                        .setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800019).GetText(), dialogClickListener).show();
            }
        });

        tv_text_soda_result = (TextView)findViewById(R.id.soda_melt_result);

        // Static labels are set here and again whenever key 1 or 2 changes the language;
        // timer-driven texts pick up a new language on their next tick.
        lang_update();
        // The log table is filled once per creation and is not refreshed by the timer.
        ShowList();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops new ticks, and clearing the handler queue drops any update
        // that was already posted but not yet run, so no update touches views after destruction.
        if (mTimer1 != null) mTimer1.cancel();
        mTimerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Schedules a repeating task that first runs after 1 s and then every 1 s. The task body only
     * posts a Runnable to mTimerHandler, so all reads of IceControl and all view updates happen on
     * the main thread.
     */
    private void SodaTrick()
    {
        mTimer1 = new Timer();
        mTt1 = new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_text_soda_result.setText(" "+IceControl.getInstance().GetStringSodaRecoveryResult(2));
                        // Running shows a solid green button with black text and label 800102.
                        // Stopped shows white text on a background that alternates grey and red
                        // via blinkOn, with label 800100.
                        if(IceControl.getInstance().machine_soda_running)
                        {
                            btStatus.setTextColor(0xFF000000);
                            btStatus.setBackgroundColor(0xFF00FF00);
                            btStatus.setText("  "+DeviceManager.getInstanceLanguage().get_current_lang(800102).GetText()+"  ");
                        }
                        else
                        {
                            if(blinkOn)
                            {
                                blinkOn = false;
                                btStatus.setTextColor(0xFFFFFFFF);
                                btStatus.setBackgroundColor(0xFF888888);
                            }
                            else
                            {
                                blinkOn = true;
                                btStatus.setTextColor(0xFFFFFFFF);
                                btStatus.setBackgroundColor(0xFFFF0000);
                            }

                            btStatus.setText("  "+DeviceManager.getInstanceLanguage().get_current_lang(800100).GetText()+"  ");
                        }

                        probe1.setText("Probe1 = "+IceControl.getInstance().soda_machine.probe1);
                        probe2.setText("Probe2 = "+IceControl.getInstance().soda_machine.probe2);
                        probe2w.setText("Water probe = "+IceControl.getInstance().soda_machine.probe1_water);
                        // Temperature is shown with two decimals, e.g. 3.456 becomes 3.46. The %d
                        // used for GasPSI requires an integral value, or String.format throws.
                        Tempf.setText( String.format(DeviceManager.getInstanceLanguage().get_current_lang(800108).GetText()+" %.2f",IceControl.getInstance().soda_machine.tempf));

                        if(IceControl.getInstance().soda_machine.full_carbonate)
                            sodafull.setText(DeviceManager.getInstanceLanguage().get_current_lang(800110).GetText());
                        else sodafull.setText(DeviceManager.getInstanceLanguage().get_current_lang(800109).GetText());
                        gasPSI.setText( String.format(DeviceManager.getInstanceLanguage().get_current_lang(800111).GetText()+" %d PSI",IceControl.getInstance().GasPSI));

                        // While dt_start_freezing is null, the 800115 text followed by "..." is
                        // shown in place of a date.
                        if(IceControl.getInstance().dt_start_freezing==null)
                        {
                            edittext_start_freezing.setText(DeviceManager.getInstanceLanguage().get_current_lang(800115).GetText()+"...");
                        }
                        else
                        {
                            edittext_start_freezing.setText(common.GetDateString(IceControl.getInstance().dt_start_freezing));
                        }


                        // With no end time, every field derived from it (stop time, duration and
                        // the three snapshot probes) shows the 800115 placeholder.
                        if(IceControl.getInstance().dt_end_freezing==null)
                        {
                            edittext_stop_freezing.setText(DeviceManager.getInstanceLanguage().get_current_lang(800115).GetText()+"...");
                            edittext_time.setText(DeviceManager.getInstanceLanguage().get_current_lang(800115).GetText()+"...");
                            edittext_p1.setText(DeviceManager.getInstanceLanguage().get_current_lang(800115).GetText()+"...");
                            edittext_p2.setText(DeviceManager.getInstanceLanguage().get_current_lang(800115).GetText()+"...");
                            edittext_pw1.setText(DeviceManager.getInstanceLanguage().get_current_lang(800115).GetText()+"...");
                        }
                        else
                        {
                            edittext_stop_freezing.setText(common.GetDateString(IceControl.getInstance().dt_end_freezing));

                            if(IceControl.getInstance().dt_start_freezing!=null)
                            {
                                long lstart = IceControl.getInstance().dt_start_freezing.getTime();
                                long lend = IceControl.getInstance().dt_end_freezing.getTime();
                                // Duration and snapshot probes are shown only when the end is
                                // later than the start. For example, start 10:00 and end 10:25
                                // shows time_min, which is read from IceControl rather than
                                // computed from lstart and lend. If the start is later than the
                                // end, the duration shows the placeholder and the snapshot fields
                                // keep whatever they showed before.
                                if(lend>lstart)
                                {
                                    edittext_time.setText(DeviceManager.getInstanceLanguage().get_current_lang(800117).GetText()+" "+IceControl.getInstance().time_min+" "+DeviceManager.getInstanceLanguage().get_current_lang(800116).GetText());
                                    edittext_p1.setText("Probe1 = "+IceControl.getInstance().snap_soda_probe1);
                                    edittext_p2.setText("Probe2 = "+IceControl.getInstance().snap_soda_probe2);
                                    edittext_pw1.setText("Water probe = "+IceControl.getInstance().snap_soda_water_probe1);
                                }
                                else
                                {
                                    edittext_time.setText(DeviceManager.getInstanceLanguage().get_current_lang(800115).GetText()+"...");
                                }
                            }
                            else
                            {
                                edittext_time.setText(DeviceManager.getInstanceLanguage().get_current_lang(800115).GetText()+"...");;
                                // An end without a start is cleared on the shared IceControl, so
                                // from the next tick on this screen takes the no-end branch and
                                // all derived fields show the placeholder.
                                IceControl.getInstance().dt_end_freezing = null;
                            }
                        }

                        if(count_down_refresh > 0){

                            count_down_refresh-=1;
                            if(count_down_refresh==0)
                            {
                                count_down_refresh=60;

                            }
                        }

                    }
                });
            }
        };
        mTimer1.schedule(mTt1, 1000, 1000);
    }

    /**
     * When Thai is the display language the text is returned unchanged. Otherwise the three Thai
     * words are replaced with "to", "Minute" and "Time", and any other Thai text stays as it is.
     */
    private String ConvertLang(String str) {
        if (DeviceManager.getInstanceLanguage().CurrentShowLanguageIndex == LanguageData.SLOT_THAI)
            return str;
        String outs = str;
        outs = outs.replace("ถึง", "to");
        outs = outs.replace("นาที", "Minute");
        outs = outs.replace("ระยะ", "Time");
        return outs;
    }

    /**
     * Reads the soda log with common.RotationLogReadFile, calling it with false for the first
     * entry and with true for each following one. Each entry becomes a row_monitor row in the
     * table, which is emptied first so that repeated calls do not duplicate rows.
     */
    public void ShowList() {
        try {
            String strl = common.RotationLogReadFile("/sodalog/", false);
            TableLayout tbl;
            View v1;
            TextView tv;
            int i = 0;
            tbl = (TableLayout) findViewById(R.id.soda_data_list_here);
            tbl.removeAllViews();
            Log.v("SODA-LOG",strl);
            // The first entry is added as a row even when it is empty; only after that does an
            // empty read end the listing.
            v1 = getLayoutInflater().inflate(R.layout.row_monitor, null);
            tv = (TextView) v1.findViewById(R.id.one_line_text);
            tv.setText(ConvertLang(strl));
            tbl.addView(v1);
            // i counts rows after the first, and the loop ends on the first empty read or once i
            // passes 30, so at most 32 rows appear. For example, with entries A, B, C and then an
            // empty read, rows A, B and C are shown and the next pass returns.
            do {
                if (strl.length() <= 0) {
                    return;
                } else {
                    LayoutInflater inflater = getLayoutInflater();
                    strl = common.RotationLogReadFile("/sodalog/", true);
                    Log.v("SODA-LOG",strl);
                    if (strl.length() > 0) {
                        v1 = inflater.inflate(R.layout.row_monitor, null);
                        tv = (TextView) v1.findViewById(R.id.one_line_text);
                        tv.setText(ConvertLang(strl));
                        tbl.addView(v1);
                        i++;
                    }
                }
            } while (i <= 30 && strl != null);
        }catch (Exception ex)
        {
            // Any exception stops the listing and is logged regardless of test mode; rows already
            // added stay in the table.
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    /**
     * Sets the text of seven views from language ids through MainMenu.SetLangToResoruce. Only
     * these fixed labels are handled here; the texts driven by the timer are rebuilt by SodaTrick
     * on every tick.
     */
    public void lang_update()
    {
        MainMenu.SetLangToResoruce(this,R.id.soda_test_start,800103);
        MainMenu.SetLangToResoruce(this,R.id.soda_test_stop,800104);
        MainMenu.SetLangToResoruce(this,R.id.soda_start_melt_ice_bucket,800105);
        MainMenu.SetLangToResoruce(this,R.id.soda_cancel_melt_ice_bucket,800106);
        MainMenu.SetLangToResoruce(this,R.id.txt_soda_last_string,800112);
        MainMenu.SetLangToResoruce(this,R.id.txt_soda_start_make_soda,800113);
        MainMenu.SetLangToResoruce(this,R.id.txt_soda_stop_make_soda,800114);
    }

}
