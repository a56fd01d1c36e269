/*
 * Keeps a static snapshot of each material's remaining amount and later turns any drop against it
 * into a refill record for the server. Stamp_LastRemain takes the snapshot and the user name.
 * Diff_LastRemain_and_UpdateServer compares a fresh reading with the snapshot by list position,
 * marks each drop, and submits through VendingRefill.PrepareCoffeeRefill, uploading only when that
 * reports a change; it then clears or re-stamps. All state is static, so every caller shares one
 * snapshot. UploadRemoveSoda does not use the snapshot; it zeroes the soda materials in a single
 * submission.
 */
package com.tordenia.coffeemain;

import com.tordenia.forthlib.Recipe;

import java.util.ArrayList;

public class VendingRemove
{
    public final static String TAG = "VendingRemove";
    public final static String VERSION = "1.0.1";

    /**
     * Captured at stamp time, so a later diff is sent under the name read then, not at diff time.
     */
    private static String USERNAME;

    /**
     * An empty list means no stamp is active, and the next diff only re-stamps or clears.
     */
    private static ArrayList<VendingRefillMaterial> last_remain = new ArrayList<VendingRefillMaterial>();

    public static void Stamp_LastRemain(){
        PrintDebug(String.format("Stamp_LastRemain()"));

        USERNAME = MainMenu.PrivateTag;

        VendingRefillMaterialConfig mat_config = new VendingRefillMaterialConfig("");
        ArrayList<VendingRefillMaterial> material_list = mat_config.GetMaterialList_WithRemain();

        // Set once any item has a positive volume; a snapshot in which every volume is zero or
        // below is discarded, leaving a later diff nothing to compare.
        boolean remain_ready = false;

        Clear_LastRemain();

        last_remain = new ArrayList<VendingRefillMaterial>();
        for(VendingRefillMaterial item : material_list){
            last_remain.add(item);

            if(item.volume > 0)
                remain_ready = true;
        }

        if(!remain_ready){
            String log = String.format("Update_LastRemain(): all remain = 0");
            PrintLog(log);

            Clear_LastRemain();
            return;
        }
    }

    private static void Clear_LastRemain(){
        if(last_remain != null){
            last_remain.clear();
        }
    }

    private static boolean Is_LastRemain(){
        return last_remain != null && last_remain.size() > 0;
    }

    public static void Diff_LastRemain_and_UpdateServer(boolean clear){
        PrintDebug(String.format("Diff_LastRemain_and_UpdateServer(clear=%s)", clear));

        if(Is_LastRemain()){
            VendingRefillMaterialConfig mat_config = new VendingRefillMaterialConfig("");
            ArrayList<VendingRefillMaterial> material_list = mat_config.GetMaterialList_WithRemain();
            ArrayList< VendingRefillMaterial > current_remain = new ArrayList<VendingRefillMaterial>();

            for(VendingRefillMaterial item : material_list){
                current_remain.add(item);
            }

            // A size mismatch skips the diff and goes straight to the clear or re-stamp, so the old
            // snapshot is replaced.
            if(last_remain.size() != current_remain.size()){
                String log = String.format("Check_LastRemain(): Size is not match");
                PrintLog(log);

                if(clear)
                    Clear_LastRemain();
                else
                    Stamp_LastRemain();
                return;
            }

            // Items are paired by index, so both lists must come back in the same order; material
            // IDs are only logged, not compared. A drop, for example from 500 to 320, writes 320
            // into the snapshot item's volume and sets state 1. A rise is only logged, and an
            // equal value leaves the item as it was.
            for(int index = 0; index < last_remain.size(); index++){
                VendingRefillMaterial last_remain_item = last_remain.get(index);
                int last_remain_mat_id = last_remain_item.GetMaterialID();
                float last_remain_value = last_remain_item.GetRemainingMachine();

                VendingRefillMaterial current_remain_item = current_remain.get(index);
                int current_remain_mat_id = current_remain_item.GetMaterialID();
                float current_remain_value = current_remain_item.GetRemainingMachine();

                if(last_remain_value > current_remain_value){
                    last_remain_item.volume = current_remain_value;
                    last_remain_item.state = 1;
                    last_remain.set(index, last_remain_item);

                    String log = String.format("Check_LastRemain(): last_remain(%d,%s) > current_remain(%d,%s)",
                            last_remain_mat_id, VendingRefillMaterial.CleanFloat(last_remain_value),
                            current_remain_mat_id, VendingRefillMaterial.CleanFloat(current_remain_value)
                    );
                    PrintDebug(log);
                } else if(last_remain_value != current_remain_value){
                    String log = String.format("!!!ERROR Check_LastRemain(): last_remain(%d,%s) < current_remain(%d,%s)",
                            last_remain_mat_id, VendingRefillMaterial.CleanFloat(last_remain_value),
                            current_remain_mat_id, VendingRefillMaterial.CleanFloat(current_remain_value)
                    );
                    PrintLog(log);
                }
            }

            // The whole snapshot is submitted, changed items or not; the upload with refill option
            // 4 runs only when PrepareCoffeeRefill returns true.
            boolean modify = VendingRefill.PrepareCoffeeRefill("VendingRemove", last_remain, USERNAME, false, false);
            if(modify){
                PrintDebug(String.format("Upload success"));
                Recipe.getInstance().GetMaterial().UploadRefill(USERNAME, VendingRefill.GetRefillOption(4, ""), "", "");
            } else{
                PrintDebug(String.format("Nothing changes"));
            }
        }

        // Runs whether or not a snapshot existed: clear=true ends tracking, and false starts a new
        // snapshot from the current reading.
        if(clear)
            Clear_LastRemain();
        else
            Stamp_LastRemain();
    }

    public static void Print_LastRemain(){
        PrintDebug(String.format("Print_LastRemain()"));

        for(int index = 0; index < last_remain.size(); index++){
            print_debug_material(last_remain.get(index), "");
        }
    }

    /**
     * remain_machine prints the item's volume field, with GetRemainingMachine in brackets; after a
     * diff the two differ for items marked as drops.
     */
    private static void print_debug_material(VendingRefillMaterial item, String tag){
        PrintDebug(String.format("%s%6d: %10s code=%13s remain_machine=%6s(%6s) sub_stock=%5s name=%s",
                tag, item.GetMaterialID(), item.GetChannelName(false), item.GetMaterialCode(),
                VendingRefillMaterial.PrintFloat(item.volume), VendingRefillMaterial.PrintFloat(item.GetRemainingMachine()),
                item.GetSubStock(), item.GetMaterialName()));
    }

    public static void UploadRemoveSoda(String who){
        VendingRefillMaterialConfig mat_config = new VendingRefillMaterialConfig("");
        ArrayList<VendingRefillMaterial> material_list = mat_config.GetMaterialList_WithRemain();
        ArrayList< VendingRefillMaterial > current_remain = new ArrayList<VendingRefillMaterial>();

        for(VendingRefillMaterial item : material_list){
            current_remain.add(item);
        }

        for(int index = 0; index < current_remain.size(); index++){
            VendingRefillMaterial current_remain_item = current_remain.get(index);
            current_remain_item.GetMaterialID();
            current_remain_item.GetRemainingMachine();

            // Only SODA items change, getting volume 0, begin_zero set and state 1; all other
            // items go to PrepareCoffeeRefill as read.
            if(current_remain_item.GetMaterialType() == VendingRefillMaterial.Type.SODA) {
                current_remain_item.volume = 0;
                current_remain_item.begin_zero = true;
                current_remain_item.state = 1;
                current_remain.set(index, current_remain_item);
            }
        }

        // Unlike the diff, this passes true as the fourth argument and uses the caller's name
        // instead of the stamped user.
        boolean modify = VendingRefill.PrepareCoffeeRefill("VendingRemove", current_remain, who, true, false);
        if(modify){
            PrintDebug(String.format("Upload success (UploadRemoveSoda)"));
            Recipe.getInstance().GetMaterial().UploadRefill(who, VendingRefill.GetRefillOption(4, ""), "", "");
        } else{
            PrintDebug(String.format("Nothing changes (UploadRemoveSoda)"));
        }
    }

    private static void PrintDebug(String str){
        VendingRefillUtil.PrintDebug("["+TAG+"] "+str);
    }

    private static void PrintLog(String str){
        VendingRefillUtil.PrintLog("["+TAG+"] "+str);
    }
}
