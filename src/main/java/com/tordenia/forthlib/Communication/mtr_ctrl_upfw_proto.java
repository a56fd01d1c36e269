/*
 * Packs and parses the messages of a request and response exchange with a board: version bytes, a
 * board type byte, a reset, numbered data lines and a closing message. Each pack method clears the
 * output buffer and appends a command byte followed by its fields in order, growing
 * upfw_proto_buf_t through its raw array and len count. Each parse method reads its fields from
 * index 0 of the array it is given, so callers pass the bytes after the command byte. The class
 * keeps no state between calls.
 */
package com.tordenia.forthlib.Communication;

import java.util.Arrays;

public class mtr_ctrl_upfw_proto {

    /**
     * These are the offsets in a packed message: the command byte first, then the fields, which is
     * where the parse methods' input begins.
     */
    public final static int UPFW_PROTO_INDEX_CMD = 0;
    public final static int UPFW_PROTO_INDEX_DATA = 1;

    /**
     * Several request and response codes share a value (0x0F, 0x13, 0x05), and 0x02 is both
     * _REQ_REPORT_BOARD_INFO_ and _RES_BOARD_INFO_. A received code can therefore only be read by
     * knowing which side sent it.
     */
    public final static int _REQ_BOARD_INFO_ = 0x01;

    public final static int _REQ_REPORT_BOARD_INFO_ = 0x02;
    public final static int _RES_REPORT_BOARD_INFO_ = 0x04;

    public final static int _RES_BOARD_INFO_ = 0x02;

    public final static int _REQ_BOARD_TYPE_ = 0x0F;
    public final static int _RES_BOARD_TYPE_ = 0x0F;
    public final static int _REQ_FIRMWARE_DONE_ = 0x13;
    public final static int _RES_FIRMWARE_DONE_ = 0x13;
    public final static int _REQ_FIRMWARE_LINE_ = 0x10;
    public final static int _RES_FIRMWARE_LINE_ = 0x11;
    public final static int _RES_FIRMWARE_LINE_EOF_ = 0x12;
    public final static int _REQ_RESET_ = 0x05;
    public final static int _RES_RESET_ = 0x05;

    /**
     * Stores n at position len and returns the new length; every other pack step builds on this.
     */
    public int upfw_proto_pack_unum_byte(upfw_proto_buf_t pbuf, byte n)
    {
        pbuf.raw[pbuf.len++] = n;
        return pbuf.len;
    }

    /**
     * Low byte first: 0x1234 is appended as 0x34 then 0x12.
     */
    public int upfw_proto_pack_u16num_littleendian(upfw_proto_buf_t pbuf, short n)
    {
        upfw_proto_pack_unum_byte(pbuf, (byte)((n >> 0) & 0xFF));
        upfw_proto_pack_unum_byte(pbuf, (byte)((n >> 8) & 0xFF));
        return pbuf.len;
    }

    /**
     * The masks stop sign extension of Java bytes, so 0x34, 0x12 gives 0x1234 and 0xFF, 0xFF gives
     * the short -1. It always reads exactly two bytes and returns 2 so callers can advance their
     * offset.
     */
    static int upfw_proto_parse_u16num_littleendian(byte[] pbuf, short[] u16_output)
    {
        short uint16_number = 0;
        int len = 0;
        uint16_number |= ((pbuf[len++] << 0) & 0x00FF);
        uint16_number |= ((pbuf[len++] << 8) & 0xFF00);
        u16_output[0] = uint16_number;

        return len;
    }

    public void upfw_proto_req_board_info_pack(upfw_proto_buf_t ptr_out)
    {
        ptr_out.clean();
        upfw_proto_pack_unum_byte(ptr_out, (byte) _REQ_BOARD_INFO_);
    }

    /**
     * The response carries the major then the minor version byte, the same layout as the two
     * report messages below but with a different code.
     */
    void upfw_proto_resp_board_info_pack(upfw_proto_app_ver_t b_info_in, upfw_proto_buf_t ptr_out)
    {
        ptr_out.clean();
        upfw_proto_pack_unum_byte(ptr_out, (byte) _RES_BOARD_INFO_);
        upfw_proto_pack_unum_byte(ptr_out, b_info_in.major_app_ver);
        upfw_proto_pack_unum_byte(ptr_out, b_info_in.minor_app_ver);
    }

    /**
     * Clears the output, then reads major from index 0 and minor from index 1; the two report
     * parse methods below read the same layout.
     */
    void upfw_proto_resp_board_info_parse(byte[] data_in, upfw_proto_app_ver_t b_info_out)
    {
        b_info_out.clean();
        int len = 0;
        b_info_out.major_app_ver = data_in[len++];
        b_info_out.minor_app_ver = data_in[len++];
    }


    public void upfw_proto_req_report_board_info_pack(upfw_proto_app_ver_t b_info_in, upfw_proto_buf_t ptr_out)
    {
        ptr_out.clean();
        upfw_proto_pack_unum_byte(ptr_out, (byte) _REQ_REPORT_BOARD_INFO_);
        upfw_proto_pack_unum_byte(ptr_out, b_info_in.major_app_ver);
        upfw_proto_pack_unum_byte(ptr_out, b_info_in.minor_app_ver);
    }

    public void upfw_proto_req_report_board_info_parse(byte[] data_in, upfw_proto_app_ver_t b_info_out)
    {
        b_info_out.clean();
        int len = 0;
        b_info_out.major_app_ver = data_in[len++];
        b_info_out.minor_app_ver = data_in[len++];
    }

    public void upfw_proto_resp_report_board_info_pack(upfw_proto_app_ver_t b_info_in, upfw_proto_buf_t ptr_out)
    {
        ptr_out.clean();
        upfw_proto_pack_unum_byte(ptr_out, (byte) _RES_REPORT_BOARD_INFO_);
        upfw_proto_pack_unum_byte(ptr_out, b_info_in.major_app_ver);
        upfw_proto_pack_unum_byte(ptr_out, b_info_in.minor_app_ver);
    }

    public void upfw_proto_resp_report_board_info_parse(byte[] data_in, upfw_proto_app_ver_t b_info_out)
    {
        b_info_out.clean();
        int len = 0;
        b_info_out.major_app_ver = data_in[len++];
        b_info_out.minor_app_ver = data_in[len++];
    }

    void upfw_proto_req_board_type_pack(upfw_proto_buf_t ptr_out)
    {
        ptr_out.clean();
        upfw_proto_pack_unum_byte(ptr_out, (byte) _REQ_BOARD_TYPE_);
    }

    void upfw_proto_resp_board_type_pack(upfw_proto_board_type_t board_type_in, upfw_proto_buf_t ptr_out)
    {
        ptr_out.clean();
        upfw_proto_pack_unum_byte(ptr_out, (byte) _RES_BOARD_TYPE_);
        upfw_proto_pack_unum_byte(ptr_out, board_type_in.board_type);
    }

    /**
     * Reads the single board type byte from index 0.
     */
    void upfw_proto_resp_board_type_parse(byte[] data_in, upfw_proto_board_type_t board_type_out)
    {
        board_type_out.clean();
        int len = 0;
        board_type_out.board_type = data_in[len++];
    }

    /**
     * Reset request and response are each a single code byte.
     */
    public void upfw_proto_req_reset_pack(upfw_proto_buf_t ptr_out)
    {
        ptr_out.clean();
        upfw_proto_pack_unum_byte(ptr_out, (byte) _REQ_RESET_);
    }

    void upfw_proto_resp_reset_pack(upfw_proto_buf_t ptr_out)
    {
        ptr_out.clean();
        upfw_proto_pack_unum_byte(ptr_out, (byte) _RES_RESET_);
    }

    /**
     * A request is 3 bytes: the code, then the line number with its low byte first.
     */
    void upfw_proto_req_dataline_pack(upfw_proto_num_dataline_t numline_in,upfw_proto_buf_t ptr_out)
    {
        ptr_out.clean();
        upfw_proto_pack_unum_byte(ptr_out, (byte) _REQ_FIRMWARE_LINE_);
        upfw_proto_pack_u16num_littleendian(ptr_out, numline_in.num_line);
    }

    void upfw_proto_req_dataline_parse(byte[] data_in, upfw_proto_num_dataline_t numline_out)
    {
        numline_out.clean();
        int len = 0;
        short[] u16_parse = new short[1];
        u16_parse[0] = 0;
        // Arrays.copyOfRange pads with zeros, so input shorter than two bytes yields zero for the
        // missing bytes instead of an error.
        len += upfw_proto_parse_u16num_littleendian(Arrays.copyOfRange(data_in, len, (len+2) ), u16_parse );
        numline_out.num_line = u16_parse[0];
    }

    /**
     * Here frame_data_in counts only the data bytes taken from data_fw, so the message is 3 +
     * frame_data_in bytes long.
     */
    void upfw_proto_resp_dataline_pack(upfw_proto_dataline_t numline_in, short frame_data_in, upfw_proto_buf_t ptr_out)
    {
        ptr_out.clean();
        upfw_proto_pack_unum_byte(ptr_out, (byte) _RES_FIRMWARE_LINE_);
        upfw_proto_pack_u16num_littleendian(ptr_out, numline_in.num_line);
        for(int len = 0;len<frame_data_in;len++)
        {
            upfw_proto_pack_unum_byte(ptr_out, numline_in.data_fw[len]);
        }
    }

    /**
     * Here frame_data_in counts the whole field area including the 2-byte line number, so
     * frame_data_in - 2 data bytes are copied. With 6, bytes 2 to 5 land in data_fw[0] to
     * data_fw[3], which differs from the pack method's count.
     */
    void upfw_proto_resp_dataline_parse(byte[] data_in, short frame_data_in, upfw_proto_dataline_t numline_out)
    {
        int i = 0;
        short index_start_s19 = 0;
        numline_out.clean();
        short[] u16_parse = new short[1];
        int len = 0;
        u16_parse[0] = 0;
        len += upfw_proto_parse_u16num_littleendian(Arrays.copyOfRange(data_in, len, (len+2) ), u16_parse );
        numline_out.num_line = u16_parse[0];
        index_start_s19 = (short)len;
        for(i = len;i<frame_data_in;i++)
        {
            // len and i advance together, so the source index equals i and the destination starts
            // at data_fw[0].
            numline_out.data_fw[i - index_start_s19] = data_in[len++];
        }

    }

    /**
     * The closing request and response are each a single code byte.
     */
    void upfw_proto_req_firmware_done_pack(upfw_proto_buf_t ptr_out)
    {
        ptr_out.clean();
        upfw_proto_pack_unum_byte(ptr_out, (byte) _REQ_FIRMWARE_DONE_);
    }

    void upfw_proto_resp_firmware_done_pack(upfw_proto_buf_t ptr_out)
    {
        ptr_out.clean();
        upfw_proto_pack_unum_byte(ptr_out, (byte) _RES_FIRMWARE_DONE_);
    }
}
