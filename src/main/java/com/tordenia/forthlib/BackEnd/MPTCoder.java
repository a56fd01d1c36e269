/*
 * Wraps a text message in a binary packet and unwraps it again. Encode writes a 16-byte big-endian
 * header (four type bytes, two length, two checksum, four bid, four random) followed by the
 * AES-CBC ciphertext of the UTF-8 message. The checksum and the final length are filled in after
 * encryption, because both describe the ciphertext. Decode reads the same header, rebuilds the key
 * from bid and random, checks the length, decrypts and then verifies the checksum. The two test
 * methods run a round trip and decode a fixed byte array.
 */
package com.tordenia.forthlib.BackEnd;

import com.tordenia.forthlib.libcommon.Utility;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("ALL")
public class MPTCoder
{
    /**
     * Upper bound on the ciphertext length Encode accepts; the 16 header bytes are not counted
     * against it.
     */
    public static int MPT_PKT_MAX = 2048;
    /**
     * The int literal is negative and sign-extends into the long, but Encode writes only its low
     * four bytes, so the header bytes are unaffected.
     */
    private static long MPT_PROTOCOL_TYPE_5 = 0xfaaa0004;
    private static String encrypt_name = "AES/CBC/ZeroBytePadding";

    /**
     * Adds the byte as an unsigned value 0..255 and keeps the low 16 bits: 0xFFF0 plus byte 0x20
     * gives 0x10010, stored as 0x0010.
     */
    private static long summation_2byte(long old, byte v)
    {
        long oldn = (int)(v&0xff) + old;
        return (0xffff & oldn);
    }

    /**
     * Returns the total packet length (16 header bytes plus the ciphertext), or -1 on a cipher
     * error or overflow. pkt must hold at least 16 bytes, since the header is written before any
     * length check.
     */
    public static int Encode(
            /*out packet*/ byte[] pkt,
            /*in*/         long bid,
            /*in*/         String msg,
            /*in*/         long msg_len)
    {
        int i = 0;

        // header: type
        pkt[i++] = (byte)((MPT_PROTOCOL_TYPE_5>>24) & 0xff);
        pkt[i++] = (byte)((MPT_PROTOCOL_TYPE_5>>16) & 0xff);
        pkt[i++] = (byte)((MPT_PROTOCOL_TYPE_5>> 8) & 0xff);
        pkt[i++] = (byte)((MPT_PROTOCOL_TYPE_5>> 0) & 0xff);
        // header: length
        pkt[i++] = (byte)((msg_len>> 8) & 0xff);
        // This length is provisional and is rewritten at pkt[4..5] with the ciphertext length; the
        // two checksum bytes after it are skipped and filled last, because they sum the
        // ciphertext.
        pkt[i++] = (byte)((msg_len>> 0) & 0xff);
        // header: sum
        // header: bid
        i += 2;
        pkt[i++] = (byte)((bid>>24) & 0xff);
        pkt[i++] = (byte)((bid>>16) & 0xff);
        pkt[i++] = (byte)((bid>> 8) & 0xff);
        pkt[i++] = (byte)((bid>> 0) & 0xff);
        // header: random
        long random = Utility.random();
        // Only the low 32 bits of the random value reach the header and the key.
        pkt[i++] = (byte)((random>>24) & 0xff);
        pkt[i++] = (byte)((random>>16) & 0xff);
        pkt[i++] = (byte)((random>> 8) & 0xff);
        pkt[i++] = (byte)((random>> 0) & 0xff);

        // cipher key
        long code = bid ^ random;
        // Key bytes 2, 6, 9 and 13 carry the four low bytes of bid XOR random, and the rest are
        // zero; Decode rebuilds this exact array from the header, so the two layouts must change
        // together.
        byte[] aes_key = {
                0x00,                      // 0
                0x00,                      // 1
                (byte)((code >> 24)&0xff), // 2
                0x00,                      // 3
                0x00,                      // 4
                0x00,                      // 5
                (byte)((code >> 16)&0xff), // 6
                0x00,                      // 7
                0x00,                      // 8
                (byte)((code >>  8)&0xff), // 9
                0x00,                      // 10
                0x00,                      // 11
                0x00,                      // 12
                (byte)((code >>  0)&0xff), // 13
                0x00,                      // 14
                0x00                       // 15
        };

        // msg body
        byte[] finalv = null;
        byte[] encto = null;
        byte[] iv;
        int length = 0;
        int length1 = 0;
        try
        {
            iv = new byte[16];
            IvParameterSpec ivps = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(encrypt_name);
            SecretKeySpec skeySpec = new SecretKeySpec(aes_key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivps);
            // Encryption works on UTF-8 bytes, so length1 counts bytes, not the chars counted by
            // msg.length().
            encto = msg.getBytes("UTF-8");

            finalv = cipher.doFinal(encto);
            iv = cipher.getIV();

            length = finalv.length;
            length1 = encto.length;
        }
        catch (Exception ex) {
            Utility.printError("Encode ERROR " + ex);
            return -1;
        }
        // Bytes added by padding: 68 plaintext bytes encrypted to 80 give pad_size 12, so msg_len
        // below becomes 80, the ciphertext length.
        int pad_size = length - length1;

        // The copy is bounded by pkt.length, while MPT_PKT_MAX is checked only after it, so on
        // that -1 pkt already holds a partly written packet.
        if (finalv.length + i > pkt.length)
            return -1;
        System.arraycopy(finalv, 0, pkt, i, finalv.length);

        msg_len = length1 + pad_size;
        if (msg_len > MPT_PKT_MAX)
            return -1;

        // header: length
        pkt[4] = (byte)((msg_len>> 8) & 0xff);
        pkt[5] = (byte)((msg_len>> 0) & 0xff);
        // header: sum
        long sum = 0;
        // The checksum covers only the ciphertext bytes after the header, the same range Decode
        // sums.
        for (int m = 0; m < msg_len; m++)
            sum = summation_2byte(sum, pkt[i+m]);
        pkt[6] = (byte)((sum>> 8) & 0xff);
        pkt[7] = (byte)((sum>> 0) & 0xff);

        return (finalv.length + i);
    }

    /**
     * Returns the decrypted text, or "" after printing an error on a short packet, a cipher
     * failure or a checksum mismatch, so the caller sees an empty message and a failure alike.
     * pkt_size must be at least 16, as the header is read before any check.
     */
    public static String Decode(
            /*in*/         byte[] pkt,
            /*in*/         int pkt_size)
    {
        int i = 0;
        long protocol_type_5;
        long msg_len;
        long sum;
        long box_id;
        long random;
        long pkt_sum = 0;
        String msg = "";

        // header: type
        protocol_type_5 = ((pkt[i++]<<24) & 0xff000000)
                |         ((pkt[i++]<<16) & 0x00ff0000)
                |         ((pkt[i++]<< 8) & 0x0000ff00)
                |         ( pkt[i++]      & 0x000000ff);
        // header: length
        msg_len =         ((pkt[i++]<< 8) & 0x0000ff00)
                |          (pkt[i++]      & 0x000000ff);
        // header: sum
        sum     =         ((pkt[i++]<< 8) & 0x0000ff00)
                |          (pkt[i++]      & 0x000000ff);
        // header: bid
        box_id  =         ((pkt[i++]<<24) & 0xff000000)
                |         ((pkt[i++]<<16) & 0x00ff0000)
                |         ((pkt[i++]<< 8) & 0x0000ff00)
                |          (pkt[i++]      & 0x000000ff);
        // header: random
        random  =         ((pkt[i++]<<24) & 0xff000000)
                |         ((pkt[i++]<<16) & 0x00ff0000)
                |         ((pkt[i++]<< 8) & 0x0000ff00)
                |          (pkt[i++]      & 0x000000ff);

        // cipher key
        long code = (box_id ^ random) & 0xffffffffffffffffl;
        // Rejects a header length that runs past pkt_size: 80 body bytes need a pkt_size of at
        // least 96.
        if (msg_len + i > pkt_size) {
            Utility.printError("Decode ERROR length(" + msg_len + "," + pkt_size + ")");
            return msg;
        }
        byte[] decodedata = Arrays.copyOfRange(pkt, i, (int)msg_len+i);

        byte[] iv = { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };
        IvParameterSpec ivps = new IvParameterSpec(iv);

        // Bytes with the top bit set turn box_id and random into negative longs through sign
        // extension, but only their low four bytes reach this key, so it matches Encode's.
        byte[] aes_key = {
                0x00,                      // 0
                0x00,                      // 1
                (byte)((code >> 24)&0xff), // 2
                0x00,                      // 3
                0x00,                      // 4
                0x00,                      // 5
                (byte)((code >> 16)&0xff), // 6
                0x00,                      // 7
                0x00,                      // 8
                (byte)((code >>  8)&0xff), // 9
                0x00,                      // 10
                0x00,                      // 11
                0x00,                      // 12
                (byte)((code >>  0)&0xff), // 13
                0x00,                      // 14
                0x00                       // 15
        };

        SecretKeySpec skeySpec = new SecretKeySpec(aes_key, "AES");

        Cipher cipher;
        byte[] result;
        try {
            cipher = Cipher.getInstance(encrypt_name);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivps);
        } catch (Exception ex) {
            Utility.printError("Decode ERROR1 " + ex);
            return msg;
        }

        try {
            // A body length that is not a whole number of 16-byte blocks fails here.
            result = cipher.doFinal(decodedata, 0, decodedata.length);
        } catch (Exception ex) {
            Utility.printError("Decode ERROR2 " + ex);
            return msg;
        }

        try {
            msg = new String(result, "UTF-8");
        } catch (Exception ex) {
            Utility.printError("Decode ERROR3 " + ex);
            return msg;
        }

        // Checked only after decryption and UTF-8 conversion succeed, over the same ciphertext
        // bytes Encode summed; a mismatch discards the text.
        for (int m = 0; m < msg_len; m++)
            pkt_sum = summation_2byte(pkt_sum, pkt[i+m]);
        if (sum != pkt_sum) {
            Utility.printError("Check sum(" + sum + "," + pkt_sum +"): ERROR => " + msg);
            msg = "";
            return msg;
        }

        return msg;
    }

    /**
     * Round trip with bid 1: a positive Encode result is the packet length handed to Decode, and
     * the text must come back unchanged.
     */
    public static void Test_EncodeDecode() {
        int ret;
        String tmp, msg;
        byte[] buffer = new byte[MPT_PKT_MAX];

        msg = "ok tid=28098, pv=2, bid=1, oca=\"heartbeat\", da=\"20062019\", ti=\"1447\"";
        // msg.length() counts chars and only seeds the provisional header length, which Encode
        // overwrites.
        ret = Encode(buffer, 1, msg, msg.length());
        if (ret <= 0) {
            Utility.printDebug("Test_EncodeDecode: ERROR1");
            return;
        }
        tmp = Decode(buffer, ret);
        if (Utility.strcmp(msg, tmp)) {
            Utility.printDebug("Test_EncodeDecode: OK");
        } else {
            Utility.printDebug("Test_EncodeDecode: ERROR2");
            Utility.printDebug("Test_EncodeDecode: ERROR => '" + msg + "'");
            Utility.printDebug("Test_EncodeDecode: ERROR => '" + tmp + "'");
        }
    }

    public static void Test_Decode() {
        byte[] decode_raw = {
                (byte)69, 0, 0, 108, 0, 0, 64, 0, 64, 17, 
                (byte)251, 11, 10, 3, 26, (byte)138, (byte)10, 0, 16, 
                (byte)233, 30, 119, 30, 108, 0, 88, (byte)174, 89, 
                (byte)250, (byte)170, 0, 4, 0, 80, 40, 92, 0, 
                0, 0, 1, 104, (byte)235, (byte)197, 80, (byte)218, (byte)105, 15, 
                122, (byte)163, 64, 88, 78, (byte)190, 110, (byte)222, (byte)218, (byte)234, (byte)196, 
                113, 106, (byte)172, 125, 24, 87, (byte)228, (byte)160, (byte)221, 76, (byte)171, 
                70, 120, (byte)217, 1, (byte)212, 42, (byte)185, 26, (byte)156, 100, 84, 
                67, 117, (byte)215, (byte)227, (byte)142, (byte)243, (byte)150, 4, (byte)156, 26, (byte)161, 
                (byte)163, (byte)147, (byte)254, 56, 7, 80, (byte)227, 102, 126, 101, 79, 
                (byte)153, 57, (byte)249, 112, 34, 0, 10, 31, (byte)182, (byte)142, (byte)248, 
                96, (byte)170, (byte)252, 36, (byte)221, (byte)148, 121, 41, 113, 119, (byte)228
        };

        // Decode reads its header from index 0, so the leading 28 bytes of the array are cut off
        // before the call.
        byte[] decode_raw_content = Arrays.copyOfRange(decode_raw, 28, decode_raw.length);
        String msg = Decode(decode_raw_content, decode_raw_content.length);
        String tmp = "ok tid=28098, pv=2, bid=1, oca=\"heartbeat\", da=\"20062019\", ti=\"1447\"";
        if (Utility.strcmp(msg, tmp)) {
            Utility.printDebug("Test_Decode: OK");
        } else {
            Utility.printDebug("Test_Decode: ERROR => '" + msg + "'");
            Utility.printDebug("Test_Decode: ERROR => '" + tmp + "'");
        }
    }
}
