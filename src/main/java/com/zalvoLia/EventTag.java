package com.zalvoLia;

import android.util.Log;

/**
 * Proving a interface for outer source can send event to execute certain eval tag
 * User may call it through EventTag.getInstance(), use AddEventTag(String) to
 * add a customized events and use EventEvaluate(String) to drive the events.
 */
public class EventTag {
    /**
     * Targets instance 0.
     */
    public void EventEvaluate(String eventName){
        EventEvaluate(eventName, 0);
    }
    /**
     * Does nothing when no driver exists at that instance id.
     */
    public void EventEvaluate(String eventName,int instance_id){
        XmlEngineX drv = EngineX.getInstance().GetDriver(instance_id);
        if(drv != null){
            Log.d("EventTag", "Eval "+eventName+" inst_id= "+instance_id);
            drv.EvalTagASync(eventName);
        }
    }

    /**
     * Only names starting with "Event" are accepted. Returns true only when the name was newly
     * registered.
     */
    public boolean AddEventTag(String eventName){
        boolean ret= false;
        if(eventName.startsWith("Event")){
            if(Tag.knowTag.contains(eventName)){
                // already registered.
            }else {
                Log.d("EventTag", "Add tag " + eventName);
                Tag.knowTag.add(eventName);
                ret =true;
            }
        }
        return ret;
    }

    public static EventTag getInstance() {
        return staticEventTag.instance;
    }
    private static class staticEventTag {
        private static final EventTag instance = new EventTag();
    }
}
