/*
 * Tests Recipe lookups, copying, editing and menu moves against a small menu loaded before each
 * test. The menu holds Latte (MAIN) with one step, one topping set and a submenu SUB, plus a
 * second product OTHER with no steps. Recipe is a singleton, so the reload before each test keeps
 * one test's changes from reaching the next.
 */
package com.tordenia.forthlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tordenia.forthlib.Recipe.RECIPE_DATA_TYPE_E;
import com.tordenia.forthlib.Recipe.recipes;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipeTest {
    static final String MAIN = "12-01-01-0001";
    static final String SUB = "12-01-02-0001";
    static final String OTHER = "12-02-01-0001";
    /**
     * Not in the loaded menu, so copy can create it.
     */
    static final String NEW = "12-01-01-0009";

    Recipe rc = Recipe.getInstance();

    @Before
    public void load() {
        new File("/mnt/sdcard").mkdirs();
        String step = "{\"isUse\":true,\"materialPathId\":1047,\"powderGram\":20}";
        String top = "{\"isUse\":true,\"ListGroupID\":[5,0],\"groupID\":\"5\",\"defaultIDSelect\":7}";
        rc.loadConfig("[{\"id\":1,\"isUse\":true,\"productCode\":\"" + MAIN + "\",\"name\":\"Latte\","
                + "\"recipes\":[" + step + "],\"ToppingSet\":[" + top + "],"
                + "\"SubMenu\":[{\"id\":2,\"isUse\":true,\"productCode\":\"" + SUB + "\",\"recipes\":[" + step + "]}]},"
                + "{\"id\":3,\"isUse\":true,\"productCode\":\"" + OTHER + "\",\"recipes\":[],\"SubMenu\":[]}]");
    }

    @Test
    public void productCodeLookupKeepsMainAndSubmenuApart() {
        recipes main = rc.getDataWithProductCode(MAIN, RECIPE_DATA_TYPE_E.RECIPE_MAIN_MENU_E);
        recipes sub = rc.getDataWithProductCode(SUB, RECIPE_DATA_TYPE_E.RECIPE_SUB_MENU_E);
        assertSame(main.submenu.get(0), sub);
        // Each typed lookup finds a code only at its own level. The untyped lookup searches both
        // levels, and getRootRecipeWithProductCode gives the main menu holding the submenu.
        assertNull(rc.getDataWithProductCode(SUB, RECIPE_DATA_TYPE_E.RECIPE_MAIN_MENU_E));
        assertNull(rc.getDataWithProductCode(MAIN, RECIPE_DATA_TYPE_E.RECIPE_SUB_MENU_E));
        assertSame(sub, rc.getDataWithProductCode(SUB));
        assertSame(main, rc.getRootRecipeWithProductCode(SUB));
        assertNull(rc.getDataWithProductCode("12-09-09-0009"));
    }

    @Test
    public void copyCommandClonesDeeplyAndRefusesAnExistingCode() {
        int count = rc.GetRecipeCount();
        // Command form: rp, the source code, copy and the new code; it adds one recipe with a new
        // id.
        Recipe.__recipe_cmd_cli(new String[]{"rp", MAIN, "copy", NEW}, null);
        recipes src = rc.getDataWithProductCode(MAIN);
        recipes cp = rc.getDataWithProductCode(NEW);
        assertEquals(count + 1, rc.GetRecipeCount());
        assertTrue(cp.id != src.id);

        // Changing the copy's step and topping group must leave the source as it was, which shows
        // the lists and the ListGroupID array were copied.
        cp.getListNoId(0).materialPathID = 1070;
        cp.toppingID.get(0).ListGroupID[0] = 9;
        assertEquals(1047, src.getListNoId(0).materialPathID);
        assertEquals(5, src.toppingID.get(0).ListGroupID[0]);

        String ret = Recipe.__recipe_cmd_cli(new String[]{"rp", OTHER, "copy", NEW}, null);
        assertTrue(ret, ret.contains("Error"));
        // Creating a code that already exists gives null and adds nothing.
        assertNull(rc.CreateDataWithProductCode(MAIN));
        assertEquals(count + 1, rc.GetRecipeCount());
    }

    @Test
    public void editedCloneIsComparedAndSavedInPlace() {
        recipes at = rc.getDataWithProductCode(MAIN);
        recipes edit = rc.CloneAll(at);
        // the editor reads all its rows through getListNoId, padding the clone with blank steps
        for (int l = 0; l < 30; l++) edit.getListNoId(l);
        assertTrue(rc.Equals(at, edit));

        edit.getListNoId(0).powderGram = 25;
        assertFalse(rc.Equals(at, edit));
        // Save copies the edit into the existing object at; the later change to edit shows that at
        // shares none of edit's objects.
        rc.Save(at, edit);
        assertEquals(25, at.getListNoId(0).powderGram);
        assertTrue(rc.Equals(at, edit));

        edit.getListNoId(0).powderGram = 30;
        assertEquals(25, at.getListNoId(0).powderGram);
    }

    @Test
    public void menusAreSwappedAndMovedIntoASubmenu() {
        recipes main = rc.getDataNoId(0);
        recipes other = rc.getDataNoId(1);
        rc.SwapMenu(0, 1);
        assertSame(other, rc.getDataNoId(0));
        // An index past the end leaves the order as it was, so main stays at 1.
        rc.SwapMenu(0, 15);
        assertSame(main, rc.getDataNoId(1));

        // submenu-apply moves other into main's submenu after SUB, which leaves one top-level
        // menu.
        Recipe.MoveRecipe(other.id, 0, "submenu-apply", main.id);
        assertEquals(1, rc.GetRecipeCount());
        assertSame(other, main.submenu.get(1));
    }
}
