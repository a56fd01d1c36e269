/*
 * Loads sugar-level settings from a JSON array with Gson and serves them by list position or by
 * id, returning null or 0 until a load succeeds. loadConfig parses into data and sets
 * sugar_load_config_ready. It then splits the entry names in list order into common.sugar_value
 * for entries whose User flag is false and common.sugar_user_value for those where it is true.
 * buildConfig serializes the current list back to JSON.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public class Sugar {
    public boolean sugar_load_config_ready = false;
    private sugar_setting[] sugar_set = new sugar_setting[12];
    /**
     * One JSON entry; SerializedName maps the JSON keys onto the fields, e.g. MixingTime to
     * stirtime and PowderTime to powder.
     */
    public class sugarlist {
        @SerializedName("id")
        public int id;
        @SerializedName("isUse")
        public boolean inUse;
        @SerializedName("Name")
        public String name;
        @SerializedName("MixingTime")
        public int stirtime;
        @SerializedName("WaterVolume")
        public int WaterVolume;
        @SerializedName("PowderTime")
        public int powder;
        @SerializedName("ice")
        public boolean ice;
        @SerializedName("User")
        public boolean User;

    }
   private List<sugarlist> data;
    /**
     * v is a list position, not an id; an out-of-range value throws from List.get.
     */
    public sugarlist getSugarType(int v)
    {
        if(!sugar_load_config_ready) return null;
        return data.get(v);
    }
    /**
     * Linear search that returns the first entry with this id; a miss is logged and returns null.
     */
    public sugarlist getSugarTypeByID(int id)
    {
        if(!sugar_load_config_ready) return null;
        for(int i=0;i<data.size();i++)
        {
            if(data.get(i).id==id)
                return  data.get(i);
        }
        Log.v("Sugar","Can not find sugar ID "+id);
        return null;
    }
    public int getSugarCount()
    {
        if(!sugar_load_config_ready) return 0;
        return data.size();
    }
    /**
     * If parsing throws, the ready flag is cleared and the common name arrays are left as they
     * were.
     */
    public void loadConfig(String str)
    {
        try
        {
            final GsonBuilder gb = new GsonBuilder();
            final Type listType = new TypeToken<List<sugarlist>>() {}.getType();
            data = gb.create().fromJson(str, listType);
            for (int i = 0; i < data.size(); i++) {
            }



            sugar_load_config_ready = true;
        }
        catch (Exception e)
        {
            Log.e("Sugar", "Read error ", e);
            LogMachine.getInstance().AddLog("Sugar", android.util.Log.getStackTraceString(e));
            sugar_load_config_ready = false;
            return;
        }
        // Counts first to size each array exactly, then fills it; entries A (User false), B (true)
        // and C (false) give sugar_value [A, C] and sugar_user_value [B].
        int count_enable = 0;
        for(int i=0;i<data.size();i++) if(!data.get(i).User)  count_enable++;
        int j=0;
        common.sugar_value= new String[count_enable];
        for(int i=0;i<data.size();i++)
        {
            if(!data.get(i).User){ common.sugar_value[j++]=data.get(i).name;}
        }

        int count_user_enable = 0;
        for(int i=0;i<data.size();i++) if(data.get(i).User)
        {
            count_user_enable++;

        }
        j=0;
        common.sugar_user_value= new String[count_user_enable];
        for(int i=0;i<data.size();i++)
        {
            if(data.get(i).User){ common.sugar_user_value[j++]=data.get(i).name;}
        }
        Log.v("Sugar","Enable for user count "+count_user_enable+" count "+count_enable);
    }

    class sugar_setting {
        int water_volume;
        float powder_time;
        float mixing_time;

        public sugar_setting(int v1, float v2, float v3) {
            water_volume = v1;
            powder_time = v2;
            mixing_time = v3;
        }

    }




    /**
     * Uses the same list type as loading, so the output can be passed back to loadConfig.
     */
    public String buildConfig() {
        final GsonBuilder gb = new GsonBuilder();

        final Type listType = new TypeToken<List<sugarlist>>() {
        }.getType();
        String str = gb.create().toJson(data, listType);

        return str;
    }

    /**
     * Copies the stream in 1024-byte chunks and decodes it with the platform default charset; on
     * an IOException it returns whatever was read before the error.
     */
    private String readJsonFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int length;
        byte[] bufferByte = new byte[1024];
        try {
            while ((length = inputStream.read(bufferByte)) != -1) {
                outputStream.write(bufferByte, 0, length);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
        }
        return outputStream.toString();
    }

}
