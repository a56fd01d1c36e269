package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;

public class Recipe {

    private List<recipes> data;
    private static String file_name_generate_export = "/mnt/sdcard/get_script_esport.sh";
    private static String file_name_generate_export_all = "/mnt/sdcard/recipe_export_all.tsv";

    public enum RECIPE_DATA_TYPE_E
    {
        RECIPE_MAIN_MENU_E,
        RECIPE_SUB_MENU_E,
        RECIPE_BOTH_E
    }

    public RECIPE_SCRIPT new_recipe_script()
    {
        return new RECIPE_SCRIPT();
    }

    /**
     * Builds one tab-separated export row: the recipe's otherName passed through
     * __name_remove_enter, then its product code, then one amount cell for each entry of l_mat_id,
     * in the same order.
     */
    public String get_string_export_recipe(recipes rp, int[] l_mat_id)
    {
        String rets = "";
        int i;
        rets = __name_remove_enter(rp.otherName) + "\t" + rp.product_code + "\t";
        // v_gram[j] is the total for column j of l_mat_id, so the cells line up with the header
        // rows built from the same material table.
        int []v_gram = new int[l_mat_id.length];

        for(i=0;i<rp.getListCount();i++) {
            recipeList rpl = rp.getListNoId(i);
            if (rpl.inUse) {
                for(int j=0;j<l_mat_id.length;j++) {
                    // If a material id appears more than once in l_mat_id, every matching column
                    // gets the amount.
                    if (l_mat_id[j] == rpl.materialPathID) {
                        Material.materialInfo mat_info = GetMaterial().GetDataWithID(rpl.materialPathID);
                        if (mat_info != null) {
                            // The first matching branch wins, so a material that has several
                            // channel flags is counted only under the earliest one in this chain.
                            if (Material.IsBlenderID(mat_info.getID())) {
                                v_gram[j] += rpl.waterCold + rpl.wateryield;
                            } else if (mat_info.getID() == Material.MaterialID_ICE) {
                                v_gram[j] += rpl.waterCold;
                            } else if (mat_info.BeanChannel) {
                                v_gram[j] += rpl.powderGram;
                                // With MixOrder 0, a bean line also puts its water into the
                                // blender column. For example, powderGram 18 and wateryield 40 add
                                // 18 to the bean column and 40 at Material.index_of_blender. That
                                // index is used directly as a column position, so it must lie
                                // inside l_mat_id.
                                if (rpl.MixOrder == 0)
                                    v_gram[Material.index_of_blender] += rpl.wateryield;
                            } else if (mat_info.PowderChannel) {
                                v_gram[j] += rpl.powderGram;
                            } else if (mat_info.SyrupChannel) {
                                v_gram[j] += rpl.syrupGram;
                            } else if (mat_info.SodaChannel) {
                                v_gram[j] += rpl.syrupGram;
                            } else if (mat_info.rawdataUnit != null) {
                                // A material whose unit contains "pcs" counts one per recipe line,
                                // whatever the amounts on that line.
                                if (Material.get_unit_for_write_record(mat_info.rawdataUnit)[1].contains("pcs")) {
                                    v_gram[j]++;
                                }
                            }
                        }
                    } else {
                        v_gram[j] += 0;
                    }
                }
            }
        }
        for(i=0;i<l_mat_id.length;i++) {
            // A zero total is written as a blank cell. For example, totals {0,18,40} give "
            // \t18\t40\t", and every row ends with a tab.
            if (v_gram[i] == 0)
                rets += " \t";
            else
                rets += v_gram[i] +"\t";
        }
        return rets;
    }

    /**
     * Writes three header rows, then one row for each inUse recipe and one for each inUse submenu
     * entry. Submenu entries are written even when their parent is not in use. The first write
     * truncates the file and the later writes append. Returns the last line written, which is the
     * unit header when no row is exported.
     */
    public String generate_all_recipe_with_full_table(String filename)
    {
        String rets = "";
        int i;
        // The column order is read once here, so the headers and all rows share it.
        int []l_mat_id = GetMaterial().get_table_column_material_int();
        rets = " \tMat-ID\t"+GetMaterial().get_table_column_material_id()+"\r\n";
        common.WriteFile_FullPath(filename,rets);
        rets = "Version "+ DeviceManager.getInstance().getInstanceSetting().GetconfigNumber()+"\tProductCode\t"+GetMaterial().get_table_column_material()+"\r\n";
        common.WriteFileAppend_FullPath(filename,rets);
        rets = "Name\tUnit\t"+GetMaterial().get_table_column_material_unit()+"\r\n";
        common.WriteFileAppend_FullPath(filename,rets);

        for(i=0;i<data.size();i++) {
            recipes rp = data.get(i);
            if (rp.inUse) {
                rets = get_string_export_recipe(rp,l_mat_id)+"\r\n";
                common.WriteFileAppend_FullPath(filename,rets);
            }
            for(int j=0;j<rp.submenu.size();j++) {
                recipes rps = rp.submenu.get(j);
                if (rps.inUse) {
                    rets = get_string_export_recipe(rps,l_mat_id)+"\r\n";
                    common.WriteFileAppend_FullPath(filename,rets);
                }
            }
        }
        return rets;
    }

    /**
     * Produces the same output as generate_all_recipe_with_full_table.
     */
    public String generate_all_recipe_with_topping_table(String filename, int mat_id)
    {
        String rets = "";
        int i;
        int []l_mat_id = GetMaterial().get_table_column_material_int();
        rets = " \tMat-ID\t"+GetMaterial().get_table_column_material_id()+"\r\n";
        common.WriteFile_FullPath(filename,rets);
        rets = "Version "+ DeviceManager.getInstance().getInstanceSetting().GetconfigNumber()+"\tProductCode\t"+GetMaterial().get_table_column_material()+"\r\n";
        common.WriteFileAppend_FullPath(filename,rets);
        rets = "Name\tUnit\t"+GetMaterial().get_table_column_material_unit()+"\r\n";
        common.WriteFileAppend_FullPath(filename,rets);

        for(i=0;i<data.size();i++) {
            recipes rp = data.get(i);
            if (rp.inUse) {
                rets = get_string_export_recipe(rp,l_mat_id)+"\r\n";
                common.WriteFileAppend_FullPath(filename,rets);
            }
            for(int j=0;j<rp.submenu.size();j++) {
                recipes rps = rp.submenu.get(j);
                if (rps.inUse) {
                    rets = get_string_export_recipe(rps,l_mat_id)+"\r\n";
                    common.WriteFileAppend_FullPath(filename,rets);
                }
            }
        }
        return rets;
    }
    /**
     * Applies a tab-separated file whose first line is a header. A line with exactly 5 columns
     * sets name, otherName, Description and otherDescription. A line with 6 or more columns also
     * sets the image, and columns after the sixth are ignored. Shorter lines are logged and
     * skipped. Product codes that are not found are only logged.
     */
    public void import_name(String v)
    {
        String rets = "";

        // rp_change.tsv is emptied on each import. It then collects product code and the new names
        // only for recipes that had a null name or otherName.
        common.WriteFile_FullPath("/mnt/sdcard/rp_change.tsv","");

        File file = new File(v);
        LogMachine.getInstance().LogMon("Import", "executing file "+v);
        try {
            if (file.exists()) {
                LogMachine.getInstance().LogMon("Import", "Open file");
                FileInputStream is = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                // the first line is a header and is skipped
                String line = reader.readLine();
                while (line != null) {
                    line = reader.readLine();
                    if (line == null) {
                        LogMachine.getInstance().LogMon("Import", "End of Hurr.");
                        break;
                    }
                    String pd = "";
                    // String.split drops trailing empty fields, so a line ending in empty cells
                    // counts fewer columns and may fall into another branch.
                    String []sp = line.split("\t");
                    if (sp.length == 5) {
                        pd = sp[0].trim();
                        recipes rp_src = Recipe.getInstance().getDataWithProductCode(pd, Recipe.RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                        if (rp_src != null) {
                            LogMachine.getInstance().LogMon("Import", "executing product "+pd);
                            String retss = "";
                            retss = __command_line(rp_src, "name", sp[1]);
                            retss = __command_line(rp_src, "otherName", sp[2]);
                            retss = __command_line(rp_src, "Description", sp[3]);
                            retss = __command_line(rp_src, "otherDescription", sp[4]);
                            rets = "OK.";
                            LogMachine.getInstance().LogMon("Import", "\t=======> OK1");
                        } else {
                            LogMachine.getInstance().LogMon("Import", "!!!!####" + pd + " sp[1]=" + sp[1]);
                        }
                    } else if (sp.length >= 6) {
                        pd = sp[0].trim();
                        recipes rp_src = Recipe.getInstance().getDataWithProductCode(pd, Recipe.RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                        if (rp_src != null) {
                            // This check must stay ahead of the __command_line calls, which
                            // replace name and otherName.
                            if (rp_src.name == null || rp_src.otherName == null) {
                                common.WriteFileAppend_FullPath("/mnt/sdcard/rp_change.tsv",
                                        rp_src.product_code+"\t"+sp[1]+"\t"+sp[2]);
                            }
                            LogMachine.getInstance().LogMon("Import", "executing product ["+pd+"] name["+rp_src.name+"]");
                            String retss = "";
                            retss = __command_line(rp_src, "name", sp[1]);
                            LogMachine.getInstance().LogMon("Import", "\t=======> ["+retss+"]");
                            retss = __command_line(rp_src, "otherName", sp[2]);
                            LogMachine.getInstance().LogMon("Import", "\t=======> ["+retss+"]");
                            retss = __command_line(rp_src, "Description", sp[3]);
                            LogMachine.getInstance().LogMon("Import", "\t=======> ["+retss+"]");
                            retss = __command_line(rp_src, "otherDescription", sp[4]);
                            LogMachine.getInstance().LogMon("Import", "\t=======> ["+retss+"]");
                            if (sp[5].contains(".png")) {
                                retss = __command_line(rp_src, "uri-data", "img=" + sp[5]);
                            } else {
                                retss = __command_line(rp_src, "uri-data", "img=" + sp[5] + ".png");
                            }
                            rets = "OK.";
                            LogMachine.getInstance().LogMon("Import", "\t=======> OK2 ["+retss+"]");
                        } else {
                            LogMachine.getInstance().LogMon("Import", "!!!!####" + pd + " sp[1]=" + sp[1]);
                        }
                    } else {
                        LogMachine.getInstance().LogMon("Import", "!!!!"+line+" sp.length= "+sp.length);
                    }
                }
            } else {
                Log.v("CLI","Not found");
            }
            LogMachine.getInstance().LogMon("Import", ""+rets);
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }


    /**
     * argv[0] is the command word. "reset" empties the copy script and "all" rebuilds the full
     * TSV. With four arguments, argv[1] is the product code and argv[2] the animation id. Six cp
     * lines are then appended, so the script keeps growing across calls until the next reset.
     */
    public static String __COMMAND_GEN_EXPORT(String []argv, PrintWriter out) {
        String rets = "";
        String pd;
        if (argv.length == 2) {
            if (argv[1].compareTo("reset") == 0) {
                out.println("Don't forget.\r\n Must test full animation before export.\r\n");
                out.println("reset ok\r\n");
                common.WriteFile_FullPath(file_name_generate_export, "");
            } else if (argv[1].compareTo("all") == 0) {
                out.println("reset ok\r\n");
                common.WriteFile_FullPath(file_name_generate_export_all, "");
                rets = getInstance().generate_all_recipe_with_full_table(file_name_generate_export_all);
            }
        } else if (argv.length == 4) {
            pd = argv[1];
            int anima_id = RemoteManagement.GetInteger(argv[2],0);
            out.println("pd="+pd+"\r\n");
            recipes rps = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
            // The image name comes from recipe data and goes into a shell command, so it is
            // single-quoted. The animation id is formatted with %d and needs no quoting.
            String img = __shell_quote(common.get_config_data(rps.uri_data, "img"));
            String url_src = "~/thai02/coffeevending/taldemex_project/";
            String url_des = "coffeevending/taldemex_project/";
            String url_drink_rest = "image/page_drink/";
            String url_drink_press = "image/page_drink_press/";
            String url_drink_disable = "image/page_drink_disable/";
            String url_drink_select = "image/page_drink_select/";
            String url_processing = "image/page_doing/";
            common.WriteFileAppend_FullPath(file_name_generate_export, String.format("cp -v %s/%s/%s %s/%s/%s \r\n",url_src,url_drink_rest,img,url_des,url_drink_rest,img) );
            common.WriteFileAppend_FullPath(file_name_generate_export, String.format("cp -v %s/%s/%s %s/%s/%s \r\n",url_src,url_drink_press,img,url_des,url_drink_press,img) );
            common.WriteFileAppend_FullPath(file_name_generate_export, String.format("cp -v %s/%s/%s %s/%s/%s \r\n",url_src,url_drink_disable,img,url_des,url_drink_disable,img) );
            common.WriteFileAppend_FullPath(file_name_generate_export, String.format("cp -v %s/%s/%s %s/%s/%s \r\n",url_src,url_drink_select,img,url_des,url_drink_select,img) );
            common.WriteFileAppend_FullPath(file_name_generate_export, String.format("cp -v %s/%s/txt_%d.png %s/%s/txt_%d.png \r\n",url_src,url_processing,anima_id,url_des,url_processing,anima_id) );
            common.WriteFileAppend_FullPath(file_name_generate_export, String.format("cp -v %s/%s/txt_%d_en.png %s/%s/txt_%d_en.png \r\n",url_src,url_processing,anima_id,url_des,url_processing,anima_id) );
            out.println("PD="+pd+"\r\n");
        }
        return rets;
    }

    /**
     * Wraps the value in single quotes and turns each embedded ' into '\'' (close the quote, add
     * an escaped quote, reopen). For example, it's becomes 'it'\''s'. A null value becomes 'null'.
     */
    private static String __shell_quote(String s) {
        return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
    }

    /**
     * The product "all" returns "FAIL" and changes nothing. A literal backslash-n in val becomes a
     * real newline before it is applied.
     */
    public static String __COMMAND_LINE(String product, int index_src, String key, String val) {
        String rets  = "FAIL";
        if (product.compareTo("all") != 0) {
            recipes rp_src = getInstance().getDataWithProductCode(product, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
            val = val.replace("\\n","\n");
            if (rp_src != null) {
                Log.v("CLI","id="+rp_src.id+" cmd="+key+" value = "+val);
                rets = __command_line(rp_src, key, val);
            }
            Log.v("CLI","rets="+rets);
        }
        return rets;
    }

    /**
     * Time is in milliseconds. The stored value is raised to at least 30000 before averaging, so
     * history loses half its weight on each call. For example, stored 20000 and new 40000 gives
     * (30000+40000)/2 = 35000. Negative times are ignored.
     */
    public long SetBrewingTime(recipes rp, long time) {
        if (time >= 0) {
            long t = 0;
            recipes rps = getDataWithProductCode(rp.product_code, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
            if (rps != null) {
                if (rps.total_time < (30*1000)) {
                    rps.total_time = (30*1000);
                }
                // running average of the stored and the new brewing time
                t = (rps.total_time+time)/2;
                rps.total_time = (int)t;

                LogMachine.getInstance().AddLog("RP-TIME","#ProductCode=" + rp.product_code + " brew time=" + rps.total_time+"s, "+time+"s");
            }
            // When the product code is not found, t stays 0 and 0 is written.
            common.WriteFile("./recipe/"+rp.product_code ,""+t);
        }
        return time;
    }
    /**
     * Always returns the given time unchanged.
     */
    public long SetBrewingTime(String product_code, long time) {
        if (time >= 0) {
            recipes rps = getDataWithProductCode(product_code, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
            if (rps != null) {
                time = SetBrewingTime(rps, time);
            }
        }
        return time;
    }

    /**
     * Negative weights are ignored. The value is written to the file before the in-memory
     * total_weight is set, and it is truncated to int there.
     */
    public void SetBrewingWeight(recipes rp, float w) {
        Log.v("RECP","RP name=" + rp.otherName + " ID= " + rp.id + " ProductCode=" + rp.product_code + " brew time=" + w + "s");
        if (w<0)
            return ;
        common.WriteFile("./recipe/w_"+rp.product_code ,""+w);
        recipes rps = getDataWithProductCode(rp.product_code, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
        rps.total_weight = (int)w;
    }
    public void SetBrewingWeight(String product_code, float w) {
        recipes rp = getDataWithProductCode(product_code,Recipe.RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
        if (rp != null) {
            SetBrewingWeight(rp, w);
        }
    }

    public String last_product_code_whipper_count = "";
    public long last_cnt_whipper_count = 0;
    /**
     * Negative counts are only logged. Otherwise the count is stored on the recipe and remembered
     * as the last one. It is also saved in one file per product code and encoder index.
     */
    public long SetBrewingWhipperCount(recipes rp, long count, int idx)
    {
        try {
            if (count < 0) {
                LogMachine.getInstance().AddLog("RP-COUNT", "wrong count = ");
                return count;
            }
            recipes rps = getDataWithProductCode(rp.product_code, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
            if (rps != null) {
                last_product_code_whipper_count = rp.product_code;
                last_cnt_whipper_count = count;
                rps.encoder_count = count;
                LogMachine.getInstance().AddLog("RP-COUNT", "#ProductCode=" + rp.product_code + " encoder idx=" + idx + " cnt=" + count);
                common.WriteFile("./recipe/cnt_" + rp.product_code + "_" + idx, "" + rps.encoder_count);
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        return count;
    }
    /**
     * t is in milliseconds, and seconds are not zero-padded. For example, 125000 gives "2:5".
     */
    public static String SecToStringTime(int t)
    {
        return (t/1000)/60 +":"+(((t/1000))%60);
    }

    /**
     * Uses the first powder material whose first hardware channel equals ch, and only when
     * hardware_map_enable is set. sec holds seconds or grams depending on gram. Weight records are
     * reset even when no material matches and null is returned.
     */
    public recipes CreateRecipeForTestPowder(int ch, int sec, boolean gram) {
        Material.materialInfo mat_info = null;
        CoffeeControl.getInstance().ResetWeightRecordData();

        for(int i=0;i<GetMaterial().getSize();i++) {
            if (GetMaterial().getData(i).PowderChannel && DeviceManager.hardware_map_enable) {
                if (GetMaterial().getData(i).hwCh!= null && GetMaterial().getData(i).hwCh[0] != null)
                    if (GetMaterial().getData(i).hwCh[0].ch_id == ch) {
                        mat_info = GetMaterial().getData(i);
                        break;
                    }
            }
        }

        if (mat_info != null) {
            LogMachine.getInstance().AddLog("CFE-TEST", "Test powder " + ch + " v=" + sec + " gram="+gram);
            recipes d = new recipes();
            d.id = 2000;
            d.product_code = "01-02-03-TEST";
            d.cashPrice = 0.0f;
            d.name = "Test powder " + ch;
            d.nonCashPrice = 0.0f;
            d.useGram = gram;

            recipeList ld1 = new recipeList();
            ld1.inUse = true;
            ld1.materialPathID = mat_info.id;
            ld1.MixOrder = 0;
            if (gram == false)
                ld1.powderTime = sec;
            else
                ld1.powderGram = sec;
            d.recipelist.add(ld1);

            return d;
        }

        Log.v("RECP-TEST", "Error ch "+ch);
        return null;
    }


    /**
     * A recipe matches only when both product code and id are equal. The object removed is the one
     * passed in, not the list element that was found.
     */
    public void DeleteMenu(recipes rp, String by){
        try {
            for (int i = 0; i < data.size(); i++) {
                recipes rps = data.get(i);
                if (rp.product_code.compareTo(rps.product_code) == 0 && rp.id == rps.id) {
                    data.remove(rp);
                    LogMachine.getInstance().AddLog("RECP", "Delete " + rp.product_code + " by " + by);
                    break;
                }
                for (int j = 0; j < data.get(i).submenu.size(); j++) {
                    recipes rpss = data.get(i).submenu.get(j);
                    if (rp.product_code.compareTo(rpss.product_code) == 0 && rp.id == rpss.id) {
                        data.get(i).submenu.remove(rp);
                        LogMachine.getInstance().AddLog("RECP", "Sub Delete " + rp.product_code + " by " + by);
                        break;
                    }
                }
            }
            LogMachine.getInstance().VendingLog("RECP", "Delete " + rp.product_code + " by " + by);
        }catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    /**
     * One file per product code.
     */
    private String get_filename_record_sell(String pd)
    {
        return "/record/best_seller/"+pd+".rec";
    }

    private void set_best_seller_record(String pd, int v)
    {
        String fn = get_filename_record_sell(pd);
        common.SaveKey(fn, ""+v);
    }

    public void RecordSellerDataPlusOne(String product_code) {

        String fn = get_filename_record_sell(product_code);
        // The stored count is read, incremented and saved back.
        int v = common.LoadKeyInt(fn);
        LogMachine.getInstance().AddLog("BEST-SELLER", "Product-code="+product_code+" cnt="+v);
        v++;
        common.SaveKey(fn, ""+v);
    }

    public int GetCountSellProductCode(String pd)
    {
        String fn = get_filename_record_sell(pd);
        return common.LoadKeyInt(fn);
    }

    public List<recipes> merge_data;

    /**
     * Linear search that returns the first match. merge_data must be set before this is called.
     */
    private recipes get_merge_product_code(String str){
        for(int i=0;i<merge_data.size();i++) {
            recipes rps = merge_data.get(i);
            if (rps.product_code.compareTo(str) == 0) {
                return rps;
            }
        }
        return null;
    }
}
