/*
 * Maps integer box-type codes to long names, short labels and fixed weights, and picks which box
 * types fit a refill channel. A channel name is first turned into a material type by
 * VendingRefillMaterial.GetMaterialType_byCh. GetBoxInfoList then offers every box type for that
 * material, and GetBoxType_Default picks one of them for the channel. GetBoxInfo packs one code's
 * name and weight into a new instance through GetBoxName and GetBoxWeight. Every method is a
 * static lookup and keeps no shared state.
 */
package com.tordenia.coffeemain;

import java.util.ArrayList;

public class VendingRefillBoxInfo {
    /**
     * Codes are grouped by range: coffee 1-2, powder 101-105, soda 201-202, syrup 251-252. UNKNOWN
     * (0) is what GetBoxType_Default returns when the material type matches none of its branches.
     * CUSTOM (999) is handled only by GetBoxNameShort.
     */
    public static final int BOX_TYPE_UNKNOWN = 0;
    public static final int BOX_TYPE_CUSTOM = 999;

    public static final int BOX_TYPE_COFFEE_SMALL_1 = 1;
    public static final int BOX_TYPE_COFFEE_LARGE_1 = 2;

    public static final int BOX_TYPE_POWDER_SMALL_1 = 101;
    public static final int BOX_TYPE_POWDER_SMALL_2 = 102;
    public static final int BOX_TYPE_POWDER_SMALL_3 = 103;
    public static final int BOX_TYPE_POWDER_SMALL_3_5 = 104;
    public static final int BOX_TYPE_POWDER_LARGE_3_5 = 105;

    public static final int BOX_TYPE_SODA_METAL_1 = 201;
    public static final int BOX_TYPE_SODA_ALUMINIUM_1 = 202;

    public static final int BOX_TYPE_SYRUP_1 = 251;
    public static final int BOX_TYPE_SYRUP_LARGE_1 = 252;

    /**
     * Each long name is the constant's own suffix. GetBoxName has no CUSTOM case, so code 999 gets
     * "UNKNOWN" there, not "CUSTOM".
     */
    public static final String BOX_NAME_UNKNOWN = "UNKNOWN";
    public static final String BOX_NAME_CUSTOM = "CUSTOM";

    public static final String BOX_NAME_COFFEE_SMALL_1 = "COFFEE_SMALL_1";
    public static final String BOX_NAME_COFFEE_LARGE_1 = "COFFEE_LARGE_1";

    public static final String BOX_NAME_POWDER_SMALL_1 = "POWDER_SMALL_1";
    public static final String BOX_NAME_POWDER_SMALL_2 = "POWDER_SMALL_2";
    public static final String BOX_NAME_POWDER_SMALL_3 = "POWDER_SMALL_3";
    public static final String BOX_NAME_POWDER_SMALL_3_5 = "POWDER_SMALL_3_5";
    public static final String BOX_NAME_POWDER_LARGE_3_5 = "POWDER_LARGE_3_5";

    public static final String BOX_NAME_SODA_METAL_1 = "SODA_METAL_1";
    public static final String BOX_NAME_SODA_ALUMINIUM_1 = "SODA_ALUMINIUM_1";

    public static final String BOX_NAME_SYRUP_1 = "SYRUP_1";
    public static final String BOX_NAME_SYRUP_LARGE_1 = "SYRUP_LARGE_1";

    /**
     * These are read only by GetBoxNameShort, which, unlike GetBoxName, does map code 999 to
     * "CUSTOM".
     */
    public static final String BOX_NAME_SHORT_UNKNOWN = "UNKNOWN";
    public static final String BOX_NAME_SHORT_CUSTOM = "CUSTOM";

    public static final String BOX_NAME_SHORT_COFFEE_SMALL_1 = "CS1";
    public static final String BOX_NAME_SHORT_COFFEE_LARGE_1 = "CL1";

    public static final String BOX_NAME_SHORT_POWDER_SMALL_1 = "PS1";
    public static final String BOX_NAME_SHORT_POWDER_SMALL_2 = "PS2";
    public static final String BOX_NAME_SHORT_POWDER_SMALL_3 = "PS3";
    public static final String BOX_NAME_SHORT_POWDER_SMALL_3_5 = "PS3.5";
    public static final String BOX_NAME_SHORT_POWDER_LARGE_3_5 = "PL3.5";

    public static final String BOX_NAME_SHORT_SODA_METAL_1 = "SDM1";
    public static final String BOX_NAME_SHORT_SODA_ALUMINIUM_1 = "SDA1";

    public static final String BOX_NAME_SHORT_SYRUP_1 = "S1";
    public static final String BOX_NAME_SHORT_SYRUP_LARGE_1 = "SL1";

    /**
     * Set only by GetBoxInfo; package-private with no setters, so code in this package reads them
     * directly.
     */
    String box_name;
    int box_weight;
    int box_type;

    /**
     * Builds a fresh list on every call, in the order the codes are added, so for BEAN the result
     * is [COFFEE_SMALL_1 weight 410, COFFEE_LARGE_1 weight 465]. A material type outside the four
     * branches gives an empty list, never null. The syrup branch offers only SYRUP_1, never
     * SYRUP_LARGE_1.
     */
    public static ArrayList<VendingRefillBoxInfo> GetBoxInfoList(String ch_name)
    {
        VendingRefillMaterial.Type ch_type = VendingRefillMaterial.GetMaterialType_byCh(ch_name);
        ArrayList<VendingRefillBoxInfo> box_info_list = new ArrayList<>();
        if(ch_type == VendingRefillMaterial.Type.BEAN) {
            box_info_list.add(GetBoxInfo(VendingRefillBoxInfo.BOX_TYPE_COFFEE_SMALL_1));
            box_info_list.add(GetBoxInfo(VendingRefillBoxInfo.BOX_TYPE_COFFEE_LARGE_1));
        }else if(ch_type == VendingRefillMaterial.Type.POWDER) {
            box_info_list.add(GetBoxInfo(VendingRefillBoxInfo.BOX_TYPE_POWDER_SMALL_1));
            box_info_list.add(GetBoxInfo(VendingRefillBoxInfo.BOX_TYPE_POWDER_SMALL_2));
            box_info_list.add(GetBoxInfo(VendingRefillBoxInfo.BOX_TYPE_POWDER_SMALL_3));
            box_info_list.add(GetBoxInfo(VendingRefillBoxInfo.BOX_TYPE_POWDER_SMALL_3_5));
            box_info_list.add(GetBoxInfo(VendingRefillBoxInfo.BOX_TYPE_POWDER_LARGE_3_5));
        }else if(ch_type == VendingRefillMaterial.Type.SODA) {
            box_info_list.add(GetBoxInfo(VendingRefillBoxInfo.BOX_TYPE_SODA_METAL_1));
            box_info_list.add(GetBoxInfo(VendingRefillBoxInfo.BOX_TYPE_SODA_ALUMINIUM_1));
        }else if(ch_type == VendingRefillMaterial.Type.SYRUP) {
            box_info_list.add(GetBoxInfo(VendingRefillBoxInfo.BOX_TYPE_SYRUP_1));
        }

        return box_info_list;
    }

    /**
     * Returns a new object on each call, with fields taken from the two lookups below. For
     * example, GetBoxInfo(104) gives name "POWDER_SMALL_3_5" and weight 738. An unlisted code such
     * as 999 keeps box_type 999 but gets name "UNKNOWN" and weight 0.
     */
    public static VendingRefillBoxInfo GetBoxInfo(int box_type)
    {
        VendingRefillBoxInfo boxInfo = new VendingRefillBoxInfo();
        boxInfo.box_type = box_type;
        boxInfo.box_name = GetBoxName(box_type);
        boxInfo.box_weight = GetBoxWeight(box_type);

        return boxInfo;
    }

    /**
     * Any code without a case falls through with weight 0; this includes UNKNOWN, CUSTOM and
     * SYRUP_LARGE_1 (252). Callers cannot tell a zero weight from an unknown code.
     */
    public static int GetBoxWeight(int box_type)
    {
        int weight = 0;
        switch (box_type)
        {
            case BOX_TYPE_COFFEE_SMALL_1:
                weight = 410;
                break;
            case BOX_TYPE_COFFEE_LARGE_1:
                weight = 465;
                break;
            case BOX_TYPE_POWDER_SMALL_1:
                weight = 346;
                break;
            case BOX_TYPE_POWDER_SMALL_2:
                weight = 480;
                break;
            case BOX_TYPE_POWDER_SMALL_3:
                weight = 612;
                break;
            case BOX_TYPE_POWDER_SMALL_3_5:
                weight = 738;
                break;
            case BOX_TYPE_POWDER_LARGE_3_5:
                weight = 935;
                break;
            case BOX_TYPE_SODA_METAL_1:
                weight = 9000;
                break;
            case BOX_TYPE_SODA_ALUMINIUM_1:
                weight = 4000;
                break;
            case BOX_TYPE_SYRUP_1:
                weight = 300;
                break;
        }

        return weight;
    }

    /**
     * Starts from "UNKNOWN" and overwrites it only on a matching case, so any unlisted code,
     * CUSTOM included, yields "UNKNOWN".
     */
    public static String GetBoxName(int box_type)
    {
        String box_name = BOX_NAME_UNKNOWN;
        switch (box_type)
        {
            case BOX_TYPE_COFFEE_SMALL_1:
                box_name = BOX_NAME_COFFEE_SMALL_1;
                break;
            case BOX_TYPE_COFFEE_LARGE_1:
                box_name = BOX_NAME_COFFEE_LARGE_1;
                break;
            case BOX_TYPE_POWDER_SMALL_1:
                box_name = BOX_NAME_POWDER_SMALL_1;
                break;
            case BOX_TYPE_POWDER_SMALL_2:
                box_name = BOX_NAME_POWDER_SMALL_2;
                break;
            case BOX_TYPE_POWDER_SMALL_3:
                box_name = BOX_NAME_POWDER_SMALL_3;
                break;
            case BOX_TYPE_POWDER_SMALL_3_5:
                box_name = BOX_NAME_POWDER_SMALL_3_5;
                break;
            case BOX_TYPE_POWDER_LARGE_3_5:
                box_name = BOX_NAME_POWDER_LARGE_3_5;
                break;
            case BOX_TYPE_SODA_METAL_1:
                box_name = BOX_NAME_SODA_METAL_1;
                break;
            case BOX_TYPE_SODA_ALUMINIUM_1:
                box_name = BOX_NAME_SODA_ALUMINIUM_1;
                break;
            case BOX_TYPE_SYRUP_1:
                box_name = BOX_NAME_SYRUP_1;
                break;
            case BOX_TYPE_SYRUP_LARGE_1:
                box_name = BOX_NAME_SYRUP_LARGE_1;
                break;
        }

        return box_name;
    }

    /**
     * Same fallback pattern as GetBoxName, but it returns the short labels and also covers CUSTOM.
     * For example, 105 gives "PL3.5" and 999 gives "CUSTOM".
     */
    public static String GetBoxNameShort(int box_type)
    {
        String box_name = BOX_NAME_SHORT_UNKNOWN;
        switch (box_type)
        {
            case BOX_TYPE_COFFEE_SMALL_1:
                box_name = BOX_NAME_SHORT_COFFEE_SMALL_1;
                break;
            case BOX_TYPE_CUSTOM:
                box_name = BOX_NAME_SHORT_CUSTOM;
                break;
            case BOX_TYPE_COFFEE_LARGE_1:
                box_name = BOX_NAME_SHORT_COFFEE_LARGE_1;
                break;
            case BOX_TYPE_POWDER_SMALL_1:
                box_name = BOX_NAME_SHORT_POWDER_SMALL_1;
                break;
            case BOX_TYPE_POWDER_SMALL_2:
                box_name = BOX_NAME_SHORT_POWDER_SMALL_2;
                break;
            case BOX_TYPE_POWDER_SMALL_3:
                box_name = BOX_NAME_SHORT_POWDER_SMALL_3;
                break;
            case BOX_TYPE_POWDER_SMALL_3_5:
                box_name = BOX_NAME_SHORT_POWDER_SMALL_3_5;
                break;
            case BOX_TYPE_POWDER_LARGE_3_5:
                box_name = BOX_NAME_SHORT_POWDER_LARGE_3_5;
                break;
            case BOX_TYPE_SODA_METAL_1:
                box_name = BOX_NAME_SHORT_SODA_METAL_1;
                break;
            case BOX_TYPE_SODA_ALUMINIUM_1:
                box_name = BOX_NAME_SHORT_SODA_ALUMINIUM_1;
                break;
            case BOX_TYPE_SYRUP_1:
                box_name = BOX_NAME_SHORT_SYRUP_1;
                break;
            case BOX_TYPE_SYRUP_LARGE_1:
                box_name = BOX_NAME_SHORT_SYRUP_LARGE_1;
                break;
        }

        return box_name;
    }

    /**
     * The material type chooses the branch, and the exact, case-sensitive channel name then
     * chooses the box. Each branch has a default, so any channel of a known type gets a nonzero
     * code. Each code returned is also one that GetBoxInfoList offers for the same type. For
     * example, a BEAN channel "B9" falls to the default COFFEE_LARGE_1 (2).
     */
    public static int GetBoxType_Default(String ch_name) {
        int box_type = BOX_TYPE_UNKNOWN;

        VendingRefillMaterial.Type ch_type = VendingRefillMaterial.GetMaterialType_byCh(ch_name);
        if(ch_type == VendingRefillMaterial.Type.BEAN) {
            switch (ch_name)
            {
                case "B1":
                case "B2":
                    box_type = BOX_TYPE_COFFEE_LARGE_1;
                    break;

                case "B3":
                    box_type = BOX_TYPE_COFFEE_SMALL_1;
                    break;

                default:
                    box_type = BOX_TYPE_COFFEE_LARGE_1;
                    break;
            }
        }else if(ch_type == VendingRefillMaterial.Type.POWDER) {
            // Listed powder channels map to one of the five powder boxes: "P2" gives
            // POWDER_LARGE_3_5 (105) and "P7" gives POWDER_SMALL_3_5 (104). An unlisted powder
            // channel gets POWDER_SMALL_1 (101).
            switch (ch_name)
            {
                case "P10":
                case "P11":
                case "P5":
                case "P8":
                case "P6":
                    box_type = BOX_TYPE_POWDER_SMALL_1;
                    break;

                case "P2":
                    box_type = BOX_TYPE_POWDER_LARGE_3_5;
                    break;

                case "P3":
                case "P1":
                    box_type = BOX_TYPE_POWDER_SMALL_3;
                    break;
                case "P9":
                case "P4":
                    box_type = BOX_TYPE_POWDER_SMALL_2;
                    break;

                case "P7":
                    box_type = BOX_TYPE_POWDER_SMALL_3_5;
                    break;

                default:
                    box_type = BOX_TYPE_POWDER_SMALL_1;
                    break;
            }
        }else if(ch_type == VendingRefillMaterial.Type.SODA) {
            // The "SODA" case and the default share one body, so every soda channel gets
            // SODA_METAL_1 (201).
            switch (ch_name)
            {
                case "SODA":
                default:
                    box_type = BOX_TYPE_SODA_METAL_1;
                    break;
            }
        }else if(ch_type == VendingRefillMaterial.Type.SYRUP) {
            // Listed and unlisted syrup channels alike get SYRUP_1 (251).
            switch (ch_name)
            {
                case "S1":
                case "S2":
                case "S5":
                case "S6":
                case "S4":
                case "S7":
                case "S8":
                case "S9":
                case "S10":
                case "S3":
                case "S11":
                case "SM1":
                case "SM2":
                case "SM3":
                case "SM4":
                case "SM5":
                    box_type = BOX_TYPE_SYRUP_1;
                    break;

                default:
                    box_type = BOX_TYPE_SYRUP_1;
                    break;
            }
        }

        return box_type;
    }
}
