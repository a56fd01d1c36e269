/*
 * Reads text into a String, either from an app asset through a Context or from a file path. The
 * asset reader closes its own stream and returns null on failure. The path reader drops line
 * breaks.
 */
package com.elbefen.ylutils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class APPFileUtils {
    public static String readFromAssets(Context mContext, String pathName) {
        InputStream is = null;
        try {
            is = mContext.getAssets().open(pathName);
            return readTextFromSDcard(is);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when opening or reading the asset threw.
        return null;
    }

    /**
     * Adds a newline after every line, so the result always ends with one. The stream is left for
     * the caller to close.
     */
    public static String readTextFromSDcard(InputStream is)throws Exception {
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer("");
        String str="";
        while ((str = bufferedReader.readLine()) != null) {
            buffer.append(str);
            buffer.append("\n");
        }
        return buffer.toString();
    }

    public static String readFileFromSdCard(String filePathName) {
        String fileContentStr = "";
        try (FileReader fr = new FileReader(filePathName);
             BufferedReader br = new BufferedReader(fr)) {
            String text = "";
            while ((text = br.readLine()) != null) {
                // Joins lines with no separator, so "a\nb" becomes "ab".
                fileContentStr+=text;
            }

        } catch (IOException e) {
            // After an IOException, whatever was read so far, possibly "", is returned.
            e.printStackTrace();
        }


        APPCoreLogUtil.println("APPFileUtils-->>readFileFromSdCard-->>filePathName:"+filePathName);
        APPCoreLogUtil.println("APPFileUtils-->>readFileFromSdCard:从SdCard中读取文件内容成功！");
        return fileContentStr;
    }
}
