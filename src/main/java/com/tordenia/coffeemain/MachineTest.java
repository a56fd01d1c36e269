package com.tordenia.coffeemain;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tordenia.forthlib.LogMachine;

/**
 * The machine test screen the recipe editor opens: it starts and ends the machine's produce test
 * (MachineShedule.ProduceTest1), which moves the powder motors step by step while the machine is
 * idle.
 */
public class MachineTest extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_test);
        MainMenu.SetMainMenuActive(true);
        findViewById(R.id.machine_test_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogMachine.getInstance().AddLog("PDT1", "from MachineTest by " + MainMenu.PrivateTag);
                DeviceManager.getInstance().getInstanceMC().ProduceTest1("start");
            }
        });
        findViewById(R.id.machine_test_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceManager.getInstance().getInstanceMC().ProduceTest1("end");
            }
        });
        findViewById(R.id.buttonback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
