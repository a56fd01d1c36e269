/*
 * Collects static helpers used across the app: big-endian byte packing and parsing, bit, flag and
 * checksum helpers, hex and date formatting, QR code bitmaps, view scaling, and parsing and
 * editing of comma-separated key=value config strings. Most file helpers work under the fixed root
 * returned by getPath, and the "key" helpers store one value per small file there. Shared state
 * lives in public static fields: the ice, sugar and material lookup arrays, the SharedPreferences
 * and its editor, and a sell-display timer. Callers must assign these fields before using the
 * lookup or preference methods that read them. Shell work goes through sudo, which feeds commands
 * to a su process, and paths passed to it are wrapped by shellQuote first. Many failures are
 * logged or swallowed and turned into empty strings, zero, null or a caller-supplied default.
 */
package com.tordenia.forthlib;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Every public method and field is static, so a value stored by one caller, such as preferences or
 * the lookup arrays, is seen by all others in the process.
 */
public class common {
    public static String coffee_version = "0.01";

    public static boolean disable_restart = false;

    /**
     * Keeps only the low 16 bits of a, high byte first. For example, 0x1234 gives {0x12, 0x34},
     * and 0x12345 gives {0x23, 0x45} because bit 16 is dropped.
     */
    public static byte[] shortToByteArray(int a) {
        byte[] ret = new byte[2];
        ret[1] = (byte) (a & 0xFF);
        ret[0] = (byte) ((a >> 8) & 0xFF);
        return ret;
    }

    /**
     * Uses the same big-endian layout but writes in place at v[start] and v[start+1]. v must have
     * two bytes of room from start, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static void shortToByteArray(int a,byte[] v,int start) {
        v[start+1] = (byte) (a & 0xFF);
        v[start+0] = (byte) ((a >> 8) & 0xFF);
    }

    /**
     * Writes a most significant byte first into v[start..start+3]. For example, 0x01020304 becomes
     * 01 02 03 04.
     */
    public static void intToByteArray(int a,byte[] v,int start) {
        v[start+3] = (byte) (a & 0xFF);
        v[start+2] = (byte) ((a >> 8) & 0xFF);
        v[start+1] = (byte) ((a >> 16) & 0xFF);
        v[start+0] = (byte) ((a >> 24) & 0xFF);
    }

    /**
     * Reads the four bytes at start as a little-endian IEEE float, so 1.0f is stored here as 00 00
     * 80 3F. byteToFloat reads the opposite byte order. Copying the range first lets the
     * ByteBuffer start at index 0.
     */
    public static float byteToFloat2(byte[] bytes,int start){
        byte[] b = Arrays.copyOfRange(bytes,start,start+4);
        float f = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getFloat();
        return f;
    }

    /**
     * Builds a big-endian int with GetInt and reinterprets its bits, so 3F 80 00 00 gives 1.0f.
     * The raw int is logged on every call.
     */
    public static float byteToFloat(byte[] bytes,int start) {
        int v = common.GetInt(bytes,start);
        Log.v("BYTE2F","v = " + v);
        return Float.intBitsToFloat(v);
    }

    /**
     * Allocating form of the big-endian writer. For example, -1 gives FF FF FF FF.
     */
    public static byte[] intToByteArray(int a) {
        byte[] ret = new byte[4];
        ret[3] = (byte) (a & 0xFF);
        ret[2] = (byte) ((a >> 8) & 0xFF);
        ret[1] = (byte) ((a >> 16) & 0xFF);
        ret[0] = (byte) ((a >> 24) & 0xFF);
        return ret;
    }

    /**
     * Maps a bit position 0..7 to its single-bit mask, for example 3 to 0x08. Any other position,
     * including a negative one, gives 0, so OR-ing the result changes nothing.
     */
    public static byte GetBitOr(int i) {
        switch(i)
        {
            case 0: return (byte)0x01;
            case 1: return (byte)0x02;
            case 2: return (byte)0x04;
            case 3: return (byte)0x08;
            case 4: return (byte)0x10;
            case 5: return (byte)0x20;
            case 6: return (byte)0x40;
            case 7: return (byte)0x80;
            default: return 0;
        }
    }

    /**
     * Unpacks v least significant bit first, with bit i going into b[i]. If b is shorter than
     * eight, the higher bits are dropped. For example, 0x05 gives true, false, true, then false.
     */
    public static void bitToBoolean(byte v,boolean[] b){
        for(int i=0;i<8 && i< b.length; i++ )
            b[i] = ((1 << i) & v) != 0;
    }

    /**
     * Writes each byte as two lower-case hex digits followed by a space, so the result ends in a
     * space: {0x0A, (byte)0xFF} gives "0a ff ". Negative bytes print as two digits because %x
     * formats a byte as unsigned.
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for(byte b: a)
            sb.append(String.format("%02x ", b));
        return sb.toString();
    }

    /**
     * Writes no separators and stops once len bytes are written. The check comes after the append,
     * so a len of zero or less still emits the first byte of a non-empty array.
     */
    public static String byteArrayToHex(byte[] a,int len) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        int i = 0;
        for(byte b: a) {
            sb.append(String.format("%02x", b));
            i++;
            if(i >= len) break;
        }
        return sb.toString();
    }

    /**
     * XORs the first count bytes, so their order does not matter and count must not exceed the
     * array length. For example, 01 02 03 gives 00.
     */
    public static byte GetCheckSum(byte[] bytesData,int count)
    {
        byte sum = 0;
        for(int i=0;i<count;i++) {
            sum = (byte)(bytesData[i] ^ sum);
        }
        return sum;
    }

    /**
     * Reads two bytes big-endian as an unsigned value from 0 to 65535. The masks undo the sign
     * extension of byte to int. For example, FF FE gives 65534.
     */
    public static int GetShort(byte[] arr,int off)
    {
        return ((arr[off] << 8) & 0xFF00) | (arr[off + 1] & 0xFF);
    }

    /**
     * Reads the same way, then moves values above 32767 down by 65536 to get the two's-complement
     * value. FF FE reads as 65534 and returns -2, while 7F FF stays 32767.
     */
    public static int GetShortCanNeg(byte[] arr,int off) {
        int v = ((arr[off] << 8) & 0xFF00) | (arr[off + 1] & 0xFF);
        if(v > 32767)
            v = v - 65535 - 1;
        return v;
    }

    /**
     * Reads four big-endian bytes as a signed int. Each mask removes the sign extension of its
     * byte, so 80 00 00 00 gives Integer.MIN_VALUE.
     */
    public static int GetInt(byte[] arr,int off)
    {
        return ((arr[off] << 24) & 0xff000000)
                | ((arr[off + 1] << 16) & 0xFF0000)
                | ((arr[off + 2] << 8) & 0xFF00)
                |   (arr[off + 3] & 0xFF);
    }

    /**
     * Widens each byte to long before shifting, so the result never goes negative. FF FF FF FF
     * gives 4294967295 instead of -1.
     */
    public static long GetIntUnsigned(byte[] arr,int off)
    {
        long v = ((arr[off+0] & 0xFFL) << 24) |
                ((arr[off+1] & 0xFFL) << 16) |
                ((arr[off+2] & 0xFFL) << 8) |
                (arr[off+3] & 0xFFL);
        return v;
    }

    /**
     * Inverse of bitToBoolean: a true b[i] sets bit i for the first eight entries. Extra entries
     * are ignored, and a shorter array leaves the upper bits clear. For example, {true, false,
     * true} gives 0x05.
     */
    public static byte BooleanToBit(boolean[] b){
        byte v=0;
        for(int i=0;i<8 && i< b.length; i++ )
            if (b[i]) v = (byte)((1 << i) | v);
        return v;
    }

    /**
     * Packs b[start_idx] through b[start_idx+7] into bits 0..7, so a longer flag array can be
     * split into bytes by stepping start_idx by 8. Positions past the end of b leave their bits
     * clear.
     */
    public static byte BooleanToBit(boolean[] b,int start_idx){
        byte v=0;
        for(int i=0;i<8 && i + start_idx < b.length; i++ )
            if (b[i+start_idx]) v = (byte)((1 << i) | v);
        return v;
    }

    //Test

    public static void test(){
        // Sets flags 0, 4, 5 and 7 one at a time and logs the packed byte after each step. The
        // expected output is 0x1, 0x11, 0x31 and 0xB1. The & 0xFF keeps 0xB1 from printing as the
        // sign-extended FFFFFFB1.
        byte vtest;
        boolean[] test = new boolean[8];
        test[0] = true;
        vtest = BooleanToBit(test);
        Log.v("TEST-BIT","v="+ String.format("0x%X",vtest & 0xFF));
        test[4] = true;
        vtest = BooleanToBit(test);
        Log.v("TEST-BIT","v="+ String.format("0x%X",vtest & 0xFF));
        test[5] = true;
        vtest = BooleanToBit(test);
        Log.v("TEST-BIT","v="+ String.format("0x%X",vtest & 0xFF));
        test[7] = true;
        vtest = BooleanToBit(test);
        Log.v("TEST-BIT","v="+ String.format("0x%X",vtest & 0xFF));

    }

    /**
     * Returns true only when every bit of c is also set in d, so a c of zero is always true. With
     * d = 0x05, c = 0x04 gives true and c = 0x06 gives false.
     */
    public static boolean HaveFlag(byte d,byte c){
        return (c&d) == c;
    }

    public static boolean HaveFlag(int d,int c){
        return (c&d) == c;
    }

    /**
     * Decodes the bytes as ASCII. Any exception, including one from a null array, leaves the
     * result as "".
     */
    public static String getString(byte[] dat) {
        String text = "";
        try {
            text = new String(dat, "ASCII");
        }
        catch (Exception e) {}

        return text;
    }

    /**
     * Adds the first len bytes into one byte, wrapping modulo 256. For example, 10 20 F0 with len
     * 3 sums to 0x120 and returns 0x20. data[0] is read even when len is 0. Because len is a byte,
     * a length of 128 or more is negative and only data[0] comes back.
     */
    public static byte mdbSum8bit(byte[] data, byte len) {
        int i;
        byte sum;
        sum = data[0];
        for (i = 1; i < len; i++) {
            sum += data[i];
        }
        return(sum);
    }

    /**
     * Puts a pipe before each element, so {"a", "b"} gives "|a|b" and an empty array gives "".
     */
    public static String getStringList(String[] str) {
        String strret = "";
        for (int i = 0; i < str.length; i++) {
            strret += "|" + str[i];
        }
        return strret;
    }

    /**
     * Puts a space before each value and the separator between values. For example, {1, 2} with
     * "," gives " 1, 2".
     */
    public static String getStringIntArray(int[] v,String splitwith) {
        String str = "";
        for (int i = 0; i < v.length; i++) {
            str += " " + v[i];
            if (i != (v.length - 1)) str += splitwith;
        }
        return str;
    }

    public static String save_file = null;

    public static void set_path(String str){
        save_file = str;
    }

    /**
     * Fixed storage root, ending in a slash. ReadFile, WriteFile, checkFile, the key helpers and
     * the rotating log all build their paths from it.
     */
    public static String getPath(){
        return "/mnt/sdcard/coffeevending/";
    }

    //set sugar,ice,material
    //----------------------------------------------------------------------------------------------
    public static String[] ice_value = null;
    /**
     * These arrays and ice_value start as null and are searched by the index helpers below, so
     * they must be assigned first. material_id_list and material_name_list are parallel: the id at
     * index i belongs to the name at the same index.
     */
    public static String[] sugar_value = null;
    public static String[] sugar_user_value = null;
    public static int[] material_id_list = null;
    public static String[] material_name_list=null;

    /**
     * Parses the first two characters of each element as a hex byte, so {"1F", "a0"} gives 1F A0.
     * An element that fails to parse is logged by ConvertStringToInt and stored as 0.
     */
    public static byte[] getArraryByteFromBase64(String[] str){
        byte[] val = new byte[str.length];
        try {
            for(int i=0; i< str.length;i++) {
                val[i] = (byte) (ConvertStringToInt(str[i], 0, 2) & 0xff);
            }
        }catch (Exception ex) {}
        return val;
    }

    /**
     * Reads the string two hex digits at a time. An odd trailing character is ignored, so "1F2"
     * gives {0x1F} and "" gives an empty array.
     */
    public static byte[] getArraryByteFromBase64(String str){
        byte[] val = new byte[str.length()/2];
        for(int i=0; i< str.length()/2;i++) {
            val[i] = (byte) (ConvertStringToInt(str.substring(i*2, (i*2)+2), 0, 2) & 0xff);
        }
        return val;
    }

    /**
     * Parses str[start, start+len) in base 16. A range past the end or an invalid digit is logged
     * and gives 0, the same as a real zero. parseInt is signed, so eight digits above 7FFFFFFF,
     * such as FFFFFFFF, fail and also give 0.
     */
    private static int ConvertStringToInt(String str,int start,int len)
    {
        int v=0;
        try {
            v = Integer.parseInt(str.substring(start, start + len), 16);
        } catch(Exception ex) {
            Log.v("EXCP","ConvertStringToInt[ "+str+" ]"+start+"="+len,ex);
        }
        return v;
    }

    /**
     * Reads two hex digits from start, giving 0 to 255.
     */
    public static int getInt1byte(String str,int start){
        return ConvertStringToInt(str, start, 2);
    }

    /**
     * Reads four hex digits, so "01FF" read at 0 gives 511.
     */
    public static int getInt2byte(String str,int start) {
        return ConvertStringToInt(str, start, 4);
    }

    /**
     * Reads eight hex digits. Values above 7FFFFFFF return 0, as ConvertStringToInt describes.
     */
    public static int getInt4byte(String str,int start)
    {
        return ConvertStringToInt(str, start, 8);
    }

    /**
     * Returns the index of the first exact match in ice_value, or -1 if there is none. compareTo
     * returning 0 means the strings are equal. ice_value must not be null.
     */
    public static int ice_index(String str)
    {
        for(int i=0;i< ice_value.length;i++)
            if(str.compareTo(ice_value[i])==0)
                return i;
        return -1;
    }

    /**
     * Same search over sugar_value.
     */
    public static int sugar_index(String str)
    {
        for(int i=0;i< sugar_value.length;i++)
            if(str.compareTo(sugar_value[i])==0)
                return i;
        return -1;
    }

    /**
     * Same search over sugar_user_value.
     */
    public static int sugar_user_index(String str)
    {
        for(int i=0;i< sugar_user_value.length;i++)
            if(str.compareTo(sugar_user_value[i])==0)
                return i;
        return -1;
    }

    /**
     * Looks up the id in material_id_list and returns the name at the same index, or "" when the
     * id is absent. material_name_list must be at least as long as the id list.
     */
    public static String getMaterialName(int id) {
        for(int i=0;i< material_id_list.length;i++)
            if(id == material_id_list[i])
                return material_name_list[i];
        return "";
    }

    /**
     * Returns the first index whose name equals str, or -1.
     */
    public static int material_index(String str)
    {
        for(int i=0;i< material_name_list.length;i++)
            if(str.compareTo(material_name_list[i])==0)
                return i;
        return -1;
    }
    //----------------------------------------------------------------------------------------------

    public static boolean json_test(String str) {
        // Succeeds only if str parses as a JSON object. A JSON array or a bare value fails, and
        // the failure is logged through LogMachine.
        try {
            JSONObject s = new JSONObject(str);
            return true;
        }catch (Exception e){
            LogMachine.getInstance().AddLog("JSON-TEST","test fail "+str);
            return false;
        }
    }

    //qr code
    //----------------------------------------------------------------------------------------------
    public static Bitmap textToImage(String text, int width, int height) throws WriterException, NullPointerException {

        BitMatrix bitMatrix;
        try {
            // If ZXing rejects the input with IllegalArgumentException, the method returns null. A
            // WriterException is passed on to the caller.
            bitMatrix = new MultiFormatWriter().encode(text,
                    BarcodeFormat.QR_CODE,
                    width, height, null);

        } catch (IllegalArgumentException e) {

            return null;
        }

        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        int colorWhite =0xFFFFFFFF;
        int colorBlack = 0xFF000000;
        // Flattens the matrix row by row into ARGB pixels at index y*width + x: set modules become
        // black and all others white.
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        colorBlack : colorWhite;
            }
        }
        // ARGB_4444 uses two bytes per pixel, which is enough for a pure black and white image.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight,Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth,
                bitMatrixHeight);
        // trim the 30px quiet zone on each side
        if (bitMatrixWidth <= 60 || bitMatrixHeight <= 60) return bitmap;
        // For example, a 300x300 matrix is cut to 240x240 starting at (30, 30). A matrix 60 or
        // smaller on either side is returned uncropped by the check above.
        Bitmap croppedBmp = Bitmap.createBitmap(bitmap,
                30,
                30,
                bitMatrixWidth - 60,
                bitMatrixHeight - 60);

        return croppedBmp;
    }
    //----------------------------------------------------------------------------------------------

    public static SharedPreferences preferences = null;
    public static SharedPreferences.Editor editor = null;

    public static String getPreferString(String key)
    {
        // Returns null both when preferences has not been assigned and when the key is absent.
        return preferences != null? preferences.getString(key, null): null;
    }

    public static int getPreferInt(String key)
    {
        // Returns 0 for an unassigned preferences, a missing key or a stored 0, so these cases
        // cannot be told apart.
        return preferences != null? preferences.getInt(key, 0): 0;
    }

    public static void PreferSave()
    {
        // setPreferInt and setPreferString only stage changes on editor, and apply() commits them
        // asynchronously. If preferences or editor is unassigned, the staged values are dropped
        // without any error.
        if(preferences != null && editor != null) editor.apply();
    }

    public static void setPreferInt(String key,int v)
    {
        if(preferences != null && editor != null) editor.putInt(key, v);
    }

    public static void setPreferString(String key,String v)
    {
        if(preferences != null && editor != null) editor.putString(key, v);
    }

    public static boolean checkFile(String filePath){
        // The path is relative to getPath. Joining with "/" after its trailing slash leaves a
        // double slash, which File collapses.
        File file = new File(common.getPath() + "/" + filePath);
        if(file.exists()) {
            return true;
        }
        return false;
    }

    public static boolean checkFileFullPath(String filePath){
        File file = new File(filePath);
        if(file.exists()) {
            return true;
        }
        return false;
    }

    public static long checkFileSize(String filePath){
        // Returns 0 for both a missing file and an empty one.
        File file = new File(common.getPath() + "/" + filePath);
        if(file.exists()) {
            return file.length();
        }
        return 0;
    }

    public static long __checkFileSize(String filePath){
        // Same as checkFileSize, but filePath is used as given.
        File file = new File(filePath);
        if(file.exists()) {
            return file.length();
        }
        return 0;
    }

    public static void CountUp(String filename)
    {
        // A missing or unparseable key reads as 0, so the first call stores "1".
        int v = common.LoadKeyInt(filename);
        v++;
        common.SaveKey(filename, ""+v);
    }

    public static String ReadFile(String filename){
        InputStream inputStream;

        try
        {
            // Reads the file under getPath into memory 1 KB at a time and decodes it with the
            // platform default charset. It returns "" when the file cannot be opened or a read
            // fails, so a missing file looks the same as an empty one.
            inputStream = new FileInputStream(common.getPath() + "/" + filename);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        }catch(Exception e) { return ""; }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte bufferByte[] = new byte[1024];
        int length;
        try {
            while ((length = inputStream.read(bufferByte)) != -1) {
                outputStream.write(bufferByte, 0, length);
            }
            outputStream.close();
            inputStream.close();
        }catch (IOException e) {
            try { inputStream.close(); } catch (IOException ignored) {}
            return "";
        }
        return outputStream.toString();
    }

    public static void WriteFile(String filename,final String data){
        // Truncates and overwrites the file. No slash is added, so filename is taken relative to
        // the root, whose trailing slash separates them. Failures are only logged, and the caller
        // cannot detect them.
        File resFile = new File(common.getPath() + filename);
        FileOutputStream os = null;
        try{
            os = new FileOutputStream(resFile);
            byte[] d = data.getBytes();
            os.write(d, 0, d.length);
        }catch(Exception e){
            Log.v("Common","Write file error "+filename,e);
        }finally{
            if(os != null) try { os.close(); } catch (IOException ignored) {}
        }
    }

    public static void WriteFileAppend(String filename,final String data){
        // Appends to the file, creating it if missing. The full data is written to the log on
        // every call.
        Log.v("WriteFileAppend","Write" + filename + " ["+data+"]");
        File resFile = new File(common.getPath() + filename);
        try(FileOutputStream os = new FileOutputStream(resFile , true)){
            byte[] d = data.getBytes();
            os.write(d, 0, d.length);
        }catch(Exception e){
            Log.v("Common","Write file error "+filename,e);
        }
    }

    public static void WriteFileAppend_FullPath(String filename,final String data){
        // Same append as WriteFileAppend, but filename is an absolute path.
        File resFile = new File(filename);
        try(FileOutputStream os = new FileOutputStream(resFile , true)){
            byte[] d = data.getBytes();
            os.write(d, 0, d.length);
        }catch(Exception e){
            Log.v("Common","Write file error "+filename,e);
        }
    }

    public static String ReadFileAlternate(String full,String filename,boolean print){
        InputStream inputStream;
        // Copies full to the shared-storage name through the root shell, then reads the copy. Any
        // non-zero result from sudo, including -100, returns "" before reading. The copy is left
        // in place afterwards.
        if(sudo("cp -f " + shellQuote(full) + " " + shellQuote("/storage/emulated/0/" + filename)) !=0 )
            return "";
        try
        {
            inputStream = new FileInputStream("/storage/emulated/0/" + filename);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        }catch(Exception e) {
            if(print) Log.v("EXCP","Readfile Error"+ Log.getStackTraceString(e));
            return "";
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte bufferByte[] = new byte[1024];
        int length;
        try {
            while ((length = inputStream.read(bufferByte)) != -1) {
                outputStream.write(bufferByte, 0, length);
            }
            outputStream.close();
            inputStream.close();
        }catch (IOException e) {
            return "";
        }
        return outputStream.toString();
    }

    public static String ReadFile2(String filename,boolean print){
        InputStream inputStream;
        try
        {
            // Reads an absolute path. When print is true, a failure to open logs the stack trace.
            inputStream = new FileInputStream(filename);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        }catch(Exception e) {
            if(print) Log.v("EXCP","Readfile Error"+ Log.getStackTraceString(e));
            return "";
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte bufferByte[] = new byte[1024];
        int length;
        try {
            while ((length = inputStream.read(bufferByte)) != -1) {
                outputStream.write(bufferByte, 0, length);
            }
            outputStream.close();
            inputStream.close();
        }catch (IOException e) {
            return "";
        }
        return outputStream.toString();
    }

    public static String ReadFile2(String filename){
        InputStream inputStream;
        try
        {
            // Same read as the two-argument form, but with no logging. The null check ensures
            // callers always get a String.
            inputStream = new FileInputStream(filename);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        }catch(Exception e) { return ""; }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte bufferByte[] = new byte[1024];
        int length;
        try {
            while ((length = inputStream.read(bufferByte)) != -1) {
                outputStream.write(bufferByte, 0, length);
            }
            outputStream.close();
            inputStream.close();
        }catch (IOException e) {
            return "";
        }
        String str = outputStream.toString();
        if(str == null) str = "";
        return str;
    }

    public static java.util.HashMap<String,String> ReadFileHashMap(String filename){
        // Reads back a HashMap written by WriteFileHashMap using Java serialization. Returns null
        // if the file is missing, cannot be read, or holds an object that is not a HashMap. In
        // that last case the cast throws and the exception is caught.
        File checkfile = new File(filename);
        if (!checkfile.exists()){
            Log.v("Common","ReadFileHashMap Error File:" + filename + " is not found");
            return null;
        }
        java.util.HashMap<String,String> fileObj2;
        InputStream inputStream;
        try{
            inputStream = new FileInputStream(filename);
            java.io.ObjectInputStream s = new java.io.ObjectInputStream(inputStream);
            fileObj2 = (java.util.HashMap<String,String>)s.readObject();

            inputStream.close();
            s.close();
        }catch(Exception e) {
            Log.v("Common","ReadFileHashMap Error"+ Log.getStackTraceString(e));
            return null;
        }
        return fileObj2;
    }

    public static boolean WriteFileHashMap(String filename,java.util.HashMap<String,String> tmp){
        // Serializes the map, replacing any existing file. Returns false and logs on failure.
        try {
            File file = new File(filename);
            java.io.FileOutputStream f = new java.io.FileOutputStream(file);
            java.io.ObjectOutputStream s = new java.io.ObjectOutputStream(f);
            s.writeObject(tmp);
            s.close();
            f.close();
        }catch(Exception e) {
            Log.v("Common","WriteFileHashMap Error"+ Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    public static void WriteFile_FullPath(String filename,final String data){
        File yourFile = new File(filename);
        try
        {
            // Creates the file if it is absent. A creation failure is only logged and the write is
            // still tried. The content is the bytes of data in the default charset, and a failure
            // while writing is ignored.
            yourFile.createNewFile();
        }
        catch (Exception ex)
        {
            Log.v("Common","Write file error "+filename,ex);
        }

        File resFile = new File(common.getPath() + filename);
        try{
            FileOutputStream os = new FileOutputStream(yourFile,false);
            byte[] d = data.getBytes();
            os.write(d, 0, d.length);
            os.close();
        }catch(Exception e){}
    }

    public static void WriteFileFullPath(String filename,final String data){
        File yourFile = new File(filename);
        try
        {
            // Unlike WriteFile_FullPath, this returns when createNewFile fails and logs a failure
            // while writing.
            yourFile.createNewFile();
        }
        catch (Exception ex)
        {
            Log.v("Common","Write file error "+filename,ex);
            return;
        }

        File resFile = new File(filename);
        try{
            FileOutputStream os = new FileOutputStream(yourFile,false);
            byte[] d = data.getBytes();
            os.write(d, 0, d.length);
            os.close();
        }catch(Exception ex){
            Log.v("Common","Write file error "+filename,ex);
        }
    }

    public static void WriteFile2(String filename,byte[] data){
        File yourFile = new File(filename);
        try
        {
            // Byte-array version of the full-path writer. A creation failure is logged and the
            // write still goes ahead.
            yourFile.createNewFile();
        }
        catch (Exception ex)
        {
            Log.v("Common","Write file error "+filename,ex);
        }

        File resFile = new File(common.getPath() + filename);
        try{
            FileOutputStream os = new FileOutputStream(yourFile,false);
            os.write(data, 0, data.length);
            os.close();
        }catch(Exception ex){
            Log.v("Common","Write file error "+filename,ex);
        }
    }

    public static void SaveKey(String key,String value){
        // Stores each key as its own file under getPath, holding only the value text, which
        // LoadKey and the LoadKeyInt readers read back.
        WriteFile_FullPath(common.getPath() + "/" + key, value);
    }

    public static void RemoveKey(String key){
        // Deletes the key's file through the root shell with the path quoted. A missing file only
        // gives a non-zero exit code, which is not checked.
        sudo("rm " + shellQuote(common.getPath() + "/" + key));
    }

    private static String shellQuote(String s) {
        // Wraps s in single quotes and replaces each embedded quote with '\'' (close the quote,
        // add an escaped quote, reopen), so the shell sees one literal argument. For example, it's
        // becomes 'it'\''s'.
        return "'" + s.replace("'", "'\\''") + "'";
    }

    public static String LoadKey(String key){
        // Adds no separator, relying on the trailing slash of getPath. Returns "" when the file is
        // missing.
        return ReadFile2(common.getPath() + key);
    }

    public static int LoadKeyInt(String key){
        int v=0;
        try {
            // Returns 0 when the file is missing, empty or not a plain integer. parseInt does not
            // trim whitespace, so a trailing newline also gives 0.
            v = Integer.parseInt(ReadFile2(common.getPath() + "/" + key));
        }catch (Exception ex){}
        return v;
    }

    public static int LoadKeyInt(String key,int default_int){
        int v;
        try {
            // Returns default_int in the same failure cases as LoadKeyInt.
            v = Integer.parseInt(ReadFile2(common.getPath() + "/" + key));
        }catch (Exception ex){ v = default_int;}
        return v;
    }

    public static float LoadKeyFloat(String key){
        float v=0.0f;
        try{
            // Float.parseFloat trims surrounding whitespace, so unlike the int readers a trailing
            // newline is accepted. Other failures give 0.0f.
            v = Float.parseFloat(ReadFile2(common.getPath() + "/" + key));
        } catch (Exception ex){}
        return v;
    }

    public static String GenerateOrderNumber(){
        Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder();
        int randomLength = 32;
        char tempChar;
        for (int i = 0; i < randomLength; i++){
            // nextInt(95)+32 picks codes 32 to 126, the printable ASCII range including space, for
            // each of the 32 characters. Nothing checks that the result is unique.
            tempChar = (char) (generator.nextInt(95) + 32);
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }

    public static int sudo(String... strings) {
        String str = "";
        // Joins the arguments with no separator, for the log text only. Each argument is still
        // sent as its own line below.
        for (String s : strings) str += s;
        LogMachine.getInstance().LogMon("CMD","Doing [" + str + "] ");
        str.contains("reboot;");
        Process su=null;
        try {
            // Starts su and writes each argument as one line on its stdin, then exit. It returns
            // the shell's exit status, or -100 if su cannot be started or writing fails.
            su = Runtime.getRuntime().exec("su");
            DataOutputStream outputStream = new DataOutputStream(su.getOutputStream());

            for (String s : strings) {
                outputStream.writeBytes(s + "\n");
                outputStream.flush();
            }

            outputStream.writeBytes("exit\n");
            outputStream.flush();
            try {
                su.waitFor();
            } catch (Exception e) {
                // If waiting throws, the process is destroyed and -100 is returned.
                su.destroy();
                return -100;
            }
            outputStream.close();
        } catch (Exception e) {
            return -100;
        }
        // The status is saved before destroy() releases the process.
        int save_return = su.exitValue();
        LogMachine.getInstance().AddLog("CMD","RET " + su.exitValue() + " ["+str + "] ");
        su.destroy();
        return save_return;
    }

    public static String getTimeForSaveLog() {
        java.util.Date date= Calendar.getInstance().getTime();
        // Uses underscores instead of colons or spaces so the text can go into file names. MMM
        // gives a month abbreviation in the default locale.
        java.text.SimpleDateFormat sdf =new java.text.SimpleDateFormat("HH_mm_ss_dd_MMM_yyyy");
        return sdf.format(date);
    }

    public static String GetDateTimeString(java.util.Date dt){
        // Uses the same pattern that StringToDate and StringDateToLong parse, so the text
        // round-trips in the same locale, to whole seconds.
        java.text.SimpleDateFormat sdf =new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        return sdf.format(dt);
    }

    public static String GetDateTimeNow(){
        java.util.Date date= Calendar.getInstance().getTime();
        java.text.SimpleDateFormat sdf =new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        return sdf.format(date);
    }

    public static String GetDateShort() {
        java.util.Date date = Calendar.getInstance().getTime();
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd-MMM");
        return sdf.format(date);
    }

    public static String GetDateShortCode() {
        java.util.Date date = Calendar.getInstance().getTime();
        // Produces six digits, day then month then two-digit year.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("ddMMyy");
        return sdf.format(date);
    }

    public static String GetDateString(java.util.Date dt){
        java.text.SimpleDateFormat sdf =new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return sdf.format(dt);
    }

    public static String GetTimeOnlyString(java.util.Date dt){
        java.text.SimpleDateFormat sdf =new java.text.SimpleDateFormat("HH:mm:ss");
        return sdf.format(dt);
    }

    public static String GetTimeDateShortString(java.util.Date dt){
        java.text.SimpleDateFormat sdf =new java.text.SimpleDateFormat("dd-MM HH:mm:ss");
        return sdf.format(dt);
    }

    public static String GetimeNow(){
        java.util.Date date= Calendar.getInstance().getTime();
        // Leaves out the year.
        java.text.SimpleDateFormat sdf =new java.text.SimpleDateFormat("dd-MMM HH:mm:ss");
        return sdf.format(date);
    }

    public static java.util.Date GetDateNow(){
        java.util.Date date= Calendar.getInstance().getTime();
        return date;
    }

    public static String GetDateStringFormat(java.util.Date dt){
        if(dt == null) return "-";
        // Fixed-width digits from year down to second, so these strings sort in time order as
        // plain text. A null date gives "-".
        java.text.SimpleDateFormat sdf =new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(dt);
    }

    public static String GetTimeNow(){
        java.util.Date date= Calendar.getInstance().getTime();
        java.text.SimpleDateFormat sdf =new java.text.SimpleDateFormat("HH:mm:ss");
        return sdf.format(date);
    }

    public static String GetTimeNowNoSec(Date date){
        java.text.SimpleDateFormat sdf =new java.text.SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public static String getTime(java.util.Date date){
        // A null date gives "-" instead of throwing.
        if(date == null) return "-";
        java.text.SimpleDateFormat sdf =new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        return sdf.format(date);
    }

    public static String getTime(long d){
        // d is milliseconds since the epoch, formatted in local time.
        java.util.Date date= new Date(d);
        java.text.SimpleDateFormat sdf =new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        return sdf.format(date);
    }

    public static java.util.Date StringToDate(String dt){
        java.text.SimpleDateFormat sdf =new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        try {
            // Returns null when dt does not match dd-MMM-yyyy HH:mm:ss. Text after a match is
            // ignored.
            java.util.Date convertedDate = sdf.parse(dt);
            return convertedDate;
        } catch (java.text.ParseException e) {
        }
        return null;
    }

    public static Long StringDateToLong(String dt){
        java.text.SimpleDateFormat sdf =new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        try {
            // Returns a boxed Long that is null when parsing fails, so a caller unboxing it into a
            // long must check for null first.
            java.util.Date convertedDate = sdf.parse(dt);
            return convertedDate.getTime();
        } catch (java.text.ParseException e) {
        }
        return null;
    }

    public static boolean TimeMinDiffIn(long start,int min,long end){ //true => start is more than min minutes before end
        // For example, end = 600000 and min = 5 give a threshold of 300000, so start = 299999
        // returns true. The product is int arithmetic, so min above 35791 overflows.
        return start < (end - (min * 60 * 1000));
    }

    public static int getResId(String resName, Class<?> c) {
        try {
            // Reads a static int field named resName from c. A static field ignores the receiver
            // argument. Returns -1 and prints the stack trace when the field is missing or not an
            // int.
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int getId(String resourceName, Class<?> c) {
        try {
            // Same lookup as getResId, but a failure throws RuntimeException carrying the name and
            // class.
            Field idField = c.getDeclaredField(resourceName);
            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + resourceName + " / " + c, e);
        }
    }

    public static java.util.Date GetDateFromString(String str,String ff){
        // A null ff selects a slash-separated default pattern. "now" in lower, capitalised or
        // upper case returns the current time, and any other text is parsed. A parse failure is
        // logged and returns null.
        if(ff == null) ff = "dd/MMM/yyyy HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(ff);
        java.util.Date date=null;
        try {
            if(str.compareTo("now")==0 || str.compareTo("Now") ==0 || str.compareTo("NOW") ==0 )
                date = Calendar.getInstance().getTime();
            else
                date = format.parse(str);
        }
        catch (java.text.ParseException e){
            Log.v("common","Error parser date "+ff + " pasre "+ str, e);
        }
        return date;
    }


    public static boolean CompareDateInRange(java.util.Date d,java.util.Date dpast,java.util.Date dfuture) {
        // Bounds are exclusive, so d equal to dpast or dfuture gives false.
        return d.after(dpast) && d.before(dfuture);
    }

    public static boolean CompareHourInRange(String hh,String hpast,String hfuture) {
        // Compares the text character by character, so inputs must have the same zero-padded
        // width. "09:30" lies in ["08:00", "17:00"), but "9:30" sorts after "17:00".
        return (hh.compareTo(hpast) >= 0 && hh.compareTo(hfuture) < 0) ;
    }

    public static boolean DateIsSet(String d){
        // null and "" count as unset. A string of spaces counts as set.
        if(d == null) return false;
        return d.length() != 0;
    }

    public static java.util.Timer mTimer1_display_sell;
    public static java.util.TimerTask mTt1_display_sell;
    /**
     * new Handler() binds to the Looper of the thread that first loads this class. That thread
     * must have a Looper, or class initialisation throws.
     */
    public static android.os.Handler mTimerHandler_display_sell= new android.os.Handler();
    public static void ClearTimer_display_sell(){
        // mTt1_display_sell must be set whenever the timer is. The fields are not cleared
        // afterwards, so a later call cancels again, which has no further effect.
        if(mTimer1_display_sell != null) {
            mTt1_display_sell.cancel();
            mTimer1_display_sell.cancel();
            Log.v("TIMER","_display_sell ");
        }
    }

    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Rotates about the origin. createBitmap works out the new bounds, so a 90 degree turn
        // swaps width and height, and filtering is on.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static String getFileNameDateTime() {
        java.util.Date date = Calendar.getInstance().getTime();
        // Uses a file-name-safe pattern down to minutes, with the month abbreviated in the default
        // locale.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd_MMM_yyyy_HH_mm");
        return sdf.format(date);
    }

    public static String getFileNameDateTimeNoDay() {
        java.util.Date date = Calendar.getInstance().getTime();
        // Keeps only month and year, so files named with it group by month.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MMM_yyyy");
        return sdf.format(date);
    }

    public static String getFileNameDateTimeDay() {
        java.util.Date date = Calendar.getInstance().getTime();
        // Keeps day, month and year with no time.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd_MMM_yyyy");
        return sdf.format(date);
    }

    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    private static char[] HEX_CHARS = "0123456789abcdef".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        // Writes upper-case digits with no separators, so {0x0A, (byte)0xFF} gives "0AFF". The &
        // 0xFF maps negative bytes into 0..255, so v >>> 4 always indexes 0..15.
        char[] hexChars = new char[bytes.length * 2];
        for( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String bytesToHexWith(byte[] a){
        // Writes upper-case digits, each followed by ", ", so {0x0A, (byte)0xFF} gives "0A, FF, "
        // with a trailing separator.
        StringBuilder sb = new StringBuilder(a.length * 3);
        for(byte b: a)
            sb.append(String.format("%02X, ", b));
        return sb.toString();
    }

    // Extras
    private void scaleContents(View rootView, View container) {
        // Compute the scaling ratio
        float xScale = (float) container.getWidth() / rootView.getWidth();
        float yScale = (float) container.getHeight() / rootView.getHeight();
        // The smaller ratio makes the content fit on both axes. For example, a 1080x1920 root in a
        // 540x1200 container gives 0.5 and 0.625, and 0.5 is used. The root must already have a
        // non-zero measured size.
        float scale = Math.min(xScale, yScale);
        scaleViewAndChildren(rootView, scale);
    }

    /**
     * Scaling is multiplicative, so calling this twice with 0.5 leaves views at a quarter of their
     * size. Each visited view must already have layout params, or getLayoutParams returns null and
     * the access throws.
     */
    public static void scaleViewAndChildren(View root, float scale) {
        // Retrieve the view's layout information
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        // Scale the view itself
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT &&
                layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            // MATCH_PARENT and WRAP_CONTENT are negative sentinel values, so scaling them would
            // change their meaning. The compound assignment truncates toward zero, so 101 * 0.5
            // becomes 50.
            layoutParams.width *= scale;
        }
        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT &&
                layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.height *= scale;
        }
        // If this view has margins, scale those too
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams =
                    (ViewGroup.MarginLayoutParams) layoutParams;
            marginParams.leftMargin *= scale;
            marginParams.rightMargin *= scale;
            marginParams.topMargin *= scale;
            marginParams.bottomMargin *= scale;
        }
        // Set the layout information back into the view
        root.setLayoutParams(layoutParams);
        // Scale the view's padding
        root.setPadding(
                (int)(root.getPaddingLeft() * scale),
                (int)(root.getPaddingTop() * scale),
                (int)(root.getPaddingRight() * scale),
                (int)(root.getPaddingBottom() * scale));
        // If the root view is a TextView, scale the size of its text
        if (root instanceof TextView) {
            TextView textView = (TextView) root;
            // getTextSize returns pixels, so the size is set back in COMPLEX_UNIT_PX to avoid
            // applying density scaling twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
        // If the root view is a ViewGroup, scale all of its children recursively
        if (root instanceof ViewGroup) {
            ViewGroup groupView = (ViewGroup) root;
            // Recurses depth first, applying the same scale to every descendant.
            for (int cnt = 0; cnt < groupView.getChildCount(); ++cnt)
                scaleViewAndChildren(groupView.getChildAt(cnt), scale);
        }
    }

    public static String ltrim(String s) {
        int i = 0;
        // Strips leading whitespace only, so "  a b " becomes "a b " and an all-whitespace string
        // becomes "".
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return s.substring(i);
    }

    public static String rtrim(String s) {
        int i = s.length()-1;
        // Walks back from the end, so "  a b " becomes "  a b". If the string is all whitespace, i
        // reaches -1 and the result is "".
        while (i >= 0 && Character.isWhitespace(s.charAt(i))) {
            i--;
        }
        return s.substring(0,i+1);
    }

    public static boolean JsonOK(String filename){
        // The file is read relative to getPath. A missing file reads as "" and returns false
        // without logging. Content that is not a JSON object is logged and also returns false.
        String content = ReadFile(filename);
        if(content.length() == 0) return false;
        try{
            JSONObject conf = new JSONObject(content);
            return true;
        }catch(Exception ex){
            Log.v("Setting","Parser config error ["+filename+"]",ex);
        }
        return false;
    }

    public static void Encrypt(String in,String pass,String out) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        FileInputStream fis = new FileInputStream(in);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            // The key is the bytes of pass in the default charset. AES accepts only 16, 24 or 32
            // bytes, and any other length throws InvalidKeyException. The plain "AES" name leaves
            // mode and padding to the provider's defaults, so Decrypt must run with the same
            // defaults and the same pass.
            SecretKeySpec sks = new SecretKeySpec(pass.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            CipherOutputStream cos = new CipherOutputStream(fos, cipher);
            int b;
            byte[] d = new byte[8];
            // Copies the input eight bytes at a time. The final padded block is written when cos
            // is closed, so the output file is complete only after that close.
            while ((b = fis.read(d)) != -1) {
                cos.write(d, 0, b);
            }
            cos.flush();
            cos.close();
        } finally {
            fis.close();
            if (fos != null) fos.close();
        }
    }

    /**
     * Reverses Encrypt into out, overwriting it. Padding of the last block is checked when the
     * cipher stream reaches the end of the input.
     */
    public static void Decrypt(String in,String pass,String out) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        FileInputStream fis = new FileInputStream(in);
        FileOutputStream fos = new FileOutputStream(out);
        SecretKeySpec sks = new SecretKeySpec(pass.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        CipherInputStream cis = new CipherInputStream(fis, cipher);
        int b;
        byte[] d = new byte[8];
        while ((b = cis.read(d)) != -1) {
            fos.write(d, 0, b);
        }
        fos.flush();
        fos.close();
        cis.close();
    }


    public  static String[] get_key_value(String s) {
        // Splits on every "=". "a=b" gives [a, b], "a" and "a=" both give [a] because trailing
        // empty parts are dropped, and "a=b=c" gives three parts.
        return s.split("=");
    }

    public static String get_config_data(String s,String type) {
        if(s == null) return "";
        // Treats s as comma-separated key=value entries where the first exact key match wins.
        // Entries without exactly one "=" are skipped. For "x=1,y=2" and "y" the result is "2",
        // and a null s or missing key gives "".
        String[] sp = s.split(",");
        for(int i=0;i<sp.length;i++){
            String[] kv = get_key_value(sp[i]);
            if(kv.length == 2){
                if( kv[0].compareTo(type) == 0)
                    return kv[1];
            }
        }
        return "";
    }

    public static String get_config_data(String s,String type,String def_value) {
        // Same search as the two-argument form, but null, empty or no-match input returns
        // def_value instead of "".
        if(s == null) return def_value;
        if(s.length()==0) return def_value;
        String[] sp = s.split(",");
        for(int i=0;i<sp.length;i++){
            String[] kv = get_key_value(sp[i]);
            if(kv.length == 2){
                if( kv[0].compareTo(type) == 0)
                    return kv[1];
            }
        }
        return def_value;
    }

    public static float get_config_data(String s,String type,float defvalue) {
        if(s == null)
            return defvalue;
        String[] sp = s.split(",");
        for(int i=0;i<sp.length;i++){
            String[] kv = get_key_value(sp[i]);
            if(kv.length == 2){
                // A matching key with an unparseable value does not stop the scan, so
                // "k=abc,k=2.5" gives 2.5.
                if( kv[0].compareTo(type) == 0) {
                    try {
                        float vf = Float.parseFloat(kv[1]);
                        return vf;
                    } catch (Exception e) {
                    }
                }
            }
        }
        return defvalue;
    }

    public static <T> T get_config_data(String s,String type,T defvalue,Class<T> targetType) {
        if(s == null)
            return defvalue;
        String[] sp = s.split(",");
        for(int i=0;i<sp.length;i++){
            String[] kv = get_key_value(sp[i]);
            if(kv.length == 2){
                if( kv[0].compareTo(type) == 0) {
                    try {
                        // Converts only to String, Integer, Float or Double and their primitive
                        // classes. For any other type, or on a conversion failure, the scan
                        // continues, and defvalue is returned if nothing else matches.
                        if(targetType == String.class) {
                            return targetType.cast(kv[1]);
                        } else if(targetType == Integer.class || targetType == int.class) {
                            return targetType.cast(Integer.parseInt(kv[1]));
                        } else if(targetType == Float.class || targetType == float.class) {
                            return targetType.cast(Float.parseFloat(kv[1]));
                        } else if(targetType == Double.class || targetType == double.class) {
                            return targetType.cast(Double.parseDouble(kv[1]));
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return defvalue;
    }

    public static String[] get_config_data_next(String s,int idx) {
        // Returns the entry at position idx split around "=". An entry without exactly one "="
        // gives {key, ""}, and idx past the end gives null, so callers can step idx from 0 until
        // null.
        String[] sp = s.split(",");
        Log.v("CONFIG","idx= "+idx +" sp= "+ sp.length);
        if(idx < sp.length){
            String[] kv = get_key_value(sp[idx]);
            if(kv.length == 2)
                return kv;
            else{
                String ret[] = {kv[0],""};
                return ret;
            }
        }
        return null;
    }

    //set config when have kv
    public static String set_config_data(String cfg,String cfg2) {
        // Applies each key=value pair of cfg2 to cfg, replacing entries with the same key and
        // appending keys that are not present. For example, cfg "a=1,b=2" with cfg2 "b=5,c=7"
        // gives "a=1,b=5,c=7,".
        String rets = "";
        if(cfg == null) cfg = "";
        String sp[] = cfg.split(",");
        String sp2[] = cfg2.split(",");
        for(int i2=0;i2<sp2.length;i2++) {
            // rets is rebuilt from scratch in each round, because sp already holds the result of
            // the previous pair.
            rets = "";
            String kv2[] = common.get_key_value(sp2[i2]);
            boolean available = false;
            for (int j = 0; j < sp.length; j++) {
                String kv[] = common.get_key_value(sp[j]);
                try {
                    if (kv[0].compareTo(kv2[0]) == 0) {
                        rets += kv2[0] + "=" + kv2[1] + ",";
                        available = true;
                    } else if (kv.length == 2) {
                        rets += kv[0] + "=" + kv[1] + ",";
                    } else if (kv.length == 1) {
                        rets += kv[0] + ",";
                    }
                }catch (Exception e){
                    LogMachine.getInstance().AddLog("EXCP", "set_config_data ["+cfg +"]["+cfg2+"]");
                }
            }
            if (available == false) {
                // An absent key is appended. If the cfg2 entry had no "=", the appended value is
                // the whole cfg2 text.
                if(kv2.length > 1)
                    rets += kv2[0] + "=" + kv2[1] + ",";
                else
                    rets += kv2[0] + "=" + cfg2 + ",";
            }
            // Later pairs work on the updated list. split drops the empty piece after the trailing
            // comma.
            sp = rets.split(",");
        }
        Log.v("ConfigData", "\trets=" + rets);
        return rets;
    }

    /**
     * Overlays right on left while keeping left's order, so repeated groups such as
     * where=x,end,where=y are updated position by position. For example, left
     * "a=1,where=x,end,where=y" with right "where=z,where=w,b=2" gives
     * ",a=1,where=z,end,where=w,b=2,".
     */
    public static String merge_whare_config(String left,String right) {
        List<java.util.Map.Entry<String,String>> all = new ArrayList<java.util.Map.Entry<String,String>>();

        if(left == null) left = "";

        //old data
        String sp[] = left.split(",");
        String sp2[] = right.split(",");

        for (String l : sp) {
            if(l.isEmpty()) continue;
            String[] kv = get_key_value(l);
            // An entry without "=" gets a null value. SimpleEntry equality compares both key and
            // value, so an identical pair is added once, while the same key with a different value
            // is kept as a separate entry.
            Map.Entry<String, String> newPair = new AbstractMap.SimpleEntry<String, String>(kv[0], kv.length > 1 ? kv[1] : null);
            if (all.contains(newPair) == false)//not have add
                all.add(newPair);
        }

        //merge: each entry replaces the first old entry of its key not replaced yet, so groups
        //that repeat keys (where=...,end,where=...) are replaced in order
        int n = all.size();
        // n counts only the old entries. Entries appended from right are never replaced by later
        // right entries, so two new "b=" entries are both appended.
        boolean[] replaced = new boolean[n];
        for (String r : sp2) {
            if(r.isEmpty()) continue;
            String[] kv = get_key_value(r);
            Map.Entry<String, String> newPair = new AbstractMap.SimpleEntry<String, String>(kv[0], kv.length > 1 ? kv[1] : null);
            for (int k = 0; k < n; k++)
                if (!replaced[k] && all.get(k).getKey().equals(newPair.getKey())) {
                    all.get(k).setValue(newPair.getValue());
                    replaced[k] = true;
                    break;
                }
            // A replaced pair is now present and is not added again. A new key, or an extra repeat
            // of a key beyond its old occurrences, is appended.
            if (all.contains(newPair) == false)//not have add
                all.add(newPair);
        }

        // Starts with a comma and puts a comma after each entry. Keys with a null value are
        // written bare, as "end" is in the example above.
        StringBuilder strResult = new StringBuilder(",");
        for (Map.Entry<String, String> pair : all) {
            strResult.append(pair.getKey());
            if (pair.getValue() != null) strResult.append("=").append(pair.getValue());
            strResult.append(",");
        }

        return strResult.toString();
    }

    //set config when dont have kv
    public static String set_config_data(String cfg,String key,String value) {
        // For example, a null or empty cfg with key "k" and value "v" gives ",k=v,". "".split(",")
        // yields one empty piece, which is kept as a bare empty entry.
        String rets = "";
        boolean available = false;
        Log.v("ConfigData", "cfg=" + cfg + " => " + key + " = "+ value );
        if(cfg == null) cfg = "";
        String sp[] = cfg.split(",");
        Log.v("ConfigData","sp="+sp.length);
        for(int j = 0;j< sp.length ; j++) {
            String kv[] = common.get_key_value(sp[j]);
            Log.v("ConfigData", "\tsp=" + sp[j]);
            // Every entry with this key is replaced, not just the first, so duplicates remain but
            // all take the new value. Bare keys stay bare.
            if (kv[0].compareTo(key) == 0) {
                rets += key + "=" + value + ",";
                available = true;
            } else if (kv.length == 2) {
                rets += kv[0] + "=" + kv[1] + ",";
            } else if (kv.length == 1) {
                rets += kv[0] + ",";
            }
        }
        if (available == false) {
            rets += key+ "=" + value + ",";
        }
        Log.v("ConfigData", "\trets=" + rets);
        return rets;
    }

    /**
     * Matching depends on position: the entry at index i must be named type followed by i+1. With
     * type "p" and size 4, "p1=5,p2=7" gives {5, 7, d, d}, but "x=1,p1=5" gives all defaults
     * because p1 sits where p2 is expected.
     */
    public static int[] get_config_data_int_with_list(String s,String type,int size,int defaults) {
        if(s == null) {
            int[] ret_int = new int[size];
            Arrays.fill(ret_int, defaults);
            return ret_int;
        }
        int[] ret_int = new int[size];
        Arrays.fill(ret_int, defaults);
        String[] sp = s.split(",");
        for(int i=0;i<sp.length && i < size;i++){
            String[] kv = get_key_value(sp[i]);
            LogMachine.getInstance().LogMon("ConfigData","\tsp="+sp[i]);
            if( kv[0].compareTo(type+(i+1)) == 0) {
                try {
                    // A missing or non-numeric value throws and leaves the default in place.
                    ret_int[i] = Integer.parseInt(kv[1]);
                }catch (Exception e){
                }
            }
        }
        return ret_int;
    }

    public static int get_config_data_int(String s,String type,int defaults) {
        if(s == null) return defaults;
        String[] sp = s.split(",");
        for(int i=0;i<sp.length;i++){
            String[] kv = get_key_value(sp[i]);
            // The first matching key with a parseable value wins. A bare key or a bad value lets
            // the scan continue to later duplicates.
            if( kv[0].compareTo(type) == 0) {
                try{
                    int v = Integer.parseInt(kv[1]);
                    return v;
                }catch (Exception e){}
            }
        }
        return defaults;
    }

    public static long get_config_data_long(String s,String type,long def) {
        String str = get_config_data(s, type);
        // The looked-up text, or "" when the key is absent, is passed to RemoteManagement.GetLong
        // with def.
        long v = RemoteManagement.GetLong(str, def);
        return v;
    }

    public static String get_config_data_2(String s,String type) {
        if(s == null) return "";
        Log.v("ConfigData2","S="+s+"= ["+type+"]");
        // split takes a regex, so the pipe is escaped. Entries here are separated by pipes, as in
        // "a=1|b=2".
        String[] sp = s.split("\\|");
        Log.v("ConfigData2","sp= "+ sp.length);
        for(int i=0;i<sp.length;i++){
            String[] kv = get_key_value(sp[i]);
            if(kv.length == 2){
                Log.v("ConfigData2", "\tsp[" + sp[i] +"]kv="+kv[0]+"," + kv[1]);
                if( kv[0].compareTo(type) == 0){
                    Log.v("ConfigData2", "\t OK ");
                    return kv[1];
                }
            }
        }
        return "";
    }

    public static int get_config_data_int_2(String s,String type) {
        // Passes "" for a missing key, with 0 as the fallback, to RemoteManagement.GetInteger.
        int v = RemoteManagement.GetInteger(get_config_data_2(s, type),0);
        return v;
    }

    public static long get_config_data_long_2(String s,String type) {
        // Passes "" for a missing key, with 0L as the fallback, to RemoteManagement.GetLong.
        long v = RemoteManagement.GetLong(get_config_data_2(s, type),0L);
        return v;
    }

    public static String get_string_config_from_filename(String fn,String key) {
        // Searches the comma-separated config stored in file fn under getPath for key.
        String str = LoadKey(fn);
        return get_config_data(str,key);
    }

    public static int get_int_config_from_filename(String fn,String key,int defv) {
        // Reads the same file format as get_string_config_from_filename, with defv used for a
        // missing or non-numeric value.
        String str = LoadKey(fn);
        return get_config_data_int(str, key, defv);
    }

    public static int CountUpFromFile(String fn,String key) {
        // Reads the key from the file under getPath and rewrites the file holding only key=ret, so
        // any other entries in that file are lost. A missing key starts at 1.
        int ret = get_config_data_int(ReadFile(fn),key,0);
        ret++;
        WriteFile(fn,key+"="+ret);
        return ret;
    }

    public static void CountResetFromFile(String fn,String key) {
        // Overwrites the whole file with key=0, which also removes any other entries.
        WriteFile(fn,key+"=0");
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as 32 lower-case hex characters. OR-ing with 0x100
     * forces three digits, so substring(1,3) keeps a leading zero: 0x0A becomes "10a", then "0a".
     * Returns null only if MD5 or UTF-8 is unavailable.
     */
    public static String MD5(String md5) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
        }
        return null;
    }

    public static String SubNumberOnly(String str,int len) {
        return "";
    }

    public static boolean still_start_up=false;


    public static void RotationLogSetting(String dir,int max) {
        // dir is under getPath. .max holds how many numbered D<n>.log files the rotation cycles
        // through.
        WriteFile(dir+"/.max",""+max);
    }

    public static void RotationLogReset(String dir) {
        // Sets the counter to 0 so the next write goes to D1.log.
        WriteFile(dir+"/.file_current","0");
    }

    public static void RotationLogWriteFile(String dir,String aline) {
        // Uses 22 as the fallback when .max is missing.
        int max = RemoteManagement.GetInteger(ReadFile(dir+"/.max"),22);
        int curr = RemoteManagement.GetInteger(ReadFile(dir+"/.file_current"),0);
        Log.v("RO-LOG","[" + curr + "][" + max + "]" + aline + "\r\n");
        // curr cycles from 1 to max. With max 3, writes go to D1, D2, D3, then D1 again.
        if(curr < max) curr++;
        else curr = 1;
        WriteFile(dir+"/.file_current",""+curr);
        // Overwrites D<curr>.log with aline alone, so each numbered file holds only the latest
        // entry written to it.
        WriteFile(dir + "/D" + curr + ".log",aline);
    }

    public static String RotationLogReadFile(String dir,boolean next) {
        int max = RemoteManagement.GetInteger(ReadFile(dir+"/.max"),22);
        int curr = RemoteManagement.GetInteger(ReadFile(dir+"/.file_current"),0);
        int read_idx = curr;
        // With next false, reads the newest file, D<curr>. With next true, steps backwards from
        // the index stored in .file_read.
        if(next == false)
            read_idx = curr;
        else{
            read_idx = RemoteManagement.GetInteger(ReadFile(dir+"/.file_read"),1);
            read_idx--;
            // Reaching curr again means every file has been visited, so "" is returned without
            // moving .file_read. For example, with max 3 and curr 2, reads give D2, then D1, then
            // D3, then "".
            if(read_idx == curr) return "";
            // Stepping below 1 wraps to max.
            if(read_idx <= 0)    read_idx = max;
        }
        WriteFile(dir+"/.file_read", "" + read_idx);
        Log.v("RO-LOG","[" + curr + "][" + max + "]" + read_idx + "\r\n");
        // A slot that has never been written has no file, so reading it gives "" from ReadFile.
        return ReadFile(dir+"/D" + read_idx + ".log");
    }

}
