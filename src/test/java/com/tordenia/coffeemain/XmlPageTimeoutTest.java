package com.tordenia.coffeemain;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start page's Timeout counts down on the ready screen and then runs its EventTimeout (a class of its own: one boot per JVM). */
@RunWith(RobolectricTestRunner.class)
public class XmlPageTimeoutTest {
    @Test
    public void timeoutRunsItsEventAfterItsTime() throws Exception {
        StartProgram.Run run = XmlPageTest.boot(XmlPageTest.page("Welcome", "<Timeout>3000</Timeout>\n<EventTimeout>\nopen \"" + XmlPageTest.XML + "third.xml\"\n</EventTimeout>\n"));
        long shown = System.currentTimeMillis();
        assertTrue(run.until(10, () -> XmlPageTest.shows(run, "Third")));
        assertTrue(System.currentTimeMillis() - shown > 2000);
    }
}
