/*
 * Shows the ice settings alert layout, with no handlers or logic of its own.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.os.Bundle;

public class ice_set_alertbox extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ice_set_alertbox);
    }
}
