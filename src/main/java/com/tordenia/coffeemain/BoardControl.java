/*
 * Lets a user manage firmware for ten controller boards, each tracked by an mcu_status entry that
 * ties two buttons to three paths: a flag file whose presence requests an upgrade, the firmware
 * file the copy step overwrites, and a version text file. One button creates the flag after
 * confirmation. The other picks a source file through the system chooser or a FileDialog, and
 * ConfirmAndCopy copies that file over the firmware path through common.sudo. A timer refreshes
 * every button once per second on the UI thread, and the buttons switch between version text and
 * upgrade state every seven ticks.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordenia.forthlib.FileUtils;
import com.tordenia.forthlib.LanguageData;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.common;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class BoardControl extends Activity {
    /**
     * mTimer1 and mTt1 are created together in MCUTrickShow and cancelled together in ClearTimer;
     * both stay null until MCUTrickShow first runs.
     */
    private Timer mTimer1;
    private TimerTask mTt1;
    /**
     * Created on the thread running onCreate, so Runnables posted from the timer thread run on the
     * UI thread, where views may be touched.
     */
    private Handler mTimerHandler = new Handler();
    private Activity thisAct;
    private Context this_ctx;
    /**
     * Reset to false at the start of each timer tick and set to true by any entry whose flag file
     * exists.
     */
    private boolean have_upgrade = false;
    /**
     * Sized for exactly the ten MapButtonAndStatus calls in onCreate; an eleventh call would throw
     * ArrayIndexOutOfBoundsException. Every loop over it skips null slots.
     */
    private mcu_status[] bt_list;
    /**
     * Next free slot in bt_list, advanced by each MapButtonAndStatus call.
     */
    private int save_index = 0;
    /**
     * Holds the dialog from the most recent non-sdm660 file pick; each pick replaces it.
     */
    private FileDialog fileDialog;

    @Override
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
            // Errors are written to LogMachine only while DeviceManager is in test mode; otherwise
            // they are dropped.
            if (DeviceManager.getInstance().during_test)
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before MapButtonAndStatus runs, because each mcu_status
        // constructor looks up its buttons with findViewById.
        setContentView(R.layout.activity_board_control);
        MainMenu.SetMainMenuActive(true);
        thisAct = this;

        // Uses the shared background bitmap held by MainMenu.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(MainMenu.background_img);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setBackground(bitmapDrawable);

        bt_list = new mcu_status[10];
        // On a fresh create no timer exists yet, so this does nothing unless mTimer1 was already
        // set.
        ClearTimer();


        Log.v("BOARD", "Name=" + MainActivity.boardname);

        // Back stops the refresh timer before finishing, so no further tick updates this screen's
        // views.
        findViewById(R.id.buttonbackInclude).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClearTimer();
                BoardControl.this.finish();
            }
        });

        // Each call fills the next bt_list slot with the upgrade button, the select button, the
        // flag file, the firmware destination and the version file.
        MapButtonAndStatus(R.id.bt_board_espress,
                R.id.bts_board_espress,
                "/mnt/sdcard/coffeevending/firmwares/brew_esp_need_upgrade",
                "/mnt/sdcard/coffeevending/firmwares/brew_esp_fw.s19",
                "/mnt/sdcard/coffeevending/version/mcu-brew-esp.info");

        MapButtonAndStatus(R.id.bt_board_ice_soda,
                R.id.bts_board_ice_soda,
                "/mnt/sdcard/coffeevending/firmwares/ice_soda_need_upgrade",
                "/mnt/sdcard/coffeevending/firmwares/ice_soda_fw.s19",
                "/mnt/sdcard/coffeevending/version/mcu-ice-soda.info");


        MapButtonAndStatus(R.id.bt_board_disc_top,
                R.id.bts_board_disc_top,
                "/mnt/sdcard/coffeevending/firmwares/disc_top_need_upgrade",
                "/mnt/sdcard/coffeevending/firmwares/disc_top_fw.s19",
                "/mnt/sdcard/coffeevending/version/mcu-top.info");


        MapButtonAndStatus(R.id.bt_board_disc_bottom,
                R.id.bts_board_disc_bottom,
                "/mnt/sdcard/coffeevending/firmwares/disc_bot_need_upgrade",
                "/mnt/sdcard/coffeevending/firmwares/disc_bot_fw.s19",
                "/mnt/sdcard/coffeevending/version/mcu-bot.info");


        MapButtonAndStatus(R.id.bt_board_front_door,
                R.id.bts_board_front_door,
                "/mnt/sdcard/coffeevending/firmwares/mcu_fdr_need_upgrade",
                "/mnt/sdcard/coffeevending/firmwares/mcu_fdr_fw.s19",
                "/mnt/sdcard/coffeevending/version/mcu-fdr.info");


        MapButtonAndStatus(R.id.bt_mcu_board,
                R.id.bts_mcu_board,
                "/mnt/sdcard/coffeevending/firmwares/mcu_android_need_upgrade",
                "/mnt/sdcard/coffeevending/firmwares/mcu_android_fw.s19",
                "/mnt/sdcard/coffeevending/version/mcu-android.info");


        MapButtonAndStatus(R.id.bt_board_bill_coin,
                R.id.bts_board_bill_coin,
                "/mnt/sdcard/coffeevending/firmwares/xcoin_need_upgrade",
                "/mnt/sdcard/coffeevending/firmwares/xcoin_fw.s19",
                "/mnt/sdcard/coffeevending/version/mcu-xcoin.info");

        MapButtonAndStatus(R.id.bt_board_ach,
                R.id.bts_board_ach,
                "/mnt/sdcard/coffeevending/firmwares/mcu_ach_need_upgrade",
                "/mnt/sdcard/coffeevending/firmwares/mcu_ach_fw.s19",
                "/mnt/sdcard/coffeevending/version/mcu-ach.info");


        // This destination is an .ecf file rather than .s19; ConfirmAndCopy copies the picked file
        // to it whatever its extension.
        MapButtonAndStatus(R.id.bt_board_xcoinfw,
                R.id.bts_board_xcoinfw,
                "/mnt/sdcard/coffeevending/firmwares/xcoinfw_need_upgrade",
                "/mnt/sdcard/coffeevending/firmwares/xcoin_coinfirmware.ecf",
                "/mnt/sdcard/coffeevending/version/xcoin_fw.info");


        MapButtonAndStatus(R.id.bt_board_refill,
                R.id.bts_board_refill,
                "/mnt/sdcard/coffeevending/firmwares/mcu_wsc_need_upgrade",
                "/mnt/sdcard/coffeevending/firmwares/mcu_wsc_fw.s19",
                "/mnt/sdcard/coffeevending/version/mcu-wsc.info");

        ClearTimer();
        // The refresh loop starts only after all ten entries exist, since each tick walks bt_list.
        MCUTrickShow();
        {
            View decorView = getWindow().getDecorView();
// Hide the status bar.
            int uiOptions =
                    View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            // Immersive mode hides both the status bar and the navigation bar and lays content out
            // beneath them.
            decorView.setSystemUiVisibility(uiOptions);
        }
        if (UIManager.getInstance().screen_type == 1) {
            // Screen type 1 gets the whole layout scaled to about two thirds; for example, a 300
            // px button becomes about 200 px.
            common.scaleViewAndChildren(mainLayout, 0.6666f);
        }
        this_ctx = this;
        // Fills the board labels in the current language on first display; dispatchKeyEvent does
        // the same after a language switch.
        lang_update();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further refresh tasks from being posted after the views are gone.
        ClearTimer();
        super.onDestroy();
    }

    /**
     * Sets each of the ten board label views from the current language through
     * MainMenu.SetLangToResoruce, using one text id per label.
     */
    private void lang_update() {
        MainMenu.SetLangToResoruce(this, R.id.board_control_esp_board_txt, 800355);
        MainMenu.SetLangToResoruce(this, R.id.board_control_ice_soda_txt, 800356);
        MainMenu.SetLangToResoruce(this, R.id.board_control_top_txt, 800357);
        MainMenu.SetLangToResoruce(this, R.id.board_control_bottom_txt, 800358);
        MainMenu.SetLangToResoruce(this, R.id.board_control_front_txt, 800359);
        MainMenu.SetLangToResoruce(this, R.id.board_control_mcu_txt, 800360);
        MainMenu.SetLangToResoruce(this, R.id.board_control_coin_txt, 800361);
        MainMenu.SetLangToResoruce(this, R.id.board_control_ac_hub_txt, 800362);
        MainMenu.SetLangToResoruce(this, R.id.board_control_xcoin_txt, 800363);
        MainMenu.SetLangToResoruce(this, R.id.board_control_refill_txt, 800364);
    }

    // Wraps a path in single quotes so the shell treats it as one literal argument
    private static String shellQuote(String s) {
        // Each embedded quote becomes close-quote, escaped quote, reopen-quote: a'b turns into
        // 'a'\''b', which the shell reads back as a'b.
        return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * Asks for confirmation before overwriting the selected board's firmware file with
     * selectedfile. A select button clears all other entries before marking its own, so at most
     * one entry is selected here.
     */
    private void ConfirmAndCopy(String selectedfile)
    {

        final String selected_filename = selectedfile;
        // Used only for the dialog message; it stays empty if no entry is selected.
        String files19 = "";
        for (int i = 0; i < bt_list.length; i++) {
            if (bt_list[i] != null && bt_list[i].selected) {
                files19 = bt_list[i].filename;
            }
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            // The destination is looked up again when Yes is pressed, not captured
                            // when the dialog opened.
                            String s19_out = "";
                            for (int i = 0; i < bt_list.length; i++) {
                                if (bt_list[i] != null && bt_list[i].selected) {
                                    s19_out = bt_list[i].s19_file;
                                }
                            }
                            Log.v("FILECOPY", "selectedfile [" + selected_filename + "]");
                            Log.v("FILECOPY", "S19 [" + s19_out + "]");
                            // Both paths are quoted so that a space or quote stays inside one
                            // argument; for example, /mnt/usb/my fw.s19 remains a single source
                            // path.
                            String cmd_str = "cp -f " + shellQuote(selected_filename) + " " + shellQuote(s19_out);
                            // The return code from common.sudo is only displayed, in a toast and
                            // on the second status line; it does not change what happens next.
                            int ret = common.sudo(cmd_str);
                            Toast.makeText(this_ctx, cmd_str + " ret=" + ret, Toast.LENGTH_LONG).show();
                            TextView tv2 = (TextView) BoardControl.this.findViewById(R.id.txt_mcu_status2);
                            if (tv2 != null) {
                                tv2.setText(cmd_str + " ret=" + ret);
                            }
                            LogMachine.getInstance().AddLog("MCU", "Copy " + selected_filename + " -> by " + MainMenu.PrivateTag);

                        } catch (Exception ex) {
                            // A failed copy is only logged; the selections are still cleared
                            // below.
                            Log.v("FILE", Log.getStackTraceString(ex));
                        }

                        //Yes button clicked
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
                // This runs for either button, so each confirmation ends with nothing selected,
                // and the next copy must start again from a select button.
                for (int i = 0; i < bt_list.length; i++) {
                    if (bt_list[i]!=null)
                        bt_list[i].selected = false;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(selected_filename + " => "+files19+ " ?").setPositiveButton("ใช่", dialogClickListener)
                .setNegativeButton("ไม่ใช่", dialogClickListener).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code passed by the sdm660 branch of the select button; other results
        // and cancelled picks are ignored.
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedfile = data.getData();
                // FileUtils turns the content Uri into a File, whose path is then handed to the cp
                // command.
                File file = FileUtils.getFile(this, selectedfile);
                ConfirmAndCopy(file.getPath());
            }
        }
    }

    /**
     * Slot order follows the order of calls in onCreate, and each call must come after
     * setContentView.
     */
    private void MapButtonAndStatus(int r_id, int s_id, String file, String s19, String ver) {
        bt_list[save_index] = new mcu_status(r_id, s_id, file, s19, ver);
        save_index++;
    }

    TextView tvstatus;

    private void ClearTimer() {
        // Cancels the Timer and its task once they have been started; the fields are not cleared,
        // so later calls cancel again with no further effect.
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTt1.cancel();
            Log.v("TEST", " ClearTimer ");
        }
    }

    /**
     * Ticks left before show_version flips; it counts down from 7 to 0 and then resets to 7.
     */
    private int count_down_toggle_show = 7;
    /**
     * True shows version text on the upgrade buttons, false shows the upgrade-state colours; it
     * starts true, so versions show first.
     */
    private boolean show_version = true;
    private boolean toggle_show = false;

    /**
     * Schedules a task every 1000 ms after a 1 ms delay. The timer thread only posts a Runnable,
     * so all file checks and view updates run on the UI thread through mTimerHandler.
     */
    private void MCUTrickShow() {
        mTimer1 = new Timer();
        mTt1 = new TimerTask() {
            public void run() {
                mTimerHandler.post(new Runnable() {
                    public void run() {
                        tvstatus = (TextView) findViewById(R.id.txt_mcu_status);
                        // have_upgrade is rebuilt on each tick: it is cleared here, then set by
                        // any entry whose flag file exists.
                        have_upgrade = false;
                        for (int i = 0; i < bt_list.length; i++) {
                            if (bt_list[i] != null)
                                bt_list[i].CheckUpgrde();
                        }

                        // Trace from 7: ticks one to six leave 6 down to 1, and tick seven reaches
                        // 0, resets to 7 and requests a flip, so the display mode changes every
                        // seven seconds.
                        if (count_down_toggle_show > 0)
                            count_down_toggle_show--;
                        if (count_down_toggle_show == 0) {
                            count_down_toggle_show = 7;
                            toggle_show = true;
                        }
                        // toggle_show is a one-shot request that is used up here, so show_version
                        // flips once per countdown.
                        if (toggle_show) {
                            toggle_show = false;
                            if (show_version) {
                                show_version = false;

                            } else {
                                show_version = true;

                            }
                        }
                        // Refresh runs after any flip, so every button shows the same mode on a
                        // given tick.
                        for (int i = 0; i < bt_list.length; i++) {
                            if (bt_list[i]!=null)
                                bt_list[i].Refresh();
                        }
                        // Shows DeviceManager's shared upgrade status once it has been set; until
                        // then the view keeps its previous text.
                        if (DeviceManager.status_mcu_upgrade != null)
                            tvstatus.setText(DeviceManager.status_mcu_upgrade);
                    }
                });
            }
        };
        mTimer1.schedule(mTt1, 1, 1000);
    }


    /**
     * Binds one board's upgrade and select buttons to its flag, firmware and version paths;
     * entries are built in onCreate and kept in bt_list for the timer and the copy dialog.
     */
    public class mcu_status {
        private Button bt;
        private Button bt2;
        private String fn;
        private String s19_file;
        private String filename;
        private String version;
        /**
         * Marks the board whose select button was pressed last; ConfirmAndCopy reads it, and its
         * dialog clears it.
         */
        public boolean selected;
        /**
         * Flips on every Refresh while the flag file exists and versions are hidden, which drives
         * the black and red blinking.
         */
        private boolean blink;

        public mcu_status(int r_id, int s_id, String file, String s19, String f_ver) {
            bt = (Button) BoardControl.this.findViewById(r_id);
            fn = file;
            bt2 = (Button) BoardControl.this.findViewById(s_id);
            s19_file = s19;
            // Keeps the text after the last slash; for example, .../brew_esp_fw.s19 gives
            // brew_esp_fw.s19. A path with no slash yields the whole string, because lastIndexOf
            // returns -1.
            int lastSl =  s19.lastIndexOf("/");
             filename = s19.substring(lastSl + 1, s19.length());
            Log.v("MCU-CTL","filename = "+filename);
            version = f_ver;
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An upgrade can be requested only while the firmware file is present; if the
                    // flag file already exists, the click does nothing.
                    if (common.checkFileFullPath(s19_file)) {
                        if (!common.checkFileFullPath(fn)) {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            LogMachine.getInstance().AddLog("MCU", "Upgrade " + fn + " -> by " + MainMenu.PrivateTag);
                                            // Writing the flag file is the whole request: its
                                            // presence is what CheckUpgrde and Refresh detect, and
                                            // it switches the button to its Upgrading state.
                                            common.WriteFile_FullPath(fn, "1");
                                            //Yes button clicked
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(BoardControl.this);
                            builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800365).GetText()).
                                    setPositiveButton(DeviceManager.getInstanceLanguage().get_current_lang(800020).GetText(), dialogClickListener)
                                    .setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800019).GetText(), dialogClickListener).show();
                        }
                    } else {
                        // Missing firmware shows a message with a single button that only closes
                        // the dialog.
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
                        AlertDialog.Builder builder = new AlertDialog.Builder(BoardControl.this);
                        builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800366).GetText()).setNegativeButton("error", dialogClickListener).show();
                    }
                }
            });

            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears every entry first so that only this board is selected when
                    // ConfirmAndCopy runs.
                    for (int i = 0; i < bt_list.length; i++) {
                        if (bt_list[i] != null)
                            bt_list[i].selected = false;
                    }
                    selected = true;
                    // On sdm660 boards the file comes from the system content chooser and arrives
                    // in onActivityResult. Elsewhere, a FileDialog rooted at /mnt/ that lists .s19
                    // files calls ConfirmAndCopy directly.
                    if (MainActivity.boardname.contains("sdm660")) {
                        Intent intent = new Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT);
                        LogMachine.getInstance().AddLog("MCU", "Copy " + filename + " -> by " + MainMenu.PrivateTag);
                        startActivityForResult(Intent.createChooser(intent, "" + filename), 123);
                    } else {
                        File mPath = new File("/mnt/");
                        fileDialog = new FileDialog(thisAct, mPath, ".s19", false);
                        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
                            public void fileSelected(File file) {
                                Log.v("INSTALL", "selected file " + file.toString());
                                ConfirmAndCopy(file.toString());
                            }
                        });
                        fileDialog.showDialog();
                    }
                }
            });
        }

        ;

        /**
         * Only ever sets have_upgrade to true; the timer tick clears it before calling this on
         * each entry.
         */
        public void CheckUpgrde() {
            if (common.checkFileFullPath(fn))
                have_upgrade = true;
        }

        public void Refresh() {
            // Text and enabled state come from the flag file first. In version mode the text is
            // then replaced by the version file's contents, so the version shows even during an
            // upgrade, while the button stays disabled.
            if (common.checkFileFullPath(fn)) {
                bt.setText(" Upgrading ");
                bt.setEnabled(false);
                have_upgrade = true;

            } else {
                bt.setText(" Upgrade now. ");

                bt.setEnabled(true);
            }
            if (show_version) {
                bt.setBackgroundColor(Color.YELLOW);
                bt.setTextColor(Color.BLACK);
                String strver = common.ReadFile2(version);
                bt.setText(strver);
                Log.v("MCU", "num=" + s19_file + " ver" + version);
            } else {
                if (common.checkFileFullPath(fn)) {
                    // On the first call blink becomes true and the button turns black; at one call
                    // per second it then alternates red and black each second.
                    if (blink) {
                        blink = false;
                    } else {
                        blink = true;
                    }
                    if (blink)
                        bt.setBackgroundColor(Color.BLACK);
                    else
                        bt.setBackgroundColor(Color.RED);
                    bt.setTextColor(Color.WHITE);
                } else {
                    bt.setBackgroundColor(Color.GRAY);
                    bt.setTextColor(Color.BLACK);
                }
            }

        }
    }
}
