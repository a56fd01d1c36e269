/*
 * Keeps one shared instance that tracks which UI archive version is installed, upgrades it in the
 * background and builds the file paths of the UI's images. Trick is meant to be called repeatedly:
 * it polls the download and extraction tasks that CheckRemoteFileUI and CheckFileUpgrade start
 * through DeviceManager, and counts down to the next check. Those methods share the task ids, the
 * version numbers and the countdown. A successful download leads to an extraction, and a
 * successful extraction puts the machine into the restarting-app state. Each path getter picks its
 * folder from DeviceManager's board_type: 1 gives the app's external files folder, any other value
 * the older folder.
 */
package com.tordenia.forthlib.UI;

import android.content.res.Resources;
import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.common;

public class UIManager {

    /**
     * The instance lives in a nested holder class, so it is built the first time getInstance runs;
     * the JVM initializes that class only once.
     */
    public static UIManager getInstance()
    {
        return staticUIManager.instance;
    }
    private static class staticUIManager
    {
        private static final UIManager instance = new UIManager();
    }

    /**
     * Stays 0 unless UIManagerInit sees a display width of exactly 720 pixels, which sets it to 1.
     */
    public int screen_type = 0 ;

    /**
     * CheckFileUpgrade overwrites this from the stored version: version 0 gives false, any other
     * value gives true.
     */
    private boolean newgui = true;

    /**
     * version_number is read from the "/ui/version_number" key; next_version_number is always
     * version_number + 1 and names the archive that is both looked for locally and downloaded,
     * e.g. stored 3 gives ui_4.tar.gz.
     */
    private int version_number = 0;
    private int next_version_number = 0 ;

    /**
     * A task id above 0 means a task is pending and Trick polls it; both ids start at 0 and are
     * set to -1 once handled, and neither value is polled.
     */
    private int task_id_extract_file = 0 ;
    private int task_id_downloading_file = 0 ;


    /**
     * Guards the removal of the current version's archive so it happens only on the first
     * CheckFileUpgrade call of this instance.
     */
    private boolean erase_old_file_on_start_up = false;
    /**
     * The countdown restarts at 3 * 60 * 60 = 10800 Trick calls after each periodic check and
     * after each finished download or extraction task.
     */
    private int default_count_for_check_file_upgrade = 3 * 60 * 60;
    public int count_for_check_file_upgrade = default_count_for_check_file_upgrade;

    /**
     * When set by setTaiwan, index 7 of the three drink image tables points at the
     * TaiwaneseMilkTea image instead of the ThaiTeaEspresso image.
     */
    public boolean is_have_taiwan = false ;
    public boolean flagGotoDisplay = false;

    /**
     * Reads the system display metrics to choose screen_type, then reads DeviceManager's
     * xml_enable flag.
     */
    public void UIManagerInit() {
        //check screen resolution
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        Log.v("UIMGR","System screen size " + width + " x " + height );

        if(width == 720) screen_type = 1 ;


        boolean nvending = DeviceManager.getInstance().xml_enable;

    }

    public boolean GetNewGUI(){
        return newgui ;
    }
    public void SetNewGUI(boolean e){
        newgui = e ;
    }

    public void CheckFileUpgrade() {

        // Cleared first, so if no new archive is found the id stays -1 and Trick does not poll an
        // old extraction.
        task_id_extract_file = -1 ;
        version_number = common.LoadKeyInt("/ui/version_number");
        if( version_number == 0 ){
            newgui = false ;
        }
        else{
            newgui = true ;
        }

        if(!erase_old_file_on_start_up) {
            erase_old_file_on_start_up = true ;
            // Runs a shell rm through common.sudo on ui_<current version>.tar.gz under
            // common.getPath().
            common.sudo("rm " + common.getPath() + "/ui_" + version_number + ".tar.gz");
        }

        next_version_number = version_number + 1 ;

        Log.v("UIMGR"," Check file ui_" + next_version_number + ".tar.gz" );
        // Only when ui_<version + 1>.tar.gz is present is an extraction command built and started;
        // ExeCmd returns the task id that Trick later polls.
        if ( common.checkFile("ui_" + next_version_number + ".tar.gz") ) {
            String str = DeviceManager.getInstance().getCommandForExtraceFile("","ui_" + next_version_number + ".tar.gz");

            task_id_extract_file = DeviceManager.getInstance().ExeCmd(str);
           Log.v("UIMGR", "Extract file UI " + task_id_extract_file + " str " + str );

        }

    }

    /**
     * Starts a download of ui_<next_version_number>.tar.gz and stores its task id for Trick; it
     * relies on CheckFileUpgrade having set next_version_number first, which Trick does by calling
     * the two in that order.
     */
    public void CheckRemoteFileUI(){

        String str_filename = "ui_" + next_version_number + ".tar.gz" ;

                String str = DeviceManager.getInstance().getCommandForDownloadOUT( str_filename ,  str_filename   );
                task_id_downloading_file =  DeviceManager.getInstance().ExeCmd(str);

        Log.v("UIMGR", "Check remote file " + str );

        // The task is polled here once right after it starts; its outcome is handled by Trick.
        DeviceManager.getInstance().CheckTaskDone(task_id_downloading_file);

    }


    /**
     * Each call handles any finished download, then any finished extraction, then steps the
     * countdown; because a successful download calls CheckFileUpgrade, the extraction id it starts
     * is picked up by a later call.
     */
    public void Trick() {


        if (task_id_downloading_file > 0) {
            if (DeviceManager.getInstance().CheckTaskDone(task_id_downloading_file)) {

                int ret = DeviceManager.getInstance().GetTaskReturnCode(task_id_downloading_file) ;
                Log.v("UIMGR", "Task return " + ret + " task_id_downloading_file " + task_id_downloading_file );

                // The task slot is reset once its return code has been read, before the result is
                // acted on.
                DeviceManager.getInstance().ResetTask(task_id_downloading_file);
                // Return code 0 means the archive arrived, so CheckFileUpgrade runs again and now
                // finds ui_<next>.tar.gz and starts extracting it.
                if(ret == 0){
                    CheckFileUpgrade();
                }
                task_id_downloading_file = -1  ;
                count_for_check_file_upgrade = default_count_for_check_file_upgrade;

            }

        }

        if (task_id_extract_file > 0) {

            if (DeviceManager.getInstance().CheckTaskDone(task_id_extract_file)) {

                int ret = DeviceManager.getInstance().GetTaskReturnCode(task_id_extract_file) ;
                Log.v("UIMGR", "Task return " + ret + " task_id_extract_file " + task_id_extract_file );

                DeviceManager.getInstance().ResetTask(task_id_extract_file);
                // Only an extraction that returns 0 requests the app restart; any other code is
                // written to the machine log and the current UI stays in place.
                if(ret == 0) {
                    DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_GOTO_RESTARTING_APP);
                }
                else{
                    LogMachine.getInstance().AddLog("UIMGR","Extract file fail. ret " + ret );
                }
                task_id_extract_file = -1  ;
                count_for_check_file_upgrade = default_count_for_check_file_upgrade;
            }

        }

        // The check runs only when the countdown is exactly 0 and getBreakTrick() is false.
        // Otherwise the counter is decremented while it is above 0.
        if(count_for_check_file_upgrade == 0 && DeviceManager.getInstance().getBreakTrick() == false) {
            count_for_check_file_upgrade = default_count_for_check_file_upgrade ;
            CheckFileUpgrade();
            CheckRemoteFileUI();
        }
        else if(count_for_check_file_upgrade > 0){
            count_for_check_file_upgrade -- ;
        }

    }

    /**
     * Builds common.getPath() + "/ui/" + filename; it does not check whether the file exists.
     */
    public String getFullPath(String filename){
        return common.getPath() + "/ui/" + filename;
    }

    /**
     * Returns the pressed (bp_) menu image path for a drink index; coffeeNum must be 0 to 15, or
     * the array lookup throws. For example, coffeeNum 2 with board_type 1 gives
     * .../page_01_choose_menu/bp_drinks_HotLatte.png.
     */
    public String getImageFileNameFixPRESS(int coffeeNum){
        String[] filename = new String[16];
        filename[1] = "bp_drinks_DoubleEspresso.png";

        filename[0] = "bp_drinks_HotAmericano.png";
        filename[2] = "bp_drinks_HotLatte.png";
        filename[3] = "bp_drinks_HotCappuccino.png";
        filename[4] = "bp_drinks_HotMilk.png";
        filename[5] = "bp_drinks_HotMocha.png";
        filename[6] = "bp_drinks_HotCocoa.png";
        filename[7] = "bp_drinks_IcedThaiTeaEspresso.png";
        filename[8] = "bp_drinks_IcedCappuccino.png";
        filename[9] = "bp_drinks_IcedAmericano.png";

        filename[10] = "bp_drinks_IcedLatte.png";
        filename[11] = "bp_drinks_IcedCappuccino.png";
        filename[12] = "bp_drinks_IcedMocha.png";
        filename[13] = "bp_drinks_IcedCocoa.png";
        filename[14] = "bp_drinks_IcedThaiTea.png";
        filename[15] = "bp_drinks_Ice.png";

        if(is_have_taiwan){
            filename[7] = "bp_drinks_IcedTaiwaneseMilkTea.png";
        }

        // The folder name has a space for other boards and an underscore for board_type 1, so the
        // same image file lives under two different directory names.
        String folder = "/mnt/sdcard/coffeevending/ui/page_01_choose menu/" ;
        if(DeviceManager.getInstance().board_type == 1){
            folder = "/storage/emulated/0/Android/data/com.tordenia.coffeemain/files/coffeevending/ui/page_01_choose_menu/";
        }
        return folder + filename[coffeeNum];
    }

    public void  setTaiwan(){
        is_have_taiwan = true ;
    }

    /**
     * Same index table as getImageFileNameFixPRESS but with the normal (bn_) images; indexes
     * outside 0 to 15 throw.
     */
    public String getImageFileNameFix(int coffeeNum){
        String[] filename = new String[16];
        filename[1] = "bn_drinks_DoubleEspresso.png";
        filename[0] = "bn_drinks_HotAmericano.png";
        filename[2] = "bn_drinks_HotLatte.png";
        filename[3] = "bn_drinks_HotCappuccino.png";
        filename[4] = "bn_drinks_HotMilk.png";
        filename[5] = "bn_drinks_HotMocha.png";
        filename[6] = "bn_drinks_HotCocoa.png";
        filename[7] = "bn_drinks_IcedThaiTeaEspresso.png";
        filename[8] = "bn_drinks_IcedCappuccino.png";

        filename[9] = "bn_drinks_IcedAmericano.png";

        filename[10] = "bn_drinks_IcedLatte.png";

        filename[11] = "bn_drinks_IcedCappuccino.png";

        filename[12] = "bn_drinks_IcedMocha.png";

        filename[13] = "bn_drinks_IcedCocoa.png";

        filename[14] = "bn_drinks_IcedThaiTea.png";
        filename[15] = "bn_drinks_Ice.png";

        if(is_have_taiwan){
            filename[7] = "bn_drinks_IcedTaiwaneseMilkTea.png";
        }

        String folder = "/mnt/sdcard/coffeevending/ui/page_01_choose menu/" ;
        if(DeviceManager.getInstance().board_type == 1){
            folder = "/storage/emulated/0/Android/data/com.tordenia.coffeemain/files/coffeevending/ui/page_01_choose_menu/";
        }
        return folder + filename[coffeeNum];
    }

    /**
     * Returns the drink picture shown on the additional-choices page, indexed like the two menu
     * image tables; the folder is page_02 instead of page_01.
     */
    public String getImageFileNameDrink(int coffeeNum){
        String[] filename = new String[16];
        filename[1] = "pic_additional_DoubleEspresso.png";

        filename[0] = "pic_additional_HotAmericano.png";
        filename[2] = "pic_additional_HotLatte.png";
        filename[3] = "pic_additional_HotCappuccino.png";
        filename[4] = "pic_additional_HotMilk.png" ;
        filename[5] = "pic_additional_HotMocha.png";
        filename[6] = "pic_additional_HotCocoa.png";
        filename[7] = "pic_additional_IcedThaiTeaEspresso.png";
        filename[8] = "pic_additional_IcedCappuccino.png";

        filename[9] = "pic_additional_IcedAmericano.png";

        filename[10] = "pic_additional_IcedLatte.png";
        filename[11] = "pic_additional_IcedCappuccino.png";
        filename[12] = "pic_additional_IcedMocha.png";
        filename[13] = "pic_additional_IcedCocoa.png";
        filename[14] = "pic_additional_IcedThaiTea.png";
        filename[15] = "pic_additional_Ice.png";

        if(is_have_taiwan){
            filename[7] = "pic_additional_IcedTaiwaneseMilkTea.png";
        }

        String folder = "/mnt/sdcard/coffeevending/ui/page_02_choose an additional/" ;
        if(DeviceManager.getInstance().board_type == 1){
            folder = "/storage/emulated/0/Android/data/com.tordenia.coffeemain/files/coffeevending/ui/page_02_choose_an_additional/";
        }
        return folder + filename[coffeeNum];
    }


    public String get_pic_ornament(){
        String filename = "pic_additional_ornament.png";
        String folder = "/mnt/sdcard/coffeevending/ui/page_02_choose an additional/" ;
        if(DeviceManager.getInstance().board_type == 1){
            folder = "/storage/emulated/0/Android/data/com.tordenia.coffeemain/files/coffeevending/ui/page_02_choose_an_additional/";
        }
        return folder + filename ;
    }

    /**
     * index 0 to 5 maps in order to 0%, 25%, 50%, 75%, 100% and 150% sweetness, the same order as
     * get_sweetened_text_eng and get_sweetened_text_thai; other values throw.
     */
    public String get_button_sweetness(int index){
        String[] filename = new String[6];
        filename[0] = "bn_additional_sweetness_0%.png"  ;
        filename[1] = "bn_additional_sweetness_25%.png"  ;
        filename[2] = "bn_additional_sweetness_50%.png"  ;
        filename[3] = "bn_additional_sweetness_75%.png"  ;
        filename[4] = "bn_additional_sweetness_100%.png"  ;
        filename[5] = "bn_additional_sweetness_150%.png"  ;

        String folder = "/mnt/sdcard/coffeevending/ui/page_02_choose an additional/" ;
        if(DeviceManager.getInstance().board_type == 1){
            folder = "/storage/emulated/0/Android/data/com.tordenia.coffeemain/files/coffeevending/ui/page_02_choose_an_additional/";
        }
        return folder + filename[index];
    }

    /**
     * Pressed (bp_) counterpart of get_button_sweetness with the same index range.
     */
    public String get_button_sweetness_press(int index){
        String[] filename = new String[6];
        filename[0] = "bp_additional_sweetness_0%.png"  ;
        filename[1] = "bp_additional_sweetness_25%.png"  ;
        filename[2] = "bp_additional_sweetness_50%.png"  ;
        filename[3] = "bp_additional_sweetness_75%.png"  ;
        filename[4] = "bp_additional_sweetness_100%.png"  ;
        filename[5] = "bp_additional_sweetness_150%.png"  ;

        String folder = "/mnt/sdcard/coffeevending/ui/page_02_choose an additional/" ;
        if(DeviceManager.getInstance().board_type == 1){
            folder = "/storage/emulated/0/Android/data/com.tordenia.coffeemain/files/coffeevending/ui/page_02_choose_an_additional/";
        }
        return folder + filename[index];
    }

    public String get_text_box(){
        String filename = "pic_additional_slot_price.png";
        String folder = "/mnt/sdcard/coffeevending/ui/page_02_choose an additional/" ;
        if(DeviceManager.getInstance().board_type == 1){
            folder = "/storage/emulated/0/Android/data/com.tordenia.coffeemain/files/coffeevending/ui/page_02_choose_an_additional/";
        }
        return folder + filename;
    }

    /**
     * press true selects the bp_ button image and false the bn_ one.
     */
    public String get_button_main(boolean press){
        String filename = "" ;
        if(press) filename = "bp_additional_button.png" ;
        else filename = "bn_additional_button.png" ;
        String folder = "/mnt/sdcard/coffeevending/ui/page_02_choose an additional/" ;
        if(DeviceManager.getInstance().board_type == 1){
            folder = "/storage/emulated/0/Android/data/com.tordenia.coffeemain/files/coffeevending/ui/page_02_choose_an_additional/";
        }
        return folder + filename;
    }

    /**
     * press true selects the checked box image and false the blank box.
     */
    public String get_checkbox(boolean press){
        String filename = "" ;
        if(press) filename = "bn_additional_box_check.png" ;
        else filename = "bn_additional_box_blank.png" ;
        String folder = "/mnt/sdcard/coffeevending/ui/page_02_choose an additional/" ;
        if(DeviceManager.getInstance().board_type == 1){
            folder = "/storage/emulated/0/Android/data/com.tordenia.coffeemain/files/coffeevending/ui/page_02_choose_an_additional/";
        }
        return folder + filename;
    }

    /**
     * press true selects bn_payment_blank.png and false bp_payment_blank.png, both from the
     * payment page folder.
     */
    public String get_tab(boolean press){
        String filename = "" ;
        if(press) filename = "bn_payment_blank.png" ;
        else filename = "bp_payment_blank.png" ;
        String folder = "/mnt/sdcard/coffeevending/ui/page_04_make a payment/" ;
        if(DeviceManager.getInstance().board_type == 1){
            folder = "/storage/emulated/0/Android/data/com.tordenia.coffeemain/files/coffeevending/ui/page_04_make_a_payment/";
        }
        return folder + filename;
    }

    /**
     * The caller gives the whole file name; only the loading page folder is added.
     */
    public String get_loading_gif(String filename){
        String folder = "/mnt/sdcard/coffeevending/ui/page_05_loading/" ;
        if(DeviceManager.getInstance().board_type == 1){
            folder = "/storage/emulated/0/Android/data/com.tordenia.coffeemain/files/coffeevending/ui/page_05_loading/";
        }
        return folder + filename;
    }

    /**
     * Sweetness labels in the same 0 to 5 order as the sweetness buttons; any other index returns
     * an empty string rather than throwing.
     */
    public String get_sweetened_text_eng(int index){
        String  text = "" ;
        switch(index){
            case 0: text = "sugar free" ; break ;
            case 1: text = "less sweet"  ; break ;
            case 2: text = "sweet" ; break ;
            case 3: text = "very sweet" ; break ;
            case 4: text = "super sweet" ; break ;
            case 5: text = "extremely sweet" ; break ;
        }
        return text ;
    }

    /**
     * Thai labels for the same indexes as get_sweetened_text_eng; an index outside 0 to 5 returns
     * an empty string.
     */
    public String get_sweetened_text_thai(int index){
        String  text = "" ;
        switch(index){
            case 0: text = "ไม่หวาน" ; break ;
            case 1: text = "หวานน้อย"  ; break ;
            case 2: text = "หวานพอดี" ; break ;
            case 3: text = "หวานมาก" ; break ;
            case 4: text = "หวานเวอร์" ; break ;
            case 5: text = "หวานสามโลก" ; break ;
        }
        return text ;
    }


    /**
     * The payment page image getters each return one fixed file name under the payment folder
     * chosen by board_type.
     */
    public String get_text_box_payment_icon(){
        String filename = "pic_payment_change.png";
        String folder = "/mnt/sdcard/coffeevending/ui/page_04_make a payment/" ;
        if(DeviceManager.getInstance().board_type == 1){
            folder = "/storage/emulated/0/Android/data/com.tordenia.coffeemain/files/coffeevending/ui/page_04_make_a_payment/";
        }
        return folder + filename;
    }

    public String get_text_box_payment_qr_wait(){
        String filename = "pic_payment_loading.png";
        String folder = "/mnt/sdcard/coffeevending/ui/page_04_make a payment/" ;
        if(DeviceManager.getInstance().board_type == 1){
            folder = "/storage/emulated/0/Android/data/com.tordenia.coffeemain/files/coffeevending/ui/page_04_make_a_payment/";
        }
        return folder + filename;
    }

    public String get_text_box_payment_qr_logo(){
        // This file name contains a space, so the returned path has a space in it for both board
        // types.
        String filename = "BG_payment_QR Code.png";
        String folder = "/mnt/sdcard/coffeevending/ui/page_04_make a payment/" ;
        if(DeviceManager.getInstance().board_type == 1){
            folder = "/storage/emulated/0/Android/data/com.tordenia.coffeemain/files/coffeevending/ui/page_04_make_a_payment/";
        }
        return folder + filename;
    }

    public void Resize(String srcfn , String desfn , int w , int h  ){
    }
}
