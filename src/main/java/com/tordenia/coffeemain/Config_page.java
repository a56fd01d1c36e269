/*
 * Builds a settings screen with one table row for each configure entry in the brew setting list,
 * in list order. A header row is added above the first visible entry of each new type. Each row
 * shows its description and its current option. Tapping the button opens an option list and then a
 * YES confirmation, which saves the choice, reloads it, runs the entry's after_event callback and
 * redraws that row. The language button flips the shared show_eng flag and redraws every row in
 * row_list, which onCreate fills.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tordenia.forthlib.CountryRoads;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.MachineSetting;
import com.tordenia.forthlib.common;

public class Config_page extends Activity {
    TableLayout tbl_main;
    private Button btn_change_lang;
    /**
     * Shared by all rows through the inner class: set from the country in onCreate, flipped by the
     * language button, and read again at each refresh and each tap.
     */
    private boolean show_eng = false;


    /**
     * Same length and order as configure_data_l, so index i always refers to the same entry.
     */
    __config_row row_list[];

    /**
     * row for one config entry
     */
    public class __config_row{
        /**
         * Must be inflated before mapping(), because mapping looks up the text view and the button
         * inside it.
         */
        View v_row;
        /**
         * tv_head stays null except on the row that created a header, so refresh skips the header
         * for all other rows.
         */
        TextView tv,tv_head;
        Button  bt;
        MachineSetting.configure_data cfg_dat;
        String show_option[];

        public void mapping(){
            tv = (TextView)v_row.findViewById(R.id.config_text_description);
            bt = (Button) v_row.findViewById(R.id.config_bt_change);
            // Reads .ccfg on every mapping call; this method only sets the static flag to true,
            // never back to false.
            String auth_str = common.ReadFile(".ccfg");
            if (auth_str.contains("1")) {
                MainMenu.configure_authen = true;
            }

            // show_only entries get no click listener, so their button only displays the value.
            if (cfg_dat.show_only!=true) {
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without authentication the tap does nothing and shows no message.
                        if (MainMenu.configure_authen) {
                            /**
                             * create list ของ option
                             */
                            String[] show_option = new String[cfg_dat.GetOptionSize()];
                            for (int i = 0; i < cfg_dat.GetOptionSize(); i++) {
                                show_option[i] = cfg_dat.GetOptionIndex(i).get_desc(show_eng);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(Config_page.this);
                            builder.setTitle("" + cfg_dat.getDescription(show_eng));


                            builder.setItems(show_option, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Captured as final so the inner confirmation listener can
                                    // save it later.
                                    final String cfg_v = cfg_dat.GetOptionIndex(which).GetKey();

                                    // ask confirm
                                    final String sp[] = {"YES"};
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Config_page.this);
                                    builder.setTitle("ยืนยัน ");
                                    builder.setItems(sp, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == 0) {
                                                // Saving and then loading refreshes selected, so the
                                                // callback and refresh() both see the new value.
                                                cfg_dat.SaveConfig(cfg_v, MainMenu.PrivateTag);
                                                cfg_dat.LoadConfig();
                                                if (cfg_dat.after_event != null) cfg_dat.after_event.OnConfig(cfg_dat);
                                                // This resolves to the row's own refresh(), not the
                                                // activity's, so only this row is redrawn.
                                                refresh();
                                            }
                                        }
                                    });
                                    builder.setNegativeButton("ยกเลิก", null);
                                    builder.create();
                                    builder.show();
                                }
                            });
                            builder.setNegativeButton("ยกเลิก", null);
                            builder.create();
                            builder.show();
                        }

                    }
                });
            }

        }

        public void refresh(){
            try {
                // Hidden entries keep their texts unchanged and only log.
                if (cfg_dat.hide == true) {
                    LogMachine.getInstance().LogMon("CONF", " cfg hide = true");
                } else {
                    if (tv_head != null) {
                        if (show_eng) {
                            tv_head.setText(common.get_config_data(cfg_dat.getType(), "texteng"));
                        } else {
                            tv_head.setText(common.get_config_data(cfg_dat.getType(), "text"));
                        }
                    }
                    tv.setText(cfg_dat.getDescription(show_eng));
                    // A null selection shows "..." instead of failing.
                    if (cfg_dat.selected != null) bt.setText(cfg_dat.selected.get_desc(show_eng));
                    else bt.setText("...");
                }
            } catch (Exception ex){
                // Errors are logged with the entry's file name and swallowed, so one bad entry
                // does not stop the other rows.
                LogMachine.getInstance().AddLog("EXCP", "cfg_dat=" + cfg_dat.file_name);
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * Type of the last header that was added. It is compared against each entry's type to decide
     * when to add a new header.
     */
    private String __save_type = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_page);

        MainMenu.SetMainMenuActive(true);

        tbl_main = (TableLayout) findViewById(R.id.table_config_row);
        btn_change_lang = (Button) findViewById(R.id.btn_config_change_lang);

        int size_all = DeviceManager.getInstanceBrewSetting().GetConfigureSize();
        LogMachine.getInstance().AddLog("SETTING", "OnCreate setting size =" + size_all);

        row_list = new __config_row[size_all];

        LayoutInflater inflater = getLayoutInflater();

        // The country codes MYR or MYS, or oversea mode, start the screen in English.
        if (CountryRoads.GetCountryShort().compareTo("MYR") == 0) {
            show_eng = true;
        } else if (CountryRoads.GetCountryShort().compareTo("MYS") == 0) {
            show_eng = true;
        }
        if (CountryRoads.mode_oversea == true) show_eng = true;

        Button btn_show_boxid =  (Button) findViewById(R.id.btn_show_boxid);
        btn_show_boxid.setText("" + DeviceManager.getInstance().getInstanceSetting().getStationID());

        __save_type = "";

        for (int i = 0; i < row_list.length; i++) {
            row_list[i] = new __config_row();
            row_list[i].cfg_dat = DeviceManager.getInstanceBrewSetting().configure_data_l.get(i);
            row_list[i].cfg_dat.LoadConfig();

            // Line Text: a header row is added whenever a visible row starts a new type
            if ( __save_type.compareTo(row_list[i].cfg_dat.getType()) != 0) {
                if (row_list[i].cfg_dat.hide != true) {
                    View v = inflater.inflate(R.layout.configure_setting_row_split, null);
                    TextView tv = (TextView) v.findViewById(R.id.config_text_description);
                    // The assignment inside the call updates __save_type. The header is first
                    // written in the non-English text; the refresh() a few lines below replaces it
                    // if show_eng is set.
                    tv.setText(common.get_config_data(__save_type = row_list[i].cfg_dat.getType(), "text"));
                    row_list[i].tv_head = tv;
                    tbl_main.addView(v);
                }
            }
            row_list[i].v_row = inflater.inflate(R.layout.configure_setting_row, null);
            row_list[i].mapping();
            row_list[i].refresh();
            tbl_main.addView(row_list[i].v_row);
            LogMachine.getInstance().LogMon("CONF","fn=" + row_list[i].cfg_dat.file_name + " hide=" + row_list[i].cfg_dat.hide );
            // Hidden rows are still added but set to GONE, which keeps row_list aligned with the
            // configure list.
            if (row_list[i].cfg_dat.hide == true){
                row_list[i].v_row.setVisibility(View.GONE);
            }
        }

        btn_change_lang.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 if (show_eng) show_eng = false;
                 else show_eng = true;
                 refresh();
             }
         });


        findViewById(R.id.buttonbackInclude)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Config_page.this.finish();
                    }
                });
    }

    /**
     * Each row already catches its own errors, so this catch only covers failures in the loop
     * itself.
     */
    private void refresh(){

        try {
            for (int i = 0; i < row_list.length; i++) {
                row_list[i].refresh();
            }
        } catch (Exception ex){
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }
}
