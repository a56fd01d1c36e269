/*
 * Filters the material cards shown in the holder by the state of a set of checkboxes and a type
 * spinner. Every control's listener records its value in filterStates and re-runs filterCards,
 * which rebuilds the holder only while the apply box is ticked; unticking apply restores every
 * card in list order. The card list is shared with the activity and the add dialog, so cards added
 * later are included the next time the holder is rebuilt.
 */
package com.tordenia.coffeemain.ingredientmanagement;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterMenu {
    Context context;
    LinearLayout cardHolder;
    ArrayList<MaterialCard> mCards;

    //  Checkboxes
    CheckBox
            filterApplyCheckBox,
            filterStatusCheckBox,
            filterBeanCheckBox,
            filterLeavesCheckBox,
            filterPowderCheckBox,
            filterSodaCheckBox,
            filterSyrupCheckBox,
            filterTypeCheckBox;


    /**
     * Type chosen in the spinner, compared with each card's type when the type filter is on; it
     * stays null until the spinner reports a selection.
     */
    String materialType;
    /**
     * One flag per checkbox, keyed in lower case; all start false so that each lookup in
     * filterCards finds a value before any box is clicked.
     */
    HashMap<String, Boolean> filterStates = new HashMap<String, Boolean>() {
        {
            put("apply", false);
            put("status", false);
            put("bean", false);
            put("leaves", false);
            put("powder", false);
            put("soda", false);
            put("syrup", false);
            put("type", false);
        }
    };

    Spinner spinner;


    public FilterMenu(Context context, LinearLayout cardHolder,
                      ArrayList<MaterialCard> mCards, CheckBox filterApplyCheckBox,
                      CheckBox filterStatusCheckBox, CheckBox filterBeanCheckBox,
                      CheckBox filterLeavesCheckBox, CheckBox filterPowderCheckBox,
                      CheckBox filterSodaCheckBox, CheckBox filterSyrupCheckBox,
                      CheckBox filterTypeCheckBox,
                      Spinner spinner)
    {
        this.context = context;
        this.cardHolder = cardHolder;
        this.mCards = mCards;

        this.filterApplyCheckBox = filterApplyCheckBox;
        this.filterStatusCheckBox = filterStatusCheckBox;
        this.filterBeanCheckBox = filterBeanCheckBox;
        this.filterLeavesCheckBox = filterLeavesCheckBox;
        this.filterPowderCheckBox = filterPowderCheckBox;
        this.filterSodaCheckBox = filterSodaCheckBox;
        this.filterSyrupCheckBox = filterSyrupCheckBox;
        this.filterTypeCheckBox = filterTypeCheckBox;

        this.spinner = spinner;

        setFilterMenuParams();
    }

    private void setFilterMenuParams() {
        filterApplyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterStates.put("apply", ((CheckBox) v).isChecked());
                if (((CheckBox) v).isChecked()) {
                    filterCards();
                } else {
                    // The holder is emptied first because a view that already has a parent cannot
                    // be added again.
                    cardHolder.removeAllViews();
                    for (MaterialCard mCard : mCards) {
                        mCard.displayCard();
                    }
                }
            }
        });

        filterStatusCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterStates.put("status", ((CheckBox) v).isChecked());
                // filterCards does nothing while apply is off, so these clicks only record the
                // state until apply is ticked.
                filterCards();
            }
        });

        filterBeanCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterStates.put("bean", ((CheckBox) v).isChecked());
                filterCards();
            }
        });
        filterLeavesCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterStates.put("leaves", ((CheckBox) v).isChecked());
                filterCards();
            }
        });
        filterPowderCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterStates.put("powder", ((CheckBox) v).isChecked());
                filterCards();
            }
        });
        filterSodaCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterStates.put("soda", ((CheckBox) v).isChecked());
                filterCards();
            }
        });
        filterSyrupCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterStates.put("syrup", ((CheckBox) v).isChecked());
                filterCards();
            }
        });
        filterTypeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterStates.put("type", ((CheckBox) v).isChecked());
                filterCards();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Resizes the shown selection to 30 px, then stores the chosen type and re-filters.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
                materialType = parent.getItemAtPosition(pos).toString();
                filterCards();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * A card is shown only if its status box and all five ingredient boxes exactly equal the
     * filter flags, so an unticked filter box requires the card's box to be unticked too. For
     * example, with only the bean filter ticked, a card passes only when Bean is its sole ticked
     * box and its status box is unticked.
     */
    private void filterCards() {
        if (filterStates.get("apply")) {
            cardHolder.removeAllViews();
            for (MaterialCard mCard : mCards) {
                // Card keys use the ingredient names as spelled in the ingredient array, while
                // filterStates uses lower-case keys; the reads compare the card's checkbox state,
                // not the material data.
                if ((mCard.checkBoxMap.get("status").getKey().isChecked() == filterStates.get("status"))
                    && (mCard.checkBoxMap.get("Bean").getKey().isChecked() == filterStates.get("bean"))
                    && (mCard.checkBoxMap.get("Powder").getKey().isChecked() == filterStates.get("powder"))
                    && (mCard.checkBoxMap.get("Syrup").getKey().isChecked() == filterStates.get("syrup"))
                    && (mCard.checkBoxMap.get("Soda").getKey().isChecked() == filterStates.get("soda"))
                    && (mCard.checkBoxMap.get("Leaves").getKey().isChecked() == filterStates.get("leaves")))
                {
                    // With the type filter on, types match ignoring case and surrounding spaces,
                    // so " tea" matches "TEA".
                    if (filterStates.get("type")) {
                        if (mCard.materialType.trim().equalsIgnoreCase(materialType.trim())) {
                            mCard.displayCard();
                        }
                    } else {
                        mCard.displayCard();
                    }
                }
            }
        }
    }
}
