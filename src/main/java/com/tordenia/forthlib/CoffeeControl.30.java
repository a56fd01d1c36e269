package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.coffeemain.RecipeDrinkNewSetting;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;

public class CoffeeControl implements ParserCallback.SerialReturn {
    private SerialMgr serial_mgr = null;
    public static Material.materialInfo save_mat_cup = null;
    private backEndService.MACHINE_ERROR_CODE[] anthor_code_list;

    public backEndService.MACHINE_ERROR_CODE[] machine_error_code_ignore;
    public int count_down_for_fail_cup = 0;

    class record_stock_data {
        public int mat_id;
        public float value;
        public String ch_name;
        public boolean flag_proccesed;
    }

    private record_stock_data[] record_list_8b;
    private record_stock_data[] record_list_a1;
    private String record_weight_data;
    public float[] bean_weight_slot = null;
    public boolean was_make_epresso = false;
    private int espresso_water_record = 0;
    public int save_channel_count_online;
    public boolean adjust_result = false;
    private int count_retry_91 = 0;
    private byte[] dat_91;
    public boolean noti_92 = false;

    public boolean ignore_tower_error;
    public boolean ignore_coffee_error;
    public boolean ignore_ice_error;
    public boolean stock_list_got_order_blender = false;

    private String str_cmd;
    private String str_clear_error_code_version2;
    public static boolean enable_order_id_in_payload = false;

    private int arcdegree;

    public class order_buffer {
        public int len;
        public byte[] data = new byte[60];

        public String getByte() {
            // Only the first len bytes are shown; the rest of the 60-byte buffer is left out.
            byte[] dt = new byte[this.len];

            System.arraycopy(this.data, 0, dt, 0, this.len);
            return common.bytesToHexWith(dt);
        }
    }

    public Material.materialInfo get_save_mat_cup() {
        return save_mat_cup;
    }

    public enum GRINDER_ROTATION_STEP {
        GRINDER_ROTATION_STEP_360,
        GRINDER_ROTATION_STEP_180,
        GRINDER_ROTATION_STEP_90,
        GRINDER_ROTATION_STEP_45,
        GRINDER_ROTATION_STEP_1
    }

    private int last_degree_request = 0;

    private int[] __espress_time_msec;
    private int[] __espress_all_time_msec;
    private int __espresso_brewtime_msec = 0;
    private boolean flag_esp_time_process = false;

    public class payload_page {
        public byte[] page;
        public int len;
        public int start;

        public void SetMaxPage(int n) {
            page[1] = (byte) n;
        }

        public payload_page(int page_no) {
            page = new byte[byte_per_page];
            // Byte 0 is the 1-based page number and byte 1 the total page count, set later by
            // SetMaxPage, so data starts at len 2.
            page[0] = (byte) page_no;
            len = 2;
        }

        public String getByte() {
            byte[] dt = new byte[len];

            System.arraycopy(this.page, 0, dt, 0, len);
            return common.bytesToHexWith(dt);
        }


        public boolean AddData(byte[] adddata, int l) {
            // A page holds at most byte_per_page - 2 bytes, header included. An order that would
            // pass that limit is refused whole, and the page stays unchanged.
            if (this.len + l <= (byte_per_page - 2)) {
                System.arraycopy(adddata, 0, page, this.len, l);
                this.len += l;
                return true;
            } else
                return false;
        }
    }

    private payload_page[] page_buf;
    private order_buffer[] order_list;
    private boolean pack_protect_door = false;
    private int current_order_id;
    private boolean pack_status_ok = false;
    private int powder_slot_pay_timeout = 0;
    private boolean capture_pay_timeout_flag = false;
    private boolean __have_pay_lid_order = false;
    private int current_max_page;
    private int current_send_idx_page;   // send idx
    private boolean send_94 = false;
    private int TID_FOR_CMD;
    private boolean ack_94 = false;
    public boolean BrewWithOrderClean = false;
    private boolean smd_send_complete = false;
    private int water_clean_smd = 0;
    private byte[] dat_smd_94;
    private int len_smd_94;
    private int count_down_smd_94 = 0;

    public BREWER_STAGE_ENUM SingleMakeDrinkPrepare(Recipe.recipes rp_brew) {

        // Pages, order buffers and timing arrays are allocated fresh on every call.
        page_buf = new payload_page[4];
        pack_status_ok = false;

        Log.v("CFE-SMD", "SingleMakeDrinkPrepare");

        stock_list_got_order_blender = false;

        __espress_time_msec = new int[12];
        __espress_all_time_msec = new int[12];
        flag_esp_time_process = false;

        BrewWithOrderClean = false;
        smd_send_complete = false;
        water_clean_smd = 0;
        ignore_ice_error = ignore_coffee_error = ignore_tower_error = true;
        save_channel_count_online = -1;
        espresso_water_record = 0;
        count_down_for_fail_cup = 0;
        powder_slot_pay_timeout = 0;
        capture_pay_timeout_flag = false;
        __have_pay_lid_order = false;

        cancel_door_lid();
        str_cmd = "";
        str_clear_error_code_version2 = "";

        // The ignore list is reset only when enable_pay_channel_backup is set; otherwise the
        // earlier list stays.
        if (DeviceManager.enable_pay_channel_backup) {
            machine_error_code_ignore = new backEndService.MACHINE_ERROR_CODE[8];
            for (int i = 0; i < machine_error_code_ignore.length; i++) {
                machine_error_code_ignore[i] = backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
            }
        }

        try {
            order_list = new order_buffer[32];

            int idx = 0;
            for (int i = 0; i < order_list.length; i++) {
                order_list[i] = new order_buffer();
            }

            pack_protect_door = true;

            LogMachine.getInstance().AddLog("CFE-SMD", "Pack " + rp_brew.otherName + " SIZE=" + rp_brew.getListCount());
            for (int i = 0; i < rp_brew.getListCount(); i++) {
                LogMachine.getInstance().AddLog("CFE-SMD", "#### i=" + i + " idx=" + idx + " matid=" + rp_brew.getListNoId(i).materialPathID);
                // PackPayLoad returns the number of order slots it filled. It returns -1 for a
                // packing error, -10 when the arm is not ready and -11 for an item that adds
                // nothing, and idx moves only on a positive count.
                int ret = PackPayLoad(order_list, idx, rp_brew.getListNoId(i), rp_brew);
                LogMachine.getInstance().AddLog("CFE-SMD", "ret=" + ret);
                // An early return leaves pack_status_ok false and page_buf with no pages.
                if (ret == -1) {
                    LogMachine.getInstance().AddLog("CFE-SMD", "Error " + i + " idx=" + idx + " matid=" + rp_brew.getListNoId(i).materialPathID);
                    return BREWER_STAGE_ENUM.BREWER_SMD_PACK_ERROR;
                } else if (ret == -10) {
                    LogMachine.getInstance().AddLog("CFE-SMD", "Arm not ready");
                    return BREWER_STAGE_ENUM.BREWER_SMD_PACK_RETRY;
                } else if (ret == -11) {
                    LogMachine.getInstance().AddLog("CFE-SMD", "ignore");
                } else
                    idx += ret;
                Log.v("CFE-SMD", "**** i=" + i + " idx=" + idx);
            }
            Log.v("CFE-SMD", "last idx = " + idx);

            for (int i = 0; i < order_list.length; i++) {
                if (order_list[i].len > 0)
                    Log.v("CFE-SMD", "i=" + i + "  " + order_list[i].getByte());
            }
            int max_page = 0;
            int index = 0;

            boolean finish_page = false;
            // Every started page counts; a page ends when it is full, the orders run out or an empty order is met
            for (int j = 0; j < page_buf.length && !finish_page; j++) {
                LogMachine.getInstance().AddLog("CFE-SMD", "PAGE i=" + j + "  " + "page");
                page_buf[j] = new payload_page(j + 1);
                for (int i = index; i < order_list.length; i++) {
                    // index stays on the order that did not fit, so the next page starts with that
                    // order instead of skipping it.
                    index = i;
                    if (order_list[i].len > 0) {
                        Log.v("CFE-SMD", "PAGE i=" + i + "  " + "PACK");
                        if (page_buf[j].AddData(order_list[i].data, order_list[i].len) == true)
                            Log.v("CFE-SMD", "PAGE i=" + i + "  " + "====" + " OK");
                        else {
                            Log.v("CFE-SMD", "PAGE i=" + i + "  " + "====" + " Next page");
                            break;
                        }
                    } else {
                        finish_page = true;
                        break;
                    }
                }
                // At most page_buf.length pages are built, and orders still left after the last
                // page are not packed.
                max_page++;
            }
            LogMachine.getInstance().AddLog("CFE-SMD", "PAGE MAX=" + max_page + " ");
            for (int j = 0; j < max_page; j++) {
                // The page count is known only once filling ends, so byte 1 of every page is
                // written afterwards. An empty recipe still yields one page that holds only its
                // two header bytes.
                page_buf[j].SetMaxPage(max_page);
                LogMachine.getInstance().AddLog("CFE-SMD", "PAGE=" + j + " " + "LEN=" + page_buf[j].len + " { " + page_buf[j].getByte() + " }");
            }
            current_max_page = max_page;
            pack_status_ok = true;
            return BREWER_STAGE_ENUM.BREWER_SMD_PACK_OK;
        } catch (NullPointerException nex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(nex));
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        LogMachine.getInstance().AddLog("CFE-SMD", "Pack error.");
        return BREWER_STAGE_ENUM.BREWER_SMD_PACK_ERROR2;
    }


    public void BeginSingleMakeDrink(int order_id) {
        ack_94 = false;
        TID_FOR_CMD = getTID();
        current_send_idx_page = 0;

        // When the order id is off, current_order_id keeps its earlier value and the frame carries
        // no order id.
        if (enable_order_id_in_payload) {
            LogMachine.getInstance().AddLog("CTR-SMD", "OrderID enable send order-id=" + order_id);
            current_order_id = order_id;
        }

        SendSMD94(order_id);
    }

    private int page_send_save;
    private int tid_send_save;

    private void SendSMD94(int order_id) {
        ack_94 = false;
        send_94 = true;
        if (current_send_idx_page >= 0 && current_send_idx_page <= 6 && page_buf[current_send_idx_page] != null) {
            int idx_p = 2;
            int len_94 = 2;
            byte[] dat = new byte[60];
            if (enable_order_id_in_payload)
                dat = new byte[62];
            dat[0] = (byte) 0x94;
            // The TID is advanced before it is written, so the frame carries the new TID and
            // tid_send_save records that same value for matching the reply.
            NextTID("C94");

            if (enable_order_id_in_payload) {
                common.shortToByteArray(order_id, dat, 1);
                idx_p = 4;
                len_94 = 4;
                LogMachine.getInstance().AddLog("CTR-SMD", "====> " + order_id);
                dat[3] = (byte) getTID();
            } else {
                LogMachine.getInstance().AddLog("CTR-SMD", "==> disable orderID");
                dat[1] = (byte) getTID();
            }

            LogMachine.getInstance().AddLog("CFE-SMD", "==> Send TID=" + getTID() + " idx=" + current_send_idx_page + " len=" +
                    (page_buf[current_send_idx_page].len + 2) + " idx_p=" + idx_p +
                    " SIM=" + DeviceManager.getInstance().IsSimulation());
            // The page goes in after the frame header, at offset 2, or at offset 4 when the order
            // id takes bytes 1 and 2. A page of len 10 makes a frame of 12 bytes, or 14 with the
            // order id.
            System.arraycopy(page_buf[current_send_idx_page].page, 0, dat, idx_p, page_buf[current_send_idx_page].len);
            len_94 += page_buf[current_send_idx_page].len;

            tid_send_save = getTID();
            // dat[idx_p] is the page's first byte, its 1-based page number, which the reply has to
            // echo back.
            page_send_save = dat[idx_p];
            // In simulation the frame is only logged: nothing is sent and no countdown starts.
            if (DeviceManager.getInstance().IsSimulation() == true) {
                byte[] tmp = new byte[len_94];
                System.arraycopy(dat, 0, tmp, 0, len_94);
                LogMachine.getInstance().LogMon("CFE-SMD", "SIM Send " + common.bytesToHexWith(tmp));
            } else {
                byte[] tmpPrint = new byte[len_94];
                System.arraycopy(dat, 0, tmpPrint, 0, len_94);
                LogMachine.getInstance().LogMon("CFE-SMD", "SIM Send " + common.bytesToHexWith(tmpPrint));
                LogMachine.getInstance().AddLog("CFE-SMD", "==> Send Page =" +
                        (int) dat[2] + "/" + (int) dat[3] + " len=" + len_94);
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len_94); // Send Data
                count_down_smd_94 = 5;  // for hold .. timeout
                dat_smd_94 = dat;
                len_smd_94 = len_94;
            }
        } else {
            LogMachine.getInstance().AddLog("CFE-SMD", "==> Send Error " + current_send_idx_page + "," + page_buf[current_send_idx_page]);
            for (int i = 0; i < page_buf.length; i++)
                Log.v("CFE-SMD", "############ " + current_send_idx_page + "," + page_buf[current_send_idx_page]);
        }
    }

    private void SendNextPage(int tid, int idx) {
        LogMachine.getInstance().AddLog("CFE-SMD", "SendNextPage[" + tid + "][" + idx + "]" + " [" + current_order_id + "]");
        if (idx > 0) {
            if (tid == tid_send_save) {
                if (idx == page_send_save) {
                    // Page numbers are 1-based and the index is 0-based, so the reply for the page
                    // just sent has idx equal to current_send_idx_page + 1. A reply that fails any
                    // of the three checks is only logged, and nothing further is sent.
                    if (idx == current_send_idx_page + 1) {
                        current_send_idx_page++;
                        if (current_send_idx_page < page_buf.length) {
                            // Pages past max_page stay null, so after the last page nothing more
                            // is sent and SendFinish sees the index reach current_max_page.
                            if (page_buf[current_send_idx_page] != null)
                                SendSMD94(current_order_id);
                        } else
                            LogMachine.getInstance().AddLog("CFE-SMD", "SEND ERROR " + current_send_idx_page);
                    } else
                        LogMachine.getInstance().AddLog("CFE-SMD", "SEND ERROR idx. match " + idx + "<>" + current_send_idx_page);
                } else
                    LogMachine.getInstance().AddLog("CFE-SMD", "SEND ERROR idx match " + idx + "<>" + page_send_save);
            } else
                LogMachine.getInstance().AddLog("CFE-SMD", "SEND ERROR tid not match " + tid + "<>" + tid_send_save);
        } else {
            // A reply with idx of zero or less moves to the next page without any TID or page
            // check.
            current_send_idx_page++;
            if (current_send_idx_page < page_buf.length) {
                if (page_buf[current_send_idx_page] != null)
                    SendSMD94(current_order_id);
            } else
                LogMachine.getInstance().AddLog("CFE-SMD", "SEND ERROR " + current_send_idx_page);
        }
    }

    public boolean SendFinish() {
        LogMachine.getInstance().AddLog("CFE-SMD", "->SEND St curr=" + current_send_idx_page + " max=" + current_max_page + " ack=" + ack_94 + " [" + smd_send_complete + "]");
        // smd_send_complete is a one-shot flag that is cleared as soon as it is reported.
        if (smd_send_complete == true) {
            smd_send_complete = false;
            return true;
        } else if (current_send_idx_page >= current_max_page && ack_94 == true) {
            send_94 = false;
            ack_94 = false;
            return true;
        } else if (DeviceManager.getInstance().IsSimulation() == true) {
            current_send_idx_page++;
            SendSMD94(current_order_id);
            ack_94 = true;
            return false;
        }
        return false;
    }

    public void TestSMD(String pd) {
        RecipeDrinkNewSetting.ontop = new Recipe.recipes[6];

        DeviceManager.getInstance().rps_brew_test = Recipe.getInstance().getDataWithProductCode(pd, Recipe.RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
        if (DeviceManager.getInstance().rps_brew_test != null) {
            SetCurrentRecipeToMake(DeviceManager.getInstance().rps_brew_test, RecipeDrinkNewSetting.ontop, "TEST SMD");
            SingleMakeDrinkPrepare(GetCurrentRecipeBrew());
        } else
            Log.v("CFE-SMD", "not found product-code=" + pd);
    }

    public void GrinderAdjust(boolean clockwise, GRINDER_ROTATION_STEP Step, int count, String by) {
        byte[] dt = new byte[4];

        dt[0] = (byte) 0x91;

        // The step code in byte 1 runs from 1 to 5, going from 360 degrees down to 1 degree.
        switch (Step) {
            case GRINDER_ROTATION_STEP_360:
                last_degree_request = 360;
                dt[1] = 1;
                break;
            case GRINDER_ROTATION_STEP_180:
                last_degree_request = 180;
                dt[1] = 2;
                break;
            case GRINDER_ROTATION_STEP_90:
                last_degree_request = 90;
                dt[1] = 3;
                break;
            case GRINDER_ROTATION_STEP_45:
                last_degree_request = 45;
                dt[1] = 4;
                break;
            case GRINDER_ROTATION_STEP_1:
                last_degree_request = 1;
                dt[1] = 5;
                break;
        }

        // The stored angle is signed and clockwise gives a negative value, so a clockwise
        // 90-degree step keeps -90.
        if (clockwise == false)
            last_degree_request *= 1;
        else
            last_degree_request *= -1;

        // Both results are cleared before sending so that a reply from an earlier adjustment is
        // not read as this one.
        adjust_result = false;
        noti_92 = false;
        if (clockwise)
            dt[2] = 1;
        else
            dt[2] = 2;
        // count is sent as one byte, so values above 255 keep only the low 8 bits; for example,
        // 300 goes out as 44.
        dt[3] = (byte) count;
        DeviceManager.getInstance().StatusLog("GD" + dt[2] + ":S" + dt[1]);

        LogMachine.getInstance().AddLog("CFE-GDR", "GrinderAdjust clock=" + clockwise + " step=" + Step + " count=" + count + " by=" + by);
        LogMachine.getInstance().VendingLog("CFE-GDR", "GrinderAdjust clock=" + clockwise + " step=" + Step + " count=" + count + " by=" + by);
        dat_91 = dt;
        count_retry_91 = 2;
        serial_mgr.dlp_api.dlp_send(serial_mgr, dt, dt.length);
    }

    public void SetGrinderStart() {
        // The current position becomes zero and is saved at once with SaveFlash.
        arcdegree = 0;
        LogMachine.getInstance().VendingLog("CFE-GRD", "Grinder Set zero !!!");
        SaveFlash();
    }

    private void GetLastTID() {
        byte[] dt = new byte[5];

        dt[0] = (byte) 0x93;
        LogMachine.getInstance().AddLog("CFE-CTL", "Get last TID");
        // Only the command byte is sent, and the rest of the buffer goes unused.
        serial_mgr.dlp_api.dlp_send(serial_mgr, dt, 1);
    }

    private void GetLastTIDNotify() {
        byte[] dt = new byte[5];

        dt[0] = (byte) 0xA9;
        LogMachine.getInstance().AddLog("CFE-CTL", "Get last TID A9");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dt, 1);
    }

    public void ClearErrorTextAll() {
        for (int i = 0; i < anthor_code_list.length; i++)
            anthor_code_list[i] = backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
    }

    public void SetErrorCode(int m, backEndService.MACHINE_ERROR_CODE merror) {
        LogMachine.getInstance().LogMonitor("ERR", " idx=" + m + " code=" + merror);
        // m is not checked and must be a valid index into anthor_code_list.
        anthor_code_list[m] = merror;
    }

    public backEndService.MACHINE_ERROR_CODE GetErrorCode(int m) {
        LogMachine.getInstance().LogMonitor("ERR", " idx=" + m);
        return anthor_code_list[m];
    }

    /**
     * Returns the entry for mat_id, creating it in the first free slot. It returns null once all
     * max_order slots hold other ids, so callers must check for null.
     */
    private record_stock_data get_record_list(int mat_id) {
        for (int i = 0; i < record_list_8b.length; i++) {
            if (record_list_8b[i] != null && record_list_8b[i].mat_id == mat_id)
                return record_list_8b[i];
        }

        for (int i = 0; i < record_list_8b.length; i++) {
            if (record_list_8b[i] == null) {
                record_list_8b[i] = new record_stock_data();
                record_list_8b[i].mat_id = mat_id;
                return record_list_8b[i];
            }
        }

        LogMachine.getInstance().AddLog("CFE-REC", "Record! get_record_list " + mat_id + " not found");
        return null;
    }

    private record_stock_data get_record_list_a1(int mat_id) {
        for (int i = 0; i < record_list_a1.length; i++) {
            if (record_list_a1[i] != null && record_list_a1[i].mat_id == mat_id)
                return record_list_a1[i];
        }

        for (int i = 0; i < record_list_a1.length; i++) {
            if (record_list_a1[i] == null) {
                record_list_a1[i] = new record_stock_data();
                record_list_a1[i].mat_id = mat_id;
                return record_list_a1[i];
            }
        }

        LogMachine.getInstance().AddLog("CFE-REC", "Record2 get_record_list " + mat_id + " not found");
        return null;
    }

    public void ResetWeightRecordData() {
        record_weight_data = "";
        // Old records are dropped rather than cleared, so every mat_id gets a fresh entry after
        // this call.
        record_list_8b = new record_stock_data[RecipeDrinkNewSetting.max_order];
        record_list_a1 = new record_stock_data[RecipeDrinkNewSetting.max_order];

        // Bean weights for each slot start at zero.
        bean_weight_slot = new float[HardwareChannel.MAX_CAN_HAVE_BEAN_SLOT];
        was_make_epresso = false;
        __espresso_brewtime_msec = 0;

        __init_record_data_a0();
    }
}
