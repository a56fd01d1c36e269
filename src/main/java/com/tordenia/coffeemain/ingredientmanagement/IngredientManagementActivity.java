/*
 * Sets up the ingredient management screen: it loads the materials once through a
 * MaterialSettingHandler and builds and shows a card for each. It then wires the filter menu and
 * the add dialog to the same handler, material list, card list and holder. Because they all share
 * these objects, a material added through the dialog is saved by the handler and later shown or
 * hidden by the filter. The back button finishes the activity.
 */
package com.tordenia.coffeemain.ingredientmanagement;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.tordenia.coffeemain.MainMenu;
import com.tordenia.coffeemain.R;
import com.tordenia.forthlib.Material;

import java.util.ArrayList;
import java.util.List;

public class IngredientManagementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        MainMenu.SetMainMenuActive(true);
        setContentView(R.layout.activity_ingredient_setting);

        MaterialSettingHandler mH = new MaterialSettingHandler();
        // getMInfosArray gives the handler a new list on each call, so it is called once. The
        // returned list is the handler's own.
        List<Material.materialInfo> mInfos = mH.getMInfosArray();

        // Must be an ArrayList because FilterMenu takes that type; it is filled in the same order
        // as mInfos.
        ArrayList<MaterialCard> mCards = new ArrayList<MaterialCard>();

        LinearLayout cardHolder = (LinearLayout) findViewById(R.id.cardHolder);

        // creating card for each material

        for (Material.materialInfo mInfo : mInfos) {
            // Each card is added to the holder as it is built, so cards appear in the order the
            // handler returned the materials.
            MaterialCard mCard = new MaterialCard(this, mH, cardHolder, mInfo);
            mCard.displayCard();
            mCards.add(mCard);
        }

        // Filter menu
        CheckBox filterApplyCheckBox = (CheckBox) findViewById(R.id.filterApply);
        CheckBox filterStatusCheckBox = (CheckBox) findViewById(R.id.filterStatus);
        CheckBox filterBeanCheckBox = (CheckBox) findViewById(R.id.filterBean);
        CheckBox filterLeavesCheckBox = (CheckBox) findViewById(R.id.filterLeaves);
        CheckBox filterPowderCheckBox = (CheckBox) findViewById(R.id.filterPowder);
        CheckBox filterSodaCheckBox = (CheckBox) findViewById(R.id.filterSoda);
        CheckBox filterSyrupCheckBox = (CheckBox) findViewById(R.id.filterSyrup);
        CheckBox filterTypeCheckBox = (CheckBox) findViewById(R.id.filterType);

        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        // The spinner lists the same type_array resource that the add dialog offers in step 2.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.type_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);


        // The constructor attaches all filter listeners to the views passed in.
        FilterMenu myFilterMenu =
                new FilterMenu(this, cardHolder, mCards, filterApplyCheckBox, filterStatusCheckBox,
                        filterBeanCheckBox, filterLeavesCheckBox, filterPowderCheckBox, filterSodaCheckBox,
                        filterSyrupCheckBox, filterTypeCheckBox, spinner);

        // Add button functionality
        Button addButton = (Button) findViewById(R.id.addButton);
        // Built once; every click reopens the same three-step dialog.
        DialogAddMaterial dialogAddMaterial =
                new DialogAddMaterial(this, mH, mInfos, mCards, cardHolder);
        addButton.setOnClickListener(v -> {
            dialogAddMaterial.show();
        });

//      Back Button
        Button backBtn = (Button) findViewById(R.id.backButton);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }



}
