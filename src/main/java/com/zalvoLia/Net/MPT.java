/*
 * Holds three copies of one line parser. Translate fills the nested DataMsg and returns 0 or -1,
 * TranslateS does the same for a DataMessage, and Test_Translate runs Translate on a sample line
 * and logs whether the result matches an expected string.
 */
package com.zalvoLia.Net;

import com.zalvoLia.Utility;

import java.util.HashMap;
import java.util.Map;

public class MPT {
	/**
	 * Local twin of DataMessage; each parse call replaces both of its fields.
	 */
	static class DataMsg{
		String cmd = "";
		Map<String, String> params;
		
		public DataMsg(){
			this.cmd = new String("\"UNKNOWN\"");
			this.params = new HashMap<String, String>();
		}
		
		public String GetParam(String key){
			String value;
			// A null params map throws here and is reported as "", just like a missing key.
			try {
				value = this.params.get(key);
			} catch (Exception e) {
				return "";
			}
			if(value == null)
				return "";
			else
				return value;
		}
	}
	
	/**
	 * Returns -1 only when the line has no space, and 0 otherwise, even if no piece contains "=".
	 */
	public static int Translate(String mpt, DataMsg dm){
		dm.cmd = new String("\"UNKNOWN\"");
		dm.params = new HashMap<String, String>();
		String[] strSlice0 = mpt.split(" ", 2);
		String last_p;
		boolean isString;
		boolean isComma;
		boolean isFloat;
		
		if( strSlice0.length != 2){
			Utility.printDebug("mpt wrong fmt '"+mpt+"'");
			return -1;
		}
		
		dm.cmd = strSlice0[0];
		String[] strSlice1 = strSlice0[1].split(",");
		// last_p starts empty, so a first piece without "=" is stored under the empty key; for
		// "cmd " that key gets the value ",".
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
				// The number of quote characters stripped sets the flag: two for "Hello", one for
				// a fragment such as "1 that opens a quoted list.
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
				
				// Every branch stores the same stripped value, so the flags do not change params;
				// a repeated key overwrites its earlier value.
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
				// For p2="1,2,3,4" the value grows 1, then 1,2, then 1,2,3, and finally 1,2,3,4
				// once the closing quote of the last piece is stripped.
				String tmp = dm.GetParam(last_p);
				dm.params.put(last_p, tmp+","+Utility.trimStringByString(v,"\""));
			}
		}
		
		return 0;
	}
	
	public static void Test_Translate(){
		DataMsg dm = new DataMsg();
		String mpt = "cmd p1=\"Hello\", p2=\"1,2,3,4\", p3=1, p4=2.3";
		int ret1 = Translate(mpt, dm);
		String result1 = Integer.toString(ret1);
		result1 += "|cmd="+dm.cmd;
		result1 += "|p1="+dm.GetParam("p1");
		result1 += "|p2="+dm.GetParam("p2");
		result1 += "|p3="+dm.GetParam("p3");
		result1 += "|p4="+dm.GetParam("p4");
		result1 += "|p5="+dm.GetParam("p5");
		// p5 was never set, so GetParam yields ""; p4=2.3 keeps its text form.
		String tmp = "0|cmd=cmd|p1=Hello|p2=1,2,3,4|p3=1|p4=2.3|p5=";
		if( Utility.strcmp(result1, tmp) )
			Utility.printDebug("Test_Translate: OK");
		else{
			Utility.printDebug("Test_Translate: ERROR => '"+result1+"'");
			Utility.printDebug("Test_Translate: ERROR => '"+tmp+"'");
		}
		
		// Also expects Utility.strcmp to count two nulls as equal.
		if( Utility.strcmp(null, null) )
			Utility.printDebug("Test_Translate: OK2");
		else
			Utility.printDebug("Test_Translate: ERROR2");
		
	}


	///////////////////////////////////////////
	/// 以下為簡易型 DataMessage 轉換機制
	///////////////////////////////////////////
	public int TranslateS(String mpt, DataMessage dm){
		dm.cmd = new String("\"UNKNOWN\"");
		dm.params = new HashMap<String, String>();
		String[] strSlice0 = mpt.split(" ", 2);
		String last_p;
		boolean isString;
		boolean isComma;
		boolean isFloat;
		
		if( strSlice0.length != 2){
			Utility.printDebug("mpt wrong fmt '"+mpt+"'");
			return -1;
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
				String tmp = dm.GetParam(last_p);
				dm.params.put(last_p, tmp+","+Utility.trimStringByString(v,"\""));
			}
		}
		
		return 0;
	}

}
