package com.zalvoLia;

import java.io.Serializable;

/**
 * ActInterface as it travels in an Intent ("Act" extra): the same fields without the callback.
 */
public class ActInterfaceIntent implements Serializable {
    private static final long serialVersionUID = 1L;

    public String ActName;
    public int argn;
    public int inst_id;
    public String ArgvVarNameList[];

    public ActInterfaceIntent(ActInterface act) {
        this.ActName = act.ActName;
        this.argn = act.argn;
        this.inst_id = act.inst_id;
        this.ArgvVarNameList = act.ArgvVarNameList;
    }
}
