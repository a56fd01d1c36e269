/*
 * Loads a tab-separated animation playlist into memory and turns one product's row into named
 * variables in the shared xVar store (AnimationOn, AnimationVideoPlayTime, VideoID1..VideoID32).
 * It can also push a brew countdown to DeviceManager. The constructor calls LoadConfig, which
 * fills ldata; every lookup afterwards scans ldata in file order and uses the first row whose
 * product code matches. When the recipe behind a product names another playlist code,
 * ExportVarPlayAnimation resolves it through CheckAnimationFromStr and exports that row through
 * __export_var_animation. Until a file has been loaded, every lookup returns its not-found value.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.zalvoLia.xVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class AnimationSet01 {
    /**
     * Rows kept from the last loaded file, in file order; stays null until LoadConfig finds a
     * file, and is replaced with a fresh list on each load.
     */
    private List<animation_data> ldata;
    /**
     * Lines of play_list_copy.tsv split on CRLF, filled only when DeviceManager reports a test
     * run.
     */
    private String[] play_list_copy_line;
    /**
     * Product code that turns on the extra ANMI-CMP logging in ExportVarPlayAnimation.
     */
    private String pd_to_debug = "12-99-03-0019";

    /**
     * One kept playlist row; __line holds the raw text for __get_animation_line, and video_id has
     * 32 slots of which LoadConfig fills only the first ten, leaving the rest 0.
     */
    public class animation_data {
        public String product_code;
        public String __line;
        public int[] video_id;
        public int overall_brewing;
        public int time_per_video;
    }
    /**
     * The second file is tried only when the first is not found, since LoadConfig reports false in
     * no other case.
     */
    public AnimationSet01()
    {
        boolean ret;
        ret = LoadConfig("/mnt/sdcard/coffeevending/taldemex_project/animation01/play_list.tsv");
        if(!ret)
            LoadConfig("/mnt/sdcard/coffeevending/taldemex_project/animation01/Menu Description - Sheet1.tsv");
    }

    /**
     * Returns false only when the file is missing; read or parse errors are logged and still
     * return true, leaving ldata with whatever rows were read before the error.
     */
    public boolean LoadConfig(String fileName)
    {
        if (common.checkFileFullPath(fileName) == false) {
            LogMachine.getInstance().AddLog("ANMI-LOAD","filename=" + fileName + " not found");
            return false;
        }
        LogMachine.getInstance().AddLog("ANMI","filename="+ fileName + " loadd..");
        try {
            // In a test run, play_list_new.tsv is reset to a blank line and the copy file is read
            // into play_list_copy_line before parsing starts.
            if( DeviceManager.getInstance().during_test) {
                common.WriteFile_FullPath("/mnt/sdcard/play_list_new.tsv", "\r\n");
                String str_copy = common.ReadFile2("/mnt/sdcard/play_list_copy.tsv");
                play_list_copy_line = str_copy.split("\r\n");
                Log.v("ANMI-CK-RD","size = " + play_list_copy_line.length);
                str_copy = common.ReadFile2("/mnt/sdcard/play_list_copy.tsv");
                LogMachine.getInstance().AddLog("ANMI-LOAD","filename="+ fileName + " Loading");
            }
            File fileDir = new File(fileName);

            // Cleared before reading so a reload never mixes rows from two files.
            ldata = new ArrayList<animation_data>();

            BufferedReader in = new BufferedReader(new InputStreamReader(
                    new FileInputStream(fileDir), "UTF8"));

            String str;

            while ((str = in.readLine()) != null) {
                String[] sp = str.split("\t");

                // Only rows with exactly 15 tab fields are kept, so headers and short lines are
                // skipped. String.split drops trailing empty strings, so a row whose last column
                // (time per video) is empty splits into 14 or fewer fields and is skipped too.
                if (sp.length == 15) {
                    animation_data adat = new animation_data();
                    adat.__line = str;
                    // Column 1 is the product code (trimmed), column 12 the overall brew time and
                    // column 14 the time per video, each passed to GetInteger with 0 as the
                    // default; columns 0 and 13 are not read.
                    adat.product_code = sp[1].trim();
                    adat.video_id = new int[32];
                    adat.overall_brewing = RemoteManagement.GetInteger(sp[12], 0);
                    adat.time_per_video = RemoteManagement.GetInteger(sp[14],0);

                    Log.v("ANMI-LD","Create Anima = ["+adat.product_code + "] Brew Time = " + adat.overall_brewing);
                    // Columns 2..11 go to video_id[0..9]; an empty cell is skipped and leaves 0,
                    // so it later exports as "---". Example: a row with 3 and 7 in columns 2 and 3
                    // and the rest empty gives video_id {3, 7, 0, ...}.
                    for(int i = 2; i < 12; i++) {
                        int m = i-2;
                        if(sp[i].length() > 0)
                            adat.video_id[m] = RemoteManagement.GetInteger(sp[i],-1);
                    }
                    ldata.add(adat);
                }
            }

            in.close();
        } catch (UnsupportedEncodingException e) {
            Log.v("EXCP", Log.getStackTraceString(e));
        } catch (IOException e) {
            Log.v("EXCP", Log.getStackTraceString(e));
        } catch (Exception e)
        {
            Log.v("ANMI",Log.getStackTraceString(e));
        }

         // Written after every load that found the file, including one that failed while reading.
         common.WriteFile_FullPath("/mnt/sdcard/play_list_copy.tsv","-\r\n");
        return true;
    }

    /**
     * Returns the raw line of the first row matching product_code, or null when nothing matches or
     * nothing is loaded; product_code must not be null.
     */
    public String __get_animation_line(String product_code)
    {
        if (ldata != null) {
            for (int i = 0; i < ldata.size(); i++) {
                animation_data ad = ldata.get(i);
                if (product_code.compareTo(ad.product_code) == 0) {

                    return ldata.get(i).__line;
                }

            }
        }
        return null;
    }

    /**
     * Finds the recipe or submenu entry whose product code equals pd and returns the "playlist"
     * value from its AnimationStr config string. A top-level match without an AnimationStr does
     * not stop the search; its submenu and later recipes are still checked. Returns "-" when
     * nothing matches or anything throws, and ExportVarPlayAnimation rejects that by length.
     */
    private String CheckAnimationFromStr(String pd)
    {
    try {
        for(int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++) {
            Recipe.recipes rp = Recipe.getInstance().getDataNoId(i);
            String str;
            if (rp.product_code.compareTo(pd) == 0) {

                if (rp.AnimationStr != null && rp.AnimationStr.length() > 0) {
                    str = common.get_config_data(rp.AnimationStr, "playlist");
                    // throws on a null playlist, so "-" is returned instead
                    str.length();

                    return str;
                }
            }
            if (rp.submenu != null) {
                for (int sub = 0; sub < rp.submenu.size(); sub++) {
                    Recipe.recipes rps_sub = rp.submenu.get(sub);
                    // Submenu entries without a product code are skipped so compareTo is never
                    // called on null.
                    if (rps_sub.product_code == null)
                        continue;
                    if (rps_sub.product_code.compareTo(pd) == 0) {
                        if (rps_sub.AnimationStr != null && rps_sub.AnimationStr.length() > 0) {
                            str = common.get_config_data(rps_sub.AnimationStr, "playlist");
                            return str;
                        }
                    }
                }
            }
        }
    }
    catch (Exception e)
    {
        // Test runs write the trace through AddLog, other runs through LogMon.
        if ( DeviceManager.getInstance().during_test)
            LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(e));

        else
            LogMachine.getInstance().LogMon("EXCP",Log.getStackTraceString(e));
    }

        return "-";
    }

    /**
     * Same as the three-argument form with update_brew_time set to true.
     */
    public boolean ExportVarPlayAnimation(String product_code, boolean check)
    {
        return ExportVarPlayAnimation(product_code,check,true);
    }

    /**
     * With check true, returns true as soon as a row matches and sets nothing. Otherwise exports
     * the matching row's variables, then looks up an alternate playlist code for the product. The
     * return value comes from exporting that alternate, so it is false when no alternate longer
     * than two characters is found.
     */
    public boolean ExportVarPlayAnimation(String product_code, boolean check,boolean update_brew_time) {


        if (product_code == null)
            return false;

        if(product_code.compareTo(pd_to_debug)==0)
            Log.v("ANMI-CMP"," "+pd_to_debug+" compare [" + check + "]");

        Recipe.getInstance().getRootRecipeWithProductCode(product_code);
        try {
            if (ldata != null) {
                for (int i = 0; i < ldata.size(); i++) {
                    animation_data ad = ldata.get(i);
                    if (product_code.compareTo(ad.product_code) == 0) {

                        int count_video_i = 0;
                        Log.v("ANMI-CK", ">> Product-Code " + ad.product_code + "  brew time " + ad.overall_brewing + " per video = " + ad.time_per_video);
                        if (check) {
                            if(product_code.compareTo(pd_to_debug)==0)
                                Log.v("ANMI-CMP"," found ");
                            return true;
                        }
                        if(product_code.compareTo(pd_to_debug)==0)
                            Log.v("ANMI-CMP"," found2 ");
                        LogMachine.getInstance().AddLog("ANMI","Found PD= " +ad.product_code + " brewtime " + ad.overall_brewing + " per video = " + ad.time_per_video+" flag=" + update_brew_time);

                        xVar.getInstance().AddVar("AnimationOn","true");
                        // A zero brew time is replaced by 99 in the stored row itself, so later
                        // calls, including GetTimePlayAnimation, see 99.
                        if(ad.overall_brewing == 0)
                            ad.overall_brewing = 99;

                        // Two seconds are taken off the per-video time; for example a column-14
                        // value of 10 is exported as 8.
                        xVar.getInstance().AddVarInt("AnimationVideoPlayTime",ad.time_per_video -2);
                        // All 32 slots are written, so ids from an earlier product never linger; a
                        // slot holding 0 or less is written as "---". Example: {3, 7, 0, ...}
                        // gives VideoID1=3, VideoID2=7 and VideoID3..VideoID32="---".
                        for (int j = 0; j < ad.video_id.length; j++) {

                            String key = String.format("VideoID%d", j + 1);
                            String value = String.format("%d", ad.video_id[j]);
                            if (ad.video_id[j] > 0) {
                                Log.v("ANMI", " Add var = " + key + " = " + value);
                                xVar.getInstance().AddVar(key, value);
                                count_video_i++;
                            } else
                                xVar.getInstance().AddVar(key, "---");
                        }
                        if (count_video_i > 2) {
                            count_video_i -= 2;
                        }
                        if(update_brew_time) {
                            // A recipe-pack brew time above one second takes priority: it is
                            // truncated to whole seconds (4500 ms gives 4) and published as
                            // BREW_CNT. At 1000 ms or less, the playlist's overall_brewing is used
                            // and published as BrewTime. Either way the same value goes to the
                            // simulated delay and to DeviceManager.brew_time_count_down.
                            int msec = CoffeeControl.getInstance().get_brew_time_from_recipe_pack_msec();
                            if (msec <= 1000) {

                                LogMachine.getInstance().AddLog("ANMI", "Brew Time. " + product_code + "=" + ad.overall_brewing);
                                DeviceManager.getInstance().set_sim_count_down_for_delay(ad.overall_brewing);
                                xVar.getInstance().AddVarInt("BrewTime", ad.overall_brewing);
                                DeviceManager.brew_time_count_down = ad.overall_brewing;
                            } else {
                                int sec = msec / 1000;
                                LogMachine.getInstance().AddLog("ANMI", "Brew Time " + product_code + "=" + sec);
                                DeviceManager.getInstance().set_sim_count_down_for_delay(sec);
                                xVar.getInstance().AddVarInt("BREW_CNT", sec);
                                DeviceManager.brew_time_count_down = sec;
                                if (DeviceManager.getInstance().IsSimulation()) {
                                    if (sec == 0) {
                                        DeviceManager.brew_time_count_down = 44;
                                        LogMachine.getInstance().AddLog("ANMI", "SIM value 44. ===========================> Real "+msec);
                                        DeviceManager.getInstance().set_sim_count_down_for_delay(DeviceManager.brew_time_count_down);
                                    }
                                }
                            }
                        }
                        // Only the first matching row is used.
                        break;
                    }

                }

                ///////////////////////////////////////////////////////////////////////////////
                //  Check alternate.
                ///////////////////////////////////////////////////////////////////////////////
                String alternate_product = this.CheckAnimationFromStr(product_code);
                if(product_code.compareTo(pd_to_debug)==0)
                    Log.v("ANMI-CMP"," find next alter["+alternate_product+"]");
                // Runs whether or not a direct row matched, so an alternate's values overwrite any
                // just exported. The "-" fallback is one character and fails this test, as does
                // any code of two characters or fewer.
                if (alternate_product.length() > 2) {

                    // The alternate is exported by the helper, which does no alternate lookup of
                    // its own, so only one level of redirection is followed.
                    boolean ret = __export_var_animation(alternate_product, check, update_brew_time);
                    Log.v("ANMI-ALT","PD= " + product_code+" Found " + alternate_product+" >>> " + ret);
                    return ret;
                } else {
                    Log.v("ANMI-CK", "Not found =" + product_code);
                }
            } else {
                Log.v("ANMI", "Error ldata null");
            }


        }
        catch (Exception e) {
            LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(e));
        }

        return false;
    }

    /**
     * Does the same export as ExportVarPlayAnimation for one product code, without the alternate
     * lookup. Returns true after exporting a matching row, or at once when check is true. Returns
     * false when no row matches, ldata is null or an exception is caught.
     */
    private boolean __export_var_animation(String product_code, boolean check,boolean update_brew_time)
    {
        boolean found = false;
        if(product_code == null)
            return false;

        try {
            if (ldata != null) {
                for (int i = 0; i < ldata.size(); i++) {
                    animation_data ad = ldata.get(i);
                    if (product_code.compareTo(ad.product_code) == 0) {
                        int count_video_i = 0;
                        Log.v("ANMI-ALT", ">>>> Product-Code " + ad.product_code);
                        if (check) {
                            return true;
                        }
                        LogMachine.getInstance().AddLog("ANMI","Found PD= " +ad.product_code + " brewtime " + ad.overall_brewing + " per video = " + ad.time_per_video + " flag=" + update_brew_time);
                        found = true;
                        xVar.getInstance().AddVar("AnimationOn","true");
                        if(ad.overall_brewing == 0)
                            ad.overall_brewing = 99;

                        xVar.getInstance().AddVarInt("AnimationVideoPlayTime",ad.time_per_video -2);
                        for (int j = 0; j < ad.video_id.length; j++) {

                            String key = String.format("VideoID%d", j + 1);
                            String value = String.format("%d", ad.video_id[j]);
                            if (ad.video_id[j] > 0) {
                                Log.v("ANMI", " Add var = " + key + " = " + value);
                                xVar.getInstance().AddVar(key, value);
                                count_video_i++;
                            } else
                                xVar.getInstance().AddVar(key, "---");
                        }
                        if (count_video_i > 2) {
                            count_video_i -= 2;
                        }
                        if(update_brew_time) {
                            int msec = CoffeeControl.getInstance().get_brew_time_from_recipe_pack_msec();
                            if (msec <= 1000) {
                                LogMachine.getInstance().AddLog("ANMI", "Brew Time."+"["+product_code+"] " + ad.overall_brewing);
                                DeviceManager.getInstance().set_sim_count_down_for_delay(ad.overall_brewing);
                                xVar.getInstance().AddVarInt("BrewTime", ad.overall_brewing);
                                DeviceManager.brew_time_count_down = ad.overall_brewing;
                            } else {
                                int sec = msec / 1000;
                                LogMachine.getInstance().AddLog("ANMI", "Brew Time.."+"["+product_code+"] " + sec);
                                DeviceManager.getInstance().set_sim_count_down_for_delay(sec);
                                xVar.getInstance().AddVarInt("BREW_CNT", sec);
                                DeviceManager.brew_time_count_down = sec;
                                if (DeviceManager.getInstance().IsSimulation()) {
                                    if (sec == 0) {
                                        DeviceManager.brew_time_count_down = 44;
                                        LogMachine.getInstance().AddLog("ANMI", "SIM value 44. ===========================> Real "+msec);
                                        DeviceManager.getInstance().set_sim_count_down_for_delay(DeviceManager.brew_time_count_down);
                                    }
                                }
                            }
                        }
                        break;
                    }

                }

                return found;
            }
            else   {
                Log.v("ANMI","Error ldata null");
            }


        }
        catch(Exception e) {
            LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(e));
        }
        return false;
    }
    /**
     * Fallback playlist that needs no loaded file: VideoID1..VideoID10 are set to 1 and BREW_CNT
     * to 19, while VideoID11 and above keep their previous values.
     */
    public void init_default_playlist()
    {
        for(int j = 0; j < 10; j++) {

            String key = String.format("VideoID%d", j + 1);
            String value = String.format("%d", 1);
            xVar.getInstance().AddVar(key, value);

        }
        xVar.getInstance().AddVarInt("BREW_CNT", 19);
    }

    /**
     * Returns the stored overall_brewing of the first matching row, or -1 when none matches,
     * nothing is loaded or the lookup throws; a null product_code ends in the catch and gives -1.
     * Once that row has been exported, a zero brew time reads back as 99.
     */
    public int GetTimePlayAnimation(String product_code)
    {
        try {
            if (ldata != null) {
                for (int i = 0; i < ldata.size(); i++) {
                    animation_data ad = ldata.get(i);
                    // Every row visited before the match is logged, so a miss logs the whole
                    // table.
                    LogMachine.getInstance().LogMonitor("ANMI", ">> Product-Code " + ad.product_code + " brew time " + ad.overall_brewing+" per video = " + ad.time_per_video);
                    if (product_code.compareTo(ad.product_code) == 0) {
                        return ad.overall_brewing;
                    }
                }

            }
            else {
                Log.v("ANMI", "Error ldata null");
            }
        } catch (Exception e) {
            LogMachine.getInstance().LogMonitor("ANMI", Log.getStackTraceString(e));
        }
        return -1;
    }

}
