/*
 * Parses a line of the form "command key=value, key=value" into the given DataMessage and records
 * success in isOK. The line is split at its first space and the rest at commas. Comma pieces that
 * lack "=" are appended to the previous key's value, which rebuilds quoted lists.
 */
package com.zalvoLia.Net;

import com.zalvoLia.Utility;

import java.util.HashMap;

public class DataTranslate {
	public boolean isOK = false;
	
	public DataTranslate(String mpt, DataMessage dm){
		dm.cmd = new String("\"UNKNOWN\"");
		dm.params = new HashMap<String, String>();
		String[] strSlice0 = mpt.split(" ", 2);
		String last_p;
		boolean isString;
		boolean isComma;
		boolean isFloat;
		
		// With no space there is no parameter part, so cmd keeps the quoted UNKNOWN placeholder
		// and params stays empty.
		if( strSlice0.length != 2){
			Utility.printDebug("mpt wrong fmt '"+mpt+"'");
			this.isOK = false;
			return;
		}
		
		dm.cmd = strSlice0[0];
		String[] strSlice1 = strSlice0[1].split(",");
		last_p = new String();
		for(String v : strSlice1){
			String[] strSlice2 = v.split("=", 2);
			if( strSlice2.length == 2){
				isString = false;
				isComma = false;
				isFloat = false;
				last_p = strSlice2[0].trim();

				int tmplen = strSlice2[1].length();
				String value = Utility.trimStringByString(strSlice2[1],"\"");
				if( (tmplen - value.length())==2 )
					isString = true;
				else if( (tmplen - value.length())==1 )
					isComma = true;
				
				
				String[] valueSlice = value.split("\\.");
				if( valueSlice.length == 2){
					try{
						Integer.parseInt(valueSlice[0]);
						Integer.parseInt(valueSlice[1]);
					}catch (Exception e) {
						isFloat = true;
					}
				}
				
				if(isString)
					dm.params.put(last_p, value);
				else if(isComma)
					dm.params.put(last_p, value);
				else if(isFloat)
					dm.params.put(last_p, value);
				else
					dm.params.put(last_p, value);
			}
			else{
				// For p2="1,2" the pieces are p2="1 and 2", so p2 first becomes 1 and then 1,2.
				String tmp = dm.GetParam(last_p);
				dm.params.put(last_p, tmp+","+Utility.trimStringByString(v,"\""));
			}
		}
		
		this.isOK = true;
	}

}
