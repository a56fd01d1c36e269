/*
 * One registered action for the Action dispatcher: its name, argument count and callback, plus the
 * caller's instance and variable names, which are set just before each request.
 */
package com.zalvoLia;

public class ActInterface {
    public String ActName;
    public int argn;
    public int inst_id = 0;
    public Action.ActInterfaceEvent cb = null;
    public String ArgvVarNameList[] = null;


    public ActInterface(String name)
    {
        this.ActName = name;
        this.argn = 0;
    }

    public String toString() {
        return "ActInterface [ActName=" + this.ActName + ", argn=" + this.argn + "]";
    }
}
