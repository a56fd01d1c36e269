/*
 * Cash audit screen that lists bill and coin counts and keeps them live while open. onCreate maps
 * layout row and text ids into arrays, fills the views once through Refresh, turns on bill and
 * coin acceptance, tube monitoring and coin refill, and registers an MDBControl listener. It then
 * starts a one-second timer that reruns Refresh on the UI thread and signals a simulated door
 * open. Keys 1/2 switch language and Y/U/I switch the currency index that Refresh reads. Leaving
 * by the back button or through onDestroy disables the acceptors, drops the listener, stops the
 * timer and clears MainMenu.summery_on.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.CountryRoads;
import com.tordenia.forthlib.Finance.Audit;
import com.tordenia.forthlib.LanguageData;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.MDBControl;
import com.tordenia.forthlib.RunningData;
import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.common;

import java.util.Timer;
import java.util.TimerTask;

public class Summery extends Activity {
    private Button btChangelang;
    /**
     * Length of the coin-channel id arrays; Refresh loops over six coin rows.
     */
    private static int max_coin_support = 6;

    /**
     * The res_* arrays hold R.id values. A zero slot means "no view", and the loops over
     * res_coin_case_box_count and res_coin_tube_prev_count stop at the first zero.
     */
    int []res_coin_row = null;
    int []res_bill_count = null;
    int []res_coin_count = null;
    int []res_coin_case_box_count = null;
    int []res_coin_tube_count = null;
    int []res_coin_tube_prev_count = null;
    /**
     * Id of the single view showing the bill total, looked up in Refresh.
     */
    int res_bill_all_count = 0 ;
    int res_txt_bill_all_count = 0;
    int []res_bill_row = null;
    int []res_txt_bill_count = null;
    int []res_txt_coin_count = null;
    int []res_txt_coin_case_box_count = null;
    int []res_txt_coin_tube_count = null;
    int []res_txt_coin_tube_prev_count = null;

    /**
     * Created by SummeryUpdate and cancelled by ClearTimer; mTimer1 stays null until the first
     * SummeryUpdate call.
     */
    private Timer mTimer1;
    private TimerTask mTt1;

    /**
     * Read by Refresh to decide whether a nonzero bill total is shown. It is only set at the end
     * of onCreate, so the first Refresh in onCreate sees the default false.
     */
    private boolean display_amount = false;
    private float coin_over_all = 0;
    private TextView tvOverallCoin = null;
    private TextView tvOverallCoinTxt = null;

    /**
     * Built while the activity is constructed on the main thread, so runnables posted from the
     * Timer thread run on the UI thread.
     */
    private Handler mTimerHandler = new Handler();

    private int count_down_update_tube = 60;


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
                if (event.getKeyCode() == KeyEvent.KEYCODE_Y) {
                    CountryRoads.current_currency_index = 0;
                }
                else if(event.getKeyCode() == KeyEvent.KEYCODE_U) {
                    CountryRoads.current_currency_index = 1;
                }else if(event.getKeyCode() == KeyEvent.KEYCODE_I) {
                    CountryRoads.current_currency_index = 2;
                }
            }
        }catch (Exception EX){
            // Failures are logged only in test mode and are otherwise dropped silently.
            if(DeviceManager.getInstance().during_test) {
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(EX));
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summery);
        // Raised here and cleared on every exit path: both back-button branches and onDestroy.
        MainMenu.summery_on = true;
        MainMenu.SetMainMenuActive(true);

        TableLayout tlLint =  (TableLayout)findViewById(R.id.summary_list);

        BitmapDrawable bgimage = new BitmapDrawable(MainMenu.background_img);
        LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
        layout.setBackground(bgimage);
        // Screen type 1 shrinks the whole layout to two thirds of its size.
        if(UIManager.getInstance().screen_type == 1){
            common.scaleViewAndChildren(layout,0.6666f);
        }

        // Opens an audit session; the END log and SendXCoinOpen("END") on the exit paths close it.
        IntentCore.SendXCoinOpen("START");
        LogMachine.getInstance().AddLog("AUDIT","Start");

        ((Button) Summery.this.findViewById(R.id.buttonbacksum)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a hardware door, back stops the acceptors, writes the END audit log and
                // closes; the door's own close ends the audit. Without one, the dialog's negative
                // button leaves everything running.
                if(CoffeeControl.getInstance().have_hardware_door) {

                    LogMachine.getInstance().AddLog("AUDIT", "END");
                    IntentCore.SendXCoinOpen("END");
                    MDBControl.getInstance().disableBillAndCoin();
                    MDBControl.getInstance().SetRefillCoin(false);
                    MDBControl.getInstance().unsetListener();
                    MDBControl.getInstance().set_monitor_tube_off();
                    MainMenu.summery_on = false;
                    Summery.this.ClearTimer();
                    Summery.this.finish();
                }else {

                    // Only the positive button acts; the negative button falls through the switch,
                    // leaving acceptors, timer and door state untouched.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    MainMenu.summery_on = false;
                                    LogMachine.getInstance().AddLog("AUDIT", "END");
                                    IntentCore.SendXCoinOpen("END");
                                    // This flag is set only when leaving through the
                                    // no-hardware-door dialog.
                                    CoffeeControl.getInstance().cut_off_for_cash_box = true;
                                    MDBControl.getInstance().disableBillAndCoin();
                                    MDBControl.getInstance().SetRefillCoin(false);
                                    MDBControl.getInstance().unsetListener();

                                    // Pairs with SimDoorOpen from onCreate, since there is no
                                    // physical door close to end the audit.
                                    RunningData.getInstance().SimDoorClose();

                                    MDBControl.getInstance().set_monitor_tube_off();
                                    Summery.this.ClearTimer();
                                    Summery.this.finish();

                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(Summery.this);
                    builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800323).GetText())
                            .setPositiveButton(DeviceManager.getInstanceLanguage().get_current_lang(800020).GetText(), dialogClickListener)
                            .setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800019).GetText(), dialogClickListener).show();

                }

            }
        });

        TextView tv = (TextView)findViewById(R.id.textViewTOP);
        tv.setText("Summary/สรุป " + common.GetDateTimeNow());
        // Only slot 0 is filled, and Refresh reads the bill total through res_bill_all_count
        // instead.
        res_bill_count = new int[6];
        res_bill_count[0] = R.id.textbillchAllcount;
        res_bill_all_count = R.id.textbillchAllcount;
        res_txt_bill_count = new int[6];
        // Eight bill denomination rows, named bill1..bill8 in the bill display config.
        res_bill_row = new int[8];
        res_bill_row[0] = R.id.RowBill1;res_bill_row[1] = R.id.RowBill2;res_bill_row[2] = R.id.RowBill3;res_bill_row[3] = R.id.RowBill4;
        res_bill_row[4] = R.id.RowBill5;res_bill_row[5] = R.id.RowBill6;res_bill_row[6] = R.id.RowBill7;res_bill_row[7] = R.id.RowBill8;
        // Only the first four of the six slots get ids.
        res_coin_count = new int[max_coin_support];
        res_coin_count[0] = R.id.textCoinch1count;res_coin_count[1] = R.id.textCoinch2count;res_coin_count[2] = R.id.textCoinch3count;res_coin_count[3] = R.id.textCoinch4count;
        // Slots 4 and 5 stay zero, so Refresh's case-box loop fills only four views.
        res_coin_case_box_count = new int[6];
        res_coin_case_box_count[0] = R.id.textCoinch1count;res_coin_case_box_count[1] = R.id.textCoinch2count;res_coin_case_box_count[2] = R.id.textCoinch3count;res_coin_case_box_count[3] = R.id.textCoinch4count;
        res_txt_coin_case_box_count = new int[6];
        res_txt_coin_case_box_count[0] = R.id.CoinCashBoxOverallTxt;
        res_coin_row = new int[max_coin_support];
        res_coin_row[0] = R.id.RowCoin1;res_coin_row[1] = R.id.RowCoin2 ;res_coin_row[2] = R.id.RowCoin3;res_coin_row[3] = R.id.RowCoin4;res_coin_row[4] = R.id.RowCoin5;res_coin_row[5] = R.id.RowCoin6;
        res_coin_tube_count = new int[max_coin_support];
        res_coin_tube_count[0] = R.id.textTubech1count;res_coin_tube_count[1] = R.id.textTubech2count;res_coin_tube_count[2] = R.id.textTubech3count;res_coin_tube_count[3] = R.id.textTubech4count;res_coin_tube_count[4] = R.id.textTubech5count;res_coin_tube_count[5] = R.id.textTubech6count;
        res_txt_coin_tube_count = new int[max_coin_support];
        res_txt_coin_tube_count[0] = R.id.Coin1OverallTxt;res_txt_coin_tube_count[1] = R.id.Coin2OverallTxt;res_txt_coin_tube_count[2] = R.id.Coin3OverallTxt;res_txt_coin_tube_count[3] = R.id.Coin4OverallTxt;res_txt_coin_tube_count[4] = R.id.Coin5OverallTxt;res_txt_coin_tube_count[5] = R.id.Coin6OverallTxt;
        res_coin_tube_prev_count = new int[max_coin_support];
        res_coin_tube_prev_count[0] = R.id.textPrevTubech1count;res_coin_tube_prev_count[1] = R.id.textPrevTubech2count;res_coin_tube_prev_count[2] = R.id.textPrevTubech3count;res_coin_tube_prev_count[3] = R.id.textPrevTubech4count;res_coin_tube_prev_count[4] = R.id.textPrevTubech5count;res_coin_tube_prev_count[5] = R.id.textPrevTubech6count;

        tvOverallCoin = (TextView)findViewById(R.id.OverallCoin);
        tvOverallCoinTxt = (TextView)findViewById(R.id.CoinOverallTxt);


        // Draws the counts once before the acceptors are enabled, so the screen is filled before
        // the first timer tick.
        Refresh();

        // Starts bill and coin intake, tube monitoring and refill. onDestroy and the back button
        // turn them off again.
        MDBControl.getInstance().enableBillAndCoin();
        MDBControl.getInstance().set_monitor_tube_on();
        MDBControl.getInstance().SetRefillCoin(true);


        Button btreset  = (Button)findViewById(R.id.btResetCountBillCoin);
        btreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                Log.v("Summery","CassetteRemoved event");
                                LogMachine.getInstance().AddLog("AUDIT","CassetteRemoved event");
                                IntentCore.SendXCoinCassetteClear();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(Summery.this);
                // show() does not block, so the "Reset by" log below is written as soon as the
                // dialog opens, whatever button is pressed. Only the positive button sends the
                // cassette clear.
                builder.setMessage(DeviceManager.getInstanceLanguage().get_current_lang(800322).GetText())
                        .setPositiveButton(DeviceManager.getInstanceLanguage().get_current_lang(800020).GetText(), dialogClickListener)
                        .setNegativeButton(DeviceManager.getInstanceLanguage().get_current_lang(800019).GetText(), dialogClickListener).show();
                LogMachine.getInstance().AddLog("AUDIT","Reset by " + MainMenu.PrivateTag);
            }
        });

        // Any event text containing "CassetteRemoved" restarts and resets the audit, then redraws
        // at once instead of waiting for the timer.
        MDBControl.getInstance().setListener(new MDBControl.MDBControlEvent() {
            @Override
            public void onEvent(String strEvent) {
                if(strEvent.contains("CassetteRemoved")){
                    LogMachine.getInstance().AddLog("Summery","CassetteRemoved event");
                    RunningData.getInstance().RestartAndResetAudit();
                    Refresh();
                }
            }
        });

        // Starts the periodic Refresh. It comes after the first Refresh and the listener setup.
        SummeryUpdate();

        RunningData.getInstance().SimDoorOpen();

        lang_update();

        // Any config value containing "false" hides amounts; any other value, including text
        // without "false", shows them.
        if(common.get_config_data(CountryRoads.config_display[CountryRoads.current_currency_index][3],"display_amount").contains("false"))
            display_amount = false;
        else
            display_amount = true;
    }

    private void Refresh(){
        // Column 1 of the current currency's display config says which bill rows exist. A value of
        // "gone" hides the row; anything else shows it.
        String custom_config = CountryRoads.config_display[CountryRoads.current_currency_index][1];
        for(int i = 0 ; i < res_bill_row.length;i++){
            String get_setting = "bill" + (i+1);
            String val = common.get_config_data(custom_config,get_setting);
            Log.v("AUDIT","key="+get_setting + " val= " + val);
            TableRow tlr = (TableRow)findViewById(res_bill_row[i]);
            if(val.compareTo("gone") == 0){
                tlr.setVisibility(View.GONE);
            }else{
                tlr.setVisibility(View.VISIBLE);
            }
        }
        TextView tv = (TextView)findViewById(res_bill_all_count);
        if( tv != null) {
            // A nonzero scale turns the bill count into an amount. For example, a count of 3 with
            // scale 20 prints the unit prefix, then "60.0", then the suffix; scale 0 prints the
            // raw count.
            float scale = CountryRoads.overall_bill_and_coin_scale_value[CountryRoads.current_currency_index][0];
            Log.v("AUDIT","Getbill=" + Audit.getInstance().getBillCount(-1) + " display_amount=" + display_amount);
            if(scale != 0){
                tv.setText(CountryRoads.unit_txt_value[CountryRoads.current_currency_index][0]
                        + Audit.getInstance().getBillCount(-1) * scale
                        + CountryRoads.unit_txt_value[CountryRoads.current_currency_index][1]);
            }else{
                tv.setText(CountryRoads.unit_txt_value[CountryRoads.current_currency_index][0]
                        + Audit.getInstance().getBillCount(-1)
                        + CountryRoads.unit_txt_value[CountryRoads.current_currency_index][1]);
            }
            tv.setVisibility(View.VISIBLE);
            // Without display_amount the bill total is only shown while it is zero
            if(display_amount == false){
                if(Audit.getInstance().getBillCount(-1) == 0)
                    tv.setVisibility(View.VISIBLE);
                else
                    tv.setVisibility(View.GONE);
            }
        }
        // Stops at the first zero id, so only the four assigned case-box count views are written.
        for(int i = 0; i < res_coin_case_box_count.length && res_coin_case_box_count[i] > 0; i++){
            tv = (TextView)findViewById(res_coin_case_box_count[i]);
            if(tv != null) tv.setText(""+Audit.getInstance().getCoinCaseBoxCount(i));
        }
        // Column 2 drives the six coin rows the same way. The denomination label from coin_text is
        // set even when the row is hidden.
        custom_config = CountryRoads.config_display[CountryRoads.current_currency_index][2];
        for(int i = 0 ; i < res_coin_tube_count.length;i++){
            String get_setting = "coin" + (i+1);
            String val = common.get_config_data(custom_config,get_setting);
            Log.v("AUDIT","key="+get_setting + " val= " + val);
            TextView tvPro = (TextView)findViewById(res_coin_tube_count[i]);
            TableRow tlr = (TableRow)findViewById(res_coin_row[i]);
            if(val.compareTo("gone") == 0){
                tvPro.setVisibility(View.GONE);
                tlr.setVisibility(View.GONE);
            }else{
                tvPro.setText(""+Audit.getInstance().getCoinCount(i));
                tvPro.setVisibility(View.VISIBLE);
                tlr.setVisibility(View.VISIBLE);
            }
            tvPro = (TextView)findViewById(res_txt_coin_tube_count[i]);
            tvPro.setText(CountryRoads.coin_text[CountryRoads.current_currency_index][i] + " = ");
        }

        tv = (TextView) findViewById(R.id.OverallCashboxCoin);
        if(tv != null) {
            // Column 1 of the scale table is for coins. Here the product is formatted to two
            // decimals: a case-box count of 150 with scale 0.5 gives "75.00".
            float scale = CountryRoads.overall_bill_and_coin_scale_value[CountryRoads.current_currency_index][1];
            if(scale != 0){
                tv.setText(CountryRoads.unit_txt_value[CountryRoads.current_currency_index][0]
                        + String.format("%.2f",(float)(Audit.getInstance().getCoinCaseBoxCount() * scale))
                        + CountryRoads.unit_txt_value[CountryRoads.current_currency_index][1]);
            }else{
                tv.setText(CountryRoads.unit_txt_value[CountryRoads.current_currency_index][0]
                        + Audit.getInstance().getCoinCaseBoxCount()
                        + CountryRoads.unit_txt_value[CountryRoads.current_currency_index][1]);
            }
        }

        // The bill total and the cash-box coin total share the same label text, 800324.
        tv = (TextView) findViewById(R.id.CoinCashBoxOverallTxt);
        if(tv != null) tv.setText(DeviceManager.getInstanceLanguage().get_current_lang(800324).GetText() + " = ");
        tv = (TextView) findViewById(R.id.txtbillchAllcount);
        if(tv != null) tv.setText(DeviceManager.getInstanceLanguage().get_current_lang(800324).GetText() + " = ");
        tv = (TextView) findViewById(R.id.CoinOverallTxt);
        if(tv != null) tv.setText(DeviceManager.getInstanceLanguage().get_current_lang(800325).GetText() + " = ");
        // Previous tube refill counts come from RunningData, one per channel until the first zero
        // id.
        for(int i = 0; i < res_coin_tube_prev_count.length && res_coin_tube_prev_count[i] > 0; i++){
            tv = (TextView)findViewById(res_coin_tube_prev_count[i]);
            if(tv != null) tv.setText(""+RunningData.getInstance().GetTubeRefillPrevise(i));
        }


        // Reset on every call so the one-second refreshes do not pile up. Only the first four coin
        // channels are summed: counts 10 and 5 with values 1 and 5 give 35.0.
        coin_over_all = 0;
        coin_over_all += (float)Audit.getInstance().getCoinCount(0) * CountryRoads.coin_value[CountryRoads.current_currency_index][0];
        coin_over_all += (float)Audit.getInstance().getCoinCount(1) * CountryRoads.coin_value[CountryRoads.current_currency_index][1];
        coin_over_all += (float)Audit.getInstance().getCoinCount(2) * CountryRoads.coin_value[CountryRoads.current_currency_index][2];
        coin_over_all += (float)Audit.getInstance().getCoinCount(3) * CountryRoads.coin_value[CountryRoads.current_currency_index][3];
        tvOverallCoin.setText(CountryRoads.unit_txt_value[CountryRoads.current_currency_index][0] + coin_over_all + CountryRoads.unit_txt_value[CountryRoads.current_currency_index][1]);
    }

    /**
     * Repeats the back-button teardown so acceptors, refill, listener, tube monitoring and the
     * timer also stop when the activity is destroyed another way. After a back-button exit these
     * calls run a second time.
     */
    @Override
    protected void onDestroy() {
        ClearTimer();
        MDBControl.getInstance().disableBillAndCoin();
        MDBControl.getInstance().SetRefillCoin(false);
        MDBControl.getInstance().unsetListener();
        MDBControl.getInstance().set_monitor_tube_off();
        MainMenu.summery_on = false;
        super.onDestroy();
    }

    /**
     * The fields are not nulled afterwards, so later calls cancel the same objects again.
     */
    private void ClearTimer(){
        if(mTimer1!=null){
            mTimer1.cancel();
            mTt1.cancel();
            Log.v("TIMER","Cancel ");
        }
    }

    /**
     * Clears any earlier timer first so two timers never drive Refresh together. The first run
     * comes after 1 ms, then one runs every 1000 ms on the Timer thread. Each run posts Refresh to
     * mTimerHandler because views may only be touched on the UI thread.
     */
    private void SummeryUpdate(){
        ClearTimer();
        mTimer1 = new Timer();
        mTt1 = new TimerTask() {
            public void run() {
                mTimerHandler.post(new Runnable() {
                    public void run() {
                        Log.v("SummeryTrick","Update ");
                        Refresh();
                    }
                });
            }
        };
        mTimer1.schedule(mTt1, 1, 1000);
    }

    /**
     * Relabels only these two headings; the other labels get their text from the current language
     * inside Refresh on its next run.
     */
    public void lang_update(){
        MainMenu.SetLangToResoruce(this,R.id.TxtCountCoin, 800321);
        MainMenu.SetLangToResoruce(this,R.id.MoneyOverallBillTxt, 800320);
    }
}
