package com.fenvevel.cn.dnf;

/**
 * One chat message: its HTML text and its side, 0 for the assistant on the left and any other
 * value for the user on the right.
 */
public class MsgItem {

	private String chatInfo;
	private int chatObj;

	public MsgItem(String chatInfo, int chatObj) {
		this.chatInfo = chatInfo;
		this.chatObj = chatObj;
	}

	public String getChatInfo() {
		return chatInfo;
	}

	public int getChatObj() {
		return chatObj;
	}
}
