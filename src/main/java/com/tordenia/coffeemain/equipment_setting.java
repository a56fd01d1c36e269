/*
 * Shows the equipment settings screen on the shared main-menu background and marks the main menu
 * active. When UIManager reports screen type 1, the layout and all its children are scaled to two
 * thirds.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.common;

public class equipment_setting extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_setting);
        MainMenu.SetMainMenuActive(true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(MainMenu.background_img);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setBackground(bitmapDrawable);

        if(UIManager.getInstance().screen_type == 1)
            common.scaleViewAndChildren(mainLayout,(float)(0.6666));
    }
}
