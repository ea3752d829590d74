/*
 * An empty type with no fields or behaviour of its own.
 */
package com.cyvolio.shortvideolib.activity.xlmedia;

public class XlpsUploadEvent {
}
