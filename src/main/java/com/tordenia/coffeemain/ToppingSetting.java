/*
 * Builds a settings screen for toppings: one editable row for each of the first 80 topping entries
 * from the Recipe singleton, followed by one block per topping group that lists its member
 * toppings as buttons. Each row's widgets sit in a recipe_row together with the Recipe.recipes
 * entry they show. Ticking the checkbox writes inUse onto that entry, and RefreshRow then redraws
 * the row from it. Pressing a row's more button hands that entry to ToppingRecipe through the
 * static rp_select.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.common;

public class ToppingSetting extends Activity {

	
	/**
	 * Holds the widgets of one inflated topping row together with the topping entry rp they edit;
	 * click handlers reach it by row index.
	 */
	public 	class  recipe_row
	{
		public View menu_recipe;
		public EditText name_eng;
		public EditText name_thai;
		public EditText code;
		public EditText price;
		public Button btmore;
		public CheckBox enable;
		public Recipe.recipes rp;
	}
	
	/**
	 * Widgets of one topping-group block; __id holds the member topping ids from
	 * Recipe.group_to_int_array, and RefreshGroup skips any negative entries.
	 */
	public 	class  topping_group_row
	{
		public View menu_topping;
		public EditText name_eng;
		public LinearLayout list_of_id;
		public CheckBox enable;
		public int[] __id;
		public Recipe.ToppingGroup tpg;
	}
	
	
	/**
	 * Number of topping rows built, covering list indexes 0 to 79.
	 */
	public static int max_menu = 80;
	
	private recipe_row[] rec_row = null;
	private topping_group_row[] tpg_row;
	/**
	 * Topping chosen by the last more press, written just before ToppingRecipe is started.
	 */
	static public Recipe.recipes rp_select;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topping_setting);
		// VendingRefillAutoConfig.ProcessFile checks MainMenu.GetMainMenuActive() and defers its
		// pending file while that reports true.
		MainMenu.SetMainMenuActive(true);
		BitmapDrawable bk = new BitmapDrawable( MainMenu.background_img);
		LinearLayout  mainLayout = (LinearLayout)this.findViewById( R.id.mainLayout);
		mainLayout.setBackground(bk);
		
    	findViewById(R.id.buttonbackRecipe).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    	
        // Screen type 1 gets immersive full screen here, and the whole layout is scaled to
        // two-thirds at the end of onCreate.
        if ( UIManager.getInstance().screen_type == 1)
        {
        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
        		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        		| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        		| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
        		| View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar

        }

    	TextView tv = (TextView)this.findViewById(R.id.textViewTOP);
    	tv.setText("Topping");
    		
		rec_row = new recipe_row[max_menu];

	    LayoutInflater inflater;
        TableLayout tb = (TableLayout)findViewById(R.id.topping_main_show);
	    
		for( int i=0;i<max_menu;i++)
		{
			// Copied into a final local so each row's click handlers keep their own index.
			final int fi = i;
			rec_row[i] = new recipe_row();
			inflater = getLayoutInflater();
			rec_row[i].menu_recipe = inflater.inflate( R.layout.topping_setting_row, null);
 			tb.addView(rec_row[i].menu_recipe);
 			
			// The row keeps this entry, and the checkbox and more handlers act on it rather than
			// on the list index.
			rec_row[i].rp = Recipe.getInstance().GetToppingListByIndex(i);
			Log.v("TOPP", " i=" + rec_row[i].rp.id + "  " + rec_row[i].rp );
			
			rec_row[i].enable = ((CheckBox)rec_row[i].menu_recipe.findViewById( R.id.TopEnable));
			rec_row[i].name_eng = ((EditText)rec_row[i].menu_recipe.findViewById( R.id.toppingNameEng));
			rec_row[i].name_thai = ((EditText)rec_row[i].menu_recipe.findViewById( R.id.toppingNameThai));
			rec_row[i].btmore = ((Button)rec_row[i].menu_recipe.findViewById( R.id.toppingMore));
			rec_row[i].code = ((EditText)rec_row[i].menu_recipe.findViewById( R.id.top_code));
			rec_row[i].price =((EditText)rec_row[i].menu_recipe.findViewById( R.id.topPrisce));
			
			// Called with mode 1 for the Thai-name field, 2 for the English name, 3 for the code
			// and 4 for the price.
			ToppingRecipe.MapTextAndString( this, rec_row[i].name_thai,Recipe.getInstance().GetToppingListByIndex(i), 1);
			ToppingRecipe.MapTextAndString( this, rec_row[i].name_eng, Recipe.getInstance().GetToppingListByIndex(i), 2);
			ToppingRecipe.MapTextAndString( this, rec_row[i].code ,   Recipe.getInstance().GetToppingListByIndex(i), 3);
			ToppingRecipe.MapTextAndString( this, rec_row[i].price, Recipe.getInstance().GetToppingListByIndex(i), 4);
			
			rec_row[i].name_eng.setTextColor(getResources().getColor( R.color.menu_guild_color));
			rec_row[i].name_thai.setTextColor(getResources().getColor( R.color.menu_guild_color));
			// Labels the checkbox with the zero-padded id, e.g. id 7 gives "ID 07" while id 123
			// stays "ID 123".
			String strD =String.format("ID %02d" , rec_row[i].rp.id);
			rec_row[i].enable.setText(strD);
			
			
			// Replaces the price field with the string form of cashPrice after the mode 4 mapping,
			// e.g. a cashPrice of 25 shows as 25.
			rec_row[i].price.setText(""+rec_row[i].rp.cashPrice);
			
		    rec_row[i].enable.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			// Flips inUse, then RefreshRow sets the checkbox from the entry, so the
		    			// box shows the stored flag rather than its own click state.
		    			if( rec_row[fi].rp.inUse == true)
		    				rec_row[fi].rp.inUse = false;
		    			else
		    				rec_row[fi].rp.inUse = true;
		    			
		    			RefreshRow(fi);
		    	}
		    });

		    rec_row[i].btmore.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v)
		        {
		    		Log.v("Topping","Clock More I= " + fi + " ID ");
		    		rp_select = rec_row[fi].rp;
		    		Intent intentMenu = new Intent( getApplicationContext(), ToppingRecipe.class);
		        	startActivity(intentMenu);
		    	}
		    });
		    
		    // First draw of the row from its entry; this also replaces the menu_guild_color set
		    // above with back_text.
		    RefreshRow(i);
		  }
		
		
		LinearLayout lgp = (LinearLayout)this.findViewById(R.id.topping_group_show);
		// Group rows share indexes with toppingGroups, and RefreshGroup looks them up by that
		// index.
		tpg_row = new topping_group_row[40];
		
		// No group blocks are built when toppingGroups is null.
		if(  Recipe.getInstance().GetToppingData().toppingGroups != null )
		{
		  for(int i=0;i<Recipe.getInstance().GetToppingData().toppingGroups.size();i++)
		  {
			  inflater = getLayoutInflater();
			  tpg_row[i] = new topping_group_row();
			  tpg_row[i].tpg = Recipe.getInstance().GetToppingData().toppingGroups.get(i);
			  tpg_row[i].menu_topping = inflater.inflate( R.layout.topping_group_display, null);
			  
			  group_to_int_array(tpg_row[i]);
			  
			  tpg_row[i].name_eng = ((EditText)tpg_row[i].menu_topping.findViewById( R.id.topping_group_name));
			  tpg_row[i].list_of_id = ((LinearLayout)tpg_row[i].menu_topping.findViewById( R.id.top_gp_list));
			  // Clears whatever the layout put in the list before RefreshGroup adds one button per
			  // member id.
			  tpg_row[i].list_of_id.removeAllViews();
			  lgp.addView(tpg_row[i].menu_topping);
		      RefreshGroup( this,i);
		  }
		}
		
		// Scaling runs after every row and group block is already in mainLayout's tree.
		if ( UIManager.getInstance().screen_type == 1)
        {
            common.scaleViewAndChildren( mainLayout, 0.6666f);
        }

	}

	/**
	 * Fills group block m: sets its name, then appends a button labelled with the topping name for
	 * each non-negative id in __id.
	 */
	private void RefreshGroup( Context ct,int m)
	{
	    tpg_row[m].name_eng.setText(tpg_row[m].tpg.name);
				
		for( int i=0;i<tpg_row[m].__id.length;i++)
		{
			if( tpg_row[m].__id[i] < 0 ) continue;
			int id = tpg_row[m].__id[i]; 
			Button bt = new Button(ct);
			bt.setText(Recipe.getInstance().GetToppingListByID(id).name);
			tpg_row[m].list_of_id.addView(bt);
			Log.v("TPG","Str "+ i + " = " + Recipe.getInstance().GetToppingListByID(id).name );
		}
	    
	}
		 
	/**
	 * Copies the entry's inUse flag, names and code into row i. A text field is only replaced when
	 * the entry value is non-null and non-empty, so an empty name leaves the text MapTextAndString
	 * put there. Returns at once for a row not yet created.
	 */
	private void RefreshRow( int i )
	{
		if( rec_row[i] == null ) return;
		
		rec_row[i].enable.setChecked(rec_row[i].rp.inUse);
		rec_row[i].name_eng.setTextColor(getResources().getColor(R.color.back_text));
		rec_row[i].name_thai.setTextColor(getResources().getColor(R.color.back_text));
		rec_row[i].code.setTextColor(getResources().getColor(R.color.back_text));
	
		if( rec_row[i].rp.otherName != null && rec_row[i].rp.otherName.length() > 0 )
		{
			rec_row[i].name_eng.setText(rec_row[i].rp.otherName);
			rec_row[i].name_eng.setTextColor(getResources().getColor(R.color.back_text));
		}
		if( rec_row[i].rp.name != null && rec_row[i].rp.name.length() > 0 )
		{
			rec_row[i].name_thai.setText(rec_row[i].rp.name);
			rec_row[i].name_thai.setTextColor(getResources().getColor(R.color.back_text));
		}
		if( rec_row[i].rp.product_code != null && rec_row[i].rp.product_code.length() > 0 )
		{
			rec_row[i].code.setText(rec_row[i].rp.product_code);
			rec_row[i].code.setTextColor(getResources().getColor(R.color.back_text));
		}
	}

    /**
     * Stores the member ids that Recipe computes for this group; this must run before RefreshGroup
     * reads __id.
     */
    private void group_to_int_array( topping_group_row  gpr )
    {
    	gpr.__id = Recipe.getInstance().group_to_int_array(gpr.tpg);
 	}
    
	
}
