/*
 * Follows the editor path on "Recipe (new)". A material filter narrows the list to Pink Milk, More
 * opens the editor bound to that recipe, and two amounts are changed through dialogs. A test brew
 * runs back to idle, then the test saves, visits the machine test screen and goes Back. After a
 * config reload, the changed amounts must read back.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tordenia.coffeemain.DeviceManager.MACHINE_STATE;
import com.tordenia.forthlib.Recipe;

import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;

/** The recipe editor, reached as a user finds a recipe on "Recipe (new)". */
public class RecipeDrinkNewSettingTest extends RecipeScreens {
    /** "Recipe (new)": filter by a material, More on the recipe left, edit it in the editor. */
    @Test
    public void filterMoreEditTestBrewAndSaveSurviveABoot() throws Exception {
        Activity list = open("Recipe (new)");
        list.findViewById(R.id.filter_enable).performClick();
        View filter = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Each filter row's label and checkbox are fetched with the same index m. nth returns null
        // past the last label, which ends the loop.
        for (int m = 0; nth(filter, R.id.txtCheckValue, new int[] {m}) != null; m++) {
            if (((TextView) nth(filter, R.id.txtCheckValue, new int[] {m})).getText().toString().equals("Powder 2")) {
                ((CheckBox) nth(filter, R.id.cbEnable, new int[] {m})).setChecked(true); // the material to show
            }
        }
        filter.findViewById(R.id.filter_apply).performClick();
        // With only Powder 2 checked, Pink Milk is the single row left, so there is no row at
        // index 1.
        assertEquals(PINK, ((TextView) nth(list, R.id.drink1ProductCode, 0)).getText().toString());
        assertNull(nth(list, R.id.drink1ProductCode, 1));

        nth(list, R.id.drinkMore, 0).performClick();
        Activity editor = next();
        assertSame(rp(PINK), RecipeSettingNew.rp_select);
        assertEquals(PINK, ((TextView) editor.findViewById(R.id.product_code_full)).getText().toString());
        // Powder row 1 and syrup row 2 are the entries checked through getListNoId(1) and
        // getListNoId(2) after the reload. Each tap opens a number dialog that answer fills in and
        // confirms.
        nth(editor, R.id.ex_PowderGramText, 1).performClick();
        answer("25");
        nth(editor, R.id.ex_syrupGramText, 2).performClick();
        answer("18");

        editor.findViewById(R.id.ex_brewNow).performClick();
        // Null confirms the brew dialog without typing anything. Clearing the states below means
        // only states reached after this tap can satisfy the wait.
        answer(null);
        run.states.clear();
        // The brewing state must have been seen and the machine be back at idle within 60 s, so
        // the save that follows does not overlap a running brew.
        assertTrue(run.until(60, () -> run.states.contains("MACHINE_STATE_BREW_MODE_3_BREWING")
                && DeviceManager.getInstance().getMachineState() == MACHINE_STATE.MACHINE_STATE_IDLE));

        editor.findViewById(R.id.save_now_flash).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        editor.findViewById(R.id.bt_go_machine_test).performClick();
        assertTrue(next() instanceof MachineTest);
        // the machine's stock pass changes the recipe's runtime state (out of stock at the open); Back after Save closes without asking
        assertTrue(rp(PINK).disable);
        Recipe.getInstance().RecipeSetMaterialAllEnable();
        // After the reset, any dialog the Back tap opened would be the latest, so assertNull
        // checks that Back asked nothing.
        ShadowDialog.reset();
        editor.findViewById(R.id.buttonbackRecipe).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(editor.isFinishing());

        // reload loads the config as at a boot, so the amounts checked come from what
        // save_now_flash stored and not from the objects edited on screen.
        reload();
        assertEquals(25, rp(PINK).getListNoId(1).powderGram);
        assertEquals(18, rp(PINK).getListNoId(2).syrupGram);
    }
}
