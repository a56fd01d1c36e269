/*
 * Shows which vending class profile is running, with its status, and lets the operator change it,
 * either by picking a settings file or by typing a code into a prompt. onCreate binds the views
 * and wires the back and change buttons. It then starts a one-second Timer whose task posts to a
 * main-thread Handler, so the status text is rewritten on the UI thread from the stage that
 * DeviceManager's profile reports. A picked file comes back through onActivityResult, is read and
 * tested as JSON, and only then is handed to the hardware channel. When the stage reaches
 * change-complete the screen finishes itself, and onDestroy stops the timer and drops pending
 * posts.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordenia.forthlib.FileUtils;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.common;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ProfileRunningOld extends Activity {
    Button btChange = null;
    TextView tvShowVendingClassName = null;
    TextView tvShowVendingClassDes1 = null;
    TextView tvShowVendingClassDes2 = null;
    TextView tvShowVendingClassDes3 = null;
    TextView tvShowProfile = null;
    TextView tvShowProfileExt = null;
    TextView tvShowProfileBegin = null;
    TextView tvShowProfileEnd = null;
    TextView tvShowProfileBuildDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_running_old);
        MainMenu.SetMainMenuActive(true);

        // Wraps the background bitmap held statically by MainMenu, so this screen shows the same
        // background as the others that read it.
        BitmapDrawable d = new BitmapDrawable(MainMenu.background_img);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setBackground(d);


        TextView tp =(TextView)findViewById(R.id.textViewTOP);
        tp.setText("Profile.");

        try {
            // The cast is guarded: if the id resolves to a view that is not a TextView, the
            // exception is swallowed and the field stays null.
            tvShowProfileExt = (TextView) findViewById(R.id.show_profile_running_name_ext);
        } catch (Exception ex) {
        }
        tvShowProfileBegin = (TextView) findViewById(R.id.show_profile_begin_date);
        tvShowProfileEnd = (TextView) findViewById(R.id.show_profile_end_date);
        tvShowProfileBuildDate = (TextView) findViewById(R.id.show_profile_build_date);

        // Display profile name
        try {
            tvShowVendingClassName = (TextView) findViewById(R.id.show_vending_class);
            // Any exception here, for example from there being no current running profile, is
            // swallowed by the empty catch, so the label keeps its layout text and gets no tap
            // handler.
            tvShowVendingClassName.setText("Class \"" + DeviceManager.getInstance().getInstanceProfile().getCurrentRunning().name + "\"");
            tvShowVendingClassName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the running profile again at tap time, so the toast shows the key of
                    // whatever profile is current then, not necessarily the one named on the
                    // label.
                    Toast.makeText(MainActivity.getAppContext(), "KEY=" + DeviceManager.getInstance().getInstanceProfile().getCurrentRunning().key, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ex) {
        }

        // Back button
        final View bBack = findViewById(R.id.buttonbackInclude);
        bBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // "Change profile" button handler.
        btChange = (Button)findViewById(R.id.btnChangeprofile);
        btChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With hardware_map_enable set, the change is made by picking a file; otherwise it
                // goes through the typed-code prompt in popup_password.
                if (DeviceManager.hardware_map_enable){
                    try {
                        Intent intent = new Intent();
                        // Any MIME type may be picked; whether the content is usable is decided
                        // only after reading, in onActivityResult.
                        intent.setType("*/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Request code 123 must match the value tested in onActivityResult, or the
                        // picked file is ignored.
                        startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
                    }
                    catch (Exception ex) {
                        Log.v("PF-SET", Log.getStackTraceString(ex));
                    }
                }
                else {
                    popup_password(0);
                }
            }
        });

        // Polling starts before the optional scaling below and runs until onDestroy or a completed
        // change.
        profileUpdateUI();

        if (UIManager.getInstance().screen_type == 1) {
            // Screen type 1 gets the same 0.6666 scaling that RecipeSetting applies to its layout.
            common.scaleViewAndChildren(mainLayout, (float) 0.6666);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // A cancelled pick returns a result code other than RESULT_OK, so nothing is read and no
        // dialog appears.
        if (requestCode == 123 && resultCode == RESULT_OK){  //data.getData return the content URI for the selected file
            Uri selectedfile = data.getData();
            // If getFile yields null, the first log call inside the try throws, and the user sees
            // the "cannot be read" toast.
            File file = com.tordenia.forthlib.FileUtils.getFile(ProfileRunningOld.this,selectedfile);

            String cont = "";
            try {
                Log.v("PF-SET","selectedfile ["+file.getName()+"]");
                Log.v("PF-SET","selectedfile ["+file.getPath()+"]");
                // The whole file is read into one string, so the JSON test below can check it as a
                // single document.
                cont = common.ReadFileAlternate(file.getPath(),file.getName(),true);  //Read source file.
                Log.v("PF-SET","\r\n"+cont+"\r\n");
                // Only content that passes json_test is forwarded, and UpdateFileSetting is given
                // the file path rather than the text just read.
                if (common.json_test(cont) == true) {
                    DeviceManager.getInstance().getInstanceSetting().hwChannel.UpdateFileSetting(file.getPath(), true);
                }
                else {
                    // Neither button does anything beyond the dialog's own dismissal, so the
                    // dialog only reports the rejected file.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                            }
                        }
                    };
                    // Here this is the activity itself, not an anonymous listener, which is the
                    // context a dialog needs.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("File incorrect!")
                            .setNegativeButton("รับทราบ", dialogClickListener)
                            .show();
                }
            }
            catch (Exception ex) {
                // Read or update failures are logged and reported with a toast.
                Log.v("EXCP",Log.getStackTraceString((ex)));
                // Read or parse failures, and failures inside UpdateFileSetting, all end here with
                // the same toast.
                Toast.makeText(this, "File cannot be read!", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so that no new Runnable can be posted. Pending ones are
        // then removed from the Handler before the activity is torn down, so none touches a
        // destroyed view.
        ClearTimer();
        mTimerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created together in profileUpdateUI and cancelled together in ClearTimer.
     */
    private Timer mTimer1;
    private TimerTask mTt1;
    /**
     * Built in a field initializer, so it is bound to the main thread's looper. That lets the
     * Timer thread hand work to the UI thread.
     */
    private Handler mTimerHandler = new Handler();

    private void ClearTimer(){
        // mTt1 is always assigned alongside mTimer1, so it is non-null whenever this test passes.
        // Neither is cleared afterwards, and calling cancel twice on them is harmless.
        if(mTimer1 != null) {
            mTimer1.cancel();
            mTt1.cancel();
            Log.v("TIMER","Cancel ");
        }
    }

    private void profileUpdateUI() {
        // Cancelling first means a second call replaces the running timer instead of adding a
        // second one that posts in parallel.
        ClearTimer();
        mTimer1 = new Timer();
        mTt1 = new TimerTask() {
            public void run() {
                // TimerTask.run executes on the Timer's own thread, so all view work is posted to
                // the main-thread Handler.
                mTimerHandler.post(new Runnable() {
                    public void run() {
                        // The view is looked up on every tick, and each case checks for null, so a
                        // layout without this id just shows no status.
                        TextView tv = (TextView) findViewById(R.id.txtProfileStatus);
                        // Stages not listed here leave the status text unchanged until a listed
                        // stage arrives.
                        switch (DeviceManager.getInstance().getInstanceProfile().GetStage()) {
                            case MACHINE_PROFILE_INIT:
                                if (tv != null)
                                    tv.setText("Init");
                                break;
                            case MACHINE_PROFILE_IDE:
                                if (tv != null)
                                    tv.setText("idle ( running ok ) [" + DeviceManager.getInstance().getInstanceProfile().getCurrentRunning().skey+"]");
                                break;
                            case MACHINE_PROFILE_NEW_INSTALL_PROFILE:
                                if (tv != null)
                                    tv.setText("New install profile");
                                break;
                            case MACHINE_PROFILE_CHANGE_AND_CHECK_1:
                                if (tv != null)
                                    tv.setText("Checking");
                                break;
                            case MACHINE_PROFILE_CHANGE_2:
                                if (tv != null)
                                    tv.setText("" + DeviceManager.getInstance().getInstanceProfile().get_status());
                                break;
                            case MACHINE_PROFILE_CHANGE_COMPLETE:
                                // The flag is set before finish so that code reading it after this
                                // screen closes sees it. The timer keeps running until onDestroy
                                // cancels it.
                                UIManager.getInstance().flagGotoDisplay = true;
                                finish();
                                break;
                            case MACHINE_PROFILE_CHANGE_ERROR:
                                if (tv != null)
                                    tv.setText("Change profile error" + DeviceManager.getInstance().getInstanceProfile().get_error());
                                break;
                        }
                    }
                });
            }
        };
        // The first run comes after 1 ms, then once every 1000 ms.
        mTimer1.schedule(mTt1, 1, 1000);
    }

    /**
     * Password prompt used when hardware_map_enable is off. Typed text is matched by prefix, and
     * the part after the prefix is tried as the new vending class.
     */
    private void popup_password(int id) {

        // Inflated with a null root because the dialog supplies the parent once the view is set on
        // it.
        LayoutInflater li = LayoutInflater.from(ProfileRunningOld.this);
        View promptsView = li.inflate(R.layout.password_prom, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                ProfileRunningOld.this);

        // set password prompt view to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            // Because the dialog is not cancelable, only this button or Cancel
                            // closes it.
                            public void onClick(DialogInterface dialog,int id) {
                                String s = userInput.getText().toString();
                                Log.v("VDPF","POPUP return "+s);
                                // A matched prefix is stripped, and the remainder is the class
                                // key, so typing a three-character prefix followed by A12 requests
                                // class A12.
                                if (s.startsWith("tom") == true) {
                                    String skey = s.substring(3);
                                    // A successful switch is only logged here, and the status line
                                    // shows its progress on later timer ticks. A refusal opens the
                                    // DisplayPOPUP dialog.
                                    if (DeviceManager.getInstance().getInstanceProfile().setVendingClass(skey) == true) {
                                        LogMachine.getInstance().AddLog("PROFILE", "Change to [" + skey + "]");
                                    }
                                    else {
                                        DisplayPOPUP("ไม่สามารถเปลี่ยนได้!!");
                                    }
                                }
                                else if (s.startsWith("top") == true) {

                                }
                                else if (s.startsWith("vd") == true) {
                                    // This prefix is two characters long, so two are stripped
                                    // before the key is passed to setVendingClass. Input matching
                                    // no prefix closes the dialog with no change.
                                    String skey = s.substring(2);
                                    if (DeviceManager.getInstance().getInstanceProfile().setVendingClass(skey) == true) {
                                        LogMachine.getInstance().AddLog("PROFILE", "Change to [" + skey + "]");
                                    }
                                    else {
                                        DisplayPOPUP("ไม่สามารถเปลี่ยนได้!!");
                                    }
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    private void DisplayPOPUP(String s) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog has no buttons and is cancelable by default, so back or a tap outside it
        // closes it.
        builder.setMessage("ไม่สามารถเปลี่ยนได้!")
                .show();
    }
}
