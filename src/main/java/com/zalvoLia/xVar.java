/*
 * Keeps one process-wide list of named variables, each holding text, an int or a double, and turns
 * expressions into values using that list. Writes go through the Add methods: each takes a
 * one-permit fair semaphore and passes the new entry to UpdateVar. UpdateVar broadcasts the entry
 * as JSON through IntentCore, then overwrites the matching entry's value or appends it. Reads go
 * through getValue and getValueExt, which under the same lock treat quoted text, hex literals and
 * plain or negative integers as literals and otherwise look the name up. getValueExt also answers
 * SystemDate and SystemTime names from the clock, and getInstance gives the single shared
 * instance.
 */
package com.zalvoLia;

import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

public class xVar {
    /**
     * One permit makes it a mutual-exclusion lock, and fairness grants waiting threads in arrival
     * order; it is not reentrant, so a thread holding it that calls another locking method here
     * would wait forever.
     */
    private final Semaphore semaphore = new Semaphore(1, true);
    public static final boolean brewvar_list_intent = true;
    /**
     * Public and replaced by init, so code touching it directly, or calling GetVar, Value,
     * UpdateVar, Print or VarCount, runs without the semaphore.
     */
    public List<vars> var_list = new ArrayList<vars>();
    public static boolean debug_xvar = false;

    private void sendVarList() {
        Gson gson = new Gson();
        IntentCore.SendVarList("com.zalvoLia.var.module.brew",gson.toJson(var_list));
    }

    private void sendUpdateVar(vars var) {
        Gson gson = new Gson();
        // Sent by every UpdateVar before the lookup, so replacing an existing value is broadcast
        // just as adding a new one is.
        IntentCore.SendUpdateVar("com.zalvoLia.var.module.brew.update",gson.toJson(var));
    }

    public void init() {
        // Drops every entry by swapping in a new empty list rather than clearing the old one.
        var_list = new ArrayList<vars>();
    }

    private vars getKey(vars v) {
        for (int i=0;i<var_list.size();i++)
        {
            if (v.key.compareTo(var_list.get(i).GetString())==0)
                return v;
        }
        return null;
    }

    public vars GetVar(String key){
        for (int i=0;i<var_list.size();i++)
        {
            // Match is exact and case-sensitive on the entry name; the first match wins and null
            // means not found.
            if (key.compareTo(var_list.get(i).GetString())==0)
                return var_list.get(i);
        }
        return null;
    }

    /**
     * An entry holds a string, an int or a double. A null string means the int, or for a double
     * var the double, is the value.
     */
    private void setValue(vars src, vars des) {
        // A string source with vtype 3 still copies the string, since the null check comes first.
        if (src.value==null && src.vtype==3)
            des.SetValue(src.dvalue);
        else if (src.value==null)
            des.SetValue(src.ivalue);
        else
            des.SetValue(src.value);
    }

    /**
     * Matches on v.key against each entry's name and copies only the value into the existing
     * entry, so the stored object keeps its identity; returns false for an update and true when v
     * itself is appended.
     */
    public boolean UpdateVar(vars v) {
        sendUpdateVar(v);
        for (int i=0;i<var_list.size();i++)
            if (v.key.compareTo(var_list.get(i).GetString())==0)
            {   setValue(v,var_list.get(i));
                if (v.GetString().equals("MusicVote")) Log.v("XVAR","Save "+v.GetString()+"="+v.GetValue());
                return false;
            }

        var_list.add(v);
        return true;
    }

    public String Value(String va) {
        // Spaces are removed before matching, so " Temp " finds "Temp"; an entry without a string
        // value yields its int as text, and an unknown name yields an empty string.
        String v = va.replace(" ","");
        for (int i=0;i<var_list.size();i++)
            if (v.compareTo(var_list.get(i).GetString())==0)
                if (var_list.get(i).value!=null)
                    return var_list.get(i).value;
                else
                    return ""+var_list.get(i).ivalue;
        return "";
    }

    public retvars ValueExt(String va) {
        retvars retv = new retvars();
        String v = va.replace(" ","");
        // The prefix test is case-sensitive but the sub-name test ignores case, so
        // "SystemDate.DAY" gives the day, while "SystemDate" alone or any other suffix gives the
        // full dd/MM/yyyy date.
        if (v.startsWith("SystemDate")) {
            Date currentTime = Calendar.getInstance().getTime();
            SimpleDateFormat sdf;
            if (v.compareToIgnoreCase("SystemDate.day")==0)
                sdf = new SimpleDateFormat("dd");
            else
            if (v.compareToIgnoreCase("SystemDate.month")==0)
                sdf = new SimpleDateFormat("MM");
            else
            if (v.compareToIgnoreCase("SystemDate.year")==0)
                sdf = new SimpleDateFormat("yyyy");
            else
                sdf = new SimpleDateFormat("dd/MM/yyyy");

            retv.type = retvars.RETURN_STRING;
            retv.value = sdf.format(currentTime);
            return retv;
        } else
        if (v.startsWith("SystemTime")) {
            Date currentTime = Calendar.getInstance().getTime();
            SimpleDateFormat sdf;
            // "HH" is the 24-hour clock, so 13:05 reads as "13:05".
            if (v.compareToIgnoreCase("SystemTime.hour")==0)
                sdf = new SimpleDateFormat("HH");
            else
            if (v.compareToIgnoreCase("SystemTime.minute")==0)
                sdf = new SimpleDateFormat("mm");
            else
            if (v.compareToIgnoreCase("SystemTime.second")==0)
                sdf = new SimpleDateFormat("ss");
            else
                sdf = new SimpleDateFormat("HH:mm");

            retv.type = retvars.RETURN_STRING;
            retv.value = sdf.format(currentTime);
            return retv;
        }

        // Stored names are searched only after both clock prefixes fail, so a stored variable
        // beginning with SystemDate or SystemTime is never returned here.
        for (int i=0;i<var_list.size();i++)
            if (v.compareTo(var_list.get(i).GetString())==0)
                if (var_list.get(i).value!=null) {
                    retv.type = retvars.RETURN_STRING;
                    retv.value = var_list.get(i).value;
                    return retv;
                } else {
                    retv.type = retvars.RETURN_INT;
                    retv.ivalue = var_list.get(i).ivalue;
                    return retv;
                }
        // An unknown name comes back as an empty string typed RETURN_STRING, not as an error.
        retv.type = retvars.RETURN_STRING;
        retv.value = "";
        return retv;
    }

    public void Print() {
        for (int i=0;i<var_list.size();i++)
        {
            vars v = var_list.get(i);
            Log.v("Var","> \""+v.GetString()+"\"="+v.getValue());
        }
    }

    public retvars getValueExt(String express) {
        retvars finals = new retvars();
        try {
            semaphore.acquire(1);
            // Branches are tried in order: a double quote anywhere wins, then "0x" anywhere, then
            // numeric forms, then lookup.
            int isS = express.indexOf("\"");
            int isHex = express.indexOf("0x");
            String skr = "";

            if (isS>=0)
            {
                // The literal is the text between the first two quotes, so "say \"hi\" now" yields
                // hi; without a closing quote indexOf gives -1, substring throws, and the catch
                // logs it while the fresh retvars is returned.
                int n = express.indexOf("\"",isS+1);
                skr = express.substring(isS+1, n);
                finals.type = retvars.RETURN_STRING;
                finals.value = skr;
            }
            else
            if (isHex>=0)
            {
                finals.type = retvars.RETURN_STRING;
                finals.value = express.trim();
            } else
            {
                skr = express.replace(" ","");
                if (skr.matches("^[0-9]*$")) {
                    finals.type = retvars.RETURN_INT;
                    finals.ivalue = Integer.parseInt(express.trim());
                } else
                    if (skr.contains("-"))
                    {
                        String skr2 = skr.substring(skr.indexOf("-")+1);
                        if (skr2.matches("^[0-9]*$")) {
                            finals.type = retvars.RETURN_INT;
                            finals.ivalue = Integer.parseInt(express.trim());
                            if (debug_xvar) Log.v("XVAR","===Nag "+finals.ivalue);
                        }
                    }
                else {
                    // ValueExt takes no lock itself, so calling it here while holding the
                    // semaphore does not block.
                    finals = ValueExt(express);
                }
            }
            
        } catch (Exception ex)
        {
            Log.v("XVAR", "express=" + express);
            Log.v("XVAR", Log.getStackTraceString(ex));
        } finally {
            semaphore.release(1);
        }
        return finals;
    }

    public String getValue(String express) {
        String finals = "";
        try {
            semaphore.acquire(1);
            int isS = express.indexOf("\"");
            int isHex = express.indexOf("0x");
            String skr = "";

            if (isS>=0)
            {
                int n = express.indexOf("\"",isS+1);
                try {
                    skr = express.substring(isS+1, n);
                    finals = skr;
                } catch (Exception ex)
                {

                    // An unclosed quote is reported through driver 0, and the result stays an
                    // empty string.
                    EngineX.getInstance().GetDriver(0).ShowError("Error String \""+express+"\"" );
                }
            }
            else
            if (isHex>=0) {
                finals= express.trim();
            } else
            {
                skr = express.replace(" ","");
                if (skr.matches("^[0-9]*$"))
                    finals = express.trim();
                else
                    if (skr.contains("-"))
                    {
                        String skr2 = skr.substring(skr.indexOf("-")+1);
                        if (skr2.matches("^[0-9]*$"))
                            finals = express.trim();
                    }
                else
                finals = Value(express);
            }
        } catch (Exception ex)
        {
            Log.v("XVAR", "express=" + express);
            Log.v("XVAR", Log.getStackTraceString(ex));
        } finally {
            semaphore.release(1);
        }
        return finals;
    }

    public boolean AddVar(String key, String value) {
        boolean ret=false;
        try {
            semaphore.acquire(1);
            vars s = new vars(key,value);
            if (debug_xvar) Log.v("XVAR", "Add var " + key + "=" + value);
            // Any exception, including an interrupted acquire, is swallowed and the method returns
            // false, the same result as a plain update.
            ret = UpdateVar(s);
        } catch (Exception ex)
        {
        } finally {
            semaphore.release(1);
        }
        return ret;
    }

    public boolean AddVarInt(String key, int value) {
        boolean ret=false;
        try {
            semaphore.acquire(1);
            vars s = new vars(key,value);
            ret = UpdateVar(s);
        } catch (Exception ex)
        {
        } finally {
            semaphore.release(1);
        }
        return ret;
    }

    public boolean AddVarFloat(String key, double value) {
        boolean ret=false;
        try {
            semaphore.acquire(1);
            vars s = new vars(key,value);
            ret = UpdateVar(s);
        } catch (Exception ex)
        {
        } finally {
            semaphore.release(1);
        }
        return ret;
    }

    /**
     * Stores the caller's object itself when its key is new, so later changes the caller makes to
     * it show up in the list.
     */
    public boolean AddVar(vars s) {
        boolean ret=false;
        try {
            semaphore.acquire(1);
            ret = UpdateVar(s);
        } catch (Exception ex)
        {
        } finally {
            semaphore.release(1);
        }
        return ret;
    }

    public int VarCount() {return var_list.size();}

    /**
     * Holder class: the JVM builds the instance on the first getInstance call, and class
     * initialisation guarantees a single instance across threads.
     */
    private static class staticxVar {
        private static final xVar instance = new xVar();
    }

    public static xVar getInstance() {
        return staticxVar.instance;
    }

}
