/*
 * Coordinates a single shared engine that owns up to six XmlEngineX drivers, indexed by instance
 * id, and the listeners told when the engine finishes or pauses. Init must run first: it allocates
 * the driver slots and records the context and listener. On its first call only, it also sets up
 * tags, actions, variables, camera and sound, and registers a "Finish" action that calls END.
 * XMLStartUp then fills a slot, XMLResume and GetDriver reuse it, and END or PAUSE walk every
 * slot. SetTranslate stores address rules that translate_address applies.
 */
package com.zalvoLia;

import android.content.Context;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class EngineX {
	public XmlEngineX[] xml_drive = null;
	private String ServerTestIP = "10.0.16.233";
	private String ServerIP = "10.0.16.231";
    private boolean start = false;
    public Context MainContext = null;
    public List<XmlEngineX.XMLEngineInterface> event_list = null;
    private boolean end = false;
    private boolean pause = false;
    private String[] TranslateAddress = null;
    private String[] TranslateAddressTo = null;
    private int save_index = 0;
    /**
     * The holder class means the one EngineX instance is created when getInstance first loads it.
     */
    private static class staticEngineX {
        private static final EngineX instance = new EngineX();
    }
    private int inst_id_topview;
    public int DisplayType = 0;
    public boolean ScaleEnable = false;
    public int longClickDuration = 3;
    public boolean break_event = false;
    public Tag button_break_event = null;
    public long break_time = 0;

    /**
     * Returns null both before Init and for an id outside 0 to 5, so callers can skip a missing
     * driver.
     */
    public XmlEngineX GetDriver(int pid){
    	if(xml_drive != null && pid >= 0 && pid<xml_drive.length)
    		return xml_drive[pid];
    	return null;
    
    }
    
    /**
     * Needs Init to have allocated the slots, and inst_id must be 0 to 5; any driver already in
     * that slot is replaced without being paused.
     */
    public void XMLStartUp(RelativeLayout Layout,HorizontalScrollView SCRV,String xml_path,int inst_id){
    	Log.v("XXML", "Startup " + xml_path + " instance-id="+inst_id);
        xml_drive[inst_id] = new XmlEngineX();
        xml_drive[inst_id].StartUp(Layout,SCRV,xml_path,inst_id);

    }
    /**
     * Expects XMLStartUp to have filled this slot already, otherwise the call dereferences null.
     */
    public void XMLResume(RelativeLayout Layout,HorizontalScrollView SCRV,String xml_path,int inst_id){
        xml_drive[inst_id].Resume(Layout,SCRV,xml_path,inst_id);
    }

    public void XMLResume(int inst_id){
        xml_drive[inst_id].Resume(inst_id);
    }    
    public static EngineX getInstance() {
        return staticEngineX.instance;
    }
    public void IntentInit(){
        Log.d("BREW/IC07", "EngineX.IntentInit()");
		Action.getInstance().Init();
		xVar.getInstance().init();
    }
    public void Init(Context ct,XmlEngineX.XMLEngineInterface event) {

        // Each call resets the driver slots and listener list, even on repeat calls where the
        // setup below is skipped.
        xml_drive = new XmlEngineX[6];
        MainContext = ct;
    	event_list = new ArrayList<XmlEngineX.XMLEngineInterface>();
    	event_list.add(event);

        // This flag makes the shared subsystems below get set up only once per process.
        if(start)
            return;
        start = true;   
    	
        Utility.setContext(EngineX.getInstance().MainContext);	

        Tag.InitTag();       
        Evaluate.getInstance().Init();
        Action.getInstance().Init();
        xVar.getInstance().init();    
        Action.getInstance().InternalAction();  
        xVar.getInstance().AddVar("XMLProfile", "herr");
        xVar.getInstance().AddVar("NetworkStatus", "herr");
        xVar.getInstance().AddVar("AdvertiseProfile", "adv1/adv2/adv3/adv4/adv5/adv6/adv7/adv8");        
        XmlEngineX.Init();
        CameraControl.getInstance().Init();
        
		Action.getInstance().ActionAddListener("Finish", 0, new  Action.ActInterfaceEvent() {
			@Override
			public void OnReply(ActInterface obj, Map<String, String> ret) {
							
			}
			@Override
			public void OnRequest(ActInterface obj, String[] arg) {
				Log.v("ENGINE", "On finish");
				EngineX.this.END();
			}
		});  
		
		SoundControl.getInstance().Init();
		
		EventTag.getInstance().AddEventTag("EventExtService");
    }
    
    public void AddEventListener(XmlEngineX.XMLEngineInterface event){
        if(event_list!=null){
            event_list.add(event);
        }
    }
    public void SetTopViewInstanceID(int id){
    	inst_id_topview = id;
    }
    public int GetTopViewInstanceID(){
    	return inst_id_topview;
    }
    /**
     * Pauses and then drops every driver, so GetDriver returns null until XMLStartUp runs again,
     * and then sends "Finish" to each listener.
     */
    public void END(){
    	for(int i = 0;i<xml_drive.length;i++){
    		if(xml_drive[i] != null){
    			xml_drive[i].Pause();
    			xml_drive[i] = null;
    		}
    	}
        end = true;
        if(event_list!=null){
            Log.v("ENGINE", "Event = Finish");
            for(int i=0;i<event_list.size();i++){
                event_list.get(i).Event("Finish");
            }
        }else{
            Log.v("ENGINE", "Event not set!");
        }
    }
    /**
     * Unlike END, keeps the drivers in their slots so XMLResume can reuse them, and sends "Pause"
     * to each listener.
     */
    public void PAUSE(){
    	for(int i = 0;i<xml_drive.length;i++){
    		if(xml_drive[i] != null){
    			xml_drive[i].Pause();
    		}
    	}
    	pause = true;
        if(event_list!=null){
            Log.v("ENGINE", "Event = Finish");
            for(int i=0;i<event_list.size();i++){
                event_list.get(i).Event("Pause");
            }
        }else{
            Log.v("ENGINE", "Event not set!");
        }    	
    }
    /**
     * Rules are stored in insertion order in arrays that start at 16 entries and grow as needed.
     */
    public void SetTranslate(String str_form,String str_to){
    	if(TranslateAddress==null){
    		TranslateAddress = new String[16];
    		TranslateAddressTo = new String[16];
    	}
    	// Doubles both arrays when they are full; for example, adding the 17th rule grows them
    	// from 16 to 32 entries.
    	if(save_index == TranslateAddress.length){
    		TranslateAddress = Arrays.copyOf(TranslateAddress, save_index * 2);
    		TranslateAddressTo = Arrays.copyOf(TranslateAddressTo, save_index * 2);
    	}
    	TranslateAddress[save_index] = str_form;
    	TranslateAddressTo[save_index] = str_to;
    	save_index++;
    }
    /**
     * Applies the rules in insertion order, each one working on the result of the one before, and
     * the first empty slot ends the scan. For example, with the rules "ROOT" to "/a/" and then
     * "/a/" to "/b/", the input "ROOT/x.xml" becomes "/b/x.xml".
     */
    public String translate_address(String src){
    	String dst = src;
    	if(TranslateAddress!=null){
    		for(int i=0;i<TranslateAddress.length;i++){
    			if(TranslateAddress[i]!=null){
    				if(dst.contains(TranslateAddress[i]) && TranslateAddressTo[i]!=null){
    					dst = dst.replace(TranslateAddress[i], TranslateAddressTo[i]);
                        Log.v("Address", "Strp > "+TranslateAddress[i]+" to "+TranslateAddressTo[i]);
    				}
    			}else{
    				return dst;
    			}
    		}
    	}else{
    		// default: map ROOT and /media/bt/ to local storage
			dst = dst.replace("ROOT", "/mnt/sdcard/coffeevending/").replace("/media/bt/", "/mnt/sdcard/coffeevending/");
    	}
    	return dst;
    }

    public void SetDisplayType(int type){
    	DisplayType = type;
    	// Only type 1 turns scaling on; any other type leaves ScaleEnable as it was.
    	if(type == 1)
    		ScaleEnable = true;
    }

}
