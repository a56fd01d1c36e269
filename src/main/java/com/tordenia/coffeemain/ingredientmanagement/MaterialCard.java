/*
 * Builds one card view for a material: a status checkbox showing the name, type and id, followed
 * by one checkbox per ingredient name in sorted order. Clicking a box writes the change into the
 * material object and asks the handler to save the whole list. checkBoxMap keys each box by
 * "status" or by ingredient name; FilterMenu reads those boxes to decide which cards to show, and
 * updateCard sets them from the material data. displayCard adds the finished view to the shared
 * holder.
 */
package com.tordenia.coffeemain.ingredientmanagement;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.tordenia.coffeemain.R;
import com.tordenia.forthlib.Material;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class MaterialCard {
    Context context;
    MaterialSettingHandler materialSettingHandler;

    LinearLayout cardHolder;
    LinearLayout contentHolder;
    CardView cardView;
    /**
     * Each entry pairs a checkbox with a TextView; the key is also the attribute name passed to
     * mInfo.getAttr in updateCard.
     */
    HashMap<String, Map.Entry<CheckBox, TextView>> checkBoxMap = new HashMap<>();
    Material.materialInfo mInfo;

    String[] ingredientNames;
    /**
     * Derived from the material id by Material.getMaterialTypeName; FilterMenu compares it with
     * the spinner choice.
     */
    String materialType;

    public MaterialCard(Context context, MaterialSettingHandler materialSettingHandler,
                        LinearLayout cardHolder, Material.materialInfo mInfo) {
        this.context = context;
        this.materialSettingHandler = materialSettingHandler;
        this.cardHolder = cardHolder;

        this.cardView = new CardView(this.context);
        this.contentHolder = new LinearLayout(this.context);
        this.ingredientNames = context.getResources().getStringArray(R.array.ingredient_array);
        this.mInfo = mInfo;
        this.materialType = Material.getMaterialTypeName(this.mInfo.id);

        setCardParams();
    }

    private void setCardParams() {
        // set up parameters for cardView
        FrameLayout.LayoutParams cardViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 200);
        // Card height is fixed at 200 px, with a 24 px gap above each card.
        cardViewParams.topMargin = 24;

        // Set up parameters of the material -  in the card

        cardView.setLayoutParams(cardViewParams);
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setRadius(24);

        contentHolder.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams contentHolderParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentHolder.setLayoutParams(contentHolderParams);

        // material status and name
        CheckBox nameCheckBox = new CheckBox(this.context);
        nameCheckBox.setWidth(300);
        nameCheckBox.setHeight(110);
        // Three lines: the name, the type in parentheses and the id.
        nameCheckBox.setText("  " + this.mInfo.material_name + "\n (Type " + materialType + ")\n (ID " +
                String.valueOf(this.mInfo.id) + ")");
        nameCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        nameCheckBox.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        nameCheckBox.setScaleX(1);
        nameCheckBox.setScaleY(1);
        nameCheckBox.setTranslationX(10);
        nameCheckBox.setTranslationY(10);
        nameCheckBox.setPadding(0, 0, 10, 0);

        // Only clicks reach this listener; setChecked from updateCard does not, so refreshing a
        // card does not trigger a save.
        nameCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    mInfo.MaterialStatus = 0; // ON
                    materialSettingHandler.updateJsonRes();
                } else {
                    mInfo.MaterialStatus = 2; // OFF
                    materialSettingHandler.updateJsonRes();
                }
            }
        });

        TextView nameTextView = new TextView(this.context);
        nameTextView.setWidth(200);
        nameTextView.setHeight(90);
        nameTextView.setText("    " + this.mInfo.material_name);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        nameTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        checkBoxMap.put("status", new AbstractMap.SimpleEntry<>(nameCheckBox, nameTextView));

        // Creating check boxes corresponding to each ingredient

        for (String name : ingredientNames) {
            CheckBox checkBox = new CheckBox(this.context);
            checkBox.setWidth(150);
            checkBox.setHeight(90);
            checkBox.setText(" " + name);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
            checkBox.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            checkBox.setScaleX(1);
            checkBox.setScaleY(1);
            checkBox.setTranslationX(0);
            checkBox.setTranslationY(40);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "Clicked", Toast.LENGTH_SHORT).show();

                    // name is the loop variable captured for this box, so each box writes its own
                    // ingredient attribute; the save then writes every material, not just this
                    // one.
                    mInfo.setAttr(name, ((CheckBox) v).isChecked());
                    materialSettingHandler.updateJsonRes();
                }
            });
            checkBoxMap.put(name, new AbstractMap.SimpleEntry<>(checkBox, new TextView(this.context)));
            checkBoxMap.get(name).getValue().setText("    " + name);
            checkBoxMap.get(name).getValue().setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
            checkBoxMap.get(name).getValue().setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            checkBoxMap.get(name).getValue().setWidth(100);
            checkBoxMap.get(name).getValue().setHeight(90);
        }

        // update parameters based on material info
        updateCard();

        // build card
        cardView.addView(contentHolder);
        // The status box goes first; the rest follow in TreeSet order, which is plain String
        // order, so capitalised names come before lower-case ones. For example, keys Bean, Soda
        // and status give Bean, then Soda, with status skipped below.
        contentHolder.addView(checkBoxMap.get("status").getKey());
        SortedSet<String> sortedIngCheckBoxes = new TreeSet<>(checkBoxMap.keySet());
        for (String name : sortedIngCheckBoxes) {
            // Skips the status box, which was already placed first.
            if (name != "status") {
                contentHolder.addView(checkBoxMap.get(name).getKey());
            }
        }
    }


    /**
     * Only valid while the card view has no parent; FilterMenu empties the holder before showing
     * cards again.
     */
    public void displayCard() {
        this.cardHolder.addView(cardView);
    }

    /**
     * Sets every box, status included, from mInfo.getAttr of its key, so getAttr must answer for
     * "status" and for each ingredient name.
     */
    public void updateCard() {
        // updates card according to changes in materialInfo object
        checkBoxMap.forEach((str, v) -> v.getKey().setChecked(mInfo.getAttr(str)));
    }

}
