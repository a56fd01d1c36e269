/*
 * Renames the first topping row to Pearl, opens its More screen and picks Powder 2 as the first
 * step's material from a picker that must also offer Ice and Syrup 1. It then boots again and
 * checks that both edits are held in Recipe.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tordenia.forthlib.Recipe;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** "Topping": a topping row, and its first step's material picked under More right after the boot. */
public class ToppingSettingTest extends RecipeScreens {
    @Test
    public void toppingEditSurvivesABoot() throws Exception {
        Activity list = open("Topping");
        type(nth(list, R.id.toppingNameThai, 0), "Pearl");
        nth(list, R.id.toppingMore, 0).performClick();
        Activity steps = next();
        nth(steps, R.id.ex_material1ID, 0).performClick();
        List<CharSequence> materials = Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        assertTrue(materials.toString(), materials.contains("Ice") && materials.contains("Syrup 1"));
        // The item is found by its label, so the test doesn't depend on where Powder 2 sits in the
        // list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(materials.indexOf("Powder 2"));
        steps.findViewById(R.id.buttonbackRecipe).performClick();

        backAndBootAgain(list);
        assertEquals("Pearl", Recipe.getInstance().GetToppingListByIndex(0).name);
        // 1041 is the material path ID the test expects the Powder 2 pick to be stored as.
        assertEquals(1041, Recipe.getInstance().GetToppingListByIndex(0).getListNoId(0).materialPathID);
    }
}
