package com.tordenia.coffeemain;

import android.util.Log;

import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.HardwareChannel;
import com.tordenia.forthlib.Material;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.RemoteManagement;
import com.tordenia.forthlib.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers of the refill screens: the refill log, parsing, files, JSON, and the material
 * steps they share (powder move, limits, remaining, reboot after a slot change).
 */
public class VendingRefillUtil
{
    public static final String TAG = "VendingRefillUtil";
    private static final String REFILL_LOG_PATH = "/mnt/sdcard/coffeevending/refill/log/";

    /**
     * Logcat and the day's refill log, refill/log/log-yyyy-MM-dd.txt (VendingRefill.CleanFile
     * removes them after 60 days).
     */
    public static void PrintLog(String msg)
    {
        Log.i(TAG, msg);
        Date now = new Date();
        common.WriteFileAppend_FullPath(REFILL_LOG_PATH + "log-" + new SimpleDateFormat("yyyy-MM-dd").format(now) + ".txt",
                new SimpleDateFormat("HH:mm:ss").format(now) + " " + msg + "\r\n");
    }

    public static void PrintDebug(String msg)
    {
        Log.d(TAG, msg);
    }

    public static void PrintDebugHard(String msg)
    {
        Log.i(TAG, msg);
    }

    public static void Sleep(int msec)
    {
        try
        {
            Thread.sleep(msec);
        } catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * -1 when the text is not an integer.
     */
    public static int ParseInt(String str)
    {
        return RemoteManagement.GetInteger(str, -1);
    }

    /**
     * -1 when the text is not a number, as ParseInt.
     */
    public static float ParseFloat(String str)
    {
        return RemoteManagement.GetFloat(str, -1);
    }

    public static boolean ParseBoolean(String str)
    {
        return str != null && Boolean.parseBoolean(str.trim());
    }

    public static boolean isInteger(String str)
    {
        return str != null && str.trim().matches("-?\\d+");
    }

    public static boolean CheckFile(String filepath)
    {
        return common.checkFileFullPath(filepath);
    }

    /**
     * "" when the file cannot be read.
     */
    public static String ReadFile(String filepath)
    {
        return common.ReadFile2(filepath);
    }

    public static void WriteFile(String filepath, String data)
    {
        common.WriteFile_FullPath(filepath, data);
    }

    /**
     * A JSON object as a map in the file's order; nested objects become maps, arrays lists and
     * null null.
     */
    public static Map<String, Object> jsonToMap(String json) throws JSONException
    {
        return toMap(new JSONObject(json));
    }

    private static Map<String, Object> toMap(JSONObject obj) throws JSONException
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            map.put(key, toValue(obj.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException
    {
        if (value instanceof JSONObject)
        {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray)
        {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++)
            {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        if (value == JSONObject.NULL)
        {
            return null;
        }
        return value;
    }

    /**
     * Turns the powder tower to the material's channel, so it can be taken out and weighed.
     * Materials not on a powder channel are left alone.
     */
    public static void MovePowder(VendingRefillMaterial material)
    {
        if (material == null || material.GetMaterialType() != VendingRefillMaterial.Type.POWDER)
        {
            return;
        }
        HardwareChannel.mapping hw_map = material.GetHardwareMapping();
        Material.materialInfo mat_info = material.GetMaterialInfo();
        if (hw_map == null && mat_info != null)
        {
            hw_map = mat_info.GetHardwareChannelMapID();
        }
        if (hw_map != null && HardwareChannel.IsPowderChannel(hw_map.get_ch_id()))
        {
            PrintLog(String.format("MovePowder: mat_id=%s ch=%s", material.mat_id, hw_map.get_ch_id()));
            CoffeeControl.getInstance().PowderMove(hw_map.get_ch_id());
        }
    }

    /**
     * The cup hardware of generation 3.2: the machine's hardware generation is "4" (Gen 3.2), or
     * the refill screen forces it.
     */
    public static boolean GetCupGen_3_2()
    {
        return VendingRefill.IsForce_3_2() || common.LoadKey("/cfg/hardware_generation_config").trim().equals("4");
    }

    /**
     * The half pack of the 0.5 and 1.5 pack refill types.
     */
    public static float Calculate_0_5_pack(float refill_per_step)
    {
        return refill_per_step / 2;
    }

    /**
     * Caps the volume of each item over its channel limit to the limit.
     */
    public static void CheckMaterialListOverLimit(ArrayList<VendingRefillMaterial> material_list)
    {
        for (VendingRefillMaterial item : material_list)
        {
            CapToLimit(item);
        }
    }

    /**
     * A weight-scale item may be saved over its limit (it is only warned about); the amount sent
     * is capped to the limit here.
     */
    public static void CheckMaterialOverLimit_WeightScale(VendingRefillMaterial material)
    {
        if (material.option != null && VendingRefillMaterial.CheckOptionWeightScale(material.option))
        {
            CapToLimit(material);
        }
    }

    private static void CapToLimit(VendingRefillMaterial item)
    {
        if (item.ch_name_list != null && !item.ch_name_list.isEmpty() && VendingRefillMaterial.CheckMaterialOverLimit(item))
        {
            int max_refill_volume = VendingRefillMaterial.GetMaxValueOfCh(item);
            PrintLog(String.format("OverLimit: %s volume=%s => %s", item.ch_name, item.volume, max_refill_volume));
            item.volume = max_refill_volume;
        }
    }

    /**
     * Recomputes the remaining of every material. After a refill (true) the stored refill values
     * are loaded first.
     */
    public static void ReloadMaterialRemain(boolean after_refill)
    {
        Material material = Recipe.getInstance().GetMaterial();
        if (after_refill)
        {
            material.LoadRefillValue();
        }
        material.__stock_ticker();
        PrintDebug("ReloadMaterialRemain after_refill=" + after_refill);
    }

    /**
     * Reboots the machine so the new slot configuration is loaded.
     */
    public static void RebootConfigChange()
    {
        PrintLog("RebootConfigChange");
        common.WriteFileAppend("../last_reboot", "refill slot config change " + common.GetDateTimeNow() + "\r\n");
        common.sudo("echo -n \"SYSTEM SHUTDOWN\" > /mnt/sdcard/coffeevending/reboot_cause; sync; reboot;");
    }
}
