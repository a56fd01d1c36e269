/*
 * Builds the material settings screen, with one table row for each hardware channel that holds an
 * in-use material, then rows for blender materials, then rows for ice materials. onCreate fills
 * mat_set in display order, and every row listener captures its index into that array. Refresh
 * copies the stored status of a row's material or channel into the row's widgets. The enable
 * checkbox runs a confirmation dialog, and turning a row off also asks for a reason before the
 * status is written. Tapping a channel name lets a permitted user reassign that channel to another
 * material of the same type, which saves the hardware setting and restarts the app. The back
 * button calls the material store's updateConfig before closing.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.tordenia.forthlib.HardwareChannel;
import com.tordenia.forthlib.LanguageData;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.Material;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.common;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;

public class MaterialSetting extends Activity  {

    /**
     * Reasons offered when a channel is switched off. The Thai and English lists are matched by
     * index, because showReason shows one list but always records the English entry at the picked
     * position, so both lists must keep the same length and order.
     */
    public static String[] reason_thai_list = new String[] {
            "ของหมด"
        ,"อุปกรณ์เสีย"
        ,"อุปกรณไม่ครบ"
    };
    public static String[] reason_eng_list = new String[] {
            "Out of stock"
            ,"Part Broken"
            ,"Part not complete"
    };
    private static int max_per_display = 30;
    private int[] hardware_channel_id_list = new int[max_per_display];

    /**
     * On key release, digit 1 switches the shared language setting to English and digit 2 switches
     * it to Thai; other keys are left alone. The event is always passed on to super afterwards, so
     * normal key handling still runs. An exception thrown by the switch is swallowed and is logged
     * only when the device is in test mode.
     */
    @Override
    public boolean dispatchKeyEvent (KeyEvent event) {

        try {
        if (event.getAction() == KeyEvent.ACTION_UP)
        {
            if (event.getKeyCode() == KeyEvent.KEYCODE_1)
            {
                DeviceManager.getInstance().languageData.SetLanguage(DeviceManager.getInstance().languageData.SupportLanguage[LanguageData.SLOT_ENGLISH]);
                lang_update();
            }
            else if (event.getKeyCode() == KeyEvent.KEYCODE_2)
            {
                DeviceManager.getInstance().languageData.SetLanguage(DeviceManager.getInstance().languageData.SupportLanguage[LanguageData.SLOT_THAI]);
                lang_update();
            }

        }}
        catch (Exception ex)
        {
            if (DeviceManager.getInstance().during_test) LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Widgets and mapping for one table row. sub_ch picks the branch Refresh uses: true rows read
     * the slot status of mat.hwCh[sub_slot], and false rows (blender and ice) read the material's
     * own disable flag. hw_ch is filled only when the hardware map is enabled, and otherwise it
     * stays 0.
     */
    public class  MaterialSettingUI
    {
        public boolean sub_ch;
        public int hw_ch;
        public int sub_slot;
        public View row_mat;
        public TextView tv;
        public EditText ed;
        public TextView mat_status;
        public Button mat_change_hardware_channel;
        public CheckBox inUse;
        public CheckBox enable;
        public TextView text_clean;
        public Material.materialInfo mat;

    }

    private View view_body;
    /**
     * Row records in display order. Each listener captures its row's index and reads the entry
     * from this array when it fires.
     */
    private MaterialSettingUI[] mat_set;
    private Button[] bt_show;

    /**
     * Refilled each time the channel-name dialog opens. The two arrays are kept in step by index,
     * so the item picked in the dialog maps to the material id at the same position.
     */
    private String[] mat_string_list;
    private int[] mat_id_list;
    /**
     * Material picked in the change dialog. The confirmation listener reads it when Yes is
     * pressed, so it holds the most recent pick.
     */
    private Material.materialInfo mat_des;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_setting);
        MainMenu.SetMainMenuActive(true);

        mat_des = null;

        bt_show = new Button[5];
        bt_show[0] = (Button) findViewById(R.id.btn_coffeebean);
        bt_show[1] = (Button)findViewById(R.id.btn_powder);
        bt_show[2] = (Button)findViewById(R.id.btn_syrup);
        bt_show[3] = (Button)findViewById(R.id.btn_soda);


        BitmapDrawable background = new BitmapDrawable(MainMenu.background_img);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setBackground(background);
        View decorView = getWindow().getDecorView();
        int anImmersiveModeOptions = 3590;
        decorView.setSystemUiVisibility(anImmersiveModeOptions);

        ((TextView)this.findViewById(R.id.textViewTOP)).setText("วัตถุดิบ ( Material )");

        // Back calls updateConfig on the material store before finishing the activity.
        findViewById(R.id.buttonbackInclude).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Recipe.getInstance().GetMaterial().updateConfig() ;
                finish();
            }
        });

        int i = 0;
        int j = 0;

        // The check runs before any row is built, so the rows read the state it leaves behind.
        Recipe.getInstance().GetMaterial().CheckMaterial();

        // Rows go into the canister_list table inside this inflated body, and the body is added to
        // the materail_body_layout row.
        view_body = getLayoutInflater().inflate(
                R.layout.material_powder_type, null);
        TableRow v = (TableRow) findViewById(R.id.materail_body_layout);
        v.addView(view_body);
        TableLayout tbmain = ((TableLayout) view_body.findViewById(R.id.canister_list));
        // Fixed at 200 rows. If more rows are needed, the ArrayIndexOutOfBoundsException is caught
        // by the handler below and logged, and no later rows are built, including the blender and
        // ice rows.
        mat_set = new MaterialSettingUI[200];

        try {

            int slot = 0;
            Log.v("MAT-UI", "Size " + Recipe.getInstance().GetMaterial().getSize());
            String ch_name_ui;

            // UI channel slots 1 to 255 are walked in order, so rows appear in the order that
            // GetChannelNameFollowUI gives names. For each slot the materials are scanned. The
            // first in-use, non-blender material whose channel 0 name equals the slot's name gets
            // a row. For example, if slot 3 is named X and the material at index 5 is mapped to X,
            // row j is built for sub_slot 0, followed by rows for that material's further
            // channels.
            for (slot = 0; slot<255; slot++)
            {
                Log.v("MAT-UI", "mat_set.length=" + mat_set.length);
                for (i = 0; i < mat_set.length; i++)
                {
                    // Only the first getSize() indices hold materials. Higher values of i, up to
                    // 199, do nothing.
                    if (i < Recipe.getInstance().GetMaterial().getSize())
                    {
                        //Find UI with mapping channel
                        ch_name_ui = HardwareChannel.GetChannelNameFollowUI(slot+1);
                        Log.v("MAT-UI", "ch_name_ui = " + ch_name_ui + " slot=" + slot + " i=" + i);
                        // A null name means this UI slot has no channel. The scan for this slot
                        // ends and the outer loop moves on to the next slot.
                        if (ch_name_ui == null) break;
                        Material.materialInfo mat = Recipe.getInstance().GetMaterial().getData(i);
                        if (mat != null)
                        {
                            Log.v("MAT-UI", "ch_name_ui = " + ch_name_ui + " matid=" + mat.getID());
                            // Blender materials are skipped here and appended after all channel
                            // rows.
                            if (mat.getID() != Material.BlenderID)
                            {
                                if (mat.inUse)
                                {
                                    HardwareChannel.mapping hwm = mat.GetHardwareChannel(0);
                                    if (hwm != null)
                                    {
                                        Log.v("MAT-UI", "Mat = " + mat.GetHardwareChannel(0).GetName() + " <> " + ch_name_ui);
                                        if (hwm.GetName().compareTo(ch_name_ui) == 0)
                                        {
                                            if (mat.sub_stock_enable)
                                            {
                                                int count = 0;
                                                CreateUI(tbmain, mat, j, true, count);
                                                Log.v("MAT-UI", "UI "  + mat.material_name);
                                                Refresh(mat_set[j]);
                                                ++j;
                                            }
                                            else
                                            {
                                                CreateUI(tbmain, mat, j, true, 0);
                                                Log.v("MAT-UI", "UI " + mat.material_name);
                                                Refresh(mat_set[j]);
                                                ++j;
                                            }

                                            // Further channels of the same material sit at
                                            // sub_slot 1, 2 and so on, until GetHardwareChannel
                                            // returns null. Each channel gets its own row, so a
                                            // material mapped to three channels produces three
                                            // consecutive rows.
                                            int sub_slot = 1;
                                            HardwareChannel.mapping hw_map = mat.GetHardwareChannel(sub_slot);
                                            while(hw_map != null)
                                            {
                                                Log.v("MAT-UI", "--> SUB UI " + mat.material_name + " sub_slot=" + sub_slot);
                                                CreateUI(tbmain, mat, j, true, sub_slot);
                                                Refresh(mat_set[j]);
                                                ++sub_slot;
                                                hw_map = mat.GetHardwareChannel(sub_slot);
                                                ++j;
                                            }

                                            // After a match is built, no other material can take
                                            // this slot, so the scan for this slot stops.
                                            break;
                                        }
                                    }
                                }
                            }
                            }
                        }
                    }
                }


        //Add blender to be last item display
        for ( i = 0 ; i < Recipe.getInstance().GetMaterial().getSize() ; i++ ) {
            // Second pass: every blender material is appended after the channel rows. These rows
            // use the three-argument CreateUI, so sub_ch is false and Refresh reads the material's
            // own disable flag.
            Material.materialInfo mat = Recipe.getInstance().GetMaterial().getData(i);
            if (mat != null && Material.IsBlenderID(mat.getID()))
            {
                CreateUI(tbmain, mat, j);
                Log.v("MAT-UI", "UI " + mat.material_name);
                Refresh(mat_set[j]);
                j++;
            }
        }
            // Ice materials come last, after the blenders, and are built the same way.
            for ( i = 0 ; i < Recipe.getInstance().GetMaterial().getSize() ; i++ ) {
                Material.materialInfo mat = Recipe.getInstance().GetMaterial().getData(i);
                if (mat != null && Material.IsMaterialID_ICE(mat.getID()))
                {
                    CreateUI(tbmain, mat, j);
                    Log.v("MAT-UI", "UI " + mat.material_name);
                    Refresh(mat_set[j]);
                    j++;
                }
            }

        } catch (Exception ex) {
            // A failure while building rows is only logged. Rows already added to the table stay
            // on screen.
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        try {

            // The chart comes from the inflated body layout and is hidden with GONE from the
            // start, so the setup below does not show on this screen.
            chart = (PieChart)view_body.findViewById(R.id.chart1);

            chart.setVisibility(View.GONE);
            chart.setUsePercentValues(true);
            chart.getDescription().setEnabled(false);
            chart.setExtraOffsets(5, 10, 5, 5);

            chart.setDragDecelerationFrictionCoef(0.95f);

            chart.setCenterText(generateCenterSpannableText());

            chart.setDrawHoleEnabled(true);
            chart.setHoleColor(Color.WHITE);

            chart.setTransparentCircleColor(Color.WHITE);
            chart.setTransparentCircleAlpha(110);

            chart.setHoleRadius(28f);
            chart.setTransparentCircleRadius(28f);

            chart.setDrawCenterText(true);

            chart.setRotationAngle(0);
            // enable rotation of the chart by touch
            chart.setRotationEnabled(true);
            chart.setHighlightPerTapEnabled(true);

            setData();

            chart.animateY(1400, Easing.EaseInOutQuad);

            Legend l = chart.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            l.setOrientation(Legend.LegendOrientation.VERTICAL);
            l.setDrawInside(false);
            l.setXEntrySpace(7f);
            l.setYEntrySpace(0f);
            l.setYOffset(0f);

            // entry label styling
            chart.setEntryLabelColor(Color.WHITE);
            chart.setEntryLabelTextSize(24f);

            Log.v("PIE", "onCreate");

        } catch (Exception e)
        {
            Log.v("MAT", Log.getStackTraceString(e));
        }

        // Screen type 1 scales the whole layout by about two-thirds. This runs after the rows and
        // the chart are built, so they are scaled too.
        if (UIManager.getInstance().screen_type == 1)
        {
            common.scaleViewAndChildren(mainLayout, 0.6666f);
        }

    }

    /**
     * Builds a pie data set with two colours and value text turned off, attaches it to the chart,
     * clears any highlight and redraws.
     */
    private void setData() {

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        int i,k;
        String per_str;

        //Parse the Per= value of each powder canister
        for ( i = 0 ; i < Recipe.getInstance().GetMaterial().getSize() ; i++ )
        {
            for ( k = 0 ; k < Recipe.getInstance().GetMaterial().getSize() ; k++ )
            {
                Material.materialInfo mat = Recipe.getInstance().GetMaterial().getData(k);
                if (mat.PowderChannel)
                {
                    if (mat.CanisterType != null)
                    {
                        mat.CanisterType.split(",");
                        int PerStr = mat.CanisterType.indexOf("Per=");
                        per_str = mat.CanisterType.substring(PerStr + 4);
                        try {
                            Float.parseFloat(per_str);
                        }
                        catch (Exception ex){}
                    }
                }
            }
        }

        PieDataSet dataSet = new PieDataSet(entries, "Election Results");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(ColorTemplate.MATERIAL_COLORS[0]);
        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);
        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);

        chart.invalidate();
    }

    private PieChart chart;

    String[] parties = new String[] {
            "Party A", "Party B", "Party C", "Party D", "Party E", "Party F", "Party G", "Party H",
            "Party I", "Party J", "Party K", "Party L", "Party M", "Party N", "Party O", "Party P",
            "Party Q", "Party R", "Party S", "Party T", "Party U", "Party V", "Party W", "Party X",
            "Party Y", "Party Z"
    };

    private void setData(int count, float range) {

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        for (int i = 0; i < count ; i++) {
            entries.add(new PieEntry((float) ((Math.random() * range) + range / 5),
                    parties[i % parties.length],
                    getResources().getDrawable(R.drawable.star)));
        }

        PieDataSet dataSet = new PieDataSet(entries, "Election Results");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)   colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS)      colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS)    colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS)     colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS)      colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);

        chart.invalidate();
    }

    /**
     * Brings one row's widgets in line with the stored status. It does nothing when the row is
     * null or the hardware map is disabled. Dialog No, cancel and confirm paths call it to put the
     * enable checkbox back to the stored state.
     */
    private void Refresh(MaterialSettingUI mat)
    {
        if ((mat != null) && (DeviceManager.hardware_map_enable) )
        {

            Log.v("MAT-UI", "Matid = " + mat.mat.getID() + " sub_ch=" + mat.sub_ch);

            // Material-level rows (blender and ice) always show material_name, and their checkbox
            // is checked unless the material's disable flag is set.
            if (!mat.sub_ch)
            {

                mat.ed.setText(mat.mat.material_name);

                mat.enable.setChecked(!mat.mat.disable);
                if (mat.mat.disable)
                {
                    mat.mat_status.setText(
                            "ปิด ["  +
                                    Material.GetMaterialRecord(Material.__get_filename_short(mat.mat.getID(),0,0))    +"]"
                                           + "\r\n [" +
                                    Material.GetMaterialRecord(Material.__get_filename_short(mat.mat.getID(),0,1)) +"]");
                    mat.mat_status.setText("ปิด ["  +   Material.GetMaterialRecord(Material.__get_filename_short(mat.mat.getID(),0,Material.__INDEX_FOR_ERROR_DISABLE))   +"]");
                    mat.mat_status.setText("ปิด");
                }
                else
                {
                    // An enabled material shows language text 800059 in the current language.
                    mat.mat_status.setText(DeviceManager.getInstanceLanguage().get_current_lang(800059).GetText());
                }

            }
            else
            {

                // st is the slot's default status, and st_user is the status kept at the
                // user-disable index. The hide check uses only st_user.
                HardwareChannel.SLOT_STAUS_E st = mat.mat.hwCh[mat.sub_slot].get_slot_status();
                HardwareChannel.SLOT_STAUS_E st_user = mat.mat.hwCh[mat.sub_slot].get_slot_status(Material.__INDEX_FOR_USER_DISABLE);

                // The Thai language shows material_name, and every other language shows
                // materialOtherName.
                if (DeviceManager.getInstanceLanguage().CurrentShowLanguageIndex == LanguageData.SLOT_THAI)
                {
                    mat.ed.setText(mat.mat.material_name);
                }
                else
                {
                    mat.ed.setText(mat.mat.materialOtherName);
                }


                Log.v("MAT-UI", "Matid = " + mat.mat.getID() + " st=" + st);

                // A hidden slot greys out the name and disables the name field, the checkbox and
                // the row, so the user cannot toggle it.
                if (st_user == HardwareChannel.SLOT_STAUS_E.SLOT_HIDE)
                {
                    mat.ed.setEnabled(false);
                    mat.enable.setEnabled(false);
                    mat.mat_status.setText("...");

                    mat.row_mat.setEnabled(false);
                    mat.ed.setTextColor(Color.GRAY);
                }
                else
                    if (st != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE)
                {
                    // Slot not disabled in its default status: the row is shown as on, then
                    // switched back to off when the user-disable index reports disabled. A user
                    // disable therefore outranks a working slot.
                    mat.enable.setChecked(true);
                    mat.mat_status.setText(DeviceManager.getInstanceLanguage().get_current_lang(800059).GetText());

                    HardwareChannel.SLOT_STAUS_E st2 = mat.mat.hwCh[mat.sub_slot].get_slot_status(Material.__INDEX_FOR_USER_DISABLE);
                    if (st2 == HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {

                        mat.enable.setChecked(false);
                        mat.mat_status.setText("ปิด ["
                                + Material.GetMaterialRecord(Material.__get_filename_short(mat.mat.getID(), mat.sub_slot, 0)) + "]" + "\r\n["
                                + Material.GetMaterialRecord(Material.__get_filename_short(mat.mat.getID(), mat.sub_slot, 1)) + "]");
                        mat.mat_status.setText("ปิด ["  +   Material.GetMaterialRecord(Material.__get_filename_short(mat.mat.getID(),0,Material.__INDEX_FOR_ERROR_DISABLE))   +"]");
                        mat.mat_status.setText(DeviceManager.getInstanceLanguage().get_current_lang(800060).GetText());
                    }

                }
                else
                {
                    //ไม่ใช้งาน
                    mat.enable.setChecked(false);
                    // Slot disabled in its default status: the checkbox is cleared and the status
                    // ends as language text 800060.
                    mat.mat_status.setText("ปิด ["
                            + Material.GetMaterialRecord(Material.__get_filename_short(mat.mat.getID(),mat.sub_slot,0)) + "]" + "\r\n["
                            + Material.GetMaterialRecord(Material.__get_filename_short(mat.mat.getID(),mat.sub_slot,1)) + "]");
                    mat.mat_status.setText("ปิด ["  +   Material.GetMaterialRecord(Material.__get_filename_short(mat.mat.getID(),0,Material.__INDEX_FOR_ERROR_DISABLE))   +"]");
                    mat.mat_status.setText(DeviceManager.getInstanceLanguage().get_current_lang(800060).GetText());
                }

            }

        }
    }

    /**
     * Rows built through this overload are not channel rows. sub is false and sub_slot is 0, so
     * Refresh takes the material-level branch.
     */
    private void CreateUI(TableLayout root,Material.materialInfo mat,int slot_show)
    {
        CreateUI(root,mat,slot_show,false,0);
    }

    /**
     * Stores a new record at mat_set[slot_show], inflates a material_row into root, and wires the
     * channel-name tap, the enable checkbox and the channel button. The caller must pass the next
     * free index, because any record already at that position is replaced.
     */
    private void CreateUI(TableLayout root,final Material.materialInfo mat,final int slot_show,boolean sub,int sub_slot)
    {

        // A null material leaves mat_set[slot_show] untouched. The Refresh call that follows in
        // onCreate then finds null there and does nothing.
        if (mat == null) {
            Log.v("MAT","Create UI error");
            return;
        }

        // Final copy of the index so the listeners below can capture it and read mat_set[fi] when
        // they fire.
        final int fi = slot_show;
        mat_set[fi] = new MaterialSettingUI();
        mat_set[fi].mat = mat;
        mat_set[fi].sub_ch = sub;
        mat_set[fi].sub_slot = sub_slot;
        if (DeviceManager.hardware_map_enable)
        {
            // Reads hwCh[sub_slot] directly, so that entry must exist whenever the hardware map is
            // enabled. A missing entry throws, and onCreate's handler catches it.
            mat_set[fi].hw_ch = mat.hwCh[sub_slot].get_ch_id();
        }

        Log.v("MAT-UI", "Name "+mat.material_name+" Disable=" + mat.disable + " slot_show=" + slot_show + ","+sub_slot+" ch=" + mat_set[fi].hw_ch );

        LayoutInflater inflater = getLayoutInflater();
        mat_set[fi].row_mat = inflater.inflate(R.layout.material_row, null);
        root.addView(mat_set[fi].row_mat);
        root.invalidate();
        Log.v("MAT", "ROOT " + root.getChildCount());

        mat_set[fi].tv = (TextView)mat_set[fi].row_mat.findViewById(R.id.MatSlot);
        mat_set[fi].tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only test mode or the change-material permission opens the picker. Otherwise the
                // tap does nothing.
                if ((DeviceManager.getInstance().during_test) || (MainMenu.EnablePermissionForChangeMaterial))
                {

                    int psize = 0;
                    {
                        // Same-type materials are gathered into 400-entry buffers, then copied
                        // into arrays of exactly psize entries so the dialog lists no empty items.
                        // More than 400 matches would throw here.
                        String[] __mat_string_list = new String[400];
                        int[] __mat_id_list = new int[400];

                        int i;
                        for (i = 0; i < Recipe.getInstance().GetMaterial().getSize(); i++) {
                            Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().getData(i);
                            if (Material.SameType(mat_info, mat_set[fi].mat)) {
                                __mat_id_list[psize] = mat_info.getID();
                                // Each list line is the id right-aligned in 6 columns, the name
                                // left-aligned in 30 columns, a tab, the other name in 30 columns,
                                // a tab, and the recipe code. For example, id 12 starts as four
                                // spaces followed by 12.
                                __mat_string_list[psize] = String.format("%6d %-30s\t%-30s\t%s", mat_info.getID(), mat_info.material_name, mat_info.materialOtherName, Recipe.getInstance().GetMaterial().GetMaterialCodeFromRecipeString(mat_info.getID()));
                                psize++;
                            }
                        }
                        mat_string_list = new String[psize];
                        mat_id_list = new int[psize];
                        for (i = 0; i < psize; i++) {
                            mat_string_list[i] = __mat_string_list[i];
                            mat_id_list[i] = __mat_id_list[i];
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(MaterialSetting.this);
                    builder.setTitle(DeviceManager.getInstanceLanguage().get_current_lang(800069).GetText());
                    builder.setItems(mat_string_list, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the position in the list shown, so it indexes mat_id_list
                            // as built when this dialog opened.
                            final int mat_id = mat_id_list[which] ;
                            mat_des = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);

                            // If no material has that id, the pick is ignored and no confirmation
                            // is shown.
                            if (mat_des != null)
                            {
                                Log.v("MAT-CHANGE", "mat_id = " + mat_id);

                                String mat_code_from =
                                        Recipe.getInstance().GetMaterial().GetMaterialCodeFromRecipeString(mat_set[fi].mat.getID());
                                String mat_code_to =
                                        Recipe.getInstance().GetMaterial().GetMaterialCodeFromRecipeString(mat_des.getID());

                                // The confirmation names the row's channel 0, and the change below
                                // also targets hwCh[0], including for rows built for a later
                                // sub_slot.
                                String str_change = String.format("Change %s to %s Channel %s", mat_code_from, mat_code_to,mat_set[fi].mat.hwCh[0].GetName());

                                //Confirm the channel change
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:

                                                // The reassignment goes through the hardware
                                                // setting. Only when it returns true is the setting
                                                // saved and the app restarted; otherwise nothing
                                                // further happens.
                                                if (DeviceManager.getInstance().getInstanceSetting().getInstanceHW().ChangeCHNametoMatID(mat_des.getID(),mat_set[fi].mat.hwCh[0].GetName(),MainMenu.PrivateTag))
                                                {
                                                    DeviceManager.getInstance().getInstanceSetting().getInstanceHW().Save();
                                                    DeviceManager.getInstance().RestartAPP();
                                                }

                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // A refused change is logged together with
                                                // PrivateTag.
                                                LogMachine.getInstance().AddLog("MAT-SET", "Pass=" + MainMenu.PrivateTag + " Cancel");
                                                //No button clicked
                                                break;
                                        }
                                    }
                                };


                                AlertDialog.Builder builder = new AlertDialog.Builder(MaterialSetting.this);
                                builder.setMessage(str_change).setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener).show();

                            }
                        }
                    });
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };


                    // Cancel closes the list without doing anything.
                    builder.setNegativeButton("Cancel", null).setNeutralButton("Gone", dialogClickListener);
                    builder.create();
                    builder.show();

                }




            }
        });

        mat_set[fi].ed = (EditText)mat_set[fi].row_mat.findViewById(R.id.MatName);

        if (DeviceManager.hardware_map_enable)
        {
            String show_txt;

            if (mat.hwCh[sub_slot] != null)
            {
                show_txt = mat.hwCh[sub_slot].GetName();
            }
            else
            {
                show_txt = mat.hwCh[sub_slot].GetName();
            }
            mat_set[fi].tv.setText(show_txt);
        }

        mat_set[fi].mat_status = (TextView)mat_set[fi].row_mat.findViewById(R.id.MatStatus);
        mat_set[fi].mat_change_hardware_channel= (Button)mat_set[fi].row_mat.findViewById(R.id.matChAlternateStatus);

        //Checkbox in used
        mat_set[fi].inUse = (CheckBox)mat_set[fi].row_mat.findViewById(R.id.cb_mat_inuse);
        // Set once from mat.inUse. No listener is attached here, and Refresh never updates this
        // checkbox.
        mat_set[fi].inUse.setChecked(mat.inUse);

        mat_set[fi].enable = (CheckBox)mat_set[fi].row_mat.findViewById(R.id.MatEnable);
        // When onClick runs, the checkbox already holds its new state, so isChecked true means the
        // user is turning the row on. Both branches show a confirmation dialog that cannot be
        // cancelled. Every path out of the dialogs, including showReason's, ends in Refresh, so
        // the checkbox always ends up matching the stored status.
        mat_set[fi].enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mat_set[fi].enable.isChecked())
                {
                    //ใช้งาน
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Enable material
                                    Recipe.getInstance().GetMaterial().SetStatusMaterial(mat_set[fi].mat,mat_set[fi].sub_slot,Material.__INDEX_FOR_USER_DISABLE,false, "On by " + MainMenu.PrivateTag,0);
                                    Recipe.getInstance().GetMaterial().SetStatusMaterial(mat_set[fi].mat,mat_set[fi].sub_slot,Material.__INDEX_FOR_ERROR_DISABLE,false,"On by ......",0);

                                    Refresh(mat_set[fi]);

                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Refresh(mat_set[fi]);
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(MaterialSetting.this);
                    builder.setCancelable(false);
                    builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800067).GetText()).setPositiveButton(
                            DeviceManager.getInstanceLanguage().get_current_lang(800020).GetText()
                            , dialogClickListener)
                            .setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800019).GetText(), dialogClickListener).show();

                }
                else
                    {
                    //ไม่ ใช้งาน
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Disable material
                                    showReason(fi,mat_set[fi]);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    Refresh(mat_set[fi]);
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(MaterialSetting.this);
                    builder.setCancelable(false);
                    builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800068).GetText()).setPositiveButton(DeviceManager.getInstanceLanguage().get_current_lang(800020).GetText()
                            , dialogClickListener)
                            .setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800019).GetText(), dialogClickListener).show();
                }
            }
        });

        // Opens the channel-number list for this row's index.
        mat_set[fi].mat_change_hardware_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_select_number(fi);
            }
        });


    }

    /**
     * The first parameter is an index into mat_set, not a material id. The title shows the row's
     * material id and its hw_ch channel id.
     */
    public void showReason(final int mat_id , final MaterialSetting.MaterialSettingUI mat)
    {
        String[] __list = reason_eng_list;
        if (DeviceManager.getInstanceLanguage().CurrentShowLanguageIndex == LanguageData.SLOT_THAI) __list = reason_thai_list;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Reason [" + mat_set[mat_id].mat.getID() + "][" + mat_set[mat_id].hw_ch + "]");
        builder.setItems(__list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The English entry at the picked position is recorded whatever list was shown.
                // For example, picking the second Thai item records "Part Broken".
                String selected = reason_eng_list[which];
                // The status is written only when the hardware map is enabled, but the toast
                // appears in both cases.
                if (DeviceManager.hardware_map_enable) Recipe.getInstance().GetMaterial().SetStatusMaterial(mat_set[mat_id].mat,mat.sub_slot,Material.__INDEX_FOR_USER_DISABLE,true,selected + " by " + MainMenu.PrivateTag,0);
                Toast.makeText(MainActivity.getAppContext(), "Disable Material " + mat_set[mat_id].mat.material_name + " " + mat_set[mat_id].mat.getID() + " Reason " + selected , Toast.LENGTH_LONG).show();
                Refresh(mat);

            }
        });
        // Cancelling here, by the button or by backing out, calls Refresh, so the checkbox is
        // brought back in line with the stored status.
        builder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Refresh(mat);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Refresh(mat);
            }
        });
        builder.create();
        builder.show();

    }


    /**
     * The text is 17 characters long, 8 for "Material", 1 for the newline and 8 for "Setting.".
     * Characters 0 to 14 are enlarged by 1.7. Character 14 is made gray and shrunk by 0.8.
     * Characters 3 to 17 are italic. The last two, 15 and 16, are holo blue.
     */
    private SpannableString generateCenterSpannableText() {

        SpannableString s = new SpannableString("Material\nSetting.");
        s.setSpan(new RelativeSizeSpan(1.7f), 0, 14, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 14, s.length() - 2, 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 14, s.length() - 2, 0);
        s.setSpan(new RelativeSizeSpan(.8f), 14, s.length() - 2, 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), s.length() - 14, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), s.length() - 2, s.length(), 0);
        return s;
    }

    /**
     * Offers eleven choices labelled "1" to "11", where each label is its list position plus one.
     */
    private void popup_select_number(final int fi)
    {
        int i;
        String[] choice_str = new String[11];
        for ( i = 0 ; i < choice_str.length ; i ++)
        {
            choice_str[i] = "" + (i+1);
        }
        final String[] fn_choice_str = choice_str;

        AlertDialog.Builder builder = new AlertDialog.Builder(MaterialSetting.this);
        builder.setTitle("Channel ");
        builder.setItems(choice_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try
                {
                    Log.v("MAT","Select channel id "+ fn_choice_str[which]);
                    Integer.parseInt(fn_choice_str[which]);

                }catch (Exception ex)
                {

                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create();
        builder.show();
    }

    private void lang_update()
    {
    }
}
