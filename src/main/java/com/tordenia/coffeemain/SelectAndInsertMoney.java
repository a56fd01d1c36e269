/*
 * Shows the coffee the customer picked when the screen opens. It marks the main menu active, loads
 * a PNG chosen by the customer's menu selection, scales it to 400×400 pixels and sets it on the
 * SelCoffee view.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.tordenia.forthlib.common;

public class SelectAndInsertMoney extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_and_insert_money);

        MainMenu.SetMainMenuActive(true);

        Bitmap reImg1 = null;
        // Selection 0 loads "coffee1.png" under common.getPath(). A missing or undecodable file
        // makes decodeFile return null, so createScaledBitmap throws. The catch then leaves reImg1
        // null and the view keeps its layout image.
        try {
            reImg1 = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(common.getPath() + "/coffee"+(DeviceManager.getInstance().getCustomerSelectMenu()+1)+".png"), 400, 400, true);
        }catch (Exception ex){
        }
        ImageView imgV1 = (ImageView) findViewById(R.id.SelCoffee);
        if (reImg1 != null) {
            imgV1.setImageBitmap(reImg1);
        }
        imgV1.setBackground(null);




    }


}
