package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.google.gson.annotations.SerializedName;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the material list and the material code list, and answers the service command line for
 * both.
 */
public class Material {
    /**
     * One named numeric value attached to a material. The key and value are mapped from JSON
     * fields "key" and "fval".
     */
    public class RawMaterialData {
        @SerializedName("key")
        public String key;

        @SerializedName("fval")
        public float fval;
    }

    /**
     * The command line reads this list and its size without a null check, so it must be set before
     * any command runs.
     */
    private List<materialInfo> data;
    private List<MaterialCode> material_code_list;

    /**
     * The number of slot indexes printed per hardware channel in the status and error listings.
     */
    private static int max_of_array_disable = 2;

    // Service command line for materials; the sub-command is chosen by the argument count.
    public String __COMMAND_LINE(String argv[], PrintWriter os) {
        // Any argument count or keyword that no branch handles returns this text, so the reply
        // shows how many words arrived. argv[0] is never read, and argv[1] onward carry the id or
        // keyword.
        String outs = "Error! [" + argv.length + "]";

        if (argv.length == 6) {
            // argv[1] must be a decimal integer. Integer.parseInt throws NumberFormatException
            // otherwise.
            int mat_id = Integer.parseInt(argv[1]);
            if (argv[2].compareToIgnoreCase("add") == 0) {
                // Only the "syrup" type creates an entry. Any other type word leaves the error
                // reply.
                if (argv[5].compareTo("syrup") == 0) {
                    materialInfo mat_info = new materialInfo();
                    mat_info.id = mat_id;
                    mat_info.material_name = argv[3];
                    mat_info.MaterialDescrption = argv[4];
                    mat_info.LowToOffline = 50;
                    mat_info.rawdataUnit = "refill=$bag,sum=#gram,rec=$gram";
                    mat_info.SyrupChannel = true;
                    // No existing entry is searched for, so adding an id that is already present
                    // puts a second entry with that id in the list.
                    data.add(mat_info);
                    outs = "OK[" + mat_info.id + " added]";
                }
            }
        } else if (argv.length == 5) {
            int mat_id = Integer.parseInt(argv[1]);
            // The lookup goes through the Recipe's Material instance, not this object's data list.
            materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
            if (mat != null) {

                if (argv[2].compareToIgnoreCase("zero_fill_sub") == 0) {
                    // The default of -1 rejects unparsable text, while 0 is accepted so a slot can
                    // be filled from zero with nothing.
                    int v = RemoteManagement.GetInteger(argv[4], -1);
                    if (v >= 0) {
                        TestRefillValue(mat_id, argv[3], v, true);
                        outs = "Name " + mat.material_name + " fill from zero (sub) " + v;
                    }
                } else if (argv[2].compareToIgnoreCase("refill_sub") == 0) {
                    int v = RemoteManagement.GetInteger(argv[4], -1);
                    if (v >= 0) {
                        TestRefillValue(mat_id, argv[3], v, false);
                        outs = "Name " + mat.material_name + " fill from zero (sub) " + v;
                    }
                } else if (argv[2].compareToIgnoreCase("set-status") == 0) {
                    int ch = RemoteManagement.GetInteger(argv[3], -1);
                    // Channel ids must be positive. 0 and unparsable text both leave the error
                    // reply.
                    if (ch > 0) {

                        // When no keyword matches, the status stays at feed-out. Matching is a
                        // case-sensitive substring test in this order, so a word holding both
                        // "done" and "disable" becomes done.
                        HardwareChannel.SLOT_STAUS_E s = HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT;
                        if (argv[4].contains("done"))
                            s = HardwareChannel.SLOT_STAUS_E.SLOT_DONE;
                        else if (argv[4].contains("disable"))
                            s = HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE;
                        else if (argv[4].contains("feed"))
                            s = HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT;
                        else if (argv[4].contains("init"))
                            s = HardwareChannel.SLOT_STAUS_E.SLOT_NO_FEED;

                        // Every hardware channel with this id is set, not just the first. The
                        // reply names the last match, and when none matches the reply stays the
                        // error text.
                        for (int ii = 0; ii < mat.hwCh.length; ii++) {
                            if (mat.hwCh[ii] != null && mat.hwCh[ii].get_ch_id() == ch) {
                                mat.hwCh[ii].set_slot_status(s);
                                outs = "Found ch=" + ch + " idx=" + ii + " set " + s;
                            }
                        }
                    }
                } else {
                    outs = "Error !!! " + argv[2];
                }
            } else {
                outs = " Unkonw mat " + mat_id;
            }
        } else if (argv.length == 4) {
            int mat_id = Integer.parseInt(argv[1]);
            materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
            if (mat != null) {
                if (argv[2].compareToIgnoreCase("inuse") == 0) {
                    // Any word other than "true" (case-insensitive), including a typo, sets inUse
                    // to false.
                    if (argv[3].compareToIgnoreCase("true") == 0) {
                        mat.inUse = true;
                        outs = "Name " + mat.material_name + " inUse " + mat.inUse;
                    } else {
                        mat.inUse = false;
                        outs = "Name " + mat.material_name + " inUse  " + mat.inUse;
                    }
                } else if (argv[2].compareToIgnoreCase("seterr") == 0) {
                    int v = RemoteManagement.GetInteger(argv[3], -1);
                    // Only positive codes are accepted. 0 and unparsable text are both ignored.
                    if (v > 0) {
                        __set_mat_error_code(mat, v);
                        outs = "OK";
                    }
                } else if (argv[2].compareToIgnoreCase("matcode") == 0) {
                } else if (argv[2].compareToIgnoreCase("refill") == 0) {
                    int v = RemoteManagement.GetInteger(argv[3], -1);
                    // Refill needs a positive amount, unlike zero_fill below, which also accepts
                    // 0.
                    if (v > 0) {
                        TestRefillValue(mat_id, v, false);
                        outs = "Name " + mat.material_name + " Refill " + v;
                    }
                } else if (argv[2].compareToIgnoreCase("refill-f") == 0) {
                    // GetFloat defaults to 0 here, so unparsable text is rejected by the positive
                    // check.
                    float v = RemoteManagement.GetFloat(argv[3], 0);
                    if (v > 0) {
                        TestRefillValueF(mat_id, v, false);
                        outs = "Name " + mat.material_name + " Refill " + v;
                    }
                } else if (argv[2].compareToIgnoreCase("zero_fill") == 0) {
                    int v = RemoteManagement.GetInteger(argv[3], -1);
                    if (v >= 0) {
                        TestRefillValue(mat_id, v, true);
                        outs = "Name " + mat.material_name + " fill from zero " + v;
                    }
                } else if (argv[2].compareToIgnoreCase("backup_slot") == 0) {
                    int v = RemoteManagement.GetInteger(argv[3], -1);
                    if (v >= 0) {
                        __save_value_slot(mat, v);
                    }
                } else if (argv[2].compareToIgnoreCase("reload_slot") == 0) {
                    int v = RemoteManagement.GetInteger(argv[3], -1);
                    if (v >= 0) {
                        __load_value_slot(mat, v, true);
                    }
                } else if (argv[2].compareToIgnoreCase("materialName") == 0) {
                    outs = "set name " + mat.material_name + " to " + argv[3];
                    mat.material_name = argv[3];
                    // Only the name change calls updateConfig in this branch. The other field
                    // setters change the object alone.
                    Recipe.getInstance().GetMaterial().updateConfig();
                } else if (argv[2].compareToIgnoreCase("materialOtherName") == 0) {
                    outs = "set othername " + mat.materialOtherName + " to " + argv[3];
                    mat.materialOtherName = argv[3];
                } else if (argv[2].compareToIgnoreCase("RawMaterialUnit") == 0) {
                    outs = "set rawdataUnit " + mat.rawdataUnit + " to " + argv[3];
                    mat.rawdataUnit = argv[3];
                    // A changed unit string is passed on so other holders of this material are
                    // checked too.
                    CheckMaterialUpdateAnotherPlace(mat);
                } else if (argv[2].compareToIgnoreCase("RefillValuePerStep") == 0) {
                } else if (argv[2].compareToIgnoreCase("RefillPerStepExtend") == 0) {
                } else if (argv[2].compareToIgnoreCase("RefillType") == 0) {
                    // pcs, gram, ml
                    if (argv[3].compareTo("pcs") == 0) {
                        // Exactly one of the three unit flags is left true. "pow" and unknown
                        // words leave all three unchanged.
                        mat.RefillUnitPCS = true;
                        mat.RefillUnitGram = false;
                        mat.RefillUnitMilliliters = false;
                    } else if (argv[3].compareTo("gram") == 0) {
                        mat.RefillUnitPCS = false;
                        mat.RefillUnitGram = true;
                        mat.RefillUnitMilliliters = false;
                    } else if (argv[3].compareTo("ml") == 0) {
                        mat.RefillUnitPCS = false;
                        mat.RefillUnitGram = false;
                        mat.RefillUnitMilliliters = true;
                    } else if (argv[3].compareTo("pow") == 0) {
                    }
                } else if (argv[2].compareToIgnoreCase("Channel") == 0) {
                    int ch = RemoteManagement.GetInteger(argv[3], -1);
                    if (ch <= 0) {
                        outs = "Error!";
                    }
                } else if (argv[2].compareToIgnoreCase("uri-data") == 0) {
                    outs = "set uri_data " + mat.uri_data + " to " + argv[3];
                    mat.uri_data = argv[3];
                } else if (argv[2].compareToIgnoreCase("ScheduleDrainType") == 0) {
                    // Unparsable text stores 0.
                    mat.ScheduleDrainType = RemoteManagement.GetInteger(argv[3], 0);
                    outs = "set ScheduleDrainType " + mat.ScheduleDrainType + " to " + argv[3];
                } else if (argv[2].compareToIgnoreCase("DrainTimer") == 0) {
                    mat.DrainTimer = RemoteManagement.GetInteger(argv[3], 0);
                    outs = "set ScheduleDrainType " + mat.DrainTimer + " to " + argv[3];
                } else if (argv[2].compareToIgnoreCase("DrainCommand") == 0) {
                    outs = "set DrainCommand " + mat.DrainCommand + " to " + argv[3];
                    mat.DrainCommand = argv[3];
                } else if (argv[2].compareToIgnoreCase("feedmode") == 0) {
                    outs = "set feed_mode " + mat.feed_mode + " to " + argv[3];
                    mat.feed_mode = argv[3];
                } else if (argv[2].compareToIgnoreCase("valueper") == 0) {
                } else if (argv[2].compareToIgnoreCase("AlarmIDWhenOffline") == 0) {
                    outs = "set AlarmIDWhenOffline " + mat.AlarmIDWhenOffline + " to " + argv[3];
                    // The reply was built first, so it shows the old value and the raw argument,
                    // not the parsed one. Unparsable text stores 0.
                    mat.AlarmIDWhenOffline = RemoteManagement.GetInteger(argv[3], 0);
                } else if (argv[2].compareToIgnoreCase("MaterialParameter") == 0) {
                    outs = "set MaterialParameter " + mat.MaterialParameter + " to " + argv[3];
                    mat.MaterialParameter = argv[3];
                } else if (argv[2].compareToIgnoreCase("RawMaterialData") == 0) {
                    boolean found_sub = false;
                    // The value must be key=value with exactly one "=". "a=b=c" and "a=" (split
                    // drops the trailing empty part) are ignored, while "=5" gives an empty key.
                    if (argv[3].contains("=")) {
                        String[] sp = argv[3].split("=");
                        if (sp.length == 2) {
                            Log.v("MAT-DATA", " Add/update key=" + sp[0] + " value=" + sp[1]);
                            RawMaterialData raw = new RawMaterialData();
                            raw.key = sp[0];
                            // A value that does not parse as a float is stored as 0.
                            raw.fval = RemoteManagement.GetFloat(sp[1], 0);

                            // The list is created on the first key, so a material loaded without
                            // raw data is still accepted.
                            if (mat.rawdata == null)
                                mat.rawdata = new ArrayList<RawMaterialData>();

                            // A key already present is only reported. Its stored value is not
                            // updated, even though the log line says add/update.
                            for (int k = 0; k < mat.rawdata.size(); k++) {
                                if (mat.rawdata.get(k).key.compareTo(sp[0]) == 0)
                                    found_sub = true;
                            }
                            if (found_sub)
                                outs = "Raw " + sp[0] + " available in data ";
                            else {
                                outs = "Raw " + sp[0] + " Added ";
                                mat.rawdata.add(raw);
                            }
                        }
                    }
                } else if (argv[2].compareToIgnoreCase("LowToOffline") == 0) {
                    outs = "set LowToOffline " + mat.LowToOffline + " to " + argv[3];
                    // Unparsable text stores -1.
                    mat.LowToOffline = RemoteManagement.GetInteger(argv[3], -1);
                } else if (argv[2].compareToIgnoreCase("change-mat-id") == 0) {
                    int mat_id_des = RemoteManagement.GetInteger(argv[3], -1);
                    // The target id must be positive. 0 and unparsable text leave the error reply.
                    if (mat_id_des > 0) {
                        outs = "ret = " + DeviceManager.getInstance().getInstanceSetting().getInstanceHW().ChangeMatIDtoMatID(mat.id, mat_id_des, " cli ");
                        outs += "\r\nOK\r\n";
                    }
                } else if (argv[2].compareToIgnoreCase("checkid") == 0) {
                    int mat_id_des = RemoteManagement.GetInteger(argv[3], -1);
                    if (mat_id_des > 0) {
                        outs = "ret = " + DeviceManager.getInstance().getInstanceSetting().getInstanceHW().CheckMatIDtoMatID(mat.id, mat_id_des);
                        outs += "\r\nOK\r\n";
                    }
                } else if (argv[2].compareToIgnoreCase("change-chname") == 0) {
                    outs = "ret = " + DeviceManager.getInstance().getInstanceSetting().getInstanceHW().ChangeCHNametoMatID(mat.id, argv[3], " cli ");
                    outs += "\r\nOK\r\n";
                } else if (argv[2].compareToIgnoreCase("set-last-use") == 0) {
                    // The parsed number is discarded. The time is recorded on the first hardware
                    // channel, and any exception it raises, such as an empty first slot, is
                    // returned as the stack-trace text.
                    RemoteManagement.GetInteger(argv[3], -1);
                    try {
                        HardwareChannel.SetTimeLastUseCH(mat.hwCh[0].get_ch_id());
                        outs = "OK";
                    } catch (Exception ex) {
                        outs = Log.getStackTraceString(ex);
                    }
                } else if (argv[2].compareToIgnoreCase("set-obsolete") == 0) {
                    // Status 2 is the value the "obs" listing filters on below.
                    mat.SetMaterialStatus(2, argv[3]);
                }
            } else {
                outs = "ERROR";
            }
        } else if (argv.length == 3) {
            if (argv[1].compareTo("waste") == 0) {
                try {
                    // The reply is set to ERROR before parsing, so a non-numeric amount or any
                    // exception from AddWasteRecord leaves ERROR. The exception itself is
                    // discarded.
                    outs = "ERROR";
                    int v = Integer.parseInt(argv[2]);
                    AddWasteRecord(v, "CLI");
                    outs = "OK";
                } catch (Exception e) {
                }
            } else if (argv[1].compareTo("code") == 0) {
                // This header is returned for any second word. Rows are added only for "show".
                outs = "Material Code list and value";
                if (argv[2].compareTo("show") == 0) {
                    for (int i = 0; i < material_code_list.size(); i++) {
                        outs += String.format("%s\t%d\t%6d\t%s\r\n", material_code_list.get(i).material_code, material_code_list.get(i).mat_id, material_code_list.get(i).RefillValuePerStep, material_code_list.get(i).PackageDescription);
                    }
                }
            } else if (argv[1].compareTo("load-all-slot-use") == 0) {
                // An unparsable slot number falls back to slot 0.
                int slot = RemoteManagement.GetInteger(argv[2], 0);
                for (int i = 0; i < data.size(); i++) {
                    // Only materials for which MaterialOfStock is true are reloaded.
                    if (MaterialOfStock(data.get(i).id))
                        __load_value_slot(data.get(i), slot, true);
                }
            } else if (argv[1].compareTo("load-all-slot-refill") == 0) {
                int slot = RemoteManagement.GetInteger(argv[2], 0);
                for (int i = 0; i < data.size(); i++) {
                    if (MaterialOfStock(data.get(i).id))
                        data.get(i).__load_refill_value_slot(data.get(i), slot, true);
                }
            } else if (argv[1].compareTo("show-all-slot") == 0) {
                int slot = RemoteManagement.GetInteger(argv[2], 0);
                for (int i = 0; i < data.size(); i++) {
                    if (MaterialOfStock(data.get(i).id)) {
                        // The show form calls the same two loaders with false instead of true.
                        __load_value_slot(data.get(i), slot, false);
                        data.get(i).__load_refill_value_slot(data.get(i), slot, false);
                    }
                }
                outs = "OK\r\n";
            } else {
                // Any three-word form not matched above must start with a numeric id.
                // Integer.parseInt throws NumberFormatException for other text, and nothing here
                // catches it.
                int mat_id = Integer.parseInt(argv[1]);
                materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
                if (mat != null) {
                    // Exactly one of the four channel-type flags is left true.
                    if (argv[2].compareToIgnoreCase("issyrup") == 0) {
                        mat.SyrupChannel = true;
                        mat.PowderChannel = false;
                        mat.BeanChannel = false;
                        mat.SodaChannel = false;
                        outs = "syrup ok";
                    }else if (argv[2].compareToIgnoreCase("isbean") == 0) {
                        mat.SyrupChannel = false;
                        mat.PowderChannel = false;
                        mat.BeanChannel = true;
                        mat.SodaChannel = false;
                        outs = "bean ok";
                    } else if (argv[2].compareToIgnoreCase("ispowder") == 0) {
                        mat.SyrupChannel = false;
                        mat.PowderChannel = true;
                        mat.SodaChannel = false;
                        mat.BeanChannel = false;
                        outs = "powder ok";
                    } else if (argv[2].compareToIgnoreCase("issoda") == 0) {
                        mat.SyrupChannel = false;
                        mat.PowderChannel = false;
                        mat.BeanChannel = false;
                        mat.SodaChannel = true;
                        outs = "soda ok";
                    } else if (argv[2].compareToIgnoreCase("update_sub") == 0) {
                        Recipe.getInstance().GetMaterial().__update_sub_stock_refill_value(mat);
                        outs = "Name " + mat.material_name + " update stock ";
                    } else if (argv[2].compareToIgnoreCase("status") == 0
                            ||
                            argv[2].compareToIgnoreCase("sts") == 0
                    ) {

                        // argv[1] already parsed as an integer above, so this gives the same id,
                        // and the default of 0 is never used.
                        int mat_id_show = RemoteManagement.GetInteger(argv[1], 0);
                        outs = "Mat id = " + mat_id_show + "\r\n";
                        for (int i = 0; i < data.size(); i++) {
                            // The flag is read for each material. When it is off, the reply holds
                            // only the header line.
                            if (DeviceManager.hardware_map_enable) {
                                boolean is_break = false;
                                materialInfo mat_info = data.get(i);
                                if (mat_info.id == mat_id_show) {
                                    outs += String.format("%s disable = %s  mode=%s count=%d ineffect=%s\r\n", mat_info.materialOtherName, "" + mat_info.disable, mat_info.feed_mode + " online=" + mat_info.IsOnline(), mat_info.GetChannelCountOnline(), "" + mat_info.order_ineffective_from_disable_stage);
                                    for (int m = 0; m < mat_info.hwCh.length; m++) {
                                        // Each channel is printed max_of_array_disable times, once
                                        // per slot index, so with 2 a material with three channels
                                        // gives six lines.
                                        for (int idx = 0; idx < max_of_array_disable; idx++) {
                                            if (MaterialOfStock(mat_info.id)) {
                                                if (mat_info.hwCh[m] != null) {
                                                    String str = "" + mat_info.hwCh[m].get_slot_status(idx);
                                                    String str_tag = GetMaterialStatus(mat, m);
                                                    outs += String.format("\t%6d %6d sub=%d, online=%s idx=%d err=%d [%20s] [%s]\r\n", mat_info.id, mat_info.hwCh[m].ch_id, mat_info.hwCh[m].slot_index, "" + mat_info.hwCh[m].Online(), idx, mat_info.hwCh[m].__get_error_code(), str, str_tag);
                                                } else {
                                                    outs += String.format("\t --- \r\n");
                                                    is_break = true;
                                                }
                                            } else {
                                                if (mat_info.hwCh[m] != null) {
                                                    String str = "" + mat_info.hwCh[m].get_slot_status(idx);
                                                    String str_tag = GetMaterialStatus(mat, m);
                                                    outs += String.format("\t!!%6d %6d sub=%d, online=%s idx=%d  err=%d [%20s] [%s]\r\n", mat_info.id, mat_info.hwCh[m].ch_id, mat_info.hwCh[m].slot_index, "" + mat_info.hwCh[m].Online(), idx, mat_info.hwCh[m].__get_error_code(), str, str_tag);
                                                } else {
                                                    outs += String.format("\t!!--- \r\n");
                                                    is_break = true;
                                                }
                                            }
                                        }
                                        // The first empty channel entry ends the listing for this
                                        // material. Its "---" line is still written once per slot
                                        // index, because this test runs after the index loop.
                                        if (is_break)
                                            break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    outs = "ERROR";
                }
            }
        } else if (argv.length == 2) {
            // The two-word form starts from an empty reply, so an unknown keyword returns an empty
            // string rather than the error text.
            outs = "";
            for (int i = 0; i < data.size(); i++) {
                // Every per-material listing in this loop is limited to MaterialOfStock materials.
                // "show-all" and "sha" below list every entry.
                if (MaterialOfStock(data.get(i).id)) {
                    if (argv[1].compareTo("refill") == 0) {
                        outs += String.format("%30s = %f \r\n", data.get(i).material_name, data.get(i).RefillValue);
                    } else if (argv[1].compareTo("unit") == 0) {
                        outs += String.format("%30s(%6d) = %s \r\n", data.get(i).material_name, data.get(i).id, data.get(i).rawdataUnit);
                    } else if (argv[1].compareTo("index") == 0) {
                        outs += String.format("%30s(%6d) = %d \r\n", data.get(i).material_name, data.get(i).id, data.get(i).mat_index);
                    } else if (argv[1].compareTo("ready") == 0) {
                        outs += String.format("%30s(%6d) = %s \r\n", data.get(i).material_name, data.get(i).id, "" + data.get(i).stock_ready + "[" + data.get(i).flag_data_ready + "]");
                    } else if (argv[1].compareTo("show") == 0) {
                        outs += String.format("%34s(%6d)[%s]=[%s]{%s]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).materialOtherName, data.get(i).path_name);
                    } else if (argv[1].compareTo("feedmode") == 0) {
                        outs += String.format("=>\t%34s(%6d)[%6s]=[%28s][%10s]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).materialOtherName, data.get(i).feed_mode);

                    } else if (argv[1].compareTo("alarmID") == 0) {
                        outs += String.format("=>\t%34s(%6d)[%s]=[%d]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).AlarmIDWhenOffline);
                    } else if (argv[1].compareTo("mat-retry") == 0) {
                        outs += String.format("=>\t%34s(%6d)[%s]=[%d]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).pay_rettry_max_count);
                    } else if (argv[1].compareTo("equ") == 0) {
                        outs += String.format("=>\t%34s(%6d)[%s]=[%s]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).IsEquipment);
                    } else if (argv[1].compareTo("param") == 0) {
                        outs += String.format("=>\t%34s(%6d)[%s]=[%s]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).MaterialParameter);
                    } else if (argv[1].compareTo("matsts") == 0) {
                        outs += String.format("=>\t%34s(%6d)[%s]=[%d][%s][%s]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).MaterialStatus, data.get(i).MaterialComment, data.get(i).MaterialStatusLastUpdate);
                    } else if (argv[1].compareTo("obs") == 0) {
                        // Only materials marked with status 2, for example by set-obsolete, are
                        // listed.
                        if (data.get(i).MaterialStatus == 2)
                            outs += String.format("=>\t%34s(%6d)[%s]=[%d][%s][%s]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).MaterialStatus, data.get(i).MaterialComment, data.get(i).MaterialStatusLastUpdate);
                    }
                }
            }
            // This test is separate from the loop above, so these keywords get no lines from it
            // and only the full list is appended.
            if ((argv[1].compareTo("show-all") == 0) || (argv[1].compareTo("sha") == 0)) {
                outs += "Show all\r\n";
                for (int i = 0; i < data.size(); i++) {
                    outs += String.format("%34s(%8d)[%s]=[%s]{%s]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).materialOtherName, data.get(i).path_name);
                }
            }


            if (argv[1].compareTo("show-ch-set") == 0) {
                outs += "Show all\r\n";
                for (int i = 0; i < data.size(); i++) {
                    outs += String.format("%20s(%d)\r\n", data.get(i).material_name, data.get(i).id);
                    for (int j = 0; j < data.get(i).hwCh.length; j++) {
                        if (data.get(i).hwCh[j] != null)
                            outs += String.format("\t\t\t\t %d = %d(%s)\r\n", data.get(i).hwCh[j].mat_id, data.get(i).hwCh[j].ch_id, data.get(i).hwCh[j].alias);
                    }
                }
            } else if (argv[1].compareTo("show-cht") == 0) {
                outs += "Show all\r\n";
                for (int i = 0; i < data.size(); i++) {
                }
            } else if (argv[1].compareTo("stock") == 0) {
                outs += "OK";
                // "OK" is appended before the ticker runs, so it does not report the ticker's
                // result.
                __stock_ticker();
            } else if (argv[1].compareTo("code") == 0) {
                for (int i = 0; i < data.size(); i++) {
                    if (MaterialOfStock(data.get(i).id)) {
                        outs += String.format("%30s %d matcode %s\r\n", data.get(i).materialOtherName, data.get(i).id, GetMaterialCodeFromRecipe(data.get(i).id));
                    }
                }
            } else if (argv[1].compareTo("stk") == 0) {
            } else if (argv[1].compareTo("--reset") == 0) {
                // The reset goes through the Recipe's Material instance, tagged as coming from the
                // command line.
                Recipe.getInstance().GetMaterial().InitRefill(" cli");
            } else if (argv[1].compareTo("lastuse") == 0) {
                for (int i = 0; i < data.size(); i++) {
                    if (DeviceManager.hardware_map_enable) {
                        materialInfo mat = data.get(i);
                        if (mat.inUse) {
                            for (int m = 0; m < mat.hwCh.length; m++) {
                                if (mat.hwCh[m] != null)
                                    outs += String.format("%6d %6d lastuse %s\r\n", mat.id, mat.hwCh[m].ch_id, HardwareChannel.GetTimeLastUseCH(mat.hwCh[m].ch_id));
                            }
                        }
                    }
                }
            } else if (argv[1].compareTo("error") == 0) {
                for (int i = 0; i < data.size(); i++) {
                    if (DeviceManager.hardware_map_enable) {
                        boolean is_break = false;
                        materialInfo mat = data.get(i);
                        if (mat.inUse) {
                            // This listing prints the material-level error code on every channel
                            // line, where the two-word status listing prints each channel's own
                            // code. It also lists inUse materials without the MaterialOfStock
                            // filter.
                            outs += String.format("%s disable=%s [%s] mode=%s count=%d Alarm=%d\r\n", mat.materialOtherName, "" + mat.disable, mat.__disable_5min, mat.feed_mode + " online=" + mat.IsOnline(), mat.GetChannelCountOnline(), mat.AlarmIDWhenOffline);
                            for (int m = 0; m < mat.hwCh.length; m++) {
                                for (int idx = 0; idx < max_of_array_disable; idx++) {
                                    if (mat.hwCh[m] != null) {
                                        String str = "" + mat.hwCh[m].get_slot_status();
                                        String str_tag = GetMaterialStatus(mat, m);
                                        outs += String.format("\t%6d %6d sub=%d, err=%d [%s] online=%s idx=%d %s mode[%s]\r\n", mat.id, mat.hwCh[m].ch_id, mat.hwCh[m].slot_index, __get_mat_error_code(mat), mat.__status_tag_short, "" + mat.hwCh[m].Online(), idx, mat.hwCh[m].get_slot_status_short(idx), mat.hwCh[m].ChannelMode);
                                    } else {
                                        outs += String.format("\t --- \r\n");
                                        is_break = true;
                                    }

                                }
                                if (is_break)
                                    break;
                            }
                        }
                    }
                }
            } else if ((argv[1].compareTo("status.") == 0)) {
                for (int i = 0; i < data.size(); i++) {
                    if (DeviceManager.hardware_map_enable) {
                        boolean is_break = false;
                        materialInfo mat = data.get(i);
                        if (mat.inUse) {
                            outs += String.format("%s disable = %s  mode=%s\r\n", mat.materialOtherName, "" + mat.disable, mat.feed_mode + " online=" + mat.IsOnline());
                            for (int m = 0; m < mat.hwCh.length; m++) {
                                for (int idx = 0; idx < max_of_array_disable; idx++) {
                                    if (MaterialOfStock(mat.id)) {
                                        if (mat.hwCh[m] != null) {
                                            String str = "" + mat.hwCh[m].get_slot_status();
                                            String str_tag = GetMaterialStatus(mat, m);
                                            outs += String.format("\t%6d %6d sub=%d, online=%s idx=%d [%20s] [%s]\r\n", mat.id, mat.hwCh[m].ch_id, mat.hwCh[m].slot_index, "" + mat.hwCh[m].Online(), idx, str, str_tag);
                                        } else {
                                            outs += String.format("\t --- \r\n");
                                            is_break = true;
                                        }
                                    }
                                }
                                if (is_break)
                                    break;
                            }
                        }
                    }
                }
            } else if ((argv[1].compareTo("status") == 0)
                    || (argv[1].compareTo("sts") == 0)
            ) {
                for (int i = 0; i < data.size(); i++) {
                    if (DeviceManager.hardware_map_enable) {
                        boolean is_break = false;
                        materialInfo mat = data.get(i);
                        if (mat.inUse) {
                            outs += String.format("%s disable=%s [%s] mode=%s count=%d err=%d [%d]\r\n", mat.materialOtherName, "" + mat.disable, mat.__disable_5min, mat.feed_mode + " online=" + mat.IsOnline(), mat.GetChannelCountOnline(), __get_mat_error_code(mat), mat.hwCh.length);
                            for (int m = 0; m < mat.hwCh.length; m++) {
                                for (int idx = 0; idx < max_of_array_disable; idx++) {
                                    if (MaterialOfStock(mat.id)) {
                                        if (mat.hwCh[m] != null) {
                                            String str = "" + mat.hwCh[m].get_slot_status();
                                            String str_tag = GetMaterialStatus(mat, m);
                                            outs += String.format("\t%6d %6d sub=%d, err=%d [%s] online=%s idx=%d %s mode[%s]\r\n", mat.id, mat.hwCh[m].ch_id, mat.hwCh[m].slot_index, mat.hwCh[m].__get_error_code(), mat.__status_tag_short, "" + mat.hwCh[m].Online(), idx, mat.hwCh[m].get_slot_status_short(idx), mat.hwCh[m].ChannelMode);
                                        } else {
                                            outs += String.format("\t --- \r\n");
                                            is_break = true;
                                        }
                                    } else {
                                        // A non-stock material logs once per channel and slot
                                        // index, and adds no text to the reply.
                                        Log.v("MAT-STS", " notstock =" + mat.id);
                                    }
                                }
                                if (is_break)
                                    break;
                            }
                        }
                    }
                }
            } else if (argv[1].compareTo("esp-v1-apply") == 0) {
            } else if (argv[1].compareTo("esp-v2-apply") == 0) {
            }
        }
        return outs;
    }

}
