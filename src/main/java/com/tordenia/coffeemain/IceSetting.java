/*
 * Runs the service screen for the ice module. On creation it builds the layout and wires its
 * buttons to commands on the shared IceControl singleton. It also starts a one-second Timer whose
 * task posts Refresh back onto the main thread through mTimerHandler, so live readings such as
 * weight, temperature, fault text, fill percent and rates are redrawn there. Lines from
 * IceControl's parse listener and from local actions go through add_to_list into loglist, newest
 * first, for the ListView. The maintenance flag, switched by one button, stops ice production and
 * makes ShowNewMenu reveal the hardware-test buttons; leaving by the back button while it is set
 * starts production again. onDestroy cancels the timer, drops queued refreshes and detaches the
 * listener.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tordenia.forthlib.IceControl;
import com.tordenia.forthlib.LanguageData;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.backEndService;
import com.tordenia.forthlib.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity showing the ice-module service screen; it holds no model of its own and reads and
 * writes IceControl fields directly on each tick and click.
 */
public class IceSetting extends Activity {

    /**
     * True only between the maintenance button turning it on and either that button or the back
     * button turning it off. ShowNewMenu reads it to pick which buttons are visible, and the back
     * button reads it to decide whether ice production must be started again.
     */
    private boolean maintenance = false;
    private String compressor_select = null;
    private int compressor_select_idx = 0;
    /**
     * Countdown of Refresh ticks between weight requests in the Forth ice mode. The field starts
     * at 0, so the first Forth-mode tick sends a request at once.
     */
    private int counter_we;

    /**
     * Five view ids, looked up in order into btn_type. Indexes 0 to 3 are btnICEValue_21 to _24
     * and index 4 is btnICEValue_20. Only index 0 gets a click handler and a label from Refresh.
     */
    private int[] res_id;
    private Button[] btn_type;
    /**
     * Rebuilt on every click of the percent-reset button. Its four positions line up with the four
     * cases of the item switch in that dialog.
     */
    private String[] list_percent_ice;

    /**
     * Set once in onCreate to the module status summary: no module list, waiting for a version, or
     * version and matched config.
     */
    private TextView tv_show_ice_data;

    private int count_down_for_change_compress_type =5;
    private Button btn_compress_type;

    //test ice loop
    private boolean ice_testing = false;
    /**
     * Button whose label alternates between " start" and " stop " as ice_testing flips. Each press
     * sends the bucket start-loop or stop-loop command to match.
     */
    private Button btnIceLoopTest;
    private Button get_last_status;
    /**
     * Filled from IceControl.ice_last_string_status on every Refresh. The status button briefly
     * writes a placeholder into it first.
     */
    private TextView ice_last_status;

    /**
     * Enable/disable button for the ice module. IceDisableRefresh gives it a green label when the
     * module is enabled and a red one when disabled.
     */
    private Button btIceDisable = null;

    /**
     * Each toggle holds the value sent on the next click of its button and is then inverted. The
     * first click therefore sends true, the second false, and so on. Nothing reads the hardware
     * state back, so the toggle stays in this screen's memory only.
     */
    private boolean toggle_peeling=true;
    private boolean toggle_compress=true;
    private boolean toggle_walter=true;

    private int offset_ice_start=1;

    /**
     * ListView showing loglist through mAdapter.
     */
    ListView ice_list1 = null;
    SimpleAdapter adapterMDBList1 = null;

    private Button btChangelang;

    private Button btmaintenance;

    private ArrayAdapter mAdapter;
    /**
     * Backing list for mAdapter. add_to_list inserts at index 0, so the newest message is the top
     * row. It must only be changed on the UI thread, because the adapter reads it while drawing.
     */
    private List<String> loglist = new ArrayList<String>();

    /**
     * mTimer1 runs mTt1 on its own background thread. mTimerHandler is created together with the
     * activity, on the main thread, and brings each tick back there so Refresh can touch views.
     */
    private TimerTask mTt1;
    private Timer mTimer1;
    private Handler mTimerHandler = new Handler();
    private Typeface mTypeface;


    /**
     * Keyboard shortcuts for the UI language. Releasing key 1 selects the English slot and
     * releasing key 2 the Thai slot; lang_update then relabels the screen. Only ACTION_UP is
     * checked, so one press switches once. The event is always passed on to super, so normal key
     * handling still happens. Exceptions are logged only while DeviceManager.during_test is set;
     * otherwise they are dropped silently.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_1) {
                    DeviceManager.getInstance().languageData.SetLanguage(DeviceManager.getInstance().languageData.SupportLanguage[LanguageData.SLOT_ENGLISH]);
                    lang_update();

                } else if (event.getKeyCode() == KeyEvent.KEYCODE_2) {
                    DeviceManager.getInstance().languageData.SetLanguage(DeviceManager.getInstance().languageData.SupportLanguage[LanguageData.SLOT_THAI]);
                    lang_update();
                }
            }
        } catch (Exception ex) {
            if (DeviceManager.getInstance().during_test) {

                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Second step of serial editing, shown after the format checks pass. Only OK writes the new
     * serial through IceControl, tagged with MainMenu.PrivateTag. No negative button is added, so
     * backing out means dismissing the dialog, which writes nothing.
     */
    private void popup_set_serial_confirm(final String new_sn) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        IceControl.getInstance().set_serial_number_ice_module(new_sn, MainMenu.PrivateTag);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Serial number " + new_sn + " Confirm?").setPositiveButton("OK", dialogClickListener)

                .show();
    }

    /**
     * Shows a validation message with a single OK button. The listener takes no action, so
     * pressing OK only closes the dialog.
     */
    private void popup_show_error_serial(String message) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton("OK", dialogClickListener)

                .show();
    }


    /**
     * Builds the whole screen. It starts the refresh timer, sets up the title and serial editor,
     * wires every button, shows the module status and finally applies the language strings. Most
     * wiring sits in one try block: an exception there is only logged, and any button after the
     * failing line is left without a listener. The code after the catch still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ice_setting);

        MainMenu.SetMainMenuActive(true);

        // Decoded from MainActivity.context resources, not this activity's, and wrapped as a
        // BitmapDrawable for the main layout background.
        Bitmap bmp = BitmapFactory.decodeResource(MainActivity.context.getResources(), R.drawable.icebackground);//背景圖片
        BitmapDrawable ld = new BitmapDrawable(bmp);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setBackground(ld);

        // Back button. The timer is cancelled first so no Refresh is posted while the activity
        // finishes. If maintenance was on, compressor and peeler are switched off and IceStart and
        // MachineUpdate are called. This undoes the IceStop that entering maintenance issued.
        findViewById(R.id.buttonback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimer1.cancel();
                if (maintenance == true) {
                    IceControl.getInstance().CompresserCTL(false);
                    IceControl.getInstance().PeelCTL(false);
                    IceControl.getInstance().IceStart( " back from maintenace mode");
                    IceControl.getInstance().MachineUpdate();
                }
                maintenance = false;
                finish();
            }

        });

        // Screen type 1 shrinks the whole layout tree to two thirds. For example, a 300 px wide
        // button becomes about 200 px.
        if (UIManager.getInstance().screen_type == 1) {
            common.scaleViewAndChildren(mainLayout, 0.6666f);
        }

        try {
            // Started before the views below are bound. The 1 ms first tick is only posted to the
            // main thread's queue, which is still busy running onCreate. So the first Refresh runs
            // after onCreate returns, once btn_type and the other views exist.
            IceSettingSchdule();//start

            TextView tvtop = (TextView) findViewById(R.id.textViewTOP);
            tvtop.setText("ICE ");

            // The serial number is shown, and long-press editing is installed, only when
            // IceControl already holds a non-empty serial.
            if (IceControl.getInstance().serial_number_ice_module != null && IceControl.getInstance().serial_number_ice_module.length() > 0) {
                tvtop.setText("ICE sn:" + IceControl.getInstance().serial_number_ice_module);

                tvtop.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        LayoutInflater li = LayoutInflater.from(IceSetting.this);
                        View promptsView = li.inflate(R.layout.number_prom2, null);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                IceSetting.this);

                        alertDialogBuilder.setView(promptsView);

                        final EditText userInput = (EditText) promptsView
                                .findViewById(R.id.editTextDialogUserInput);

                        final TextView showtitle = (TextView) promptsView
                                .findViewById(R.id.textView1);

                        // The shared prompt layout has a checkbox that this dialog does not use,
                        // so it is removed from the layout.
                        promptsView.findViewById(R.id.cb_negative_on).setVisibility(android.view.View.GONE);

                        LogMachine.getInstance().AddLog("ICE-SN", " " + MainMenu.PrivateTag + " Click ");

                        showtitle.setText("Serial number");

                        // Opens the number keypad, pre-filled with the current serial and fully
                        // selected, so typing replaces it rather than appending.
                        userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        userInput.setText(IceControl.getInstance().serial_number_ice_module);

                        userInput.selectAll();

                        // Not cancelable, so only OK or Cancel can close the prompt.
                        alertDialogBuilder.setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                String str = userInput.getText().toString();
                                                Log.v("ICE-SN", "INPUT STRING " + str);

                                                try {

                                                    // serial number must be 11 digits
                                                    if (str.length() == 11) {
                                                        // After the length check, this regex ensures all 11
                                                        // characters are ASCII digits. For example,
                                                        // "1234567890a" passes the length test but fails
                                                        // here with "Number only.", while "123" fails the
                                                        // length test. A valid entry goes on to the
                                                        // confirmation dialog rather than being written
                                                        // straight away.
                                                        if (str.matches("^[0-9]*$")) {
                                                            popup_set_serial_confirm(str);
                                                        } else {
                                                            popup_show_error_serial("Number only.");
                                                        }

                                                    } else {
                                                        popup_show_error_serial("Length 11 number only.");
                                                    }
                                                } catch (Exception ex) {

                                                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                                                }
                                                // Runs for valid and invalid entries alike.
                                                userInput.clearFocus();

                                            }
                                        })
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();

                                            }
                                        });

                        // create an alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                        // Returning false reports the long press as not consumed.
                        return false;
                    }
                });

            }

            // The order here fixes what each btn_type index means. All five start with empty text,
            // and later code labels only index 0.
            res_id = new int[5];
            res_id[0] = R.id.btnICEValue_21;
            res_id[1] = R.id.btnICEValue_22;
            res_id[2] = R.id.btnICEValue_23;
            res_id[3] = R.id.btnICEValue_24;
            res_id[4] = R.id.btnICEValue_20;

            btn_type = new Button[res_id.length];
            for (int i = 0; i < res_id.length; i++) {
                btn_type[i] = (Button) findViewById(res_id[i]);
                btn_type[i].setText("");
            }

            // Minimum-percent picker. The chosen position indexes both IceControl.ice_low_string
            // and IceControl.ice_low_int, so those two arrays must stay the same length and order.
            btn_type[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(IceSetting.this);
                    builder.setTitle(DeviceManager.getInstanceLanguage().get_current_lang(800053).GetText());
                    builder.setItems(IceControl.ice_low_string, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            IceControl.getInstance().set_percent_min_to_disable(IceControl.ice_low_int[which],"by "+MainMenu.PrivateTag);

                        }
                    });
                    builder.setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800021).GetText(), null);
                    builder.create();
                    builder.show();
                }
            });

            // Entering maintenance calls IceStop and MachineUpdate, then shows the test buttons.
            // Leaving sends the "restart." command through __cmd_process instead of IceStart.
            // ShowNewMenu runs after the flag changes so visibility follows the new state.
            btmaintenance = (Button) findViewById(R.id.btnICEMaintenance);
            btmaintenance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (maintenance == false) {
                        maintenance = true;
                        IceControl.getInstance().IceStop(" by maintenace");
                        IceControl.getInstance().MachineUpdate();
                        ShowNewMenu();
                        btmaintenance.setText("Maintenance Off");
                    } else {
                        maintenance = false;
                        btmaintenance.setText("Maintenance On");
                        IceControl.getInstance().__cmd_process("restart.", " Turn off maintenace");
                        ShowNewMenu();
                    }
                }
            });

            findViewById(R.id.btnICEUpgarde).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IceControl.getInstance().OverrideUpgrade();

                }
            });

            // Sends Clear to the module and notes it in the on-screen log.
            findViewById(R.id.btnICE0_9).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IceControl.getInstance().Clear();
                    add_to_list("Clear!");
                }
            });

            findViewById(R.id.btnICE0_23).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IceControl.getInstance().ForceRestart();
                    add_to_list("Restart machine!");
                }
            });

            // The two cold-system buttons act as a radio pair. Refresh colours the selected one
            // green within a second, based on IceControl.IceWaterInputWithColdSystem.
            findViewById(R.id.bt_ice_water_cold_system_not).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IceControl.getInstance().SetIceWaterInputWithColdSystem(false,"by "+MainMenu.PrivateTag);
                }
            });

            findViewById(R.id.bt_ice_water_cold_system_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IceControl.getInstance().SetIceWaterInputWithColdSystem(true,"by "+MainMenu.PrivateTag);
                }
            });

            // Sends the stored toggle value first and then flips it. A first press sends true and
            // the next sends false.
            findViewById(R.id.btnICEPeeling).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IceControl.getInstance().PeelCTL(toggle_peeling);
                    if (toggle_peeling==false){
                        toggle_peeling=true;
                    }else{
                        toggle_peeling=false;
                    }


                }
            });

            findViewById(R.id.btnICECompress).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IceControl.getInstance().CompresserCTL(toggle_compress);
                    if (toggle_compress==false){
                        toggle_compress=true;
                    }else{
                        toggle_compress=false;
                    }
                }
            });

            findViewById(R.id.btnICEWalterPump).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IceControl.getInstance().WalterPump(toggle_walter);
                    if (toggle_walter==false){
                        toggle_walter=true;
                    }else{
                        toggle_walter=false;
                    }
                }
            });

            // Passes 20 to SolenoidDoorICE on every press, with no confirmation.
            findViewById(R.id.btnICEDoorSolin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    IceControl.getInstance().SolenoidDoorICE(20);

                }
            });

            // Self test, tagged with the reason "test page".
            findViewById(R.id.btnICESelfTestAll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    IceControl.getInstance().SelfTest("test page");

                }
            });

            // Calibration follows one of two flows depending on the module mode. In Forth mode, a
            // confirmation is followed by SetZero, and then AskPrapar200Gram asks for the weight
            // and calls SetCalibrate: zero first, then the reference load. Other modes use a
            // single confirmation followed by CalibrateSetWith200g.
            findViewById(R.id.btnICE0_22).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (IceControl.getInstance().get_ice_mode() == IceControl.ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        IceControl.getInstance().SetZero();
                                        AskPrapar200Gram();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(IceSetting.this);
                        builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800052).GetText()).setPositiveButton(DeviceManager.getInstanceLanguage().get_current_lang(800020).GetText(), dialogClickListener)
                                .setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800019).GetText(), dialogClickListener).show();
                    } else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        IceControl.getInstance().CalibrateSetWith200g();
                                        add_to_list("Calibrate!");
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(IceSetting.this);
                        builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800018).GetText()).setPositiveButton(DeviceManager.getInstanceLanguage().get_current_lang(800020).GetText(), dialogClickListener)
                                .setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800019).GetText(), dialogClickListener).show();
                    }
                }
            });

            // Test release with the value 100, sent without confirmation.
            findViewById(R.id.btnICEReleaseICE100Gram).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IceControl.getInstance().TestIce(100);
                }
            });

            // Manual release with the no-argument IceExecution, after a confirmation.
            findViewById(R.id.btnICE0_10).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    IceControl.getInstance().IceExecution();
                                    add_to_list("Release !");
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(IceSetting.this);
                    builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800018).GetText()).setPositiveButton(DeviceManager.getInstanceLanguage().get_current_lang(800020).GetText(), dialogClickListener)
                            .setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800019).GetText(), dialogClickListener).show();

                }
            });


            // Same flow as the release above, but it passes 120 to IceExecution and uses a
            // different confirmation text.
            findViewById(R.id.btnICE0_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    IceControl.getInstance().IceExecution(120);
                                    add_to_list("release !");
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(IceSetting.this);
                    builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800054).GetText()).setPositiveButton(DeviceManager.getInstanceLanguage().get_current_lang(800020).GetText(), dialogClickListener)
                            .setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800019).GetText(), dialogClickListener).show();

                }
            });

            // Shows the firmware version at first. Refresh overwrites this button every tick with
            // temperature and rate text, so the version stays visible only until the first tick.
            Button bt2 = (Button) findViewById(R.id.btnICEValue_2);
            bt2.setText(IceControl.getInstance().version);

            // Reuses the TextView that ArrayAdapter builds from simple_list_item_1 and restyles
            // every row: blue, bold, 18 dip. The cast relies on that layout's root being a
            // TextView.
            mAdapter = new ArrayAdapter<String>(IceSetting.this, android.R.layout.simple_list_item_1, loglist) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView item = (TextView) super.getView(position, convertView, parent);

                    item.setTextColor(Color.parseColor("#FF3E80F1"));
                    item.setTypeface(item.getTypeface(), Typeface.BOLD);
                    item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

                    return item;
                }
            };

            ice_list1 = (ListView) findViewById(R.id.ICEList1);
            ice_list1.setAdapter(mAdapter);

            // IceControl may call onMessage from any thread; add_to_list moves the update onto the
            // UI thread. onDestroy sets the listener back to null.
            IceControl.getInstance().setListener(new IceControl.ICEDataParseListener() {
                @Override
                public void onMessage(String Info) {
                    add_to_list(Info);
                }
            });


            tv_show_ice_data = (TextView) findViewById(R.id.ice_data_id);

            // Checked in order: no module list, then no version yet, then version with or without
            // a matched config. The first matching case decides the text.
            if (IceControl.getInstance().ice_list == null) {
                tv_show_ice_data.setText("Not found");
            } else if (IceControl.getInstance().version == null) {
                tv_show_ice_data.setText("wait for version.");
            } else {

                if (IceControl.getInstance().current_config == null) {
                    tv_show_ice_data.setText("เฮ้อ for version.");
                } else {
                    tv_show_ice_data.setText("Version " + IceControl.getInstance().version + " match case " + IceControl.getInstance().current_config.match + "=" + IceControl.getInstance().current_config.value);
                }
            }


        } catch (Exception ex) {
            Log.v("ICE-SET", Log.getStackTraceString(ex));
        }

        // Wired outside the try block, so this button works even if the earlier wiring failed.
        // Enabling clears ice_disable and sets the restart-and-working stage. Disabling sets the
        // flag, calls IceStop and MachineUpdate, and sets the disabled stage. Either way
        // SaveDisable is called and the button is recoloured.
        btIceDisable = (Button) findViewById(R.id.btnICEDisable);
        btIceDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IceControl.getInstance().ice_disable==true) {
                    IceControl.getInstance().ice_disable = false;
                    IceControl.getInstance().SetStage(IceControl.ICE_STAGE_ENUM.ICE_GOTO_RESTART_AND_WORKING);
                } else {
                    IceControl.getInstance().ice_disable = true;
                    IceControl.getInstance().IceStop(" ice page " + MainMenu.PrivateTag);
                    IceControl.getInstance().MachineUpdate();
                    IceControl.getInstance().SetStage(IceControl.ICE_STAGE_ENUM.ICE_DISABLE);
                }
                IceControl.getInstance().SaveDisable();
                IceDisableRefresh();

            }
        });
        // Paints the button from the current ice_disable value before any click.
        IceDisableRefresh();

        // ice_testing tracks whether this screen started the loop test, so each press sends the
        // opposite bucket command. It starts false on every opening of the screen, whatever state
        // the bucket is in.
        btnIceLoopTest = (Button) findViewById(R.id.btnIceLoopTest);
        btnIceLoopTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ice_testing == false) {
                    ice_testing = true;
                    IceControl.getInstance().SetBucketPosition(IceControl.BUCKET_POSITION_E.BUCKET_START_LOOP_TEST);
                    btnIceLoopTest.setText(" stop ");
                } else {
                    ice_testing = false;
                    btnIceLoopTest.setText(" start");
                    IceControl.getInstance().SetBucketPosition(IceControl.BUCKET_POSITION_E.BUCKET_STOP_LOOP_TEST);
                }

            }
        });

        // Sends the bucket release position directly, without confirmation.
        findViewById(R.id.btnIceReleaseIce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IceControl.getInstance().SetBucketPosition(IceControl.BUCKET_POSITION_E.BUCKET_RELEASE_ICE_E);
            }
        });

        findViewById(R.id.btnICEPercentReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Labels 0%, 25%, 50% and 75%, in the same order as the switch below.
                list_percent_ice = new String[4];

                list_percent_ice[0] = "  0%";
                list_percent_ice[1] = " 25%";
                list_percent_ice[2] = " 50%";
                list_percent_ice[3] = " 75%";

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(IceSetting.this);
                builder.setTitle(DeviceManager.getInstanceLanguage().get_current_lang(800038).GetText());
                builder.setItems(list_percent_ice, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Position 0 calls the no-argument ResetPercent, and positions 1 to 3 pass
                        // 25, 50 and 75. For example, tapping " 50%" gives which = 2, which calls
                        // ResetPercent(50).
                        switch (which){
                            case 0:
                                IceControl.getInstance().ResetPercent();
                                break;
                            case 1:
                                IceControl.getInstance().ResetPercent(25);
                                break;
                            case 2:
                                IceControl.getInstance().ResetPercent(50);
                                break;
                            case 3:
                                IceControl.getInstance().ResetPercent(75);
                                break;
                        }

                    }
                });
                builder.setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800021).GetText(), dialogClickListener);
                builder.create();
                builder.show();
            }
        });


        // Server alarm sending is switched off with the tag "ices" when the screen opens. Nothing
        // in this class switches it back on.
        backEndService.getInstance().set_send_alarm_to_server(false, "ices");

        LogMachine.getInstance().AddLog("MACHINE", "Goto page ice setting.");

        // Sets button visibility for the starting state: maintenance off, in the current ice mode.
        ShowNewMenu();

        ice_last_status = (TextView) findViewById(R.id.ice_last_status);
        get_last_status = (Button) findViewById(R.id.btnICEGetStatus);
        get_last_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Placeholder shown until the next Refresh, at most about a second later. Refresh
                // then replaces it with ice_last_string_status, whether or not a reply has
                // arrived.
                ice_last_status.setText("Send\r\n...\r\n");
                IceControl.getInstance().get_last_status();
            }
        });

        ((Button) findViewById(R.id.btnICEClearTime)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The clear commands for time, temperature, ice rate, pay rate and flow are sent
                // at once. The PWM, bucket and last-rate clears below first ask for OK.
                IceControl.getInstance().SendCmdClearTime();
            }
        });

        ((Button)findViewById(R.id.btnICEClearTemp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IceControl.getInstance().SendCmdClearTemp();
            }
        });

        ((Button) findViewById(R.id.btnICEClearIceRate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IceControl.getInstance().SendCmdClearIceRate();
            }
        });

        findViewById(R.id.btnICEClearPayrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IceControl.getInstance().SendCmdClearPayRate();

            }
        });
        findViewById(R.id.btnICEClearFlowSensor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IceControl.getInstance().SendCmdClearFlowRate();
            }
        });

        ((Button) findViewById(R.id.btnICEClearPWMSM1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an OK button is offered, and the listener acts only on BUTTON_POSITIVE. The
                // argument 1 here and 2 in the next handler choose which PWM value is cleared.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                IceControl.getInstance().SendCmdClearPWMValue(1);

                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(IceSetting.this);
                builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800056).GetText()).setPositiveButton("OK", dialogClickListener)
                        .show();
            }
        });

        ((Button) findViewById(R.id.btnICEClearPWMSM2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                IceControl.getInstance().SendCmdClearPWMValue(2);

                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(IceSetting.this);
                builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800057).GetText()).setPositiveButton("OK", dialogClickListener)
                        .show();
            }
        });


        ((Button) findViewById(R.id.btnICEClearBucketMoveTime)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Bucket move-time clear; it shares message text 800055 with the
                                // bucket PWM clear below.
                                IceControl.getInstance().SendCmdClearBucketMoveTime();

                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(IceSetting.this);
                builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800055).GetText()).setPositiveButton("OK", dialogClickListener)
                        .show();

            }
        });

        ((Button) findViewById(R.id.btnICEClearBucketPWM)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Bucket PWM clear. Its confirmation uses the same message id as
                                // the move-time clear above.
                                IceControl.getInstance().SendCmdClearBucketPWM();

                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(IceSetting.this);
                builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800055).GetText()).setPositiveButton("OK", dialogClickListener)
                        .show();

            }
        });

        ((Button) findViewById(R.id.btnICEClearIceLastMakeRate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Clears the last ice make rate, after its own confirmation text.
                                IceControl.getInstance().SendCmdClearLastIceRate();

                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(IceSetting.this);
                builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800058).GetText()).setPositiveButton("OK", dialogClickListener)
                        .show();

            }
        });

        findViewById(R.id.btnValveICE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Two choices from the language table. Position 0 is sent as state 1 and any other
                // position as state 2.
                final CharSequence[] sp = new CharSequence[2];
                sp[0] = DeviceManager.getInstanceLanguage().get_current_lang(800059).GetText();
                sp[1] = DeviceManager.getInstanceLanguage().get_current_lang(800060).GetText();

                AlertDialog.Builder builder = new AlertDialog.Builder(IceSetting.this);
                builder.setTitle(DeviceManager.getInstanceLanguage().get_current_lang(800049).GetText());
                builder.setItems(sp, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            // The first argument is 1 for this ice valve and 2 for the soda valve
                            // handler below.
                            IceControl.getInstance().SetStatusValveCompressor(1, 1);
                        } else {
                            IceControl.getInstance().SetStatusValveCompressor(1, 2);
                        }
                    }
                });
                builder.setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800218).GetText(), null);
                builder.create();
                builder.show();

            }
        });

        findViewById(R.id.btnValveSoda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CharSequence[] sp = new CharSequence[2];
                sp[0] = DeviceManager.getInstanceLanguage().get_current_lang(800059).GetText();
                sp[1] = DeviceManager.getInstanceLanguage().get_current_lang(800060).GetText();

                AlertDialog.Builder builder = new AlertDialog.Builder(IceSetting.this);
                builder.setTitle(DeviceManager.getInstanceLanguage().get_current_lang(800050).GetText());
                builder.setItems(sp, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            // Same mapping as the ice valve, for valve 2: position 0 sends state
                            // 1, otherwise state 2.
                            IceControl.getInstance().SetStatusValveCompressor(2, 1);
                        } else {
                            IceControl.getInstance().SetStatusValveCompressor(2, 2);
                        }
                    }
                });
                builder.setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800218).GetText(), null);
                builder.create();
                builder.show();

            }
        });

        // Labels the static buttons. It also calls Refresh directly, so readings show before the
        // first timer tick.
        lang_update();


    }

    /**
     * Order matters. Cancelling the timer stops new ticks, clearing the handler drops any Refresh
     * already queued, and detaching the listener stops IceControl from writing into this
     * activity's adapter after it is gone.
     */
    @Override
    protected void onDestroy() {
        if (mTimer1 != null) {
            mTimer1.cancel();
        }
        mTimerHandler.removeCallbacksAndMessages(null);
        IceControl.getInstance().setListener((IceControl.ICEDataParseListener) null);
        super.onDestroy();
    }

    /**
     * Two separate checks of ice_disable: green with text 800036 when enabled, red with text
     * 800037 when disabled.
     */
    private void IceDisableRefresh() {
        if (IceControl.getInstance().ice_disable == false) {
            btIceDisable.setText(DeviceManager.getInstanceLanguage().get_current_lang(800036).GetText());
            btIceDisable.setBackgroundColor(getResources().getColor(R.color.colorGreen));
        }
        if (IceControl.getInstance().ice_disable == true) {
            btIceDisable.setText(DeviceManager.getInstanceLanguage().get_current_lang(800037).GetText());
            btIceDisable.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }
    }


    /**
     * GONE removes the view from layout, so neighbouring buttons close the gap instead of leaving
     * a blank space. The id must be present in the current layout, because findViewById would
     * return null.
     */
    private void SetShow(int id, boolean s) {
        View v = findViewById(id);
        if (s) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }

    }

    /**
     * Three cases. Forth mode with maintenance shows all nine hardware buttons. Forth mode without
     * maintenance shows only the 100 g release. Any other mode hides all of them and the
     * maintenance button as well. The first two branches leave the maintenance button's visibility
     * as it already is.
     */
    private void ShowNewMenu() {

        if ((IceControl.getInstance().get_ice_mode() == IceControl.ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH) && (maintenance == true)) {
            //Forth ICE
            SetShow(R.id.btnICEReleaseICE100Gram, true);
            SetShow(R.id.btnICEPeeling, true);
            SetShow(R.id.btnICECompress, true);
            SetShow(R.id.btnICEDoorSolin, true);
            SetShow(R.id.btnICEWalterPump, true);
            SetShow(R.id.btnICESelfTestAll, true);
            SetShow(R.id.btnICEUpgarde, true);
            SetShow(R.id.btnValveICE, true);
            SetShow(R.id.btnValveSoda, true);
        } else if ((IceControl.getInstance().get_ice_mode() == IceControl.ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH) && (maintenance == false)) {
            SetShow(R.id.btnICEReleaseICE100Gram, true);
            SetShow(R.id.btnICEPeeling, false);
            SetShow(R.id.btnICECompress, false);
            SetShow(R.id.btnICEDoorSolin, false);
            SetShow(R.id.btnICEWalterPump, false);
            SetShow(R.id.btnICESelfTestAll, false);
            SetShow(R.id.btnICEUpgarde, false);
            SetShow(R.id.btnValveICE, false);
            SetShow(R.id.btnValveSoda, false);


        } else {
            SetShow(R.id.btnICEReleaseICE100Gram, false);
            SetShow(R.id.btnICEPeeling, false);
            SetShow(R.id.btnICECompress, false);
            SetShow(R.id.btnICEDoorSolin, false);
            SetShow(R.id.btnICEWalterPump, false);
            SetShow(R.id.btnICESelfTestAll, false);
            SetShow(R.id.btnICEUpgarde, false);
            SetShow(R.id.btnICEMaintenance, false);
            SetShow(R.id.btnValveICE, false);
            SetShow(R.id.btnValveSoda, false);
        }
    }

    /**
     * Callable from any thread. runOnUiThread runs the block at once on the UI thread, or queues
     * it otherwise. Insertion at index 0 puts the newest message on top, and notifyDataSetChanged
     * makes the ListView redraw.
     */
    private void add_to_list(final String msgInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("title", ":3:" + msgInfo);
                loglist.add(0,msgInfo);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * First run after 1 ms, then every 1000 ms. TimerTask.run executes on the Timer's thread and
     * only posts Refresh to mTimerHandler, so every view change happens on the main thread. Each
     * call creates a new Timer, and onCreate calls this once.
     */
    private void IceSettingSchdule() {
        mTimer1 = new Timer();
        mTt1 = new TimerTask() {
            public void run() {
                mTimerHandler.post(new Runnable() {
                    public void run() {
                        Refresh();
                    }
                });
            }
        };
        mTimer1.schedule(mTt1, 1, 1000);
    }


    /**
     * Redraws every live field from IceControl once per tick, and also once from lang_update. In
     * Forth mode it also sends a periodic weight request and, every call, a valve status request.
     * Labels mix raw values with language strings looked up on each call, so a language change
     * shows on the next tick.
     */
    private void Refresh() {

        Button bt;

        bt = (Button) findViewById(R.id.btnICEValue_4);
        bt.setText("" + IceControl.getInstance().current_weight);

        bt = (Button) findViewById(R.id.btnICEValue_2);
        // Combines the evaporator exit temperature, the configured flag in brackets and the ice
        // make rate, each joined with its language label.
        bt.setText(IceControl.getInstance().evaporator_exit_Temperature + " " + DeviceManager.getInstanceLanguage().get_current_lang(800202).GetText() + " [" + String.valueOf(IceControl.getInstance().configured) + "] " +
                DeviceManager.getInstanceLanguage().get_current_lang(800031).GetText() + " " + IceControl.getInstance().ice_make_rate + " " + DeviceManager.getInstanceLanguage().get_current_lang(800032).GetText());


        bt = (Button) findViewById(R.id.btnICEValue_3);

        String strthai = new String();
        // getIceMachineFail(true) supplies the text in parentheses and getIceMachineFail(false)
        // the main text. The same pattern is used for getRunningResult further down.
        strthai = IceControl.getInstance().getIceMachineFail(true);

        // In Forth mode a board that is not ready shows protocol progress instead: stage 16 shows
        // the line being flashed and stage 2 a board check. Any other stage leaves the button's
        // earlier text in place.
        if (IceControl.getInstance().get_ice_mode() == IceControl.ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH) {
            if (IceControl.getInstance().get_serial_mgr().BoardReady()) {
                bt.setText(IceControl.getInstance().getIceMachineFail(false) + " (" + strthai + ") ");
            } else {
                if (IceControl.getInstance().get_serial_mgr().dlp_proto_stage == 16) {
                    bt.setText("Flash line " + IceControl.getInstance().get_serial_mgr().line_number);
                } else if (IceControl.getInstance().get_serial_mgr().dlp_proto_stage == 2) {
                    bt.setText("ICE check board!");
                }
            }
        } else {
            bt.setText(IceControl.getInstance().getIceMachineFail(false) + " (" + strthai + ") ");
        }

        // Highlights whichever cold-system button matches the stored setting in green and greys
        // the other.
        if (IceControl.getInstance().IceWaterInputWithColdSystem==true){
            findViewById(R.id.bt_ice_water_cold_system_not).setBackgroundColor(Color.GRAY);
            findViewById(R.id.bt_ice_water_cold_system_yes).setBackgroundColor(Color.GREEN);
        }else{
            findViewById(R.id.bt_ice_water_cold_system_yes).setBackgroundColor(Color.GRAY);
            findViewById(R.id.bt_ice_water_cold_system_not).setBackgroundColor(Color.GREEN);
        }

        bt = (Button) findViewById(R.id.btnICEValue_5);


        strthai = new String();
        strthai = IceControl.getInstance().getRunningResult(true);
        bt.setText(IceControl.getInstance().getRunningResult(false) + " (" + strthai + ") ");


        String isfull = "Full";
        // IceStatus 0 reads as "Not full" and any other value as "Full".
        if (IceControl.getInstance().IceStatus == 0) {
            isfull = "Not full";
        }

        bt = (Button) findViewById(R.id.btnICEValue_10);

        // A percent of -1 suppresses the number. For example, -1 gives "Full  " and 40 gives "Full
        // 40 %".
        if (IceControl.getInstance().GetPercent() == -1) {
            bt.setText(isfull + "  ");
        } else {
            bt.setText(isfull + "  " + IceControl.getInstance().GetPercent() + " %");
        }


        Button bt2 = (Button) findViewById(R.id.btnICEValue_11);

        bt2.setText("Max rate= " + IceControl.getInstance().max_ice_make_rate + " Pay rate = " + IceControl.getInstance().ice_pay_rate + " Max pay rate = "+ IceControl.getInstance().max_ice_pay_rate);


        // In Forth mode this writes btnICEValue_3 again, replacing the fault text set above with
        // the stage followed by ") " while the board is ready.
        if (IceControl.getInstance().get_ice_mode() == IceControl.ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH) {
            bt = (Button) findViewById(R.id.btnICEValue_3);
            if (IceControl.getInstance().get_serial_mgr().BoardReady()) {
                bt.setText(IceControl.getInstance().GetStage() + ") ");
            } else {
                if (IceControl.getInstance().get_serial_mgr().dlp_proto_stage == 16) {
                    bt.setText("Flash line " + IceControl.getInstance().get_serial_mgr().line_number);
                } else if (IceControl.getInstance().get_serial_mgr().dlp_proto_stage == 2) {
                    bt.setText("ICE check board!");
                }
            }

            // request the weight every 5 refresh cycles
            if (counter_we > 0) {
                counter_we--;

            } else {
                counter_we = 5;
                IceControl.getInstance().GetWeight();
            }
        }

        // Null-checked because lang_update can call Refresh before the view is bound later in
        // onCreate.
        if (ice_last_status != null) {
            ice_last_status.setText(IceControl.getInstance().ice_last_string_status);
        }

        // Asks for valve status on every Refresh, in every mode. Nothing here reads a result back.
        IceControl.getInstance().GetStatusValveCompressor();

        // Shows the current minimum-percent threshold on btn_type[0]. This is the only btn_type
        // element given text after onCreate clears them all.
        btn_type[0].setText(DeviceManager.getInstanceLanguage().get_current_lang(800033).GetText()+" "+String.valueOf(IceControl.percent_min_to_disable)+" %");

    }

    /**
     * Second step of Forth-mode calibration, opened right after SetZero. Only a positive answer
     * calls SetCalibrate; declining leaves the zero step applied.
     */
    private void AskPrapar200Gram() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        IceControl.getInstance().SetCalibrate();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(IceSetting.this);
        builder.setMessage("200 gram on weigth scal ?").setPositiveButton(DeviceManager.getInstanceLanguage().get_current_lang(800020).GetText(), dialogClickListener)
                .setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800019).GetText(), dialogClickListener).show();
    }


    /**
     * Public, and called from onCreate and from the language key shortcuts. Each SetLangToResoruce
     * call gives a view the text for one language id. IceDisableRefresh and Refresh then redraw
     * the labels that are built at run time from language strings.
     */
    public void lang_update() {
        MainMenu.SetLangToResoruce(this, R.id.btnICE0_2, 800030);
        MainMenu.SetLangToResoruce(this, R.id.btnICEReleaseICE100Gram, 800034);
        MainMenu.SetLangToResoruce(this, R.id.btnICEPeeling, 800044);
        MainMenu.SetLangToResoruce(this, R.id.btnICECompress, 800045);
        MainMenu.SetLangToResoruce(this, R.id.btnICEDoorSolin, 800046);
        MainMenu.SetLangToResoruce(this, R.id.btnICEWalterPump, 800047);
        MainMenu.SetLangToResoruce(this, R.id.btnICESelfTestAll, 800048);
        MainMenu.SetLangToResoruce(this, R.id.btnIceReleaseIce, 800035);
        MainMenu.SetLangToResoruce(this, R.id.btnValveICE, 800049);
        MainMenu.SetLangToResoruce(this, R.id.btnValveSoda, 800050);

        MainMenu.SetLangToResoruce(this, R.id.btnICEGetStatus, 800039);
        MainMenu.SetLangToResoruce(this, R.id.ice_cold_water_system, 800041);
        MainMenu.SetLangToResoruce(this, R.id.bt_ice_water_cold_system_not, 800042);
        MainMenu.SetLangToResoruce(this, R.id.bt_ice_water_cold_system_yes, 800043);

        MainMenu.SetLangToResoruce(this, R.id.tv_compresser_type, 800051);

        MainMenu.SetLangToResoruce(this, R.id.btnICEPercentReset, 800038);





        MainMenu.SetLangToResoruce(this, R.id.bt_ice_water_cold_system_yes, 800043);

        IceDisableRefresh();
        Refresh();

    }

}
