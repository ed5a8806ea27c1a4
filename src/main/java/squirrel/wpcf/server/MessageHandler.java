/*
 * Sends each incoming Message to a classroom operation chosen by its four-digit scene code. The
 * call goes through a JDK dynamic proxy around a MessageRedisOperateImpl. For each call, the
 * proxy's handler puts its single SimpleCache into the static threadLocal and removes it
 * afterwards. Code running inside an operation can therefore read that cache from
 * MessageHandler.threadLocal only while the call is in progress.
 */
package squirrel.wpcf.server;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.quatenex.keel.cache.provider.SimpleCache;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import squirrel.wpcf.entity.Message;

public class MessageHandler {
	/**
	 * The proxy is built once per handler when the field is initialised, and every method called
	 * on it passes through MessageCacheProxy.invoke.
	 */
	private MessageRedisOperate proxy = getReidsOperateProxy();
	
	private static final Logger logger = LoggerFactory.getLogger(MessageHandler.class); 
	
	public static ThreadLocal<SimpleCache> threadLocal = new ThreadLocal<SimpleCache>();
	
	public void handle(String messageId, Message message, IoSession session){
		// Scene codes are matched exactly. Codes such as 0006 or 0011, or any unlisted value,
		// match no branch and the message is ignored. A null scene throws at this first equals
		// call.
		if(message.getScene().equals("0001")){
			proxy.teacherEnterClass(message);
		}
		else if(message.getScene().equals("0002")){
			proxy.studentEnterClass(message);
		}
		else if(message.getScene().equals("0003")){
			proxy.exitClass(message);
		}
		else if(message.getScene().equals("0004")){
			proxy.startQuickAnswer(messageId, message);
		}
		else if(message.getScene().equals("0005")){
			proxy.quickAnswer(messageId, message);
		}
		else if(message.getScene().equals("0007")){
			proxy.cancelQuickAnswer(messageId, message);
		}
		else if(message.getScene().equals("0008")){
			proxy.teacherCommonMessage(messageId, message);
		}
		else if(message.getScene().equals("0009")){
			proxy.studentCommonMessage(messageId, message);
		}
		else if(message.getScene().equals("0010")){
			proxy.teacherForceEnterClass(message);
		}
		else if(message.getScene().equals("0012")){
			proxy.studentReadyClass(message);
		}
		else if(message.getScene().equals("0013")){
			proxy.buildRoom(message);
		}		
		
	}

	public MessageRedisOperate getProxy() {
		return proxy;
	}

	private MessageRedisOperate getReidsOperateProxy(){
		MessageRedisOperate  redisOperate = new MessageRedisOperateImpl();
		MessageCacheProxy cacheProxy = new MessageCacheProxy(redisOperate);
		// The proxy implements every interface of MessageRedisOperateImpl, and that set must
		// include MessageRedisOperate for the cast to succeed.
		return (MessageRedisOperate) Proxy.newProxyInstance(redisOperate.getClass().getClassLoader(), redisOperate.getClass().getInterfaces(), cacheProxy);
	}
	
	
	private class MessageCacheProxy implements InvocationHandler {
		private Object obj; 			//要代理的对象

		//simpleCache是否需要线程安全？ 一个线程一个simplecache?
		private SimpleCache simpleCache = new SimpleCache();			
		
		public MessageCacheProxy(Object obj) {
			super();
			this.obj = obj;
		}
		

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// The same SimpleCache instance is set for every call and every thread, so the
			// thread-local only exposes the shared cache and does not give each thread its own.
			threadLocal.set(simpleCache);
			try {
				return method.invoke(obj, args);
			} catch (InvocationTargetException e) {
				// The reflective wrapper is unwrapped so callers of the proxy receive the
				// operation's own exception instead of InvocationTargetException.
				throw e.getTargetException();
			} finally {
				// Because removal happens in finally, the slot is cleared even when the operation
				// throws, so a reused thread does not carry the cache into later work.
				threadLocal.remove();
			}
		}

		
		
	}
}
