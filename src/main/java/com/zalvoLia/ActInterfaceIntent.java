package com.zalvoLia;

import java.io.Serializable;

/**
 * ActInterface as it travels in an Intent ("Act" extra): the variable names of its arguments.
 */
public class ActInterfaceIntent implements Serializable {
    private static final long serialVersionUID = 1L;

    public String ArgvVarNameList[];

    public ActInterfaceIntent(ActInterface act) {
        this.ArgvVarNameList = act.ArgvVarNameList;
    }
}
