package com.cyvolio.shortvideolib.hubble;

import java.util.HashMap;

/**
 * One report event: its id and the key/value pairs sent with it (see Hubble.onEvent).
 */
public interface HubbleEvent {

    String getEventId();

    HashMap<String, String> getEventParams();
}
