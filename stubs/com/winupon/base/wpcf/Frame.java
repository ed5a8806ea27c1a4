/*
 * Stand-in for the messaging library com.winupon.base.wpcf, which no registry serves.
 * The wire format of the stand-in: each frame is one serialized Frame object, length-prefixed by
 * MINA's ObjectSerializationCodecFactory, which accepts only this class and byte arrays.
 */
package com.winupon.base.wpcf;

import java.io.Serializable;

import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;

class Frame implements Serializable {
	private static final long serialVersionUID = 1L;

	/** client to server: user, token or password */
	static final byte LOGIN = 1;
	/** server to client: login accepted, user holds the server name */
	static final byte LOGIN_OK = 2;
	/** server to client: login refused */
	static final byte LOGIN_FAIL = 3;
	/** either way: a message */
	static final byte MESSAGE = 4;
	/** either way: the receiver has handled the message with this id */
	static final byte RESPONSE = 5;
	/** server to client: the same user has logged in elsewhere */
	static final byte KICK = 6;

	byte type;
	String user;
	String token;
	String password;
	String messageId;
	int command;
	byte[] body;
	byte appVersion;

	Frame(byte type) {
		this.type = type;
	}

	static Frame message(byte type, String messageId, int command, byte[] body, byte appVersion) {
		Frame frame = new Frame(type);
		frame.messageId = messageId;
		frame.command = command;
		frame.body = body;
		frame.appVersion = appVersion;
		return frame;
	}

	static ProtocolCodecFilter codec() {
		ObjectSerializationCodecFactory factory = new ObjectSerializationCodecFactory(Frame.class.getClassLoader());
		factory.accept(Frame.class.getName(), "[B");
		return new ProtocolCodecFilter(factory);
	}
}
