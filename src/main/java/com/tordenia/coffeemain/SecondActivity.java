package com.tordenia.coffeemain;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The screen a tap on the intro text opens while the machine starts: it shows the machine's
 * current state, and Back returns to the intro.
 */
public class SecondActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        if (MainMenu.background_img != null) {
            findViewById(R.id.mainLayout).setBackground(new BitmapDrawable(getResources(), MainMenu.background_img));
        }
        ((TextView) findViewById(R.id.textViewTOP)).setText(String.valueOf(DeviceManager.getInstance().getMachineState()));
        findViewById(R.id.buttonback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
