package com.tordenia.forthlib;

import android.os.Handler;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import java.util.Timer;
import java.util.TimerTask;

public class CoffeeControl implements ParserCallback.SerialReturn {

	/**
	 * Count that RequestCleanSlot treats as "clean now" for any channel.
	 */
	private static int CLEAN_COUNT_SET_MAX = 1000000;
	
	
	public enum BREWING_MODE_ENUM {
		BREWING_MODE_ORIGINAL_CHINA,
		BREWING_MODE_DLP_SW_FORTH
	}
	
	public interface CoffeeMachineEvent {
		void onEvent(String str);
	}
	
	private boolean debug = false;
	
	private BREWING_MODE_ENUM brewing_mode = BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH; //default
	private DeviceManager.BREW_MACHINE_TYPE_ENUM brew_machine_mode;
	
	public boolean have_hardware_door = false;
	
	public boolean brew_ignore = false;
	
	    
    ParserCallback cb;
    private SerialMgr serial_mgr;
    public COFFEE_CURRENT_RUNNING_CODE_E coffee_code;    
    private COFFEE_BEVERAGE_PRODUCE coffee_produce;
    
    private Timer mTimer1;
    private TimerTask mTt1;

    // clean_slot_status values
    private int CLEAN_STATUS_IDLE = 0;
    private int CLEAN_STATUS_TODO = 1;
    private int CLEAN_STATUS_DOING = 2;
    private int CLEAN_STATUS_DONE = 3;    
    private int[] clean_slot_status = new int[HardwareChannel.MACHINE_CHANNEL_CAN_MAX_PER_MODEL];
    
    private int[] countslot;
    private DataTransferSch datatrans;

	public int count_make_espresso_shot = 0;
    
    private long LastRecvPackage;
        
    
    private CoffeeMachineEvent CoffeeControlListener = null;

    private boolean end = false;
    private Handler     mTimerHandler = new Handler();
    private long time_start_1sec = 0;
    private int ignore_counter = 0;
    private boolean ignore_flag = false;
    
    private BREWER_STAGE_ENUM brew_stage = BREWER_STAGE_ENUM.BREWER_INIT_E;

    
    public boolean need_trick_to_fast_check = false;
    private int fast_trick_count = 0;
    
    private int count_down_check_mat_lid_for_reboot = 20;
    
    public int adjust_coffee_in_ml;
    public boolean[] hw_slot_have_cup;
    private backEndService.MACHINE_ERROR_CODE[] anthor_code_list;
    
	/**
	 * Holder idiom: the JVM creates the single instance on the first getInstance call, and class
	 * initialisation guards it against concurrent first calls.
	 */
	private static class staticCoffeeControl {
	  private static final CoffeeControl instance = new CoffeeControl();
	}
	
	public void CoffeeControl(){
		int i;

		datatrans = new DataTransferSch();
		
		
		String brew_ignore_str = common.LoadKey("brew_ignore");
		if(brew_ignore_str.contains("1"))
			brew_ignore = true;
		
		String brew_debug_str = common.LoadKey("brew_debug");
		if(brew_debug_str.contains("1"))
			debug = true;
		
		
		adjust_coffee_in_ml = common.LoadKeyInt("espresso_adjust");
		// Values outside -40..40 fall back to 0 and are not clamped, e.g. 55 becomes 0.
		if(adjust_coffee_in_ml > 40 || adjust_coffee_in_ml < -40)
			adjust_coffee_in_ml = 0;
		
		LoadFlash();
		
		String brew_mode = common.LoadKey("brew_mode");
		if(brew_mode.contains("1")){
			brewing_mode = BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH;
		}
		
		
		brew_machine_mode = DeviceManager.brew_machine_type;
		
		LogMachine.getInstance().AddLog("Brew", "Mode " + brewing_mode);
		
		if(debug == true) Log.v("CFE-CTL","Brew Mode "+brewing_mode);
		
		if(brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_ORIGINAL_CHINA){
        	cb = new ParserCallback(this);
        	serial_mgr = new SerialMgr(SerialMgr.SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_COFFEE,cb);
		}else{
        	cb = new ParserCallback(this);
        	serial_mgr = new SerialMgr(SerialMgr.SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_COFFEE,cb,SerialMgr.SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E);
		}

        coffee_code = COFFEE_CURRENT_RUNNING_CODE_E.COFFEE_CURRENT_RUNNING_IDLE;              
        coffee_produce = COFFEE_BEVERAGE_PRODUCE.COFFEE_BEVERAGE_PRODUCE_IDLE;        
        LastRecvPackage = System.currentTimeMillis();

        
    	countslot = new int[HardwareChannel.MACHINE_CHANNEL_CAN_MAX_PER_MODEL];
    	for(i=0;i<countslot.length;i++){
    		// Preference keys are 1-based: index 0 is "CountSlot1". SaveSlotCount uses the same
    		// naming.
    		countslot[i] = common.getPreferInt("CountSlot"+(i+1) );
    	}

		String have_hardware_door_str = common.LoadKey("HardwareDoor");
		// Any non-empty value enables the door, including "0".
		if(have_hardware_door_str != null && have_hardware_door_str.length() != 0)
			have_hardware_door = true;
    	

    	hw_slot_have_cup = new boolean[12];    	
        
        // Load failures are logged only, and the remaining setup still runs.
        try {
			LoadSlotStatus();
			LoadDrainSetting();
        	ReSetCurrentRecipeToMake();
		} catch (Exception e) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
		}
        
    	anthor_code_list = new backEndService.MACHINE_ERROR_CODE[10];
    	for(i=0;i<anthor_code_list.length;i++)
    		anthor_code_list[i] = backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
        
        RegisterEvent();
        ReadGrinderData();
  
        Log.v("CFE-DOOR","have_hardware_door="+have_hardware_door);
        
        
        count_down_check_mat_lid_for_reboot = 20;
    }

    
    /**
     * Out-of-range channels are ignored.
     */
    public void OverrideClean(int ch){
    	if(ch>=0 && ch < countslot.length)
    		countslot[ch] = CLEAN_COUNT_SET_MAX;
    }
    
    public void OverrideClean(int ch, int v){
    	if(ch>=0 && ch < countslot.length)
    		countslot[ch] = v;
    }
    
	public boolean getCleanFinish() {
		int i;
		boolean done = true;
		
		for(i=0;i<clean_slot_status.length;i++){
			Log.v("CFE-CTL-CH","CLEAN "+i+"="+clean_slot_status[i]);
				
			if(clean_slot_status[i] == CLEAN_STATUS_DOING || clean_slot_status[i] == CLEAN_STATUS_TODO){
				done = false;
				break;
			}
		}
		
		if(done == true){
			SaveSlotCount("done");
		}
		return done;
	}
	
    private void count_slot_up(int ch){
    	if(ch >= 0 && ch < HardwareChannel.MACHINE_CHANNEL_CAN_MAX_PER_MODEL)
    		countslot[ch]++;
    }
    
    private void reset_slot_up(int ch){
    	if(ch >= 0 && ch < HardwareChannel.MACHINE_CHANNEL_CAN_MAX_PER_MODEL){
    		LogMachine.getInstance().AddLog("CFE-CLN","CH="+ch+" set zero");
    		countslot[ch] = 0;
    	}
    }
    
    
    public void SetCountEspressoClean(int v, String str){
		LogMachine.getInstance().LogMon("CFE-CTL","Espresso count = "+v+" by="+str);
		count_make_espresso_shot = v;
    }
    
	/**
	 * Only flags channels, and only when the main gate is closed and the brewer is BREWER_WORKING.
	 * A channel is considered only if its count is positive and its status is IDLE or DONE, so a
	 * pending clean is never queued twice.
	 */
	public boolean RequestCleanSlot() {
		int i;
		boolean ret = false;
		String str = "";
		
		//wait empty main gate
		if(MainGateIsOpen()){
			LogMachine.getInstance().SetMonitor(7,"Main gain is open.  esp-cnt="+countslot[HardwareChannel.MAKE_ESPRESSO]+" cfg= "+count_make_espresso_shot);
			return false;
		}
			
		if(brew_stage != BREWER_STAGE_ENUM.BREWER_WORKING)
			return false;

		str = "Clean ["+countslot.length+"]";
		for(i=0;i<countslot.length;i++){
			if(countslot[i] > 0){
				str += "["+i+"="+countslot[i]+"]["+clean_slot_status[i]+"]";
				if(clean_slot_status[i] == CLEAN_STATUS_DONE || clean_slot_status[i] == CLEAN_STATUS_IDLE ){
					str += "["+i+"="+countslot[i]+"] ";
					
					if(i == HardwareChannel.ESPRESSO_CHANNEL){
						//hack espresso clean.
						if(count_make_espresso_shot == 0)
							count_make_espresso_shot = 15;
						
						// Espresso reaching the threshold, e.g. 15 shots with a threshold of 15,
						// is queued, and its counter is reset and persisted at once.
						if(countslot[i] >= count_make_espresso_shot){
							clean_slot_status[i] = CLEAN_STATUS_TODO;
							ret = true;
							if( countslot[i] >= count_make_espresso_shot+2){
								countslot[i] = 0;
								LogMachine.getInstance().AddLog("CFE-CLN", "counter abnormal i="+i+" cnt="+countslot[i]+" esp="+count_make_espresso_shot);
							}
							LogMachine.getInstance().AddLog("CFE-CLN", "Espresso from count="+count_make_espresso_shot);
							countslot[i] = 0;
							SaveSlotCount("CleanEsp");
							Log.v("CFE-CTL-CN","Clean ch="+i+" ret="+ret);
						}
					}						
					
					// Counts forced to CLEAN_COUNT_SET_MAX through OverrideClean land here.
					if(countslot[i] >= CLEAN_COUNT_SET_MAX){
						clean_slot_status[i] = CLEAN_STATUS_TODO;
						ret = true;
						Log.v("CFE-CTL-CN","Clean ch="+i+" ret="+ret);
					}
						
				}
			}
		}

		str += " esp-cnt="+countslot[HardwareChannel.MAKE_ESPRESSO]+" cfg= "+count_make_espresso_shot;
		LogMachine.getInstance().SetMonitor(7,str);
		return ret;
	}

    public void CleanSlotTrick(){
    	int i;
    	
    	boolean todo = false;
    	boolean doing = false;
    	String pm = null;
    	int v1;
    	
    	if(clean_slot_status == null)
    		return;
    	
    	for(i=0;i<clean_slot_status.length;i++){
    		if(clean_slot_status[i] != CLEAN_STATUS_IDLE)
    			Log.v("CFE-CTL-CN","Clean Status i = "+i +" = "+clean_slot_status[i]);
    	}
    	
    	for(i=0;i<clean_slot_status.length;i++){
    		if(clean_slot_status[i] == CLEAN_STATUS_TODO){
    			todo = true;
    			break;
    		}
    	}

    	for(i=0;i<clean_slot_status.length;i++){
    		if(clean_slot_status[i] == CLEAN_STATUS_DOING){
    			doing = true;
    			break;
    		}
    	}

    	Log.v("CFE-CTL-CN","todo="+todo +" doing= "+doing);
    	if(doing == true){
    		Log.v("CFE-CTL-CN","Cleaning produce "+coffee_produce.getString(coffee_produce.getValue()));
    		if( ( coffee_produce.getValue() == COFFEE_BEVERAGE_PRODUCE.COFFEE_BEVERAGE_PRODUCE_CLEANING_COMPLETE) ||
    				coffee_produce.getValue() == COFFEE_BEVERAGE_PRODUCE.COFFEE_BEVERAGE_PRODUCE_IDLE){
    			// Clears the produce status so one completion report cannot also finish the next
    			// channel.
    			coffee_produce.setValue((byte) 0);
    			for(i=0;i<clean_slot_status.length;i++){
    	    		if(clean_slot_status[i] == CLEAN_STATUS_DOING){
    	    			clean_slot_status[i] = CLEAN_STATUS_DONE;
    	    			countslot[i] = 0;
    	    			SaveSlotCount("doing");
    	    			break;
    	    		}
    			}
    		}

    		
    		// Simulated hardware gives no completion status, so the DOING channel is finished at
    		// once.
    		if(DeviceManager.getInstance().isSimHardward()){
    			coffee_produce.setValue((byte) 0);
    			for(i=0;i<clean_slot_status.length;i++){
    	    		if(clean_slot_status[i] == CLEAN_STATUS_DOING){
    	    			clean_slot_status[i] = CLEAN_STATUS_DONE;
    	    			countslot[i] = 0;
    	    			SaveSlotCount("sim-do");

    	    			break;
    	    		}
    			}
    		}
    		
    		return;
    	}
    	
    	if(todo == true){
        	for(i=0;i<clean_slot_status.length;i++){
        		if(clean_slot_status[i] == CLEAN_STATUS_TODO){
        			clean_slot_status[i] = CLEAN_STATUS_DOING;
        			LogMachine.getInstance().AddLog("CFE-CTL", "Clean CH "+i );
        			// Per-channel config key "clean<i>", e.g. clean2 for channel 2. If the key is
        			// present but not a positive integer, no clean is started and the channel
        			// stays DOING.
        			pm = common.get_config_data(common.ReadFile("./cfg/vending_current.cfg"),"clean"+i);
        			LogMachine.getInstance().AddLog("CFE-CTL", "PM="+pm);

        			set_espresso_water_30ml("auto-clean-"+i);
        			if(pm != null){
        				v1 = RemoteManagement.GetInteger(pm, 0);
        				if(v1 > 0)
        					CleaningChannel(i,v1,150,"SCH2");
        			}else{
        				// Without a config entry, the clean uses 30 and 150.
        				CleaningChannel(i,30,150,"SCH");            			
        			}

        			
            		if(i == 101){
                		try {
                			common.WriteFileAppend("/cfg/espreso_module_data_" + common.GetDateShort()+".tsv",
                					String.format("%s\t%s\t%d\r\n", common.GetDateTimeNow(),"clean",30));                           		
                		} catch (Exception e) {
                		}
            		}
            		
        			break;
        		}
        	}
    	}
    }
    
    
    /**
     * Writes every channel and commits in one save, whatever the caller tag.
     */
    public void SaveSlotCount(String by){
    	for(int i=0;i<countslot.length;i++){    		
    		common.setPreferInt("CountSlot"+(i+1), countslot[i]);
    	}    	
    	common.PreferSave();
    }
    
	public static CoffeeControl getInstance() {
		return staticCoffeeControl.instance;
	}

	private void SendEvent(String str){
		if(debug == true) Log.v("CFE-CTL"," Send event "+str);
		
		if(CoffeeControlListener != null)
			CoffeeControlListener.onEvent(str);
	}
	
	public void setListener(CoffeeMachineEvent tempListener) {
		CoffeeControlListener = tempListener;
	}
	
	public void END(){
		
	}
    
    /**
     * Runs BrewerModeForth about once a second, except in ORIGINAL_CHINA mode. TimerTask runs on a
     * timer thread, so the work is posted to mTimerHandler to run on the thread that created this
     * object.
     */
    private void CoffeeSchdule(){
        mTimer1 = new Timer();        
        mTt1 = new TimerTask() {
            public void run() {
                mTimerHandler.post(new Runnable() {
                    public void run() {
                    	long t,tdiff;
                    	if(end)
                    		return;
 
                    	t = System.currentTimeMillis();
                    	tdiff = (t - time_start_1sec);
   
                    	if(brewing_mode != BREWING_MODE_ENUM.BREWING_MODE_ORIGINAL_CHINA){
                    		// A tick arriving within 900 ms of the previous one is skipped and
                    		// counted. The count is logged at the next processed tick. For
                    		// example, posts at 1000 and 1050 ms run only the first.
                    		if(tdiff > 900){
                    			if(ignore_flag){
                    				ignore_flag = false;
                    				LogMachine.getInstance().LogMonitor("CFE-CTL", "IGNORE"+ignore_counter);
                    				ignore_counter = 0;
                    			}
                    			
                    			// Exceptions are logged here so that one failing tick does not end
                    			// the timer task.
                    			try {
                    				BrewerModeForth();
                    			} catch (Exception e) {
                    				LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
                    			}
                    			
                    		}
                    		else{
                    			ignore_counter++;
                    			ignore_flag = true;
                    		}
                    		
                    		// Updated on skipped ticks too, so the 900 ms gap is measured from the
                    		// last tick seen, not the last tick run.
                    		time_start_1sec = t;
                    	}
                    }
                });
            }
        };
 
        // First run comes one second after scheduling.
        if( end == false )
        	mTimer1.schedule(mTt1, 1000, 1000);
    }
      
    public BREWER_STAGE_ENUM get_brew_stage(){
    	return brew_stage;
    }
     
    private void SetBrewStage(BREWER_STAGE_ENUM v){
    	LogMachine.getInstance().AddLog("CFE-CTL", "STG="+brew_stage+" >> "+v);    	    	
    	brew_stage = v;
    }
    
    public void SetBrewStage(BREWER_STAGE_ENUM v, String by){
    	LogMachine.getInstance().AddLog("CFE-CTL", "STG="+brew_stage+" >> "+v+" by="+by);
    	brew_stage = v;
    }
    
    public void set_fast_trick(int v){
    	fast_trick_count = v;    
    	need_trick_to_fast_check = true;
    }
    
}
