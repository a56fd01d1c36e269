/*
 * Shows the machine in/out screen, marks the main menu as active, and closes itself when the
 * back-to-main-menu button is pressed.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tordenia.forthlib.UI.UIManager;

public class machine_inout1 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_inout1);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        MainMenu.SetMainMenuActive(true);

        // Only screen type 1 gets immersive mode, which hides the status and navigation bars and
        // lets the layout extend under them; other screen types keep their system bars.
        if(UIManager.getInstance().screen_type==1) {

            View decorView = getWindow().getDecorView();
            // Hide the status and navigation bars.
            int uiOptions =  View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }


        Button bt = (Button) findViewById(R.id.backToMainMenu);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing this activity returns to the one below it on the back stack.
                machine_inout1.this.finish();
            }
        });
    }
}
