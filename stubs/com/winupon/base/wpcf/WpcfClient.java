/*
 * Stand-in for the messaging library com.winupon.base.wpcf, which no registry serves.
 * A TCP client over Apache MINA: connect opens a connection to the server (or to the entry server
 * given as host:port), logs the user in with the token or password and waits at most n seconds for
 * the answer; messages are sent to and received from the server, each one answered with a response;
 * the disconnected listener hears of a connection that ends other than through close().
 * The help threads are the connector's I/O threads; stopping them ends the connection too.
 */
package com.winupon.base.wpcf;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteToClosedSessionException;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.winupon.base.wpcf.exception.EntryServerConnectionException;
import com.winupon.base.wpcf.exception.EntryServerException;
import com.winupon.base.wpcf.listener.DisconnectedListener;

public class WpcfClient {
	private static final Logger logger = LoggerFactory.getLogger(WpcfClient.class);

	private String serverName;

	private final String serverAddr;

	private final int serverPort;

	private final String userId;

	private final String password;

	private final WpcfClientHandler handler;

	private final int timeoutSeconds;

	private final String entryServer;

	private String token;

	private DisconnectedListener disconnectedListener;

	private NioSocketConnector connector;

	private volatile IoSession session;

	private volatile boolean kickedOutByServer;

	private volatile boolean closing;

	private final BlockingQueue<Frame> loginAnswers = new ArrayBlockingQueue<Frame>(1);

	public WpcfClient(String serverName, String serverAddr, int serverPort, String userId, String password,
			WpcfClientHandler handler, int n, String entryServer) {
		this.serverName = serverName;
		this.serverAddr = serverAddr;
		this.serverPort = serverPort;
		this.userId = userId;
		this.password = password;
		this.handler = handler;
		this.timeoutSeconds = n;
		this.entryServer = entryServer;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setDisconnectedListener(DisconnectedListener disconnectedListener) {
		this.disconnectedListener = disconnectedListener;
	}

	public void connect() throws WpcfException, EntryServerConnectionException, EntryServerException {
		boolean viaEntry = entryServer != null && entryServer.trim().length() > 0;
		InetSocketAddress address;
		if (viaEntry) {
			String[] hostPort = entryServer.trim().split(":");
			try {
				if (hostPort.length != 2) {
					throw new IllegalArgumentException();
				}
				address = new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1]));
			} catch (IllegalArgumentException e) {
				throw new EntryServerException("entry server is not host:port: " + entryServer);
			}
		} else {
			address = new InetSocketAddress(serverAddr, serverPort);
		}
		if (connector == null || connector.isDisposing()) {
			connector = newConnector();
		}
		kickedOutByServer = false;
		closing = false;
		loginAnswers.clear();
		ConnectFuture future = connector.connect(address);
		if (!future.awaitUninterruptibly(timeoutSeconds, TimeUnit.SECONDS) || !future.isConnected()) {
			if (viaEntry) {
				throw new EntryServerConnectionException("can't reach entry server " + entryServer);
			}
			throw new WpcfException("can't reach server " + address);
		}
		session = future.getSession();
		Frame login = new Frame(Frame.LOGIN);
		login.user = userId;
		login.token = token;
		login.password = password;
		session.write(login);
		Frame answer = null;
		try {
			answer = loginAnswers.poll(timeoutSeconds, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (answer == null || answer.type != Frame.LOGIN_OK) {
			closing = true;
			session.closeNow();
			throw new WpcfException(answer == null ? "no login answer from " + address : "login refused for " + userId);
		}
		serverName = answer.user;
	}

	private NioSocketConnector newConnector() {
		NioSocketConnector newConnector = new NioSocketConnector(1);
		newConnector.getFilterChain().addLast("codec", Frame.codec());
		newConnector.setHandler(new IoHandlerAdapter() {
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
				if (session == WpcfClient.this.session && !closing && disconnectedListener != null) {
					disconnectedListener.onDisconnected();
				}
			}
		});
		return newConnector;
	}

	private void received(IoSession session, Frame frame) {
		if (frame.type == Frame.LOGIN_OK || frame.type == Frame.LOGIN_FAIL) {
			loginAnswers.offer(frame);
		} else if (frame.type == Frame.MESSAGE) {
			handler.receivedMessage(session, serverName, frame.messageId, frame.command, frame.body, frame.appVersion);
			session.write(Frame.message(Frame.RESPONSE, frame.messageId, frame.command, null, frame.appVersion));
		} else if (frame.type == Frame.RESPONSE) {
			handler.messageResponsed(serverName, frame.messageId, frame.command, frame.body, frame.appVersion);
		} else if (frame.type == Frame.KICK) {
			kickedOutByServer = true;
			handler.kickedOutByServer();
		}
	}

	/**
	 * @return false when there is no open connection
	 */
	public boolean sendMessage(String messageId, int command, byte[] messageBody, Byte appVersion) {
		IoSession current = session;
		if (current == null || !current.isConnected()) {
			return false;
		}
		current.write(Frame.message(Frame.MESSAGE, messageId, command, messageBody, appVersion == null ? 0 : appVersion));
		return true;
	}

	public boolean isKickedOutByServer() {
		return kickedOutByServer;
	}

	/**
	 * Stops the I/O threads from a thread of its own, as this may be called on one of them.
	 */
	public void stopHelpThread() {
		closing = true;
		final NioSocketConnector stopped = connector;
		if (stopped != null) {
			new Thread(new Runnable() {
				public void run() {
					stopped.dispose(true);
				}
			}, "wpcf-stop").start();
		}
	}

	public void close() {
		closing = true;
		if (session != null) {
			session.closeOnFlush();
		}
		stopHelpThread();
	}
}
