/*
 * Tracks the server link with a once-per-second polling thread started by SetBootup, fed by the
 * counts the BroadcastReceiver keeps. The receiver stamps netTime and increments NetCount for each
 * net event intent. The thread moves from state 0 (call IntentCore.Bootup) to 1 (wait about a
 * minute, report versions, mark the network down), then 2 (wait up to 120 s for an event), then 3
 * (boot up again after 50 s of silence). The thread and the receiver share this static state.
 */
package com.zalvoLia.Net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.IceControl;
import com.tordenia.forthlib.common;
import com.zalvoLia.EventTag;
import com.zalvoLia.vars;
import com.zalvoLia.xVar;

import java.util.Date;

public class NetAction {

	private static final String TAG = NetAction.class.getName();

	/**
	 * States 0 to 3; any other value is logged as UNKNOWN and reset to 0.
	 */
	private static int NetState = 0;
	/**
	 * Written from onReceive and read by the polling thread, hence volatile.
	 */
	private static volatile int NetCount = 0;
	private static int ChainState = 0;
	private static Date startTime = null;
	/**
	 * Assigned before NetCount is incremented, so netTime is already set when state 3 reads it.
	 */
	private static volatile Date netTime = null;
	public static int delay_counter = 0;
	private static String ServerTestIP = "10.0.16.233";
	private static String ServerIP = "10.0.16.231";
	
	
	public static final  BroadcastReceiver CreateBroadcastReceiver() {
		BroadcastReceiver intentReceiver = new BroadcastReceiver() {
			// 接收來自 Server/Activity 接收的命令：
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("BREW/IC07", intent.toString());

				try {
		        	// Only this action updates the timestamp and counter; an intent with a null
		        	// action throws here and is logged.
		        	if (intent.getAction().equals("com.calmeria.rd.kiosk.net.event")) {
						netTime = new Date();
		           		NetCount++;
						
		       		}
				} catch (Exception ex) {
					Log.e(TAG, "BroadcastReceiver()", ex);
				}
			}
		};
		
		return intentReceiver;
	}
	
	/**
	 * Each call resets the state to boot-up and starts another polling thread over the same static
	 * fields.
	 */
	public static void SetBootup(){
		NetAction.NetState = 0;
		class NetTask implements Runnable {  
 	        @Override  
 	        public void run() { 
 	        	int count = 0;
 	        	while(true){
	 	        	try{
	 	        		Thread.sleep(1000);
	 	        	} catch( InterruptedException e) {  
	 	                           e.printStackTrace();  
	 	                           // An interrupted sleep skips this tick's state step.
	 	                           continue;
	 	                 } 
	 	        	
		        	if( NetState==0 ){	// boot-up		        		
		        		Log.i(TAG, "NetState = BOOTUP");
		        		IntentCore.LogSave("NetState = BOOTUP");
		        		IntentCore.Bootup();
		        		
		        		NetState = 1;
		            	// Clearing NetCount makes state 2 wait for an event that arrives after
		            	// this boot-up.
		            	NetCount = 0;
		               	ChainState = 0;
		        	}
			        else if( NetState==1 ){	// for start chain monitor
			        	count++;
			        	// count is local to the thread and is reset only when state 1 ends; with
			        	// delay_counter 60, the move to state 2 comes on the 61st tick.
			        	if( count == 5 )
			        		ChainState = 1;
			        	
			        	delay_counter = 60;
			        	if( DeviceManager.getInstance().during_test )
				        	delay_counter = 120;
			        	
			        	if( count > delay_counter ){
				        	count = 0;
				        	startTime = new Date();
				            Log.i(TAG, "NetState = START");
				            IntentCore.LogSave("NetState = START");
				            xVar.getInstance().AddVar("NetworkStatus", "DOWN");
		        			EventTag.getInstance().EventEvaluate( "EventNetDown" );
				        	
				        	// send box os version to server
		        			try{
								// Versions are sent only for a nonzero station id; an exception
								// here is logged and the move to state 2 still happens.
								int StationID = DeviceManager.getInstance().getInstanceSetting().getStationIDInt();
								Log.v(TAG, "SServerIPtationID="+StationID+" IP="+ServerIP);
		        				if(StationID!=0){
		        					vars var;
		        					
	                            	common.LoadKey("test").contains("1");
                            		// RebootCause below maps flag_boot 1, 20 and 40 to named
                            		// causes and any other value to HARDWARE RESET.
                            		String OptionVersion = DeviceManager.getInstance().GetVersion()+"/"+IceControl.getInstance().__version;

									Log.v(TAG, "OptionVersion=["+OptionVersion+"]");
		                            IntentCore.SendSetVar("OptionVersion", OptionVersion);
		                            
		        					// Monitor加入重開機原因
									if (DeviceManager.getInstance().flag_boot==1)
										IntentCore.SendSetVar("RebootCause", "SYSTEM SHUTDOWN");
									else if (DeviceManager.getInstance().flag_boot==20) 
										IntentCore.SendSetVar("RebootCause", "WATCHDOG");
									else if (DeviceManager.getInstance().flag_boot==40) 
										IntentCore.SendSetVar("RebootCause", "SOFTWARE RESET");
									else
										IntentCore.SendSetVar("RebootCause","HARDWARE RESET");
									
									// Monitor加入XML 版本		                        	
		                           	var = xVar.getInstance().GetVar("XMLPageVersion");
		                           	// XMLPageVersion is forwarded only if that variable already
		                           	// exists.
		                           	if(var!=null){
										Log.v(TAG, "XMLPageVersion = " + var.GetValue());
			                            IntentCore.SendSetVar("XMLPageVersion",var.GetValue());
		                           	}
		        					xVar.getInstance().AddVarInt("BoxID", StationID);
		        				}
							} catch (Exception e1) {
								Log.v(TAG, Log.getStackTraceString(e1));
							}
	
				        	NetState = 2;
			        	}
			        }
			        else if(NetState==2){	// online
			        	if( NetCount>0 ){
				            Log.i(TAG, "NetState = ONLINE with WAIT." + NetCount);
				            IntentCore.LogSave("NetState = ONLINE with WAIT." + NetCount);
				             
				            DeviceManager.getInstance().ExportVar();
	 			           	NetState = 3;
			        	}
			        	
			        	Date currentTime = new Date(); 
			        			        	
			        	// This check also runs on the tick that moved to state 3, so an event
			        	// first counted after 120 s still sends the machine back to state 0.
			        	if (currentTime.getTime() - startTime.getTime() > 120000) { 
				            Log.i(TAG, "NetState = UNKNOWN");
				            IntentCore.LogSave("NetState = UNKNOWN");
			        		NetState = 0;
			        	}
			        }
			        else if(NetState==3){	// long beat
			        	Date currentTime = new Date();
			        	// More than 50000 ms since the latest event triggers a boot-up that goes
			        	// straight to state 1.
			        	long diff = currentTime.getTime() - netTime.getTime();

			        	if (diff > 50000) { 
				            Log.i(TAG, "NetState = BOOTUP." + diff);
				            IntentCore.LogSave("NetState = BOOTUP." + diff);
			        		IntentCore.Bootup();
			        		NetState = 1;
			            	NetCount = 0;
			        	}
			        }
			        else{
			        	Log.i(TAG, "NetState = UNKNOWN");
			        	IntentCore.LogSave("NetState = UNKNOWN");
			        	NetState = 0;
			        }
	 	        }
 	        }	
  		}
		new Thread(new NetTask()).start();
	}

	/**
	 * Seeds default xVar values for network status, coin counters and the XML profile.
	 */
	public void Init(){
			xVar.getInstance().AddVar("TopupType", "COFFEE");
			xVar.getInstance().AddVar("GPRSStatus", "STATUS: Initialize ...");
			xVar.getInstance().AddVar("GPRSState", "DISCONNECT");
			xVar.getInstance().AddVar("NetworkStatus", "DISCONNECT");
			xVar.getInstance().AddVar("XMLProfile", "standard");
			xVar.getInstance().AddVarInt("CoinAmount", 0);
			xVar.getInstance().AddVarInt("CoinCounter", 0);
	}

	//單例模式内部類創建單例：
	private static class staticNetAction {
		/**
		 * Created when staticNetAction is first initialized, which happens on the first
		 * getInstance call.
		 */
		private static final NetAction instance = new NetAction();
	}

	public static NetAction getInstance() {
		return staticNetAction.instance;
	}
}
