/*
 * Two static helpers, one for DIY completion and one for DIY entry clicks. Each builds a
 * HubbleData with the no-argument constructor and adds its event name under an "event" key, along
 * with fixed SDKVersion and STVersion values. It then sets the same name as the event id before
 * calling Hubble.report.
 */
package com.cyvolio.shortvideolib.hubble.data;

import com.cyvolio.shortvideolib.hubble.Hubble;

/**
 * xlps的数据上报
 */
public class XlpsDiyReport {
    public static void reportDiyCompleted() {
        HubbleData hubbleData = new HubbleData();
        hubbleData.addValue("event", "shoot_moving_diy_complete_click");
        hubbleData.addValue("SDKVersion", "3.7");
        hubbleData.addValue("STVersion", "4.7.0");
        hubbleData.setEventId("shoot_moving_diy_complete_click");
        Hubble.report(hubbleData);
    }


    public static void reportDiyEntraceClick()
    {
        HubbleData hubbleData = new HubbleData();
        hubbleData.addValue("event", "shoot_moving_diy_entry_click");
        hubbleData.addValue("SDKVersion", "3.7");
        hubbleData.addValue("STVersion", "4.7.0");
        hubbleData.setEventId("shoot_moving_diy_entry_click");
        Hubble.report(hubbleData);
    }

}
