/*
 * Declares an empty class with no fields or methods.
 */
package com.duanqu.qupaiui.clip;

public class XunleiFrameLoadHelper {
}
