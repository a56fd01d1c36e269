/*
 * Shows a record screen with the shared background and a back button, always in immersive full
 * screen, and appends a single inflated vending_test_row to the main table.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.common;

public class VendingRecord extends Activity {

	/**
	 * Each instance inflates one vending_test_row, adds it to root and asks root to redraw.
	 */
	public class vending_record_data
	{
		private View vrow;
		
		public vending_record_data(ViewGroup root)
		{
			vrow = getLayoutInflater().inflate( R.layout.vending_test_row, null);
			root.addView(vrow);
			root.invalidate();
		}
	}

	public static String vending_record_dir = "/mnt/sdcard/coffeevending/record";
	
	private vending_record_data[] vd_rec;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vending_testing);
	    MainMenu.SetMainMenuActive(true);
		BitmapDrawable bk = new BitmapDrawable( MainMenu.background_img);
		LinearLayout  mainLayout = (LinearLayout)this.findViewById( R.id.mainLayout);
		mainLayout.setBackground(bk);
		
     	findViewById(R.id.buttonbackInclude).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VendingRecord.this.finish();
			}
		});

    	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
    		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    		| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    		| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
    		| View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar

    	TableLayout tbl = (TableLayout)this.findViewById(R.id.main_display);
    	
    	// Eight slots are made, but only slot 0 is filled here; the others stay null.
    	vd_rec = new vending_record_data[8];
    	
    	vd_rec[0] = new vending_record_data((ViewGroup)tbl);
    	
		// Screen type 1 scales the whole layout by 0.6666 after the row has been added.
		if ( UIManager.getInstance().screen_type == 1)
        {
            common.scaleViewAndChildren( mainLayout, 0.6666f);
        }
	}
}
