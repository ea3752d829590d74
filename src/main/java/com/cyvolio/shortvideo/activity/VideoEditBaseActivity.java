/*
 * Declares an abstract BaseActivity subclass with no members of its own.
 */
package com.cyvolio.shortvideo.activity;

public abstract class VideoEditBaseActivity extends BaseActivity {

}
