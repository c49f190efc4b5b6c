// Stands in for Easemob's IM message.
package com.easemob.chat;

import java.util.HashMap;
import java.util.UUID;

public class EMMessage {

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Type {
		TXT, IMAGE, VOICE, VIDEO, LOCATION, FILE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public boolean isAcked;
	public Direct direct;
	public Status status = Status.CREATE;
	private final Type type;
	private ChatType chatType = ChatType.Chat;
	String from;
	String to;
	String msgId = UUID.randomUUID().toString();
	private long msgTime = System.currentTimeMillis();
	private MessageBody body;
	private HashMap<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, Direct.RECEIVE);
	}

	/** The receiver's copy of this sent message. */
	EMMessage received() {
		EMMessage m = new EMMessage(type, Direct.RECEIVE);
		m.status = status;
		m.chatType = chatType;
		m.from = from;
		m.to = to;
		m.msgId = msgId;
		m.msgTime = msgTime;
		m.body = body;
		// The copy shares the body and attribute map with the sent message, so a later
		// setAttribute on either one shows on both.
		m.attributes = attributes;
		return m;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key, String def) {
		Object value = attributes.get(key);
		return value instanceof String ? (String) value : def;
	}

	public boolean getBooleanAttribute(String key, boolean def) {
		Object value = attributes.get(key);
		return value instanceof Boolean ? (Boolean) value : def;
	}
}
