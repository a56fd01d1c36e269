/*
 * Lets an operator view and edit the machine ID, then saves the settings held by DeviceManager's
 * settings instance. onCreate loads the stored ID, password and station ID into text fields and
 * hides the password and station fields. The back button writes the values back, saves them, and
 * sets the machine state to restart the app before closing.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.common;

public class AdminSetting extends Activity
{
    EditText mcid = null;
    EditText mcpass = null;
    EditText txSid = null;
    EditText txURI = null;
    EditText txPort = null;

    boolean toggle = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_setting);
        MainMenu.SetMainMenuActive(true);
        // The background bitmap comes from MainMenu's static background_img.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(MainMenu.background_img);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setBackground(bitmapDrawable);
        
        ((Button) findViewById(R.id.buttonback)).setText(" Back & Save ");
        ((TextView)findViewById(R.id.textViewTOP)).setText("Admin Setting.");
        mcid = (EditText) findViewById(R.id.editTextID);
        mcid.setText(DeviceManager.getInstance().getInstanceSetting().getMachineID());
        
        mcpass = (EditText) findViewById(R.id.editTextPass);
        mcpass.setText(DeviceManager.getInstance().getInstanceSetting().getPassword());

        // The password field is filled but hidden, so the operator never sees or edits it.
        mcpass.setVisibility(View.GONE);

        txSid = (EditText) findViewById(R.id.editTextVIM);
        txSid.setText(DeviceManager.getInstance().getInstanceSetting().getStationID());
        
        // Hidden but still read on save, so the station ID loaded above is written back as loaded.
        txSid.setVisibility(View.GONE);
        
        findViewById(R.id.buttonback).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	
            	// The setters and the save below are all called after unlock().
            	DeviceManager.getInstance().getInstanceSetting().unlock();
            	
            	DeviceManager.getInstance().getInstanceSetting().SetID(mcid.getText().toString());
            	// The saved password is a fixed literal, not the text of mcpass.
            	DeviceManager.getInstance().getInstanceSetting().SetPassword("PASSWORD_PLACEHOLDER");
            	
            	DeviceManager.getInstance().getInstanceSetting().SetStationID(txSid.getText().toString());
                DeviceManager.getInstance().getInstanceSetting().MachineSettingSave();
                // Requests an app restart after the settings are saved.
                DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_RESTART_APP);
                
                finish();
            }
        });
        
        
        // On screen type 1 the whole layout and its children are scaled to 0.6666, about two
        // thirds.
        if(UIManager.getInstance().screen_type == 1)
		{	
			common.scaleViewAndChildren(mainLayout, 0.6666F);
		}
        
    }

}
