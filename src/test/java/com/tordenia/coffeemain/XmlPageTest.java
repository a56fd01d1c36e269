/*
 * Boots the program with XML pages on and a start page of the test's own written to the card, and
 * waits until MainMenu shows it. It then taps buttons found in the view tree and checks what their
 * EventClick scripts did: variables set in xVar, the next page opened, and a CMD statement
 * answered in MenuReady. page builds the XML, boot writes the files and settings before starting,
 * shows searches the window's texts, and button finds the first clickable image.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.common;
import com.zalvoLia.xVar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** xml_enable with a start page of our own: the ready screen runs it on the XML engine's driver 0; a tap runs its script. */
@RunWith(RobolectricTestRunner.class)
public class XmlPageTest {
    /**
     * Directory the pages are written to; boot creates it before writing any page.
     */
    static final String XML = "/mnt/sdcard/coffeevending/taldemex_project/xml/";

    static String page(String text, String more) {
        // An 800x600 page with one text, wrapped in double quotes inside Value, followed by the
        // extra elements given in more.
        return "<Page><Width>800</Width><Height>600</Height>\n<Text><Value>\"" + text + "\"</Value></Text>\n" + more + "</Page>\n";
    }

    /** Boots with xml_enable and the key xml_start_page naming start.xml, to MainMenu showing the start page. */
    static StartProgram.Run boot(String start) throws Exception {
        StartProgram.layData(true);
        new File(XML).mkdirs();
        common.WriteFile_FullPath(XML + "start.xml", start);
        // second.xml and third.xml are written too, so a script's open has a page to reach; a test
        // may overwrite second.xml after the boot.
        common.WriteFile_FullPath(XML + "second.xml", page("Second", ""));
        common.WriteFile_FullPath(XML + "third.xml", page("Third", ""));
        // The keys are saved before loadNative and the run's start, so the boot already sees them.
        common.SaveKey("xml_enable", "1");
        common.SaveKey("xml_start_page", XML + "start.xml");
        StartProgram.loadNative();
        StartProgram.Run run = new StartProgram.Run();
        run.start(MainActivity.class);
        assertTrue(run.states.toString(), run.until(90, () -> run.current() instanceof MainMenu && shows(run, "Welcome")));
        return run;
    }

    static boolean shows(StartProgram.Run run, String text) {
        // Looks for the text wrapped in brackets among the texts collected from the current
        // window's views.
        return StartProgram.texts(run.current().getWindow().getDecorView()).contains("[" + text + "]");
    }

    /**
     * Depth-first search for the first ImageView that has a click listener; gives null when the
     * tree has none.
     */
    static ImageView button(View v) {
        if (v instanceof ImageView && v.hasOnClickListeners()) {
            return (ImageView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageView b = button(((ViewGroup) v).getChildAt(i));
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void tapRunsTheButtonsScriptAndOpensTheNextPage() throws Exception {
        StartProgram.Run run = boot(page("Welcome", "<Button><Width>200</Width><Height>80</Height><EventClick>\n"
                + "var picked = \"latte\"\n"
                + "CMD \"statement\" 0 \"ProductCodeCheck=12-01-01-0001\" 0\n"
                + "open \"ROOT/taldemex_project/xml/second.xml\"\n</EventClick></Button>\n"));
        // the next page's button ends its script without a newline
        common.WriteFile_FullPath(XML + "second.xml", page("Second", "<Button><Width>200</Width><Height>80</Height><EventClick>\n"
                + "var shown = \"second\"</EventClick></Button>\n"));
        button(run.current().getWindow().getDecorView()).performClick();
        assertTrue(run.until(5, () -> shows(run, "Second")));
        assertEquals("latte", xVar.getInstance().getValue("picked"));
        button(run.current().getWindow().getDecorView()).performClick();
        assertTrue(run.until(5, () -> "second".equals(xVar.getInstance().getValue("shown"))));
        // the page's command reached the scheduler, which answered for the product
        assertEquals(Recipe.__menu_disable(Recipe.getInstance().getDataWithProductCode("12-01-01-0001")) ? "NO" : "YES", xVar.getInstance().getValue("MenuReady"));
    }
}
