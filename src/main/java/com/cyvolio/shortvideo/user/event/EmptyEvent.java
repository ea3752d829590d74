/*
 * A field-less class whose instances carry no data beyond their type.
 */
package com.cyvolio.shortvideo.user.event;

public class EmptyEvent {}
