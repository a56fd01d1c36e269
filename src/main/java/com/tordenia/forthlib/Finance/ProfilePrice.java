/*
 * Loads a price profile from a JSON file, holds its currency and display settings and a list of
 * per-product price items, and pushes those prices into recipe entries while the profile's date
 * window is open. Trick is meant to be called repeatedly: it moves pf_stg from INIT (swap in a
 * downloaded file, then loadConfigProfile) to CHECK (match dates, publish variables through xVar,
 * run CheckAndApply per item) and back through RELOAD on a tick countdown. index picks both the
 * file number (index+1) and the slot of each recipe's price_value array that this profile writes.
 * The remaining methods build, edit, import or convert item lists and write them out as
 * pretty-printed JSON.
 */
package com.tordenia.forthlib.Finance;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.CountryRoads;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.RemoteManagement;
import com.tordenia.forthlib.common;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalvoLia.xVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfilePrice {
	/**
	 * Length of the price_value array that CheckAndApply allocates for a recipe lacking one, so
	 * every profile index used with it must be below 10. Gson skips static and transient fields,
	 * so none of the transient fields here reach SaveFullProfile's output.
	 */
	public static transient int MAX_SIZE = 10;
    public String Name;
    /**
     * Text form as stored in JSON; loadConfigProfile parses it with gbf into begin_date, the Date
     * that Trick and CheckAndApply compare against the clock.
     */
    private String beginDate;
    /**
     * When this is null, Trick's CHECK stage moves the profile to PROFILE_STAGE_ERROR instead of
     * applying anything.
     */
    private transient Date begin_date;
    private String endDate;
    private transient Date end_date;

    /**
     * Comma-separated key=value lists that CHECK publishes through xVar: ActiveData while the date
     * window is open, DeactiveData outside it.
     */
    private String ActiveData, DeactiveData;
    private transient String nextProfileName;
    @SerializedName("BuildDate")
    private String buildate;

    /**
     * Revision number of the profile; get_next_profile uses it plus one, and INIT reports its
     * first three digits after swapping in a downloaded file.
     */
    private int configNumber;
    /**
     * Comma-separated key=value pairs that index 0 publishes as string variables in CHECK;
     * VarUpdateIntType holds the same form for integer variables.
     */
    private String VarUpdate;
    private String VarUpdateIntType;
    /**
     * Only INIT, CHECK, RELOAD, ERROR and CHANGE_COMPLETE have cases in Trick; any other stage,
     * IDLE included, does nothing on a tick and stays put until SetState changes it.
     */
    public enum PROFILE_STAGE_ENUM {
        PROFILE_STAGE_INIT,
        PROFILE_STAGE_CHECK,
        PROFILE_STAGE_ERROR,
        PROFILE_STAGE_CHANGE_AND_CHECK_1,
        PROFILE_STAGE_CHANGING,
        PROFILE_STAGE_CHANGER_ERROR,
        PROFILE_STAGE_CHANGE_COMPLETE,
        PROFILE_STAGE_IDLE,
        PROFILE_STAGE_RELOAD,
    };



    /**
     * Currency and display settings that loadConfigProfile fills, each given a default before its
     * key is read, and that index 0 publishes through xVar in CHECK.
     */
    private float PreScaleConvert;
    private float PreScaleConvertShow;
    private String UnitPostDisplay;
    private String CountryName;
    private String CurrencyAbbreviation;
    private String DisplayFormat;
    private String DisplayFormatFull;
    private String CurrencyName;

    /**
     * Profile slot: file names use index+1 and CheckAndApply writes price_value[index] of each
     * matched recipe.
     */
    private transient int index = 0;
    /**
     * Built in INIT as "profile" or "profile_" plus a three-letter country code; stays "" until
     * the first INIT tick.
     */
    private transient String profile_key = "";
    /**
     * Day filter for an item. ALL matches every day, a weekday matches only that day, and DISABLE
     * matches nothing, so an item listing only DISABLE clears its price slot whenever it is inside
     * its date range.
     */
    public enum PROFILE_TYPE
    {
        DISABLE,
        ALL,
        SUNDAY,
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY,
    };
    /**
     * Pattern for every full date string here, both the profile's dates and each item's own
     * beginDate and endDate.
     */
    private static String gbf = "dd-MMM-yyyy HH:mm:ss";

    /**
     * Item list, serialized under the "content" key; null until init_profile_data or a load gives
     * it a list, and most editors silently do nothing while it is null.
     */
    @SerializedName("content")
    private List<audit_profile> data;

    /**
     * Set in CHECK only when the date window is open and SetTest has not been called; it gates the
     * per-item apply loop.
     */
    private transient boolean __apply = false;

    /**
     * Published as an integer variable; loadConfigProfile sets it to 1 before reading the key, so
     * the 0 here only lasts until the first load.
     */
    private int ScaleValueForCalculation = 0;

    /**
     * One price rule for one product code, filled by Gson from the "content" array; CheckAndApply
     * reads its date, hour, Type, price and StringParam fields directly.
     */
    class audit_profile
    {
        @SerializedName("ProductCode")
        private String ProductCode;
        /**
         * A positive NewPrice is written as-is to the recipe's slot; a positive Discount takes
         * precedence and is written negated.
         */
        @SerializedName("NewPrice")
        float NewPrice;
        @SerializedName("Discount")
        float Discount;
        @SerializedName("roundup")
        boolean roundup;
        @SerializedName("Percent")
        float Percent;
        @SerializedName("beginDate")
        private String beginDate;
        @SerializedName("endDate")
        private String endDate;
        /**
         * Expected as five-character "HH:mm" text; both beginHour and endHour must be present for
         * an hour window to be checked at all.
         */
        @SerializedName("beginHour")
        private String beginHour;
        @SerializedName("endHour")
        private String endHour;
        @SerializedName("Comment")
        private String Comment;
        /**
         * Config text from which CheckAndApply reads a "hide" setting through
         * common.get_config_data.
         */
        @SerializedName("StringParam")
        private String StringParam;

        /**
         * Gson fills this from an array of enum names, for example ["MONDAY","FRIDAY"].
         */
        @SerializedName("Type")
        private PROFILE_TYPE[] type;

        public transient boolean isActive;

        public String GetProductCode() { return ProductCode; }
        public PROFILE_TYPE Gettype(int idx) { return type[idx]; }
        public float GetNewPrice() {  return NewPrice; }
        public float GetDiscount() {  return Discount;}
        public float GetPercent() {  return Percent;}
        public boolean roundup() { return roundup;}
        public String GetbeginDate() {  return beginDate; }
        public String GetendDate() {  return endDate; }
        public String GetbeginHour() {  return beginHour; }
        public String GetendHour() {  return endHour; }
        public String GetComment() {  return Comment; }
    }

    /**
     * Only stores the slot; data stays null until init_profile_data or loadConfigProfile runs.
     */
    public ProfilePrice(int _idx)
    {
        index = _idx;
    }
    /**
     * -1 tells a missing list apart from an empty one, which gives 0.
     */
    public int get_data_size() {
        if ( data != null ){
            return data.size();
        }else{
            return -1;
        }
    }
    /**
     * Must run before AddDataNewPrice or AddOrUpdateDataPrice on a fresh object, because both do
     * nothing while data is null. Calling it again drops any existing items.
     */
    public void init_profile_data()
    {
        data = new ArrayList<>();
    }
    /**
     * Appends without looking for the code, so adding one code twice leaves two entries; get_price
     * and the update methods only ever see the first of them.
     */
    public void AddDataNewPrice( String pd , float new_price)
    {
        if (data != null){
            audit_profile ap = new audit_profile();
            ap.NewPrice = new_price;
            ap.ProductCode = pd;
            Log.v("Profile","Add file=" + new_price + " prod=" + pd );
            data.add(ap);
        }
    }
    /**
     * Updates the first entry whose ProductCode equals pd, else appends a new one. Every entry
     * must have a ProductCode, because compareTo is called on it.
     */
    public void AddOrUpdateDataPrice( String pd , float new_price)
    {
        if (data != null){
            for ( int i = 0 ; i< data.size() ; i++) {
                if (data.get(i). ProductCode.compareTo(pd) == 0){
                    data.get(i).NewPrice = new_price;
                    Log.v("PF-PR","\tUpdate file=" + new_price+ " prod=" + pd );
                    return;
                }
            }
            audit_profile ap = new audit_profile();
            ap.NewPrice = new_price;
            ap.ProductCode = pd;
            Log.v("PF-PR","\tAdd file=" + new_price + " prod=" + pd );
            data.add(ap);
        }
    }
    /**
     * Returns the first match's NewPrice, and 0.0 when pd is absent or data is null, so a stored
     * zero price and an unknown code give the same result.
     */
    public float get_price( String pd  )
    {
        if (data != null){
            for ( int i = 0 ; i< data.size() ; i++) {
                if (data.get(i).ProductCode.compareTo(pd) == 0)
                    return data.get(i).GetNewPrice();
            }
        }
        return 0.0f;
    }

    public int getConfigNumber() { return configNumber; }
    public void setConfigNumber( int v) { configNumber = v; }
    public String get_builddate() {  return buildate; }
    public String get_begin_date() {  return beginDate; }
    public String get_end_date() {  return endDate; }

    public String get_profile_key() { return profile_key;}
    /**
     * With profile_key "profile_ABC" and configNumber 7 this gives "profile_ABC_8.json".
     */
    public String get_next_profile()
    {
        return profile_key + "_" +(configNumber + 1) + ".json";
    }
    public String get_VarUpdate() { return VarUpdate;}
    public String get_VarUpdateIntType() {   return VarUpdateIntType; }
    /**
     * Parsed root of the last file read by loadConfigProfile; getConfigBody reads from it and
     * returns "" on any failure, a null jObj included.
     */
    private transient JSONObject jObj = null;
    private String getConfigBody(String key) {
        try {

            return jObj.getString(key);
        } catch (Exception ex) {
            return "";
        }
    }
    /**
     * Parses the file into jObj first; a parse failure returns at once and keeps every earlier
     * value. Each key is then read in its own try, so one absent key only logs. Keys with defaults
     * get the default first and keep it when absent; Name, BuildDate, the dates, ActiveData,
     * DeactiveData and configNumber keep their previous values instead. Last, "content" is parsed
     * with Gson into data.
     */
    public void loadConfigProfile(String filename) {
        String content = common.ReadFile(filename);
        try {
            jObj = new JSONObject(content);
        } catch (Exception ex) {
            Log.v("Profile","Parser config error", ex);
            return ;
        }
        try { Name = jObj.getString("Name");
            Log.v("Profile", "Name " + this.Name); } catch (Exception ex) {}
        try { buildate = jObj.getString("BuildDate");
            Log.v("Profile", "Build " + this.buildate); } catch (Exception ex) {
            Log.v("Profile", Log.getStackTraceString(ex));
        }

        try { beginDate = jObj.getString("beginDate");
            // The parsed Date is what CHECK and CheckAndApply test; the text form is kept for
            // display and for the writers.
            begin_date = common.GetDateFromString(beginDate,gbf);
        } catch (Exception ex) {
            Log.v("Profile", Log.getStackTraceString(ex));
        }

        try { endDate = jObj.getString("endDate");
            end_date = common.GetDateFromString(endDate,gbf);
        } catch (Exception ex) {
            Log.v("Profile", Log.getStackTraceString(ex));
        }

        try { ActiveData = jObj.getString("ActiveData");
        } catch (Exception ex) {
            Log.v("Profile", Log.getStackTraceString(ex));
        }

        try { DeactiveData = jObj.getString("DeactiveData");
        } catch (Exception ex) {
            Log.v("Profile", Log.getStackTraceString(ex));
        }

        try { configNumber = jObj.getInt("configNumber");
        } catch (Exception ex) {
            Log.v("Profile", Log.getStackTraceString(ex));
        }

        // Assigning the default before each lookup means a file without the key gets the default
        // rather than the previous file's value.
        PreScaleConvert = 1.0f;
        try { PreScaleConvert = (float)jObj.getDouble("PreScaleConvert");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        PreScaleConvertShow = 1.0f;
        try { PreScaleConvertShow = (float)jObj.getDouble("PreScaleConvertShow");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        ScaleValueForCalculation = 1;
        try { ScaleValueForCalculation = (int)jObj.getInt("ScaleValueForCalculation");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        CurrencyName = "BAHT";
        try { CurrencyName = jObj.getString("CurrencyName");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        CurrencyAbbreviation = "THB";
        try { CurrencyAbbreviation = jObj.getString("CurrencyAbbreviation");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }


        DisplayFormat = "฿%.0f";
        try { DisplayFormat = jObj.getString("DisplayFormat");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        DisplayFormatFull = "฿%.0f";
        try { DisplayFormatFull = jObj.getString("DisplayFormatFull");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        CountryName = "Thailand";
        try { CountryName = jObj.getString("CountryName");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        UnitPostDisplay = "บาท";
        try { UnitPostDisplay = jObj.getString("UnitPostDisplay");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        VarUpdate = "LanguageListEnable=THI-ENG-,LanguageInit=THAI";
        try { VarUpdate = jObj.getString("VarUpdate");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        VarUpdateIntType = "VarUpdateIntType";
        // The file key read here is "VarUpdateInt", not the field name. The default text holds no
        // "=", so when the key is absent CHECK publishes no integer variables from it.
        try { VarUpdateIntType = jObj.getString("VarUpdateInt");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }



        // getConfigBody gives "" when "content" is absent; Gson returns null for empty input,
        // which the check below turns into an empty list.
        String str = getConfigBody("content");
        if (str.length() > 0) {
            Log.v("Profile", "Recipe have data");
        }
        try {
            GsonBuilder gb = new GsonBuilder();
            Type arrayType = new TypeToken<List<audit_profile>>() {}.getType();
            data = gb.create().fromJson(str, arrayType);
        } catch (Exception ex) {
            Log.v("Profile", "Read error ", ex);
        }
        // Guarantees data is non-null after any load that got past the file parse, so the apply
        // loop in Trick can iterate it.
        if (data == null)
            data = new ArrayList<>();
        // Duplicated product codes are only logged, not removed; lookups by code keep acting on
        // the first of them. The count is quadratic in the list size.
        for ( int i = 0 ; i< data.size() ; i++) {
            int cnt = CountProductCodeInList(data.get(i).ProductCode);
            if ( cnt > 1)
                Log.v("PF-CNT","ProductCode="+data.get(i).ProductCode + " cnt=" + cnt);
        }
        Log.v("PF-CNT","END");
    }
    private int CountProductCodeInList( String pd)
    {
        int cnt = 0;
        for ( int i = 0 ; i< data.size() ; i++){
            if (data.get(i).ProductCode.compareTo(pd) == 0)
                cnt++;
        }
        return cnt;
    }

    /**
     * Same update-or-append as AddOrUpdateDataPrice, but reports what it did: pd "X1" with v 40
     * gives "X1\tUPD\t40.0" for an existing code, "X1\tNEW\t40.0" for a new one, and "Error" when
     * data is null.
     */
    public String addProfileCodePrice(String pd, float v)
    {
        String rets = "Error";
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).ProductCode.compareTo(pd) == 0) {
                    data.get(i).NewPrice = v;
                    return (pd + "\tUPD\t" + v);
                }
            }
            audit_profile n = new audit_profile();
            n.NewPrice = v;
            n.ProductCode = pd;

            data.add(n);
            rets = (pd + "\tNEW\t" + v);
        }
        return rets;
    }

    /**
     * Adds v to the first matching entry's NewPrice. With 40.0 stored and v 5 the result is
     * "pd\t40.0\t45.0", returned early without the trailing CRLF; an unknown code gives "pd\tNot
     * found!\r\n" and a null list "Error\r\n".
     */
    public String PlusProfileCodePrice(String pd, float v)
    {
        String rets = "Error";
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).ProductCode.compareTo(pd) == 0) {
                    rets = (pd + "\t" +data.get(i).NewPrice);
                    data.get(i).NewPrice += v;
                    return (rets + "\t" + data.get(i).NewPrice);
                }
            }
            rets = (pd + "\tNot found!");
        }
        return rets + "\r\n";
    }

    /**
     * Serializes the whole object through Gson, so only non-transient, non-static fields appear,
     * with data under "content" and buildate under "BuildDate". beginDate, endDate and buildate on
     * this object are overwritten before serializing and keep those values afterwards.
     */
    public void SaveFullProfile(String filename)
    {
        try {
            new JSONObject(); // We don't use JSONObject, we use Gson
        } catch (Exception ex) {
            Log.v("Profile","Parser config error", ex);
            return ;
        }
        beginDate = "now";
        endDate = "01-Sep-2033 23:59:00";
        buildate = common.GetDateTimeNow();
        String str1="";
        try {
            GsonBuilder gb = new GsonBuilder();
            Type vtype = new TypeToken<ProfilePrice>() {}.getType();
            str1 = gb.create().toJson(this, vtype);

        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        // The Gson text is parsed into a tree and printed again with pretty printing before being
        // written.
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(str1);
            String prettyJsonString = gson.toJson(je);
            common.WriteFile_FullPath(filename, prettyJsonString);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
    }
    /**
     * Writes a fresh file with Name, BuildDate, fixed beginDate and endDate, configNumber and the
     * item list only; currency and display keys are not written, so loading the file back gives
     * their defaults.
     */
    public void SaveProfile(String comment,String filename)
    {
        JSONObject jO;
        try {
            jO = new JSONObject();
        } catch (Exception ex) {
            Log.v("Profile","Parser config error", ex);
            return ;
        }

        try {
            jO.put("Name","auto-generated form "+ comment );
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("BuildDate", common.GetDateTimeNow());
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("beginDate", "now");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("endDate", "01-Sep-2031 23:59:00");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("configNumber",this.configNumber);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        // The list goes from Gson text to an org.json array so it can sit inside the org.json root
        // object.
        try {
            GsonBuilder gb = new GsonBuilder();
            Type vtype = new TypeToken<List<audit_profile>>() {}.getType();
            String str1 = gb.create().toJson(data, vtype);
            JSONArray jarray = new JSONArray(str1);
            jO.put("content", jarray);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(jO.toString());
            String prettyJsonString = gson.toJson(je);
            common.WriteFile_FullPath(filename,prettyJsonString);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
    }

    /**
     * Last ActiveData or DeactiveData text published in CHECK; INIT and RELOAD clear it so the
     * next CHECK publishes again.
     */
    private transient String __current_apply = "";
    private transient boolean test_profile_expire = false;
    /**
     * Afterwards CHECK still publishes ActiveData but skips the per-item apply, and it turns on
     * verbose, which is static and so affects logging for every profile.
     */
    public void SetTest()
    {
        test_profile_expire = true;
    }

    /**
     * Checks more than syntax: besides common.JsonOK, "content" must parse into a list of more
     * than 50 items or, for any index above 0, at least one item. Example: index 0 with 30 items
     * returns false, index 1 with 30 items returns true. Whenever parsing succeeds data is
     * replaced by the parsed list, even when the result is false.
     */
    private boolean validJson( String filename) {
        if ( common.JsonOK(filename) == true) {
            LogMachine.getInstance().LogMon("Profile","json OK ");
            String  content = common.ReadFile(filename);
            JSONObject jObj;
            String str="";
            try {
                jObj = new JSONObject(content);
                str = jObj.getString("content");
            } catch (Exception ex) {
                LogMachine.getInstance().AddLog("PRICE-EXCP", Log.getStackTraceString(ex));
                return false;
            }
            LogMachine.getInstance().LogMon("Profile","str size " + str.length());
            if (str.length() > 0) {
                try {
                    GsonBuilder gb = new GsonBuilder();
                    Type arrayType = new TypeToken<List<audit_profile>>() {}.getType();
                    data = gb.create().fromJson(str, arrayType);
                    LogMachine.getInstance().LogMon("Profile","data size " + data.size() + " index=" + index);

                    if (data.size() > 50)
                    {
                        return true;
                    }
                    if (index > 0 && data.size() > 0 ) {
                        return true;
                    }
                } catch (Exception ex) {
                    LogMachine.getInstance().AddLog("PRICE-EXCP", Log.getStackTraceString(ex));
                    return false;
                }
            }else{
                LogMachine.getInstance().LogMon("Profile","str len = 0 ");
            }
        }else{
            LogMachine.getInstance().LogMon("Profile","json fail ");
        }
        return false;
    }
    /**
     * Current stage of the state machine that Trick advances; starts at INIT.
     */
    private transient PROFILE_STAGE_ENUM pf_stg = PROFILE_STAGE_ENUM.PROFILE_STAGE_INIT;
    public void SetState( PROFILE_STAGE_ENUM pf )
    {
        pf_stg = pf;
    }
    public PROFILE_STAGE_ENUM getProfileStage()
    {
        return pf_stg;
    }
    /**
     * Counted in calls to Trick in CHECK, not in time: 3*60*60 is 10800 CHECK ticks between
     * reloads. count_down_check_file is cut to 10 after a download finishes, so the reload follows
     * ten CHECK ticks later.
     */
    private transient int default_count_down_check_file = 3 * 60 * 60;// 3 hr
    private transient int count_down_check_file = 3 * 60 * 60;// 3 hr
    /**
     * -1 means no download; -2 asks for one on the next tick and is set by the "download" command;
     * a positive value is the DeviceManager task being polled.
     */
    private transient int task_id = -1;
    private transient String str_download_price;
    private transient String filename = null;
    private float CurrentExchangeRateFromOneBaht = 1.0f;
    /**
     * Shared by all profiles; only CHECK under SetTest turns it on, and nothing shown turns it off
     * again.
     */
    private static boolean verbose = false;
    /**
     * Advances the profile one step and returns true only when the CHECK stage sees CheckAndApply
     * report a change; every other path returns false. Download handling runs first on every call,
     * whatever the stage.
     */
    public boolean Trick()
    {
        Calendar rightNow = Calendar.getInstance();

        Date dateNow  = rightNow.getTime();
        try {
            // The download targets the "_new_" file name, so the live profile file is only
            // replaced later by INIT, after validJson accepts the download.
            if (task_id == -2){
                LogMachine.getInstance().AddLog("PRICE","Download start");
                str_download_price = DeviceManager.GetCommandForDownload( "profile_price/profile_"+(index+1)+".json", "/mnt/sdcard/coffeevending/profile/"+profile_key+"_new_"+(index+1)+".json");
                task_id = DeviceManager.getInstance().ExeCmd(str_download_price);
            }
            // Once the task finishes its return code is only logged; the task is released and the
            // reload countdown cut to 10 so the new file is picked up soon.
            if ( task_id > 0) {
                if ( DeviceManager.getInstance().CheckTaskDone(task_id) == true){
                    int ret = DeviceManager.getInstance().GetTaskReturnCode(task_id);
                    LogMachine.getInstance().AddLog("PRICE","idx=" + index + " ret=" + ret);
                    DeviceManager.getInstance().ResetTask(task_id);
                    count_down_check_file = 10;
                    task_id = -1;
                }
            }
        }catch ( Exception ex){
            LogMachine.getInstance().LogMon("EXCP", Log.getStackTraceString(ex));
        }
        String full_path;

        switch( pf_stg ) {
            case PROFILE_STAGE_INIT:
                // A country code of any length other than 3 falls back to the plain key; a code
                // "ABC" gives "profile_ABC" and file "profile/profile_ABC_1.json" for index 0.
                String strc = CountryRoads.GetCountryShort();
                if (strc.length() != 3 )
                    profile_key = "profile";
                else
                    profile_key = "profile" + "_" + strc;

                filename = "profile/" + profile_key + "_" + (index+1)+".json";
                LogMachine.getInstance().LogMon("Profile","Generate default profile ["+filename+"][" + index+ "]");
                // Load from download folder to load folder
                full_path = "profile/" + profile_key + "_new_" + (index+1)+".json";
                // A downloaded file replaces the live one only when validJson accepts it;
                // otherwise the existing live file is loaded. validJson may already have
                // overwritten data, but loadConfigProfile below reloads it from the live file.
                if ( validJson(full_path) == true) {
                    Log.v("Profile","Found new profile");
                    common.sudo("mv /mnt/sdcard/coffeevending/profile/"+profile_key+"_new_" + (index+1) +".json /mnt/sdcard/coffeevending/"+filename );
                    LogMachine.getInstance().VendingLog("PROFILE"," reload file " + (index+1) );

                    // Reports only the first three digits of configNumber: 12345 gives
                    // "PF0,123:OK" for index 0, while 42 stays "PF0,42:OK".
                    String str_3di = ""+this.configNumber;
                    try {
                        if (str_3di.length() >= 3)
                            str_3di = str_3di.substring(0, 3);
                    }catch ( Exception e ){}
                    DeviceManager.getInstance().StatusLog( "PF" + this.index + "," + str_3di + ":OK" );
                }else {
                    LogMachine.getInstance().LogMon("Profile","No reload! ");
                }
                // check for this file
                if ( common.checkFile(filename) == true ) {
                    LogMachine.getInstance().LogMon("Profile","Open "+filename);
                    loadConfigProfile(filename);
                    pf_stg = PROFILE_STAGE_ENUM.PROFILE_STAGE_CHECK;
                }else {
                    LogMachine.getInstance().LogMon("Profile","not found "+filename);
                    pf_stg = PROFILE_STAGE_ENUM.PROFILE_STAGE_IDLE;
                    LogMachine.getInstance().SetMonitor( 111 + index ,"Profile ["+index+"] file not found");

                }
                // Cleared so the next CHECK publishes ActiveData or DeactiveData again, even when
                // the text is unchanged.
                __current_apply = "";
                break;
            case PROFILE_STAGE_CHECK:
                try {
                    boolean isChange = false;
                    __apply = false;
                    String str_apply = null;
                    boolean date_valid = true;

                    // A null begin or end date moves the profile to ERROR and skips applying;
                    // ERROR only updates the monitor on later ticks. If the reload countdown
                    // reaches zero on this same tick, the RELOAD assignment below replaces ERROR.
                    if ( begin_date == null ) {
                        pf_stg = PROFILE_STAGE_ENUM.PROFILE_STAGE_ERROR;
                        date_valid = false;
                    }else if ( end_date == null ) {
                        pf_stg = PROFILE_STAGE_ENUM.PROFILE_STAGE_ERROR;
                        date_valid = false;
                    }else if ( common.CompareDateInRange(dateNow,begin_date,end_date) == false) {
                        // Each profile reports on monitor slot 111 plus its index, the same slot
                        // INIT and ERROR use.
                        LogMachine.getInstance().SetMonitor(111 + index,
                                "Profile ["+index+"]["+beginDate+":"+endDate+"] Expire " + count_down_check_file+"["+DeactiveData+"]");
                        str_apply = this.DeactiveData;
                    }else {
                        __apply = true;
                        if (verbose == true)
                            Log.v("Profile", "Name :\"" + this.Name + "\" Apply");

                        LogMachine.getInstance().SetMonitor(111 + index,
                                "Profile ["+index+"][" + Name+"]["+beginDate+":"+endDate+"] apply " + count_down_check_file+"["+ActiveData+"]");

                        str_apply = this.ActiveData ;
                        // With SetTest active the window still counts as open for variables, but
                        // the item loop below is skipped.
                        if ( test_profile_expire == true) {
                            verbose = true;
                            __apply = false;
                        }
                        // count_down_delay_update starts at 0, so the first in-window tick
                        // publishes at once; it is then reset to 15 and reaches 0 again on the
                        // fifteenth in-window tick after, so publishing repeats every 15 such
                        // ticks. Only index 0 publishes, so other profiles' currency settings
                        // never reach xVar.
                        if (this.count_down_delay_update >0)
                            this.count_down_delay_update--;

                        if ( this.count_down_delay_update == 0 && this.index == 0) {
                            xVar.getInstance().AddVar("CountryName", this.CountryName);
                            xVar.getInstance().AddVar("CurrencyName", this.CurrencyName);
                            xVar.getInstance().AddVar("CurrencyAbbreviation", CurrencyAbbreviation);
                            xVar.getInstance().AddVar("DisplayFormat", this.DisplayFormat);
                            xVar.getInstance().AddVar("DisplayFormatFull", this.DisplayFormatFull);
                            xVar.getInstance().AddVar("UnitPostDisplay", this.UnitPostDisplay );
                            xVar.getInstance().AddVar("PreScaleConvert", "" + this.PreScaleConvert);
                            xVar.getInstance().AddVar("PreScaleConvertShow", "" + this.PreScaleConvertShow+"f");

                            xVar.getInstance().AddVarInt("ScaleValueForCalculation", this.ScaleValueForCalculation);

                            // VarUpdate is split on "," then "=", so "A=1,B=2" sets A and B; a
                            // piece without exactly one "=", such as "C" or "D=1=2", is skipped.
                            if ( VarUpdate != null )
                            {
                                String[] sp = VarUpdate.split(",");
                                for ( int i = 0;i<sp.length; i++)
                                {
                                    String[] kv = sp[i].split("=");
                                    if ( kv.length == 2) {
                                        Log.v("PF-VAR-STR", "K=" + kv[0] + " V=" + kv[1]);
                                        xVar.getInstance().AddVar(kv[0],kv[1]);
                                    }
                                }

                            }

                            if ( VarUpdateIntType != null)
                            {
                                String[] sp = VarUpdateIntType.split(",");
                                for ( int i = 0;i<sp.length; i++)
                                {
                                    String[] kv = sp[i].split("=");
                                    if ( kv.length == 2) {
                                        Log.v("PF-VAR-INT", "K=" + kv[0] + " V=" + kv[1]);
                                        // GetInteger receives 0 as its fallback argument for the
                                        // text after "=".
                                        int v = RemoteManagement.GetInteger(kv[1],0);
                                        xVar.getInstance().AddVarInt(kv[0], v);
                                    }
                                }
                            }
                            this.count_down_delay_update = 15;
                        }

                    }
                    // missing dates skip the apply step
                    if ( date_valid == true ) {
                        if (__apply == true) {
                            for (int i = 0; i < data.size(); i++) {
                                if (CheckAndApply(data.get(i), this) == true)
                                    isChange = true;
                            }

                        }
                        // A null ActiveData or DeactiveData counts as "", which equals the cleared
                        // __current_apply, so nothing is published for it.
                        if ( str_apply == null )
                            str_apply = "";
                        // Publishes only when the text differs from the last one published, such
                        // as on the first tick after INIT and when the window opens or closes.
                        if ( str_apply.compareTo(__current_apply) != 0 ){
                            String[] avar = str_apply.split(",");
                            for ( int i = 0; i < avar.length ; i++){
                                String[] sp= avar[i].split("=");
                                if ( sp.length == 2){
                                    LogMachine.getInstance().AddLog("Profile","Var " + sp[0] + " = " + sp[1]);
                                    xVar.getInstance().AddVar(sp[0],sp[1]);

                                }
                            }

                            __current_apply = str_apply;
                        }

                        if (isChange == true) {
                            return true;
                        }
                    }
                    // Reached only when isChange is false; at zero the counter is refilled and the
                    // stage set to RELOAD, which hands over to INIT on the next tick.
                    if ( this.count_down_check_file > 0 )
                        this.count_down_check_file--;
                    if ( this.count_down_check_file == 0 )
                    {
                        this.count_down_check_file = this.default_count_down_check_file ;
                        pf_stg = PROFILE_STAGE_ENUM.PROFILE_STAGE_RELOAD;
                    }
                }catch ( Exception ex ) {
                    Log.v("EXCP", Log.getStackTraceString(ex));
                }
                break;
            // RELOAD only redirects to INIT, which reruns the download swap and the file load on
            // the following tick.
            case PROFILE_STAGE_RELOAD:
                pf_stg = PROFILE_STAGE_ENUM.PROFILE_STAGE_INIT;
                __current_apply = "";
                break;
            case PROFILE_STAGE_ERROR:
                if (verbose == true)
                    Log.v("Profile"," PROFILE_STAGE_ERROR ");
                LogMachine.getInstance().SetMonitor( 111 + index ,"Profile ["+index+"] error");
                break;
            // Requests an app restart from DeviceManager and parks the profile in IDLE; nothing in
            // this class sets this stage, so it is reached through SetState.
            case PROFILE_STAGE_CHANGE_COMPLETE:
                DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_GOTO_RESTARTING_APP);
                pf_stg = PROFILE_STAGE_ENUM.PROFILE_STAGE_IDLE;
                break;
            default:
                break;
        }
        return false;
    }
    /**
     * Ticks left before index 0 republishes its settings in CHECK.
     */
    private transient int count_down_delay_update;


    /**
     * Writes this item's price into pf.index of the matching recipe's price_value array, or 0
     * there when the day or hour rule fails. Every path returns false.
     */
    private static boolean CheckAndApply( audit_profile apf, ProfilePrice pf)
    {
        Recipe.recipes rpe;
        Date __begin;
        Date __end;
        boolean inrange;
        Calendar rightNow = Calendar.getInstance();
        Date dateNow  = rightNow.getTime();

        // Time of day is taken once per call and formatted as 24-hour "HH:mm" for comparison with
        // the item's hour window.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        String compare = sdf.format(dateNow);
        inrange = false;
        if ( apf == null )
            return false;

        if ( verbose == true)
            Log.v("Profile","pF index = " +pf.index );
        // Codes beginning with "T" are looked up as toppings, all others among recipes of both
        // data types; an unknown code leaves every recipe untouched.
        if (apf.ProductCode.startsWith("T") == true) {
            rpe = Recipe.getInstance().getToppingWithProductCode(apf.ProductCode);
        } else {
            rpe = Recipe.getInstance().getDataWithProductCode(apf.ProductCode,Recipe.RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
        }
        if ( rpe == null )
        {
            if ( verbose == true)
                Log.v("Profile","Product code "+apf.ProductCode + " not found in recipe ");
            return false;
        }
        // An item's own dates replace the profile's only when common.DateIsSet accepts them;
        // otherwise the profile window applies, so each item can narrow or widen it.
        if ( common.DateIsSet(apf.beginDate) )
            __begin = common.GetDateFromString(apf.beginDate,gbf);
        else
            __begin = pf.begin_date;
        if ( common.DateIsSet(apf.endDate) )
            __end = common.GetDateFromString(apf.endDate,gbf);
        else
            __end = pf.end_date;
        // check profile to current
        if ( common.CompareDateInRange(dateNow,__begin,__end) == true) {
            inrange = true;
        }
        // Outside the item's date window nothing is written, so the slot keeps whatever an earlier
        // tick stored.
        if ( inrange == true) {
            boolean day_match = false;
            // An item without a Type array behaves as if it listed ALL.
            PROFILE_TYPE[] pf_type = {PROFILE_TYPE.ALL};
            if (verbose == true)
                Log.v("Profile"," type " + apf.type);
            if ( apf.type != null ) {
                pf_type = apf.type;
            }
            // day_match becomes true when any entry of the Type array is today's weekday; it is
            // computed once and shared by every entry in the loop below.
            int day = rightNow.get(Calendar.DAY_OF_WEEK);
            for ( int d = 0; d < pf_type.length ; d++) {
                switch (day) {
                    case Calendar.SUNDAY:
                        if (pf_type[d] == PROFILE_TYPE.SUNDAY)
                            day_match = true;
                        break;
                    case Calendar.MONDAY:
                        if (pf_type[d] == PROFILE_TYPE.MONDAY)
                            day_match = true;
                        break;
                    case Calendar.TUESDAY:
                        if (pf_type[d] == PROFILE_TYPE.TUESDAY)
                            day_match = true;
                        break;
                    case Calendar.WEDNESDAY:
                        if (pf_type[d] == PROFILE_TYPE.WEDNESDAY)
                            day_match = true;
                        break;
                    case Calendar.THURSDAY:
                        if (pf_type[d] == PROFILE_TYPE.THURSDAY)
                            day_match = true;
                        break;
                    case Calendar.FRIDAY:
                        if (pf_type[d] == PROFILE_TYPE.FRIDAY)
                            day_match = true;
                        break;
                    case Calendar.SATURDAY:
                        if (pf_type[d] == PROFILE_TYPE.SATURDAY)
                            day_match = true;
                        break;
                    default:
                        break;
                }
            }
            if ( verbose == true)
                Log.v("Profile","TYPE len = " + pf_type.length);
            // Each Type entry writes the same slot in turn, so the last entry decides the stored
            // value. On a Tuesday with Type [ALL, MONDAY], ALL writes the price, then MONDAY fails
            // both tests and writes 0. With [MONDAY, TUESDAY] day_match is true and both entries
            // write the price.
            for ( int l = 0 ; l < pf_type.length; l++) {
                boolean apply_value = false;
                if ( verbose == true)
                    Log.v("Profile","Index = " +pf.index +  " TYPE  = " + pf_type[l] );

                if  ( pf_type[l] == PROFILE_TYPE.ALL || day_match == true  ) {
                    if ( verbose == true)
                        Log.v("Profile", "Index = " + pf.index + " begin  = " + apf.beginHour + " end = " + apf.endHour);
                    // Without both hours the item applies all day. With both, each must be five
                    // characters and the current "HH:mm" must fall in range per
                    // common.CompareHourInRange; a wrong length such as "9:00" keeps the item from
                    // applying.
                    if ( apf.beginHour != null && apf.endHour != null) {
                        if ( verbose == true)
                        Log.v("Profile", "Index = " + pf.index + " begin  = " + apf.beginHour + " end = " + apf.endHour);
                        if ((apf.beginHour.length() == 5) && (apf.endHour.length() == 5) &&
                                (common.CompareHourInRange(compare, apf.beginHour, apf.endHour) == true)) {
                            if (verbose == true)
                                Log.v("Profile", "DiscountDaily " + compare + " => inrange.");
                            apply_value = true;
                        }
                    }else
                        apply_value = true;
                }
                try{
                     // A recipe lacking the array gets one of MAX_SIZE slots; a pf.index at or
                     // above that throws, and the catch below only logs it.
                     if ( rpe.price_value == null )
                        rpe.price_value = new float[MAX_SIZE] ;
                     if ( apply_value == true) {
                         if ( verbose == true)
                             Log.v("Profile", "apply_value " + rpe.product_code + " = " +apf.ProductCode +  " pf.index " + pf.index+ " New = " + apf.NewPrice + " Disc = " +apf.Discount);
                         // Discount wins over NewPrice: Discount 5 with NewPrice 40 stores -5.0.
                         // With both zero or negative the slot keeps its previous value.
                         if ( apf.Discount > 0.0) {
                             rpe.price_value[pf.index] = apf.Discount * -1.0f;
                         } else if ( apf.NewPrice > 0.0 ){
                             rpe.price_value[pf.index] = apf.NewPrice;
                             if ( verbose == true)
                                Log.v("Profile", "apply_value " + rpe.product_code + " = " +apf.ProductCode +  " pf.index " + pf.index+ " price " + rpe.price_value[pf.index]);
                         }

                         // Hides a shown recipe when the item's StringParam gives a "hide" value
                         // containing "true"; nothing here shows it again when the rule no longer
                         // applies.
                         if ( apf.StringParam != null && common.get_config_data(apf.StringParam,"hide").contains("true") == true
                                 && rpe.isShow == true ){
                             Recipe.getInstance().SetShow(rpe, false, "hide");
                             rpe.update_flag = 3;
                         }
                     }else {
                         if (verbose == true)
                             Log.v("Profile", "NOTNOT " +apf.ProductCode +  " pf.index " + pf.index+ " New = " + apf.NewPrice + " Disc = " +apf.Discount);
                         rpe.price_value[pf.index] = 0.0f;
                     }
                }catch ( Exception ex )
                {
                    Log.v("Profile", Log.getStackTraceString(ex));
                    Log.v("Profile", "apply_value " + rpe.product_code + " = " +apf.ProductCode +  " pf.index " + pf.index+ " New = " + apf.NewPrice + " Disc = " +apf.Discount);
                }
            }

        }
        return false;
    }

    private void reset_all()
    {
        for ( int i = 0; i< Recipe.getInstance().GetRecipeCount(); i++) {
            reset_profile(Recipe.getInstance().getDataNoId(i));
        }
    }

    private void apply_profile( Recipe.recipes rpe , audit_profile apf)
    {
    }
    private void reset_profile( Recipe.recipes rpe )
    {
    }
    private void reset_profile( Recipe.recipes rpe , audit_profile apf)
    {
    }

    /**
     * Turns a 1-based column number into spreadsheet letters. 28 gives rem 2, appends "B" and
     * leaves 1, then rem 1 appends "A"; reversed, "AB". A remainder of 0 appends "Z" and borrows
     * one: 52 gives "Z" then "A", reversed "AZ". Zero or less gives "".
     */
    public static String printString(int columnNumber) {
        StringBuilder columnName = new StringBuilder();
        while (columnNumber > 0) {
            int rem = columnNumber % 26;
            if (rem == 0) {
                columnName.append("Z");
                columnNumber = (columnNumber / 26) - 1;
            } else {
                columnName.append((char)((rem - 1) + 'A'));
                columnNumber = columnNumber / 26;
            }
        }
        return ""+columnName.reverse();
    }
    /**
     * Writes the same keys as SaveProfile except configNumber, for any profile passed in; the
     * metadata is fixed and only pp's item list is copied.
     */
    public static void GenerateProfilePrice(ProfilePrice pp, String comment, String filename)
    {
        JSONObject jO;
        try {
            jO = new JSONObject();
        } catch (Exception ex) {
            Log.v("Profile","Parser config error", ex);
            return ;
        }

        try {
            jO.put("Name","auto-generated form "+ comment );
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("BuildDate", common.GetDateTimeNow());
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("beginDate", "now");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("endDate", "01-Sep-2031 23:59:00");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            GsonBuilder gb = new GsonBuilder();
            Type vtype = new TypeToken<List<audit_profile>>() {}.getType();
            String str1 = gb.create().toJson(pp.data, vtype);
            JSONArray jarray = new JSONArray(str1);
            jO.put("content", jarray);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(jO.toString());
            String prettyJsonString = gson.toJson(je);
            common.WriteFile_FullPath(filename,prettyJsonString);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
    }
    /**
     * Builds a new profile from a tab-separated sheet and returns it, or null when a column is not
     * found, the file does not exist or reading fails. A row counts only when its product code is
     * longer than 6 characters, its price text longer than 1, and the price reads as at least 5.0.
     * Rows whose price differs from the recipe's current final price are logged to a change sheet.
     */
    public static ProfilePrice ImportFileToProfile(String filename,String col_pd,String col_price,PrintWriter out){
        int col_price_idx = -1;
        int col_pd_idx = -1;

        out.println("FUNCTION 1");
        // Column letters map to 0-based indexes: "A" is printString(1), so index 0, and "C" is
        // index 2. The scan stops at the price column, so a product column to its right, such as
        // product "D" with price "B", is never found and the method returns null.
        for ( int i = 0 ; i <200; i++ )
        {
            if ( printString(i).compareTo(col_pd) == 0 ){
                col_pd_idx = i-1;
                out.println("Found "+ col_price + " index = " + col_pd_idx);
            }
            if ( printString(i).compareTo(col_price) == 0 ){
                col_price_idx = i-1;
                out.println("Found "+ col_price + " index = " + col_price_idx);
                break;
            }
        }
        if ( (col_pd_idx != -1) && (col_price_idx != -1 ) )
        {
            common.WriteFile_FullPath("/mnt/sdcard/price-change.tsv",String.format("%s\t%s\t%s\t%s\t%s\r\n",
                    "Name","Name","Produce-code","Curr","Nw"));
            ProfilePrice profileP = new ProfilePrice(20);
            profileP.init_profile_data();
            String line;
            try{
                File file = new File(filename);
                out.println("executing file "+ filename);
                if (!file.exists())
                {
                    out.print("File not found "+filename);
                    return null;
                }
                Log.v("CLI","Open file");
                FileInputStream is = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                // The first line is read here and only logged; the loop reads the next line before
                // using one, so the header never becomes an item.
                line = reader.readLine();
                Log.v("CLI", "Read line " + line);

                while (line != null) {
                    Log.v("CLI", line);
                    line = reader.readLine();
                    if ( line != null ){
                        // Rows are split on tab only; a row too short for either column index is
                        // skipped.
                        String[] sp = line.split("\t");
                        Log.v("CLI","SP = " + sp.length);
                        if (( sp.length > col_pd_idx ) && ( sp.length > col_price_idx ) ){
                            out.println("PD="+sp[col_pd_idx]+" price=" + sp[col_price_idx]);
                            if ( (sp[col_pd_idx].length() > 6 ) && (sp[col_price_idx].length() > 1) ) {
                                try{
                                    String price; // \u0e3f
                                    // Only one leading symbol is stripped; any other text is
                                    // passed to GetFloat unchanged.
                                    if ( sp[col_price_idx].startsWith("฿") == true){
                                        price = sp[col_price_idx].substring(1);
                                    }else{
                                        price = sp[col_price_idx];
                                    }
                                    // GetFloat gets 5.0 as its fallback argument; a value below
                                    // 5.0 is rejected and reported as "Wrong".
                                    float fv = RemoteManagement.GetFloat(price,5.0f);

                                    if ( fv >= 5.0f) {
                                        Recipe.recipes rp = Recipe.getInstance().getDataWithProductCode(sp[col_pd_idx], Recipe.RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                                        // With no matching recipe am equals fv, so the change
                                        // sheet, which reads rp's fields, is not written for that
                                        // row; the row is still added to the profile.
                                        float am = (rp == null) ? fv : Recipe.GetFinalPrice(rp);
                                        if (am !=  fv){
                                            common.WriteFileAppend_FullPath("/mnt/sdcard/price-change.tsv",String.format("%s\t%s\t%s\t%.1f\t%.1f\r\n",
                                                    Recipe.__name_remove_enter(rp.name),Recipe.__name_remove_enter(rp.otherName)
                                            ,rp.product_code,am,fv));
                                        }

                                        profileP.AddDataNewPrice(sp[col_pd_idx],fv);
                                        out.println("\t\t\t\t OK");
                                    }else{
                                        out.println("\t\t\t\t Wrong fv="+fv);
                                    }
                                } catch (Exception ex) {
                                    Log.v("EXCP", Log.getStackTraceString(ex));
                                }
                            }
                        }
                    }
                }
                reader.close();
                out.println("\t\t\t\t RETURN ");
                return profileP;
            }catch (Exception ex)  {
                Log.v("EXCP", Log.getStackTraceString(ex));
            }
        }


        return null;
    }
    /**
     * Like ImportFileToProfile, but merges rows into the profile DeviceManager holds for idx: an
     * existing code gets its price updated, a new code is appended, and matching recipes are
     * flagged. It also writes a sheet of codes absent from the recipes and, after reading, a sheet
     * of recipes and submenu entries whose flag is still false.
     */
    public static ProfilePrice MergeFileToProfile(int idx,String filename,String col_pd,String col_price,PrintWriter out){
        int col_price_idx = -1;
        int col_pd_idx = -1;

        out.println("FUNCTION 2");
        out.println("Merge IDX="+ idx+" FN="+filename );
        for ( int i = 0 ; i <200; i++ )
        {
            if ( printString(i).compareTo(col_pd) == 0 ){
                col_pd_idx = i-1;
                out.println("Found "+ col_price + " index = " + col_pd_idx);
            }
            if ( printString(i).compareTo(col_price) == 0 ){
                col_price_idx = i-1;
                out.println("Found "+ col_price + " index = " + col_price_idx);
                break;
            }
        }
        if ( (col_pd_idx != -1) && (col_price_idx != -1 ) )
        {
            common.WriteFile_FullPath("/mnt/sdcard/price-change.tsv",String.format("%s\t%s\t%s\t%s\t%s\r\n",
                    "Name","Name","Produce-code","Curr","Nw"));

            // Both report files are emptied first so the appends below start from a blank file on
            // each run.
            common.WriteFile_FullPath("/mnt/sdcard/price-not-found-in-recipe.tsv","");
            common.WriteFile_FullPath("/mnt/sdcard/price-not-found-in-sheet.tsv","");

            ProfilePrice profileP = DeviceManager.getInstance().GetProfilePrice(idx);

            Log.v("PF-PR","Size="+profileP.data.size());
            String line;
            try{
                File file = new File(filename);
                out.println("executing file "+ filename);
                if (!file.exists())
                {
                    out.print("File not found "+filename);
                    return null;
                }
                Log.v("CLI","Open file");
                FileInputStream is = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                line = reader.readLine();
                Log.v("CLI", "Read line " + line);

                while (line != null) {
                    Log.v("CLI", line);
                    line = reader.readLine();
                    if ( line != null ){
                        String[] sp = line.split("\t");
                        Log.v("CLI","SP = " + sp.length);
                        if (( sp.length > col_pd_idx ) && ( sp.length > col_price_idx ) ){
                            out.println("PD="+sp[col_pd_idx]+" price=" + sp[col_price_idx]);
                            if ( (sp[col_pd_idx].length() > 6 ) && (sp[col_price_idx].length() > 1) ) {
                                try{
                                    String price; // \u0e3f
                                    if ( sp[col_price_idx].startsWith("฿") == true){
                                        price = sp[col_price_idx].substring(1);
                                    }else{
                                        price = sp[col_price_idx];
                                    }
                                    float fv = RemoteManagement.GetFloat(price,5.0f);

                                    if ( fv >= 5.0f) {
                                        Recipe.recipes rp = Recipe.getInstance().getDataWithProductCode(sp[col_pd_idx], Recipe.RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                                        // Codes with no recipe are still merged into the profile;
                                        // they are only noted in the not-found sheet.
                                        if ( rp == null ){
                                            out.println("\t\t\t\t!RP="+sp[col_pd_idx]);
                                            common.WriteFileAppend_FullPath("/mnt/sdcard/price-not-found-in-recipe.tsv",
                                                    (sp[col_pd_idx]+"\r\n"));
                                        }else {
                                            float am = Recipe.GetFinalPrice(rp);
                                            if (am != fv) {
                                                common.WriteFileAppend_FullPath("/mnt/sdcard/price-change.tsv", String.format("%s\t%s\t%s\t%.1f\t%.1f\r\n",
                                                        Recipe.__name_remove_enter(rp.name), Recipe.__name_remove_enter(rp.otherName)
                                                        , rp.product_code, am, fv));
                                            }
                                            // The scan after the read loop uses this flag to list
                                            // recipes the sheet did not cover.
                                            rp.__flag_for_merge = true;
                                        }

                                        profileP.AddOrUpdateDataPrice(sp[col_pd_idx],fv);
                                        out.println("\t\t\t\t OK");
                                    }else{
                                        out.println("\t\t\t\t Wrong fv="+fv);
                                    }
                                } catch (Exception ex) {
                                    Log.v("EXCP", Log.getStackTraceString(ex));
                                }
                            }
                        }
                    }
                }
                reader.close();
                // A failure while listing uncovered recipes returns null instead of the profile.
                try {
                    for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++){
                        Recipe.recipes rp = Recipe.getInstance().getDataNoId(i);
                        if ( rp.__flag_for_merge == false ){
                            common.WriteFileAppend_FullPath("/mnt/sdcard/price-not-found-in-sheet.tsv",
                                    (rp.product_code + "\t" + Recipe.__name_remove_enter(rp.otherName)+"\r\n"));
                        }

                        for ( int sub = 0; sub < rp.submenu.size(); sub++){
                                    Recipe.recipes rps = rp.submenu.get(sub);
                                    if ( rps.__flag_for_merge == false ){
                                        common.WriteFileAppend_FullPath("/mnt/sdcard/price-not-found-in-sheet.tsv",
                                                (rps.product_code + "\t" + Recipe.__name_remove_enter(rps.otherName)+"\r\n"));
                                    }
                        }

                    }
                }catch( Exception ex ){
                    Log.v("EXCP", Log.getStackTraceString(ex));
                    return null;
                }
                out.println("\t\t\t\t RETURN ");
                return profileP;
            }catch (Exception ex)  {
                Log.v("EXCP", Log.getStackTraceString(ex));
            }
        }


        return null;
    }
    /**
     * argv[2] is the subcommand and the argument count picks the form: three for "download"
     * (queues a download for the next Trick) or "show" (settings summary), four for "save-full"
     * with an output path, twelve for "clone". Any other shape or word returns "FAIL".
     */
    public String __COMMAND_LINE(String[] argv){
        String rets="FAIL";
        if ( argv.length == 3 ) {
            if ( argv[2].compareTo("download") == 0 ){
                task_id = -2;
                rets = "OK";
            }else if ( argv[2].compareTo("show") == 0 ){
                rets = "Index=" + index + " task-id=" + task_id + "\r\n";
                rets += "Name = "+Name+"\r\n";
                rets += "profile_key = ["+profile_key+"]\r\n";
                rets += "CountryName  = "+this.CountryName+"\r\n";
                rets += "CurrencyName = "+this.CurrencyName+" ( "+CurrencyAbbreviation+")\r\n";
                rets += "PreScaleConvert = "+this.PreScaleConvert+"\r\n";
                rets += "OK";
            }
        }
        else if ( argv.length == 4 ){
            if ( argv[2].compareTo("save-full") == 0 ){
                SaveFullProfile(argv[3]);
                rets = "OK";
            }
        }else if ( argv.length == 12 )
        {
            // Reads the clone arguments from argv[3] to argv[11], skipping argv[7], and reports
            // them with the output name; short name "ABC" at index 0 gives profile_1_ABC.json.
            if (argv[2].compareTo("clone") == 0 )
            {
                String name = argv[3];
                String short_name = argv[4];
                float pre_scale = RemoteManagement.GetFloat(argv[5],0.0f);
                float pre_scale_show = RemoteManagement.GetFloat(argv[11],0.0f);
                float conv_f = RemoteManagement.GetFloat(argv[6],0.0f);

                float post_scale1 = RemoteManagement.GetFloat(argv[8],1.0f);
                int post_scale2 = RemoteManagement.GetInteger(argv[9],1);
                int divide_check = RemoteManagement.GetInteger(argv[10],1);
                rets = String.format("name[%s][%s] pre=%f conv_f=%f\r\n",name,short_name,pre_scale,conv_f);
                String fn_name = "/mnt/sdcard/profile_"+(index+1)+"_" + short_name +".json";
                rets += "Out file "+fn_name + " ["+divide_check+"]\r\n";
                rets += "OK";
            }
        }
        return rets;
    }
    public String GetCountryName(){ return CountryName; }
    /**
     * Writes a converted copy of this profile's items to out_file with new currency settings; the
     * local data list shadows the field, so this profile's own items stay unchanged. Returns a
     * text log with one line per item plus a warning line for each price not divisible by
     * divide_check.
     */
    public String convert_price_another( String name, String short_name, float vf, float post_scale1, int post_scale2 ,
    float exchange_rate, String display_format, String display_format_full, String out_file, int divide_check, float pre_scale_show)
    {
        JSONObject jO = new JSONObject();
        List<audit_profile> data = new ArrayList<>();
        String rets="";
        try {
            jO.put("Name", this.Name);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("BuildDate", common.GetDateTimeNow());
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("beginDate", "now");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("endDate", "01-Sep-2031 23:59:00");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("configNumber", this.configNumber);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        try {
            jO.put("CurrencyName", name);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("CurrencyAbbreviation", short_name);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("DisplayFormat", display_format);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("DisplayFormatFull", display_format_full);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("CurrentExchangeRateFromOneBaht", exchange_rate );
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            // Stored as 1/vf; with vf 0 the value is infinite, which org.json refuses to put, so
            // the key is left out and only logged.
            jO.put("PreScaleConvert", 1.0f/vf);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("PreScaleConvertShow", pre_scale_show);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        rets += "Copy \r\n";

        for ( int i = 0 ; i< this.data.size(); i++){
            audit_profile ap = new audit_profile();
            ap.ProductCode = this.data.get(i).ProductCode;
            ap.NewPrice = this.data.get(i).NewPrice;
            // Each price is multiplied by exchange_rate, formatted with display_format and read
            // back so the format sets the rounding, multiplied by vf, then becomes Math.round(x *
            // post_scale1) * post_scale2. Example: 40 at rate 0.5 with "%.1f" gives 20.0, vf 3
            // gives 60, post_scale1 0.5 and post_scale2 2 give round(30) * 2 = 60.
            ap.NewPrice = ap.NewPrice * exchange_rate;
            String tmpf = String.format(display_format,ap.NewPrice);
            rets+="PD="+ap.ProductCode+" => "+ tmpf+" \r\n";
            ap.NewPrice = RemoteManagement.GetFloat(tmpf,0.0f);
            ap.NewPrice = ap.NewPrice * vf;
            ap.NewPrice = Math.round(ap.NewPrice * post_scale1) * post_scale2;
            // The remainder is only reported: with divide_check 25, a price of 60 leaves 10 and
            // adds a warning line, but the price is kept.
            int re = (int)(ap.NewPrice % divide_check);
            if ( re != 0)
            {
                rets+="======================= !!! ["+re+"]\r\n";
            }
            // Round-trips through "%.0f" so the stored price is a whole number; GetFloat gets 0.0
            // as its fallback.
            ap.NewPrice = RemoteManagement.GetFloat(String.format("%.0f",ap.NewPrice),0.0f);
            data.add(ap);
        }
        try {
            GsonBuilder gb = new GsonBuilder();
            Type vtype = new TypeToken<List<audit_profile>>() {}.getType();
            String str1 = gb.create().toJson(data, vtype);
            JSONArray jarray = new JSONArray(str1);
            jO.put("content", jarray);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(jO.toString());
            String prettyJsonString = gson.toJson(je);
            common.WriteFile_FullPath(out_file,prettyJsonString);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        return rets;
    }

    /**
     * Writes pp's item list unchanged with pp's currency, display, scale, VarUpdate and unit
     * settings plus a Comment key, and keeps pp's own Name. DisplayFormatFull, CountryName,
     * VarUpdateInt and ScaleValueForCalculation are not written, so loading the file gives their
     * defaults.
     */
    public static void GenerateProfilePriceFullCurrency(ProfilePrice pp, String comment, String filename)
    {
        JSONObject jO = new JSONObject();
        List<audit_profile> data = new ArrayList<>();
        String rets="";
        try {
            jO.put("Name",pp.Name);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("Comment",comment);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("BuildDate", common.GetDateTimeNow());
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("beginDate", "now");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("endDate", "01-Sep-2031 23:59:00");
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("configNumber", pp.configNumber);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        try {
            jO.put("CurrencyName", pp.CurrencyName);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("CurrencyAbbreviation", pp.CurrencyAbbreviation);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("DisplayFormat", pp.DisplayFormat);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        try {
            jO.put("CurrentExchangeRateFromOneBaht", pp.CurrentExchangeRateFromOneBaht );
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("PreScaleConvert", pp.PreScaleConvert);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            jO.put("PreScaleConvertShow", pp.PreScaleConvertShow);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        try {
            jO.put("VarUpdate", pp.VarUpdate);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        try {
            jO.put("UnitPostDisplay", pp.UnitPostDisplay);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        rets += "Copy \r\n";

        try {
            GsonBuilder gb = new GsonBuilder();
            Type vtype = new TypeToken<List<audit_profile>>() {}.getType();
            String str1 = gb.create().toJson(pp.data, vtype);
            JSONArray jarray = new JSONArray(str1);
            jO.put("content", jarray);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(jO.toString());
            String prettyJsonString = gson.toJson(je);
            common.WriteFile_FullPath(filename,prettyJsonString);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
    }
}
