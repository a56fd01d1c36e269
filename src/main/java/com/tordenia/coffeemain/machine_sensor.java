/*
 * Shows the machine sensor layout and marks the main menu active, with no behaviour of its own.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.os.Bundle;

public class machine_sensor extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_sensor);
        MainMenu.SetMainMenuActive(true);
    }
}
