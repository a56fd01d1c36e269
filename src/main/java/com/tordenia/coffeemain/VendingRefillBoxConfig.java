/*
 * Shows a modal dialog that lists the box settings of every bean, powder, soda and syrup channel,
 * lets the user pick a new box per row, and saves the changed rows. The constructor turns the
 * material list into BoxConfig rows through GetBoxConfigList; each row keeps its starting box type
 * and weight for later comparison. A row's edit button opens a second list of
 * VendingRefillBoxInfo, and SetBoxConfigItem writes the choice back and recomputes is_edit. Save
 * runs on a worker thread: SaveBoxConfig pushes the edited rows to the hardware manager, then
 * listeners are told by broadcast. The constructor only builds the dialog; Show must be called to
 * display it.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class VendingRefillBoxConfig {
    private static final String TAG = "BoxConfig";

    Activity activity;
    Context context;
    private AlertDialog.Builder boxconfig_builder;
    /**
     * Created in the constructor and dismissed by Cancel, Save or Dismiss; Show and Dismiss do
     * nothing while it is null.
     */
    private AlertDialog alertDialog = null;
    /**
     * dialog_width sets the main dialog width in Show, while dialog_height and dialog_width_2 size
     * the box type picker. On a 1280x800 display they come to 998, 240 and 768 pixels.
     */
    private int dialog_width;
    private int dialog_height;
    private int dialog_width_2;
    private Button bt_cancel;
    private Button bt_save;
    private TextView dialog_head;
    /**
     * The same list is wrapped by box_config_adapter, changed by SetBoxConfigItem and read by the
     * save thread, so notifyDataSetChanged shows edits without rebuilding the adapter.
     */
    private ArrayList<BoxConfig> box_config_list;
    /**
     * When this is false, Save sends one list reload broadcast instead of per-row updates; nothing
     * in this class assigns it after its declaration.
     */
    private boolean is_update_without_reload = true;
    private BoxConfigAdapter box_config_adapter;

    /**
     * ctx is cast to Activity, so passing a Context that is not an Activity throws
     * ClassCastException here.
     */
    public VendingRefillBoxConfig(Context ctx, ArrayList<VendingRefillMaterial> material_list) {
        PrintLog("open");
        context = ctx;
        activity = (Activity) ctx;
        box_config_list = GetBoxConfigList(material_list);

        //set dialog size
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        int display_width = m.widthPixels;
        int display_height = m.heightPixels;
        dialog_width = (int) (display_width * 0.78); //in pixels
        dialog_height = (int) (display_height * 0.3); //in pixels
        dialog_width_2 = (int) (display_width * 0.6); //in pixels

        //open dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // This local shadows the field of the same name but refers to the same object.
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.vending_refill_box_config, null);
        dialogBuilder.setView(dialogView);

        alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close the dialog, so only Cancel, Save or Dismiss close it.
        alertDialog.setCanceledOnTouchOutside(false);

        //dialog-head
        dialog_head = (TextView) dialogView.findViewById(R.id.vending_refill_box_config_header_slot);
        dialog_head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800508).GetText());

        //dialog-cancel
        bt_cancel = (Button) dialogView.findViewById(R.id.vending_refill_box_config_bt_cancel);
        bt_cancel.setText(DeviceManager.getInstanceLanguage().get_current_lang(800469).GetText());
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When VendingRefill.CHECK_DIALOG_LAST_CLICK returns false the click is ignored
                // and the dialog stays open.
                if (!VendingRefill.CHECK_DIALOG_LAST_CLICK())
                    return;

                PrintLog("cancel");
                alertDialog.dismiss();
            }
        });

        //dialog-ok
        bt_save = (Button) dialogView.findViewById(R.id.vending_refill_box_config_bt_ok);
        bt_save.setText(DeviceManager.getInstanceLanguage().get_current_lang(800468).GetText());
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!VendingRefill.CHECK_DIALOG_LAST_CLICK())
                    return;

                PrintLog("save");
                // If no row has is_edit set, the worker thread only logs and closes the progress
                // dialog, so nothing is written.
                boolean is_edit = false;
                for (BoxConfig item : box_config_list) {
                    if (item.is_edit) {
                        is_edit = true;
                        break;
                    }
                }

                // The progress dialog is indeterminate and cannot be cancelled by the user; only
                // the worker thread closes it.
                ProgressDialog save_progress_dialog = ProgressDialog.show(context, "Save Material",
                        String.format("Process..."), true, false);
                // The anonymous Thread can only capture an effectively final local, so the flag is
                // copied.
                boolean final_is_edit = is_edit;
                // Saving runs off the UI thread because SaveBoxConfig calls the hardware manager
                // and then sleeps for 1000 ms after a persist.
                Thread thread = new Thread() {
                    public void run() {
                        if (final_is_edit) {
                            try {
                                //Save config to log and save file
                                SaveBoxConfig(box_config_list);

                                if (is_update_without_reload) {
                                    UpdateWithoutReload(box_config_list);
                                } else {
                                    Intent intent = new Intent("com.tordenia.coffeemain.VendingRefill.listview.reload");
                                    context.sendBroadcast(intent);
                                }

                                PrintLog("save success");
                            } catch (Exception e) {
                                PrintLog("save failed: " + e);
                                // A Toast has to be shown from the UI thread, so the failure
                                // message is posted to the activity.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(context, "Save failed", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } else {
                            PrintLog("nothing change");
                        }

                        // This runs after both the success and failure paths, because the
                        // exception is caught above.
                        save_progress_dialog.dismiss();
                    }
                };
                // The box config dialog closes right after the thread starts, while the progress
                // dialog stays up until the thread ends.
                thread.start();

                //Close dialog
                alertDialog.dismiss();
            }
        });

        //listview header
        float lv_header_textsize = dialogView.getResources().getDimension(R.dimen.coffeeui_body_textsize_1);
        // The header row reuses the item layout ids, so its columns line up with the rows below
        // it.
        View lv_header = dialogView.findViewById(R.id.vending_refill_box_config_lv_header);

        TextView lv_header_slot = (TextView) lv_header.findViewById(R.id.vending_refill_box_config_item_slot);
        lv_header_slot.setText(DeviceManager.getInstanceLanguage().get_current_lang(800504).GetText());
        lv_header_slot.setAlpha(0.6f);
        // getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid scaling it
        // twice.
        lv_header_slot.setTextSize(TypedValue.COMPLEX_UNIT_PX, lv_header_textsize);

        TextView lv_header_mat_id = (TextView) lv_header.findViewById(R.id.vending_refill_box_config_item_mat_id);
        lv_header_mat_id.setText(DeviceManager.getInstanceLanguage().get_current_lang(800505).GetText());
        lv_header_mat_id.setAlpha(0.6f);
        lv_header_mat_id.setTextSize(TypedValue.COMPLEX_UNIT_PX, lv_header_textsize);

        TextView lv_header_name = (TextView) lv_header.findViewById(R.id.vending_refill_box_config_item_name);
        lv_header_name.setText(DeviceManager.getInstanceLanguage().get_current_lang(800506).GetText());
        lv_header_name.setAlpha(0.6f);
        lv_header_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, lv_header_textsize);
        lv_header_name.setGravity(Gravity.LEFT);

        TextView lv_header_volume = (TextView) lv_header.findViewById(R.id.vending_refill_box_config_item_volume);
        lv_header_volume.setText(DeviceManager.getInstanceLanguage().get_current_lang(800507).GetText());
        lv_header_volume.setAlpha(0.6f);
        lv_header_volume.setTextSize(TypedValue.COMPLEX_UNIT_PX, lv_header_textsize);
        lv_header_volume.setGravity(Gravity.LEFT);

        Button lv_header_edit = (Button) lv_header.findViewById(R.id.vending_refill_box_config_item_bt_edit);
        // INVISIBLE keeps the button's space in the layout, so the header columns keep the same
        // widths as rows that show the button.
        lv_header_edit.setVisibility(View.INVISIBLE);

        //Create adapter
        box_config_adapter = new BoxConfigAdapter(context, box_config_list);

        //Delay load
        Handler mHandler = new Handler();
        // The adapter is attached to the ListView on a later pass of this thread's message loop, 1
        // ms after the constructor returns, rather than inside the constructor.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                //listview middle
                ListView lv_middle = (ListView) dialogView.findViewById(R.id.vending_refill_box_config_lv_middle);
                lv_middle.setAdapter(box_config_adapter);
                lv_middle.invalidate();
            }
        }, 1);
    }

    /**
     * Only the four listed material types become rows, and other types are skipped. An empty list,
     * or one with none of these types, returns an empty list.
     */
    public static ArrayList<BoxConfig> GetBoxConfigList(ArrayList<VendingRefillMaterial> material_list) {
        ArrayList<BoxConfig> box_config_list = new ArrayList<>();
        for (VendingRefillMaterial item : material_list) {
            if (item.mat_type == VendingRefillMaterial.Type.BEAN ||
                    item.mat_type == VendingRefillMaterial.Type.POWDER ||
                    item.mat_type == VendingRefillMaterial.Type.SODA ||
                    item.mat_type == VendingRefillMaterial.Type.SYRUP) {

                // Each row is a new BoxConfig holding copied field values, so editing a row does
                // not change the VendingRefillMaterial it came from.
                BoxConfig box_config = new BoxConfig();
                box_config.ch_name = item.GetChannelName(false);
                box_config.mat_id = item.mat_id;
                box_config.box_type = item.box_type;
                box_config.box_name = item.box_name;
                box_config.box_weight = item.box_weight;
                box_config.is_edit = false;

                //Copy current box info to original
                box_config.box_type_original = item.box_type;
                // These starting values are what SetBoxConfigItem compares against to decide
                // is_edit.
                box_config.box_weight_original = item.box_weight;

                //listview position
                box_config.position = material_list.indexOf(item);

                box_config_list.add(box_config);
            }
        }
        return box_config_list;
    }

    /**
     * setLayout is applied after show(), so the window width takes effect on the window that is
     * shown.
     */
    public void Show() {
        if (alertDialog != null) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            alertDialog.show();
            alertDialog.getWindow().setLayout(dialog_width, WindowManager.LayoutParams.WRAP_CONTENT);
        }

    }

    public void Dismiss() {
        if (alertDialog != null)
            alertDialog.dismiss();
    }

    public void Reload() {
        // The adapter is created in the constructor, so this depends on construction having
        // completed.
        box_config_adapter.notifyDataSetChanged();
    }

    /**
     * index is a position in box_config_list. is_edit is recomputed from scratch, so picking a box
     * with the original type and weight clears it. For example, with an original of type 2 and 500
     * g, choosing type 3 and then type 2 with 500 g again leaves is_edit false. The box name is
     * not compared.
     */
    public void SetBoxConfigItem(int index, VendingRefillBoxInfo box_info) {
        BoxConfig box_config = box_config_list.get(index);
        box_config.box_type = box_info.box_type;
        box_config.box_name = box_info.box_name;
        box_config.box_weight = box_info.box_weight;

        box_config.is_edit = false;
        if (box_config.box_type_original != box_config.box_type) {
            box_config.is_edit = true;
        }
        if (box_config.box_weight_original != box_config.box_weight) {
            box_config.is_edit = true;
        }

        // The list already holds this same object, so the set only makes the write explicit.
        // Reload then redraws the row with its new color.
        box_config_list.set(index, box_config);
        Reload();

        PrintLog(String.format("%s set %s %s %s is_edit=%s",
                box_config.ch_name,
                box_config.box_type, box_config.box_name, box_config.box_weight,
                box_config.is_edit));
    }

    /**
     * Only rows with is_edit are passed to the hardware manager, which returns whether it changed
     * something. Save is called once after the loop and only if at least one row updated, followed
     * by a 1000 ms sleep, so callers must not be on the UI thread.
     */
    public static void SaveBoxConfig(ArrayList<BoxConfig> box_config_list) {
        boolean need_save = false;
        for (BoxConfig item : box_config_list) {
            if (item.is_edit) {
                boolean is_update = DeviceManager.getInstanceHW().SaveBoxConfig(item);
                if (is_update) {
                    PrintLog(String.format("SaveBoxConfig %s update %s %s %s",
                            item.ch_name,
                            item.box_type, item.box_name, item.box_weight));
                    need_save = true;
                }

            }
        }

        if (need_save) {
            DeviceManager.getInstanceHW().Save();
            VendingRefillUtil.Sleep(1000);
        }
    }

    /**
     * One broadcast is sent per edited row, carrying its material list position and new box type,
     * name and weight. Unedited rows send nothing.
     */
    public void UpdateWithoutReload(ArrayList<BoxConfig> box_config_list) {
        //Refresh listview items
        for (BoxConfig item : box_config_list) {
            if (item.is_edit) {
                Intent intent = new Intent("com.tordenia.coffeemain.VendingRefill.listview.boxconfig.update");
                intent.putExtra("position", item.position);
                intent.putExtra("box_type", item.box_type);
                intent.putExtra("box_name", item.box_name);
                intent.putExtra("box_weight", item.box_weight);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * The builder is created on the first call and cached, so the context argument of later calls
     * is ignored and the same builder is returned.
     */
    private AlertDialog.Builder getDialogProgressBar(Context context) {
        if (boxconfig_builder == null) {
            boxconfig_builder = new AlertDialog.Builder(context);
            boxconfig_builder.setTitle("Loading...");

            final ProgressBar progressBar = new ProgressBar(context);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            progressBar.setLayoutParams(lp);

            boxconfig_builder.setView(progressBar);
        }

        return boxconfig_builder;
    }

    public static void PrintDebug(String msg) {
        // Messages are prefixed with the tag, for example "[BoxConfig] open".
        VendingRefillUtil.PrintDebug(String.format("[%s] %s", TAG, msg));
    }

    public static void PrintLog(String msg) {
        VendingRefillUtil.PrintLog(String.format("[%s] %s", TAG, msg));
    }

    public static void PrintActionStage(String action, String current_stage, String next_stage, String desc) {
        // For example ("save", "idle", "busy", "x"), this logs "ActionStage: action='save'
        // stage='idle->busy' x".
        PrintLog(String.format("ActionStage: action='%s' stage='%s->%s' %s", action, current_stage, next_stage, desc));
    }

    /**
     * One row of the dialog. The current box fields change as the user edits, while the _original
     * fields stay at their values from GetBoxConfigList.
     */
    public static class BoxConfig {
        public String ch_name;
        public int mat_id;
        public int box_type;
        public String box_name;
        public int box_weight;

        //comparison
        public int box_type_original;
        /**
         * Compared with box_weight in SetBoxConfigItem; box_type_original is compared with
         * box_type the same way.
         */
        public int box_weight_original;

        //List view
        public boolean is_edit;
        /**
         * The index in the material list passed to GetBoxConfigList, sent in the update broadcast
         * to identify the row.
         */
        public int position;
    }

    /**
     * Inner class that reads the outer box_config_list, activity and dialog sizes, and calls
     * SetBoxConfigItem when a box is picked.
     */
    class BoxConfigAdapter extends ArrayAdapter<BoxConfig> {
        private Context context;

        public BoxConfigAdapter(Context context, ArrayList<BoxConfig> items) {
            super(context, 0, items);
            this.context = context;
        }

        /**
         * A recycled convertView is reused as it is; every field, color and listener is rebound in
         * update_view.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            if (convertView == null) {
                // Inflate the custom layout if view doesn't have been recycled
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.vending_refill_box_config_item, parent, false);
            }

            // Get data item
            BoxConfig item = (BoxConfig) getItem(position);

            //update view
            update_view(item, position, convertView);

            return convertView;
        }

        public void update_view(final BoxConfig item, final int position, final View convertView) {
            // BoxConfig does not override equals, so indexOf finds this exact object, and the
            // index is captured for the picker's click handler.
            final int index = box_config_list.indexOf(item);

            TextView slot = (TextView) convertView.findViewById(R.id.vending_refill_box_config_item_slot);
            slot.setText(item.ch_name);

            TextView mat_id = (TextView) convertView.findViewById(R.id.vending_refill_box_config_item_mat_id);
            mat_id.setText(String.valueOf(item.mat_id));

            String short_name = String.format("%s", VendingRefillBoxInfo.GetBoxNameShort(item.box_type));
            TextView box_name = (TextView) convertView.findViewById(R.id.vending_refill_box_config_item_name);
            box_name.setText(short_name + " - " + item.box_name);

            TextView box_weight = (TextView) convertView.findViewById(R.id.vending_refill_box_config_item_volume);
            box_weight.setText(item.box_weight + "g");

            //Set is edit color
            if (item.is_edit) {
                // Edited rows are tinted and the rest are reset to white, which is needed because
                // recycled views keep the color of their last row.
                convertView.setBackgroundColor(Color.parseColor("#FFBFFF87")); // change color
            } else
                convertView.setBackgroundColor(Color.parseColor("#FFFFFFFF")); // original color

            Button edit_button = (Button) convertView.findViewById(R.id.vending_refill_box_config_item_bt_edit);
            edit_button.setText(DeviceManager.getInstanceLanguage().get_current_lang(800480).GetText());

            //edit button click
            edit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!VendingRefill.CHECK_DIALOG_LAST_CLICK())
                        return;

                    //Load box type list
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.vending_refill_box_type_list, null);
                    dialogBuilder.setView(dialogView);

                    // This local dialog is separate from the outer alertDialog field, and
                    // selecting an entry dismisses only this picker.
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    //header-text
                    TextView header = (TextView) dialogView.findViewById(
                            R.id.vending_refill_box_type_list_header_text);
                    header.setText(DeviceManager.getInstanceLanguage().get_current_lang(800481).GetText());

                    //listview middle
                    ArrayList<VendingRefillBoxInfo> box_info_list = VendingRefillBoxInfo.GetBoxInfoList(item.ch_name);
                    // The choices depend on the row's channel name.
                    BoxTypeAdapter box_type_adapter = new BoxTypeAdapter(context, box_info_list);

                    ListView listView = (ListView) dialogView.findViewById(R.id.vending_refill_box_type_list_lv_middle);
                    listView.setAdapter(box_type_adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                            // This item is the chosen VendingRefillBoxInfo and shadows the
                            // BoxConfig item of the enclosing method.
                            VendingRefillBoxInfo item = (VendingRefillBoxInfo) parent.getAdapter().getItem(position);
                            // The row is updated through the index captured at bind time, and the
                            // main list is refreshed.
                            SetBoxConfigItem(index, item);
                            alertDialog.dismiss();
                        }
                    });

                    //dialog show
                    alertDialog.show();
                    // The picker is sized only after show(), because the window layout set before
                    // showing would not be used.
                    alertDialog.getWindow().setLayout(dialog_width_2, dialog_height);

                }
            });
        }
    }

    /**
     * Read-only adapter for the box picker; each row shows a numbered summary, and clicks are
     * handled by the ListView listener above.
     */
    class BoxTypeAdapter extends ArrayAdapter<VendingRefillBoxInfo> {
        private Context context;

        public BoxTypeAdapter(Context context, ArrayList<VendingRefillBoxInfo> items) {
            super(context, 0, items);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            if (convertView == null) {
                // Inflate the custom layout if view doesn't have been recycled
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.vending_refill_box_type_item, parent, false);
            }

            // Get data item
            VendingRefillBoxInfo item = (VendingRefillBoxInfo) getItem(position);

            String short_name = String.format("%s", VendingRefillBoxInfo.GetBoxNameShort(item.box_type));
            TextView box_name = (TextView) convertView.findViewById(R.id.vending_refill_box_type_item_name);
            // Numbering is one-based, so position 0 shows as "1.  ", followed by the short name,
            // box name and weight in grams.
            box_name.setText(String.format("%s.  %s - %s (%sg)",
                    position + 1, short_name, item.box_name, item.box_weight));


            return convertView;
        }
    }
}
