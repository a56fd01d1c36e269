/*
 * Edits the "Recipe (new)" list itself: the name filter, two prices, an Offline status and a new
 * recipe row. After Back and a config reload, it checks which edits were kept.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.tordenia.forthlib.Recipe;

import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;

/** "Recipe (new)": the list's own edits. */
public class RecipeSettingNewTest extends RecipeScreens {
    /**
     * A view counts as shown only if it and every View above it are VISIBLE. The walk stops at the
     * first parent that is not a View.
     */
    static boolean shown(View v) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    @Test
    public void recipeNewPriceStatusAndNewRecipeSurviveABoot() throws Exception {
        Activity list = open("Recipe (new)");
        // the name filter matches whatever the case of the typed name
        type(list.findViewById(R.id.filter_by_name), "Pink");
        // Row 0 is Cocoa and row 1 is Pink Milk. Typing "Pink" must hide Cocoa's row and keep Pink
        // Milk's.
        assertTrue(shown(nth(list, R.id.drink1ProductCode, 1)));
        assertFalse(shown(nth(list, R.id.drink1ProductCode, 0)));
        type(list.findViewById(R.id.filter_by_name), "");
        type(nth(list, R.id.drink1Price, 0), "45");
        // "abc" is not a number, and after the reload Pink Milk's cash price is expected to be 0.
        type(nth(list, R.id.drink1Price, 1), "abc");
        nth(list, R.id.drink1Enable, 1).performClick();
        // Item 1 of the status dialog is Offline, which the reload later reads back as inUse
        // false.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // Offline
        list.findViewById(R.id.bt_recipe_add_menu).performClick();
        answer("12-01-02-0002");
        list = next(); // the screen opens again with the new row
        assertEquals("12-01-02-0002", ((TextView) nth(list, R.id.drink1ProductCode, 2)).getText().toString());

        backAndBootAgain(list);
        assertEquals(45f, rp(COCOA).cashPrice, 0f);
        assertEquals(0f, rp(PINK).cashPrice, 0f);
        assertFalse(rp(PINK).inUse);
        assertTrue(rp("12-01-02-0002") != null);
    }
}
