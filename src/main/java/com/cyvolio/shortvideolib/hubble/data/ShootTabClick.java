/*
 * Describes an event with a fixed identifier and a parameter map that starts empty and is never
 * filled within this class.
 */
package com.cyvolio.shortvideolib.hubble.data;

import com.cyvolio.shortvideolib.hubble.HubbleConstant;
import com.cyvolio.shortvideolib.hubble.HubbleEvent;

import java.util.HashMap;

public class ShootTabClick implements HubbleConstant, HubbleEvent {


    private HashMap<String, String> mParams = new HashMap<String, String>();


    @Override
    public String getEventId() {
        return "shoot_tab_click";
    }

    @Override
    public HashMap<String, String> getEventParams() {
        // Returns the field itself rather than a copy, so entries a caller adds stay on this event
        // for later calls.
        return mParams;
    }

}
