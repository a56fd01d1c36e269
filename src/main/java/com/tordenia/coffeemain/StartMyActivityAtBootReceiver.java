/*
 * Runs on device boot. It wipes the "generated_xml_preferences" store, then either resets a stored
 * reboot counter or launches MainActivity, depending on DeviceManager.mode_module. Both branches
 * exclude each other, so the app is started only when mode_module is false.
 */
package com.tordenia.coffeemain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.tordenia.forthlib.common;

public class StartMyActivityAtBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SharedPreferences sharedPref = context.getSharedPreferences("generated_xml_preferences",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.clear();
            Log.v("XML-GEN-STORAGE","clear up");
            // apply() writes the cleared preferences asynchronously, so the clear may not be on
            // disk yet when the next branch runs.
            editor.apply();

            if(DeviceManager.mode_module)
                common.SaveKey("/cfg/counter_for_reboot", "0");
            else {
                Intent intentTeamviewMonitor = new Intent(context, MainActivity.class);
                // A BroadcastReceiver's context is not an Activity, so starting an activity from
                // it needs FLAG_ACTIVITY_NEW_TASK.
                intentTeamviewMonitor.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentTeamviewMonitor);
            }
        }
    }
}
