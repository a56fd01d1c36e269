/*
 * Shows the espresso screen. It inflates its layout, wraps MainMenu's shared background bitmap in
 * a drawable for the main LinearLayout, and sets a fixed caption on the top text view; nothing
 * else is wired up here.
 */
package com.tordenia.coffeemain;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Espresso extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_espresso);
        //Get the Background Image from the mainmenu
        BitmapDrawable bitmapDrawable= new BitmapDrawable(MainMenu.background_img);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setBackground(bitmapDrawable);
        TextView txT = (TextView) findViewById(R.id.textViewTOP);
        txT.setText( "เครื่องทำกาแฟ " );
    }


}
