/*
 * Builds and checks short binary packets laid out as identifier byte, address byte, command byte,
 * payload length byte, payload, and a final checksum. The checksum comes from common.GetCheckSum
 * over every earlier byte. An outgoing packet starts from the identifier constructor plus one
 * make_package call, which fills the buffer in that order while send_size tracks the write
 * position. The array constructor instead validates a received packet and sets pkg_complete.
 */
package com.tordenia.forthlib.Communication;

import com.tordenia.forthlib.common;

public class Protocol {
    byte id;
    private byte[] send_buf;
    private int send_size;
    private int recv_size;
    /**
     * Set only by the array constructor, and only when the address is 0 and the last byte matches
     * the checksum.
     */
    public boolean pkg_complete;
    public Protocol() {
        send_buf = new byte[256];
    }

    public Protocol(byte iden) {
        id = iden;
        send_buf = new byte[64];
        SetIden();
        // SetIden above already advanced send_size to 1. It is reset to 0 so that the make_package
        // call, which writes the identifier again, counts from zero.
        send_size = 0;
    }

    public byte[] getByte() {
        return send_buf;
    }

    public void setSize(int s) {
        send_size = s;
    }
    public int getSize() {
        return send_size;
    }


    /**
     * Each setter writes a fixed index but advances send_size, and SetData and SetCheckSum write
     * at send_size. The setters must therefore run once each in this order: identifier, address,
     * command, data, checksum.
     */
    public void SetIden() {
        if (send_buf != null) {
            send_buf[0] = id;
            send_size += 1;
        }
    }

    public void SetAddress(int Address) {
        if (send_buf != null) {
            send_buf[1] = (byte) Address;
            send_size += 1;
        }


    }

    public void SetCMD(byte cmd) {
        if (send_buf != null) {
            send_buf[2] = cmd;
            send_size += 1;
        }


    }

    /**
     * The length is stored as one byte. With the 64-byte buffer of the identifier constructor, the
     * payload may be at most 59 bytes (4 header bytes plus 1 checksum byte).
     */
    public void SetData(byte[] data, int size) {

        if (send_buf != null) {
            send_buf[3] = (byte) size;
            send_size += 1;
            for (int i = 0; i < size; i++) {
                send_buf[send_size] = data[i];
                send_size++;
            }
        }
    }

    public void SetCheckSum() {

        if (send_buf != null) {
            send_buf[send_size] = common.GetCheckSum(send_buf, send_size);
            send_size += 1;
        }

    }

    /**
     * The result is 5 bytes: identifier, 0, cmd, 0 and the checksum. With data of size 3,
     * make_package_with_data gives 4 + 3 + 1 = 8 bytes.
     */
    public Protocol make_package_no_data(byte cmd)
    {
        SetIden();
        SetAddress(0);
        SetCMD(cmd);
        // Size 0 means the array contents are never read.
        byte nodata[] = new byte[2];
        SetData(nodata, 0);
        SetCheckSum();
        return this;
    }

    public Protocol make_package_with_data(byte cmd, byte[] data, int size){
        SetIden();
        SetAddress(0);
        SetCMD(cmd);
        SetData(data, size);
        SetCheckSum();
        return this;
    }

    public byte GetIden() {
        return send_buf[0];
    }

    public byte GetAddress() {
        return send_buf[1];
    }

    public byte GetCommand() {
        return  (byte)(send_buf[2] & 0xFF);
    }

    /**
     * The received array holds the address at index 1, the payload length at index 3 and, in its
     * last position, a checksum over the first size_receive - 1 bytes. A nonzero address returns
     * at once, leaving pkg_complete false and send_size 0.
     */
    public Protocol(byte[] receive, int size_receive){
        send_buf = receive;
        pkg_complete = false;

        if(receive[1] != 0x00){ //NOT IN ADDRESS 0x00
            return;
        }

        // send_size is reused here for the payload length, read unsigned so it ranges from 0 to
        // 255; GetRecvLen returns it.
        send_size = receive[3] & 0xFF; //AFTER SIZE BAIT

        byte cal_checksum = common.GetCheckSum(receive, size_receive - 1);

        if(cal_checksum == receive[size_receive - 1] ) //LAST BAIT
        {
            pkg_complete = true;
            // Only a valid packet is copied; after a checksum mismatch send_buf still refers to
            // the caller's array.
            send_buf = new byte[size_receive];
            System.arraycopy(receive, 0, send_buf,0 , size_receive);
            recv_size = size_receive;
        }
    }

    public int getRecvSize() {
        return recv_size;
    }

    public int GetRecvLen() {
        return send_size;
    }
}
