/*
 * Shows a table of power readings, namely energy, power, voltage and several branch currents, and
 * keeps it current while the screen is open. onCreate builds one ac_hub_display record per
 * reading, each keyed by a meter variable name. It wraps each record in a tbr_row_ac_hub that
 * inflates a table row, then registers if_monitor with the MeterBoard singleton. The monitor
 * callback only writes new values into the records, and a one-second timer posts to the
 * main-thread handler to copy every record into its row's TextViews. Leaving by the back button or
 * through onDestroy unregisters the monitor and cancels the timer.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tordenia.forthlib.MeterBoard;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ACHUBActivity extends Activity
{

    /**
     * Binds one ac_hub_display to one inflated row. The constructor adds the row to the table, so
     * rows appear in construction order.
     */
    public class tbr_row_ac_hub 
    	{
    	View row_view;
    	
    	TextView tv1;
    	TextView tv2;
    	TextView tv3;
    	
    	ac_hub_display data;
    	
    	public tbr_row_ac_hub(TableLayout v, ac_hub_display d)
    		{
    		
    		 v.addView(row_view = getLayoutInflater().inflate(R.layout.monitor_ac_hub_row, null));
    		
    		
    		tv1 = (TextView) row_view.findViewById(R.id.ac_hub_desc);
   		 	tv2 = (TextView) row_view.findViewById(R.id.ac_hub_value);
   		 	tv3 = (TextView) row_view.findViewById(R.id.ac_hub_unit);
   		 	
   		 	tv1.setTextColor(Color.WHITE);
   		 	tv2.setTextColor(Color.WHITE);
   		 	tv3.setTextColor(Color.WHITE);
   		 	
   		 	data = d;
   		 	// Fills the texts at once. At this point value is still null, and it stays null until
   		 	// the monitor reports the variable.
   		 	refresh();
   		 	
    		}
    	
    	/**
    	 * Copies the record's current strings into the row. It touches views, so it must run on
    	 * the UI thread, which is why the timer posts it through mTimerHandler.
    	 */
    	public void refresh()
    	{
    		tv1.setText(data.description);
    		tv3.setText(data.unit);
    		tv2.setText(data.value);
    	}
    	
    	
    
    	
    	}
    
    private ac_hub_display kilowat = null;
    private ac_hub_display volt = null;
    private ac_hub_display current = null;
    
    private ac_hub_display ac_current = null;
    private ac_hub_display uv_current = null;
    private ac_hub_display monitor_current = null;
    private ac_hub_display power_module_current = null;
    private ac_hub_display ice_soda_current = null;
    
    private ac_hub_display watt = null;
    
    /**
     * data_list and row_list are filled in the same order, so index i of each refers to the same
     * reading.
     */
    public ArrayList<ac_hub_display> data_list;
    public ArrayList<tbr_row_ac_hub> row_list;
    
    private TableLayout tbl;
    
    
    private java.util.Timer mTimer1;
    private TimerTask mTt1;
    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread, so it is bound to the main Looper and everything posted to it runs there.
     */
    private Handler mTimerHandler = new Handler();
    
    
    /**
     * Compares the reported name against every record by exact string match and overwrites each
     * matching value. Names with no record are ignored. The view is not touched here; the timer
     * picks the value up on its next tick.
     */
    private MeterBoard.InterfaceMaterialGetValueMonitor if_monitor = new MeterBoard.InterfaceMaterialGetValueMonitor()
	{
		
		@Override
		public void Value(String var_name, String var_value)
		{
			int i = 0;
			
			for(i = 0; i < data_list.size(); i++)
				{
				if((data_list.get(i).var_name.compareTo(var_name) == 0))
					{
					data_list.get(i).value = var_value;
					Log.v("AC-HUB", "v="+data_list.get(i).description+" = "+data_list.get(i).value);
					}
				}
			
			
			
			
			
		}
	};
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.achub_activity);
        MainMenu.SetMainMenuActive(true);
        ((TextView) findViewById(R.id.textViewTOP)).setText("AC Hub.");
        
        tbl = (TableLayout) findViewById(R.id.table_main_ac_hub);
        // Clears any rows defined in the layout, so the table holds only the rows built below.
        tbl.removeAllViews();
        
        
        data_list = new ArrayList<ac_hub_display>();
        row_list = new ArrayList<tbr_row_ac_hub>();
        
        // The third argument is the MeterBoard variable name that if_monitor matches; the first is
        // the label shown in the row and the second its unit.
        kilowat = new ac_hub_display("ปริมาณใช้ไฟฟ้า", "Whr", "syst_watt_hour"); 
        watt = new ac_hub_display("ปริมาณใช้ไฟฟ้า", "W", "syst_watt");
        volt = new ac_hub_display("แรงดันไฟฟ้า", "Volt", "syst_volt");
        current = new ac_hub_display("\u0e01\u0e23\u0e30\u0e41\u0e2a\u0e44\u0e1f\u0e49\u0e32", "mA", "syst_current_milli");
        
        ac_current = new ac_hub_display("AC Control Current", "mA", "ac_control_current_milli");
        uv_current = new ac_hub_display("UV Current", "mA", "uv_current_milli");
        monitor_current = new ac_hub_display("Monitor Current", "mA", "motor_current_milli");
        power_module_current = new ac_hub_display("Powder Module Current", "mA", "pw_module_current_milli");
        ice_soda_current = new ac_hub_display("Ice Soda Current", "mA", "ice_soda_current_milli");
        
        
        
        data_list.add(kilowat);
        data_list.add(watt);
        data_list.add(volt);
        data_list.add(current);
        
        data_list.add(ac_current);
        data_list.add(uv_current);
        data_list.add(monitor_current);
        data_list.add(power_module_current);
        data_list.add(ice_soda_current);
        
        
        tbr_row_ac_hub r;
        // Builds one row per record; each row's constructor adds itself to tbl.
        for(int i = 0; i < data_list.size(); i++ )
        {
        	r = new tbr_row_ac_hub(tbl, data_list.get(i));
        	
        	row_list.add(r);
        }
        
        
        
        // Registered only after data_list is filled, because the callback walks that list.
        MeterBoard.getInstance().SetMonitor(if_monitor);

        
        
        trick();
        
        
        findViewById(R.id.ac_hub_back).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	// Unregisters the monitor and stops the timer before finishing, so neither calls
            	// into this activity afterwards. onDestroy repeats these calls, and a second
            	// Timer.cancel has no effect.
            	MeterBoard.getInstance().SetMonitor(null);
            	mTimer1.cancel();
            	mTt1.cancel();
            	
                finish();
                
            }
        });
        
        findViewById(R.id.ac_hub_clear_data).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	
            	

            	// Only the positive button clears the meter data; the negative button just
            	// dismisses the dialog.
            	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            	{
            	    @Override
            	    public void onClick(DialogInterface dialog, int which)
            	    {
            	        switch (which){
            	        case DialogInterface.BUTTON_POSITIVE:
            	        	MeterBoard.getInstance().get_clear_all();
            	            break;

            	        case DialogInterface.BUTTON_NEGATIVE:
            	            break;
            	        }
            	    }
            	};


            	String str_show = "\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e25\u0e1a\u0e02\u0e49\u0e2d\u0e21\u0e25\u0e39\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14\u0e2b\u0e23\u0e37\u0e2d\u0e44\u0e21\u0e48";

            	AlertDialog.Builder builder = new AlertDialog.Builder(ACHUBActivity.this);
            	builder.setMessage(str_show).setPositiveButton("ใช่", dialogClickListener)
            	    .setNegativeButton("ไม่", dialogClickListener).show();
                
            }
        });
        
        
        
        
        
        

    }

    
    
    
    /**
     * Schedules a TimerTask on a background Timer thread. The task never touches views itself; it
     * only posts a Runnable that refreshes every row on the handler's thread.
     */
    private void trick()
    {
    	 mTimer1 = new java.util.Timer();
         mTt1 = new TimerTask() {
          public void run()
        	  {
        	  		 mTimerHandler.post(new Runnable() {
			            public void run () 
			            	{
			            	for(int i = 0; i < row_list.size(); i++)
			 		   		{
			            		tbr_row_ac_hub v = row_list.get(i);
		            			v.refresh();
			 		   		}

			            	}
			            });
        	  }
   
          };

        // Delay and period are both 1000 ms, so the first refresh comes about one second after
        // onCreate and repeats every second after that.
        mTimer1.schedule(mTt1, 1000,  1000);
    	
    }


    @Override
    protected void onDestroy()
    {
    	// Same teardown as the back button. This covers exits that do not go through that button.
    	MeterBoard.getInstance().SetMonitor(null);
    	mTimer1.cancel();
    	mTt1.cancel();
    	super.onDestroy();
    }


    public class ac_hub_display 
    {
    	public String description;
    	public String unit;
    	public String value;
    	public String var_name;
    	
    	/**
    	 * value is left null here and is set only by if_monitor.
    	 */
    	public ac_hub_display(String des, String u, String v)
    	{
    		description = des;
    		unit = u;
    		var_name = v;
    	}
    	
    	
    }
}
