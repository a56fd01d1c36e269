/*
 * Shows a modal help dialog with the current stage, description, note and optional result of a
 * weight-scale procedure supplied by a VendingRefillWeightScale. The constructor inflates the
 * layout, sets the localized headings and the cancel handler, then fills the texts from the
 * handler once. Callers push later changes through Update and open or close the dialog with Show
 * and Dismiss, while IsShow() reports which of these ran last. Static helpers prefix log messages
 * with the tag.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.content.Context;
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

public class VendingRefillWeightScaleHelp {

    private static final String TAG = "WeightScaleHelp";

    /**
     * Must be an Activity, because the constructor casts it to get the layout inflater.
     */
    Context context;

    private int dialog_width;
    private int dialog_height;
    private AlertDialog alertDialog;
    private boolean is_init = false;
    private boolean IsShow = false;

    private TextView txt_serial_number;
    private TextView txt_stage_head;
    private TextView txt_stage;
    private TextView txt_description_head;
    private TextView txt_description;
    private TextView txt_note;
    private RelativeLayout layout_result;
    private TextView txt_result_head;
    private TextView txt_result;
    private Button bt_cancel;

    private VendingRefillWeightScale ws_handler;

    public VendingRefillWeightScaleHelp(Context _context, VendingRefillWeightScale ws_handler) {
        PrintLog("init");
        alertDialog = null;
        context = _context;
        this.ws_handler = ws_handler;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int display_width = dm.widthPixels;
        int display_height = dm.heightPixels;
        // Width is 78% of the screen, truncated to an int: a 1080-pixel-wide display gives 842.
        dialog_width = (int) (display_width * 0.78);
        dialog_height = (int) (display_height * 0.3);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.vending_refill_weightscale_help, null);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not close it.
        alertDialog.setCanceledOnTouchOutside(false);

        txt_serial_number = (TextView) dialogView.findViewById(R.id.vending_refill_weightscale_header_sn);
        txt_stage_head = (TextView) dialogView.findViewById(R.id.vending_refill_weightscale_stage_head);
        txt_stage_head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800483).GetText());
        txt_stage = (TextView) dialogView.findViewById(R.id.vending_refill_weightscale_stage);
        txt_description_head = (TextView) dialogView.findViewById(R.id.vending_refill_weightscale_description_head);
        txt_description_head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800484).GetText());
        txt_description = (TextView) dialogView.findViewById(R.id.vending_refill_weightscale_description);
        txt_note = (TextView) dialogView.findViewById(R.id.vending_refill_weightscale_note);
        layout_result = (RelativeLayout) dialogView.findViewById(R.id.vending_refill_weightscale_result_layout);
        txt_result_head = (TextView) dialogView.findViewById(R.id.vending_refill_weightscale_result_head);
        txt_result_head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800427).GetText());
        txt_result = (TextView) dialogView.findViewById(R.id.vending_refill_weightscale_result);
        bt_cancel = (Button) dialogView.findViewById(R.id.vending_refill_weightscale_bt_cancel);
        bt_cancel.setText(DeviceManager.getInstanceLanguage().get_current_lang(800482).GetText());
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored whenever CHECK_DIALOG_LAST_CLICK returns false.
                if (!VendingRefill.CHECK_DIALOG_LAST_CLICK()) return;
                PrintLog("close");
                Dismiss();
            }
        });

        // Must be set before this Update call, because Update does nothing while is_init is false.
        is_init = true;
        Update(ws_handler);
    }

    public void Show() {
        if (alertDialog != null) {
            PrintLog("open");
            IsShow = true;
            // The serial number is read again on each Show, so every opening displays the current
            // value.
            txt_serial_number.setText("S/N: " + RefillBoard.getInstance().GetSerialNumber());
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            alertDialog.show();
            // Applied after show() so the size is set on the shown window: a fixed width, with the
            // height wrapping the content.
            alertDialog.getWindow().setLayout(dialog_width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Uses the handler passed in, not the stored field. An empty result hides the result block
     * with GONE, so it takes no space in the layout.
     */
    public void Update(VendingRefillWeightScale ws_handler) {
        if (is_init) {
            txt_stage.setText(ws_handler.ShowStage());
            txt_description.setText(ws_handler.ShowDescription());
            txt_note.setText(ws_handler.ShowNote());
            String result = ws_handler.ShowResult();
            if (result.equals("")) {
                layout_result.setVisibility(View.GONE);
            } else {
                layout_result.setVisibility(View.VISIBLE);
                txt_result.setText(result);
            }
        }
    }

    public void Dismiss() {
        // Cleared before the null check, so IsShow() returns false after Dismiss even without a
        // dialog.
        IsShow = false;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public boolean IsShow() {
        return IsShow;
    }

    public static void PrintDebug(String msg) {
        VendingRefillUtil.PrintDebug("[" + TAG + "] " + msg);
    }

    public static void PrintLog(String msg) {
        VendingRefillUtil.PrintLog("[" + TAG + "] " + msg);
    }

    /**
     * For example, action "tare" from stage "1" to stage "2" logs "ActionStage: action='tare'
     * stage='1->2'" followed by desc.
     */
    public static void PrintActionStage(String action, String current_stage, String next_stage, String desc) {
        PrintLog(String.format("ActionStage: action='%s' stage='%s->%s' %s", action, current_stage, next_stage, desc));
    }
}
