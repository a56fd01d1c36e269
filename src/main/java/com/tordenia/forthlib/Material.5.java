package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Material {
    public static int MaterialID_NONE_BREW_SPLIT = 200000;
    /**
     * Status indexes passed to SetStatusMaterial: user actions use index 0 and error handling uses
     * index 1.
     */
    public static int __INDEX_FOR_USER_DISABLE = 0;
    public static int __INDEX_FOR_ERROR_DISABLE = 1;

    /**
     * Static, so it is shared by every Material instance. It is set on each enable/disable
     * transition and is never cleared in this class.
     */
    private static boolean material_disable_change_append =false;
    /**
     * Indexed by materialInfo.mat_index, which must stay below 400.
     */
    private MaterialRecord[] record_list = new MaterialRecord[400];
    private materialInfo[] material_other_list;
    private List<materialInfo> data;

    private int mat_none_brew = 2;
    private materialInfo SaveMaterialWater;

    /**
     * Forces a none-brew material back on and clears the user-disable index (0). It acts only when
     * DeviceManager.new_process_error is set. The onchange hook runs before disable is cleared, so
     * it fires only when the material was actually disabled.
     */
    public void __override_enable_material_none_brew(int mat_id, String ext, String reason)
    {
        if (DeviceManager.new_process_error) {
            materialInfo mat_info = GetDataWithID(mat_id);
            if (mat_info != null) {
                if (mat_info.disable == true)
                    material_disable_change_append = true ;

                if (mat_info.__onchange!=null) {
                    LogMachine.getInstance().AddLog("MAT-DIS5", "Call onchange ["+mat_info.disable+"]");
                    if (mat_info.disable==true) {
                        mat_info.__onchange.OnChange(true);
                    }
                }
                mat_info.disable = false;
                mat_info.disable_tag = ext;
                LogMachine.getInstance().AddLog("MAT-DIS", "override enable mat_id = " + mat_id + " Reason =" + reason);
                LogMachine.getInstance().VendingLog("MAT-DIS", "override enable mat_id = " + mat_id + " Reason =" + reason);
                SetStatusMaterial(mat_info, -1, __INDEX_FOR_USER_DISABLE, false, reason, 0);
                CoffeeControl.getInstance().add_cmd("export-status", "enable-mat1");
            } else {
                LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
            }
        }
    }

    /**
     * Error-side disable (index 1), gated by new_process_error. It logs and sets the change flag
     * only on a real enabled-to-disabled transition, but onchange(false) fires on every call, even
     * when the material is already disabled.
     */
    public void __disable_material_none_brew(int mat_id, String ext, String reason, int ErrorCode)
    {
        if (DeviceManager.new_process_error) {
            materialInfo mat_info = GetDataWithID(mat_id);
            if (mat_info != null) {
                if (mat_info.disable == false) {
                    LogMachine.getInstance().AddLog("MAT-DIS","disable mat_id = "+mat_id+" Reason ="+reason);
                    LogMachine.getInstance().VendingLog("MAT-DIS","disable mat_id = "+mat_id+" Reason ="+reason);
                    material_disable_change_append = true ;
                }
                mat_info.disable = true;
                if (mat_info.__onchange!=null) {
                    LogMachine.getInstance().AddLog("MAT-DIS5", "Call onchange");
                    mat_info.__onchange.OnChange(false);
                }
                mat_info.disable_tag = ext;
                SetStatusMaterial(mat_info, -1, __INDEX_FOR_ERROR_DISABLE, true, reason, ErrorCode);
            } else {
                LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
            }
        }
    }

    public void __disable_material_none_brew(int mat_id, String ext, String reason) {
        __disable_material_none_brew(mat_id,ext,reason,0);
    }

    /**
     * Error-side counterpart of the override: the same transition rules, but it clears index 1
     * instead of index 0.
     */
    public void __enable_material_none_brew(int mat_id, String ext, String reason)
    {
        if (DeviceManager.new_process_error) {
        materialInfo mat_info = GetDataWithID(mat_id);
        if (mat_info != null) {
            if (mat_info.disable== true)
                material_disable_change_append = true ;
            if (mat_info.__onchange!=null) {
                LogMachine.getInstance().AddLog("MAT-DIS5","Call onchange ["+mat_info.disable+"]");
                if (mat_info.disable==true) {
                    mat_info.__onchange.OnChange(!mat_info.disable);
                }
            }
                mat_info.disable = false;
                mat_info.disable_tag = ext;
                LogMachine.getInstance().AddLog("MAT-DIS", "enable mat_id = " + mat_id + " Reason =" + reason);
                LogMachine.getInstance().VendingLog("MAT-DIS", "enable mat_id = " + mat_id + " Reason =" + reason);
                SetStatusMaterial(mat_info, -1, __INDEX_FOR_ERROR_DISABLE, false, reason, 0);
                CoffeeControl.getInstance().add_cmd("export-status", "enable-mat1");
            } else {
                LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
            }
        }
    }

    /**
     * User-side disable (index 0). Unlike the none-brew variants, it is not gated by
     * new_process_error.
     */
    public void __disable_material_user(int mat_id, String ext, String reason, int ErrorCode)
    {
        materialInfo mat_info = GetDataWithID(mat_id);
        if (mat_info != null) {
            if (mat_info.disable == false) {
                LogMachine.getInstance().AddLog("MAT-DIS","disable mat_id = "+mat_id+" Reason ="+reason);
                LogMachine.getInstance().VendingLog("MAT-DIS","disable mat_id = "+mat_id+" Reason ="+reason);
                material_disable_change_append = true ;
            }
            mat_info.disable = true;
            if (mat_info.__onchange!=null) {
                LogMachine.getInstance().AddLog("MAT-DIS5", "Call onchange");
                mat_info.__onchange.OnChange(false);
            }
            mat_info.disable_tag = ext;
            SetStatusMaterial(mat_info, -1, __INDEX_FOR_USER_DISABLE, true, reason, ErrorCode);
        } else {
            LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
        }
    }

    /**
     * User-side enable (index 0), not gated by new_process_error. Onchange fires only when the
     * material was disabled.
     */
    public void __enable_material_user(int mat_id, String ext, String reason)
    {
        materialInfo mat_info = GetDataWithID(mat_id);
        if (mat_info != null) {
            if (mat_info.disable== true)
                material_disable_change_append = true;
            if (mat_info.__onchange!=null) {
                LogMachine.getInstance().AddLog("MAT-DIS9","Call onchange ["+mat_info.disable+"]");
                if (mat_info.disable==true) {
                    mat_info.__onchange.OnChange(!mat_info.disable);
                }
            }
            mat_info.disable = false;
            mat_info.disable_tag = ext;
            LogMachine.getInstance().AddLog("MAT-DIS","user-enable mat_id = "+mat_id+" Reason ="+reason);
            LogMachine.getInstance().VendingLog("MAT-DIS","user-enable mat_id = "+mat_id+" Reason ="+reason);
            SetStatusMaterial(mat_info,-1,__INDEX_FOR_USER_DISABLE,false,reason,0);
            CoffeeControl.getInstance().add_cmd("export-status","user-enable-mat1");
        } else {
            LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
        }
    }

    /**
     * Acts only on a material that exists and is enabled. A disabled material takes the else
     * branch and is logged as an ERROR just like an unknown ID.
     */
    public void __set_status_material_none_brew(int mat_id, String reason, int err)
    {
        if (DeviceManager.new_process_error) {
            materialInfo mat_info = GetDataWithID(mat_id);
            if ((mat_info != null) && (mat_info.disable == false)) {
                LogMachine.getInstance().LogMon("MAT-DIS", "enable mat_id = " + mat_id + " Reason " + reason);
                SetStatusMaterial_Short(mat_info, 0, __INDEX_FOR_ERROR_DISABLE, reason, err);
            } else {
                LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
            }
        }
    }


    public class MaterialRecord
    {
        HashMap<String,String> record_data;
    }


    public static void SetMaterialRecord(int id,int idx,String str)
    {
        // The save time is appended in parentheses, so a later read returns the text with the
        // timestamp added.
        common.SaveKey("/record/material_"+id+"_"+idx+"_record_data",str+" ("+common.GetDateTimeNow()+")");
    }

    public static String GetMaterialRecord(int id,int idx)
    {
        return common.LoadKey("/record/material_"+id+"_"+idx+"_record_data");
    }

    public static void SetMaterialRecord(String filename,String str)
    {
        // Stored as Cause="text",When="time"; the text is inserted as given.
        common.SaveKey("/record/material_"+filename+"_record_data","Cause=\""+str+"\",When=\""+common.GetDateTimeNow()+"\"");
    }

    public static void SetMaterialOverride(String filename,String str)
    {
        common.SaveKey("/record/material_"+filename+"_override",str);
    }

    public static String GetMaterialOverride(String filename)
    {
        Log.v("MAT-OVER","get file ="+"/record/material_"+filename+"_override");
        return common.LoadKey("/record/material_"+filename+"_override");
    }

    public static String GetMaterialRecord(String filename)
    {
        return common.LoadKey("/record/material_"+filename+"_record_data");
    }

    /**
     * Builds one CH/st/r1/r2 group per channel, each ending in "|". r1 and r2 are the stored
     * records for that channel at record index 0 and 1. When the hardware map is off, the result
     * is the literal "Enable".
     */
    public String GetMaterialStatus(Material.materialInfo mat_info)
    {
        if (DeviceManager.hardware_map_enable == true) {
            String str = "";
            // Channels are filled from the start; the first empty entry ends the list
            for (int m = 0; mat_info.hwCh[m] != null; m++) {
                str += "CH=\"" + mat_info.hwCh[m].GetName() + "\",";
                str += "st=\"" + mat_info.hwCh[m].get_slot_status_short() + "\",";
                str += "r1=\"" + Material.GetMaterialRecord(Material.__get_filename_short(mat_info.getID(),m,0)) +"\",";
                str += "r2=\"" + Material.GetMaterialRecord(Material.__get_filename_short(mat_info.getID(),m,1)) + "\"|";
            }
            return str;
        } else {
            return "Enable";
        }
    }

    /**
     * Returns an empty string when the given slot has no channel.
     */
    public String GetMaterialStatus(Material.materialInfo mat_info,int slot)
    {
        if (DeviceManager.hardware_map_enable == true) {
            String str = "";
            if (mat_info.hwCh[slot] != null) {
                str += "CH=\"" + mat_info.hwCh[slot].GetName() + "\",";
                str += "st=\"" + mat_info.hwCh[slot].get_slot_status_short() + "\",";
                str += "r1=\"" + Material.GetMaterialRecord(Material.__get_filename_short(mat_info.getID(),slot,0)) +"\",";
                str += "r2=\"" + Material.GetMaterialRecord(Material.__get_filename_short(mat_info.getID(),slot,1)) + "\"|";
            }
            return str;
        } else {
            return "Enable";
        }
    }

    public materialInfo GetMaterialWater()
    {
        return  SaveMaterialWater;
    }

    public void LogMaterial(
            materialInfo matinfo,
            Recipe.recipes rp,
            Recipe.recipeList rpl,
            int ch)
    {
        if (matinfo.SodaChannel == true) {
            int drainType = matinfo.ScheduleDrainType;
        }
    }

    /**
     * An unknown ID is logged and ignored. Any exception is logged and swallowed, so callers never
     * see a failure. The record is written to storage after every single update.
     */
    public void RecordMaterial(int mat_id,float v)
    {
        Log.v("MAT-DATA","MAT-ID="+mat_id+" V="+v);
        try {
            materialInfo matinfo=GetDataWithID(mat_id);
            if (matinfo!=null) {
                RecordMaterialFollowConfig(matinfo,v);
                SaveValue(matinfo);
            } else {
                LogMachine.getInstance().AddLog("MAT-REC","MAT-ID="+mat_id+" V="+v+" NOT ");
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP","MAT-ID="+mat_id+" V="+v);
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    public void RecordMaterial(int mat_id,int ch,float v)
    {
        Log.v("MAT-DATA","MAT-ID="+mat_id+" V="+v);
        try {
            materialInfo matinfo=GetDataWithID(mat_id);
            if (matinfo!=null) {
                RecordMaterialFollowConfig(matinfo,ch,v);
                SaveValue(matinfo);
            } else {
                LogMachine.getInstance().AddLog("MAT-REC","MAT-ID="+mat_id+" V="+v+" NOT ");
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP","MAT-ID="+mat_id+" V="+v);
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    private void SaveValue(Material.materialInfo mat)
    {
        String mat_file = "/mnt/sdcard/coffeevending/material/mat_" + mat.id;
        String export_str = record_list[mat.mat_index].record_data.toString();
        Log.v("MAT-DATA",export_str);
        common.WriteFile_FullPath(mat_file + "_export", export_str);
        common.WriteFileHashMap(mat_file, record_list[mat.mat_index].record_data);
        if (DeviceManager.enable_material_alternate==true) {
            // An empty record is never mirrored, so the "_alter" copy that LoadValue falls back on
            // is not overwritten with nothing.
            if (record_list[mat.mat_index].record_data.size() > 0) {
                mat_file = mat_file + "_alter";
                Log.v("MAT-DATA", export_str);
                common.WriteFile_FullPath(mat_file + "_export", export_str);
                common.WriteFileHashMap(mat_file, record_list[mat.mat_index].record_data);
            }
        }
    }

    /**
     * Stores only the stock-key value in a dot-prefixed file at the storage root, which is the
     * slot file read back by __load_value_slot. Nothing is written when the key name is two
     * characters or shorter, when the value is absent, or when it is exactly "0.0".
     */
    private void __save_value_slot(Material.materialInfo mat,int slot)
    {
        String mat_file = "/mnt/sdcard/."+"mat_" + mat.id +"_"+slot;
        String strv;
        String name=__get_stock_key(mat);
        if (name.length()>2) {
             strv = record_list[mat.mat_index].record_data.get(name);
            if (strv!=null) {
                if (strv.compareTo("0.0")!=0) {
                    common.WriteFile_FullPath(mat_file, strv);
                }
            }
        }
    }

    /**
     * With save false this only logs the slot file's content. With save true, a non-empty slot
     * value replaces the record with a reset one holding just that stock value, unless the stored
     * value already matches exactly.
     */
    private void __load_value_slot(Material.materialInfo mat,int slot,boolean save)
    {
        String strv;
        String mat_file = "/mnt/sdcard/."+"mat_" + mat.id +"_"+slot;
        if (record_list==null) {
            LogMachine.getInstance().LogMon("MAT-record_list","record_list =null");
        }

        strv=common.ReadFile2(mat_file);
        if (save) {
            if (strv.length()>0) {
                String name=__get_stock_key(mat);
                if (name.length() > 2) {
                    if (record_list[mat.mat_index] != null) {
                        if (record_list[mat.mat_index].record_data != null) {
                            String vorg = record_list[mat.mat_index].record_data.get(name);
                            if (vorg == null) {
                                LogMachine.getInstance().VendingLog("STOCK","Load Incorrect is null ["+name+"]");
                                ResetRecord(mat);
                                record_list[mat.mat_index].record_data.put(name, strv);
                                mat.stock_ready = true;
                                SaveValue(mat);
                            } else if (vorg.compareTo(strv) == 0) {
                                LogMachine.getInstance().LogMon("MAT-reload","Mat="+mat.id+" OK!");
                            } else {
                                ResetRecord(mat);
                                LogMachine.getInstance().VendingLog("STOCK","Load Incorrect "+strv+" <> "+vorg+"["+name+"]");
                                record_list[mat.mat_index].record_data.put(name, strv);
                                mat.stock_ready = true;
                                SaveValue(mat);
                            }
                        } else {
                            ResetRecord(mat);
                            LogMachine.getInstance().VendingLog("STOCK","Load Incorrect 3 is null ["+name+"]");
                            record_list[mat.mat_index].record_data.put(name, strv);
                            mat.stock_ready = true;
                            SaveValue(mat);
                        }
                    } else {
                        // With no record object, the slot value is only logged and not applied,
                        // and stock_ready is left unchanged.
                        LogMachine.getInstance().VendingLog("STOCK","Load Incorrect 2 is null ["+name+"]");
                    }
                }
            }
        } else {
            LogMachine.getInstance().LogMon("MAT-SLOT","Mat="+mat.getID()+" value="+strv);
        }
    }

    /**
     * Returns true when the record was loaded, or when the material has "stock=false" and needs
     * none. A missing or empty file returns false.
     */
    private boolean __load_value(Material.materialInfo mat,String ext)
    {
        String mat_file = "/mnt/sdcard/coffeevending/material/mat_"+mat.id+ext;
        HashMap<String,String> content = common.ReadFileHashMap(mat_file);

        if ((mat!=null)&&(mat.MaterialParameter!=null)) {
            if (mat.MaterialParameter.contains("stock=false")==true) {
                return true;
            }
        }

        if (content== null) {
            // Only the first three consecutive failures are logged and clear stock_ready. The
            // counter is reset to 0 on the next successful load.
            if (mat.flag_counter_log < 3) {
                Log.v("MAT-DATA"," Mat id "+mat.id+" new-start!["+mat_file+"]");
                LogMachine.getInstance().VendingLog("STOCK","Load null "+mat.getID()+" ext="+ext);
                mat.flag_counter_log++;
                mat.stock_ready=false;
            }
            return false;
        } else if (content.size()==0) {
            if (mat.flag_counter_log<3) {
                Log.v("MAT-DATA"," Mat id "+mat.id+" new-start!!["+mat_file+"]");
                LogMachine.getInstance().VendingLog("STOCK","Load size0 "+mat.getID()+" ext="+ext);
                mat.flag_counter_log++;
                mat.stock_ready=false;
            }
            return false;
        }

        mat.flag_counter_log = 0;
        if (record_list[mat.mat_index]==null) {
            LogMachine.getInstance().AddLog("EXCP", "Mat " + mat.id+" null = "+mat.mat_index);
            record_list[mat.mat_index] = new MaterialRecord();
        }
        // The file content replaces the whole record map rather than being merged into it.
        record_list[mat.mat_index].record_data = content;
        mat.stock_ready=true;
        return true;
    }


    /**
     * Loads a material's stock record, falling back in order: the main file, then the "_alter"
     * copy, then the hidden slot-120 file. If stock is still not ready and the material tracks
     * stock, a fresh reset record is created so that stock_ready ends up true.
     */
    private void LoadValue(Material.materialInfo mat)
    {
        if (DeviceManager.enable_material_alternate==true) {
            //--------- Check normal file [ext]
            boolean loaded = __load_value(mat, "");
            if (loaded == false) {
                //--------- Check alternative file [alter]
                loaded = __load_value(mat, "_alter");
                if (loaded == false) {
                    //--------- Check slot 120
                    __load_value_slot(mat, 120, true);
                }
            }

            if (mat.stock_ready == false) {
                if ((mat.MaterialParameter == null) || (mat.MaterialParameter.contains("stock=false") == false)) {
                    if (record_list[mat.mat_index] == null) {
                        LogMachine.getInstance().AddLog("MAT-ERR1", "Mat=" + mat.id + " idx=" + mat.mat_index + " record-null");
                        LogMachine.getInstance().VendingLog("MAT-ERR1", "Mat=" + mat.id + " idx=" + mat.mat_index + " record-null");
                        record_list[mat.mat_index] = new MaterialRecord();
                        ResetRecord(mat);
                        mat.stock_ready = true;
                    } else {
                        if (record_list[mat.mat_index].record_data == null) {
                            LogMachine.getInstance().AddLog("MAT-ERR1", "Mat=" + mat.id + " idx=" + mat.mat_index + " record-data-null");
                            LogMachine.getInstance().VendingLog("MAT-ERR1", "Mat=" + mat.id + " idx=" + mat.mat_index + " record-data-null");
                            ResetRecord(mat);
                            mat.stock_ready = true;
                        }
                    }
                }
            }
        } else {
            String mat_file = "/mnt/sdcard/coffeevending/material/mat_"+mat.id;
            HashMap<String,String> content = common.ReadFileHashMap(mat_file);
            // Without the alternate setting, a missing file starts a new map holding only the
            // name, and stock_ready is not touched.
            if (content== null) {
                Log.v("MAT-DATA"," Mat id "+mat.id+" new start!");
                content = new HashMap<String,String>();
                content.put("name",mat.materialOtherName);
            }
            record_list[mat.mat_index].record_data = content;
        }
    }

    /**
     * Returns "" when data is null but "[]" for an empty list. Every material is reloaded from
     * storage on each call, and a failure on one material is logged and skipped without ending the
     * list.
     */
    public String GetMaterialDataAll()
    {
        String str="[";
        if (data==null)
            return "";
        for (int i=0;i<data.size();i++) {
            try {
                materialInfo mat = data.get(i);
                LoadValue(mat);
                if (record_list[mat.mat_index].record_data!=null) {
                    str += "[" + record_list[mat.mat_index].record_data.toString() + "]";
                }
            } catch (Exception ex) {
                LogMachine.getInstance().AddLog("EXCP", "MatID="+data.get(i).id+"\r\n"+Log.getStackTraceString(ex));
            }
        }
        return str+"]";
    }

    /**
     * Only materials in use are checked; an empty list counts as ready.
     */
    public boolean GetReady()
    {
        for (int i=0;i<data.size();i++) {
            materialInfo mat = data.get(i);
            if (mat.inUse==true) {
                if (mat.stock_ready==false) {
                    return false;
                }
            }
        }
        return true;
    }

    private void InitOtherMaterial()
    {
        material_other_list= new materialInfo[400];
        material_other_list[mat_none_brew] = new materialInfo();
        // With 400 records and mat_none_brew = 2, this gives 400 - 2 - 1 = 397. That puts the
        // split material's record near the end of record_list, apart from the low indexes.
        material_other_list[mat_none_brew].mat_index = record_list.length - mat_none_brew - 1;
        material_other_list[mat_none_brew].path_name = "Split";
        material_other_list[mat_none_brew].material_name = "แบ่ง";
        material_other_list[mat_none_brew].materialOtherName = "Split";
        material_other_list[mat_none_brew].inUse = true;
        material_other_list[mat_none_brew].id = MaterialID_NONE_BREW_SPLIT;
        // Replaces an existing entry with the split ID, or appends if none exists, so running init
        // again never adds a duplicate to data.
        int idx = getIndexMaterialID(MaterialID_NONE_BREW_SPLIT);
        if (idx==-1)
            data.add(material_other_list[mat_none_brew]);
        else
            data.set(idx,material_other_list[mat_none_brew]);
    }

    /**
     * Day, the month abbreviation in the device's default locale, and a four-digit year, joined by
     * underscores. The month part therefore changes with the locale.
     */
    private String GetFilenameForRecord()
    {
        final Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MMM_yyyy");
        String filename = sdf.format(date);
        return filename;
    }
}
