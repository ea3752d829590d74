/*
 * Declares a class with no fields, usable only as a marker type.
 */
package com.cyvolio.shortvideo.user.event;

public class BlankEvent {}
