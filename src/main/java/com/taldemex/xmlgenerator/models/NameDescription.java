/*
 * Immutable holder pairing a product code's name and description and a variable name with a
 * per-language map of names and descriptions built from MenuInter.InterNameDescription values.
 */
package com.taldemex.xmlgenerator.models;

import java.util.Map;

public class NameDescription {
    private final String productCodeName;
    private final String productCodeDescription;
    private final String varName;
    private final Map<String, MenuInter.InterNameDescription> interNameDescriptionMap;

    /**
     * The map reference is kept as given, so later changes the caller makes to it show through the
     * getter.
     */
    public NameDescription(String productCodeName, String productCodeDescription, String varName, Map<String, MenuInter.InterNameDescription> interNameDescriptionMap) {
        this.productCodeName = productCodeName;
        this.productCodeDescription = productCodeDescription;
        this.varName = varName;
        this.interNameDescriptionMap = interNameDescriptionMap;
    }

    public String getProductCodeName() {
        return productCodeName;
    }


    public String getProductCodeDescription() {
        return productCodeDescription;
    }


    public String getVarName() {
        return varName;
    }


    public Map<String, MenuInter.InterNameDescription> getInterNameDescriptionMap() {
        return interNameDescriptionMap;
    }
}
