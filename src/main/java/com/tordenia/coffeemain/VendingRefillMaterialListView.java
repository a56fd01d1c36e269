/*
 * Holds the refill screen's material slots and draws each one as a row of a ListView, with edit,
 * step, weight-scale, reset and remove controls. The constructor copies the incoming list twice: a
 * filtered working list that the adapter both displays and edits, and an unfiltered backup. It
 * then starts the weight-scale handler on that working list. Row listeners change the shared
 * working-list items in place, call Reload to redraw, and notify VendingRefillPending. Reset and
 * remove confirmations do not edit the list here; they broadcast an intent carrying the row
 * position. is_refill_file switches rows between a review layout and the normal editable layout.
 */
package com.tordenia.coffeemain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tordenia.forthlib.RefillBoard;

import java.util.ArrayList;

public class VendingRefillMaterialListView {
	
	Context context;
	Activity activity;
	
	/**
	 * Working list shown by the adapter: Clone() results of the input, without entries whose
	 * mat_id and old_mat_id are both zero. The adapter wraps this same list, so positions in it
	 * match row positions.
	 */
	ArrayList<VendingRefillMaterial> main_list;
	/**
	 * Clone() results of every input entry, including the all-zero ones that main_list drops.
	 */
	ArrayList<VendingRefillMaterial> backup_list;
	ArrayList<VendingRefillMaterial> slotchange_list;
	
	MaterialListViewAdapter mat_adapter;
	
	private static final String TEXT_HIDDEN = "- - -";
	
	String username = "";
	
	/**
	 * Chooses the row layout in update_view: true gives the review layout (step counter, error
	 * text or remove link), false gives the edit-button layout. The constructor sets it to false.
	 */
	Boolean is_refill_file = false;
	String refill_file_id = "";
	String refill_file_name = "";
	String refill_file_slotchange = "";
	String refill_file_vendii_name = "";
	/**
	 * Created once by InitWeightScale. Clean stops it and dismisses ws_help_dialog.
	 */
	VendingRefillWeightScale ws_handler = null;
	VendingRefillWeightScaleHelp ws_help_dialog = null;
	
	/**
	 * Ordering flags: InitWeightScale does nothing until Init has set is_init_main, and the
	 * is_init_weightscale check means the scale handler is created at most once.
	 */
	Boolean is_init_main = false;
	Boolean is_init_weightscale = false;
	String wscale_sn = "";
	
	/**
	 * The context is cast to Activity, so it must be one or the constructor throws
	 * ClassCastException. Init has to run before InitWeightScale because the latter needs
	 * is_init_main and passes main_list on.
	 */
	public VendingRefillMaterialListView(Context context, String username, ArrayList<VendingRefillMaterial> material_list) {
		this.context = context;
		this.activity = (Activity) context;
		
		this.username = username;
	
		is_refill_file = false;
		refill_file_id = "";
		refill_file_name = "";
		refill_file_slotchange = "nothing";
		
		Init(material_list);
		InitBackup(material_list);
		InitWeightScale();
	}
	
	/**
	 * Rebuilds main_list and creates a new adapter over it. Any earlier adapter keeps the old
	 * list. After calling this, UpdateWeightScale hands the new list to the scale handler.
	 */
	public void Init(ArrayList<VendingRefillMaterial> material_list) {
		main_list = new ArrayList<>();
		for(VendingRefillMaterial item : material_list) {
			// Example: mat_id 0 with old_mat_id 5 is kept, because it is a slot whose material is
			// being taken out and update_view gives it its own background. mat_id 0 with
			// old_mat_id 0 is dropped.
			if(item.mat_id == 0 && item.old_mat_id == 0) {
				// skip
			} else {
				main_list.add(item.Clone());
			}
		}
		
		is_init_main = true;
		mat_adapter = new MaterialListViewAdapter(context, main_list);
		
		// The no-argument Handler binds to the calling thread's Looper, so Init must run on a
		// thread that has one (normally the UI thread). The 1 ms post defers setAdapter to a later
		// message, and the activity's layout must contain vending_refill_lv_middle by then.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	final ListView list_view = (ListView)(activity.findViewById(R.id.vending_refill_lv_middle));
            	list_view.setAdapter(mat_adapter);
            	list_view.invalidate();
            }
		}, 1);
	}
	
	/**
	 * Unlike Init, this keeps every entry, so its indices can differ from main_list positions
	 * whenever all-zero entries exist.
	 */
	public void InitBackup(ArrayList<VendingRefillMaterial> material_list) {
		backup_list = new ArrayList<>();
		for(VendingRefillMaterial item : material_list) {
			backup_list.add(item.Clone());
		}
	}
	
	/**
	 * RefillBoard.CheckInitial runs on every call once the main list exists. The scale handler is
	 * started before the help dialog is bound to it and before it receives main_list.
	 */
	public void InitWeightScale() {
		if(is_init_main) {
			RefillBoard.getInstance().CheckInitial();
			if(!is_init_weightscale) {	
				ws_handler = new VendingRefillWeightScale(context, username);
				ws_handler.Start();
				ws_help_dialog = new VendingRefillWeightScaleHelp(context, ws_handler);
				ws_handler.Init(main_list);
				is_init_weightscale = true;

				VendingRefillWeightScale.PrintLog("init");
			}
		}
	}
	
	/**
	 * Sends the current main_list to the running scale handler. It is a no-op until both Init and
	 * InitWeightScale have run.
	 */
	public void UpdateWeightScale() {
		if(is_init_main && is_init_weightscale) {
			if(ws_handler != null) {
				ws_handler.Reinit(main_list);
			}
		}
	}
	
	/**
	 * The index is a main_list / adapter position. An out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public VendingRefillMaterial GetItem(int index) {
		return main_list.get(index);
	}
	
	public void SetItem(int index, VendingRefillMaterial item) {
		main_list.set(index, item);
	}

	/**
	 * Clearing the backing list empties the adapter's data without notifying it. The init flags
	 * stay true, so a later InitWeightScale will not start a new handler.
	 */
	public void Clean() {
		main_list.clear();
		if(ws_handler != null)
			ws_handler.Stop();
		
		if(ws_help_dialog != null)
			ws_help_dialog.Dismiss();
	}
	
	/**
	 * Returns the live list, not a copy, so changes the caller makes show up in the adapter after
	 * Reload.
	 */
	public  ArrayList<VendingRefillMaterial> GetMaterialListViewItems() {
		return main_list;
	}
	
	/**
	 * notifyDataSetChanged makes the ListView call getView again for visible rows. Every row
	 * change below goes through here.
	 */
	public void Reload() {
		if(!VendingRefill.GetCalibrateMode())
			VendingRefill.DisableCalibrateMode();
		
		mat_adapter.notifyDataSetChanged();
	}
	
	class MaterialListViewAdapter extends ArrayAdapter<VendingRefillMaterial> {
		private Context context;
		
		private int image_width;
		private int image_height;
		private int image_size;
		
		public MaterialListViewAdapter(Context context, ArrayList<VendingRefillMaterial> item_array_list) {
			super(context, 0, item_array_list);
			this.context = context;
			
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int display_width = dm.widthPixels;
			int display_height = dm.heightPixels;
			
			// Image width is a fifth of the screen width, and the height keeps the placeholder
			// bitmap's aspect ratio. Example: a 1080 px screen gives 216; a 100x120 placeholder
			// gives scale 2.16 and height (int)259.2 = 259.
			image_width = display_width / 5;
			
			Bitmap temp_bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.coffeeui_item_type_unknown);
			
			int width = temp_bitmap.getWidth();
			int height = temp_bitmap.getHeight();
			float scale_ratio = (float)image_width / width;
			image_height = (int)(height * scale_ratio);
			image_size = image_width;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so update_view must set every text, colour, visibility and
			// listener on each bind. A value set in only one branch would carry over from
			// whichever row last used the view.
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.vending_refill_item, parent, false);
			}
			
			final VendingRefillMaterial item = getItem(position);
			update_view(item, position, convertView);
			
			return convertView;
		}
		
		/**
		 * Fills one row from item and wires its listeners. position is captured by the listeners
		 * and later used with GetItem/SetItem and in broadcasts, so it must match the index in
		 * main_list.
		 */
		public void update_view(final VendingRefillMaterial item, final int position, final View convertView) {
			TextView slot = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_slot);
			slot.setText(item.GetChannelName(true));
			
			TextView slot_changed = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_slot_old);
			// Marks a slot whose channel name changed. It is hidden otherwise, so a recycled row
			// does not keep the marker.
			if(item.ch_name_changed) {
				slot_changed.setVisibility(View.VISIBLE);
				slot_changed.setText("(new)");
				slot_changed.setTextColor(Color.parseColor("#FF9800")); // orange
			} else {
				slot_changed.setVisibility(View.GONE);
			}
			
			TextView mat_id = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_mat_id);
			mat_id.setText("-");
			String mateial_id = item.mat_id + "";
			if(mateial_id != null) {
				mat_id.setText(mateial_id);
			}
				
			TextView mat_id_old = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_mat_id_old);
			// The previous id appears only when old_mat_id is positive and old_mat_code is
			// non-empty. The same test gates the old code below.
			if(item.old_mat_id > 0 && !item.old_mat_code.equals("")) {
				mat_id_old.setVisibility(View.VISIBLE);
				mat_id_old.setText("(" + item.old_mat_id + ")");
				mat_id_old.setTextColor(Color.parseColor("#A5A5A5"));
			} else {
				mat_id_old.setVisibility(View.GONE);
			}
			
			TextView code = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_code);
			code.setText("-");
			String mateial_code = item.GetMaterialCode();
			if(mateial_code != null) {
				code.setText(mateial_code);
			}
			
			TextView material_code_old = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_code_old);
			if(item.old_mat_id > 0 && !item.old_mat_code.equals("")) {
				material_code_old.setVisibility(View.VISIBLE);
				material_code_old.setText("(" + item.old_mat_code + ")");
				material_code_old.setTextColor(Color.parseColor("#A5A5A5"));
			} else {
				material_code_old.setVisibility(View.GONE);
			}
			
			// The item keeps a reference to the ImageView it is currently bound to. With
			// recycling, that view can later be rebound to another item.
			item.image_view = (ImageView) convertView.findViewById(R.id.vending_refill_lv_item_image);
			Bitmap item_bitmap = item.GetBitmap(context);
			// When a recycled ImageView still holds another bitmap, that bitmap is first detached
			// and then recycled. This assumes nothing else still draws old_bitmap. If it is the
			// same bitmap as the new one, it is left alone.
			if(item.image_view != null && item.image_view.getDrawable() instanceof BitmapDrawable) {
				BitmapDrawable temp_bdrawable = ((BitmapDrawable)item.image_view.getDrawable());
				Bitmap old_bitmap = temp_bdrawable.getBitmap();
				if(old_bitmap != null && old_bitmap != item_bitmap) {
					item.image_view.setImageDrawable(null);
					old_bitmap.recycle();
				}
			}
			
			item.image_view.setImageBitmap(item_bitmap);
			
			TextView name = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_name);
			name.setText(item.GetMaterialName());
			// A non-empty incoming material name takes the place of the current name.
			if(item.incoming_mat_name.equals("") == false) {
				name.setText(item.incoming_mat_name);
			}
			
			TextView name_old = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_name_old);
			if(item.old_mat_id > 0 && !item.old_mat_name.equals("")) {
				name_old.setVisibility(View.VISIBLE);
				name_old.setText("(" + item.old_mat_name + ")");
				name_old.setTextColor(Color.parseColor("#A5A5A5"));
			} else {
				name_old.setVisibility(View.GONE);
			}
			
			TextView volume = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_volume);
			volume.setText(VendingRefillMaterial.PrintFloat(item.volume));
		
			// Hide MSG if is forth vending (bean/powder)
			TextView volume_msg = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_volume_msg);
			// The message starts hidden on every bind and is shown only by the branches below.
			volume_msg.setVisibility(View.GONE);
			
			// Shown only when the first channel name exists. Weight-scale slots show the machine's
			// remaining amount in gray; otherwise an over-limit slot shows the channel maximum in
			// red. An empty ch_name_list would make get(0) throw.
			if(item.ch_name_list != null && item.ch_name_list.get(0) != null) {
				if(VendingRefillMaterial.CheckOptionWeightScale(item.option)) {
					volume_msg.setVisibility(View.VISIBLE);
					volume_msg.setText(DeviceManager.getInstanceLanguage().get_current_lang(800509).GetText() + " " + VendingRefillMaterial.PrintFloat(item.remain_machine));
					volume_msg.setTextColor(Color.GRAY);
				} else if(VendingRefillMaterial.CheckMaterialOverLimit(item)) {
					volume_msg.setVisibility(View.VISIBLE);
					volume_msg.setText(DeviceManager.getInstanceLanguage().get_current_lang(800426).GetText() + " " + VendingRefillMaterial.GetMaxValueOfCh(item));
					volume_msg.setTextColor(Color.RED);
				}
			}
			
			// For bean/powder items on this machine type, the message is always hidden, and the
			// volume shows TEXT_HIDDEN unless the slot has the weight-scale option.
			if(VendingRefill.IsTordeNia()) {
				if(VendingRefill.IsBeanAndPowder(item)) {
					volume_msg.setVisibility(View.GONE);
					if(VendingRefillMaterial.CheckOptionWeightScale(item.option) == false) {
						volume.setText(TEXT_HIDDEN);
					}
				}
			}
			
			// Only state-1 rows are tinted. mat_id 0 with a positive old_mat_id is a slot being
			// emptied and gets its own colour; other state-1 rows get a second colour; all
			// remaining rows are reset to white.
			if(item.state == 1) {
				if(item.mat_id == 0 && item.old_mat_id > 0) {
					convertView.setBackgroundColor(Color.parseColor("#FFFF4D4D"));
				} else {
					convertView.setBackgroundColor(Color.parseColor("#FFBFFF87"));
				}
			}
			else {
				convertView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
			}
			
			// current value
			TextView volume_change = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_volume_change);		
			// Shows the change against the starting amount. With begin_zero the whole volume
			// counts as added. Otherwise it uses volume minus GetRemainingOption(). Example:
			// remaining 300 and volume 450 give "+150"; volume 200 gives "-100"; equal values give
			// an empty text.
			if(item.state == 1){
				if(item.begin_zero) {
					float value = item.volume;
					if(value > 0) {
						volume_change.setText("+" + VendingRefillMaterial.PrintFloat(value));
						volume_change.setTextColor(Color.parseColor("#529800"));
					}
					else {
						volume_change.setText("");
						volume_change.setTextColor(Color.parseColor("#000000"));
					}
				} else {
					float value1 = item.GetRemainingOption();
					float value2 = item.volume;
					float value = 0;
					
					if(value2 > value1) {
						value = value2 - value1;
						volume_change.setText("+" + VendingRefillMaterial.PrintFloat(value));
						volume_change.setTextColor(Color.parseColor("#529800"));
					} else if(value2 < value1) {
						value = value1 - value2;
						volume_change.setText("-" + VendingRefillMaterial.PrintFloat(value));
						volume_change.setTextColor(Color.parseColor("#BD0000"));
					}
					else {
						volume_change.setText("");
						volume_change.setTextColor(Color.parseColor("#000000"));
					}
				}
			}
			else {
				volume_change.setText("");
				volume_change.setTextColor(Color.parseColor("#000000"));
			}
			
			TextView volume_reset = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_volume_setzero);	
			volume_reset.setText("");
			// Cleared first so a recycled row does not keep "Yes".
			if(item.begin_zero) {
				volume_reset.setText("Yes");
			}
			
			Button edit_button = (Button) convertView.findViewById(R.id.vending_refill_lv_item_bt_edit);
			edit_button.setText(DeviceManager.getInstanceLanguage().get_current_lang(800480).GetText());
			
			// The click is dropped when CHECK_DIALOG_LAST_CLICK returns false. Otherwise it opens
			// the full edit dialog for this position and item.
			edit_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(VendingRefill.CHECK_DIALOG_LAST_CLICK() == false) {
						return;
					}
					
					VendingRefillDialog dialog = new VendingRefillDialog(context, position, item);
					dialog.Show();
				}
			});

			RelativeLayout edit_layout = (RelativeLayout) convertView.findViewById(R.id.vending_refill_lv_item_layout_edit);
			TextView edit_volume = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_layout_edit_layout_input_text);			
			ImageView edit_volume_bt_minus = (ImageView) convertView.findViewById(R.id.vending_refill_lv_item_layout_edit_bt_minus);
			ImageView edit_volume_bt_plus = (ImageView) convertView.findViewById(R.id.vending_refill_lv_item_layout_edit_bt_plus);
			
			// Reads the item again by position instead of using the captured item. Nothing happens
			// when refill_per_step_count is already 0, so the count never goes below zero steps.
			edit_volume_bt_minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VendingRefillMaterial temp = GetItem(position);
					// Computed before the count check but applied only when a step is actually
					// removed. Example: volume 250, step 50, count 3 gives volume 200 and count 2.
					float value = temp.volume - temp.incoming_refill_per_step;
					
					VendingRefillUtil.PrintDebug(String.format("%4s: result=%7s remain_machine=%7s volume=%7s zero=%s step=%4s step_count=%2s incoming=%4s", 
						temp.GetChannelName(false),
						VendingRefillMaterial.CleanFloat(value),
						temp.GetRemainingMachine(),
						VendingRefillMaterial.CleanFloat(temp.volume),
						temp.begin_zero,
						VendingRefillMaterial.CleanFloat(temp.incoming_refill_per_step),
						temp.refill_per_step_count,
						VendingRefillMaterial.CleanFloat(temp.incoming_refill)
					));
						
					if(temp.refill_per_step_count > 0) {
						temp.refill_per_step_count--;
						
						// For replace-type materials, stepping back to zero steps undoes the
						// replacement set by the plus button: begin_zero goes false and volume
						// returns to the machine's remaining amount.
						if(temp.IsMaterialTypeReplace() && temp.refill_per_step_count == 0) {
							temp.begin_zero = false;
							temp.volume = temp.GetRemainingMachine();
						} else {
							temp.volume = value;
						}
						
						// Order: write back, redraw, then tell VendingRefillPending, so the
						// pending state sees the updated volume. Over-limit is only logged, never
						// blocked.
						SetItem(position, temp);
						Reload();
						
						VendingRefillPending.MaterialChanged(temp);
						
						String overlimit = "";
						if(VendingRefillMaterial.CheckMaterialOverLimit(temp)) {
							overlimit = String.format("(OVERLIMIT max=%s)", VendingRefillMaterial.GetMaxValueOfCh(temp));
						}
						
						VendingRefillUtil.PrintLog(String.format("[Refill Order Revised] mat-id=%d, action=minus volume=%s %s", temp.GetMaterialID(), temp.volume, overlimit));
					}
				}
			});
			
			// Has no upper bound; exceeding the channel maximum only adds an OVERLIMIT note to the
			// log and the red message on the row.
			edit_volume_bt_plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VendingRefillMaterial temp = GetItem(position);
					float value = temp.volume + temp.incoming_refill_per_step;
					
					VendingRefillUtil.PrintDebug(String.format("%4s: result=%7s remain=%7s volume=%7s zero=%s step=%4s step_count=%2s incoming=%4s", 
						temp.GetChannelName(false),
						VendingRefillMaterial.CleanFloat(value),
						temp.GetRemainingMachine(),
						VendingRefillMaterial.CleanFloat(temp.volume),
						temp.begin_zero,
						VendingRefillMaterial.CleanFloat(temp.incoming_refill_per_step),
						temp.refill_per_step_count,
						VendingRefillMaterial.CleanFloat(temp.incoming_refill)
					));
					
					// For replace-type materials the first step (count 0 to 1) sets begin_zero and
					// sets volume to incoming_refill instead of adding a step. Later steps add
					// incoming_refill_per_step. Example: incoming_refill 1000 and step 100 give
					// 1000, then 1100.
					temp.refill_per_step_count++;

					if(temp.IsMaterialTypeReplace() && temp.refill_per_step_count == 1) {
						temp.begin_zero = true;
						temp.volume = temp.incoming_refill;
					} else {
						temp.volume = value;
					}
					
					SetItem(position, temp);
					Reload();

					VendingRefillPending.MaterialChanged(temp);

					String overlimit = "";
					if(VendingRefillMaterial.CheckMaterialOverLimit(temp)) {
						overlimit = String.format("(OVERLIMIT max=%s)", VendingRefillMaterial.GetMaxValueOfCh(temp));
					}
					
					VendingRefillUtil.PrintLog(String.format("[Refill Order Revised] mat-id=%d, action=plus, volume=%s %s", temp.GetMaterialID(), temp.volume, overlimit));
				}
			});
			
			TextView edit_error = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_edit_error);

			// Show weight
			TextView weightscale_txt = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_weightscale);
			// Opens a read-only breakdown of the weight-scale figures for this row. The listener
			// is set again on every bind, so clearing it further down for some rows does not carry
			// over to recycled views.
			weightscale_txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(VendingRefill.CHECK_DIALOG_LAST_CLICK() == false) {
						return;
					}
								
					AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);
					Activity activity = (Activity)context;
					@SuppressLint("InflateParams")
					View custom_dialog = activity.getLayoutInflater().inflate(R.layout.vending_refill_mini_dialog, null);
					dialog_builder.setView(custom_dialog);
					
					final AlertDialog mini_dialog = dialog_builder.create();
					mini_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					mini_dialog.setCanceledOnTouchOutside(false);
					
					TextView header_txt = (TextView) custom_dialog.findViewById(R.id.vending_refill_order_header_text);
					header_txt.setText(DeviceManager.getInstanceLanguage().get_current_lang(800432).GetText());
				
					float data_remain_machine = item.GetRemainingMachine();
					String data_box_name = item.box_name;
					int data_box_weight = item.box_weight;
					float data_remain_before_and_box = item.remain_and_box;
					// The amount before refill is the box-plus-content reading minus the box
					// weight, truncated and floored at 0. Example: remain_and_box 1250.7 and
					// box_weight 200 give 1050; with volume 1500 the refill is 450, or all 1500 if
					// begin_zero.
					int data_remain_before = (int)(item.remain_and_box - item.box_weight);
					if(data_remain_before < 0) data_remain_before = 0;
					float data_remain_after = item.volume;
					float data_refill = item.volume - data_remain_before;
					if(item.begin_zero) data_refill = item.volume;
					
					String comment = "";
					// Values are cast to int for display, so fractions are truncated. The
					// unrounded values go only to the log below.
					comment += String.format(DeviceManager.getInstanceLanguage().get_current_lang(800433).GetText() + " : %s\n", (int)data_remain_machine);
					comment += String.format(DeviceManager.getInstanceLanguage().get_current_lang(800434).GetText() + "(%s) : %s\n", data_box_name, data_box_weight);
					comment += String.format(DeviceManager.getInstanceLanguage().get_current_lang(800435).GetText() + " : %s\n", (int)data_remain_before_and_box);
					comment += String.format(DeviceManager.getInstanceLanguage().get_current_lang(800436).GetText() + " : %s\n", data_remain_before);
					comment += String.format(DeviceManager.getInstanceLanguage().get_current_lang(800437).GetText() + " : %s\n", (int)data_refill);
					comment += String.format(DeviceManager.getInstanceLanguage().get_current_lang(800438).GetText() + " : %s", (int)data_remain_after);
					
					TextView description = (TextView) custom_dialog.findViewById(R.id.vending_refill_comment_1);
					description.setText(comment);
					
					VendingRefillUtil.PrintLog(String.format("Detail WeightScale remain_machine=%s,box=%s/%s,remain_and_box=%s,remain_before=%s,refill=%s,remain_after=%s",
						VendingRefillMaterial.CleanFloat(data_remain_machine),
						data_box_name, data_box_weight, VendingRefillMaterial.CleanFloat(data_remain_before_and_box),
						data_remain_before, VendingRefillMaterial.CleanFloat(data_refill), data_remain_after));
					
					Button confirm_cancel = (Button) custom_dialog.findViewById(R.id.vending_refill_id_cancel);
					confirm_cancel.setText(DeviceManager.getInstanceLanguage().get_current_lang(800469).GetText());
					confirm_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VendingRefillUtil.PrintLog("Detail WeightScale Cancel");
							mini_dialog.dismiss();
						}
					});
					
					// The dialog takes 78% of the screen width and 25% of its height. The size is
					// applied after show() so it acts on the window being shown.
					DisplayMetrics dm = context.getResources().getDisplayMetrics();
					int display_width = dm.widthPixels;
					int display_height = dm.heightPixels;
					double dialog_width_scale = 0.78;
					double dialog_height_scale = 0.25;
					int dialog_width = (int)(display_width * dialog_width_scale);
					int dialog_height = (int)(display_height * dialog_height_scale);
					
					mini_dialog.show();
					mini_dialog.getWindow().setLayout(dialog_width, dialog_height);
				}
			});
			
			// Reset weight
			weightscale_txt.setOnLongClickListener(new View.OnLongClickListener() {
				// Shows a reset confirmation. OK does not change the item here; it broadcasts the
				// row position for whatever receiver handles that action.
				@Override
				public boolean onLongClick(View v) {
					VendingRefillUtil.PrintLog("Reset WeightScale Open");
					
					AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);
					Activity activity = (Activity)context;
					@SuppressLint("InflateParams")
					View custom_dialog = activity.getLayoutInflater().inflate(R.layout.vending_refill_confirm, null);
					dialog_builder.setView(custom_dialog);
					
					final AlertDialog dialog = dialog_builder.create();
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setCanceledOnTouchOutside(false);
					
					TextView header_txt = (TextView) custom_dialog.findViewById(R.id.vending_refill_order_header_text);
					header_txt.setText(DeviceManager.getInstanceLanguage().get_current_lang(800430).GetText());
					
					TextView comment1_txt = (TextView) custom_dialog.findViewById(R.id.vending_refill_comment_1);
					comment1_txt.setText(String.format(DeviceManager.getInstanceLanguage().get_current_lang(800431).GetText() + " '%s' ?", item.GetChannelName(false)));
					
					TextView comment2_txt = (TextView) custom_dialog.findViewById(R.id.vending_refill_comment_2);
					comment2_txt.setVisibility(View.GONE);
					
					Button confirm_ok = (Button) custom_dialog.findViewById(R.id.vending_refill_confirm_ok);
					confirm_ok.setText(DeviceManager.getInstanceLanguage().get_current_lang(800470).GetText());
					Button confirm_cancel = (Button) custom_dialog.findViewById(R.id.vending_refill_confirm_cancel);
					confirm_cancel.setText(DeviceManager.getInstanceLanguage().get_current_lang(800469).GetText());
					
					confirm_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VendingRefillUtil.PrintLog("Reset WeightScale OK");
							
							// The action string must match the receiver's filter, and "position"
							// is the main_list index captured at bind time.
							Intent temp_intent = new Intent("com.tordenia.coffeemain.VendingRefill.listview.item.reset");
							temp_intent.putExtra("position", position);
							context.sendBroadcast(temp_intent);
							
							String log = String.format("RESET: %6s %6d", item.GetChannelName(false), item.GetMaterialID());
							VendingRefillUtil.PrintLog(log);
							
							dialog.dismiss();
						}
					});
					
					confirm_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VendingRefillUtil.PrintLog("Reset WeightScale Cancel");
							dialog.dismiss();
						}
					});
					
					DisplayMetrics dm = context.getResources().getDisplayMetrics();
					int display_width = dm.widthPixels;
					int display_height = dm.heightPixels;
					double dialog_width_scale = 0.78;
					double dialog_height_scale = 0.25;
					int dialog_width = (int)(display_width * dialog_width_scale);
					int dialog_height = (int)(display_height * dialog_height_scale);
					
					dialog.show();
					dialog.getWindow().setLayout(dialog_width, dialog_height);
					
					// Returning true consumes the long press, so releasing the touch does not
					// also deliver the click listener set above.
					return true;
				}
			});
			
			
			// Same view id as weightscale_txt; this reference is used only to set visibility.
			TextView weightscale = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_weightscale);
			
			// Remove Material
			TextView remove_txt = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_remove);
			// Remove confirmation built on the same confirm layout. Its OK button broadcasts the
			// same reset action and position as the weight-scale reset; only the texts and logs
			// differ.
			remove_txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VendingRefillUtil.PrintLog("Reset WeightScale Open");
					
					AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);
					Activity activity = (Activity)context;
					@SuppressLint("InflateParams")
					View custom_dialog = activity.getLayoutInflater().inflate(R.layout.vending_refill_confirm, null);
					dialog_builder.setView(custom_dialog);
					
					final AlertDialog dialog = dialog_builder.create();
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setCanceledOnTouchOutside(false);
					
					TextView header_txt = (TextView) custom_dialog.findViewById(R.id.vending_refill_order_header_text);
					header_txt.setText(DeviceManager.getInstanceLanguage().get_current_lang(800519).GetText());
					
					TextView comment1_txt = (TextView) custom_dialog.findViewById(R.id.vending_refill_comment_1);
					comment1_txt.setText(String.format(DeviceManager.getInstanceLanguage().get_current_lang(800520).GetText() + " '%s' ?", item.GetChannelName(false)));
					
					TextView comment2_txt = (TextView) custom_dialog.findViewById(R.id.vending_refill_comment_2);
					comment2_txt.setVisibility(View.GONE);
					
					Button confirm_ok = (Button) custom_dialog.findViewById(R.id.vending_refill_confirm_ok);
					confirm_ok.setText(DeviceManager.getInstanceLanguage().get_current_lang(800470).GetText());
					Button confirm_cancel = (Button) custom_dialog.findViewById(R.id.vending_refill_confirm_cancel);
					confirm_cancel.setText(DeviceManager.getInstanceLanguage().get_current_lang(800469).GetText());
					
					confirm_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VendingRefillUtil.PrintLog("Remove Material Refill OK");
							
							Intent temp_intent = new Intent("com.tordenia.coffeemain.VendingRefill.listview.item.reset");
							temp_intent.putExtra("position", position);
							context.sendBroadcast(temp_intent);
							
							String log = String.format("Remove: %6s %6d", item.GetChannelName(false), item.GetMaterialID());
							VendingRefillUtil.PrintLog(log);
							
							dialog.dismiss();
						}
					});
					
					confirm_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VendingRefillUtil.PrintLog("Remove Material Refill Cancel");
							dialog.dismiss();
						}
					});
					
					DisplayMetrics dm = context.getResources().getDisplayMetrics();
					int display_width = dm.widthPixels;
					int display_height = dm.heightPixels;
					double dialog_width_scale = 0.78;
					double dialog_height_scale = 0.25;
					int dialog_width = (int)(display_width * dialog_width_scale);
					int dialog_height = (int)(display_height * dialog_height_scale);
					
					dialog.show();
					dialog.getWindow().setLayout(dialog_width, dialog_height);
				}
			});
			
			// Incoming Change
			TextView incoming_change = (TextView) convertView.findViewById(R.id.vending_refill_lv_item_volume_change_incoming);
			// Starts invisible on every bind and becomes visible only in the review branch below.
			// Positive amounts get a "+" prefix, so the text has the same format as volume_change
			// and the two can be compared as strings.
			incoming_change.setVisibility(View.INVISIBLE);
			if(item.incoming_refill > 0) {
				incoming_change.setText("+" + VendingRefillMaterial.PrintFloat(item.incoming_refill));
			} else {
				incoming_change.setText("" + VendingRefillMaterial.PrintFloat(item.incoming_refill));
			}
			
			// Review mode: every edit control is hidden first, then at most one is shown again.
			// Only in-stock rows (state 1 with a positive mat_id) show any control.
			if(is_refill_file) {
				edit_button.setVisibility(View.INVISIBLE);
				edit_layout.setVisibility(View.INVISIBLE);
				edit_error.setVisibility(View.INVISIBLE);
				weightscale.setVisibility(View.INVISIBLE);
				remove_txt.setVisibility(View.INVISIBLE);
			
				// instock
				if(item.state == 1 && item.mat_id > 0) {
					// weight scale
					if(VendingRefillMaterial.CheckOptionWeightScale(item.option)) {
						
						// weight scale and bean and powder
						if(VendingRefill.IsTordeNia() && VendingRefill.IsBeanAndPowder(item)) {
							// Bean/powder weight-scale rows lose the detail click, but the
							// long-press reset listener stays.
							weightscale_txt.setOnClickListener(null);
						}
					
						weightscale.setVisibility(View.VISIBLE);
					} else {
						// non weight scale
						if (item.incoming_refill_per_step <= 0) {
							if(item.incoming_refill < 0) {
								if(VendingRefill.IsTordeNia() && VendingRefill.IsBeanAndPowder(item)) {
									remove_txt.setVisibility(View.VISIBLE);
								} else {
									edit_error.setVisibility(View.VISIBLE);
									edit_error.setText(DeviceManager.getInstanceLanguage().get_current_lang(800510).GetText());
								}
							} else {
								if(VendingRefill.IsTordeNia() && VendingRefill.IsBeanAndPowder(item)) {
									remove_txt.setVisibility(View.VISIBLE);
								} else {
									edit_error.setVisibility(View.VISIBLE);
									edit_error.setText(DeviceManager.getInstanceLanguage().get_current_lang(800511).GetText());
								}
							}
						} else {
							// A negative step count gives an error text, or the remove link for
							// bean/powder. Otherwise the step counter shows the count.
							int step_count = item.CalculateStepCount();
							if(step_count < 0) {
								if(VendingRefill.IsTordeNia() && VendingRefill.IsBeanAndPowder(item)) {
									remove_txt.setVisibility(View.VISIBLE);
								} else {
									edit_error.setVisibility(View.VISIBLE);
									edit_error.setText(DeviceManager.getInstanceLanguage().get_current_lang(800512).GetText());
								}
							} else {
								if(VendingRefill.IsTordeNia() && VendingRefill.IsBeanAndPowder(item)) {
									remove_txt.setVisibility(View.VISIBLE);
								} else {
									edit_layout.setVisibility(View.VISIBLE);
									edit_volume.setText("" + step_count);
								}
								
								// When the current change text differs from the incoming text, the
								// row shows both, with the incoming value in parentheses. Example:
								// volume_change "+100" and incoming "+150" show "+100" and
								// "(+150)". An empty change is shown as PrintFloat(0).
								String temp_msg1 = volume_change.getText().toString();
								String temp_msg2 = incoming_change.getText().toString();
								
								if(temp_msg1 != null && temp_msg2 != null && (!temp_msg1.equals(temp_msg2))) {
									if(temp_msg1.equals("")) {
										volume_change.setText(VendingRefillMaterial.PrintFloat(0));
									}
									
									volume_change.setTextColor(Color.parseColor("#FF9800")); // orange
				            		incoming_change.setVisibility(View.VISIBLE);
				            		incoming_change.setText("(" + temp_msg2 + ")");
				            		incoming_change.setTextColor(Color.parseColor("#529800"));
								}
							}
						}
					}
				}
			} else {
				// Normal mode: weight-scale rows show only the weight label; other rows show the
				// edit button unless calibrate mode is on. The step counter and error text are
				// hidden in both cases.
				if(VendingRefillMaterial.CheckOptionWeightScale(item.option)) {
					// weight scale and bean and powder
					if(VendingRefill.IsTordeNia() && VendingRefill.IsBeanAndPowder(item)) {
						weightscale_txt.setOnClickListener(null);
					}
					
					edit_button.setVisibility(View.INVISIBLE);
					edit_layout.setVisibility(View.INVISIBLE);
					edit_error.setVisibility(View.INVISIBLE);
					weightscale.setVisibility(View.VISIBLE);
				} else {
					if(VendingRefill.GetCalibrateMode()) {
						edit_button.setVisibility(View.INVISIBLE);
					} else {
						edit_button.setVisibility(View.VISIBLE);
					}

					edit_layout.setVisibility(View.INVISIBLE);
					edit_error.setVisibility(View.INVISIBLE);
					weightscale.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
