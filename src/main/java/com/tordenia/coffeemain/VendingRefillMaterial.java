/*
 * Holds the working state of one material slot in a refill screen: its channel names, material ID,
 * code and name, remaining and incoming amounts, per-step refill values and box data, all in
 * public fields that callers fill in. Static lookup tables turn a channel name and material ID
 * into a capacity, a full-fill target, a default per-step amount or a material category. Instance
 * helpers ask the shared Recipe singleton for the material's info on every call, then sum, list or
 * re-enable its hardware channel mappings. Other helpers pick an image file or a language text for
 * the material. ch_name_list must hold at least one entry before any first-channel helper runs,
 * and ReloadSubStock refreshes sub_stock_index from the config list by matching ch_name.
 */
package com.tordenia.coffeemain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.tordenia.forthlib.CountryRoads;
import com.tordenia.forthlib.HardwareChannel;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.Material;
import com.tordenia.forthlib.MaterialCode;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.backEndService;
import com.tordenia.forthlib.common;

import java.io.File;
import java.util.ArrayList;

/**
 * A mutable record for one refill row. Cloneable lets Clone make a field-by-field shallow copy, so
 * a copy shares ch_name_list, image_view and every other object reference with its source.
 */
public class VendingRefillMaterial implements Cloneable
{
    // Const
    public static final String CH_SPLIT = ",";

    // State
    public static final int IDLE = 0;
    public static final int MODIFY = 1;

    // UI
    public int state;
    public ImageView image_view;

    // Option
    public boolean begin_zero;
    /**
     * Expected to hold one of the OPTION_TYPE_* strings. The static Check* methods compare their
     * argument against these constants with equals, so passing them a null option throws
     * NullPointerException.
     */
    public String option;
    public static final String OPTION_TYPE_MACHINE = "machine"; // 管線(單一品項)
    public static final String OPTION_TYPE_FULLFILL = "fullfill"; // 全部灌填滿
    public static final String OPTION_TYPE_WEIGHTSCALE = "weightscale"; // 顯示秤重資訊
    public static final String OPTION_TYPE_CALIBRATE = "calibrate"; // 秤重校正

    // Channel
    public ArrayList<String> ch_name_list; // List
    /**
     * A single channel name, separate from ch_name_list. It is used in log text and as the
     * matching key in ReloadSubStock.
     */
    public String ch_name;
    public boolean ch_name_changed;

    // Material
    public int mat_id;
    public String mat_code;
    public String mat_name;
    /**
     * The old_* and incoming_* fields sit next to the current values for callers to use; no method
     * here reads them.
     */
    public int old_mat_id;
    public String old_mat_code;
    public String old_mat_name;
    public String incoming_mat_code;
    public String incoming_mat_name;
    /**
     * Index into the recipe material's hardware-channel mappings, used by GetHardwareMapping and
     * both branches of MaterialEnable. The constructor sets it to 0 and ReloadSubStock may
     * overwrite it.
     */
    public int sub_stock_index;
    /**
     * Chooses which branch MaterialEnable takes and gates the hardware-mapping helpers.
     * GetAllSubStockNetValue ignores this field and reads the recipe info's own sub_stock_enable
     * instead.
     */
    public boolean sub_stock_enable;
    /**
     * Set by callers and returned unchanged by GetMaterialType. GetMaterialType_byMatID computes a
     * Type but never stores it here.
     */
    public Type mat_type;
    /**
     * The amount being refilled. CheckMaterialOverLimit compares it against GetMaxValueOfCh.
     */
    public float volume;
    public float remain_option;
    public float remain_machine;
    public float remain_and_box;

    /**
     * Only sub_stock_index is set here. Every other field keeps the Java default (null, 0 or
     * false), so ch_name_list and mat_id must be assigned before the channel or recipe helpers are
     * used.
     */
    public VendingRefillMaterial()
    {
        sub_stock_index = 0;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        // Object.clone succeeds because the class implements Cloneable. The result is a shallow
        // copy.
        return super.clone();
    }

    /**
     * Public wrapper around clone. If CloneNotSupportedException is caught, it returns a freshly
     * constructed default instance in place of a copy.
     */
    public VendingRefillMaterial Clone()
    {
        VendingRefillMaterial temp = new VendingRefillMaterial();
        try
        {
            temp = (VendingRefillMaterial) this.clone();

        } catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return temp;
    }

    public void PrintDebug()
    {
        // Writes one log line. GetMaterialInfo is looked up again inside each hardware helper, and
        // a missing info or disabled sub stock prints as "null".
        VendingRefillUtil.PrintLog(String.format("%10s: %6s %10s/%10s begin_zero=%s sub_stock=%s(%s) " +
                        "mat_info=%s hw_map=%s all_index=%s all_ch=%s",
                ch_name, mat_id, PrintFloat(GetRemainingMachine()), PrintFloat(volume), begin_zero,
                sub_stock_enable, sub_stock_index,
                (GetMaterialInfo() == null) ? "null" : "ok",
                (GetHardwareMapping() == null) ? "null" : "ok",
                (GetHardwareMappingAll_Index() == null) ? "null" : GetHardwareMappingAll_Index(),
                (GetHardwareMappingAll_Channel() == null) ? "null" : GetHardwareMappingAll_Channel()));
    }

    // 奇怪的 float 轉換問題 => String 轉換
    public static float CleanFloat(float volume)
    {
        float result = volume;
        // Rounds by formatting to three decimals and parsing back, so 0.30000001f becomes "0.300"
        // and then 0.3f. String.format follows the default locale, so if the text cannot be parsed
        // (for example with a decimal comma), the catch keeps the original value.
        String temp = String.format("%.3f", volume);

        try
        {
            float clean_float = Float.parseFloat(temp);
            result = clean_float;
        } catch (Exception e)
        {
            // keep the original value
        }
        return result;
    }

    public static String PrintInteger(float volume)
    {
        // The int cast truncates toward zero: 2.9f prints "2" and -2.9f prints "-2".
        String result = String.format("%d", (int) volume);
        return result;
    }

    public static String PrintFloat(float volume)
    {
        // Two decimals in the default locale, for example 12.345f prints about "12.35" and 50f
        // prints "50.00".
        String result = String.format("%.2f", volume);
        return result;
    }

    /**
     * Material categories. GetMaterialType_byCh derives one from a channel-name prefix, and
     * GetMaterialType_byMatID derives one from Material.GetMaterialType's base number.
     */
    public enum Type
    {
        BEAN,
        SYRUP, // 糖
        SODA,
        POWDER,
        OTHER,
    }

    // Item Condition
    public Boolean IsWater()
    {
        Boolean is_water = false;
        // Compares the raw ID with no oversea reduction, so only an ID of exactly 1 counts.
        if (GetMaterialID() == 1)
        {
            is_water = true;
        }
        return is_water;
    }

    public Boolean IsIce()
    {
        Boolean is_water = false;
        // An exact raw-ID comparison against 9100.
        if (GetMaterialID() == 9100)
        {
            is_water = true;
        }
        return is_water;
    }

    public Boolean IsSoda()
    {
        Boolean is_soda = false;
        // An exact raw-ID comparison against 1031, with no oversea reduction.
        if (GetMaterialID() == 1031)
        {
            is_soda = true;
        }
        return is_soda;
    }

    public Boolean IsSmallCup()
    {
        Boolean is_small_cup = false;
        // Uses the reduced ID, so in oversea mode any ID that GetMaterial4Digit maps to 9503 also
        // matches.
        if (GetMaterialID4Digits() == 9503)
        {
            is_small_cup = true;
        }
        return is_small_cup;
    }

    public static Boolean IsMaterialTypeReplace(String ch)
    {
        // The lookaround regex splits only at a letter-to-digit boundary: "SM2" gives ["SM","2"],
        // "S12" gives ["S","12"], and "SODA" has no boundary, so it stays one part and the whole
        // string is used. A null ch throws before the try.
        String[] split = ch.split("(?<=\\D)(?=\\d)");
        String ch_type_str = null;
        Boolean result = false;
        try
        {
            if (split.length == 2)
            {
                ch_type_str = split[0];
            } else
            {
                ch_type_str = ch;
            }
        } catch (Exception e)
        {
            return result;
        }
        // Only the exact, case-sensitive prefixes "S", "SM" and "SODA" return true. "C1", "P3" or
        // "W" return false.
        if (ch_type_str.equals("S"))
        {
            result = true;
        } else if (ch_type_str.equals("SM"))
        {
            result = true;
        } else if (ch_type_str.equals("SODA"))
        {
            result = true;
        }
        return result;
    }

    public Boolean IsMaterialTypeReplace()
    {
        // Tests only the first entry of ch_name_list.
        return IsMaterialTypeReplace(GetChannelName(false));
    }

    public boolean CheckMaterialCode(String check_code)
    {
        // True only when the recipe has a MaterialCode entry for this mat_id paired with
        // check_code.
        MaterialCode temp = Recipe.getInstance().GetMaterial().GetMaterialCodeFromRecipe(GetMaterialID(), check_code);
        if (temp != null)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public void SetMaterialCode(String update_code)
    {
        // mat_code is stored even when the recipe does not know it. incoming_refill_per_step is
        // reset to 0 first, so an unknown code leaves 0 instead of keeping the previous code's
        // step.
        mat_code = update_code;

        // 更新料號對應的 RefillPerStep
        incoming_refill_per_step = 0;
        MaterialCode temp = Recipe.getInstance().GetMaterial().GetMaterialCodeFromRecipe(GetMaterialID(), update_code);
        if (temp != null)
        {
            incoming_refill_per_step = temp.RefillValuePerStep;
        }
    }

    public String GetMaterialCode()
    {
        return mat_code;
    }

    public String GetChannelName(boolean all)
    {
        // With all set, joins every list entry with CH_SPLIT: ["C1","C2"] becomes "C1,C2" and an
        // empty list becomes "". Without it, returns the first entry, which throws on an empty
        // list.
        if (all)
        {
            String all_channel = "";

            for (String temp : ch_name_list)
            {
                if (all_channel.equals(""))
                {
                    all_channel += temp;
                } else
                {
                    all_channel += CH_SPLIT + temp;
                }
            }
            return all_channel;
        } else
        {
            return ch_name_list.get(0);
        }
    }

    public float GetAllSubStockNetValue()
    {
        // Sums RefillValue over every non-null mapping, but only when the recipe's info marks sub
        // stock as enabled. If the info is missing or sub stock is off, the result is 0.
        float net_value = 0.0f;

        Material.materialInfo item_info = GetMaterialInfo();
        if (item_info == null)
        {
            return net_value;
        }

        if (item_info.sub_stock_enable)
        {
            for (int i = 0; i < item_info.hwCh.length; i++)
            {
                HardwareChannel.mapping hw_map = item_info.GetHardwareChannel(i);
                if (hw_map != null)
                {
                    net_value += hw_map.RefillValue;
                }
            }
        }

        return net_value;
    }

    public float GetAllSubStockRemaining()
    {
        // 計算子庫存總和
        float remaining_sum = 0;

        // Gated on this object's sub_stock_enable, unlike GetAllSubStockNetValue, which checks the
        // recipe flag.
        if (GetSubStock())
        {
            Material.materialInfo item_info = GetMaterialInfo();

            if (item_info != null)
            {
                for(int i=0; i<item_info.hwCh.length; i++)
                {
                    HardwareChannel.mapping hw_map = item_info.GetHardwareChannel(i);
                    if (hw_map != null)
                    {
                        // Only positive remainders are added, so mappings holding 300, -50 and 200
                        // sum to 500 and not 450.
                        if (hw_map.RemainingValue > 0)
                        {
                            remaining_sum += hw_map.RemainingValue;
                        }
                    }
                }
            }
        }
        return remaining_sum;
    }

    public String GetAllSubStockChannel()
    {
        // Returns the names of the non-null mappings in index order, comma-joined, for example
        // "C1,C3". The result is "" when sub stock is off or the info is missing.
        String all_ch_name = "";

        if (GetSubStock())
        {
            Material.materialInfo item_info = GetMaterialInfo();

            if (item_info != null)
            {
                for(int i=0; i<item_info.hwCh.length; i++)
                {
                    HardwareChannel.mapping hw_map = item_info.GetHardwareChannel(i);
                    if (hw_map != null)
                    {
                        if (all_ch_name.equals(""))
                        {
                            all_ch_name += hw_map.GetName();
                        }
                        else
                        {
                            all_ch_name += "," + hw_map.GetName();
                        }
                    }
                }
            }
        }
        return all_ch_name;
    }

    public static int GetMaxValueOfCh(VendingRefillMaterial material)
    {
        // Passes the first channel name as ch and the list size as ch_num, so ["C1","C2"] is
        // treated as channel C1 with two channels.
        return GetMaxValueOfCh(material.ch_name_list.get(0), material.ch_name_list.size(), material.mat_id);
    }

    /**
     * Capacity per channel name. An unknown name returns 0, which CheckMaterialOverLimit treats as
     * having no limit. A null ch throws NullPointerException, because a switch on a null String
     * does that.
     */
    public static int GetMaxValueOfCh(String ch, int ch_num, int mat_id)
    {
        if (CountryRoads.mode_oversea)
        {
            mat_id = Material.GetMaterial4Digit(mat_id);
        }

        int max_value = 0;
        // Read once here and used by the C, L and W branches.
        boolean cup_gen_3_2 = VendingRefillUtil.GetCupGen_3_2();

        switch (ch)
        {
            case "S1":
            case "S2":
            case "S3":
            case "S4":
            case "S5":
            case "S6":
            case "S7":
                // All seven S channels share one capacity, 3500 or 7000 depending on the
                // VendingRefill check.
                if (VendingRefill.IsTordeNia())
                {
                    max_value = 3500;
                }
                else
                {
                    max_value = 7000;
                }
                break;
            case "SM1":
            case "SM2":
                max_value = 12000;
                break;
            case "SODA":
                max_value = 3100;
                break;

            case "C1":
            case "C2":
            case "C3":
            case "C4":
            case "C5":
                // With cup_gen_3_2, C capacities are fixed and ignore ch_num. Without it, they
                // scale with ch_num: 9501 with two channels gives 6*2*10 = 120, 9502 with three
                // gives 243, 9503 with two gives 240, and any other ID gives 250.
                if (cup_gen_3_2)
                {
                    VendingRefillUtil.PrintLog(String.format("GetMaxValueOfCh: %s %s cup_gen_3_2=%s", ch, mat_id, cup_gen_3_2));
                    if (mat_id == 9501)
                    {
                        max_value = 200;

                    } else if (mat_id == 9502)
                    {
                        max_value = 300;

                    } else if (mat_id == 9503)
                    {
                        max_value = 25;

                    } else
                    {
                        max_value = 285;
                    }
                }
                else
                {
                    if (mat_id == 9501)
                    {
                        max_value = (6 * ch_num * 10);

                    } else if (mat_id == 9502)
                    {
                        max_value = (81 * ch_num);

                    } else if (mat_id == 9503)
                    {
                        max_value = (120 * ch_num);
                    } else
                    {
                        max_value = 250;
                    }
                }
                break;

            case "B1":
            case "B2":
            case "B3":
                max_value = 1125;
                break;

            case "L1":
            case "L2":
                // L channels get 285 with cup_gen_3_2 and 250 without, whatever the material.
                if (cup_gen_3_2)
                {
                    max_value = 285;
                }
                else
                {
                    max_value = 250;
                }
                break;

            case "T1":
            case "T2":
                max_value = 420;
                break;
            case "W":
                // W capacity is fixed per cup_gen_3_2 setting and ignores both mat_id and ch_num.
                if (cup_gen_3_2)
                {
                    VendingRefillUtil.PrintLog(String.format("GetMaxValueOfCh: %s %s cup_gen_3_2=%s", ch, mat_id, cup_gen_3_2));
                    max_value = 158600;
                }
                else
                {
                    max_value = 132300;
                }
                break;

            // Powder
            case "P1":
                max_value = 1800;
                break;
            case "P2":
                max_value = 5200;
                break;
            case "P3":
                max_value = 1500;
                break;
            case "P4":
            case "P5":
            case "P6":
                max_value = 1000;
                break;
            case "P7":
                max_value = 3900;
                break;
            case "P8":
                max_value = 750;
                break;
            case "P9":
                max_value = 1400;
                break;
            case "P10":
            case "P11":
                max_value = 750;
                break;
            default:
                max_value = 0;
                break;
        }
        return max_value;
    }

    /**
     * Only C, L and T channels get a non-zero step: C gives 15 for 9501, 25 for 9502 or 9503 and
     * 50 otherwise, L gives 50 and T gives 200. Every other listed channel and any unknown name
     * return 0, and cup_gen_3_2 is not consulted.
     */
    public static int GetDefaultRefillPerStep(String ch, int mat_id)
    {
        if (CountryRoads.mode_oversea)
        {
            mat_id = Material.GetMaterial4Digit(mat_id);
        }

        int refill_value_per_step = 0;
        switch (ch)
        {
            case "S1":
            case "S2":
            case "S3":
            case "S4":
            case "S5":
            case "S6":
            case "S7":
                break;
            case "SM1":
            case "SM2":
                break;
            case "SODA":
                break;

            case "C1":
            case "C2":
            case "C3":
            case "C4":
            case "C5":
                if (mat_id == 9501)
                {
                    refill_value_per_step = 15;

                } else if (mat_id == 9502)
                {
                    refill_value_per_step = 25;

                } else if (mat_id == 9503)
                {
                    refill_value_per_step = 25;
                } else
                {
                    refill_value_per_step = 50;
                }
                break;

            case "B1":
            case "B2":
            case "B3":
                refill_value_per_step = 0;
                break;

            case "L1":
            case "L2":
                refill_value_per_step = 50;
                break;

            case "T1":
            case "T2":
                refill_value_per_step = 200;
                break;
            case "W":
                break;

            // Powder
            case "P1":
                refill_value_per_step = 0;
                break;
            case "P2":
                refill_value_per_step = 0;
                break;
            case "P3":
                refill_value_per_step = 0;
                break;
            case "P4":
            case "P5":
            case "P6":
                refill_value_per_step = 0;
                break;
            case "P7":
                refill_value_per_step = 0;
                break;
            case "P8":
                refill_value_per_step = 0;
                break;
            case "P9":
                refill_value_per_step = 0;
                break;
            case "P10":
            case "P11":
                refill_value_per_step = 0;
                break;
            default:
                refill_value_per_step = 0;
                break;
        }
        return refill_value_per_step;
    }

    /**
     * Target amount for the full-fill option. It equals GetMaxValueOfCh for the S, SM, SODA, B, T,
     * W and P channels and differs only for C and L, where several cases scale with ch_num.
     */
    public static int GetFullFillOfCh(String ch, int ch_num, int mat_id)
    {
        if (CountryRoads.mode_oversea)
        {
            mat_id = Material.GetMaterial4Digit(mat_id);
        }

        int fullfill_value = 0;
        boolean cup_gen_3_2 = VendingRefillUtil.GetCupGen_3_2();
        switch (ch)
        {
            case "S1":
            case "S2":
            case "S3":
            case "S4":
            case "S5":
            case "S6":
            case "S7":
                if (VendingRefill.IsTordeNia())
                {
                    fullfill_value = 3500;
                }
                else
                {
                    fullfill_value = 7000;
                }
                break;
            case "SM1":
            case "SM2":
                // 3000 * 4 = 12000, the same value as the SM capacity.
                fullfill_value = 3000 * 4;
                break;
            case "SODA":
                fullfill_value = 3100;
                break;

            case "C1":
            case "C2":
            case "C3":
            case "C4":
            case "C5":
                // With cup_gen_3_2, 9501 and 9502 match the capacity, 9503 gives 10 and other IDs
                // give 120 per channel. Without it, 9501 gives 60 per channel, 9502 gives 81 per
                // channel and every other ID, 9503 included, gives 120 per channel.
                if (cup_gen_3_2)
                {
                    if (mat_id == 9501)
                    {
                        fullfill_value = 200 ;
                    } else if (mat_id == 9502)
                    {
                        fullfill_value = 300;
                    } else if (mat_id == 9503)
                    {
                        fullfill_value = 10;
                    } else
                    {
                        fullfill_value = 120 * ch_num;
                    }
                }
                else
                {
                    if (mat_id == 9501)
                    {
                        fullfill_value = (6 * ch_num * 10) ;
                    } else if (mat_id == 9502)
                    {
                        fullfill_value = 81 * ch_num;
                    } else
                    {
                        fullfill_value = 120 * ch_num;
                    }
                }
                break;

            case "B1":
            case "B2":
            case "B3":
                fullfill_value = 1125;
                break;

            case "T1":
            case "T2":
                fullfill_value = 420;
                break;

            case "L1":
            case "L2":
                // Scales with channel count: two L channels give 240, independent of cup_gen_3_2.
                fullfill_value = 120 * ch_num;
                break;
            case "W":
                if (cup_gen_3_2)
                {
                    fullfill_value = 158600;
                }
                else
                {
                    fullfill_value = 132300;
                }
                break;

            // Powder
            case "P1":
                fullfill_value = 1800;
                break;
            case "P2":
                fullfill_value = 5200;
                break;
            case "P3":
                fullfill_value = 1500;
                break;
            case "P4":
            case "P5":
            case "P6":
                fullfill_value = 1000;
                break;
            case "P7":
                fullfill_value = 3900;
                break;
            case "P8":
                fullfill_value = 750;
                break;
            case "P9":
                fullfill_value = 1400;
                break;
            case "P10":
            case "P11":
                fullfill_value = 750;
                break;
            default:
                fullfill_value = 0;
                break;
        }
        return fullfill_value;
    }

    public static Type GetMaterialType_byCh(String ch)
    {
        // Uses the same letter-to-digit split as IsMaterialTypeReplace. S and SM map to SYRUP, B
        // to BEAN, P to POWDER and SODA to SODA, while C, L, T, W and any other prefix stay OTHER.
        Type ch_type = Type.OTHER;
        String[] split = ch.split("(?<=\\D)(?=\\d)");
        if (split.length < 1)
        {
            return ch_type;
        }

        String ch_type_str = split[0];
        switch (ch_type_str)
        {
            case "S":
                ch_type = Type.SYRUP;
                break;
            case "SM":
                ch_type = Type.SYRUP;
                break;
            case "B":
                ch_type = Type.BEAN;
                break;
            case "P":
                ch_type = Type.POWDER;
                break;
            case "SODA":
                ch_type = Type.SODA;
                break;
        }
        return ch_type;
    }

    public float GetRemainingOption()
    {
        return remain_option;
    }

    public float GetRemainingMachine()
    {
        return remain_machine;
    }

    // Recipe Condition
    public int GetMaterialID()
    {
        return mat_id;
    }

    // 處理海外 3, 4 碼問題
    public int GetMaterialID4Digits()
    {
        // The local copy shadows the field so the stored ID is never altered; outside oversea mode
        // the raw ID is returned.
        int mat_id = this.mat_id;
        if (CountryRoads.mode_oversea){
            mat_id = Material.GetMaterial4Digit(mat_id);
        }
        return mat_id;
    }

    public String GetMaterialName()
    {
        return mat_name;
    }

    public Boolean GetSubStock()
    {
        return sub_stock_enable;
    }

    public Type GetMaterialType_byMatID(int mat_id)
    {
        Type mat_type = Type.OTHER;
        // The parameter shadows the field, so the result depends only on the argument. Base types
        // 1, 2, 3 and 4 map to BEAN, SYRUP, SODA and POWDER; anything else maps to OTHER.
        int base_mat_type = Material.GetMaterialType(mat_id);

        if (base_mat_type == 1)
        {
            mat_type = Type.BEAN;
        } else if (base_mat_type == 2)
        {
            mat_type = Type.SYRUP;
        } else if (base_mat_type == 4)
        {
            mat_type = Type.POWDER;
        } else if (base_mat_type == 3)
        {
            mat_type = Type.SODA;
        }
        return mat_type;
    }

    public Type GetMaterialType()
    {
        return mat_type;
    }

    public Material.materialInfo GetMaterialInfo()
    {
        // A fresh lookup on the Recipe singleton at every call, so results follow recipe reloads.
        // It can return null, and each caller in this class checks for that.
        Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
        return mat_info;
    }

    public HardwareChannel.mapping GetHardwareMapping()
    {
        // Null unless sub stock is enabled and the recipe has info for mat_id. Otherwise this
        // returns the mapping at sub_stock_index.
        HardwareChannel.mapping hw_map = null;
        if (sub_stock_enable)
        {
            Material.materialInfo mat_info = GetMaterialInfo();
            if (mat_info != null)
            {
                hw_map = mat_info.GetHardwareChannel(sub_stock_index);
            }
        }

        return hw_map;
    }

    public String GetHardwareMappingAll_Index()
    {
        // Returns null, not "", when sub stock is off or the info is missing; "" means no mapping
        // was non-null. Non-null mappings at indexes 0 and 2 give "0,2".
        String all_index = "";

        if (sub_stock_enable)
        {
            Material.materialInfo mat_info = GetMaterialInfo();
            if (mat_info != null)
            {
                for (int i=0; i<mat_info.hwCh.length; i++)
                {
                    HardwareChannel.mapping hw_map = mat_info.GetHardwareChannel(i);
                    if (hw_map != null)
                    {
                        if (all_index.equals(""))
                        {
                            all_index += i;
                        }
                        else
                        {
                            all_index += "," + i;
                        }
                    }
                }
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }

        return all_index;
    }

    public String GetHardwareMappingAll_Channel()
    {
        // Same null and "" rules as GetHardwareMappingAll_Index, but joins channel names instead
        // of indexes.
        String all_channel = "";

        if (sub_stock_enable)
        {
            Material.materialInfo mat_info = GetMaterialInfo();
            if (mat_info != null)
            {
                for (int i=0; i<mat_info.hwCh.length; i++)
                {
                    HardwareChannel.mapping hw_map = mat_info.GetHardwareChannel(i);
                    if (hw_map != null)
                    {
                        if (all_channel.equals(""))
                        {
                            all_channel += hw_map.GetName();
                        }
                        else
                        {
                            all_channel += "," + hw_map.GetName();
                        }
                    }
                }
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }

        return all_channel;
    }

    public void MaterialEnable(String from)
    {
        // Log context, for example "C1 9501, refill, 12.00, 50.00" for channel, ID, caller tag,
        // remaining and volume.
        String ch_info = String.format("%s %d, %s, %s, %s", ch_name, GetMaterialID(), from, PrintFloat(GetRemainingMachine()), PrintFloat(volume));

        // The sub-stock branch judges the error code of the selected channel mapping. The other
        // branch judges the material-wide code from Material.__get_mat_error_code. If the mapping
        // is null, neither branch enables or logs anything.
        if (sub_stock_enable)
        {
            HardwareChannel.mapping hw_map = GetHardwareMapping();
            if (hw_map != null)
            {
                boolean enable = true;
                String fail_cause = "";
                // Any non-zero code is looked up, but only a code whose tag contains "ERR" blocks
                // enabling; other tagged codes still let the channel be enabled.
                if (hw_map.get_error_code() != 0)
                {
                    backEndService.MACHINE_ERROR_CODE err_code = backEndService.getInstance().GetErrorCodeByInt(hw_map.get_error_code());
                    if (err_code.get_tag().contains("ERR"))
                    {
                        enable = false;
                        fail_cause = "ch=" + hw_map.get_ch_id() + ", err=" + err_code.GetNumberSend();
                    }
                }

                if (enable)
                {
                    // Tries the low-based enable first and calls the pay-timeout variant only when
                    // the first call returns false.
                    if (!Recipe.getInstance().GetMaterial().__enable_material_with_low_by_channel(hw_map.get_ch_id(), " from refill."))
                    {
                        Recipe.getInstance().GetMaterial().__enable_material_with_pay_timeout_low_by_channel(hw_map.get_ch_id(), " from refill.");
                    }
                    VendingRefillUtil.PrintLog("__enable_material_by_channel " + ch_info);
                }
                else
                {
                    LogMachine.getInstance().AddLog("REFILL", "Ignore enable because " + fail_cause);
                }

            }
        }
        else
        {
            boolean enable = true;
            String fail_cause = "";
            Material.materialInfo mat_info = GetMaterialInfo();
            if (mat_info != null)
            {
                int err_code_int = Material.__get_mat_error_code(mat_info);
                // Only positive codes are looked up here, while the sub-stock branch looks up any
                // non-zero code.
                if (err_code_int > 0)
                {
                    backEndService.MACHINE_ERROR_CODE err_code = backEndService.getInstance().GetErrorCodeByInt(err_code_int);
                    if (err_code.get_tag().contains("ERR"))
                    {
                        enable = false;
                        fail_cause = "matid=" + mat_id + ", err=" + err_code.GetNumberSend();
                    }
                }

                if (enable)
                {
                    // Even without sub stock, the channel to enable is the mapping at
                    // sub_stock_index, 0 unless ReloadSubStock changed it.
                    HardwareChannel.mapping hw_map = mat_info.GetHardwareChannel(sub_stock_index);
                    if (hw_map != null)
                    {
                        if (!Recipe.getInstance().GetMaterial().__enable_material_with_low_by_channel(hw_map.get_ch_id(), " from refill."))
                        {
                            Recipe.getInstance().GetMaterial().__enable_material_with_pay_timeout_low_by_channel(hw_map.get_ch_id(), " from refill.");
                        }
                        VendingRefillUtil.PrintLog("__enable_material_none_brew " + ch_info);
                    }
                }
                else
                {
                    LogMachine.getInstance().AddLog("REFILL", "MatID Ignore enable because " + fail_cause);
                }
            }
        }
    }

    public Bitmap GetBitmap(Context context)
    {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Paths are common.getPath() plus a relative segment and mat_code, so a null mat_code
        // looks for a file named "null.jpeg".
        File imgFile = new File(common.getPath() + "./taldemex_project/material_image/" + mat_code + ".jpeg");
        File imgFileold = new File(common.getPath() + "./taldemex_project/material_image/" + mat_code + ".png");

        // A JPEG is decoded at full size. A PNG, or the bundled unknown-item icon, is decoded with
        // inSampleSize 8, so an 800x800 image becomes 100x100. decodeFile returns null if the file
        // cannot be decoded.
        if (imgFile.exists())
        {
            options.inSampleSize=1;
            bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
        }
        else if (imgFileold.exists())
        {
            options.inSampleSize=8;
            bitmap = BitmapFactory.decodeFile(imgFileold.getAbsolutePath(), options);
        }
        else
        {
            options.inSampleSize=8;
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.coffeeui_item_type_unknown, options);
        }
        return bitmap;
    }

    public Drawable GetDrawable(Context context)
    {
        // Looks only in the test subfolder and only for a .jpg file. createFromPath returns null
        // when the file is missing or unreadable, which selects the bundled icon.
        File imgFile = new File(common.getPath() + "./taldemex_project/material_image/test/" + mat_code + ".jpg");
        Drawable d = Drawable.createFromPath(imgFile.getAbsolutePath());
        if (d != null)
        {
            return d;
        }
        else
        {
            return context.getResources().getDrawable( R.mipmap.coffeeui_item_type_unknown);
        }
    }

    public Uri GetUri(Context context)
    {
        Uri mUri = null;
        File imgFile = new File(common.getPath() + "./taldemex_project/material_image/" + mat_code + ".png");
        // Only the PNG file is checked. The fallback is an android.resource URI built from the
        // package name and the icon's resource ID.
        if (imgFile.exists())
        {
            mUri = Uri.fromFile(imgFile);
        }
        else
        {
            mUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.mipmap.coffeeui_item_type_unknown);
        }

        return mUri;
    }

    // Texts below are looked up by language text id
    public String GetMaterialUnit()
    {
        String desc = "";
        // Checks run in a fixed order (water ID, BEAN, soda ID, SYRUP, POWDER), so the ID tests
        // win over mat_type. Every branch except the final one uses text 800409.
        if (IsWater())
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800409).GetText();
        }
        else if (GetMaterialType() == Type.BEAN)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800409).GetText();
        }
        else if (IsSoda())
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800409).GetText();
        }
        else if (GetMaterialType() == Type.SYRUP)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800409).GetText();
        }
        else if (GetMaterialType() == Type.POWDER)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800409).GetText();
        }
        else
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800412).GetText();
        }
        return desc;
    }

    public String GetMaterialUnit_Big()
    {
        String desc = "";
        // Water and soda use text 800417; every other case uses 800411.
        if (IsWater())
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800417).GetText();
        }
        else if (GetMaterialType() == Type.BEAN)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800411).GetText();
        }
        else if (IsSoda())
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800417).GetText();
        }
        else if (GetMaterialType() == Type.SYRUP)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800411).GetText();
        }
        else if (GetMaterialType() == Type.POWDER)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800411).GetText();
        }
        else
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800411).GetText();
        }
        return desc;
    }

    public String GetMaterialRefillDesc()
    {
        String desc = "";
        // Water and soda use text 800419; every other case uses 800418.
        if (IsWater())
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800419).GetText();
        }
        else if (GetMaterialType() == Type.BEAN)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800418).GetText();
        }
        else if (IsSoda())
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800419).GetText();
        }
        else if (GetMaterialType() == Type.SYRUP)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800418).GetText();
        }
        else if (GetMaterialType() == Type.POWDER)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800418).GetText();
        }
        else
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800418).GetText();
        }
        return desc;
    }

    public String GetMaterialRefillHint()
    {
        String desc = "";
        // Every category but the last uses 800420. Only a non-water, non-soda material whose type
        // is OTHER or null gets 800421.
        if (IsWater())
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800420).GetText();
        }
        else if (GetMaterialType() == Type.BEAN)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800420).GetText();
        }
        else if (IsSoda())
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800420).GetText();
        }
        else if (GetMaterialType() == Type.SYRUP)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800420).GetText();
        }
        else if (GetMaterialType() == Type.POWDER)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800420).GetText();
        }
        else
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800421).GetText();
        }
        return desc;
    }

    public String GetMaterialRefillHint_Big()
    {
        String desc = "";
        // Water and soda use text 800423; every other case uses 800422.
        if (IsWater())
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800423).GetText();
        }
        else if (GetMaterialType() == Type.BEAN)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800422).GetText();
        }
        else if (IsSoda())
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800423).GetText();
        }
        else if (GetMaterialType() == Type.SYRUP)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800422).GetText();
        }
        else if (GetMaterialType() == Type.POWDER)
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800422).GetText();
        }
        else
        {
            desc = DeviceManager.getInstanceLanguage().get_current_lang(800422).GetText();
        }
        return desc;
    }

    // Value
    public float incoming_refill_per_step;
    /**
     * Returned unchanged by CalculateStepCount.
     */
    public int refill_per_step_count;
    public float refill_per_step;

    public boolean is_refill_order;
    public float incoming_refill;

    public Boolean IsReplace()
    {
        Boolean is_replace = false;
        // The water result is replaced by the chain that follows, so the outcome is true only for
        // a SODA-ID or SYRUP-type material; BEAN, POWDER, OTHER or null type give false.
        if (IsWater())
        {
            is_replace = false;
        }
        if (GetMaterialType() == Type.BEAN)
        {
            is_replace = false;
        }
        else if (IsSoda())
        {
            is_replace = true;
        }
        else if (GetMaterialType() == Type.SYRUP)
        {
            is_replace = true;
        }
        else if (GetMaterialType() == Type.POWDER)
        {
            is_replace = false;
        }
        else
        {
            is_replace = false;
        }
        return is_replace;
    }

    public String PrintBoxInfo()
    {
        String temp = "";
        // Box details print only for the four food types, for example
        // "(box_info=false,2,carton,150)". OTHER or null types return "".
        if (mat_type == VendingRefillMaterial.Type.BEAN ||
            mat_type == VendingRefillMaterial.Type.POWDER ||
            mat_type == VendingRefillMaterial.Type.SODA ||
            mat_type == VendingRefillMaterial.Type.SYRUP)
        {
            temp = String.format("(box_info=%s,%s,%s,%s)", box_default, box_type, box_name, box_weight);
        }
        return temp;
    }

    public int CalculateStepCount()
    {
        // Computes nothing; it returns the count that callers stored.
        return refill_per_step_count;
    }

    public static void ReloadSubStock(ArrayList<VendingRefillMaterial> material_list)
    {
        // For each item, scans the whole config list for a matching ch_name. When several entries
        // match, the last one wins, and an item with no match keeps its current index. A null
        // ch_name throws at equals.
        ArrayList<VendingRefillMaterialConfig.MaterialInfo> mat_info_list = VendingRefillMaterialConfig.MaterialInfo.GetMaterialInfoList();

        for (VendingRefillMaterial item : material_list)
        {
            String current_ch_name = item.ch_name;

            for (VendingRefillMaterialConfig.MaterialInfo mat_info : mat_info_list)
            {
                if (current_ch_name.equals(mat_info.ch_name))
                {
                    item.sub_stock_index = mat_info.sub_stock_index;
                }
            }
        }
    }

    public static boolean CheckOptionWeightScale(String option)
    {
        // True for both the weight-scale and the calibrate options.
        return option.equals(OPTION_TYPE_WEIGHTSCALE) || option.equals(OPTION_TYPE_CALIBRATE);
    }

    public static boolean CheckOptionFullFill(String option)
    {
        return option.equals(OPTION_TYPE_FULLFILL);
    }

    public boolean CheckNoneFoodMaterial()
    {
        // True only for an OTHER-type material whose raw ID is not the water ID 1.
        return (mat_type == Type.OTHER && !VendingRefillMaterial.this.IsWater());
    }

    public static boolean CheckMaterialOverLimit(VendingRefillMaterial item)
    {
        boolean over_limit = false;

        // A capacity of 0, as from an unknown channel, skips the check, so such items are never
        // over the limit.
        int max_refill_volume = VendingRefillMaterial.GetMaxValueOfCh(item);
        if (max_refill_volume > 0)
        {
            // Strictly greater: for B1 with capacity 1125, a volume of 1125 passes and 1126 is
            // over.
            if (item.volume > max_refill_volume)
            {
                over_limit = true;
            }
        }

        return over_limit;
    }

    // Box
    public boolean box_default; // true: 紙箱辨別不必要, false: 紙箱辨別必要
    public int box_type; // 紙箱類型
    public int box_weight; // 紙箱重量
    public String box_name; // 紙箱名
}
