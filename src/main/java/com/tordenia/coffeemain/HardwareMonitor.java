/*
 * Builds a hardware monitor screen. On creation it marks the main menu active, inflates 500 rows
 * from hardware_monitor_row into the recipe_main_show table and keeps each row's view in view_row.
 * The back button finishes the activity.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;

public class HardwareMonitor extends Activity {


	@Override
	protected void onCreate( Bundle savedInstanceState) 
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_hardware_monitor );
		MainMenu.SetMainMenuActive( true );

		TableLayout tbmain = (TableLayout) findViewById(R.id.recipe_main_show);
		view_row = new monitor_view[1200];
		for( int i=0; i<500; i++)
		{
		 LayoutInflater inflater1 = getLayoutInflater();
		view_row[i] = new monitor_view();
		// Inflated with no parent, so the row is attached only by the addView call that follows.
		view_row[i].__view = inflater1.inflate( R.layout.hardware_monitor_row, null );
		tbmain.addView(view_row[i].__view);
		}		
		findViewById(R.id.buttonbackRecipe).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});		
	}
    public class monitor_view
    {
     public View __view;
     public int index;
    }	
	/**
	 * Sized 1200, but onCreate fills only indexes 0 to 499, so the rest stay null.
	 */
	private monitor_view[] view_row;
}
