/*
 * Checks under Robolectric that XmlGeneratorService turns a .skt page template into page XML from
 * a tab-separated menu sheet, and that it logs a reading error and writes no page when the sheet
 * is absent. The static block links /sdcard to /mnt/sdcard before any test runs. write lays files
 * under ROOT, and start launches the service and then polls the shadow log's count of success
 * lines. The test starts the service twice in order, first without the sheet and then with it, so
 * the page is judged only after the second run.
 */
package com.taldemex.xmlgenerator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XmlGeneratorServiceTest {
    static final File ROOT = new File("/sdcard/coffeevending");

    static {
        // the device's /sdcard is a link to /mnt/sdcard, where the machine keeps its data
        try {
            new File("/mnt/sdcard").mkdirs();
            if (!new File("/sdcard").exists()) {
                // The link is made only when /sdcard is absent, because createSymbolicLink throws
                // if the path already exists.
                Files.createSymbolicLink(new File("/sdcard").toPath(), new File("/mnt/sdcard").toPath());
            }
        } catch (Exception e) {
            // Rethrown unchecked because a static initializer cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    static void write(String path, String text) throws Exception {
        File f = new File(ROOT, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static long generated() {
        // Counts the success lines logged so far; start compares this count before and after to
        // tell that a new run has finished.
        return ShadowLog.getLogs().stream().filter(l -> "Generate XML Success!".equals(l.msg)).count();
    }

    /** Starts the service as the system does and waits for its worker to finish generating. */
    public static void start(Intent intent) throws InterruptedException {
        long before = generated();
        Robolectric.buildService(XmlGeneratorService.class, intent).create().startCommand(0, 1);
        // Polls at most 100 times at 100 ms, about 10 s in all. On timeout it returns without
        // error, so the caller's asserts report the failure.
        for (int i = 0; i < 100 && generated() == before; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void generatesPageFromMenuSheetAndReportsMissingSheet() throws Exception {
        new File(ROOT, "taldemex_project/menu/new-layout.tsv").delete();
        File xml = new File(ROOT, "taldemex_project/xml/page_coffee.xml");
        xml.delete();
        write("status/01-01-01-0001", "Enable\n");
        write("taldemex_project/menu/page_coffee.skt", "<Page>\n<?hurr #generate_layout=menu_new_v2 ?>\n</Page>\n");

        // With no sheet, the service must log the reading error and leave the page unwritten.
        start(null);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("TSV reading Error")));
        assertFalse(xml.exists());

        // The sheet has a header, a section naming the template, one tab-separated item row whose
        // last code matches the status file written above, and an end section.
        write("taldemex_project/menu/new-layout.tsv", "header\n"
                + "Name=coffee,file=page_coffee.skt\n"
                + "Latte TH\tLatte\tนม\tMilk coffee\t01-01-01-0001\t-\t-\n"
                + "Name=end,file=page_end.skt\n");
        start(null);
        String page = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(page, page.startsWith("<Page>") && page.contains("FrameScroll") && page.contains("01-01-01-0001"));
    }
}
