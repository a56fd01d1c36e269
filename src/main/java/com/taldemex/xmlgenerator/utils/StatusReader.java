/*
 * Reads machine status text files. One call returns the first line of a single machine's file; the
 * other stores the first line of each listed file in the shared GlobalVariables.productStatus map,
 * keyed by file name.
 */
package com.taldemex.xmlgenerator.utils;

import android.util.Log;

import com.taldemex.xmlgenerator.GlobalVariables;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class StatusReader {

    public StatusReader() {
    }

    public static String read(String machineID) throws IOException {
        // The machine ID is used as the file name under the fixed status directory. readLine gives
        // null for an empty file.
        try (FileReader fr = new FileReader(Paths.get("/sdcard/coffeevending/status/", machineID).toString()); BufferedReader br = new BufferedReader(fr);) {

            String msg = br.readLine();
            return msg;
        }
    }

    public static void read(List<Path> statusPaths) throws IOException {
        Log.i("StatusReader", "Reading All status...");
        for (Path p : statusPaths) {
            try (FileReader fr = new FileReader(p.toString()); BufferedReader br = new BufferedReader(fr);) {
                // An I/O error on one path ends the loop and propagates, so entries stored before
                // it remain. A repeated file name overwrites the earlier value.
                GlobalVariables.productStatus.put(p.getFileName().toString(), br.readLine());
            }
        }
        Log.i("StatusReader", "Reading All status complete");
    }
}
