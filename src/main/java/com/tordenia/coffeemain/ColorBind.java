/*
 * Activity that only inflates the activity_color_bind layout when created, with no further
 * behaviour or state.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.os.Bundle;

public class ColorBind extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_bind);
    }
}
