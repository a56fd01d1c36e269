/*
 * A Robolectric test driven by the layout_ids.txt resource. Each line names a layout, optionally
 * followed by an id and a view class. Each layout is inflated once under the app theme, and every
 * listed id must be found and must be an instance of its class. All mismatches are gathered into a
 * single failure. Afterwards a few drawables must decode and the ingredient array must hold its
 * five names.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout the code names inflates, and holds each id the code looks up in it, of the class it is cast to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Maps a class name from the file to a class. View, ViewGroup and PieChart are special cases;
     * any other name is looked up in android.widget, and an unknown one throws
     * ClassNotFoundException.
     */
    static Class<?> viewClass(String name) throws ClassNotFoundException {
        switch (name) {
            case "View": return View.class;
            case "ViewGroup": return android.view.ViewGroup.class;
            case "PieChart": return Class.forName("com.github.mikephil.charting.charts.PieChart");
            default: return Class.forName("android.widget." + name);
        }
    }

    @Test
    public void layoutsInflateWithTheirIdsAndArtDecodes() throws Exception {
        // The theme wrapper lets layouts that use theme attributes inflate.
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        Map<String, View> roots = new HashMap<>();
        List<String> errors = new ArrayList<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/layout_ids.txt"), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            // p[0] is the layout name, and p[1] and p[2] exist only on lines that name an id.
            String[] p = line.split(" "); // layout [id class]
            // Each layout is inflated once and then reused for all of its id lines.
            View root = roots.get(p[0]);
            if (root == null) {
                // The layout and id names are resolved through R fields by reflection, so a name
                // missing from R throws NoSuchFieldException instead of being collected.
                root = inflater.inflate(R.layout.class.getField(p[0]).getInt(null), null);
                roots.put(p[0], root);
                shadowOf(Looper.getMainLooper()).idle(); // lets the app's ANR watchdog see a live main thread
            }
            // A line holding only a layout checks only that the layout inflates.
            if (p.length == 1) {
                continue;
            }
            View v = root.findViewById(R.id.class.getField(p[1]).getInt(null));
            if (v == null || !viewClass(p[2]).isInstance(v)) {
                // Collected instead of asserted, so one run reports every bad id.
                errors.add(line + " -> " + v);
            }
        }
        assertTrue(errors.toString(), errors.isEmpty());
        for (int bitmap : new int[]{R.drawable.page_landscape, R.drawable.background2, R.drawable.icebackground,
                R.drawable.sodabackground, R.mipmap.coffeeui_item_type_unknown}) {
            // decodeResource returns null for a resource it cannot decode.
            assertNotNull(BitmapFactory.decodeResource(ctx.getResources(), bitmap));
        }
        assertArrayEquals(new String[]{"Bean", "Leaves", "Powder", "Soda", "Syrup"},
                ctx.getResources().getStringArray(R.array.ingredient_array));
    }
}
