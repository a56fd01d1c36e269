/*
 * Holds one command word and its key/value parameters; GetParam returns "" for an absent key.
 */
package com.zalvoLia.Net;

import java.util.HashMap;
import java.util.Map;

public class DataMessage {
	String cmd = new String("\"UNKNOWN\"");
	Map<String, String> params = new HashMap<String, String>();
	
	public String GetParam(String key){
		String value = params.get(key);
		if(value == null)
			return "";
		else
			return value;
	}
}
