/*
 * Shows a modal dialog for refilling one material slot and writes the result back to the shared
 * VendingRefillMaterial. The operator can enter an amount in plain units, big packs, 0.5-step or
 * 1.5-step half packs, an absolute adjustment, a replacement or a full-fill. The constructor fixes
 * current_volume. Show() inflates the layout, binds every view field and attaches the listeners.
 * Those listeners all funnel into adjust_edit_volume, which turns the typed number into a volume
 * and combines it with the current volume into net_volume, and then into show_net_volume, which
 * renders it. The edit_volume and net_volume fields are shared across listeners and hold the
 * latest accepted entry. Save copies them into the material and broadcasts an update intent
 * carrying the list position.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * One instance backs one dialog. The view references are kept as fields so the anonymous listeners
 * created in Show() and the private helpers below can all reach the same widgets. Show() finds the
 * views again on each call and attaches new listeners, so the helper methods work only after
 * Show() has run.
 */
public class VendingRefillDialog {
    private String TAG = "VendingRefill";
    private Context context;
    /**
     * The list index of the edited row. It is sent back unchanged as the "position" extra of the
     * update broadcast so the receiver can locate the row to refresh.
     */
    private int dialog_position;
    /**
     * Shared with the caller and changed in place. Save writes volume, state, begin_zero, option
     * and remain_option. Show() also sets begin_zero to true when current_volume is negative,
     * before any button is pressed.
     */
    private VendingRefillMaterial dialog_material;
    /**
     * current_volume is fixed at construction. edit_volume is the number in the text box, counted
     * in packs for the big modes and in material units otherwise. net_volume is the resulting
     * total in material units and is the value save stores.
     */
    private float current_volume, edit_volume, net_volume;

    /**
     * Computed once from the screen size here and applied to the dialog window only after it is
     * shown.
     */
    private int dialog_width, dialog_height;

    /**
     * The context must be an Activity, because Show() casts it to get a LayoutInflater.
     */
    public VendingRefillDialog(Context ctx, int position, VendingRefillMaterial material) {
        this.context = ctx;
        this.dialog_position = position;
        this.dialog_material = material;

        // For a full-filled material this reverses what save stored. Save sets volume = max and
        // remain_option = max - (net - remain_machine), so volume - remain_option + remain_machine
        // gives back net. Example: max 1000, net 1200, remain_machine 300 are stored as volume
        // 1000 and remain_option 100. Here machine = 900, and current = 900 + 300 = 1200. This
        // only holds while remain_machine is unchanged since the save.
        if (VendingRefillMaterial.CheckOptionFullFill(this.dialog_material.option)) {
            float machine = this.dialog_material.volume - this.dialog_material.remain_option;
            this.current_volume = machine + this.dialog_material.remain_machine;
        }
        else {
            // For any other option the stored volume is already the figure to show as current.
            this.current_volume = this.dialog_material.volume;
        }
        // Nothing has been entered yet, so the net starts equal to the current volume. The net row
        // stays hidden until edit_volume becomes non-zero.
        this.edit_volume = 0;
        this.net_volume = this.current_volume + this.edit_volume;

        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        int _width = displayMetrics.widthPixels;
        int _height = displayMetrics.heightPixels;

        // 78% of the screen width and 60% of its height, truncated to whole pixels. For example,
        // 1920 x 1080 gives 1497 x 648.
        this.dialog_width = (int) (_width * 0.78);
        this.dialog_height = (int) (_height * 0.6);
    }

    /**
     * All of these are assigned in Show(). The helper methods dereference them, so they must not
     * run before Show().
     */
    private TextView dialog_material_slot, dialog_material_name,
                     dialog_material_current_head, dialog_material_current_volume, dialog_material_current_volume_unit,
                     dialog_material_net_head, dialog_material_net_volume, dialog_material_net_volume_unit,
                     dialog_material_net_volume_err_msg, dialog_material_replace_description, dialog_material_fullfill_description,
                     dialog_material_radio_refill_head, dialog_material_radio_refill_type_change, dialog_material_radio_refill_type_other,
                     dialog_material_big_volume, dialog_material_big_volume_unit, dialog_material_big_volume_err_msg, dialog_material_radio_refill_type_adjust;

    private TextView dialog_material_radio_refill_type_small, dialog_material_radio_refill_type_big,
                     dialog_material_radio_refill_type_big_0_5, dialog_material_radio_refill_type_big_1_5;

    private EditText dialog_material_edit_volume;
    private CheckBox dialog_material_replace, dialog_material_fullfill, dialog_material_begin_zero;

    private RelativeLayout dialog_material_net_volume_layout;
    private RadioGroup dialog_material_radio_refill_type;
    private Button dialog_material_save, dialog_material_cancel;
    private ImageView dialog_material_image_header, dialog_material_edit_volume_bt_minus, dialog_material_edit_volume_bt_plus;

    /**
     * Builds, wires and shows the dialog. The order matters. Each listener is attached before the
     * setChecked/check calls that follow, so those calls run the listeners and start edit_volume
     * and net_volume from a consistent state. The mode visibility blocks near the end run after
     * the initial radio selection, so they can hide options and reselect a mode without being
     * undone.
     */
    public void Show() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
        // This cast throws ClassCastException when the context is not an Activity.
        LayoutInflater layoutInflater = ((Activity)this.context).getLayoutInflater();
        // With a null parent the inflated layout has no root; the AlertDialog supplies the
        // container.
        final View dialogView = layoutInflater.inflate(R.layout.vending_refill_item_dialog, null);

        alertDialog.setView(dialogView);
        final AlertDialog alertDialog2 = alertDialog.create();
        // The window background is made transparent so only the inflated layout's own background
        // is drawn.
        alertDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not dismiss it. The save and cancel buttons close it
        // explicitly through alertDialog2.dismiss().
        alertDialog2.setCanceledOnTouchOutside(false);

        dialog_material_slot = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_header_slot);
        dialog_material_name = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_header_name);

        dialog_material_current_head = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_current_head);
        dialog_material_current_volume = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_current_volume);

        dialog_material_net_volume_layout = (RelativeLayout)dialogView.findViewById(R.id.vending_refill_dialog_net_volume);
        dialog_material_edit_volume = (EditText)dialogView.findViewById(R.id.vending_refill_dialog_item_edit_volume);
        dialog_material_edit_volume_bt_minus = (ImageView)dialogView.findViewById(R.id.vending_refill_dialog_item_bt_minus);
        dialog_material_edit_volume_bt_plus = (ImageView)dialogView.findViewById(R.id.vending_refill_dialog_item_bt_plus);
        dialog_material_begin_zero = (CheckBox)dialogView.findViewById(R.id.vending_refill_dialog_header_begin_zero);

        dialog_material_replace = (CheckBox)dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_replace);
        dialog_material_replace_description = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_replace_description);

        dialog_material_fullfill = (CheckBox)dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_fullfill);
        dialog_material_fullfill_description = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_fullfill_description);

        dialog_material_radio_refill_head = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_radio_refill_head);
        dialog_material_radio_refill_type = (RadioGroup)dialogView.findViewById(R.id.vending_refill_dialog_item_radio_refill_layout);

        dialog_material_radio_refill_type_big = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit);
        dialog_material_radio_refill_type_big_0_5 = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit_0_5);
        dialog_material_radio_refill_type_big_1_5 = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit_1_5);
        dialog_material_radio_refill_type_small = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_radio_small_unit);
        dialog_material_radio_refill_type_change = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_radio_change_text);
        dialog_material_radio_refill_type_adjust = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_radio_adjust_text);

        dialog_material_radio_refill_type_other = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_radio_other_text);
        dialog_material_save = (Button)dialogView.findViewById(R.id.vending_refill_dialog_bt_ok);
        dialog_material_cancel = (Button)dialogView.findViewById(R.id.vending_refill_dialog_bt_cancel);

        dialog_material_big_volume = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume);
        dialog_material_big_volume_unit = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume_unit);
        dialog_material_big_volume_err_msg = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume_err_msg);
        // Starts empty; adjust_edit_volume clears it again each time it accepts a value.
        dialog_material_big_volume_err_msg.setText("");

        // The false argument is passed through to GetChannelName unchanged, and the save log uses
        // the same call.
        dialog_material_slot.setText(this.dialog_material.GetChannelName(false));
        dialog_material_name.setText(this.dialog_material.GetMaterialName());

        dialog_material_image_header = (ImageView)dialogView.findViewById(R.id.vending_refill_dialog_item_image);
        dialog_material_image_header.setImageBitmap(this.dialog_material.GetBitmap(this.context));

        // The header and radio captions are looked up by numeric text id from the shared language
        // instance of DeviceManager.
        dialog_material_current_head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800407).GetText());
        dialog_material_current_volume.setText(VendingRefillMaterial.PrintFloat(this.current_volume));

        dialog_material_current_volume_unit = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_quantity_unit);
        dialog_material_current_volume_unit.setText(this.dialog_material.GetMaterialUnit());

        // INVISIBLE rather than GONE, so the row keeps its space and the layout does not jump when
        // show_net_volume reveals it.
        dialog_material_net_volume_layout.setVisibility(View.INVISIBLE);
        dialog_material_net_head = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_net_head);
        dialog_material_net_volume = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_net_volume);
        dialog_material_net_volume_unit = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_net_volume_unit);
        dialog_material_net_volume_unit.setText(this.dialog_material.GetMaterialUnit());
        dialog_material_net_volume_err_msg = (TextView)dialogView.findViewById(R.id.vending_refill_dialog_item_net_volume_err_msg);
        dialog_material_net_volume_err_msg.setText("");

        // Starts empty. adjust_edit_volume reads empty text as 0.
        dialog_material_edit_volume.setText("");
        // Typed text is only applied when the field loses focus. At that point the keyboard is
        // hidden, and adjust_edit_volume(0) re-parses the text and recomputes net_volume without
        // stepping it.
        dialog_material_edit_volume.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    adjust_edit_volume(0);
                }
            }
        });
        // The keyboard's Done action only clears focus, which fires the focus listener above to
        // apply the value. Returning false leaves the default editor handling in place.
        dialog_material_edit_volume.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    v.clearFocus();
                }
                return false;
            }
        });

        // The step size follows the selected mode: 0.5 in the 0.5-pack mode, 1.5 in the 1.5-pack
        // mode, 1 in every other mode. Example: with "2" in the box and the 0.5 mode checked, one
        // tap makes it 1.5.
        dialog_material_edit_volume_bt_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (dialog_material_radio_refill_type.getCheckedRadioButtonId()) {
                    case R.id.vending_refill_dialog_item_radio_big_0_5:
                        adjust_edit_volume(-0.5f);
                        break;
                    case R.id.vending_refill_dialog_item_radio_big_1_5:
                        adjust_edit_volume(-1.5f);
                        break;
                    default:
                        adjust_edit_volume(-1);
                        break;

                }
            }
        });
        // A long press starts a repeat: the runnable steps the value and re-posts itself every 10
        // ms while the button stays pressed. Returning true consumes the event. The Handler is
        // created on the UI thread that delivers the long click, so the runnable also runs there
        // and may touch the views.
        dialog_material_edit_volume_bt_minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // handler_minus and runnable_minus are fields, not locals, because the runnable
                // must refer to itself when it re-posts. A new long press replaces both.
                handler_minus = new Handler();
                runnable_minus = new Runnable() {
                    @Override
                    public void run() {
                        // Once the finger is lifted, isPressed() is false and the runnable returns
                        // without re-posting, which ends the repeat.
                        if (!dialog_material_edit_volume_bt_minus.isPressed()) {
                            return;
                        }
                        switch (dialog_material_radio_refill_type.getCheckedRadioButtonId()) {
                            case R.id.vending_refill_dialog_item_radio_big_0_5:
                                adjust_edit_volume(-0.5f);
                                break;
                            case R.id.vending_refill_dialog_item_radio_big_1_5:
                                adjust_edit_volume(-1.5f);
                                break;
                            default:
                                adjust_edit_volume(-1);
                                break;

                        }
                        // Schedules the next step. The loop continues only through this re-post.
                        handler_minus.postDelayed(runnable_minus, 10);
                    }
                };
                handler_minus.postDelayed(runnable_minus, 10);
                return true;
            }
        });

        // Same step sizes as the minus button, applied upward.
        dialog_material_edit_volume_bt_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (dialog_material_radio_refill_type.getCheckedRadioButtonId()) {
                    case R.id.vending_refill_dialog_item_radio_big_0_5:
                        adjust_edit_volume(0.5f);
                        break;
                    case R.id.vending_refill_dialog_item_radio_big_1_5:
                        adjust_edit_volume(1.5f);
                        break;
                    default:
                        adjust_edit_volume(1);
                        break;

                }
            }
        });
        // Same 10 ms repeat as the minus button, driven by handler_plus and runnable_plus.
        dialog_material_edit_volume_bt_plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                handler_plus = new Handler();
                runnable_plus = new Runnable() {
                    @Override
                    public void run() {
                        // Releasing the plus button stops the repeat here.
                        if (!dialog_material_edit_volume_bt_plus.isPressed()) {
                            return;
                        }
                        switch (dialog_material_radio_refill_type.getCheckedRadioButtonId()) {
                            case R.id.vending_refill_dialog_item_radio_big_0_5:
                                adjust_edit_volume(0.5f);
                                break;
                            case R.id.vending_refill_dialog_item_radio_big_1_5:
                                adjust_edit_volume(1.5f);
                                break;
                            default:
                                adjust_edit_volume(1);
                                break;

                        }
                        // Keeps the repeat going while the button is held.
                        handler_plus.postDelayed(runnable_plus, 10);
                    }
                };
                handler_plus.postDelayed(runnable_plus, 10);
                return true;
            }
        });

        // Toggling "begin from zero" recomputes the net from the current text with the same
        // conversion as adjust_edit_volume. It adds no step and does not apply the channel-limit
        // check that adjust_edit_volume performs before committing.
        dialog_material_begin_zero.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Empty or non-numeric text counts as 0.
                    edit_volume = Float.parseFloat(dialog_material_edit_volume.getText().toString());
                } catch (Exception e) {
                    edit_volume = 0;
                }
                float unit_volume;
                switch (dialog_material_radio_refill_type.getCheckedRadioButtonId()) {
                    case R.id.vending_refill_dialog_item_radio_big:
                        // The big and half-pack types are scaled by refill_per_step here, in the
                        // same way as in adjust_edit_volume.
                        unit_volume = edit_volume * dialog_material.refill_per_step;
                        break;
                    case R.id.vending_refill_dialog_item_radio_big_0_5:
                    case R.id.vending_refill_dialog_item_radio_big_1_5:
                        // In the half-pack modes a whole number just multiplies by
                        // refill_per_step. A fractional entry keeps its whole part, truncated
                        // toward zero, and adds or subtracts one Calculate_0_5_pack amount
                        // according to the sign, whatever the fraction is. Example: 2.5 gives 2 *
                        // refill_per_step plus that amount, and -1.5 gives -1 * refill_per_step
                        // minus it.
                        if (edit_volume == (int)edit_volume) {
                            unit_volume = edit_volume * dialog_material.refill_per_step;
                        }
                        else if (edit_volume < 0) {
                            unit_volume = ((int)edit_volume * dialog_material.refill_per_step) - VendingRefillUtil.Calculate_0_5_pack(dialog_material.refill_per_step);
                        }
                        else {
                            unit_volume = ((int)edit_volume * dialog_material.refill_per_step) + VendingRefillUtil.Calculate_0_5_pack(dialog_material.refill_per_step);
                        }
                        break;
                    default:
                        // Plain units and the adjust, change and other modes take the typed number
                        // as a volume directly.
                        unit_volume = edit_volume;
                        break;

                }

                float _net_volume;
                // This chooses the base for the net. begin_zero counts from 0. Adjust mode, and
                // other mode with full-fill checked, treat the converted value as the absolute new
                // total. Every other case adds it to current_volume.
                if (dialog_material_begin_zero.isChecked()) {
                    _net_volume = 0 + unit_volume;
                }
                else if (dialog_material_radio_refill_type.getCheckedRadioButtonId() == R.id.vending_refill_dialog_item_radio_adjust) {
                    _net_volume = unit_volume;
                }
                else if (dialog_material_radio_refill_type.getCheckedRadioButtonId() == R.id.vending_refill_dialog_item_radio_other &&
                        dialog_material_fullfill.isChecked()) {
                    _net_volume = unit_volume;
                }
                else {
                    _net_volume = current_volume + unit_volume;
                }

                // A negative total is not stored. The entry is dropped to 0 and the net falls back
                // to the current volume, which also hides the net row.
                if (_net_volume >= 0) {
                    net_volume = _net_volume;
                }
                else {
                    edit_volume = 0;
                    net_volume = current_volume;
                }
                show_net_volume();
            }
        });
        // The listener fires only if this call changes the checkbox state. If the material's flag
        // matches the layout's initial state, no recomputation happens here.
        dialog_material_begin_zero.setChecked(this.dialog_material.begin_zero);

        // Used in change mode. Checking sets both edit_volume and net_volume to refill_per_step
        // and ignores the current volume. Unchecking clears the entry and restores the net to the
        // material's stored volume.
        dialog_material_replace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edit_volume = dialog_material.refill_per_step;
                    net_volume = dialog_material.refill_per_step;

                    show_net_volume();
                }
                else {
                    edit_volume = 0;
                    net_volume = dialog_material.volume;

                    show_net_volume();
                }
            }
        });
        dialog_material_replace_description.setText(this.dialog_material.GetMaterialRefillDesc());
        // Tapping the description text toggles the checkbox, and that runs the listener above.
        dialog_material_replace_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_material_replace.setChecked(!dialog_material_replace.isChecked());
            }
        });

        // Checking full-fill writes the count returned by GetFullFillOfCh, for the first channel
        // name, the channel count and the material id, into the text box. Then
        // adjust_edit_volume(0) folds it into the net. Unchecking writes "0". ch_name_list must
        // not be empty, or get(0) throws.
        dialog_material_fullfill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The count is an int, so n_fullfill + "" puts a whole number with no decimal
                    // point into the box.
                    int n_fullfill = VendingRefillMaterial.GetFullFillOfCh(dialog_material.ch_name_list.get(0), dialog_material.ch_name_list.size(), dialog_material.mat_id);
                    dialog_material_edit_volume.setText(n_fullfill + "");
                    adjust_edit_volume(0);
                }
                else {
                    dialog_material_edit_volume.setText("0");
                    adjust_edit_volume(0);
                }
            }
        });
        // The description beside the full-fill checkbox, like the replace description, toggles its
        // checkbox when tapped.
        dialog_material_fullfill_description.setText(DeviceManager.getInstanceLanguage().get_current_lang(800527).GetText());
        dialog_material_fullfill_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_material_fullfill.setChecked(!dialog_material_fullfill.isChecked());
            }
        });

        dialog_material_radio_refill_head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800408).GetText());
        // The small-unit caption is the material's plain unit text; the big captions below use the
        // big unit.
        dialog_material_radio_refill_type_small.setText(this.dialog_material.GetMaterialUnit());
        dialog_material_radio_refill_type_adjust.setText(DeviceManager.getInstanceLanguage().get_current_lang(800410).GetText());

        dialog_material_radio_refill_type_big.setText(this.dialog_material.GetMaterialUnit_Big());
        // The half-pack captions are the literal step prefixed to the big unit text, matching the
        // 0.5 and 1.5 steps used by the plus and minus buttons.
        dialog_material_radio_refill_type_big_0_5.setText("0.5"+this.dialog_material.GetMaterialUnit_Big());
        dialog_material_radio_refill_type_big_1_5.setText("1.5"+this.dialog_material.GetMaterialUnit_Big());

        dialog_material_radio_refill_type_change.setText(DeviceManager.getInstanceLanguage().get_current_lang(800424).GetText());
        dialog_material_radio_refill_type_other.setText(DeviceManager.getInstanceLanguage().get_current_lang(800526).GetText());
        // Every mode switch shows or hides the same five sections. It unchecks replace and
        // full-fill, which runs their listeners, then clears the text, sets the matching hint and
        // calls adjust_edit_volume(0). That call recomputes from an empty entry, so the net
        // returns to its base: current_volume normally, 0 with begin_zero. This undoes any value
        // the replace listener set while it was being unchecked.
        dialog_material_radio_refill_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Plain units show the edit row without the pack readout, replace checkbox or
                    // other-options block.
                    case R.id.vending_refill_dialog_item_radio_small:
                        dialogView.findViewById(R.id.vending_refill_dialog_item_adjust_refill_layout).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_replace_layout).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume_unit).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_other_layout).setVisibility(View.GONE);

                        dialog_material_replace.setChecked(false);
                        dialog_material_fullfill.setChecked(false);
                        dialog_material_edit_volume.setText("");
                        dialog_material_edit_volume.setHint(dialog_material.GetMaterialRefillHint());
                        adjust_edit_volume(0);
                        break;
                    // Adjust mode uses the same layout as plain units. The difference lies only in
                    // adjust_edit_volume, which treats the value as the absolute total.
                    case R.id.vending_refill_dialog_item_radio_adjust:
                        dialogView.findViewById(R.id.vending_refill_dialog_item_adjust_refill_layout).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_replace_layout).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume_unit).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_other_layout).setVisibility(View.GONE);

                        dialog_material_replace.setChecked(false);
                        dialog_material_fullfill.setChecked(false);
                        dialog_material_edit_volume.setText("");
                        dialog_material_edit_volume.setHint(dialog_material.GetMaterialRefillHint());
                        adjust_edit_volume(0);
                        break;
                    // The big modes also show the converted-volume readout. It is reset to 0 in
                    // material units before the recomputation fills it in.
                    case R.id.vending_refill_dialog_item_radio_big:
                        dialogView.findViewById(R.id.vending_refill_dialog_item_adjust_refill_layout).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_replace_layout).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume_unit).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_other_layout).setVisibility(View.GONE);

                        dialog_material_big_volume.setText(VendingRefillMaterial.PrintFloat(0));
                        dialog_material_big_volume_unit.setText(dialog_material.GetMaterialUnit());

                        dialog_material_replace.setChecked(false);
                        dialog_material_fullfill.setChecked(false);
                        dialog_material_edit_volume.setText("");
                        dialog_material_edit_volume.setHint(dialog_material.GetMaterialRefillHint_Big());
                        adjust_edit_volume(0);
                        break;
                    case R.id.vending_refill_dialog_item_radio_big_0_5:
                        dialogView.findViewById(R.id.vending_refill_dialog_item_adjust_refill_layout).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_replace_layout).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume_unit).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_other_layout).setVisibility(View.GONE);

                        dialog_material_big_volume.setText(VendingRefillMaterial.PrintFloat(0));
                        dialog_material_big_volume_unit.setText(dialog_material.GetMaterialUnit());

                        dialog_material_replace.setChecked(false);
                        dialog_material_fullfill.setChecked(false);
                        dialog_material_edit_volume.setText("");
                        dialog_material_edit_volume.setHint(dialog_material.GetMaterialRefillHint_Big());
                        adjust_edit_volume(0);
                        break;
                    case R.id.vending_refill_dialog_item_radio_big_1_5:
                        dialogView.findViewById(R.id.vending_refill_dialog_item_adjust_refill_layout).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_replace_layout).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume_unit).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_other_layout).setVisibility(View.GONE);

                        dialog_material_big_volume.setText(VendingRefillMaterial.PrintFloat(0));
                        dialog_material_big_volume_unit.setText(dialog_material.GetMaterialUnit());

                        dialog_material_replace.setChecked(false);
                        dialog_material_fullfill.setChecked(false);
                        dialog_material_edit_volume.setText("");
                        dialog_material_edit_volume.setHint(dialog_material.GetMaterialRefillHint_Big());
                        adjust_edit_volume(0);
                        break;
                    // Change mode hides the edit row and shows only the replace checkbox. The net
                    // then comes from that checkbox alone.
                    case R.id.vending_refill_dialog_item_radio_change:
                        dialogView.findViewById(R.id.vending_refill_dialog_item_adjust_refill_layout).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_replace_layout).setVisibility(View.VISIBLE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume_unit).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_other_layout).setVisibility(View.GONE);

                        dialog_material_replace.setChecked(false);
                        dialog_material_fullfill.setChecked(false);
                        dialog_material_edit_volume.setText("");
                        dialog_material_edit_volume.setHint(dialog_material.GetMaterialRefillHint());
                        adjust_edit_volume(0);
                        break;
                    // Other mode hides the edit row and shows the block holding the full-fill
                    // checkbox. Its net is set by that checkbox through the text box.
                    case R.id.vending_refill_dialog_item_radio_other:
                        dialogView.findViewById(R.id.vending_refill_dialog_item_adjust_refill_layout).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_replace_layout).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_big_volume_unit).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_other_layout).setVisibility(View.VISIBLE);

                        dialog_material_replace.setChecked(false);
                        dialog_material_fullfill.setChecked(false);
                        dialog_material_edit_volume.setText("");
                        dialog_material_edit_volume.setHint(dialog_material.GetMaterialRefillHint());
                        adjust_edit_volume(0);
                        break;
                }
            }
        });
        // The captions are separate views from the radio buttons. Each forwards its click to the
        // group so that tapping the text selects the mode.
        dialog_material_radio_refill_type_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_material_radio_refill_type.check(R.id.vending_refill_dialog_item_radio_big);
            }
        });
        dialog_material_radio_refill_type_big_0_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_material_radio_refill_type.check(R.id.vending_refill_dialog_item_radio_big_0_5);
            }
        });
        dialog_material_radio_refill_type_big_1_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_material_radio_refill_type.check(R.id.vending_refill_dialog_item_radio_big_1_5);
            }
        });
        dialog_material_radio_refill_type_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_material_radio_refill_type.check(R.id.vending_refill_dialog_item_radio_small);
            }
        });
        dialog_material_radio_refill_type_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_material_radio_refill_type.check(R.id.vending_refill_dialog_item_radio_change);
            }
        });
        dialog_material_radio_refill_type_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_material_radio_refill_type.check(R.id.vending_refill_dialog_item_radio_adjust);
            }
        });
        // Sets the default layout, then selects plain units. RadioGroup.check runs the mode
        // listener only if that id was not already checked.
        dialogView.findViewById(R.id.vending_refill_dialog_item_adjust_refill_layout).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.vending_refill_dialog_item_checkbox_replace_layout).setVisibility(View.GONE);
        dialog_material_radio_refill_type.check(R.id.vending_refill_dialog_item_radio_small);

        // A negative current volume forces begin_zero on the material and switches to adjust mode,
        // so the entry becomes the absolute total. It also swaps which of the two radio layouts is
        // shown.
        if (this.current_volume < 0) {
            this.dialog_material.begin_zero = true;
            dialog_material_radio_refill_type.check(R.id.vending_refill_dialog_item_radio_adjust);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_refill_layout).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_refill_layout_2).setVisibility(View.VISIBLE);
        }
        VendingRefillUtil.MovePowder(dialog_material);

        dialog_material_save.setText(DeviceManager.getInstanceLanguage().get_current_lang(800468).GetText());
        // Saving applies the entry, checks the channel limit, updates the material, broadcasts the
        // change and closes the dialog. Any early return leaves the dialog open with the material
        // unchanged.
        dialog_material_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns at once when VendingRefill.CHECK_DIALOG_LAST_CLICK() is false, before
                // anything is read or written.
                if (!VendingRefill.CHECK_DIALOG_LAST_CLICK())
                    return;

                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Applies any text still being typed, since focus may not have left the box yet.
                // Change mode is skipped because its net_volume was set by the replace checkbox,
                // and re-parsing the cleared text box would overwrite it.
                if (dialog_material_radio_refill_type.getCheckedRadioButtonId() != R.id.vending_refill_dialog_item_radio_change)
                    adjust_edit_volume(0);

                int max_refill_volume = VendingRefillMaterial.GetMaxValueOfCh(dialog_material);
                // A limit of 0 or below is replaced by 9999999, so the over-limit test below
                // effectively never triggers for such channels.
                if (max_refill_volume <= 0) max_refill_volume = 9999999;

                // Exceeding the limit blocks the save and shows an alert naming the limit. The
                // exception is the IsTordeNia() with CheckNoneFoodMaterial() case, where an excess
                // is handled below by storing a full-fill.
                if ((float)net_volume > (float)max_refill_volume && !(VendingRefill.IsTordeNia() && dialog_material.CheckNoneFoodMaterial())) {
                    String message = String.format("(OVERLIMIT max=%s)", max_refill_volume);
                    VendingRefillUtil.PrintLog(String.format("[Dialog] mat-id=%d volume=%s %s", dialog_material.GetMaterialID(), net_volume, message));
                    AlertDialog alert_dialog = new AlertDialog.Builder(context).create();
                    alert_dialog.setTitle("Alert");
                    alert_dialog.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800447).GetText() + " ("+
                            DeviceManager.getInstanceLanguage().get_current_lang(800426).GetText() +
                            " " + max_refill_volume + ")");
                    alert_dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alert_dialog.show();
                    return;
                }

                // A replacement always starts the material from zero and marks it modified.
                // Otherwise the state stays 0, which the log prints as IDLE, only when begin_zero
                // is off and the net equals GetRemainingMachine() exactly as a float. Any other
                // result is 1, printed as MODIFY.
                if (dialog_material_replace.isChecked()) {
                    dialog_material.begin_zero = true;
                    dialog_material.volume = net_volume;
                    dialog_material.state = 1;
                }
                else {
                    dialog_material.volume = net_volume;
                    if (dialog_material.begin_zero == false && net_volume == dialog_material.GetRemainingMachine()) {
                        dialog_material.state = 0;
                    }
                    else {
                        dialog_material.state = 1;
                    }
                }
                // [ BEGIN ] FORTH VENDING
                if (VendingRefill.IsTordeNia() && dialog_material.CheckNoneFoodMaterial()) {
                    // When the net exceeds both remain_machine and the limit, the stored volume is
                    // capped at the limit and the excess is kept in remain_option. Example: max
                    // 1000, remain_machine 300, net 1200 gives machine 900 and remain_option 100,
                    // which the constructor later turns back into 1200. Otherwise the net is
                    // stored as is and remain_option copies remain_machine.
                    if (CheckConditionFullFill()) {
                        dialog_material.option = "fullfill";
                        dialog_material.volume = max_refill_volume;

                        float machine = net_volume - dialog_material.remain_machine;
                        dialog_material.remain_option = max_refill_volume - machine;

                        VendingRefillUtil.PrintLog(String.format("Dialog: %s,%s,%s,%s",
                                dialog_material.remain_option, max_refill_volume, net_volume, dialog_material.remain_machine));

                    } else {
                        dialog_material.option = "machine";
                        dialog_material.volume = net_volume;

                        dialog_material.remain_option = dialog_material.remain_machine;
                    }
                }
                // [ END ] FORTH VENDING

                Intent intent = new Intent("com.tordenia.coffeemain.VendingRefill.listview.item.update");
                // The receiver reads the result by these extra keys. remain_option travels under
                // the key "remain_before".
                intent.putExtra("position", dialog_position);
                intent.putExtra("state", dialog_material.state);
                intent.putExtra("volume", dialog_material.volume);
                intent.putExtra("begin_zero", dialog_material.begin_zero);
                intent.putExtra("option", dialog_material.option);
                intent.putExtra("remain_before", dialog_material.remain_option);
                // sendBroadcast goes out through the dialog's own context before the dialog
                // closes.
                context.sendBroadcast(intent);

                String result = String.format("UPDATE: [%s] %6s %6d state=%s net=%s begin_zero=%s (remain_machine=%s)",
                        dialog_material.option,
                        dialog_material.GetChannelName(false),
                        dialog_material.GetMaterialID(),
                        dialog_material.state == 0 ? "IDLE" : "MODIFY",
                        VendingRefillMaterial.PrintFloat(dialog_material.volume),
                        dialog_material.begin_zero ? "true" : "false",
                        VendingRefillMaterial.PrintFloat(dialog_material.GetRemainingMachine()));
                // Logs the stored values after the broadcast, including the IDLE/MODIFY mapping of
                // state.
                VendingRefillUtil.PrintLog(result);
                // The dialog closes only after a successful save and broadcast.
                alertDialog2.dismiss();
            }
        });
        dialog_material_cancel.setText(DeviceManager.getInstanceLanguage().get_current_lang(800469).GetText());
        // Cancel discards the entry and writes nothing to the material, though Show() may already
        // have set begin_zero for a negative current volume. It is guarded by the same
        // CHECK_DIALOG_LAST_CLICK() check as save.
        dialog_material_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!VendingRefill.CHECK_DIALOG_LAST_CLICK())
                    return;

                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                alertDialog2.dismiss();
            }
        });

        // Replaceable materials offer plain units and change mode. All pack modes and other mode
        // are hidden. The adjust button keeps whatever visibility the layout gives it.
        if (dialog_material.IsReplace()) {
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_small).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_small_unit).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_0_5).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit_0_5).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_1_5).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit_1_5).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_change).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_change_text).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_other).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_other_text).setVisibility(View.GONE);
        }
        else if (VendingRefill.IsTordeNia() && dialog_material.CheckNoneFoodMaterial()) {
            if (VendingRefillUtil.GetCupGen_3_2() && dialog_material.IsSmallCup()) {
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_small).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_small_unit).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_adjust).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_adjust_text).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_0_5).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit_0_5).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_1_5).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit_1_5).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_change).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_change_text).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_other).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_other_text).setVisibility(View.GONE);

                if (this.current_volume >= 0)
                    dialog_material_radio_refill_type.check(R.id.vending_refill_dialog_item_radio_small);
            } else {
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_small).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_small_unit).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_adjust).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_adjust_text).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_0_5).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit_0_5).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_1_5).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit_1_5).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_change).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_change_text).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_other).setVisibility(View.GONE);
                dialogView.findViewById(R.id.vending_refill_dialog_item_radio_other_text).setVisibility(View.GONE);

                if (this.current_volume >= 0)
                    dialog_material_radio_refill_type.check(R.id.vending_refill_dialog_item_radio_big);
            }
        }
        else {
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_small).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_small_unit).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_0_5).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit_0_5).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_1_5).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit_1_5).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_change).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_change_text).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_other).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_other_text).setVisibility(View.GONE);
        }

        VendingRefillUtil.PrintLog("refill_per_step: "+this.dialog_material.refill_per_step);
        // The pack and change modes all multiply by or store refill_per_step. When it is 0 or
        // below they are hidden on top of the choices above, since they could only produce zero or
        // negative volumes.
        if (this.dialog_material.refill_per_step <= 0) {
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_0_5).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit_0_5).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_1_5).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_big_unit_1_5).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_change).setVisibility(View.GONE);
            dialogView.findViewById(R.id.vending_refill_dialog_item_radio_change_text).setVisibility(View.GONE);
        }

        // Keeps the soft keyboard open for the text box. setLayout is applied after show(), and
        // the window uses the size computed in the constructor.
        alertDialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog2.show();
        alertDialog2.getWindow().setLayout(this.dialog_width, this.dialog_height);
        // Focus starts in the text box, so the first focus loss applies whatever was typed.
        dialog_material_edit_volume.requestFocus();
    }

    /**
     * Created by the long-press listeners in Show() and kept as fields so each repeat runnable can
     * re-post itself.
     */
    private Handler handler_minus, handler_plus;
    private Runnable runnable_minus, runnable_plus;
    /**
     * Parses the text box, adds the step and converts the result to a volume for the selected
     * mode, using the same half-pack rule as the begin_zero listener. It then picks the base.
     * edit_volume and net_volume are committed only when the new total is non-negative and, in the
     * IsTordeNia() with CheckNoneFoodMaterial() case, does not overshoot the limit. A rejected
     * step leaves edit_volume at the parsed text value and net_volume at its previous value, and
     * show_net_volume redraws both.
     */
    private void adjust_edit_volume(float number) {
        try {
            edit_volume = Float.parseFloat(dialog_material_edit_volume.getText().toString());
        } catch (Exception e) {
            edit_volume = 0;
        }
        // The step is added in entry units, so a 0.5 step in a pack mode is half a pack, not half
        // a material unit.
        float new_edit = edit_volume + number;

        float unit_volume;
        switch (dialog_material_radio_refill_type.getCheckedRadioButtonId()) {
            case R.id.vending_refill_dialog_item_radio_big:
                unit_volume = new_edit * dialog_material.refill_per_step;
                break;
            case R.id.vending_refill_dialog_item_radio_big_0_5:
            case R.id.vending_refill_dialog_item_radio_big_1_5:
                // (int) truncates toward zero, so -1.5 keeps -1 whole packs and the fraction
                // becomes one Calculate_0_5_pack amount subtracted.
                if (new_edit == (int)new_edit) {
                    unit_volume = new_edit*dialog_material.refill_per_step;
                }
                else {
                    if (new_edit < 0) {
                        unit_volume = ((int)new_edit * dialog_material.refill_per_step) - VendingRefillUtil.Calculate_0_5_pack(dialog_material.refill_per_step);
                    }
                    else {
                        unit_volume = ((int)new_edit * dialog_material.refill_per_step) + VendingRefillUtil.Calculate_0_5_pack(dialog_material.refill_per_step);
                    }

                }
                break;
            default:
                // Modes without packs treat the entry as a volume directly.
                unit_volume = new_edit;
                break;

        }

        float _net_volume;
        if (dialog_material_begin_zero.isChecked()) {
            _net_volume = 0 + unit_volume;
        }
        else if (dialog_material_radio_refill_type.getCheckedRadioButtonId() == R.id.vending_refill_dialog_item_radio_adjust) {
            _net_volume = unit_volume;
        }
        else if (dialog_material_radio_refill_type.getCheckedRadioButtonId() == R.id.vending_refill_dialog_item_radio_other &&
                dialog_material_fullfill.isChecked()) {
            _net_volume = unit_volume;
        }
        else {
            _net_volume = current_volume + unit_volume;
        }

        // Negative totals are never committed. Example: current 5 in plain units with "-5" typed,
        // and a minus tap gives -1, so the box stays at -5.
        if (_net_volume >= 0) {
            int max_refill_volume = VendingRefillMaterial.GetMaxValueOfCh(dialog_material);
            // [ BEGIN ] FORTH VENDING
            if (!(VendingRefill.IsTordeNia() && dialog_material.CheckNoneFoodMaterial() &&
                    max_refill_volume > 0 && _net_volume - dialog_material.remain_machine > max_refill_volume)) {
                edit_volume = new_edit;
                net_volume = _net_volume;

                // Shows the converted volume in material units next to the pack count. The readout
                // is visible only in the big modes.
                dialog_material_big_volume.setText(VendingRefillMaterial.PrintFloat(unit_volume));
                dialog_material_big_volume_unit.setText(this.dialog_material.GetMaterialUnit());
                dialog_material_big_volume_err_msg.setText("");
            }
            // [ END ] FORTH VENDING
        }

        show_net_volume();
    }

    /**
     * Redraws the entry and net from edit_volume and net_volume, then sets or clears the limit
     * message beside the net.
     */
    private void show_net_volume() {
        // The net row is shown only while edit_volume is non-zero. With 0 the text box is emptied
        // and the row hidden, even if net_volume differs from the current volume.
        if (edit_volume != 0) {
            // Whole values are written back without a decimal part, so a step from "1.5" to "2"
            // displays as an integer.
            if (edit_volume == (int)edit_volume) {
                dialog_material_edit_volume.setText(VendingRefillMaterial.PrintInteger(edit_volume));
            }
            else {
                dialog_material_edit_volume.setText(VendingRefillMaterial.PrintFloat(edit_volume));
            }

            dialog_material_net_head.setText(DeviceManager.getInstanceLanguage().get_current_lang(800425).GetText());
            dialog_material_net_volume.setText(VendingRefillMaterial.PrintFloat(net_volume));
            dialog_material_net_volume_layout.setVisibility(View.VISIBLE);
        }
        else {
            dialog_material_edit_volume.setText("");
            dialog_material_net_volume.setText("");
            dialog_material_net_volume_layout.setVisibility(View.INVISIBLE);
        }

        // Read again on every redraw rather than cached, so the message follows the channel's
        // present limit.
        int max_refill_volume = VendingRefillMaterial.GetMaxValueOfCh(dialog_material);

        dialog_material_net_volume_err_msg.setText("");
        // In the IsTordeNia() with CheckNoneFoodMaterial() case an over-limit net is not an error.
        // The shown net is replaced by the limit and a note in a different colour marks it as a
        // full-fill. In every other case a net above a positive limit gets a red warning naming
        // the limit, and save will refuse it.
        if (VendingRefill.IsTordeNia() && dialog_material.CheckNoneFoodMaterial()) {
            if (CheckConditionFullFill()) {
                dialog_material_net_volume.setText(VendingRefillMaterial.PrintFloat(max_refill_volume));
                dialog_material_net_volume_err_msg.setTextColor(Color.parseColor("#529800"));
                dialog_material_net_volume_err_msg.setText(" (" +
                        DeviceManager.getInstanceLanguage().get_current_lang(800528).GetText() + ")");
            }
        }
        else {
            if (max_refill_volume > 0 && net_volume > max_refill_volume) {
                dialog_material_net_volume_err_msg.setTextColor(Color.parseColor("#FF0000"));
                dialog_material_net_volume_err_msg.setText(" (" +
                        DeviceManager.getInstanceLanguage().get_current_lang(800426).GetText() +
                        " " + max_refill_volume + ")");
            }
        }
    }

    /**
     * True only when net_volume exceeds both remain_machine and the channel limit, with a limit of
     * 0 or below read as 9999999. Example: remain_machine 300 and max 1000 give true for a net of
     * 1200 and false for 900. Both save and show_net_volume use it, so the stored option and the
     * displayed note agree.
     */
    private boolean CheckConditionFullFill() {
        int max_refill_volume = VendingRefillMaterial.GetMaxValueOfCh(dialog_material);
        if (max_refill_volume <= 0) max_refill_volume = 9999999;

        return (net_volume > dialog_material.remain_machine && net_volume > max_refill_volume);
    }
}
