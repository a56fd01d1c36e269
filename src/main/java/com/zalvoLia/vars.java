/*
 * A named variable whose value is an int, a double or a string, with vtype 1, 3 or 2 marking
 * which, and 0 for a variable with no value yet. The getters convert between kinds on demand and
 * parse the string when vtype is 2.
 */
package com.zalvoLia;

import android.util.Log;

import java.io.Serializable;

public class vars implements Serializable {
    int vtype;
    int ivalue;
    String value;
    double dvalue;
    String key;
    
	/**
	 * Example: "42" gives ivalue 42 and dvalue 42.0. For "3.5", parseInt fails first, so both stay
	 * 0 and only the string is kept.
	 */
	public vars(String k,String v){
		vtype=2;
		key = k;
		value = v;
		try{
		ivalue = Integer.parseInt(v);
		dvalue = Double.parseDouble(v);
		}
		catch(NumberFormatException ndex){}
	    catch(Exception ndpcex){
	        Log.e("VARS", "INT", ndpcex);
		}
		}
	public vars(String k,int v){
		vtype=1;
		key = k;
		value = null;
		ivalue= v;
		dvalue= v;
		}
	/**
	 * The cast truncates toward zero: 2.9 gives ivalue 2, and -2.9 gives -2.
	 */
	public vars(String k,double v){
		vtype=3;
		key = k;
		value = null;
		ivalue= (int)v;
		dvalue= v;
		}
	public vars(String k){
		vtype=0;
		key = k;
		value = null;
		}
	/**
	 * Setters set vtype to their value's kind, since GetValueInt and GetValueDouble choose their
	 * field by vtype.
	 */
	public void SetValue(String xvalue){
		if(Evaluate.getInstance().debug_eval_flow_if){
			Log.v("EVAL", "SET " + key + " = \"" + xvalue + "\"");
		}
		vtype = 2;
		value = xvalue;
	}

	public void SetValue(int xvalue){
		if(Evaluate.getInstance().debug_eval_flow_if){
			Log.v("EVAL", "SET " + key + " = " + xvalue);
		}
		vtype = 1;
		value = null;
		ivalue = xvalue;
	}
	public void SetValue(double xvalue){
		if(Evaluate.getInstance().debug_eval_flow_if){
			Log.v("EVAL", "SET " + key + " = " + xvalue);
		}
		vtype = 3;
		value = null;
		ivalue = (int)xvalue;
		dvalue = xvalue;
	}
	public String GetValue(){
		// A double var prints dvalue: 2.5 prints "2.5". -99 also makes this print dvalue, so
		// "-99" prints as "-99.0".
		if(ivalue==-99 || vtype==3){
			return("" + dvalue );
		}
		if(value==null)
			return("" + ivalue );
		return("" + value );
	}
	/**
	 * With vtype 2, text that is not a whole number, such as "3.5", throws NumberFormatException
	 * here.
	 */
	public int GetValueInt(){
		if(vtype==1){
			return(ivalue);
		}
		else if(vtype==2){
			return(Integer.parseInt(value));
					}
		if(vtype==3){
			return((int)dvalue);
		}

		return(ivalue);
	}
	public double GetValueDouble(){
		if(vtype==1){
			return((double)ivalue);
		}
		else if(vtype==2){
			return(Double.parseDouble(value));
					}
		if(vtype==3){
			return(dvalue);
		}

		return((double)ivalue);
	}
	public String getValue(){
		return( GetValue());
	}
	public String GetString(){
		return key;
	}
	@Override
	public String toString() {
		return "vars [key=" + key + ", value=" + value + "]";
	}
	/**
	 * Only key and the string slot are compared, so two int vars with the same key are equal
	 * whatever their ivalue.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj!=null){
		vars m = (vars)obj;
		return key.equals( m.key)&&(value == null ? m.value == null : value.equals(m.value));
		}
		return super.equals(obj);
	}
	
	
}
