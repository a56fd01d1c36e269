/*
 * Parses command words from script text and dispatches them, through a process-wide singleton, to
 * listeners registered by name. A caller passes text to Act, which finds the command word and
 * reports how many arguments it takes. Zero-argument actions fire at once; otherwise the match is
 * kept in hdlr until the caller supplies the arguments through ACTION. The built-in open and
 * mainopen commands open a file on an XmlEngineX driver, and every other name goes to its
 * registered callback. Replies come back through ActionReply to the listener's OnReply. Init must
 * run first, because it creates the listener list.
 */
package com.zalvoLia;

import android.util.Log;

import com.zalvoLia.Net.NetAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Action {
    public boolean debug_action = false;
    public int NeedArgv = 0;
    private List<ActInterface> actList;
    private action_handler hdlr;

    /**
     * Returns {length of the matched word, argument count}, and the first value stays -1 when
     * nothing matches. For "open a.xml\n" the space at 4 comes before the line feed at 10, so the
     * word is "open" and the result is {4, 1}.
     */
    public int[] Act(String str) {
        int i_pos = -1;

        int pos1 = str.indexOf(' ');
        int pos2 = str.indexOf('\n');

        // Keep only the command word in front of the first space or line feed
        if ((pos2 > pos1) && (pos1 > 0))  str = str.substring(0, pos1);
        else if (pos2 > 0) str = str.substring(0, pos2);

        int[] ret = new int[2];

        if(this.debug_action) Log.v("ACT", "STR=" + str);

        str = ltrim(str);
        // The built-in commands accept only these three spellings, while registered names match in
        // any case. "mainopen" is tested second, which works because it does not begin with
        // "open".
        if (str.startsWith("open") || str.startsWith("Open") || str.startsWith("OPEN"))
        {
            i_pos = 4;
            this.NeedArgv = 1;
            this.hdlr = new action_handler("open");
            ret[1] = this.NeedArgv;
            ret[0] = i_pos;
            return ret;
        } else if (str.startsWith("mainopen") || str.startsWith("MainOpen") || str.startsWith("MAINOPEN")) {

            i_pos = 8;
            this.NeedArgv = 1;
            this.hdlr = new action_handler("mainopen");
            ret[1] = this.NeedArgv;
            ret[0] = i_pos;
            return ret;
        }

        for (int i = 0; i < this.actList.size(); i++) {
            ActInterface act = (ActInterface) this.actList.get(i);

            if(this.debug_action) Log.v("ACTION", "CHECK i=" + i_pos + " act=" + act.ActName + " ARGN="+str);
            // The whole word must equal the name, ignoring case, so "Shutterx" does not match
            // "Shutter".
            if (str.compareToIgnoreCase(act.ActName) == 0) {
                i_pos = act.ActName.length();
                this.NeedArgv = act.argn;

                // With no arguments the callback runs here with a null array and hdlr is left as
                // it was. Otherwise hdlr records the name for the ACTION call that follows.
                if (act.argn == 0) {
                    act.cb.OnRequest(act, null);
                    ret[1] = 0;
                    break;
                } else {
                    this.hdlr = new action_handler(act.ActName);
                    if(this.debug_action) Log.v("ACTION", "FOUND i=" + i_pos + " act " + act.ActName + " ARGN= " + act.argn);
                }
                break;
            }
        }

        ret[1] = this.NeedArgv;
        ret[0] = i_pos;
        return ret;
    }

    /**
     * Must follow an Act call that set hdlr. Returns false only when open gets exactly one
     * argument; every other path, including a caught exception, returns true. open uses the
     * caller's driver, while mainopen always uses driver 0 and sets it to draw after opening.
     */
    public boolean ACTION(int inst_id, String[] args, String[] varlist) {
        this.hdlr.tovalue = args;
        this.hdlr.varlist = varlist;
        if(this.debug_action) { Log.d("ACTION", "ACTION inst_id="+ inst_id + " act " + this.hdlr.act); }
        try {
            if (this.hdlr.act.compareToIgnoreCase("open") == 0) {
                if(this.debug_action) { Log.d("ACT", "#OPEN="+args[0]); }
                if (args.length == 1) {
                    XmlEngineX drive = EngineX.getInstance().GetDriver(inst_id);
                    if(drive!=null) drive.OpenFile(args[0]);
                    return false;
                }
            } else if (this.hdlr.act.compareToIgnoreCase("mainopen") == 0) {
                if(this.debug_action) { Log.d("ACT", "#OPEN main="+args[0]); }
                if (args.length == 1) {
                    XmlEngineX drive = EngineX.getInstance().GetDriver(0);
                    if(drive!=null) {
                        drive.openfile_and_draw = true;
                        drive.OpenFile(args[0]);
                    }
                    return true;
                }
            } else {
                for (int i = 0; i < this.actList.size(); i++) {
                    ActInterface act = (ActInterface) this.actList.get(i);
                    if(this.debug_action) Log.v("ACTION", "Check i=" + i + " act " + act.ActName);

                    // The loop does not stop at a match, so every entry whose name equals the
                    // handler's, ignoring case, is called.
                    if ((act.ActName.compareToIgnoreCase(this.hdlr.act) == 0) || (act.ActName.toUpperCase().equals(this.hdlr.act) ) || (act.ActName.toLowerCase().equals(this.hdlr.act) )) {
                        if(this.debug_action) Log.d("ACTION", "FOUND i=" + i + " act " + act.ActName);
                        // Set before the callback so that it can read the variable names and
                        // the calling instance.
                        act.ArgvVarNameList = varlist;
                        act.inst_id = inst_id;
                        act.cb.OnRequest(act, args);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("ACTION", Log.getStackTraceString(ex));
        }
        return true;
    }

    /**
     * Matching ignores case, and only the first matching listener gets the reply. false means no
     * listener has that name.
     */
    public boolean ActionReply(String key, Map<String, String> val) {
        for (int i = 0; i < this.actList.size(); i++) {
            ActInterface act = (ActInterface) this.actList.get(i);
            if (key.compareToIgnoreCase( act.ActName)==0) {
                act.cb.OnReply(act, val);
                return true;
            }
        }

        return false;
    }

    public void InternalAction() {
        NetAction.getInstance().Init();
        ActionUtility();
    }

    /**
     * Creates a fresh list, dropping every listener added before.
     */
    public void Init() {
        this.actList = new ArrayList<ActInterface>();
    }

    /**
     * Names are compared here with case, so "shutter" and "Shutter" become two entries. An exact
     * repeat replaces the old entry in place and returns false; a new name is appended and returns
     * true.
     */
    public boolean ActionAddListener(String key, int c, ActInterfaceEvent cb)
    {
        ActInterface aif = new ActInterface(key);
        aif.argn = c;
        aif.cb = cb;
        for (int i = 0; i < this.actList.size(); i++) {
            if (this.actList.get(i).ActName.compareTo(key) == 0) {
                this.actList.set(i, aif);
                return false;
            }
        }
        this.actList.add(aif);
        return true;
    }

    public class action_handler {
        String act;
        public String[] tovalue;
        public String[] varlist;

        public action_handler(String key) {
            this.act = key;
        }
    }

    /**
     * Holder class: the single instance is created when getInstance first touches it, and JVM
     * class initialization makes that creation thread-safe.
     */
    private static class staticAction {
        private static final Action instance = new Action();
    }

    private void ActionUtility() {

    }

    public static Action getInstance()
    {
        return staticAction.instance;
    }

    public interface ActInterfaceEvent
    {
        void OnReply(ActInterface act, Map<String, String> val);
        void OnRequest(ActInterface act, String[] str);
    }

    /**
     * Removes leading whitespace only: "  ab " becomes "ab ", and an all-blank string becomes
     * empty.
     */
    public static String ltrim(String s) {
        int i = 0;
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return s.substring(i);
    }

    /**
     * Same as ltrim but for the end: "  ab " becomes "  ab".
     */
    public static String rtrim(String s) {
        int i = s.length() - 1;
        while (i >= 0 && Character.isWhitespace(s.charAt(i))) {
            i--;
        }
        return s.substring(0, i + 1);
    }
}
