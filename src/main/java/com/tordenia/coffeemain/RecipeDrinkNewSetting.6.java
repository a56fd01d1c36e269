package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.IceControl;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.common;
import com.zalvoLia.xVar;
import java.util.Timer;
import java.util.TimerTask;

public class RecipeDrinkNewSetting extends Activity {

    /**
     * Prefix put in front of every change logged by popup_number5, so entries can be traced to the
     * screen that made them.
     */
    public static String string_optional = "";

    private Recipe.recipes recp;
    private boolean need_save = false;
    private Button save_bt = null;

    private TextView tvStatusBrewNow;
    private Button bt_show_status=null;

    /**
     * Five status rows, each paired by index with a text view in machine_status_tv.
     */
    private TableRow[] machine_status = new TableRow[5];
    private TextView[] machine_status_tv = new TextView[5];

    private Timer mTimer1;
    private TimerTask mTt1;
    private Handler mTimerHandler = new Handler();
    private boolean wait_grinder_noti = false;

    private int counter_down = 0;

    private int counter_blink = 0;

    static public boolean refresh_all=false;

    private TextView tv_brew_esprsse_time,tv_brew_time,tv_bean_weitht,tv_grinder_turn,tv_encoder_count_show;

    /**
     * Holds the views and recipe for one menu entry. popup_number5 reaches the recipe being edited
     * through recp of the entry at m_number.
     */
    public static class extend_menu_interface
    {
        public CheckBox ex_res_on_top =null;
        public order_interface[] order=null;

        public Button brew_now = null;
        public Button brew_now_check = null;

        public View extend_menu;
        public EditText eng_name;
        public EditText thai_name;
        public EditText price;
        public EditText[] product_code;
        public String[] pd_code_show;
        public EditText product_code_full;

        public topping_show[] topping_select = null;
        public Recipe.recipes recp;
        public TextView tvLastChange;
        public boolean esp_version2_on;
    }
    /**
     * Indexed by m_number in popup_number5. An entry must have recp set before a prompt is opened
     * for it.
     */
    public extend_menu_interface[] ext_menu_a;


    /**
     * Shows a numeric prompt for one recipe step. accept picks the input type here and the field
     * that OK writes. The step is ext_menu_a[m_number].recp.getListNoId(whoid), edited in place,
     * and RefreshRow then redraws its row. current_value must not be null.
     */
    public static void popup_number5(final String title, final int accept, final int m_number, final int whoid,
                                     final String current_value, final extend_menu_interface[] ext_menu_a, Context con) {

        LayoutInflater li = LayoutInflater.from(con);
        View promptsView = li.inflate(R.layout.number_prom2, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        TextView showtitle = (TextView) promptsView.findViewById(R.id.textView1);
        final CheckBox cb_neg = (CheckBox) promptsView.findViewById(R.id.cb_negative_on);
        showtitle.setText(title);

        // This signed-integer default stays in effect for accept codes the switch below does not
        // list, such as 105 and 120. Listed codes override it.
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        userInput.setText(current_value);
        userInput.selectAll();

        // The check box starts ticked when the current value is negative.
        if(current_value.contains("-"))
        {
            cb_neg.setChecked(true);
        }

        // Toggling the check box flips the sign of the entered number
        cb_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.v("RDS","Check box");
                    String input_string = userInput.getText().toString();
                    Log.v("RDS","INPUT STRING "+input_string);
                    if(cb_neg.isChecked()) {
                        if(!input_string.contains("-"))
                        {
                            int n_value = Integer.parseInt(input_string);
                            if(n_value>0) n_value*=-1;
                            userInput.setText(""+n_value);
                        }
                    } else {
                        if(input_string.contains("-"))
                        {
                            int n_value = Integer.parseInt(input_string);
                            if(n_value<0) n_value*=-1;
                            userInput.setText(""+n_value);

                        }
                    }
                } catch (Exception ex) {
                    Log.v("RDS",Log.getStackTraceString(ex));
                    LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(ex));
                }
            }
        });

        Button test_order = (Button) promptsView.findViewById(R.id.button_test_order);

        // For codes 0 to 100 the test button gets a listener. For 12 and 13 it is hidden, and for
        // 301 to 303 and other codes it is left as the layout sets it.
        switch (accept) {
            case 0:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                test_order.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }


                });
                break;
            case 1: // W
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

                test_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case 2:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                test_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case 4:
                test_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;

            case 5:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                test_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;

            case 12:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                test_order.setVisibility(View.GONE);

                // Case 12 writes blenderSpeed as soon as the dialog opens, before OK is pressed,
                // using current_value scaled by ten, so "1.5" stores 15. current_value must parse
                // as a float here, because this switch has no try and a parse error stops the
                // dialog from being shown.
                float vf = Float.parseFloat(current_value);
                Log.v("RDS", "V = " + vf + " >> " + (vf * 10.0f));
                vf *= 10.0f;
                LogMachine.getInstance().AddLog("RDS",string_optional+" |param1 " + ext_menu_a[m_number].recp.getListNoId(whoid).blenderSpeed + " to " + vf);
                ext_menu_a[m_number].recp.getListNoId(whoid).blenderSpeed = (int) vf;
                Log.v("RDS", "STRING " + current_value);
                break;

            case 13:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_NUMBER);
                test_order.setVisibility(View.GONE);

                // Case 13 also writes blenderSpeed on open, but as a plain integer with no
                // scaling, so current_value must hold a whole number.
                int n_vf = Integer.parseInt(current_value);
                Log.v("RDS", "V = " + current_value + " >> " + n_vf);
                ext_menu_a[m_number].recp.getListNoId(whoid).blenderSpeed = n_vf;
                Log.v("RDS", "STRING " + current_value);
                break;

            case 100:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                test_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                break;

            case 301:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                break;


            case 302:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                break;

            case 303:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                break;
        }


        // The dialog cannot be dismissed by back or outside touch. It closes only through OK or
        // Cancel.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // get user input and set it to result
                                // edit text
                                String input_string = userInput.getText().toString();
                                Log.v("RDS","INPUT STRING "+input_string);
                                try {
                                    // Every case logs the old value before assigning, so the log
                                    // shows old and new. A parse failure, such as empty text or a
                                    // decimal in an integer case, jumps to the catch below. No
                                    // field changes in that case, yet the dialog still closes.
                                    switch (accept) {
                                        case 0:
                                            // Decimal inputs are stored as tenths and truncated
                                            // toward zero: "2.5" becomes 25 and "2.57" becomes
                                            // 25.7, then 25. Cases 2, 5 and 12 follow the same
                                            // rule.
                                            float vf = Float.parseFloat(input_string);
                                            vf *= 10.0f;
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |powderTime " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).powderTime + " to " + vf);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).powderTime = (int) vf;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 1:
                                            int hT = Integer.parseInt(input_string);
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |Hot " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).wateryield + " to " + hT);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).wateryield = hT;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);

                                            break;

                                        case 2:
                                            vf = Float.parseFloat(input_string);
                                            vf *= 10.0f;
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |MIX " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).stirtime + " to " + vf);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).stirtime = (int) vf;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);

                                            break;


                                        case 4:

                                            int cT = Integer.parseInt(input_string);
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |Cold " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).waterCold + " to " + cT);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).waterCold = cT;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;
                                        case 5:

                                            vf = Float.parseFloat(input_string);
                                            vf *= 10.0f;
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |SyrupTime " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).syrupTime + " to " + vf);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).syrupTime = (int) vf;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 12:
                                            vf = Float.parseFloat(input_string);
                                            Log.v("RDS", "V = " + vf + " >> " + (vf * 10.0f));
                                            vf *= 10.0f;
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |param1 " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).blenderSpeed + " to " + vf);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).blenderSpeed = (int) vf;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 13:
                                            // Unlike the other cases, case 13 leaves no log entry
                                            // for the change.
                                            int speed = Integer.parseInt(input_string);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).blenderSpeed = speed;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 100:
                                            int powder_gram = Integer.parseInt(input_string);
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |powderGrame " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).powderGram + " to " + powder_gram);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).powderGram = powder_gram;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 301:
                                            int new_press_value_set = Integer.parseInt(input_string);
                                            // These three cases do not set a dedicated field. They
                                            // store the value under a named key inside StringParam
                                            // through common.set_config_data.
                                            ext_menu_a[m_number].recp.getListNoId(whoid).StringParam = common.set_config_data(
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).StringParam,"esp-v2-press-value",""+new_press_value_set);
                                            Log.v("RDS-PM","PM3["+ ext_menu_a[m_number].recp.getListNoId(whoid).StringParam+"]");
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 302:
                                            int infusion_ml = Integer.parseInt(input_string);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).StringParam = common.set_config_data(
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).StringParam,"InfusionML",""+infusion_ml);
                                            Log.v("RDS-PM","PM3["+ ext_menu_a[m_number].recp.getListNoId(whoid).StringParam+"]");
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 303:
                                            int infusion_sec = Integer.parseInt(input_string);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).StringParam = common.set_config_data(
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).StringParam,"InfusionSec",""+infusion_sec);
                                            Log.v("RDS-PM","PM3["+ ext_menu_a[m_number].recp.getListNoId(whoid).StringParam+"]");
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 120:

                                            int cI = Integer.parseInt(input_string);
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |ICE " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).waterCold + " to " + cI);
                                            // Case 120 writes the same waterCold field as case 4.
                                            // Only the log label differs.
                                            ext_menu_a[m_number].recp.getListNoId(whoid).waterCold = cI;
                                            RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 105:

                                            int i = Integer.parseInt(input_string);
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |syrupGram " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).syrupGram + " to " + i);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).syrupGram = i;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                    }

                                } catch (Exception ex) {
                                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));

                                }
                                // Runs whether or not the value was stored.
                                userInput.clearFocus();

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * mTt1 is set together with mTimer1 in Trick, so it is non-null whenever this check passes.
     * The fields are not cleared, so a later call cancels the same objects again.
     */
    private void ClearTimer()
    {
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTt1.cancel();
            Log.v("TIMER","Cancel ");
        }
    }

    /**
     * Trick fires every 500 ms after a 1 ms delay. The timer thread only posts to mTimerHandler,
     * which was built with the activity, so every view change runs on that handler's thread. Trick
     * replaces mTimer1 and mTt1 without cancelling them, so ClearTimer must run before calling it
     * again.
     */
    private void Trick() {
        mTimer1 = new Timer();
        mTt1 = new TimerTask() {
            public void run() {
                mTimerHandler.post(new Runnable() {
                    public void run() {
                        if (refresh_all) {
                            refresh_all = true;
                            RefreshAll();
                        }

                        RefreshAllWithFlag();

                        if(tv_brew_time!=null)
                        {
                            // total_time is divided as an integer, so 2500 shows "2 sec". recp
                            // must be set before Trick starts, because this line sits outside any
                            // try.
                            tv_brew_time.setText((recp.total_time/1000) + " sec");
                        }

                        if(tv_brew_esprsse_time !=null)
                        {
                            tv_brew_esprsse_time.setText(CoffeeControl.getInstance().GetEspressoBrewTime()+" msec");
                        }

                        if(tv_bean_weitht!=null)
                        {
                            tv_bean_weitht.setText(String.format("%.4f g",CoffeeControl.getInstance().GetEspressoBrewWeight()));
                        }

                        if(tv_grinder_turn!=null)
                        {
                            tv_grinder_turn.setText(CoffeeControl.getInstance().GetStringGrinder());
                        }

                        if(tv_encoder_count_show!=null)
                        {
                            // Both numbers use integer division of the same encoder count: 50
                            // shows as 50 and 7. %4d pads the first number to four characters.
                            tv_encoder_count_show.setText(String.format("%4d \u0e04\u0e23\u0e31\u0e49\u0e07/ %d \u0e23\u0e2d\u0e1a",CoffeeControl.getInstance().last_brew_encoder_count,
                                    CoffeeControl.getInstance().last_brew_encoder_count/7));
                        }

                        Log.v("RDS", "Update "+DeviceManager.getInstance().getMachineState());
                        // Update text brew
                        if(bt_show_status!=null)
                        {
                            if (DeviceManager.page_process_error) {
                                if(!CoffeeControl.getInstance().IsCheckPartBrewCanContinueBREW()
                                        ||!IceControl.getInstance().IceCanContinue()
                                        ) {
                                    // counter_blink only ever holds 0 or 1, so each 500 ms tick
                                    // swaps black and red while the error lasts, a full blink
                                    // every second. When the error clears, the last colour stays.
                                    if(counter_blink>0)
                                    {
                                        counter_blink=0;
                                        bt_show_status.setBackgroundColor(Color.BLACK);
                                    }
                                    else {
                                        counter_blink++;
                                        bt_show_status.setBackgroundColor(Color.RED);
                                    }
                                }
                            } else {
                                if(CoffeeControl.getInstance().HaveError()) {
                                    if(counter_blink>0)
                                    {
                                        counter_blink=0;
                                        bt_show_status.setBackgroundColor(Color.BLACK);
                                    }
                                    else {
                                        counter_blink++;
                                        bt_show_status.setBackgroundColor(Color.RED);
                                    }
                                }
                            }

                            if (DeviceManager.page_process_error) {
                                bt_show_status.setText("\u0e2a\u0e16\u0e32\u0e19\u0e30 " + CoffeeControl.getInstance().GetTextError(0,true) + " [" + xVar.getInstance().GetVar("MachineStage").GetValue() + "] ");
                            }
                            else {
                                bt_show_status.setText("\u0e2a\u0e16\u0e32\u0e19\u0e30 " + CoffeeControl.getInstance().getStringError(true) + " [" + CoffeeControl.getInstance().GetCurrentProduce() + "] ");
                            }

                            bt_show_status.setText(CoffeeControl.getInstance().getStringError(false) + " , "
                                    + CoffeeControl.getInstance().GetCurrentProduce() +" [" + CoffeeControl.getInstance().GetCurrentMakeOrder() + "]");
                        }

                        if(save_bt!=null)
                        {
                            // The save button stays red for the whole config save. counter_down is
                            // reset to 7 on every tick in that state, so after the save ends the
                            // button turns green only after seven more ticks, about 3.5 s.
                            // Starting at 0, it is painted green on every tick.
                            if(DeviceManager.getInstance().getMachineState()==DeviceManager.MACHINE_STATE.MACHINE_STATE_SAVE_CONFIG)
                            {
                                save_bt.setBackgroundColor(Color.RED);
                                save_bt.setTextColor(Color.WHITE);
                                counter_down = 7;
                            } else {
                                if(counter_down>0) counter_down--;
                                if(counter_down==0)
                                {
                                    save_bt.setBackgroundColor(Color.GREEN);
                                    save_bt.setTextColor(Color.GRAY);
                                }
                            }

                        }


                        // The buttons are re-enabled once CoffeeControl reports an adjust result.
                        // Clearing the flag keeps EnableButton from running on later ticks.
                        if(wait_grinder_noti)
                        {
                            if(CoffeeControl.getInstance().adjust_result)
                            {
                                wait_grinder_noti=false;
                                EnableButton();
                            }
                        }

                        // need_save is only acted on once the machine is idle. Clearing it first
                        // means each pending change requests the save state exactly once.
                        if((DeviceManager.getInstance().getMachineState()==DeviceManager.MACHINE_STATE.MACHINE_STATE_IDLE) && need_save) {
                            need_save=false;
                            DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_SAVE_CONFIG);
                        }

                        // The views here may not exist yet. Any exception is logged instead of
                        // thrown, so later ticks keep refreshing.
                        try {
                            tvStatusBrewNow.setText(CoffeeControl.getInstance().GetCurrentProduce() + " [" + CoffeeControl.getInstance().GetCurrentMakeOrder() + "][" + xVar.getInstance().GetVar("MachineStage").GetValue() + "]");

                            // Row i follows GetCurrentTextShowError(i). It is shown only for
                            // non-null, non-empty text and hidden otherwise. machine_status_tv
                            // must be at least as long as machine_status.
                            for(int i=0;i< machine_status.length;i++)
                            {
                                String showing = CoffeeControl.getInstance().GetCurrentTextShowError(i);
                                if(showing!=null)
                                {
                                    if(showing.length()>0) {
                                        machine_status_tv[i].setText(showing);
                                        machine_status[i].setVisibility(View.VISIBLE);

                                    } else {

                                        machine_status[i].setVisibility(View.GONE);
                                    }

                                } else {
                                    machine_status[i].setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception ex)
                        {
                            LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(ex));
                        }

                    }
                });
            }
        };

        mTimer1.schedule(mTt1, 1, 500);
    }



}
