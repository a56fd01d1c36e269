/*
 * Opens a recipe-drink settings screen and sets its background from image/background2.jpg under
 * common.getPath().
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.common;

public class RecipeDrinkSetting extends Activity {
    private Recipe.recipes recp;

    private int normal_itv = 50;
    private int max_order = 8;
    private int max_slot = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_drink_setting);

        // BitmapFactory.decodeFile gives null when the file is missing or can't be decoded, and in
        // that case the drawable shows no image.
        Bitmap bt = BitmapFactory.decodeFile(common.getPath()+"/image/background2.jpg");
        BitmapDrawable d = new BitmapDrawable(bt);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setBackground(d);
    }
}
