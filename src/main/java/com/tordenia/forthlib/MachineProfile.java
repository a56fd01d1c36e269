/*
 * A state machine that takes one step per Trick call. It loads the vending profile JSON, parses
 * its vending, audit and UI lists with Gson, and picks the running vending class from a stored
 * key. It then idles, watching board 1 and pending download tasks. SetVendingClass or
 * setVendingClass starts a change that downloads and copies the class file, saves the new key and
 * requests an app restart. The usual paths are INIT→PRAPAR→COMPLETE,
 * CHANGE_AND_CHECK_1→CHANGE_2→CHANGE_COMPLETE→IDE or CHANGE_ERROR, and IDE→ALARM. Stages without a
 * case in Trick stay put until SetStage is called.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.UI.UIProductCode;
import com.tordenia.forthlib.Vending.AuditClass;
import com.tordenia.forthlib.Vending.VendingClass;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class MachineProfile {

    public enum MACHINE_PROFILE_STG {
        MACHINE_PROFILE_INIT,
        MACHINE_PROFILE_PRAPAR,
        MACHINE_PROFILE_NEW_INSTALL_PROFILE,
        MACHINE_PROFILE_COMPLETE,
        MACHINE_PROFILE_IDE,
        MACHINE_PROFILE_CHANGE_AND_CHECK_1,
        MACHINE_PROFILE_CHANGE_2,
        MACHINE_PROFILE_CHANGE_COMPLETE,
        MACHINE_PROFILE_CHANGE_ERROR,
        MACHINE_PROFILE_ALARM
    }

    /**
     * Stored-key name under which the current vending class key is saved and loaded.
     */
    private String fn_profile = "vendingCurrentRunning";
    private String filename = "vendingProfile.json";
    private String keyname = "vendingProfile";

    /**
     * Key chosen by SetVendingClass and used by the change stages.
     */
    private String change_to = "";
    /**
     * Status and error texts exposed through get_error, GetError and get_status for callers
     * polling a class change.
     */
    private String str_error = "";
    private String str_status = "";

    /**
     * Returns true, so Trick's disabled branch does not run.
     */
    public boolean Apply() {

        return true;
    }

    public String get_error() {
        return str_error;
    }

    public String get_status() {
        return str_status;
    }

    public String bulidDate = "";
    public int version_number = 0;

    private String CurrentMachineProfile = "";

    /**
     * Set when the profile JSON fails to parse. Loading continues with jObj null, so the config
     * getters return "" and 0.
     */
    public boolean config_parser_error = false;

    /**
     * Stays -1 until PRAPAR finds a matching key, and getCurrentRunning returns null while it is
     * -1.
     */
    private int index_of_vd_class_running = -1;
    private List<VendingClass> vdClass = null;
    private List<AuditClass> adClass = null;
    private List<UIProductCode> ui_data = null;
    private JSONObject jObj = null;

    /**
     * ALARM stage counter; reset to 60 after each report.
     */
    private int count_down_alarm = 60;

    /**
     * A parse failure is logged, and vdClass keeps its previous value, which is null on the first
     * load.
     */
    private void loadVendingList(String str) {
        try {
            Log.v("VDPF", "Data\r\n" + str + "\r\n\r\n");
            Gson gson = new GsonBuilder().create();
            Type listType = new TypeToken<List<VendingClass>>() {
            }.getType();
            vdClass = gson.fromJson(str, listType);
        } catch (Exception ex) {
            Log.v("VDPF", "Read error ", ex);
        }
    }

    private void loadProfileAudit(String str) {
        try {
            Log.v("VDPF", "Data\r\n" + str + "\r\n\r\n");
            Gson gson = new GsonBuilder().create();
            Type listType = new TypeToken<List<AuditClass>>() {
            }.getType();
            adClass = gson.fromJson(str, listType);
        } catch (Exception ex) {
            Log.v("VDPF", "Read error ", ex);
        }
    }

    /**
     * If parsing yields no list, the logging loop throws and the catch absorbs it. have_ui_data
     * then reports false.
     */
    private void loadUI(String str) {
        try {
            Log.v("VDPF", "ui_data\r\n" + str + "\r\n\r\n");
            Gson gson = new GsonBuilder().create();
            Type listType = new TypeToken<List<UIProductCode>>() {
            }.getType();
            ui_data = gson.fromJson(str, listType);
            for (int i=0;i<ui_data.size();i++) {
                Log.v("VDPF", "UI "+ui_data.get(i).ProductCode+" = "+ui_data.get(i).uiActive);
            }

        } catch (Exception ex) {
            Log.v("VDPF", "Read error ", ex);
        }
    }

    public List<UIProductCode> get_ui_data() {
        return ui_data;
    }

    public boolean have_ui_data() {
        if (ui_data != null) return true;
        return false;
    }

    /**
     * Exact ProductCode match returning the first hit, or null. ui_data must be loaded first;
     * check have_ui_data, or this throws.
     */
    public UIProductCode get_ui_data_product_code(String pdc) {
        for (int i=0;i<ui_data.size();i++) {
            if (pdc.compareTo(ui_data.get(i).ProductCode) == 0) {
                return ui_data.get(i);
            }
        }
        return null;
    }

    /**
     * Needs both vdClass and adClass loaded.
     */
    private String print() {
        String str = "";
        str += "Vending class size " + vdClass.size() + "\r\n";
        for (int i = 0; i < vdClass.size(); i++) {
            str += "i=" + i + " name " + vdClass.get(i).name + " \r\n";
        }
        str += "Audit class size " + adClass.size() + "\r\n";
        for (int i = 0; i < adClass.size(); i++) {
            str += "i=" + i + " name " + adClass.get(i).name + " \r\n";
        }
        return str;
    }

    /**
     * A missing key, a wrong type or a null jObj all give "".
     */
    private String getConfigString(String key) {
        try {
            return jObj.getString(key);
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * A missing key, a wrong type or a null jObj all give 0.
     */
    private int getConfigInt(String key) {
        try {
            return jObj.getInt(key);
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Counted in Trick calls made during the IDE stage. The first server check comes after 160 IDE
     * ticks, and later checks come every 21600.
     */
    private int default_check_file_server = 21600;
    private int count_down_check_file_server = 160;
    /**
     * Counts offline ticks down toward an alarm. It is not reset when the board comes back online,
     * so 120 offline ticks in total, not in a row, trigger ALARM.
     */
    private int check_count_board = 120;

    public void set_count_down_check_file_server(int v) {
        this.count_down_check_file_server = v;
    }

    /**
     * Each call does one stage's work and posts the stage, version and build date to monitor slot
     * 20.
     */
    public void Trick() {
        if (!Apply()) {
            LogMachine.getInstance().SetMonitor(20, "Vending Class Disable.");
            return;
        }
        LogMachine.getInstance().SetMonitor(20, "State " + this.profile_stg + ". v=" + this.version_number + " build=" + this.bulidDate);
        switch (this.profile_stg) {
            case MACHINE_PROFILE_INIT:
                String str = common.LoadKey(this.fn_profile);
                // With no saved key, a default class key is saved and used, so later starts find
                // it.
                if (str.length() == 0) {
                    Log.v("ProMC", " File not found " + this.fn_profile);
                    common.SaveKey(this.fn_profile, "coffeethai02");
                    str = "coffeethai02";
                }
                this.CurrentMachineProfile = str;
                String content = common.ReadFile(this.filename);
                // The class key is already set here. NEW_INSTALL_PROFILE has no case below, so the
                // machine stays in that stage.
                if (content.length() == 0) {
                    Log.v("ProMC", " File not found");
                    SetStage(MACHINE_PROFILE_STG.MACHINE_PROFILE_NEW_INSTALL_PROFILE);
                    break;
                }
                try {
                    this.jObj = new JSONObject(content);
                } catch (Exception ex) {
                    this.config_parser_error = true;
                    Log.v("ProMC", "Parser config error", ex);
                }

                // These loads still run after a parse failure, with empty strings as input.
                this.bulidDate = getConfigString("BuildDate");
                this.version_number = getConfigInt("VersionNumber");
                this.loadVendingList(getConfigString("Vending"));
                this.loadProfileAudit(getConfigString("AuditProfileName"));
                this.loadUI(getConfigString("UI"));
                SetStage(MACHINE_PROFILE_STG.MACHINE_PROFILE_PRAPAR);
                break;
            case MACHINE_PROFILE_PRAPAR:
                // Takes the first class whose key matches the saved one. With no match the index
                // stays -1, vdc is null, slot 21 shows " error ", and the stage still moves on.
                for (int i = 0; this.vdClass != null && i < this.vdClass.size(); i++) {
                    Log.v("VDPF", "key = " + this.vdClass.get(i).key + " <> " + this.CurrentMachineProfile);
                    if (this.vdClass.get(i).key.compareTo(this.CurrentMachineProfile) == 0) {
                        this.index_of_vd_class_running = i;
                        break;
                    }
                }
                this.vdc = this.getCurrentRunning();
                CoffeeControl.getInstance().get_brewing_mode();

                CoffeeControl.BREWING_MODE_ENUM brewing_mode2 = CoffeeControl.BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH;
                if (this.vdc != null) {
                    LogMachine.getInstance().SetMonitor(21, "Vending Class " + this.vdc.key + " [ " + this.vdc.name + " ] ");
                } else {
                    LogMachine.getInstance().SetMonitor(21, " error ");
                }
                SetStage(MACHINE_PROFILE_STG.MACHINE_PROFILE_COMPLETE);
                break;
            case MACHINE_PROFILE_ALARM:
                // Counts 60 ticks down to 0 and reports on the next one, so the abnormal-profile
                // error is sent once every 61 Trick calls. ALARM has no exit of its own.
                if (this.count_down_alarm > 0) {
                    this.count_down_alarm = this.count_down_alarm - 1;
                    break;
                } else {
                    backEndService.getInstance().SetMachineErrorCode(backEndService.MACHINE_ERROR_CODE.MACHINE_PROFILE_ABNORMAL, " abnormal");
                    this.count_down_alarm = 60;
                    break;
                }
            case MACHINE_PROFILE_IDE:
                // Board 1 is watched only when a current vending class exists and uses it.
                if (getCurrentRunning() != null && getCurrentRunning().BoardControl1) { // if use
                    if (!Board1Control.getInstance().Online()) { //if Offline
                        if (check_count_board > 0) {
                            check_count_board--;
                        }
                        // Reaching 0 moves the machine to ALARM, so the download-task checks below
                        // stop being polled.
                        if (check_count_board == 0) {
                            check_count_board = 120;
                            SetStage(MACHINE_PROFILE_STG.MACHINE_PROFILE_ALARM);
                        }
                    }
                }
                // The counter hits 0 on one tick, CheckFile runs on the next, and the wait
                // restarts at default_check_file_server.
                if (count_down_check_file_server > 0) {
                    count_down_check_file_server--;
                } else if (count_down_check_file_server == 0) {
                    count_down_check_file_server = default_check_file_server;
                    CheckFile();
                }
                // A positive id marks a pending DeviceManager task. On success, the downloaded
                // config must parse as JSON before it replaces the current class file, and then an
                // app restart is requested. The mv return code is only logged. The id returns to
                // -1 whether or not the task succeeded.
                if (task_id_check_file > 0) {
                    boolean check_done = DeviceManager.getInstance().CheckTaskDone(task_id_check_file);
                    if (check_done) {
                        int ret = DeviceManager.getInstance().GetTaskReturnCode(task_id_check_file);
                        if (ret == 0) {
                            str = common.ReadFile("new_config.cfg");
                            Log.v("VDPF", str);
                            if (common.json_test(str)) {
                                ret = common.sudo("mv " + common.getPath() + "/new_config.cfg " + common.getPath() + "/" + GetFileCoffeeMachineConfig(true));
                                LogMachine.getInstance().AddLog("Vending", "mv file " + ret);
                                DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_GOTO_RESTARTING_APP);
                            } else {
                                LogMachine.getInstance().AddLog("Vending", "ERROR json");
                            }
                        } else {
                            Log.v("VDPF", "task_id_check_file ret " + ret);
                        }
                        task_id_check_file = -1;
                    }
                    Log.v("VDPF", "task_id_check_file = " + task_id_check_file);
                }
                // Same flow as above, but the downloaded profile replaces vendingProfile.json
                // (filename).
                if (task_id_check_vending_rofile > 0) {
                    boolean check_done = DeviceManager.getInstance().CheckTaskDone(task_id_check_vending_rofile);
                    if (check_done) {
                        int ret = DeviceManager.getInstance().GetTaskReturnCode(task_id_check_vending_rofile);
                        if (ret == 0) {
                            str = common.ReadFile("vdprofile.json");
                            Log.v("VDPF", str);
                            if (common.json_test(str)) {
                                common.sudo("mv " + common.getPath() + "/vdprofile.json " + common.getPath() + "/" + this.filename);
                                DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_GOTO_RESTARTING_APP);
                            } else {
                                LogMachine.getInstance().AddLog("Vending", "ERROR json");
                            }
                        } else {
                            Log.v("VDPF", "task_id_check_vending_rofile ret " + ret);
                        }
                        task_id_check_vending_rofile = -1;
                    }
                    Log.v("VDPF", "task_id_check_vending_rofile = " + task_id_check_vending_rofile);
                }
                break;
            case MACHINE_PROFILE_CHANGE_AND_CHECK_1:
                // Downloads e.g. "/vendingclass/coffeethai02.json" into install_new.cfg. The
                // copy's return code is logged, and a failed copy also ends in the error stage.
                int ret = common.sudo(DeviceManager.getInstance().getCommandForDownloadOUT(this.sub_dir + "/" + this.change_to + ".json", "install_new.cfg"));
                LogMachine.getInstance().AddLog("VDPF", "New install file " + this.change_to + " ret=" + ret);
                if (ret == 0) {
                    // Keeps the downloaded file as "<key>.json" in the app path, the name
                    // GetFileCoffeeMachineConfig(true) returns once this key is current.
                    ret = common.sudo("cp " + common.getPath() + "/install_new.cfg " + common.getPath() + "/" + this.change_to + ".json");
                    LogMachine.getInstance().AddLog("VDPF", "Copy file install_new.cfg to " + this.change_to + ".json ret=" + ret);
                    if (ret != 0) {
                        SetStage(MACHINE_PROFILE_STG.MACHINE_PROFILE_CHANGE_ERROR);
                        this.str_error = "Error change vending class!";
                        break;
                    }
                    SetStage(MACHINE_PROFILE_STG.MACHINE_PROFILE_CHANGE_2);
                    this.str_status = "OK";
                    break;
                } else {
                    SetStage(MACHINE_PROFILE_STG.MACHINE_PROFILE_CHANGE_ERROR);
                    LogMachine.getInstance().AddLog("VDPF", "Cannot change Profile " + this.change_to);
                    this.str_error = "Error change vending class!";
                    break;
                }
            case MACHINE_PROFILE_CHANGE_2:
                // Saving the key is what makes the next INIT, after the restart, select the new
                // class.
                this.str_error = "";
                common.SaveKey(this.fn_profile, this.change_to);
                LogMachine.getInstance().AddLog("Vending", "Apply new class \"" + this.change_to + "\"");
                this.str_status = "Apply profile";
                SetStage(MACHINE_PROFILE_STG.MACHINE_PROFILE_CHANGE_COMPLETE);
                break;
            case MACHINE_PROFILE_CHANGE_COMPLETE:
                // The restart request comes before the switch to IDE, so status reads "Restart..."
                // while the app goes down.
                this.str_status = "Restart...";
                DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_GOTO_RESTARTING_APP);
                SetStage(MACHINE_PROFILE_STG.MACHINE_PROFILE_IDE);
                break;
        }
    }

    /**
     * Builds the download names from the next numbers. For example, class key K with config number
     * 4 gives "/vendingclass/K_5.json", and version_number 7 gives "vendingProfile_8.json". The
     * command strings are logged. Both task ids are set to -1, which the IDE polling reads as no
     * pending task.
     */
    private void CheckFile() {
        String src = this.sub_dir + "/" + CurrentMachineProfile + "_" + (DeviceManager.getInstance().getInstanceSetting().GetconfigNumber() + 1) + ".json";
        String des = "/new_config.cfg";
        String cmd = DeviceManager.getInstance().getCommandForDownloadOUT(src, des);
        Log.v("ProMC", cmd);
        this.task_id_check_file = -1;
        cmd = DeviceManager.getInstance().getCommandForDownloadOUT(this.keyname + "_" + (this.version_number + 1) + ".json", "/vdprofile.json");
        Log.v("ProMC", cmd);
        this.task_id_check_vending_rofile = -1;
    }

    /**
     * Returns the class only when the list exists and the index is in range; otherwise it logs why
     * and returns null.
     */
    public VendingClass getCurrentRunning() {
        if (this.vdClass != null && this.index_of_vd_class_running >= 0 && this.index_of_vd_class_running < this.vdClass.size()) {
            return this.vdClass.get(this.index_of_vd_class_running);
        } else {
            if (this.vdClass != null) {
                Log.v("VPDF", "vdClass size " + this.vdClass.size() + "  index = " + index_of_vd_class_running);
            } else {
                Log.v("VPDF", "vdClass null");
            }
        }
        return null;
    }

    //State of this machine
    private MACHINE_PROFILE_STG profile_stg = MACHINE_PROFILE_STG.MACHINE_PROFILE_INIT;

    public boolean SetStage(MACHINE_PROFILE_STG pf) {
        Log.v("VPDF", "Profile stg " + pf);
        this.profile_stg = pf;
        return true;
    }

    public MACHINE_PROFILE_STG GetStage() {
        return this.profile_stg;
    }

    public String GetError() {
        return this.str_error;
    }

    /**
     * Needs vdClass loaded. If the current key is not in the list, the default class name is
     * returned; full adds ".json" to the current key.
     */
    public String GetFileCoffeeMachineConfig(boolean full) {
        // Vending class
        String str = "coffeethai02";
        for (int i = 0; i < vdClass.size(); i++) {
            if (vdClass.get(i).key.compareTo(this.CurrentMachineProfile) == 0) {
                if (full) {
                    str = this.CurrentMachineProfile + ".json";
                } else {
                    str = this.CurrentMachineProfile;
                }
                break;
            }
        }
        return str;
    }

    /**
     * Safe when vdClass is null: it then returns false, and SetVendingClass refuses the change.
     */
    private boolean CheckVendingClass(String key) {
        for (int i = 0; vdClass != null && i < vdClass.size(); i++) {
            if (vdClass.get(i).key.compareTo(key) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a short key (skey) to its full key and returns "" when none matches. Needs vdClass
     * loaded.
     */
    private String GetVendingClass(String key) {
        for (int i = 0; i < vdClass.size(); i++) {
            if (vdClass.get(i).skey.compareTo(key) == 0) {
                return vdClass.get(i).key;
            }
        }
        return "";
    }

    private String sub_dir = "/vendingclass";

    public boolean setVendingClass(String sk) {
        String key = GetVendingClass(sk);
        return this.SetVendingClass(key);
    }

    /**
     * Only validates the key and arms the change. The download, save and restart happen over the
     * next Trick calls. A call in any stage, IDE included, overrides the current stage.
     */
    public boolean SetVendingClass(String key) {
        boolean can = CheckVendingClass(key);
        if (!can) {
            return false;
        }
        this.change_to = key;
        SetStage(MACHINE_PROFILE_STG.MACHINE_PROFILE_CHANGE_AND_CHECK_1);
        return true;
    }

    /**
     * Needs adClass loaded, or this throws.
     */
    public boolean CheckAuditClass(String key) {
        for (int i = 0; i < adClass.size(); i++) {
            if (adClass.get(i).key.compareTo(key) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps an audit short key to its full key, or "" if none matches.
     */
    public String getAuditClass(String key) {
        for (int i = 0; i < adClass.size(); i++) {
            if (adClass.get(i).skey.compareTo(key) == 0) {
                return adClass.get(i).key;
            }
        }
        return "";
    }

    public AuditClass getAuditCurrentRunning() {
        return null;
    }

    public String GetClass() {
        return this.CurrentMachineProfile;
    }

    /**
     * Class chosen in PRAPAR.
     */
    private VendingClass vdc = null;
    /**
     * -1 means no pending task. A positive value is a DeviceManager task id polled in IDE.
     */
    private int task_id_check_file = -1;
    private int task_id_check_vending_rofile = -1;
}
