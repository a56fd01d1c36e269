package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tordenia.forthlib.Recipe;

import org.junit.Test;

/** "Topping": a topping row. */
public class ToppingSettingTest extends RecipeScreens {
    @Test
    public void toppingEditSurvivesABoot() throws Exception {
        Activity list = open("Topping");
        type(nth(list, R.id.toppingNameThai, 0), "Pearl");
        backAndBootAgain(list);
        assertEquals("Pearl", Recipe.getInstance().GetToppingListByIndex(0).name);
    }
}
