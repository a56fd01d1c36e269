package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.zalvoLia.xVar;
import java.util.List;

/**
 * Keeps the material list, maps each material to up to eight hardware channel slots, and decides
 * which recipes are enabled, disabled or hidden.
 */
public class Material {

 static private int count_down_read_file_config_from_low_for_offline ;

 static private boolean material_disable_change_append = false ;
 static private String material_disable_change_append_tag = "" ;
 static private String material_disable_change_append_tag_save = "" ;

 static public String mat_id_export_var = "" ;

 static private int MAX_CAN_REDUNDANCY = 8 ;

 static public boolean prepar_channel_and_material_pass = false ;

 static public String list_of_material_disable[] = new String[400] ;
 static public int __list_of_mat = 0 ;
 static public int __INDEX_FOR_USER_DISABLE = 0 ;

 private materialInfo SaveMaterialWater ;
 private List<materialInfo> data ;


 public static boolean HardwareChannelCheckBlockSubStock(int mat_id)
 {

  HardwareChannel.MaterialAndHardwareSetting MatSet = DeviceManager.getInstanceHW().get_mat_hw_set_by_matid(mat_id)  ;
  if ( MatSet != null ) {
   String RuleOne = common.get_config_data(MatSet.mat_param,"substock") ;
   LogMachine.getInstance().AddLog("MAT-HWCH", mat_id + " Override substock " + RuleOne);
   // Any value containing "false" blocks sub stock, the same rule HardwareChannelPrepare applies.
   if (RuleOne.contains("false")) {
    return true ;
   }
  }
  return false ;
 }


 private void reset_list()
 {
  __list_of_mat = 0 ;
  for ( int i = 0 ; i < list_of_material_disable.length ; i++ ) {
   list_of_material_disable[i] = null;
  }
 }

 public String str_export_to_var = null ;
 private HardwareChannel hw_inst = null ;
 public void MaterialEnableFollow(HardwareChannel hw_ch)
 {
  if ( DeviceManager.hardware_map_enable == false ) {
   return ;
  }
  try {

   mat_id_export_var = "" ;

   if ( data != null ) {

    for ( int i = 0 ; i < data.size() ; i++ ) {

     if ( DeviceManager.getInstance().during_test ) Log.v("MENU-SHOW", "Matid = " + data.get(i).id);

     // The equipment rule is tried first. Only the second branch adds to the exported list, e.g.
     // "ID#12,ID#15,".
     if ( CheckMaterialIDEnable(data.get(i)) == true && DeviceManager.enable_material_type_equipment == true ) {
      if ( DeviceManager.getInstance().during_test ) Log.v("MENU-SHOW", "Matid = " + data.get(i).id + " to enable.");
      Recipe.getInstance().GetMaterial().SetInUse(data.get(i).id, true);
     } else if ( hw_ch.CheckMaterialIDEnable(data.get(i).id) == true || Material.IsMaterialID_WATER(data.get(i).id)
       || Material.IsMaterialIDNoneReal(data.get(i).id) || Material.IsMaterialID_ICE(data.get(i).id)
      || Material.IsMaterialID_Clean(data.get(i).id) ) {

      if ( DeviceManager.getInstance().during_test ) Log.v("MENU-SHOW", "Matid = " + data.get(i).id + " to enable..");
      Recipe.getInstance().GetMaterial().SetInUse(data.get(i).id, true);
      mat_id_export_var += "ID#" + data.get(i).id + "," ;

     } else {

      // Only the recipes are hidden here; inUse is not touched in this method.
      if ( DeviceManager.getInstance().during_test ) Log.v("MENU-SHOW", "Matid = " + data.get(i).id + " [" + data.get(i).inUse + "]---------------> hide");

      Recipe.getInstance().RecipeApplyShow(data.get(i).id, false);

     }
    }


    updateConfig();

   }


   // Runs even when data is null, sending an empty list.
   LogMachine.getInstance().SetMonitor(4, mat_id_export_var);


  } catch ( Exception ex ) {
   LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
   Log.v("EXCP",Log.getStackTraceString(ex));
  }


 }


 public void HardwareChannelPrepare(HardwareChannel hw_ch)
 {
  String str_2 = "" ;

  // With the hardware map off, slots are not rebuilt, but the hash and tag below are still
  // computed from whatever mappings exist.
  if ( DeviceManager.hardware_map_enable == true ) {
   hw_ch.Init();
   hw_inst = hw_ch ;
   String str_export_var = "" ;

   Log.v("MAT-HWCH", "Preparing");

   if ( data != null ) {
    for ( int i = 0 ; i < data.size() ; i++ ) {
     materialInfo mat_info = data.get(i) ;
     mat_info.sub_stock_enable = false ;
     // Every material gets a fresh eight-slot array. getConfigHardwareChannel takes a 1-based
     // slot, so hwCh[j] holds slot j + 1.
     mat_info.hwCh = new HardwareChannel.mapping[MAX_CAN_REDUNDANCY] ;

     try {
      for ( int j = 0 ; j < MAX_CAN_REDUNDANCY ; j++ ) {
       // Gets "MAT-ID=<id>," once per slot, so eight times per material.
       str_export_var += "MAT-ID=" + mat_info.id + "," ;
       mat_info.hwCh[j] = hw_ch.getConfigHardwareChannel(mat_info.id, j + 1) ;

       if ( mat_info.hwCh[j] != null ) {
        mat_info.hwCh[j].slot_index = j ;

        if ( j == 0 ) {
         if ( mat_info.hwCh[j] != null ) {
          Log.v("MAT-HWCH", "map j=" + j + " id=" + mat_info.id + " is " + mat_info.hwCh[j].alias + " st=" + mat_info.hwCh[j].get_slot_status());
         }
        } else {
         // any channel after the first one is a sub stock
         mat_info.sub_stock_enable = true ;
         if ( mat_info.hwCh[j] != null ) {
          Log.v("MAT-HWCH", "map j=" + j + " id=" + mat_info.id + " is " + mat_info.hwCh[j].alias + "!!! redundanct=" + mat_info.hwCh[j].alias);
         }
        }
       }
      }

      // This runs after the slot loop, so a "substock" setting containing "false" wins over any
      // sub channel found.
      HardwareChannel.MaterialAndHardwareSetting MatSet = DeviceManager.getInstanceHW().get_mat_hw_set_by_matid(mat_info.id) ;
      if ( MatSet != null ) {
       String RuleOne = common.get_config_data(MatSet.mat_param,"substock") ;
       LogMachine.getInstance().AddLog("MAT-HWCH", mat_info.id + " Override substock " + RuleOne);
       if ( RuleOne.contains("false") ) {
        mat_info.sub_stock_enable = false ;
       }
      }
     } catch ( Exception ex ) {
      LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
     }

     // If slot 0 is empty the rename throws and is only logged.
     try {
      if ( mat_info.getID() == 9100 ) {
       mat_info.hwCh[0].ch_name = "ICE" ;
      } else if ( mat_info.getID() == 1031 ) {
       mat_info.hwCh[0].ch_name = "SODA" ;
      }
     } catch ( Exception ex ) {
      LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
     }
    }
   }

   str_export_to_var = str_export_var ;
  }

  // build the channel / material hash and export the setting table
  String str_hash = "" ;
  int slot = 0 ;
  try {
   for ( ; slot < 255 ; slot++ ) {
    for ( int i = 0 ; i < getSize() ; i++ ) {
     String ch_name_ui = HardwareChannel.GetChannelNameFollowUI(slot + 1) ;
     if ( ch_name_ui == null ) {
      break ;
     }

     common.WriteFile_FullPath("/mnt/sdcard/setting.tsv", "BT" + DeviceManager.getInstance().getInstanceSetting().getStationID() + "\r\n");
     common.WriteFileAppend_FullPath("/mnt/sdcard/setting.tsv", "TAG\t" + DeviceManager.getInstanceHW().getHwCfg().TAGString + "\r\n");
     common.WriteFileAppend_FullPath("/mnt/sdcard/setting.tsv", "Comment\t" + DeviceManager.getInstanceHW().getHwCfg().comment1 + "\r\n");

     materialInfo mat = Recipe.getInstance().GetMaterial().getData(i) ;
     if ( mat != null && mat.inUse ) {
      HardwareChannel.mapping hwm = mat.GetHardwareChannel(0) ;
      if ( hwm != null && hwm.GetName().compareTo(ch_name_ui) == 0 ) {
       str_hash += mat.getID() + "," ;
       str_2 += mat.getID() + "\t" + mat.material_name + "\t" + mat.materialOtherName + "\t" + ch_name_ui + "\r\n" ;

       int sub_slot = 1 ;
       // Sub slots are read until the first empty one, so a gap ends the count.
       for ( HardwareChannel.mapping hw_map = mat.GetHardwareChannel(sub_slot) ; hw_map != null ; hw_map = mat.GetHardwareChannel(sub_slot) ) {
        str_hash += mat.getID() + "_s," ;
        str_2 += mat.getID() + "\t" + ch_name_ui + "\r\n" ;
        sub_slot++ ;
       }
       break ;
      }
     }
    }
   }

   common.WriteFileAppend_FullPath("/mnt/sdcard/setting.tsv", str_2);
   common.WriteFileAppend_FullPath("/mnt/sdcard/setting.tsv", "str\t" + str_hash + "\r\n");

   LogMachine.getInstance().AddLog("MAT-MD5", str_hash);
   common.WriteFile_FullPath("/mnt/sdcard/md5_hash", str_hash);

   String md5 = common.MD5(str_hash) ;
   LogMachine.getInstance().AddLog("MAT-MD5", md5);

   // Only the first five hex characters of the MD5 become the tag number.
   String str_tag = md5.substring(0, 5) ;
   common.WriteFileAppend_FullPath("/mnt/sdcard/setting.tsv", "Hash\t" + str_tag + "\r\n");

   DeviceManager.getInstance();
   DeviceManager.getInstanceHW().getHwCfg().tagnumber = str_tag ;
  } catch ( Exception ex ) {
   Log.v("EXCP", Log.getStackTraceString(ex));
  }

  // This is set even when the export above failed. CheckMaterial skips its disable stage until it
  // is true.
  prepar_channel_and_material_pass = true ;
 }


 private int count_down_export_from_hide = 0 ;

 private int count_down_send_server_tsts = 120 ;
 public void CheckMaterial()
 {

  Recipe.getInstance().RecipeSetMaterialAllEnable();

  if ( data != null )
    for (int i = 0; i < data.size(); i++) {
     if ( IsMaterialID_Clean(data.get(i).id) == true ) {
      data.get(i).disable = false ;
      data.get(i).inUse = true ;
     }

     if ( Material.IsOnTop(data.get(i).getID()) ) {
      data.get(i).disable = false ;
      data.get(i).inUse = true ;
     }

     if ( count_down_read_file_config_from_low_for_offline > 0 ) count_down_read_file_config_from_low_for_offline--;
     // The countdown is static and steps once per material visit across calls. The first material
     // visited reads its low_mat_ file, and after that every tenth visit does.
     if ( count_down_read_file_config_from_low_for_offline == 0 ) {
      count_down_read_file_config_from_low_for_offline = 10 ;

      // Once a nonzero override is loaded it is kept, and that material's file is not read again.
      if ( data.get(i).LowToOfflineOverride == 0 ) {
       String str = common.ReadFile("./cfg/low_mat_" + data.get(i).id);

       if ( str.length() > 0 ) {
        data.get(i).LowToOfflineOverride = RemoteManagement.GetInteger(str,0) ;
       }

      }

     }

     // The override can only raise LowToOffline, and only when both values are above zero.
     if (
         data.get(i).LowToOfflineOverride > 0 && data.get(i).LowToOffline > 0 && data.get(i).LowToOfflineOverride > data.get(i).LowToOffline ) {
       LogMachine.getInstance().AddLog("MAT-CHK", "Mat=" + String.valueOf(data.get(i)) + " Low offline Override "+data.get(i).LowToOfflineOverride );
       data.get(i).LowToOffline = data.get(i).LowToOfflineOverride ;
     }

    }

  if ( prepar_channel_and_material_pass == false ) {
   LogMachine.getInstance().LogMon("MAT-TRICK","ignore");
   return ;
  }


  reset_list();


  if ( data != null ) {
   material_disable_change_append_tag = "" ;
   material_disable_change_append_tag_save = "" ;

   for ( int i = 0 ; i < data.size() ; i++ ) {
    materialInfo mat = data.get(i) ;

    // on-top and clean materials are never disabled here
    if ( Material.IsOnTop(mat.getID()) ) {
     continue;
    }

    if ( Material.IsMaterialID_Clean(data.get(i).id) == true ) {
     continue;
    }

    try {

     if ( mat == null ) continue;

     if (mat.inUse) {

      mat.disable = CheckIsDisable(mat);

      // An equipment material in use is never disabled.
      if ( mat.IsEquipment == true && mat.inUse == true ) {
       mat.disable = false ;
      }

      // When this flag is set, a disabled material is not pushed to recipes or listed, and
      // UpdateMaterial reports it as Enable.
      if ( mat.order_ineffective_from_disable_stage == false ) {

       if ( IsBlenderID(data.get(i).getID()) ) {
        if ( mat.disable == true ) {

         // Blenders pass their disable tag; other materials pass null.
         Recipe.getInstance().RecipeSetMaterialDisable(mat.id, mat.disable_tag, mat.__status_tag, mat.__status_tag_short);

         // toppings follow the material disable
         if ( DeviceManager.topping_can_follow_material_disable == true ) {
          Recipe.getInstance().ToppingSetMaterialDisable(mat.id, mat.disable_tag);
         }

         if ( CountryRoads.mode_oversea == true ) {
          // Holds up to 400 names. reset_list empties it at the start of each pass.
          list_of_material_disable[__list_of_mat] = data.get(i).materialOtherName;
         } else {
          list_of_material_disable[__list_of_mat] = data.get(i).material_name;
         }
         __list_of_mat++;
        }
       } else {
        if ( mat.disable == true ) {
         Recipe.getInstance().RecipeSetMaterialDisable(mat.id, null, mat.__status_tag, mat.__status_tag_short);

         // toppings follow the material disable
         if ( DeviceManager.topping_can_follow_material_disable == true ) {
          Recipe.getInstance().ToppingSetMaterialDisable(mat.id, null);
         }

         if ( CountryRoads.mode_oversea == true ) {
          list_of_material_disable[__list_of_mat] = data.get(i).materialOtherName;
         } else {
          list_of_material_disable[__list_of_mat] = data.get(i).material_name;
         }
         __list_of_mat++;
        }
       }
      }

     }

   } catch ( Exception ex ) {
    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
   }



   // The last water material in the list is the one kept.
   if ( IsMaterialID_WATER(data.get(i).id) ) {
    SaveMaterialWater = data.get(i) ;
   }

  }


  try {
   // check hide
   if ( data != null )
    for (int i = 0; i < data.size(); i++) {
     materialInfo mat = data.get(i);
     if (mat.hwCh != null) {
      for (int s = 0; s < mat.hwCh.length; s++) {
       if ( mat.hwCh[s] != null ) {
        // A hidden status on any slot, main or sub, hides the material's recipes.
        if ( mat.hwCh[s].get_slot_status(__INDEX_FOR_USER_DISABLE) == HardwareChannel.SLOT_STAUS_E.SLOT_HIDE ) {
         Recipe.getInstance().RecipeApplyShow(mat.getID(), false);
        }
       }
      }
     }
    }
  } catch ( Exception ex ) {
   LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
  }



  // This countdown only advances while data is non-null, one step per call. A delay of 3 exports
  // on the third call after ExportVarTimeout.
  if ( count_down_export_from_hide > 0 ) {
   count_down_export_from_hide-- ;
   LogMachine.getInstance().LogMon("EXPORT", "=================>>>>>>>>>>> " + count_down_export_from_hide);
   if ( count_down_export_from_hide == 0 ) {
    material_disable_change_append = true ;
   }
  }
  if ( material_disable_change_append == true ) {
   material_disable_change_append = false ;
   DeviceManager.getInstance().SetExportVarTimeOutExt(1, material_disable_change_append_tag);

    Recipe.getInstance().UpdateVar("material");

  }

  if ( material_disable_change_append_tag.compareTo(material_disable_change_append_tag_save) != 0 ) {
   count_down_send_server_tsts = 30 ;
  }

  }


  Recipe.getInstance().RecipeCheckFlag();

 };

 /**
  * A delay of 0 never triggers an export, since the countdown only acts while above zero.
  */
 public void ExportVarTimeout(int delay , String by)
 {
 count_down_export_from_hide = delay ;
  LogMachine.getInstance().AddLog("MAT", "Export by " + by);
 }

// =====================================
 static public String __get_filename(int id, int idx, int ch)
 {
   return "/status/material_"+id+"_"+idx+"_"+ch+"_disable";
 }

 static public String __get_filename_tag(int id, int idx, int ch)
 {
  return "/status/material_"+id+"_"+idx+"_"+ch+"_disable_tag";
 }


 /**
  * Parameters are named (id, ch, idx) but the text is id_idx_ch. Callers pass (id, slot, idx), so
  * material 12, slot 1, idx 0 gives "12_0_1".
  */
 static public String __get_filename_short(int id, int ch, int idx)
 {
  return ""+id+"_"+idx+"_"+ch;
 }


 public void UpdateMaterial()
 {

  materialInfo mat ;

  LogMachine.getInstance().AddLog("MAT-UP", " Update material");
  if ( data != null ) {
   for ( int i = 0 ; i < data.size() ; i++ ) {
    mat = data.get(i);

    if ( mat.disable == true ) {
     if ( mat.order_ineffective_from_disable_stage == true ) {
      xVar.getInstance().AddVar("MAT_ID_" + mat.id, "Enable") ;
     } else xVar.getInstance().AddVar("MAT_ID_" + mat.id, "Disable") ;
    } else xVar.getInstance().AddVar("MAT_ID_" + mat.id, "Enable" );


    // Every non-null slot maps its channel name to this material, so sub channels are exported
    // too.
    for ( int sl = 0 ; sl < mat.hwCh.length ; sl++ ) {
     if ( mat.hwCh[sl] != null ) {
      xVar.getInstance().AddVarInt("CH_" + mat.hwCh[sl].ch_name, mat.id);
     }
    }

    MachineSetting.RecipeParameter rppm = DeviceManager.getInstance().getInstanceSetting().getMachineSetting().rp_pm ;
    // A missing recipe parameter set only skips the lid and straw variables; the MAT_ID and CH
    // variables are already written.
    if ( rppm == null ) {
     continue;
    }

    // The offer variables follow the same Enable/Disable rule as the chosen material's MAT_ID
    // variable.
    if ( rppm.LidMaterialIDDefault > 0 ) {
     if ( mat.id == rppm.LidMaterialIDDefault ) {
      if (mat.disable == true) {
       if (mat.order_ineffective_from_disable_stage == true) {
        xVar.getInstance().AddVar("MAT_ID_LID_OFFER", "Enable");
       } else xVar.getInstance().AddVar("MAT_ID_LID_OFFER", "Disable");
      } else xVar.getInstance().AddVar("MAT_ID_LID_OFFER", "Enable");
     }
    }
    if ( rppm.StrawMaterialIDDefault > 0 ) {
     if ( mat.id == rppm.StrawMaterialIDDefault ) {
      if (mat.disable == true) {
       if (mat.order_ineffective_from_disable_stage == true) {
        xVar.getInstance().AddVar("MAT_ID_STRAW_OFFER", "Enable");
       } else xVar.getInstance().AddVar("MAT_ID_STRAW_OFFER", "Disable");
      } else xVar.getInstance().AddVar("MAT_ID_STRAW_OFFER", "Enable");
     }
    }

   }
  }
 }


 public boolean GetDisableMaterial(materialInfo mat, int slot, int idx)
 {

  if ( mat != null ) {
   String str = GetMaterialOverride(__get_filename_short(mat.id, slot, idx));

   LogMachine.getInstance().LogMon("MAT-DIS8", "Override=" + str);
   // Disabled only when the override text equals the SLOT_DISABLE name exactly.
   if (str.compareTo(HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE.toString()) == 0) {
    LogMachine.getInstance().LogMon("MAT-DIS8", "\t true");
    return true;
   } else {
    LogMachine.getInstance().LogMon("MAT-DIS8", "\t false");
    return false;
   }
  }

  return false ;
 }

 public boolean GetDisableChannel(HardwareChannel.mapping hw, int idx)
 {
  materialInfo mat_info = null ;
  int slot = 0;

  // Slots are matched by reference, not by value. If several in-use materials hold the same
  // mapping, the last one wins.
  for ( int i = 0 ; i < data.size() ; i++ ) {
   materialInfo mat = data.get(i);
   if (mat.inUse) {
    for ( int m = 0 ; m < mat.hwCh.length ; m++ ) {
     if ( hw == mat.hwCh[m] ) {
      mat_info = mat;
      slot = m;
      break;
     }
    }
   }
  }

  if ( mat_info != null ) {
   LogMachine.getInstance().LogMon("MAT-DIS11", "MatID=" + mat_info.id + "ch= " + hw.ch_id + " slot=" + slot);
   String str = GetMaterialOverride(__get_filename_short(mat_info.id, slot, idx));

   LogMachine.getInstance().LogMon("MAT-DIS11","Override="+str) ;
   if ( str.compareTo(HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE.toString()) == 0 ) {
    LogMachine.getInstance().LogMon("MAT-DIS11","\t true") ;
    return true ;
   } else {
    LogMachine.getInstance().LogMon("MAT-DIS11","\t false") ;
    return false ;
   }
  }
  LogMachine.getInstance().LogMon("MAT-DIS11","\t false!") ;
  return false ;
 }


 public boolean GetErrorCodeChannelMaterial(materialInfo mat, int slot, int idx)
 {
  // mat must not be null; unlike GetDisableMaterial there is no guard here.
  String str = GetMaterialOverride(__get_filename_short(mat.id, slot, idx));

  LogMachine.getInstance().LogMon("MAT-DIS8","Override="+str) ;
  if ( str.compareTo(HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE.toString()) == 0 ) {
   LogMachine.getInstance().LogMon("MAT-DIS8","\t true") ;
   return true ;
  } else {
   LogMachine.getInstance().LogMon("MAT-DIS8","\t false") ;
   return false ;
  }
 }



}
