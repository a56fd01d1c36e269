package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

public class Recipe {
    public static String[] topping_id;

    /**
     * One row of a tab-separated sheet, kept whole and also split on tabs; cloned starts false.
     */
    public static class data_clone_recipe {
        public String content;
        public String[] sp;
        public boolean cloned;

        public data_clone_recipe(String str){
            content = str;
            // String.split drops trailing empty fields, so a row whose last cells are blank yields
            // fewer entries than the sheet has columns. Every length check on sp below sees that
            // shorter count.
            sp = str.split("\t");
            cloned = false;
        }
    }
    /**
     * Rows of the last file read by the copy and clone imports, replaced by each of those
     * commands.
     */
    public static ArrayList<data_clone_recipe> data_content;
    /**
     * Settings of the running import-with-script. They are static, so they persist between calls
     * until the next reset.
     */
    public static RECIPE_SCRIPT __script_param;

    public class topping_data_summery {
        public recipes current_rp;
        public recipes[] sub_recipe;
        public String[] sub_topping_name;
        public topping_data_group[] topping_sum;
    }

    public enum RECIPE_DATA_TYPE_E {
        RECIPE_MAIN_MENU_E,
        RECIPE_SUB_MENU_E,
        RECIPE_BOTH_E
    }

    /**
     * Runs one maintenance command chosen by exact match on cmd; v is usually a file path, and out
     * receives progress. Unknown commands return "FAIL". An exception not caught inside a branch
     * is logged, and rets is returned as it stood at that moment.
     */
    public static String __COMMAND_LINE(String cmd, String v, PrintWriter out){
        String rets = "FAIL";
        try{
            if (cmd.compareTo("import-remove-14-") == 0){
                rets = "OK\r\n";
                // GetRecipeCount is read again on each pass, so the bound shrinks as entries are
                // removed. Recipes with a null code are kept.
                for (int i=0;i<Recipe.getInstance().GetRecipeCount();i++){
                    recipes rp = Recipe.getInstance().data.get(i);
                    if (rp.product_code != null && rp.product_code.startsWith("14-")){
                        Recipe.getInstance().data.remove(i);
                        // the next entry moved into slot i
                        i--;
                        rets = rets + "Remove "+ rp.product_code + " removed\r\n";
                    }
                }
                return rets;
            }
            if (cmd.compareTo("export-menu") == 0){
                rets = export_menu_group_product_code(v,out);
                // The same text is written to the file and returned.
                common.WriteFile_FullPath("/mnt/sdcard/export-group-menu.tsv",rets);
                return rets;
            }
            if (cmd.compareTo("export-recheck-menu") == 0){
                Log.v("CLI","recheck_menu");
                rets = recheck_menu(v,out);
                common.WriteFile_FullPath("/mnt/sdcard/export-conflict-menu.tsv",rets);
                return rets;
            }
            if (cmd.compareTo("export-clean") == 0){
                rets = "";
                for (int i=0;i<Recipe.getInstance().GetRecipeCount();i++){
                    recipes rp = Recipe.getInstance().data.get(i);
                    // Only in-use recipes whose code starts with "12-" are listed, one row per
                    // in-use line that uses the clean material.
                    if (rp.inUse && rp.product_code.startsWith("12-")){
                        for (int jj=0;jj<rp.getListCount();jj++){
                            if (rp.getListNoId(jj).inUse ){
                                if (rp.getListNoId(jj).materialPathID == Material.MATERIAL_ID_CLEAN) {
                                    if (rp.otherName != null){
                                        // otherName is preferred; name is used only when otherName
                                        // is null.
                                        rets = rets + __name_remove_enter(rp.otherName);
                                    }else {
                                        rets = rets + __name_remove_enter(rp.name);
                                    }
                                    rets = rets + "\t" + rp.product_code;
                                    // Row: name, code, water yield, and stir time divided by 10.
                                    rets = rets +"\t" + rp.getListNoId(jj).wateryield+"\t"+rp.getListNoId(jj).stirtime/10;
                                    rets = rets + "\r\n";
                                }
                            }
                        }
                    }
                }
                common.WriteFile_FullPath("/mnt/sdcard/export-clean-menu.tsv",rets);
                return rets;
            }
            // Both smoothie commands pass cmd unchanged to the instance handler.
            if (cmd.compareTo("generate-smoothie") == 0){
                rets = getInstance().__cmd_line(cmd, v,out);
                return rets;
            }
            if (cmd.compareTo("generate-smoothie2") == 0){
                rets = getInstance().__cmd_line(cmd, v,out);
                return rets;
            }
            if (cmd.compareTo("import1") == 0){
                File file = new File(v);
                out.println("executing file " + v );
                if (file.exists()) {
                    Log.v("CLI","Open file");
                    FileInputStream is = new FileInputStream(file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                    // The first line of every imported file is read here and never split, so it
                    // acts as a header row. The loop reads the next line before parsing, so a file
                    // with only one line changes nothing.
                    String line = reader.readLine();
                    Log.v("CLI","Read line "+line);
                    while (line != null){
                        Log.v("CLI",line);
                        line = reader.readLine();
                        if (line == null) break;
                        String []sp = line.split("\t");
                        Log.v("CLI","SP = " + sp.length);
                        // Nine-column rows: 0 code, 1 otherName, 2 name, 6 otherDescription, 7
                        // Description, 8 price. Without a leading ฿ the price falls back to "9.0".
                        if (sp.length == 9) {
                            String pd = sp[0].trim();
                            recipes rp = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                            if (rp != null) {
                                String price = "9.0";
                                String p = sp[8];
                                if (p.startsWith("฿")) {
                                    price = p.substring(1);
                                    // GetFloat here only feeds the log; the price is passed on as
                                    // the string.
                                    Log.v("CLI", "Price " + RemoteManagement.GetFloat(price, 10));
                                }
                                out.println("executing product " + pd);
                                __command_line(rp, "name", sp[2]);
                                __command_line(rp, "Description", sp[7]);
                                __command_line(rp, "otherName", sp[1]);
                                __command_line(rp, "otherDescription", sp[6]);
                                __command_line(rp, "cashPrice", price);
                            } else
                                out.println("!!!!####" + pd);
                            // continue keeps a handled nine-column row out of the else below,
                            // which would report it as malformed.
                            continue;
                        }
                        // Ten-column rows carry the price in column 9 and use it as written when
                        // it has no ฿, unlike the nine-column fallback.
                        if (sp.length == 10) {
                            String p;
                            String pd = sp[0].trim();
                            recipes rp = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                            if (rp != null) {
                                String price;
                                p = sp[9];
                                if (p.startsWith("฿")) {
                                    price = p.substring(1);
                                    Log.v("CLI", "Price " + RemoteManagement.GetFloat(price, 10));
                                }else{
                                    Log.v("CLI", "Price " + RemoteManagement.GetFloat(p, 10));
                                    price  = p;
                                }
                                out.println("executing product " + pd);
                                __command_line(rp, "name", sp[2]);
                                __command_line(rp, "Description", sp[7]);
                                __command_line(rp, "otherName", sp[1]);
                                __command_line(rp, "otherDescription", sp[6]);
                                __command_line(rp, "cashPrice", price);
                            } else
                                out.println("!!!!####" + pd);
                        } else {
                            out.println("!!!!" + line + " sp.length= " + sp.length);
                        }
                    }
                }else{
                    Log.v("CLI","Not found");

                }
                // rets is not changed in this branch, so import1 returns "FAIL" whatever the
                // outcome; progress goes to out.
                return rets;
            }
            if (cmd.compareTo("import2") == 0){
                File file = new File(v);
                out.println("executing file " + v );
                if (file.exists()) {
                    Log.v("CLI","Open file");
                    FileInputStream is = new FileInputStream(file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                    String line = reader.readLine();
                    Log.v("CLI","Read line "+line);
                    while (line != null){
                        Log.v("CLI",line);
                        line = reader.readLine();
                        if (line == null) break;
                        String []sp = line.split("\t");
                        Log.v("CLI","SP = " + sp.length);
                        if (sp.length >= 2) {
                            if (sp.length >= 31) {
                                // Product code is in column 3 and price in column 31; shorter rows
                                // are skipped without a message.
                                String pd = sp[3].trim();
                                recipes rp = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                                if (rp != null) {
                                    String price;
                                    String p = sp[31];
                                    price = p;
                                    if (p.startsWith("฿")) {
                                         price = p.substring(1);
                                        Log.v("CLI", "Price " + RemoteManagement.GetFloat(price, 10));
                                    }
                                    out.println("executing product " + pd);
                                    __command_line(rp, "cashPrice", price);
                                } else
                                    out.println("!!!!####" + pd);
                            }
                        }
                    }
                }else{
                    Log.v("CLI","Not found");
                }
                return rets;
            }
            if (cmd.compareTo("import-name") == 0){
                // Truncated first, so rp_change.tsv holds only rows from this run.
                common.WriteFile_FullPath("/mnt/sdcard/rp_change.tsv","");
                File file = new File(v);
                out.println("executing file " + v );
                if (file.exists()) {
                    Log.v("CLI","Open file");
                    FileInputStream is = new FileInputStream(file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                    String line = reader.readLine();
                    Log.v("CLI","Read line "+line);
                    while (line != null){
                        Log.v("CLI",line);
                        line = reader.readLine();
                        if (line == null) break;
                        String []sp = line.split("\t");
                        Log.v("CLI","SP = " + sp.length);

                        // Column order here is code, name, otherName, Description,
                        // otherDescription; in import1, by contrast, column 1 is otherName.
                        if (sp.length == 5) {
                            String pd = sp[0].trim();
                            recipes rp = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                            if (rp != null) {
                                out.println("executing product " + pd);
                                __command_line(rp, "name", sp[1]);
                                __command_line(rp, "otherName", sp[2]);
                                __command_line(rp, "Description", sp[3]);
                                __command_line(rp, "otherDescription", sp[4]);
                                out.println("\t=======> OK1");
                                // rets becomes "OK." once any row matches a recipe; if none does,
                                // the call returns "FAIL".
                                rets = "OK.";
                                continue;
                            } else
                                out.println("!!!!####" + pd + " sp[1]=" + sp[1]);
                            continue;
                        }
                        // Rows of six or more columns also set the image from column 5. Recipes
                        // lacking a name or otherName are logged to rp_change.tsv before the names
                        // are overwritten, so this check must stay ahead of the updates.
                        if (sp.length >= 6) {
                            String pd = sp[0].trim();
                            recipes rp = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                            if (rp != null) {
                                if (rp.name == null || rp.otherName == null) {
                                    common.WriteFileAppend_FullPath("/mnt/sdcard/rp_change.tsv",rp.product_code + "\t" + sp[1] +"\t" + sp[2]);
                                }
                                out.println("executing product " + pd);
                                __command_line(rp, "name", sp[1]);
                                __command_line(rp, "otherName", sp[2]);
                                __command_line(rp, "Description", sp[3]);
                                __command_line(rp, "otherDescription", sp[4]);
                                String retss;
                                // ".png" is added only when it appears nowhere in the cell: "cup"
                                // and "cup.png" both give "img=cup.png".
                                if (sp[5].contains(".png")){
                                    retss = __command_line(rp, "uri-data", "img="+sp[5]);
                                }else {
                                    retss = __command_line(rp, "uri-data", "img=" + sp[5]+".png");
                                }
                                rets = "OK.";
                                out.println("\t=======> OK2 IMG "+sp[5]+" ["+ retss + "]");
                                continue;
                            } else
                                out.println("!!!!####" + pd + " sp[1]=" + sp[1]);
                        } else {
                            out.println("!!!!" + line + " sp.length= " + sp.length);
                        }
                    }
                }else{
                    Log.v("CLI","Not found");
                }
                return rets;
            }
            if (cmd.compareTo("import-copy-anmi") == 0){
                try {
                    File file = new File(v);
                    rets = "anmi \r\n";
                    out.println("executing file " + v );
                    if (file.exists()) {
                        // data_content is static and shared with import-copy-price and
                        // import-clone-format. Each run replaces it, so rows from an earlier file
                        // are dropped.
                        data_content = new ArrayList<>();
                        Log.v("CLI","Open file");
                        FileInputStream is = new FileInputStream(file);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                        String line = reader.readLine();
                        while (line != null){
                            line = reader.readLine();
                            if (line != null) {
                                data_clone_recipe dt = new data_clone_recipe(line);
                                data_content.add(dt);
                            }
                        }
                        Log.v("CLI","data_content="+data_content.size());
                        for (int i=0;i<data_content.size();i++) {
                            if (data_content.get(i) != null){
                                if (data_content.get(i).sp.length > 6) {
                                    String pd_src = data_content.get(i).sp[6];
                                    String pd_new = data_content.get(i).sp[0];
                                    Log.v("CLI","COPY = " + pd_src +" new= "+pd_new);
                                    if (pd_src.startsWith("12-")) {
                                        Log.v("CLI","COPY = " + pd_src +" new= "+pd_new);
                                        String aline = DeviceManager.getInstance().animation_brewing.__get_animation_line(pd_src);
                                        if (aline != null){
                                            // Every occurrence of the source code in the animation
                                            // line is replaced, not only the first.
                                            aline = aline.replace(pd_src,pd_new);
                                        }
                                        rets = rets + aline + "\r\n";
                                    }
                                }
                            }
                        }
                    }
                    // The file is written even when the input was missing; it then holds only the
                    // header text.
                    common.WriteFile_FullPath("/mnt/sdcard/anmi-copy.tsv", rets);
                    return rets;
                }catch (Exception ex){
                    Log.v("CLI",Log.getStackTraceString(ex));
                    return rets;
                }
            }
            if (cmd.compareTo("import-copy-price") == 0){
                try {
                    File file = new File(v);
                    rets = "clone \r\n";
                    out.println("executing file " + v );
                    if (file.exists()) {
                        data_content = new ArrayList<>();
                        Log.v("CLI","Open file");
                        FileInputStream is = new FileInputStream(file);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                        String line = reader.readLine();
                        while (line != null){
                            line = reader.readLine();
                            if (line != null) {
                                data_clone_recipe dt = new data_clone_recipe(line);
                                data_content.add(dt);
                            }
                        }
                        for (int i=0;i<data_content.size();i++) {
                            if (data_content.get(i) != null){
                                if (data_content.get(i).sp.length > 6) {
                                    String pd_src = data_content.get(i).sp[6];
                                    String pd_new = data_content.get(i).sp[0];
                                    // Here the new code in column 0 must start with "12-", whereas
                                    // import-copy-anmi tests the source code in column 6.
                                    if (pd_new.startsWith("12-")) {
                                        float v_src = DeviceManager.getInstance().GetProfilePrice(0).get_price(pd_src);
                                        float v_new = DeviceManager.getInstance().GetProfilePrice(0).get_price(pd_new);
                                        // A price of 0 counts as unset, so an existing price for
                                        // the new code is never overwritten.
                                        if (v_new == 0) {
                                            DeviceManager.getInstance().GetProfilePrice(0).AddDataNewPrice(pd_new, v_src);
                                            rets = rets + "update=" + pd_new + "\t0\t" + v_src + "\r\n";
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return rets;
                }catch (Exception ex){
                    Log.v("CLI",Log.getStackTraceString(ex));
                    return rets;
                }
            }

            // Each row is handed to __clone_from_sheet, and the results are joined after the
            // header text.
            if (cmd.compareTo("import-clone-format") == 0){
                try {
                    File file = new File(v);
                    rets = "clone \r\n";
                    out.println("executing file " + v );
                    if (file.exists()) {
                        data_content = new ArrayList<>();
                        Log.v("CLI","Open file");
                        FileInputStream is = new FileInputStream(file);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                        String line = reader.readLine();
                        while (line != null){
                            line = reader.readLine();
                            if (line != null) {
                                data_clone_recipe dt = new data_clone_recipe(line);
                                data_content.add(dt);
                            }
                        }
                        for (int i=0;i<data_content.size();i++){
                            if (data_content.get(i) != null){
                                rets = rets + __clone_from_sheet(data_content.get(i),false,null,null);
                            }
                        }
                    }
                    return rets;
                }catch (Exception ex){
                    Log.v("CLI",Log.getStackTraceString(ex));
                    return rets;
                }
            }

            if (cmd.compareTo("import-topping") == 0){
                String wout = "";
                // Material path ID whose powderGram is reported, both for the product and for each
                // matched topping.
                int mat_need = 1049;
                File file = new File(v);
                out.println("executing file " + v );
                if (file.exists()) {
                    Log.v("CLI","Open file");
                    FileInputStream is = new FileInputStream(file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                    String line = reader.readLine();
                    Log.v("CLI","Read line "+line);
                    while (line != null){
                     // The try sits inside the loop, so a bad row prints its stack trace and stops
                     // reading. The rows gathered so far are still written to topping_out.tsv
                     // below.
                     try{
                        Log.v("CLI",line);
                        line = reader.readLine();
                        if (line == null) break;
                        String []sp = line.split("\t");
                        Log.v("CLI","SP = " + sp.length);

                        if (sp.length == 3) {
                            String pd = sp[0].trim();
                            // The fifth character of column 1 is compared with the sixth character
                            // of each topping code. A cell shorter than five characters throws and
                            // ends the import. Example: "ABCD2" gives "2".
                            String s1= sp[1].substring(4,5);
                            recipes rp = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                            if (rp != null) {
                                String str_sugar_in_recipe = "0";
                                for (int ii = 0; ii < rp.getListCount(); ii++) {
                                    recipeList rpl = rp.getListNoId(ii);
                                    // When several in-use lines use this material, the last one's
                                    // gram value wins; "0" stays when none does.
                                    if (rpl.inUse && rpl.materialPathID == mat_need) {
                                        str_sugar_in_recipe = "" + rpl.powderGram;
                                    }
                                }
                                topping_data_summery tpd_sum = getInstance().GetToppingDataByProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);

                                String str_name = "-";
                                if (rp.name != null){
                                    str_name = rp.name.replace("\n", "");
                                    str_name = str_name.replace("\r", "");
                                }

                                out.println("-->" + pd + " name=" +str_name + " group-size=" + tpd_sum.topping_sum.length);
                                // Output row: code, name with line breaks removed, column 2, and
                                // the product's gram. A name and gram pair follows for each
                                // matched group.
                                wout = wout + pd + "\t" + str_name + "\t" + sp[2] + "\t" + str_sugar_in_recipe;

                                for (int m = 0; m < tpd_sum.topping_sum.length; m++) {
                                    if (tpd_sum.topping_sum[m] != null){
                                        out.println("\t ID=" + tpd_sum.topping_sum[m].current_id);
                                        if (tpd_sum.topping_sum[m].id_brew_topping != null) {
                                            out.println("\t\t id topping len=" + tpd_sum.topping_sum[m].id_brew_topping.length);
                                            for (int n = 0; n < tpd_sum.topping_sum[m].id_brew_topping.length; n++) {
                                                recipes tps = getInstance().GetToppingListByID(tpd_sum.topping_sum[m].id_brew_topping[n]);
                                                if (tps != null) {
                                                    // Only six-character topping codes are compared. In
                                                    // each group, the first topping whose last character
                                                    // equals s1 is written with its gram value, and
                                                    // break moves on to the next group. Example: s1 "2"
                                                    // matches "TP-002".
                                                    if (tps.product_code.length() == 6) {
                                                        String s2 = tps.product_code.substring(5, 6);
                                                        out.println("\t\t n=" + n + " id=" + tpd_sum.topping_sum[m].id_brew_topping[n] + "," + tps.id + " tps=" + tps.product_code + "\ts1=" + s1+",s2="+s2);
                                                        if (s1.compareTo(s2) == 0) {
                                                            String str_gram = "0";
                                                            wout = wout + "\t" + tps.name;

                                                            for (int ll = 0; ll < tps.getListCount(); ll++) {
                                                                recipeList rpl = tps.getListNoId(ll);
                                                                out.println("\t\t l=" + ll+" id="+rpl.materialPathID+" gram="+rpl.powderGram);
                                                                if (rpl.inUse && rpl.materialPathID == mat_need) {
                                                                    out.println("\t\t ===>"+rpl.powderGram);
                                                                    str_gram = "" + rpl.powderGram;
                                                                }
                                                            }
                                                            wout = wout + "\t" + str_gram;
                                                            break;
                                                        }
                                                    }else{
                                                        out.println("\t\t pd-len=" + tps.product_code.length());
                                                    }
                                                }else{
                                                    out.println("\t\t id not found=" + tpd_sum.topping_sum[m].id_brew_topping[n] );
                                                }
                                            }
                                        }
                                    }
                                }
                                wout = wout + "\r\n";
                                continue;
                            } else
                                out.println("!!!!####" + pd + " sp[1]=" + sp[1]);
                            continue;
                        }

                        // Rows that are not exactly three columns are reported and skipped.
                        out.println("!!!!" + line + " sp.length= " + sp.length);

                     }catch (Exception ex){
                            out.println(" EXCP " + Log.getStackTraceString(ex));
                            break;
                        }

                    }
                    common.WriteFile_FullPath("/mnt/sdcard/topping_out.tsv", wout);

                }else{
                    Log.v("CLI","Not found");
                }
                return rets;
            }
            // Each row needs a name in column 0 and a code in column 1. Codes that fail
            // __valid_product_code are skipped without a message. The same text goes to name and
            // otherName, and the result is "OK" even when the file is missing.
            if (cmd.compareTo("import-menu-v2") == 0){
                File file = new File(v);
                out.println("executing file v2 " + v );
                if (file.exists()) {
                    FileInputStream is = new FileInputStream(file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                    String line = reader.readLine();
                    Log.v("CLI","Read line "+line);
                    while (line != null){
                        Log.v("CLI",line);
                        line = reader.readLine();
                        if (line == null) break;
                        String []sp = line.split("\t");
                        if (sp.length >= 2) {
                            Log.v("RP-CLI","name="+sp[0] + " product=" + sp[1]);
                            if (__valid_product_code(sp[1])) {
                                recipes rps = getInstance().CreateDataWithProductCode(sp[1]);
                                rps.otherName = sp[0];
                                rps.name = sp[0];
                            }
                            continue;
                        }
                    }
                    reader.close();
                    is.close();
                }else{
                    out.println("File not found " + v);
                }
                return "OK";
            }
            if (cmd.compareTo("import-with-script") == 0){
                File file = new File(v);
                out.println("executing file esp v2 " + v );
                if (file.exists()) {
                    // These parameters are static and outlive the call, so they are reset here to
                    // keep an earlier script's settings out of this one.
                    __script_param = Recipe.getInstance().new_recipe_script();
                    __script_param.reset();
                    try {
                        FileInputStream is = new FileInputStream(file);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        String line = reader.readLine();
                        // Script lines run top to bottom, so a keyword line only affects product
                        // lines after it; for example, "clone" must come before the codes to be
                        // cloned. The clone, price and transfer-price flags can only be switched
                        // on within one script, never off.
                        while (line != null) {
                            Log.v("CLI", line);
                            line = reader.readLine();
                            if (line == null) break;
                            String[] sp = line.split("\t");
                            if (sp.length == 2) {
                                Log.v("RP-CLI", "name=" + sp[0] + " v=" + sp[1]);
                                if (sp[0].compareTo("matid") == 0) {
                                    int vv = RemoteManagement.GetInteger(sp[1], -1);
                                    __script_param.script_mat_id = vv;
                                } else if (sp[0].compareTo("insert") == 0) {
                                    __script_param.insert_position = sp[1];
                                } else if (sp[0].compareTo("Merge") == 0) {
                                    __script_param.merge_from_file = sp[1];
                                    // A load failure is only reported on out; the script
                                    // continues.
                                    if (!Recipe.getInstance().LoadRecipeJSON(__script_param.merge_from_file) ){
                                        out.println("Error load file " + __script_param.merge_from_file);
                                    }
                                } else if (sp[0].compareTo("clone") == 0) {
                                    __script_param.enable_clone = true;
                                } else if (sp[0].compareTo("price") == 0) {
                                    __script_param.enable_copy_price = true;
                                } else if (sp[0].compareTo("transfer-price") == 0) {
                                    __script_param.enable_transfer_price = true;
                                } else if (sp[0].compareTo("write") == 0) {
                                    __script_param.write_file_name = sp[1];
                                    // A write directive empties the target file at once; later
                                    // price transfers only append to it.
                                    common.WriteFile_FullPath(__script_param.write_file_name, "");
                                } else if (sp[0].compareTo("print") == 0) {
                                    __script_param.print_str = sp[1];
                                } else {
                                    Log.v("RP-CLI"," clone enable="+__script_param.enable_clone);
                                    if (__script_param.enable_clone) {
                                        recipes rp = getInstance().getDataWithProductCode(sp[0]);
                                        if (rp != null) {
                                            // Real clone
                                            recipes rp_new = getInstance().CloneAllSub(rp);
                                            rp_new.product_code = sp[1];
                                            rp_new.LastChange = common.GetDateTimeNow();
                                            rp_new.AnimationStr = "playlist="+sp[0];
                                            rp_new.cashPrice = GetFinalPrice(rp);
                                            getInstance().AddRecipes(rp_new);

                                            boolean enable_copy_price = __script_param.enable_copy_price;

                                            // The price goes into price profile 0. Its result line
                                            // is appended to the write file only when a write
                                            // directive named one.
                                            if (__script_param.enable_transfer_price) {
                                                /* Copy price */
                                                String str = DeviceManager.getInstance().GetProfilePrice(0).addProfileCodePrice(rp_new.product_code, rp_new.cashPrice);
                                                Log.v("RP-CLI", str);
                                                if (__script_param.write_file_name.length() > 0) {
                                                    common.WriteFileAppend_FullPath(__script_param.write_file_name, str + "\r\n");
                                                }
                                            }

                                            // process Write Script
                                            __script_param.PROCESS_RECIPE_SCRIPT(rp_new);

                                            // Each submenu's playlist is taken from its own code
                                            // before that code is overwritten, so these two steps
                                            // must stay in this order. Every submenu gets the same
                                            // new code: column 1 with "-02-" turned into "-03-",
                                            // e.g. "12-02-0050" becomes "12-03-0050".
                                            for (int sub = 0; sub < rp_new.submenu.size(); sub++) {
                                                recipes rpsub = rp_new.submenu.get(sub);
                                                rpsub.AnimationStr = "playlist="+rpsub.product_code;
                                                rpsub.product_code = sp[1].replace("-02-", "-03-");
                                                rpsub.LastChange =  common.GetDateTimeNow();
                                                rpsub.cashPrice = GetFinalPrice(rpsub);
                                                if (__script_param.enable_transfer_price) {
                                                    /* Copy price */
                                                    String str = DeviceManager.getInstance().GetProfilePrice(0).addProfileCodePrice(rpsub.product_code, rpsub.cashPrice);
                                                    Log.v("RP-CLI", str);
                                                    if (__script_param.write_file_name.length() > 0) {
                                                        common.WriteFileAppend_FullPath(__script_param.write_file_name, str + "\r\n");
                                                    }
                                                }

                                                // process Write Script
                                                __script_param.PROCESS_RECIPE_SCRIPT(rpsub);
                                            }

                                        } else {
                                            Log.v("RP-CLI", " ------------------------------> PD not found = " + sp[0]);
                                        }
                                    } else {
                                        // Without clone, the existing recipe and each of its
                                        // submenus are processed in place.
                                        recipes rp = getInstance().getDataWithProductCode(sp[0]);
                                        if (rp != null) {
                                            Log.v("RP-CLI", " process="+rp.product_code);
                                            __script_param.PROCESS_RECIPE_SCRIPT(rp);
                                            for (int sub = 0; sub < rp.submenu.size(); sub++) {
                                                recipes rpsub = rp.submenu.get(sub);
                                                __script_param.PROCESS_RECIPE_SCRIPT(rpsub);
                                            }
                                        }else{
                                            Log.v("RP-CLI","pd= " + sp[0] + " not found");
                                        }
                                    }
                                }
                            }else if (sp.length == 3) {
                                Log.v("RP-CLI", "name=" + sp[0] + " v1=" + sp[1] + " v2=" + sp[2]);
                                if (sp[0].compareTo("toppingSet") == 0) {
                                    String[] sp_topset = sp[1].split(",");
                                    Log.v("RP-CLI","ToppingSet" + sp_topset.length);
                                    // Column 1 must be "index,slot". With any other number of
                                    // comma parts the previous index and slot stay, but the id in
                                    // column 2 is still taken. Numbers that do not parse become
                                    // -1.
                                    if(sp_topset.length == 2){
                                        __script_param.topping_group_idx_to_add = RemoteManagement.GetInteger(sp_topset[0],-1);
                                        __script_param.topping_group_slot_to_add = RemoteManagement.GetInteger(sp_topset[1],-1);
                                    }
                                    __script_param.topping_group_id_to_add = RemoteManagement.GetInteger(sp[2],-1);
                                    Log.v("RP-CLI","ToppingSet idx=" + __script_param.topping_group_idx_to_add+" sl="+__script_param.topping_group_slot_to_add+" id="+__script_param.topping_group_id_to_add);
                                }else if (sp[0].compareTo("toppingDefault") == 0) {
                                    __script_param.default_topping_group_idx_to_set = RemoteManagement.GetInteger(sp[1],-1);
                                    __script_param.default_topping_group_id_to_set = RemoteManagement.GetInteger(sp[2],-1);
                                    Log.v("RP-CLI","toppingDefault idx=" + __script_param.default_topping_group_idx_to_set+" sl="+__script_param.default_topping_group_id_to_set);
                                }else if (sp[0].compareTo("AnimationReplace") == 0) {
                                    __script_param.animation_replace_find = sp[1];
                                    __script_param.animation_replace_set = sp[2];
                                }else if (sp[0].compareTo("toppingID") == 0) {
                                    // Merging depends only on a Merge file name having been given,
                                    // not on whether LoadRecipeJSON returned true.
                                    if (__script_param.merge_from_file.length() > 0) {
                                        int topping_id = RemoteManagement.GetInteger(sp[1],-1);
                                        // Each topping with this id is replaced by the merge-set
                                        // entry with the same id; if the merge set holds several,
                                        // the last one wins. An id missing from either list leaves
                                        // the toppings unchanged.
                                        for(int i=0;i<Recipe.getInstance().toppingData.toppinglist.size();i++) {
                                            if (Recipe.getInstance().toppingData.toppinglist.get(i).id == topping_id) {
                                                for (int m = 0; m < Recipe.getInstance().merge_toppingData.toppinglist.size(); m++) {
                                                    if (Recipe.getInstance().merge_toppingData.toppinglist.get(m).id == topping_id) {
                                                        Log.v("RP-CLI", "Merge Topping " + sp[1]+ " !");
                                                        Recipe.getInstance().toppingData.toppinglist.set(i, Recipe.getInstance().merge_toppingData.toppinglist.get(m));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }else if (sp[0].compareTo("ToppingGroupID") == 0) {
                                    if (__script_param.merge_from_file.length() > 0) {
                                        int topping_gp_id = RemoteManagement.GetInteger(sp[1],-1);
                                        for(int i=0;i<Recipe.getInstance().toppingData.toppingGroups.size();i++) {
                                            if (Recipe.getInstance().toppingData.toppingGroups.get(i).groupID == topping_gp_id) {
                                                for (int m = 0; m < Recipe.getInstance().merge_toppingData.toppingGroups.size(); m++) {
                                                    if (Recipe.getInstance().merge_toppingData.toppingGroups.get(m).groupID == topping_gp_id) {
                                                        Log.v("RP-CLI", "Merge Topping GP" + sp[1] + " !");
                                                        Recipe.getInstance().toppingData.toppingGroups.set(i, Recipe.getInstance().merge_toppingData.toppingGroups.get(m));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (__script_param.merge_from_file.length() > 0) {
                                    try {
                                        for (int i = 0; i < Recipe.getInstance().data.size(); i++) {
                                            if (Recipe.getInstance().data.get(i).product_code != null &&
                                                    Recipe.getInstance().data.get(i).product_code.compareTo(sp[0]) == 0) {
                                                /* Found Must Merge */
                                                for (int m = 0; m < Recipe.getInstance().merge_data.size(); m++) {
                                                    if (Recipe.getInstance().merge_data.get(m).product_code != null && Recipe.getInstance().merge_data.get(m).product_code.compareTo(sp[0]) == 0) {
                                                        Log.v("RP-CLI", "Merge menu " + sp[0] + " !");
                                                        Recipe.getInstance().data.set(i, Recipe.getInstance().merge_data.get(m));
                                                    }
                                                }
                                            }
                                        }
                                    }catch (Exception ex){
                                        LogMachine.getInstance().LogMon("EXCP",Log.getStackTraceString(ex));
                                    }
                                }else {
                                    // Without a Merge file, an unrecognised three-column row is
                                    // taken as a product code and processed in place, together
                                    // with its submenus.
                                    recipes rp = getInstance().getDataWithProductCode(sp[0]);
                                    if (rp != null) {
                                        Log.v("RP-CLI", " process="+rp.product_code);
                                        __script_param.PROCESS_RECIPE_SCRIPT(rp);
                                        if (rp.submenu != null) {
                                            for (int sub = 0; sub < rp.submenu.size(); sub++) {
                                                recipes rpsub = rp.submenu.get(sub);
                                                __script_param.PROCESS_RECIPE_SCRIPT(rpsub);
                                            }
                                        }
                                    }else{
                                        Log.v("RP-CLI","pd= " + sp[0] + " not found");
                                    }
                                }
                            }
                        }
                        reader.close();
                        is.close();
                    }catch (Exception ex){
                        // An exception ends the rest of the script, yet the command still returns
                        // "OK".
                        Log.v("EXCP",Log.getStackTraceString(ex));
                    }
                }else{
                    out.println("File not found " + v);
                }
                return "OK";
            }
        }catch (Exception ex){
            Log.v("EXCP",Log.getStackTraceString(ex));
        }

        return rets;
    }

}
