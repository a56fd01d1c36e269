/*
 * Builds and drives a modal dialog for upgrading the weight-scale MCU firmware. It shows the
 * board's current version and a status line, and keeps the upgrade and file controls hidden until
 * the header is long-pressed. The constructor inflates the layout, wires every button and then
 * calls Update so the status starts at "-". Show re-reads the version from RefillBoard and enables
 * or greys out the buttons according to IsUpgrading, which only tests the status text, so Update
 * and the confirm handler are what move the dialog between idle and busy. Starting an upgrade
 * writes a flag file in the firmware folder.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tordenia.forthlib.RefillBoard;
import com.tordenia.forthlib.common;

public class VendingRefillWeightScaleUpgrade {
    private static final String TAG = "WeightScaleUpgrade";

    /**
     * Keeps Update from touching views before they are looked up; it is set at the end of the
     * constructor, just before the first Update call.
     */
    private boolean is_init = false;

    private AlertDialog alertDialog = null;
    /**
     * Tracks whether the dialog is meant to be visible: set in Show, cleared in Dismiss and read
     * through IsShow(), not from the dialog itself.
     */
    private boolean IsShow = false;

    private TextView txt_header;
    private TextView txt_current_version_head;
    private TextView txt_current_version_value;
    private TextView txt_last_version_head;
    private TextView txt_last_version_value;

    private RelativeLayout layout_select_file;
    private TextView txt_select_file_head;
    private TextView txt_select_file_value;
    private TextView txt_upgrade_status_head;
    private TextView txt_upgrade_status_value;
    private Button bt_need_upgrade;
    private Button bt_select_file;
    private Button bt_cancel;

    /**
     * Window size is taken from the screen in the constructor; Show applies dialog_width and a
     * wrap-content height.
     */
    private int dialog_width;
    private int dialog_height;

    /**
     * Must be an Activity: the constructor and the button handlers cast it to inflate layouts and
     * to start the file chooser.
     */
    Context context;

    /**
     * Read once when the object is built, before the constructor body runs, and read again on
     * every Show so the dialog reflects the board's latest value.
     */
    private int current_version = RefillBoard.getInstance().GetVersion();
    private String current_version_str = ParseFirmwareVersion_NumtoStr(current_version);

    public VendingRefillWeightScaleUpgrade(Context ctx){
        PrintLog("init");
        context = ctx;

        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Sizes are truncated to whole pixels; for example, a 1080 px width gives 842 and a 1920
        // px height gives 576.
        dialog_width = (int)(width * 0.78);
        dialog_height = (int)(height * 0.3);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.vending_refill_weightscale_upgrade, null);
        dialogBuilder.setView(dialogView);

        alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside the dialog do not close it, so the Cancel button is the way out.
        alertDialog.setCanceledOnTouchOutside(false);

        txt_header = dialogView.findViewById(R.id.vending_refill_weightscale_header_slot);
        // A long press reveals the Need Upgrade button and the file-selection controls; Show hides
        // the file controls again each time it opens. Returning false leaves the event unconsumed.
        txt_header.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                bt_need_upgrade.setVisibility(View.VISIBLE);
                bt_select_file.setVisibility(View.VISIBLE);

                layout_select_file.setVisibility(View.VISIBLE);
                return false;
            }
        });

        txt_current_version_head = dialogView.findViewById(R.id.vending_refill_weightscale_current_version_head);
        txt_current_version_head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800515).GetText());
        txt_current_version_value = dialogView.findViewById(R.id.vending_refill_weightscale_current_version_value);

        txt_last_version_head = dialogView.findViewById(R.id.vending_refill_weightscale_last_version_head);
        txt_last_version_head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800516).GetText());
        txt_last_version_value = dialogView.findViewById(R.id.vending_refill_weightscale_last_version_value);

        layout_select_file = dialogView.findViewById(R.id.vending_refill_weightscale_select_file_layout);
        txt_select_file_head = dialogView.findViewById(R.id.vending_refill_weightscale_select_file_head);
        txt_select_file_head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800518).GetText());
        txt_select_file_value = dialogView.findViewById(R.id.vending_refill_weightscale_select_file_value);
        txt_upgrade_status_head = dialogView.findViewById(R.id.vending_refill_weightscale_upgrade_status_head);
        txt_upgrade_status_head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800517).GetText());
        txt_upgrade_status_value = dialogView.findViewById(R.id.vending_refill_weightscale_upgrade_status_value);
        bt_need_upgrade = dialogView.findViewById(R.id.vending_refill_weightscale_need_upgrade);
        bt_need_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap whenever VendingRefill.CHECK_DIALOG_LAST_CLICK returns false, as
                // the other two buttons also do.
                if(!VendingRefill.CHECK_DIALOG_LAST_CLICK()) return;

                PrintLog("Need Upgrade");

                // Without the firmware file on the SD card, the flow stops at a plain platform
                // alert and no flag is written.
                if(!IsFirmwareAvailable()){
                    android.app.AlertDialog box = new android.app.AlertDialog.Builder(context).create();
                    box.setTitle("Alert");
                    box.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    box.setMessage("Not found firmware");
                    box.show();
                    return;
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.vending_refill_confirm, null);
                dialogBuilder.setView(dialogView);

                final AlertDialog confirmDialog = dialogBuilder.create();
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                confirmDialog.setCanceledOnTouchOutside(false);

                TextView header_txt = dialogView.findViewById(R.id.vending_refill_order_header_text);
                header_txt.setText(DeviceManager.getInstanceLanguage().get_current_lang(800513).GetText());

                TextView comment1_txt = dialogView.findViewById(R.id.vending_refill_comment_1);
                comment1_txt.setText(DeviceManager.getInstanceLanguage().get_current_lang(800514).GetText());

                TextView comment2_txt = dialogView.findViewById(R.id.vending_refill_comment_2);
                comment2_txt.setVisibility(View.GONE);

                Button confirm_ok = dialogView.findViewById(R.id.vending_refill_confirm_ok);
                confirm_ok.setText(DeviceManager.getInstanceLanguage().get_current_lang(800470).GetText());
                Button confirm_cancel = dialogView.findViewById(R.id.vending_refill_confirm_cancel);
                confirm_cancel.setText(DeviceManager.getInstanceLanguage().get_current_lang(800469).GetText());

                confirm_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrintLog("Need Upgrade OK");

                        // Writing "1" to this flag file is the only request the dialog makes. It
                        // then marks itself busy by greying both buttons and setting the status to
                        // "process...", which keeps IsUpgrading true until Update resets the
                        // status to "-".
                        common.WriteFile_FullPath("/mnt/sdcard/coffeevending/firmwares/mcu_wsc_need_upgrade", "1");

                        bt_need_upgrade.setAlpha((float)0.5);
                        bt_need_upgrade.setEnabled(false);
                        bt_select_file.setAlpha((float)0.5);
                        bt_select_file.setEnabled(false);
                        txt_upgrade_status_value.setText("process...");

                        confirmDialog.dismiss();
                    }
                });
                confirm_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VendingRefillUtil.PrintLog("Need Upgrade Cancel");

                        confirmDialog.dismiss();
                    }
                });

                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                // These locals shadow the fields: the confirm box is 78% wide and 25% high, so a
                // 1080x1920 screen gives 842x480.
                int dialog_width = (int) (width * 0.78);
                int dialog_height = (int) (height * 0.25);

                // The size is set after show() so it acts on the window that show() has set up.
                confirmDialog.show();
                confirmDialog.getWindow().setLayout(dialog_width, dialog_height);
            }
        });
        // Hidden when the dialog is built; Show makes it visible each time it opens.
        bt_need_upgrade.setVisibility(View.GONE);

        bt_select_file = dialogView.findViewById(R.id.vending_refill_weightscale_select_file);
        bt_select_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!VendingRefill.CHECK_DIALOG_LAST_CLICK()) return;

                // Opens the system chooser for any file type. The result goes to the Activity's
                // onActivityResult with request code 111222333, not to this class.
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                ((Activity)context).startActivityForResult(Intent.createChooser(intent, "Select any file"), 111222333);
            }
        });
        // Stays hidden until the header is long-pressed.
        bt_select_file.setVisibility(View.GONE);

        bt_cancel = dialogView.findViewById(R.id.vending_refill_weightscale_bt_cancel);
        bt_cancel.setText(DeviceManager.getInstanceLanguage().get_current_lang(800482).GetText());
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!VendingRefill.CHECK_DIALOG_LAST_CLICK()) return;

                PrintLog("close");

                Dismiss();
            }
        });

        is_init = true;
        // Puts "-" in the status so IsUpgrading starts out false; is_init must be set first, or
        // Update would return early.
        Update("", 0);
    }

    /**
     * Refreshes the version and the button states before showing; returns silently if the dialog
     * was never built.
     */
    public void Show(){
        if(alertDialog == null) return;

        PrintLog("open");

        current_version = RefillBoard.getInstance().GetVersion();
        current_version_str = ParseFirmwareVersion_NumtoStr(current_version);

        PrintLog("current_version: "+current_version);

        bt_need_upgrade.setVisibility(View.VISIBLE);
        bt_select_file.setVisibility(View.GONE);
        layout_select_file.setVisibility(View.GONE);

        // A version of -1 is shown as "-", because formatting it would give "-0.01" ("%04d" turns
        // -1 into "-001").
        if(current_version == -1)
            txt_current_version_value.setText("-");
        else
            txt_current_version_value.setText(current_version_str);

        // Busy state comes only from the status text, so a dialog reopened during an upgrade keeps
        // both buttons greyed.
        if(IsUpgrading()){
            bt_need_upgrade.setAlpha((float)0.5);
            bt_need_upgrade.setEnabled(false);
            bt_select_file.setAlpha((float)0.5);
            bt_select_file.setEnabled(false);
        } else{
            bt_need_upgrade.setAlpha((float)1.0);
            bt_need_upgrade.setEnabled(true);
            bt_select_file.setAlpha((float)1.0);
            bt_select_file.setEnabled(true);
        }

        IsShow = true;

        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
        // Width is fixed from the constructor's metrics and height follows the content; as with
        // the confirm box, this is set after show().
        alertDialog.getWindow().setLayout(dialog_width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Maps a progress id to the status line. Any other id, including the empty id used at start,
     * resets the status to "-" and so ends the busy state. Example: ("WSC", 42) shows
     * "upgrading... (42%)", where %% prints a literal percent sign.
     */
    public void Update(String id, int percent){
        if(!is_init) return;

        if(id.equals("REBOOT WSC")){
            txt_upgrade_status_value.setText("rebooting...");
        } else if(id.equals("Starting MCU WSC")){
            txt_upgrade_status_value.setText("starting...");
        } else if(id.equals("WSC")){
            txt_upgrade_status_value.setText(String.format("upgrading... (%s%%)", percent));
        } else{
            txt_upgrade_status_value.setText("-");
        }
    }

    /**
     * Shows only the last path segment of the chosen file, taken by ParseFileName.
     */
    public void UpdateSelectFile(String path){
        txt_select_file_value.setText(ParseFileName(path));
    }

    public void Dismiss(){
        IsShow = false;

        if(alertDialog != null)
            alertDialog.dismiss();
    }

    public boolean IsShow(){
        return IsShow;
    }

    /**
     * True while the status text is anything but "-", such as "process...", "rebooting...",
     * "starting..." or an upgrading percentage.
     */
    public boolean IsUpgrading(){
        return !txt_upgrade_status_value.getText().equals("-");
    }

    private boolean IsFirmwareAvailable(){
        return VendingRefillUtil.CheckFile("/mnt/sdcard/coffeevending/firmwares/mcu_wsc_fw.s19");
    }

    /**
     * Treats the last two digits of the zero-padded number as minor and the rest as major.
     * Example: 123 pads to "0123" and gives "01.23"; 12345 gives "123.45".
     */
    private String ParseFirmwareVersion_NumtoStr(int ver){
        String ver_text = String.format("%04d", ver);
        String major = "XX";
        String minor = "XX";

        if (ver_text.length() >= 4) {
            minor = ver_text.substring(ver_text.length() - 2);
            major = ver_text.substring(0, ver_text.length() - 2);
        }

        return String.format("%s.%s", major, minor);
    }

    private int ParseFirmwareVersion_StrToNum(String ver){
        String[] split_ver= ver.trim().split("\\.");
        int major = 0;
        int minor = 0;

        if(split_ver.length >= 2){
            int temp = VendingRefillUtil.ParseInt(split_ver[0]);

            if(temp != -1) major = temp * 100;
            temp = VendingRefillUtil.ParseInt(split_ver[1]);
            if(temp != -1) minor = temp;
        }

        return major+minor;
    }

    /**
     * Returns the text after the last slash, so "/mnt/sdcard/fw.s19" gives "fw.s19". Text without
     * a slash comes back unchanged, and because split drops trailing empty strings, "a/b/" gives
     * "b".
     */
    private String ParseFileName(String dir){
        String filename = dir;

        String[] split = dir.split("/");
        if(split.length > 1)
            filename = split[split.length-1];

        return filename;
    }

    /**
     * Both loggers prefix the dialog's tag before handing the message to VendingRefillUtil.
     */
    public static void PrintDebug(String str){
        VendingRefillUtil.PrintDebug("[WeightScaleUpgrade] "+str);
    }

    public static void PrintLog(String str){
        VendingRefillUtil.PrintLog("[WeightScaleUpgrade] "+str);
    }
}
