/*
 * Boots the program on freshly laid sample data plus one enabled status file, one skeleton page
 * and a layout table with a single coffee group. It then stands in for the system by running the
 * generator service that the boot started, and checks the page it wrote. The order layData, write,
 * start matters, because layData empties the data root and would remove anything written before
 * it.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taldemex.xmlgenerator.XmlGeneratorService;
import com.taldemex.xmlgenerator.XmlGeneratorServiceTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuGeneratorBootTest {
    /**
     * Parent directories are made first so that nested paths such as taldemex_project/menu/... can
     * be written into the freshly laid tree. An existing file at the path is replaced.
     */
    static void write(String path, String text) throws Exception {
        File f = new File(StartProgram.DATA, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The boot starts the generator, which writes the page of the one menu group. */
    @Test
    public void bootGeneratesTheMenuPage() throws Exception {
        StartProgram.layData(true);
        write("status/01-01-01-0001", "Enable\n");
        write("taldemex_project/menu/page_coffee.skt", "<Page>\n<?hurr #generate_layout=menu_new_v2 ?>\n</Page>\n");
        // One drink row sits between the coffee group line and the end group line, and it carries
        // 01-01-01-0001, the code whose status file was enabled above.
        write("taldemex_project/menu/new-layout.tsv", "header\n"
                + "Name=coffee,file=page_coffee.skt\n"
                + "Latte TH\tLatte\tนม\tMilk coffee\t01-01-01-0001\t-\t-\n"
                + "Name=end,file=page_end.skt\n");
        new StartProgram.Run().start(MainActivity.class);

        // the system's part: it runs the service the boot started
        Intent started;
        // Robolectric queues every service the boot started, and this loop takes them in order,
        // skipping the others until it reaches the generator. If the queue runs dry first,
        // assertNotNull fails rather than dereferencing null.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("generator not started", started);
        } while (!started.getComponent().getClassName().equals(XmlGeneratorService.class.getName()));
        // Under Robolectric nothing runs the started service, so the captured intent is handed
        // over to be run here.
        XmlGeneratorServiceTest.start(started);

        String page = new String(Files.readAllBytes(new File(StartProgram.DATA, "taldemex_project/xml/page_coffee.xml").toPath()),
                StandardCharsets.UTF_8);
        // The generated page is the failure message, so a failed run shows what was written.
        assertTrue(page, page.contains("FrameScroll") && page.contains("01-01-01-0001"));
    }
}
