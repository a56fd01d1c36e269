/*
 * Watches the status directory for modified files and, for each one whose whole name fits the
 * two-two-two-four digit pattern, rereads it with StatusReader and stores the result in the shared
 * productStatus map, keyed by file name. run blocks until events arrive, so it is meant to run on
 * its own thread.
 */
package com.taldemex.xmlgenerator;

import android.util.Log;

import com.taldemex.xmlgenerator.utils.StatusReader;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.regex.Pattern;

public class FilesWatcher implements Runnable{
    @Override
    public void run() {
        try (WatchService watchService = FileSystems.getDefault().newWatchService()) {
            Path path = Paths.get(GlobalVariables.STATUS_DIR);
            path.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY);
            WatchKey key;
            // take() blocks until a key is signalled and does not return null, so the loop ends
            // only through an exception.
            while ((key = watchService.take()) != null) {
                for (WatchEvent<?> event : key.pollEvents()) {
                    Log.i("File Watcher", "Event type "+event.kind() + "File affected " +event.context());
                    //Regex to only handle product status files
                    Boolean check = Pattern.matches("\\b(\\d{2}-\\d{2}-\\d{2}-\\d{4})\\b",event.context().toString());
                    if(check){
                        GlobalVariables.productStatus.put(event.context().toString(), StatusReader.read(event.context().toString()));
                    }
                }
                // A key that is not reset stops delivering events, so later modifications would go
                // unseen.
                key.reset();
            }
        }catch(IOException | InterruptedException e){
            throw new RuntimeException(e);
        }
    }
}
