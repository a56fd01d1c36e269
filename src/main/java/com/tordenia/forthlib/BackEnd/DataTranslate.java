/*
 * Parses a text line made of a command followed by comma-separated key=value pairs into the
 * DataMessage passed to the constructor. It records in isOK whether the line had both a command
 * and a remainder. All the work happens in the constructor, so afterwards the object is only read
 * for isOK.
 */
package com.tordenia.forthlib.BackEnd;

import com.tordenia.forthlib.libcommon.Utility;

import java.util.HashMap;

//******************************************************************************
//
// DataTranslate Class
//
//******************************************************************************
@SuppressWarnings("ALL")
public class DataTranslate {

    // Constructor
    public DataTranslate(String mpt, DataMessage dm) {
        String[] strSlice0;

        // The message is reset first, so after a malformed line it holds cmd "\"UNKNOWN\"", quotes
        // included, and no parameters.
        dm.cmd = new String("\"UNKNOWN\"");
        dm.params = new HashMap<String, String>();

        // Only the first space separates the command; a line with no space, such as "ping", yields
        // one piece and isOK false.
        strSlice0 = mpt.split(" ", 2);
        if (strSlice0.length != 2) {
            Utility.printDebug("mpt wrong fmt '" + mpt + "'");
            isOK = false;
            return;
        }
        dm.cmd = strSlice0[0];

        String[] strSlice1 = strSlice0[1].split(",");
        // Starts empty, so a leading piece with no "=" lands under key "": "cmd x" stores ",x"
        // there.
        String last_p = new String();
        for (String v : strSlice1) {
            String[] strSlice2 = v.split("=", 2);
            if (strSlice2.length == 2) {
                String value;
                String[] valueSlice;
                Boolean isString = false;
                Boolean isComma = false;
                Boolean isFloat = false;

                // Keys are trimmed because each piece after a comma keeps its leading space.
                last_p = strSlice2[0].trim();
                int tmplen = strSlice2[1].length();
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
                // A piece without "=" is text that the comma split broke off the previous value,
                // and it is rejoined here: in p2="1,2,3,4" the value is split into four pieces and
                // rebuilt as 1, then 1,2, then 1,2,3, then 1,2,3,4.
                String tmp = dm.GetParam(last_p);
                dm.params.put(last_p, tmp + "," + Utility.trimStringByString(v, "\""));
            }
        }

        // set flag
        isOK = true;
    }

    public boolean isOK;
}
