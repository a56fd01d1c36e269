/*
 * Sends the console command rp-open with Pink Milk's code through RemoteManagement and expects
 * "OK". It then checks that the next screen is the recipe editor showing that product code.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.tordenia.forthlib.RemoteManagement;

import org.junit.Test;

/** The console's rp-open: the menu opens the editor on that recipe. */
public class RecipeOpenFromConsoleTest extends RecipeScreens {
    @Test
    public void consoleRpOpenOpensTheEditorOnThatRecipe() throws Exception {
        assertEquals("OK", RemoteManagement.getInstance().processCommand("rp-open " + PINK));
        Activity editor = next();
        assertTrue(editor instanceof RecipeDrinkNewSetting);
        assertEquals(PINK, ((TextView) editor.findViewById(R.id.product_code_full)).getText().toString());
    }
}
