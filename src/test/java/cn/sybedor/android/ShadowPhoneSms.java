package cn.sybedor.android;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * The phone's SMS service where the host has none (named in robolectric.properties): the host's
 * SmsManager.divideMessage asks the missing service for the SIM and throws "Sms is not supported";
 * here a text is split as a GSM phone splits it, in parts of 160 characters of the 7-bit alphabet
 * (70 of others). Sending stays Robolectric's (the radio, CloudDrive.deliverTexts, takes it on).
 */
@Implements(SmsManager.class)
public class ShadowPhoneSms extends ShadowSmsManager {

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        int size = text.matches("[\\x20-\\x7E\\n\\r]*") ? 160 : 70;
        ArrayList<String> parts = new ArrayList<>();
        for (int i = 0; i < text.length(); i += size) {
            parts.add(text.substring(i, Math.min(text.length(), i + size)));
        }
        return parts;
    }
}
