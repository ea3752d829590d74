package com.cyvolio.shortvideo.chat;

public class ChatEvent {

	public static final int TYPE_CHAT_UNREAD = 1;
	public static final int TYPE_CHAT_READ = 2;

	public int type;

	public ChatEvent(int type) {
		this.type = type;
	}
}
