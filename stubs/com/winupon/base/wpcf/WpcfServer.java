/*
 * Stand-in for the messaging library com.winupon.base.wpcf, which no registry serves.
 * A TCP server over Apache MINA: it listens on the port once built, logs users in through
 * WpcfServerHandler.verifyToken (or getUserPassword when no token is given), keeps one connection
 * a user (a newer login kicks the older connection out), hands each client message to the handler
 * and delivers messages to a user's connection. Its threads number n at most.
 */
package com.winupon.base.wpcf;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteToClosedSessionException;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WpcfServer {
	private static final Logger logger = LoggerFactory.getLogger(WpcfServer.class);

	private static final String USER = WpcfServer.class.getName() + ".user";

	private final String serverName;

	private final WpcfServerHandler handler;

	private final ConcurrentMap<String, IoSession> sessions = new ConcurrentHashMap<String, IoSession>();

	public WpcfServer(String serverName, int port, WpcfServerHandler handler, int n) throws IOException {
		this.serverName = serverName;
		this.handler = handler;
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		acceptor.getFilterChain().addLast("codec", Frame.codec());
		acceptor.getFilterChain().addLast("executor", new ExecutorFilter(n));
		acceptor.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				received(session, (Frame) message);
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				// a write racing a closed connection is no fault
				if (!(cause instanceof WriteToClosedSessionException)) {
					logger.error(cause.getMessage(), cause);
				}
			}

			@Override
			public void sessionClosed(IoSession session) {
				String user = (String) session.getAttribute(USER);
				if (user != null && sessions.remove(user, session)) {
					WpcfServer.this.handler.onUserSessionClosed(user);
				}
			}
		});
		acceptor.bind(new InetSocketAddress(port));
	}

	private void received(IoSession session, Frame frame) {
		String user = (String) session.getAttribute(USER);
		if (frame.type == Frame.LOGIN && user == null) {
			login(session, frame);
		} else if (frame.type == Frame.MESSAGE && user != null) {
			handler.receivedMessage(session, user, frame.messageId, frame.command, frame.body, frame.appVersion);
			session.write(Frame.message(Frame.RESPONSE, frame.messageId, frame.command, null, frame.appVersion));
		} else if (frame.type == Frame.RESPONSE && user != null) {
			handler.messageResponsed(user, frame.messageId, frame.command, frame.body, frame.appVersion);
		}
	}

	private void login(IoSession session, Frame frame) {
		boolean verified = frame.token != null ? handler.verifyToken(frame.user, frame.token, null)
				: frame.password != null && frame.password.equals(handler.getUserPassword(frame.user, null));
		if (frame.user == null || !verified) {
			session.write(new Frame(Frame.LOGIN_FAIL)).addListener(IoFutureListener.CLOSE);
			return;
		}
		session.setAttribute(USER, frame.user);
		IoSession older = sessions.put(frame.user, session);
		if (older != null) {
			older.write(new Frame(Frame.KICK)).addListener(IoFutureListener.CLOSE);
		}
		Frame ok = new Frame(Frame.LOGIN_OK);
		ok.user = serverName;
		session.write(ok);
	}

	/**
	 * @return false when the user has no connection here
	 */
	public boolean sendMessage(String userId, String messageId, int command, byte[] messageBody, byte appVersion) {
		IoSession session = sessions.get(userId);
		if (session == null || !session.isConnected()) {
			return false;
		}
		session.write(Frame.message(Frame.MESSAGE, messageId, command, messageBody, appVersion));
		return true;
	}

	public boolean isUserOnline(String userId) {
		IoSession session = sessions.get(userId);
		return session != null && session.isConnected();
	}
}
