package com.cyvolio.shortvideo.task;

/**
 * A task that starts over each day.
 */
public class DailyTask extends TaskInfo {
}
