/*
 * On the "Recipe" list, checks the sample names and Pink Milk's 0.0 price, then types 39.5 as that
 * price. It opens the recipe through More and returns, and expects the price to survive Back and a
 * config reload.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.TextView;

import com.tordenia.forthlib.Recipe;

import org.junit.Test;

/** "Recipe": the menu and price rows. */
public class RecipeSettingTest extends RecipeScreens {
    @Test
    public void recipeListShowsNamesAndPricesSavesAPriceAndMoreOpensItsRecipe() throws Exception {
        Activity list = open("Recipe");
        assertEquals("Cocoa", ((TextView) nth(list, R.id.drink1Name, 0)).getText().toString());
        assertEquals("Pink Milk", ((TextView) nth(list, R.id.drink1Name, 1)).getText().toString());
        assertEquals("0.0", ((TextView) nth(list, R.id.drink1Price, 1)).getText().toString());
        type(nth(list, R.id.drink1Price, 1), "39.5");

        nth(list, R.id.drinkMore, 1).performClick();
        Activity editor = next();
        // More binds the editor to the very object the recipe store returns for Pink Milk, not a
        // copy.
        assertSame(rp(PINK), RecipeSettingNew.rp_select);
        editor.findViewById(R.id.buttonbackRecipe).performClick();

        backAndBootAgain(list);
        assertEquals(39.5f, rp(PINK).cashPrice, 0f);
    }
}
