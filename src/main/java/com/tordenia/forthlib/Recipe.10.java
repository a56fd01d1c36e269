package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.google.gson.annotations.SerializedName;
import java.io.PrintWriter;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Holds the recipe list and topping data. The console commands in __COMMAND_LINE reach both
 * through getInstance(), so they read and change the live objects.
 */
public class Recipe {
    public boolean disable_by_ice = false;

    /**
     * Top-level recipes. Each one can carry a submenu list that most commands walk as a second
     * level.
     */
    private List<recipes> data;
    private Topping toppingData;

    public class ToppingGroup {

        @SerializedName("groupID")
        public int groupID;

        @SerializedName("idDefault")
        public int idDefault;

        @SerializedName("Desc")
        public String desc;

        @SerializedName("idInGroup")
        public String idInGroup;

        @SerializedName("inUse")
        public boolean inUse;

        @SerializedName("name")
        public String name;

        @SerializedName("otherName")
        public String otherName;

        @SerializedName("StringParam")
        public String StringParam;

        /**
         * The three transient fields are skipped by Gson, so they are never read from or written
         * to JSON. They only hold values computed at runtime, such as those refreshed by
         * ToppingGroupUpdateShow.
         */
        public transient String tpg_tag_disable;
        public transient boolean tpg_disable;
        public transient boolean tpg_is_show;
    }

    /**
     * Runs one text console command and returns the reply. Matching is exact, except
     * stock-set-remain, which matches anywhere in cmd. An unknown command returns "FAIL". Any
     * exception is caught at the end, so the reply is whatever rets held when it was thrown.
     */
    public static String __COMMAND_LINE(String cmd, PrintWriter writer) {
        String rets;
        rets = "FAIL";

        try {

        // "sms" and "show-menu-status" list every recipe. "sms2" lists only those with isShow set.
        if ((cmd.compareTo("show-menu-status") == 0) || (cmd.compareTo("sms") == 0) || (cmd.compareTo("sms2") == 0)) {

            rets = "show menu status\r\n";

            boolean is_show;
            boolean show_all = true;

            if (cmd.compareTo("sms2") == 0)
                show_all = false;

            // Top-level rows end with ")" and submenu rows with "|" and "#", so both levels can be
            // told apart in one listing.
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String str01 = "";

                recipes rps = getInstance().getDataNoId(i);

                is_show = true;
                if (!show_all)
                if (!rps.isShow) {
                    is_show = false;
                }

                if (is_show) {
                    if (rps.otherName != null)
                        str01 = rps.otherName.replace("\n", "");
                    rets = rets + String.format("%10d)[%d]  %12s %32s\t use=%6s|%s\t dis=%6s ice=%6s cup=%6s \t%s\r\n",
                            rps.id, rps.MenuStatus, rps.product_code, str01, "" + rps.inUse, "" + rps.isShow, "" + rps.disable, "" + rps.disable_by_ice, "" + rps.disable_by_cup, rps.__status_tag+"[" +rps.__status_tag_short_curr +"]");
                }
                // The submenu loop sits outside the parent's is_show test. Submenu rows are
                // filtered on their own isShow even when the parent row was hidden.
                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    String str00 = "";
                    recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);
                    is_show = true;
                    if(!show_all)
                    if (!rps02.isShow) {
                        is_show = false;
                    }
                    if (is_show) {
                        if (rps.otherName != null)
                            str00 = rps.otherName.replace("\n", "");
                        rets = rets + String.format("%10d|[%d]# %12s %32s\t use=%6s|%s\t dis=%6s ice=%6s cup=%6s \t%s\r\n",
                                rps02.id, rps02.MenuStatus, rps02.product_code, str00, "" + rps02.inUse, "" + rps02.isShow, "" + rps02.disable, "" + rps02.disable_by_ice, "" + rps02.disable_by_cup, rps.__status_tag + "[" + rps.__status_tag_short_curr + "]");
                    }
                }

            }
        } else if ((cmd.compareTo("show-menu-ontop") == 0) || (cmd.compareTo("smo") == 0)) {
            rets = "show menu ontop\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rps = getInstance().getDataNoId(i);
                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    String str002 = "";
                    recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);
                    // Only submenu entries are checked for IsOnTop. Top-level recipes never appear
                    // in this listing.
                    if (rps02.IsOnTop) {
                        if (rps02.otherName != null)
                            str002 = __name_remove_enter(rps02.otherName);
                        rets = rets + String.format("%4d|# %12s %32s\t use=%6s|%s\t dis=%6s ice=%6s cup=%6s \t%s\r\n",
                                rps02.id, rps02.product_code, str002, "" + rps02.inUse, "" + rps02.isShow, "" + rps02.disable, "" + rps02.disable_by_ice, "" + rps02.disable_by_cup, rps.__status_tag + "[" + rps.__status_tag_short_curr + "]");
                    }
                }

            }
        } else if ((cmd.compareTo("show-menu-not") == 0) || (cmd.compareTo("smh") == 0)) {
            rets = "show menu status\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String str01 = "";
                recipes rps = getInstance().getDataNoId(i);
                if (rps.otherName != null)
                    str01 = rps.otherName.replace("\n", "");
                // Submenu rows are only examined when the parent itself is hidden. Hidden children
                // of a shown parent are not listed.
                if (!rps.isShow) {
                    rets = rets + String.format("%4d)  %12s %32s\t use=%6s|%s\t str=%6s\r\n", rps.id, rps.product_code, str01, "" + rps.inUse, "" + rps.isShow, "" + rps.is_show_string, "" + rps.disable_by_ice, "" + rps.disable_by_cup, rps.__status_tag + "[" + rps.__status_tag_short_curr + "]");
                    for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                        String str = "";
                        recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);
                        if (rps.otherName != null)
                            str = rps.otherName.replace("\n", "");
                        if (!rps02.isShow) {
                            rets = rets + String.format("%4d|# %12s %32s\t use=%6s|%s\t str=%6s\r\n", rps02.id, rps02.product_code, str, "" + rps02.inUse, "" + rps02.isShow, "" + rps02.is_show_string, "" + rps02.disable_by_ice, "" + rps02.disable_by_cup, rps.__status_tag + "[" + rps.__status_tag_short_curr + "]");
                        }
                    }
                }

            }
        } else if ((cmd.compareTo("show-menu-disable") == 0) || (cmd.compareTo("smd") == 0)) {
            rets = "show menu status\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String txt_01 = "";
                recipes rps = getInstance().getDataNoId(i);
                if (rps.otherName != null)
                    txt_01 = rps.otherName.replace("\n", "");
                // Disabled submenu entries are listed whether or not their parent is disabled.
                if (rps.disable) {
                    rets = rets + String.format("%4d)  %12s %32s\t dis=%6s ice=%6s cup=%6s \t%s\r\n", rps.id, rps.product_code, txt_01, "" + rps.disable, "" + rps.disable_by_ice, "" + rps.disable_by_cup, rps.__status_tag + "[" + rps.__status_tag_short_curr + "]");
                }
                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    String str00 = "";
                    recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);

                    if (rps02.otherName != null)
                        str00 = rps02.otherName.replace("\n", "");
                    if (rps02.disable) {
                        rets = rets + String.format("%4d|# %12s %32s\t dis=%6s ice=%6s cup=%6s \t%s\r\n",
                                rps02.id, rps02.product_code, str00, "" + rps02.disable, "" + rps02.disable_by_ice, "" + rps02.disable_by_cup, rps.__status_tag + "[" + rps.__status_tag_short_curr + "]");

                    }
                }
            }

        } else if (cmd.compareTo("param") == 0) {
            rets = "show menu param\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String str01 = "";
                recipes rp = getInstance().getDataNoId(i);

                if (rp.otherName != null)
                    str01 = rp.otherName.replace("\n", "");
                rets = rets + String.format("%4d)  %12s %32s\t use=%6s|%s\r\n", rp.id, rp.product_code, str01, "" + rp.inUse, "" + rp.StringParam);
                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    String str00 = "";
                    recipes rps = getInstance().getDataNoId(i).submenu.get(ii);

                    if (rp.otherName != null)
                        str00 = rp.otherName.replace("\n", "");

                    rets = rets + String.format("%4d|# %12s %32s\t use=%6s|%s\r\n", rps.id, rps.product_code, str00, "" + rps.inUse, "" + rp.StringParam);
                }
            }

        } else if (cmd.compareTo("ReID") == 0) {
            rets = "ReID\r\n";
            getInstance().re_id();

        } else if (cmd.compareTo("add-order-clean") == 0) {
            rets = "OK\r\n";
            getInstance().AddOrderClean();

        } else if (cmd.compareTo("blinder100") == 0) {
            rets = "......";

            // Sets speed 100 on every in-use step whose material is a blender. Steps that are not
            // in use keep their speed. No save is called here, so only the loaded objects change.
            for (int i = 0; i < getInstance().data.size(); i++) {
                for (int ii = 0; ii < getInstance().data.get(i).getListCount(); ii++) {
                    recipeList rp = getInstance().data.get(i).getListNoId(ii);

                    if (rp.inUse)
                        if (Material.IsBlenderID(rp.materialPathID)) {
                            rp.blenderSpeed = 100;
                        }
                }
            }
            rets = rets + "OK\r\n";
        } else if ((cmd.compareTo("show-topping-status") == 0) || (cmd.compareTo("sts") == 0)) {
            rets = "show topping status\r\n";

            // The row text is otherName followed by a comma and name. Newlines are dropped so each
            // topping stays on one line.
            for (int i = 0; i < getInstance().toppingData.toppinglist.size(); i++) {
                String str01 = "";
                recipes rp = getInstance().toppingData.toppinglist.get(i);
                if (rp.otherName != null)
                    str01 = rp.otherName.replace("\n", "");
                if (rp.name != null) {
                    str01 = str01 + "," + rp.name.replace("\n", "");
                }
                rets = rets + String.format("%4d) %12s %24s\t use=%6s show=%6s dis=%6s ice=%6s cup=%6s \r\n", rp.id, rp.product_code, str01, "" + rp.inUse, "" + rp.isShow, "" + rp.disable, "" + rp.disable_by_ice, "" + rp.disable_by_cup);

            }

        } else if ((cmd.compareTo("show-topgroup-status") == 0) || (cmd.compareTo("stgs") == 0)) {

                rets = "show topping status\r\n";
                // Refreshes the transient tpg_disable and tpg_is_show before they are printed.
                // Without it the columns show stale or default values.
                getInstance().ToppingGroupUpdateShow();

                for (int i = 0; i < getInstance().toppingData.toppingGroups.size(); i++) {
                    ToppingGroup tg = getInstance().toppingData.toppingGroups.get(i);

                    rets = rets + String.format("%4d) %12s %24s\td=%6s,s=%6s,u=%6s\r\n", tg.groupID, tg.name, tg.otherName, tg.tpg_disable, tg.tpg_is_show, tg.inUse);
                }

            } else if ((cmd.compareTo("show-price") == 0) || (cmd.compareTo("spr") == 0)) {
                rets = "show price status\r\n";

                // Begin and End are reported to the machine around the price rows. The rows
                // themselves only go into the reply.
                DeviceManager.ReportMachine("Begin\r\n");
                for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                    recipes rp = getInstance().getDataNoId(i);

                    rets = rets + __show_format_recipe_price_per_row(rp);
                }

                DeviceManager.ReportMachine("End\r\n");
            } else if ((cmd.compareTo("show-price-top") == 0) || (cmd.compareTo("spt") == 0)) {
                rets = "show topping price status " + getInstance().toppingData.toppinglist.size() + "\r\n";

                for (int i = 0; i < getInstance().toppingData.toppinglist.size(); i++) {
                    recipes rp = getInstance().toppingData.toppinglist.get(i);
                    rets = rets + __show_format_recipe_price_per_row(rp);

                }
            } else if (cmd.compareTo("sub-menu-set-inuse-false") == 0) {

                // Every submenu entry ends with inUse false. Only entries that were in use before
                // are named in the reply.
                for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                    recipes rps = getInstance().getDataNoId(i);
                    for (int s = 0; s < rps.submenu.size(); s++) {
                        recipes ss = rps.submenu.get(s);

                        if (ss.inUse) {
                            rets = rets + "Menu = " + ss.name +"\n";
                        }

                        ss.inUse = false;
                    }
                }

            } else if (cmd.compareTo("spr-export") == 0) {
            rets = "show price status \r\n";
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String str01 = "";
                String str02 = "";
                String str_price = "";

                recipes rp = getInstance().getDataNoId(i);
                if (rp.otherName != null)
                    str01 = rp.otherName.replace("\n", "");

                if (rp.name != null)
                    str02 = rp.name.replace("\n", "");

                if (rp.inUse) {
                    // Top-level prices go out only for in-use recipes, with one decimal; for
                    // example 35 prints as 35.0. Submenu prices are written regardless of inUse.
                    str_price = String.format("\t%.1f", GetFinalPrice((rp)));
                    rets = rets + String.format("%s\t%s\t%s\t", rp.product_code, str01, str02) + str_price + "\n";
                }

                for (int ii = 0; ii < rp.submenu.size(); ii++) {
                    recipes rps = rp.submenu.get(ii);
                    str01 = "";
                    str02 = "";

                    if (rps.otherName != null)
                        str01 = rps.otherName.replace("\n", "");

                    if (rps.name != null)
                        str02 = rps.name.replace("\n", "");

                    str_price = String.format("\t%.1f", GetFinalPrice(rps));
                    rets = rets + String.format("%s\t%s\t%s\t", rps.product_code, str01, str02) + str_price + "\n";

                }

                // The file is written inside the recipe loop. It is rewritten on each pass with
                // the text so far, and the last pass leaves the full export.
                common.WriteFile_FullPath("/mnt/sdcard/price_export.tsv", rets);
            }

        } else if (cmd.compareTo("spr-export-brewtime") == 0) {
            rets = "show brew time \r\n";
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String str01 = "";
                String str02 = "";
                String str_price = "";

                recipes rp = getInstance().getDataNoId(i);
                if (rp.otherName != null)
                    str01 = rp.otherName.replace("\n", "");

                if (rp.name != null)
                    str02 = rp.name.replace("\n", "");

                // Only in-use recipes with MenuStatus 0 are exported. total_time / 1000 is integer
                // division, so 45500 prints as 45.
                if (rp.inUse && rp.MenuStatus == 0) {
                    str_price = String.format("\t%d\t%.1f", rp.total_time / 1000, GetFinalPrice((rp)));
                    rets = rets + String.format("%s\t%s\t%s\t", rp.product_code, str01, str02) + str_price + "\n";
                }

                for (int ii = 0; ii < rp.submenu.size(); ii++) {
                    recipes rps = rp.submenu.get(ii);
                    str01 = "";
                    str02 = "";

                    if (rps.otherName != null)
                        str01 = rps.otherName.replace("\n", "");

                    if (rps.name != null)
                        str02 = rps.name.replace("\n", "");

                    // The string is built for every submenu entry but only added when that entry
                    // is in use with MenuStatus 0.
                    str_price = String.format("\t%d\t%.1f", rps.total_time / 1000, GetFinalPrice(rps));

                    if (rps.inUse && rps.MenuStatus == 0) {
                        rets = rets + String.format("%s\t%s\t%s\t", rps.product_code, str01, str02) + str_price + "\n";
                    }

                }

                // Written on every pass of the outer loop, like price_export.tsv.
                common.WriteFile_FullPath("/mnt/sdcard/brew_time_export.tsv", rets);
            }

        } else if ((cmd.compareTo("show-last") == 0) || (cmd.compareTo("spl") == 0)) {
            rets = "show menu last modify date\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rp = getInstance().getDataNoId(i);

                rets = rets + String.format("%10d) %12s\t%s \r\n", rp.id, rp.product_code, rp.LastChange);
                for (int ii = 0; ii < rp.submenu.size(); ii++) {

                    recipes rps = rp.submenu.get(ii);

                    rets = rets + String.format("%10d)#%12s\t%s \r\n", rps.id, rps.product_code, rps.LastChange);
                }
            }

        } else if ((cmd.compareTo("show-name") == 0) || (cmd.compareTo("spn") == 0)) {
            rets = "show name\r\n";
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String str_name = "";
                String str_otherName = "";
                String str_description = "";
                String str_otherDescription = "";
                String str_URI_DATA = "";

                recipes rps = getInstance().getDataNoId(i);
                // Newlines become a literal backslash-n here, where other commands drop them. This
                // keeps each recipe on one TSV row without losing its line breaks.
                if (rps.name != null)
                    str_name = rps.name.replace("\n", "\\n");

                if (rps.otherName != null)
                    str_otherName = rps.otherName.replace("\n", "\\n");

                if (rps.Description != null)
                    str_description = rps.Description.replace("\n", "\\n");

                if (rps.otherDescription != null)
                    str_otherDescription = rps.otherDescription.replace("\n", "\\n");

                if (rps.uri_data != null) {
                    str_URI_DATA = getInstance().GetURIDataWithKey(rps, "img");
                    // Cuts the image value at ".png"; "latte.png" becomes "latte". A value with no
                    // ".png", or one starting with it (index 0), is kept whole.
                    int png = str_URI_DATA.indexOf(".png");

                    if (png > 0) {
                        str_URI_DATA = str_URI_DATA.substring(0, png);
                    }
                }
                rets = rets + String.format("%12s\t%20s\t%20s\t%40s\t%40s\t%40s\r\n", rps.product_code, str_name, str_otherName, str_description, str_otherDescription, str_URI_DATA);
                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);

                    str_name = "";
                    str_otherName = "";
                    str_description = "";
                    str_otherDescription = "";
                    str_URI_DATA = "";

                    if (rps02.name != null)
                        str_name = rps02.name.replace("\n", "\\n");

                    if (rps02.otherName != null)
                        str_otherName = rps02.otherName.replace("\n", "\\n");

                    if (rps02.Description != null)
                        str_description = rps02.Description.replace("\n", "\\n");

                    if (rps02.otherDescription != null)
                        str_otherDescription = rps02.otherDescription.replace("\n", "\\n");

                    if (rps.uri_data != null) {
                        str_URI_DATA = getInstance().GetURIDataWithKey(rps, "img");
                        int png = str_URI_DATA.indexOf(".png");
                        if (png > 0) {
                            str_URI_DATA = str_URI_DATA.substring(0, png);
                        }
                    }

                    rets = rets + String.format("%12s\t%20s\t%20s\t%40s\t%40s\t%40s\r\n", rps02.product_code, str_name, str_otherName, str_description, str_otherDescription, str_URI_DATA);
                }

            }
            // Unlike the price exports, this file is written once, after all rows are built.
            common.WriteFile_FullPath("/mnt/sdcard/export_name.tsv", rets);

        } else if ((cmd.compareTo("show-cash") == 0) || (cmd.compareTo("spc") == 0)) {
            rets = "show price status\r\n";
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rps = getInstance().getDataNoId(i);
                // Any final price below 10.0, not only zero, is reported as amount=zero.
                if (GetFinalPrice(rps) < 10.0F) {
                    DeviceManager.ReportMachine("amount=zero\t" + rps.product_code + "\t" + __name_remove_enter(rps.name));
                }
                rets = rets + String.format("%4d) %12s %24s\t%s\t", rps.id, rps.product_code, __name_remove_enter(rps.otherName), "" + rps.inUse) + "," + rps.cashPrice + " , " + rps.override_cashPrice + " over=" + GetFromProfileFinalPrice(rps) + "\n";
                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);

                    if (GetFinalPrice(rps02) < 10.0F) {
                        DeviceManager.ReportMachine("amount=zero\t" + rps.product_code + "\t" + __name_remove_enter(rps.name));
                    }

                    rets = rets + String.format("%4d) %12s %24s\t%s\t", rps02.id, rps02.product_code, __name_remove_enter(rps02.otherName), "" + rps02.inUse) + "," + rps02.cashPrice + " , " + rps02.override_cashPrice + " over=" + GetFromProfileFinalPrice(rps) + "\n";

                }
            }

        } else if ((cmd.compareTo("show-cash") == 0) || (cmd.compareTo("stc") == 0)) {
            rets = "show price topping status\r\n";
            for (int i = 0; i < getInstance().toppingData.toppinglist.size(); i++) {
                recipes rps = getInstance().toppingData.toppinglist.get(i);
                if (GetFinalPrice(rps) < 10.0F) {
                    DeviceManager.ReportMachine("amount=zero\t" + rps.product_code + "\t" + __name_remove_enter(rps.name));
                }

                rets = rets + String.format("%4d) %12s %24s\t%s\t", rps.id, rps.product_code, __name_remove_enter(rps.otherName), "" + rps.inUse) + "," + rps.cashPrice + " , " + rps.override_cashPrice + " over=" + GetFromProfileFinalPrice(rps) + "\n";

            }

        } else if (cmd.compareTo("speed") == 0) {
            rets = "show speed\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String speed_name = "";
                recipes rps = getInstance().getDataNoId(i);

                for (int ii = 0; ii < rps.getListCount(); ii++) {
                    if (Material.IsBlenderID(rps.getListNoId(ii).materialPathID)) {
                        speed_name = speed_name + String.format("%4d,", rps.getListNoId(ii).blenderSpeed);
                    }
                }

                // otherName has no null check here. A recipe without one throws, and the outer
                // catch returns only the rows built so far.
                rets = rets + String.format("%4d) %12s %24s\t%s", rps.id, rps.product_code, rps.otherName.replace("\n", ""), "" + rps.inUse) + "," + speed_name + "\n";

            }

        } else if (cmd.compareTo("time") == 0) {
            rets = "show brew time\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rps = getInstance().getDataNoId(i);

                rets = rets + String.format("%4d) %12s %24s\t%5s\t%10d\t%s \r\n", rps.id, rps.product_code, rps.otherName.replace("\n", ""), "" + rps.inUse, rps.total_time, SecToStringTime(rps.total_time));

                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);

                    rets = rets + String.format("%4d# %12s %24s\t%5s\t%10d\t%s \r\n", rps.id, rps.product_code, rps.otherName.replace("\n", ""), "" + rps02.inUse, rps02.total_time, SecToStringTime(rps02.total_time));
                }
            }

        } else if (cmd.compareTo("__time") == 0) {
            rets = "show brew time\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rps = getInstance().getDataNoId(i);

                // A row whose formatting throws is skipped, and the loop continues with the next
                // recipe.
                try {
                    rets = rets + String.format("%12s\t%24s\t%5s\t%10d\t%s\r\n", rps.product_code, rps.otherName.replace("\n", ""), "" + rps.inUse, rps.total_time, SecToStringTime(rps.total_time));
                } catch (Exception e) {
                }

                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);
                }
            }
            common.WriteFile_FullPath("/mnt/sdcard/brew_time_export.tsv", rets);

        } else if (cmd.compareTo("change1") == 0) {
            rets = "Change 1 found \r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rps = getInstance().getDataNoId(i);

                // Only product codes starting with "14-" are touched. In those, every step with
                // material 1055 is switched to 1042 in the loaded recipe.
                if (rps.product_code.startsWith("14-")) {
                    for (int m = 0; m < rps.getListCount(); m++) {
                        recipeList rpl = rps.getListNoId(m);

                        if (rpl.materialPathID == 1055) {
                            rets = rets + "Found" + rps.name + "\r\n";
                            rpl.materialPathID = 1042;

                        }
                    }
                }
            }
        } else if (cmd.compareTo("cleanchange1") == 0) {
            rets = "cleanchange1 \r\n";
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rps = getInstance().getDataNoId(i);

                for (int m = 0; m < rps.getListCount(); m++) {
                    recipeList rpl = rps.getListNoId(m);

                    // Every step using material 8001, in any recipe, gets stirtime 30.
                    if (rpl.materialPathID == 8001) {
                        rets = rets + "Found" + rps.name + "\r\n";
                        rpl.stirtime = 30;

                    }
                }
            }
        } else if (cmd.compareTo("grinder14to16") == 0) {
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rps = getInstance().getDataNoId(i);
                for (int m = 0; m < rps.getListCount(); m++) {
                    recipeList rpl = rps.getListNoId(m);

                    boolean inUse = rpl.inUse;
                }
            }
        } else if (cmd.compareTo("beantogram") == 0) {
            rets = "convert powder time to gram.";
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {

                recipes rps = getInstance().getDataNoId(i);

                for (int m = 0; m < rps.getListCount(); m++) {
                    recipeList rpl = rps.getListNoId(m);

                    boolean inUse = rpl.inUse;
                }
            }

            rets = rets + " ==== TOPPING ====\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {

                recipes rp = getInstance().toppingData.toppinglist.get(i);

                for (int m = 0; m < getInstance().toppingData.toppinglist.size(); m++) {
                    recipeList rpl = rp.getListNoId(m);

                    boolean inUse = rpl.inUse;
                }
            }
        } else if ((cmd.compareTo("stock") == 0) || (cmd.compareTo("stk") == 0)) {

            boolean enableSourceCause = true;

            // When stock calculation is off, nothing is computed. The reply is just the flag, e.g.
            // "OK[false]".
            if (!DeviceManager.enable_stock_calculate_for_order) {
                    rets = "OK[" + DeviceManager.enable_stock_calculate_for_order +"]";
            } else {

                rets = "Streaming stock to calculate function ...\n";

                try {
                    // The calculation must run before RemainingCups and LeastCurrMat are read
                    // below. On failure it is logged and rethrown, so the outer catch returns only
                    // the "Streaming stock" line.
                    StockCalculator.getInstance().calculateStock(true);
                } catch (Exception e) {
                    LogMachine.getInstance().AddLog("Stock-FnCalc", e.toString());
                    throw e;
                }

                rets = rets + "---------------------\n(-1) = either error / does not have dependencies material\n\nID\tProductCode\tName\tAvailable\tNearEmpty\n";

                StringBuilder sb = new StringBuilder(rets);
                try {

                        // Rows are appended while the stream is counted
                        Stream<recipes> lines = getInstance().data.stream()
                                .filter(r -> r.isShow && r.inUse && !__menu_disable(r))
                                .peek(r -> {
                                    String name;
                                    if (r.name != null && r.name != "") {
                                        name = Objects.requireNonNull(r.name).replace("\n", "\\n");
                                    } else {
                                        name = "NOT_SET";
                                    }
                                    // An empty product code is shown as a placeholder.
                                    // enableSourceCause is always true here, so the LeastCurrMat
                                    // column is always printed.
                                    String lineOfRow = String.format("%-4s\t%-15s\t%-40s\t%4s\t%s\n", r.id, (Objects.equals(r.product_code, "") ? "XX-XX-XX-XXXX" : r.product_code), name, r.RemainingCups, (enableSourceCause ? r.LeastCurrMat : ""));
                                    // A row is printed only when RemainingCups is above -2 or a
                                    // topping count exists. The total below counts every filtered
                                    // recipe, so it can be larger than the number of rows.
                                    if ((r.RemainingCups > -2) || r.RemainingCupsWithTopping != null) {
                                        sb.append(lineOfRow);
                                    }
                                });

                        long total = lines.count();

                        sb.append("\nTotal Enable (Use&Show) = ").append(total).append("\n");

                } catch (Exception e) {
                    // Rows appended before the failure stay in the reply, followed by the error
                    // text.
                    LogMachine.getInstance().AddLog("StockStream", e.getMessage());
                    sb.append("\n[Error] ").append(e.getMessage());
                }

                rets = sb.toString();

            }

        } else if (cmd.contains("stock-set-remain:")) {
            // Expected form is "stock-set-remain:ID=N". For example "stock-set-remain:12=5" sets
            // RemainingCups of recipe 12 to 5. A missing ":" or "=" throws, and the reply stays
            // "FAIL".
            String[] prm = cmd.split(":");
            prm = prm[1].split("=");

            recipes rps = getInstance().getDataWithId(Integer.parseInt(prm[0]));

            // The message is built before N is parsed. If N is not an integer, parseInt throws and
            // this message is returned while RemainingCups stays unchanged.
            rets = prm[0] + " set remain cup to " + prm[1] + "; ";
            rets = rets + rps.product_code + " was " + rps.RemainingCups;
            rps.RemainingCups = Integer.parseInt(prm[1]);

        }
    } catch (Exception excp) {
        // Logged at verbose level only. The caller still gets rets, not an error marker.
        Log.v("EXCP", Log.getStackTraceString(excp));
    }

return rets;
	}

}
