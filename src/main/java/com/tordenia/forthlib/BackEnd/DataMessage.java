/*
 * Holds one parsed message, a command word and named string parameters, which DataTranslate and
 * MPT.TranslateS fill in and callers read back through GetParam.
 */
package com.tordenia.forthlib.BackEnd;

import java.util.HashMap;
import java.util.Map;

//******************************************************************************
//
// DataMessage Class
//
//******************************************************************************

public class DataMessage {
    public DataMessage() {
        cmd = new String("\"UNKNOWN\"");
        params = new HashMap<String, String>();
    }

    String cmd;
    Map<String, String> params;

    /**
     * Missing keys come back as "" rather than null, so a missing key looks the same as an empty
     * value.
     */
    public String GetParam(String key) {
        String value = params.get(key);

        if (value ==  null)
            return "";

        return value;
    }
}
