/*
 * Parses command lines of the form "cmd k1=v1, k2=v2" in two ways: the static Translate fills the
 * nested DataMsg, and the instance TranslateS fills a DataMessage. Both use the same
 * split-and-rejoin steps, and both return 0 on success or -1 when the line has no space.
 * Test_Translate runs Translate on a fixed line and prints whether the result matches the expected
 * text. No state is kept between calls; each call resets the message it is given.
 */
package com.tordenia.forthlib.BackEnd;

import com.tordenia.forthlib.libcommon.Utility;

import java.util.HashMap;
import java.util.Map;

//******************************************************************************
//
// MPT
//
//******************************************************************************
@SuppressWarnings("ALL")
public class MPT {
    /**
     * Same layout as DataMessage, used by the static Translate and Test_Translate.
     */
    static class DataMsg {
        public DataMsg() {
            cmd = new String("\"UNKNOWN\"");
            params = new HashMap<String, String>();
        }

        /**
         * The field initializer runs before the constructor body, so cmd ends up as "\"UNKNOWN\""
         * rather than empty.
         */
        String cmd = "";
        Map<String, String> params;

        public String GetParam(String key) {
            String value;

            // The catch turns a null params map, which makes get throw, into "".
            try {
                value = params.get(key);
            } catch (Exception e) {
                return "";
            }

            if (value == null)
                return "";

            return value;
        }
    }

    /**
     * Returns 0 whenever the line has a space, even if no key=value pair was found; dm is
     * overwritten in every case.
     */
    public static int Translate(String mpt, DataMsg dm) {
        String[] strSlice0;

        dm.cmd = new String("\"UNKNOWN\"");
        dm.params = new HashMap<String, String>();

        strSlice0 = mpt.split(" ", 2);
        if (strSlice0.length != 2) {
            Utility.printDebug("mpt wrong fmt '" + mpt + "'");
            return -1;
        }
        dm.cmd = strSlice0[0];

        String[] strSlice1 = strSlice0[1].split(",");
        String last_p = new String();
        for (String v : strSlice1) {
            String[] strSlice2 = v.split("=", 2);
            if (strSlice2.length == 2) {
                String value;
                String[] valueSlice;
                Boolean isString = false;
                Boolean isComma = false;
                Boolean isFloat = false;

                last_p = strSlice2[0].trim();
                int tmplen = strSlice2[1].length();
                // The number of characters the trim removed, 2 or 1, sets isString or isComma.
                value = Utility.trimStringByString(strSlice2[1], "\"");
                if ((tmplen - value.length()) == 2)
                    isString = true;
                else if ((tmplen - value.length()) == 1)
                    isComma = true;

                valueSlice = value.split("\\.");
                if (valueSlice.length == 2) {
                    try {
                        int i1 = Integer.parseInt(valueSlice[0]);
                        int i2 = Integer.parseInt(valueSlice[1]);
                    } catch (Exception e) {
                        isFloat = true;
                    }
                }

                if (isString)
                    dm.params.put(last_p, value);
                else if (isComma)
                    dm.params.put(last_p, value);
                else if (isFloat)
                    dm.params.put(last_p, value);
                else
                    dm.params.put(last_p, value);
            } else {
                // Pieces without "=" are appended to the last key with a comma; a later pair with
                // the same key replaces the whole value, since put overwrites.
                String tmp = dm.GetParam(last_p);
                dm.params.put(last_p, tmp + "," + Utility.trimStringByString(v, "\""));
            }
        }
        return 0;
    }

    /**
     * Prints OK, or both the actual and the expected text, through printDebug and returns nothing,
     * so the result shows only in the debug output.
     */
    public static void Test_Translate() {
        int ret1;
        String result1, mpt, tmp;
        // translate command
        DataMsg dm = new DataMsg();
        // Translate splits this into cmd "cmd" and seven comma pieces, with p2 taking four of
        // them. So p2 rebuilds to 1,2,3,4, and the absent p5 reads as "".
        mpt = "cmd p1=\"Hello\", p2=\"1,2,3,4\", p3=1, p4=2.3";
        ret1 = Translate(mpt, dm);
        result1 = Integer.toString(ret1);
        result1 += "|cmd=" + dm.cmd;
        result1 += "|p1=" + dm.GetParam("p1");
        result1 += "|p2=" + dm.GetParam("p2");
        result1 += "|p3=" + dm.GetParam("p3");
        result1 += "|p4=" + dm.GetParam("p4");
        result1 += "|p5=" + dm.GetParam("p5");
        tmp = "0|cmd=cmd|p1=Hello|p2=1,2,3,4|p3=1|p4=2.3|p5=";
        if (Utility.strcmp(result1, tmp)) {
            Utility.printDebug("Test_Translate: OK");
        } else {
            Utility.printDebug("Test_Translate: ERROR => '" + result1 + "'");
            Utility.printDebug("Test_Translate: ERROR => '" + tmp + "'");
        }

        // strcmp
        if (Utility.strcmp(null, null)) {
            Utility.printDebug("Test_Translate: OK2");
        } else {
            Utility.printDebug("Test_Translate: ERROR2");
        }
    }

    /**
     * Same steps as Translate but on a DataMessage; it reads no MPT fields, yet as an instance
     * method it needs an MPT object.
     */
    public int TranslateS(String mpt, DataMessage dm) {
        String value;
        String[] valueSlice;
        Boolean isString;
        Boolean isComma;
        Boolean isFloat;
        int tmplen;

        // Reset first, so a -1 return leaves cmd as "\"UNKNOWN\"" and an empty map.
        dm.cmd = new String("\"UNKNOWN\"");
        dm.params = new HashMap<String, String>();

        String[] strSlice0 = mpt.split(" ", 2);
        if (strSlice0.length != 2) {
            Utility.printDebug("mpt wrong fmt '" + mpt + "'");
            return -1;
        }
        dm.cmd = strSlice0[0];

        String[] strSlice1 = strSlice0[1].split(",");
        String last_p = new String();
        for (String v : strSlice1) {
            String[] strSlice2 = v.split("=", 2);
            if (strSlice2.length == 2) {
                isString = false;
                isComma = false;
                isFloat = false;

                last_p = strSlice2[0].trim();
                tmplen = strSlice2[1].length();
                value = Utility.trimStringByString(strSlice2[1], "\"");
                if ((tmplen - value.length()) == 2)
                    isString = true;
                else if ((tmplen - value.length()) == 1)
                    isComma = true;
                valueSlice = value.split("\\.");
                if (valueSlice.length == 2) {
                    try {
                        int i1 = Integer.parseInt(valueSlice[0]);
                        int i2 = Integer.parseInt(valueSlice[1]);
                    } catch (Exception e) {
                        isFloat = true;
                    }
                }
                if (isString)
                    dm.params.put(last_p, value);
                else if (isComma)
                    dm.params.put(last_p, value);
                else if (isFloat)
                    dm.params.put(last_p, value);
                else
                    dm.params.put(last_p, value);
            } else {
                String tmp = dm.GetParam(last_p);
                dm.params.put(last_p, tmp + "," + Utility.trimStringByString(v, "\""));
            }
        }
        return 0;
    }
}
