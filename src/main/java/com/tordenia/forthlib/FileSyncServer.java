/*
 * Keeps a local directory in step with a remote server, advanced one step per call to Trick. A
 * versioned listing file (sync_N.file) is fetched with wget as a device task through
 * DeviceManager.ExeCmd. Its lines are then parsed 20 at a time: each listed file whose local size
 * differs from the listed size is queued as a download_process, and "remove" lines delete files
 * through sudo. The stg field picks Trick's action. Task ids of -1 mean nothing is in flight, and
 * Trick polls both the listing task and the single running download task after each step.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileSyncServer {
    private final int max_check_in_list_per_time = 20;
    /**
     * Absolute wget binary used for every listing and file download command built here.
     */
    public final static String __wget = "/data/data/com.termux/files/usr/bin/wget";

    /**
     * Only CHECK, CHEKCING, CHECK_DONE and DOWNLOAD_FILE have cases in Trick. In DOWNLOAD_SYNC, OK
     * and IDLE the switch does nothing, but Trick still polls both task ids.
     */
    public enum FILE_SYNC_STAGE {
        FILE_SYNC_CHECK,
        FILE_SYNC_CHEKCING,
        FILE_SYNC_CHECK_DONE,
        FILE_SYNC_OK,
        FILE_SYNC_DOWNLOAD_FILE,
        FILE_SYNC_DOWNLOAD_SYNC,
        FILE_SYNC_IDLE};
    private String directory;
    private String name;
    private String URL_PREFIX;
    /**
     * Lines of the loaded listing, set only when the listing file is non-empty.
     * check_list_file_name reads them using __index_check_file as its cursor.
     */
    private String[] content_line;
    private FILE_SYNC_STAGE stg;
    private boolean file_check_ok;
    /**
     * Listing directory, relative to directory, that the following entries belong to. Set by lines
     * ending in ':', it carries across chunks and is cleared when a check finishes.
     */
    public String curr_dir;
    private int __index_check_file = 0;
    /**
     * Listing fetch task. StartCheck launches only while this is -1, and Trick polls it only while
     * it is positive.
     */
    private int task_get_next_id;
    private int task_get_download_id;
    private int current_version;
    /**
     * Error budget. Each exception caught in Trick subtracts one, and at 0 Trick returns at once
     * until ResetValue restores 6.
     */
    private int count_down_block = 6;
    /**
     * Position in l_download_list of the running download, so Trick can store that task's return
     * code on the right entry.
     */
    private int last_index_download = -1;
    private List<String> file_download_list_system_call;
    /**
     * Ticks to skip in DOWNLOAD_FILE. After acting it is set to 8, so that stage acts on at most
     * one Trick call in every nine.
     */
    private int download_task_delay = 0;

    private List<download_process> l_download_list;
    private String cmd_download;
    /**
     * Set by GetNextVesion. When a listing fetch succeeds while this is true, the version file and
     * current_version advance by one before the listing is read.
     */
    private boolean __have_get_version = false;

    public void SetEnable(boolean v, String by) {
    }

    /**
     * Stores name, sync directory and URL prefix, then runs init, which needs directory already
     * set. The stage ends as FILE_SYNC_IDLE.
     */
    public FileSyncServer(String n, String dir, String ftp_prefix) {
        this.stg = FILE_SYNC_STAGE.FILE_SYNC_CHECK;
        this.task_get_next_id = -1;
        this.task_get_download_id = -1;
        file_check_ok = true;
        curr_dir = "";
        this.URL_PREFIX = "";
        this.task_get_next_id = -1;
        this.directory = dir;
        this.URL_PREFIX = ftp_prefix;
        this.name = n;
        init();
    }

    public void init() {
        // The version file holds a decimal number, and 0 is passed to GetInteger as the default
        // value.
        String a = common.ReadFile2(directory + "/version");
        current_version = RemoteManagement.GetInteger(a, 0);
        // For example, version 3 reads <directory>/sync_3.file.
        String conten = common.ReadFile2(String.format("%s/sync_%d.file", directory, current_version));

        LogMachine.getInstance().AddLog("SYNC-FILE", "Init ver=" + current_version + " cont=" + conten.length());
        if (conten.length() == 0) {
            set_stg(FILE_SYNC_STAGE.FILE_SYNC_DOWNLOAD_SYNC);
        } else {
            content_line = conten.split("\n");
            l_download_list = new ArrayList<download_process>();
            set_stg(FILE_SYNC_STAGE.FILE_SYNC_CHEKCING);
            __index_check_file = 0;
        }
        // The final set_stg overrides both branches, so a check starts only after CheckFile,
        // StartCheck or a finished listing task. The else branch still loads content_line and an
        // empty download list.
        set_stg(FILE_SYNC_STAGE.FILE_SYNC_IDLE);
    }

    public void ReadFile(int ver) {
        String a = common.ReadFile2(directory + "/version");
        current_version = RemoteManagement.GetInteger(a, 0);
        String conten = common.ReadFile2(String.format("%s/sync_%d.file", directory, ver));

        LogMachine.getInstance().AddLog("SYNC-FILE", "ReadFile ver=" + ver + " cont=" + conten.length());
        if (conten.length() == 0) {
            cmd_download = GetVesion(0);
            StartCheck(cmd_download);
            set_stg(FILE_SYNC_STAGE.FILE_SYNC_DOWNLOAD_SYNC);
        } else {
            content_line = conten.split("\n");
            l_download_list = new ArrayList<download_process>();
            set_stg(FILE_SYNC_STAGE.FILE_SYNC_CHEKCING);
            __index_check_file = 0;
            cmd_download = GetNextVesion();
        }
    }

    /**
     * Sets current_version and writes it to the version file, so later init and ReadFile calls
     * start from ver.
     */
    public void OverrideVersion(int ver, String new_url) {
        current_version = ver;
        LogMachine.getInstance().LogMon("SYNC-FILE", "Override ver =" + ver);
        common.WriteFile_FullPath(directory + "/version", "" + ver);
    }

    private void WriteVersion(int ver) {
        common.WriteFile_FullPath(directory + "/version", "" + ver);
    }

    /**
     * Restarts the check cursor, restores the error budget so Trick runs again, and empties the
     * download list. Stage and content_line are left as they are.
     */
    public void ResetValue(){
        __index_check_file = 0;
        count_down_block = 6;
        l_download_list = new ArrayList<>();
    }

    /**
     * Logs the tokens of a sample ls -l line. They come out as eight tokens — permissions, links,
     * owner, group, size, date, time and name — which is the shape check_list_file_name matches at
     * indexes 4 and 7.
     */
    public static void TestSplit() {
        String a = "-rw-rw---- 1 root sdcard_rw   948282 2020-11-15 19:54 TaldeMex2_draft02_art1.mp4";
        String[] sp = a.split(" ");
        String[] ret_sp = paser_line(sp);
        for (int i = 0; i < ret_sp.length; i++) {
            Log.v("SPLIT1", "i=" + i + " = " + ret_sp[i]);
        }
    }

    // Drops the empty tokens left by repeated spaces.
    private static String[] paser_line(String[] sp) {
        // Two passes: the first counts non-empty tokens to size the array, the second copies them
        // in order. For example, "a  b" split on " " gives ["a","","b"], which becomes ["a","b"].
        int cnt = 0;
        for (int i = 0; i < sp.length; i++) {
            if (sp[i].length() > 0) {
                cnt += 1;
            }
        }
        Log.v("SPLIT1", "CNT=" + cnt);
        String[] sp_ret = new String[cnt];
        cnt = 0;
        for (int i = 0; i < sp.length; i++) {
            if (sp[i].length() > 0) {
                sp_ret[cnt] = sp[i];
                cnt += 1;
            }
        }
        return sp_ret;
    }

    // Entry must stay inside the sync directory and carry no shell control characters.
    private boolean entry_in_directory(String fn) {
        // Rejects curr_dir/fn if it contains any listed character, including space, so such names
        // are never removed or downloaded. Otherwise it compares canonical paths, which resolves
        // "..". For example, curr_dir "x" with fn "../../etc" lands outside directory and returns
        // false.
        String rel = curr_dir + "/" + fn;
        String special = ";&|`$<>'\"\\\n\r \t";
        for (int i = 0; i < rel.length(); i++) {
            if (special.indexOf(rel.charAt(i)) >= 0) {
                return false;
            }
        }
        try {
            String basePath = new File(directory + "/").getCanonicalFile().getPath();
            // The trailing separator stops a sibling such as /data/sync2 from matching the prefix
            // /data/sync.
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            String target = new File(directory + "/" + rel).getCanonicalFile().getPath();
            return target.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles up to 20 listing lines from the cursor. A line ending in ':' switches curr_dir. A
     * two-token line whose first token contains "remove" deletes that file. An eight-token ls -l
     * line whose listed size differs from the local size queues a wget of that file. When the
     * cursor passes the end, the stage moves to CHECK_DONE for Trick to start the downloads.
     */
    private void check_list_file_name() {
        /*
         * /d/d/c/f/T/wl/nh/r/1/1274 $ r /sbin/ls -l 
         * -rw-rw---- 1 root sdcard_rw  4256579 2020-11-15 19:54 TaldeMex2.mp42
         * -rw-rw---- 1 root sdcard_rw  1448917 2020-11-15 19:54 TaldeMex2_draft02.mp4
         * -rw-rw---- 1 root sdcard_rw   948282 2020-11-15 19:54 TaldeMex2_draft02_art1.mp4
         * /d/d/c/f/T/wl/nh/r/1/1274 $
         * 
         *d/d/c/f/T/wl/nh/r/1/1274 $ r ls -l 
         * /sbin/ls: fail to open '.': Permission denied
         **/
        try {
            file_download_list_system_call = new ArrayList<String>();
            file_check_ok = true;
            int next = __index_check_file + max_check_in_list_per_time;

            LogMachine.getInstance().LogMon("SYNC-FILE", " -> " + __index_check_file + " ##" + curr_dir + " cont" + content_line.length);
            for (int i = __index_check_file; i < next && i < content_line.length; i++) {
                LogMachine.getInstance().LogMon("SYNC-FILE", ">" + i + " = " + content_line[i]);
                if (content_line[i].endsWith(":")) {
                    int p1 = content_line[i].indexOf(":");
                    // For example, "media/clips:" sets curr_dir to "media/clips".
                    String dir = content_line[i].substring(0, p1);
                    LogMachine.getInstance().LogMon("SYNC-FILE", "dir[" + dir + "]");
                    curr_dir = dir;
                } else {
                    String[] sp1 = content_line[i].split(" ");
                    String[] sp2 = paser_line(sp1);
                    LogMachine.getInstance().LogMon("SYNC-FILE", "len=" + sp2.length);
                    for (int ii = 0; ii < sp2.length; ii++) {
                        LogMachine.getInstance().LogMon("SYNC-FILE", "sp2 " + ii + " = " + sp2[ii]);
                    }

                    // Matches lines like "remove old.mp4". Names containing '*' are skipped so the
                    // rm command removes only the named file.
                    if (sp2.length == 2
                            && sp2[0].contains("remove")
                            && !sp2[1].contains("*")
                            && entry_in_directory(sp2[1])) {
                        String cmds = "rm -f " + directory + "/" + curr_dir + "/" + sp2[1];
                        LogMachine.getInstance().LogMon("SYNC-FILE", "remove[" + cmds + "]");
                        int ret = common.sudo(cmds);
                        LogMachine.getInstance().AddLog("SYNC-FILE", "remove[" + cmds + "]ret=" + ret);
                    }
                    if (sp2.length == 8) {
                        // Token 4 is the listed size and token 7 the name; the sample line gives
                        // 948282 and TaldeMex2_draft02_art1.mp4.
                        int lsize = RemoteManagement.GetInteger(sp2[4], 0);
                        String fn = sp2[7];
                        LogMachine.getInstance().LogMon("SYNC-FILE", "File len = " + fn.length() + " file " + directory + "/" + curr_dir + "/" + fn);
                        // Names of three characters or fewer are skipped.
                        if (fn.length() > 3 && entry_in_directory(fn)) {
                            long fsize = common.__checkFileSize(directory + "/" + curr_dir + "/" + fn);
                            // A listed size of 0, or one that does not parse, skips the
                            // comparison, so such entries are never downloaded.
                            if (lsize > 0) { // allow files to be null
                                if (lsize == fsize) {
                                    LogMachine.getInstance().LogMon("SYNC-FILE", fn + " ->OK");
                                } else if (fsize == 0) {
                                    file_check_ok = false;
                                    LogMachine.getInstance().LogMon("SYNC-FILE", fn + " ->Download!");

                                    String __prefix = DeviceManager.GetInstanceCountrySetting().UpdatePrefixWGETServer(URL_PREFIX);

                                    // wget -O writes straight to the local path, replacing any
                                    // partial or stale file there.
                                    String cmds = __wget + " " + __prefix + "/" + curr_dir + "/" + fn + " -O " + directory + "/" + curr_dir + "/" + fn;
                                    LogMachine.getInstance().AddLog("SYNC-FILE", "Add!!" + cmds);
                                    download_process dpro = new download_process(cmds);
                                    // -10 marks the entry as pending. DOWNLOAD_FILE launches the
                                    // first pending entry it finds.
                                    dpro.ret = -10;
                                    l_download_list.add(dpro);
                                } else {
                                    file_check_ok = false;
                                    LogMachine.getInstance().LogMon("SYNC-FILE", fn + " ->Download! <> ");

                                    String __prefix = DeviceManager.GetInstanceCountrySetting().UpdatePrefixWGETServer(URL_PREFIX);

                                    String cmds = __wget + " " + __prefix + "/" + curr_dir + "/" + fn + " -O " + directory + "/" + curr_dir + "/" + fn;
                                    LogMachine.getInstance().AddLog("SYNC-FILE", "Add!!!" + cmds);
                                    download_process dpro = new download_process(cmds);
                                    dpro.ret = -10;
                                    l_download_list.add(dpro);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        // The cursor advances outside the try, so a failing chunk still moves on. With exactly 40
        // lines, the third call processes nothing and only marks the check done, since 40 is not
        // greater than 40.
        __index_check_file += max_check_in_list_per_time;
        if (__index_check_file > content_line.length) {
            set_stg(FILE_SYNC_STAGE.FILE_SYNC_CHECK_DONE);
            curr_dir = "";
            LogMachine.getInstance().AddLog("SYNC-FILE", "Download file =" + l_download_list.size());
        }
    }

    /**
     * Launches cmd only when no listing task is running. The id is stored for Trick to poll.
     */
    public void StartCheck(String cmd) {
        if (this.task_get_next_id == -1) {
            LogMachine.getInstance().AddLog("SYNC-FILE", "[" + cmd + "]");
            this.task_get_next_id = DeviceManager.getInstance().ExeCmd(cmd);
        }
    }

    /**
     * Relaunches the last command prepared by ReadFile or StartCheck(int).
     */
    public void StartCheck() {
        StartCheck(cmd_download);
    }

    /**
     * Resumes parsing content_line from the current cursor on the next Trick call. It needs a
     * listing loaded by init or ReadFile.
     */
    public void CheckFile() {
        set_stg(FILE_SYNC_STAGE.FILE_SYNC_CHEKCING);
    }

    /**
     * Fetches a chosen version and makes it current. If GetNextVesion ran earlier,
     * __have_get_version is still true, so on success Trick advances to override_version + 1
     * before calling ReadFile.
     */
    public void StartCheck(int override_version) {
        String ccmd = GetVesion(override_version);
        cmd_download = ccmd;
        current_version = override_version;
        StartCheck(ccmd);
    }

    private void set_stg(FILE_SYNC_STAGE v) {
        LogMachine.getInstance().LogMon("SYNC-FILE", stg + " -> " + v);
        this.stg = v;
    }

    /**
     * Runs the current stage's action, then polls the listing and download tasks. The
     * count_down_block guard stops all work once too many exceptions have been caught.
     */
    public void Trick() {
        if (this.count_down_block <= 0) {
            return;
        }
        try {
            switch (this.stg) {
                case FILE_SYNC_CHECK:
                    LogMachine.getInstance().LogMon("SYNC-FILE", stg.toString());
                    break;
                case FILE_SYNC_CHEKCING:
                    LogMachine.getInstance().LogMon("SYNC-FILE", stg.toString());
                    check_list_file_name();
                    break;
                case FILE_SYNC_CHECK_DONE:
                    // Nothing to download: reports a status such as "FSvid:127:ok" for name
                    // "videos" at version 1274, since both values are cut to three characters.
                    if (l_download_list.size() == 0) {
                        set_stg(FILE_SYNC_STAGE.FILE_SYNC_IDLE);
                        String name = this.name;
                        String vv = "" + current_version;

                        if (name.length() > 3) {
                            name = name.substring(0, 3);
                        }
                        if (vv.length() > 3) {
                            vv = vv.substring(0, 3);
                        }

                        String info = "FS" + name + ":" + vv + ":ok";
                        DeviceManager.getInstance().StatusLog(info);
                        set_stg(FILE_SYNC_STAGE.FILE_SYNC_IDLE);
                        break;
                    } else {
                        set_stg(FILE_SYNC_STAGE.FILE_SYNC_DOWNLOAD_FILE);
                    }
                    break;
                case FILE_SYNC_DOWNLOAD_FILE:
                    boolean have_download = false;
                    if (download_task_delay > 0) {
                        download_task_delay -= 1;
                        LogMachine.getInstance().AddLog("SYNC-FILE", "Delay=" + download_task_delay + " task=" + task_get_download_id);
                        break;
                    } else {
                        download_task_delay = 8;
                    }

                    // Only one download runs at a time; a new one starts only after Trick has
                    // stored the previous task's return code.
                    if (this.task_get_download_id == -1) {
                        try {
                            if (l_download_list != null) {
                                for (int i = 0; i < l_download_list.size(); i++) {
                                    if (l_download_list.get(i).ret == -10) {
                                        have_download = true;
                                        last_index_download = i;
                                        this.task_get_download_id = DeviceManager.getInstance().ExeCmd(l_download_list.get(i).cmd);
                                        LogMachine.getInstance().AddLog("SYNC-FILE", "Download " + this.task_get_download_id + " [" + l_download_list.get(i).cmd + "]");
                                        break;
                                    }
                                }
                            }

                            // With no pending entry left, "OK" is reported only if every entry
                            // returned 0. Failed entries keep their nonzero ret and are not
                            // relaunched, because only -10 entries start. The stage goes idle
                            // either way.
                            if (!have_download) {
                                boolean all_ok = true;
                                if (l_download_list != null) {
                                    for (int i = 0; i < l_download_list.size(); i++) {
                                        if (l_download_list.get(i).ret != 0) {
                                            all_ok = false;
                                        }
                                    }
                                }
                                String name = this.name;
                                String vv = "" + current_version;

                                if (name.length() > 3) {
                                    name = name.substring(0, 3);
                                }
                                if (vv.length() > 3) {
                                    vv = vv.substring(0, 3);
                                }

                                String info = "FS" + name + ":" + vv + ":OK";
                                if (all_ok) {
                                    DeviceManager.getInstance().StatusLog(info);
                                }
                                set_stg(FILE_SYNC_STAGE.FILE_SYNC_IDLE);
                            }
                        } catch (Exception ex) {
                            this.count_down_block -= 1;
                            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                        }
                    }
                    break;
            }
            if (task_get_next_id > 0) {
                LogMachine.getInstance().LogMon("SYNC-FILE", "Downloading " + cmd_download + " -> id=" + task_get_next_id);
                if (DeviceManager.getInstance().CheckTaskDone(task_get_next_id) == true) {
                    int ret = DeviceManager.getInstance().GetTaskReturnCode(task_get_next_id);
                    LogMachine.getInstance().LogMon("SYNC-FILE", "Task Done ret=" + ret);
                    DeviceManager.getInstance().ResetTask(task_get_next_id);
                    task_get_next_id = -1;

                    if (ret == 0) {
                        if (__have_get_version == true) {
                            WriteVersion(current_version + 1);
                            current_version += 1;
                        }
                        ReadFile(current_version);
                    }
                }
            }
            if (task_get_download_id > 0) {
                if (DeviceManager.getInstance().CheckTaskDone(task_get_download_id) == true) {
                    int ret = DeviceManager.getInstance().GetTaskReturnCode(task_get_download_id);
                    LogMachine.getInstance().LogMon("SYNC-FILE", "Task DW Done ret=" + ret + " INDEX[" + last_index_download + "]");
                    DeviceManager.getInstance().ResetTask(task_get_download_id);
                    // Storing ret moves this entry off -10, so the next DOWNLOAD_FILE step picks
                    // the following pending entry.
                    l_download_list.get(last_index_download).ret = ret;
                    task_get_download_id = -1;
                }
            }
        } catch (Exception ex) {
            this.count_down_block -= 1;
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    /**
     * Builds the fetch command for current_version + 1 without changing current_version. The
     * increment happens in Trick after a successful fetch.
     */
    private String GetNextVesion() {
        __have_get_version = true;
        return GetVesion(current_version + 1);
    }

    private String GetVesion(int version) {
        try {
            String __prefix = DeviceManager.GetInstanceCountrySetting().UpdatePrefixWGETServer(URL_PREFIX);
            // For example, version 7 gives "<wget> <prefix>/sync_7.file -O
            // <directory>/sync_7.file".
            String cmd = __wget + " " + __prefix + "/" + String.format("sync_%d.file", version)
                    + " -O " + directory + "/" + String.format("sync_%d.file", version);
            Log.v("SYNC-FILE", "[" + cmd + "]");
            return cmd;
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
            return "";
        }
    }

    /**
     * Holds a queued wget command and its result: -10 until its task finishes, then the task's
     * return code.
     */
    public class download_process {

        public download_process(String c) {
            cmd = c;
            ret = -10;
        }
        public String cmd;
        public int ret;
    }

}
