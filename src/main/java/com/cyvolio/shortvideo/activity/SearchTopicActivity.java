package com.cyvolio.shortvideo.activity;

/**
 * The search screen opened from the "more topics" cell of the hot-topic header: users and topics
 * are searched as in {@link SearchActivity}.
 */
public class SearchTopicActivity extends SearchActivity {
}
