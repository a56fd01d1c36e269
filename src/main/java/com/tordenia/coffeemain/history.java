/*
 * Lists every drink record from the Database singleton as a full-width button row in a table,
 * under a title and a record count. The back button only finishes the activity.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tordenia.forthlib.Drink.Database;
import com.tordenia.forthlib.Drink.drinkdatas;

import java.util.ArrayList;
import java.util.List;

public class history extends Activity {
    private ArrayAdapter mAdapter;
    private List<String> loglist = new ArrayList<>();
    private Typeface mTypeface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        MainMenu.SetMainMenuActive(true);
        TableLayout tbl1=(TableLayout)findViewById(R.id.summary_list);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(MainMenu.background_img);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setBackground(bitmapDrawable);
        findViewById(R.id.buttonbacksum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.textViewTOP)).setText("History/\u0e23\u0e32\u0e22\u0e01\u0e32\u0e23\u0e22\u0e49\u0e2d\u0e19\u0e2b\u0e25\u0e31\u0e07 ");
        TextView tvallrec = (TextView) findViewById(R.id.textShowAllRecord);
        // All records are loaded once in onCreate, so the list does not refresh while the screen
        // stays open.
        List<drinkdatas> dbd = Database.getInstance().getAllStudents();
        tvallrec.setText("\u0e08\u0e33\u0e19\u0e27\u0e19 " +dbd.size());
        // Each row takes its id from the stored record and its other fields from the toStruct()
        // copy; the text joins id, drink name, date, price, pay method, result and pay data.
        for (int i = 0; i < dbd.size(); i++) {
            drinkdatas d = dbd.get(i).toStruct();
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
            Button b = new Button(this);
            String s = dbd.get(i).getId()+" : "+d.drinkname+" : "+ d.date+" : \u0e23\u0e32\u0e04\u0e32 ";
            s += d.price;
            s += "#" + d.paymethod + " " +d.drinkresult + " , " + d.paydata;
            b.setText(s);
            b.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            // Row buttons get a fixed height of 70 px, whatever the length of their text.
            b.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,70));
            tr.addView(b);
            tbl1.addView(tr,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
        }

    }
}
