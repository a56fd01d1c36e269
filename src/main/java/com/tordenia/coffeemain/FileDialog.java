/*
 * Shows a file picker as a chain of list dialogs. The constructor loads the start folder into
 * currentPath and fileList, showDialog builds a dialog from those two fields, and a tap on a
 * folder reloads them and opens a fresh dialog. A tap on a file, or OK in folder mode, hands that
 * File to each registered listener in the order they were added.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list dialog to pick a file from a folder: folders open in place ("..", the parent), files
 * show only when their name ends with fileEndsWith. With selectDirectory the folder shown is
 * chosen with the OK button instead.
 */
public class FileDialog {
    private static final String PARENT_DIR = "..";

    private final Activity activity;
    private final String fileEndsWith;
    private final boolean selectDirectory;
    private final List<FileSelectedListener> listeners = new ArrayList<FileSelectedListener>();
    private File currentPath;
    private String[] fileList;

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    public FileDialog(Activity activity, File initialPath, String fileEndsWith, boolean selectDirectory) {
        this.activity = activity;
        // Lower-cased once here so the suffix test on each name ignores case; null becomes an
        // empty suffix, which every name ends with.
        this.fileEndsWith = fileEndsWith == null ? "" : fileEndsWith.toLowerCase();
        this.selectDirectory = selectDirectory;
        // A start path that does not exist falls back to the root folder.
        loadFileList(initialPath.exists() ? initialPath : new File("/"));
    }

    public void addFileListener(FileSelectedListener listener) {
        listeners.add(listener);
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(currentPath.getPath());
        if (selectDirectory) {
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Reports the folder being shown, not a list entry.
                    fireFileSelected(currentPath);
                }
            });
        }
        builder.setItems(fileList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = fileList[which];
                // The ".." entry is only listed when currentPath has a parent, so getParentFile
                // does not return null here.
                File chosen = name.equals(PARENT_DIR) ? currentPath.getParentFile() : new File(currentPath, name);
                if (chosen.isDirectory()) {
                    // The builder copied the old title and items, so the dialog is dismissed and
                    // rebuilt from the reloaded fields.
                    loadFileList(chosen);
                    dialog.dismiss();
                    showDialog();
                } else {
                    fireFileSelected(chosen);
                }
            }
        });
        builder.show();
    }

    private void fireFileSelected(File file) {
        Log.v("FileDialog", "selected " + file);
        for (FileSelectedListener listener : listeners) {
            listener.fileSelected(file);
        }
    }

    private void loadFileList(File path) {
        currentPath = path;
        List<String> names = new ArrayList<String>();
        // The root has no parent, so its list has no ".." entry.
        if (path.getParentFile() != null) {
            names.add(PARENT_DIR);
        }
        // listFiles returns null for an unreadable folder, and the list then keeps only "..".
        File[] files = path.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                // Readable folders always appear so browsing can continue; files appear only
                // outside folder mode and when their lower-cased name ends with the suffix, e.g.
                // ".csv" keeps "Menu.Csv" and drops "menu.txt".
                if (f.canRead() && (f.isDirectory() || (!selectDirectory && f.getName().toLowerCase().endsWith(fileEndsWith)))) {
                    names.add(f.getName());
                }
            }
        }
        fileList = names.toArray(new String[0]);
    }
}
