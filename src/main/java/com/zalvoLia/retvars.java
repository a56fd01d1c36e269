/*
 * Pairs a type code, RETURN_INT or RETURN_STRING, with int and string slots.
 */
package com.zalvoLia;

public class retvars {

	static public int RETURN_INT = 1;
	static public int RETURN_STRING = 2;
	

	int type;
	int ivalue;
	String value;
}
