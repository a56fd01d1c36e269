/*
 * Walks the user through three chained dialogs (name, then type, then ingredient flags) and, on
 * ADD, creates a material, shows a card for it and saves. The constructor builds all three dialogs
 * once, and show() opens only the first; each NEXT button opens the following one. The new entry
 * is appended to the material list and card list passed in, which the caller shares with the card
 * holder and filter menu, and the handler then writes that list back and saves the config. The
 * typed name, chosen type and ticked ingredients stay set between showings, since the same dialogs
 * are reused.
 */
package com.tordenia.coffeemain.ingredientmanagement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordenia.coffeemain.R;
import com.tordenia.forthlib.Material;
import com.tordenia.forthlib.Recipe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DialogAddMaterial {
    private Context context;
    private MaterialSettingHandler materialSettingHandler;
    private List<Material.materialInfo> mInfos;
    private List<MaterialCard> mCards;
    private LinearLayout cardHolder;
    private String[] ingredientNames;
    private String[] typeNames;
    /**
     * Keyed by ingredient name rather than list position, so sorting the display array later does
     * not disturb it; every name starts false.
     */
    private HashMap<String, Boolean> selectedIngredients = new HashMap<>();
    private int defaultSelectedTypeIndex = 0;
    private String selectedType;

    private final EditText inputName;

    private AlertDialog.Builder builderGetName;
    private AlertDialog.Builder builderGetId;
    private AlertDialog.Builder builderGetStatus;

    private AlertDialog dialogGetName;
    private AlertDialog dialogGetId;
    private AlertDialog dialogGetStatus;

    public DialogAddMaterial(Context context, MaterialSettingHandler materialSettingHandler,
                             List<Material.materialInfo> mInfos, List<MaterialCard> mCards, LinearLayout cardHolder)
    {
        this.context = context;
        this.materialSettingHandler = materialSettingHandler;
        this.mInfos = mInfos;
        this.mCards = mCards;
        this.cardHolder = cardHolder;

        this.ingredientNames = context.getResources().getStringArray(R.array.ingredient_array);
        this.typeNames = this.context.getResources().getStringArray(R.array.type_array);

        for (String name : this.ingredientNames) {
            selectedIngredients.put(name, false);
        }

        // Sorting changes only the order shown in step 3, and the multi-choice listener maps the
        // clicked position back through this same sorted array, so it must happen before
        // setMultiChoiceItems.
        Arrays.sort(ingredientNames);


        // Create dialog interactor

        inputName = new EditText(this.context);
        // Sizes are in raw pixels, not scaled units, matching the 30 px text the cards on this
        // screen use.
        inputName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);

        // 1st pop-up - get material name

        builderGetName = new AlertDialog.Builder(this.context, R.style.AlertDialogCustom);

        // Set up the input
        inputName.setInputType(InputType.TYPE_CLASS_TEXT);

        builderGetName.setTitle("(Step 1/3) Material name");
        builderGetName.setView(inputName);

        // 2nd pop-up - get material type and id

        builderGetId = new AlertDialog.Builder(this.context, R.style.AlertDialogCustom);
        builderGetId.setTitle("(Step 2/3) Material ID");


        // Set up front so that pressing NEXT without touching the list still yields the first
        // type.
        selectedType = typeNames[defaultSelectedTypeIndex];

        builderGetId.setSingleChoiceItems(typeNames, defaultSelectedTypeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedType = typeNames[which];
            }
        });

        // 3rd pop-up - select ingredient type for new material

        builderGetStatus = new AlertDialog.Builder(this.context, R.style.AlertDialogCustom);
        builderGetStatus.setTitle("(Step 3/3) Material status");

        // A null checked-items array shows every entry unticked at first, which agrees with the
        // all-false map.
        builderGetStatus.setMultiChoiceItems(ingredientNames, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    selectedIngredients.put(ingredientNames[which], true);
                } else if (selectedIngredients.get(ingredientNames[which])) {
                    selectedIngredients.put(ingredientNames[which], false);
                }
            }
        });

        // 3rd pop-up - confirm button

        builderGetStatus.setPositiveButton("ADD", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty name creates nothing and shows a toast instead.
                        if (inputName.getText().toString().length() != 0) {
                            // The material object comes from the shared Recipe instance and is
                            // filled in here before being added to the list.
                            Material.materialInfo mInfo = Recipe.getInstance().GetMaterial().createNewMaterial();
                            mInfo.material_name = inputName.getText().toString();
                            // These five keys must match entries of the ingredient array exactly,
                            // including case, since the map holds only those names.
                            mInfo.PowderChannel = selectedIngredients.get("Powder");
                            mInfo.SyrupChannel = selectedIngredients.get("Syrup");
                            mInfo.BeanChannel = selectedIngredients.get("Bean");
                            mInfo.SodaChannel = selectedIngredients.get("Soda");
                            mInfo.LeavesChannel = selectedIngredients.get("Leaves");

                            // One above the highest existing id of the same type. With ids 3 and 7
                            // of that type the new id is 8; with none it is the type's lowest id.
                            int nextId = materialSettingHandler.getNextId(selectedType);
                            mInfo.id = nextId;

                            MaterialCard mCard = new MaterialCard(context, materialSettingHandler, cardHolder, mInfo);
                            mCard.displayCard();
                            // Added after the id is taken, so the new material is not counted by
                            // getNextId; the list is the handler's own, so updateJsonRes below
                            // writes it with this entry included.
                            mInfos.add(mInfo);
                            mCards.add(mCard);

                            materialSettingHandler.updateJsonRes();
                        } else {
                            Toast nameToast = Toast.makeText(context, "Invalid. Name can't be empty.",
                                    Toast.LENGTH_LONG);
                            // Enlarges the message by treating the toast's default view as a
                            // LinearLayout whose first child is the text.
                            TextView toastTextView = (TextView)((LinearLayout) nameToast.getView()).getChildAt(0);
                            toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
                            nameToast.show();
                        }
                    }
                });

        builderGetStatus.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel closes only this step; the earlier steps were already dismissed by their
                // NEXT buttons.
                dialog.cancel();
            }
        });
        // create() uses the builder as configured at this point, so both buttons are set before
        // it.
        dialogGetStatus = builderGetStatus.create();

        builderGetId.setPositiveButton("NEXT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // AlertDialog buttons dismiss their own dialog after the click, so this step
                // closes as step 3 opens.
                dialogGetStatus.show();
            }
        });

        builderGetId.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialogGetId = builderGetId.create();


        builderGetName.setPositiveButton("NEXT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialogGetId.show();
            }
        });

        builderGetName.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialogGetName = builderGetName.create();
    }

    /**
     * Always starts from step 1.
     */
    public void show() {
        dialogGetName.show();
    }

}
