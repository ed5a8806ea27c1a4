/*
 * Serves single Burlap and Buffalo calls on a Service instance without a servlet, going straight
 * through BurlapInvoker and BuffaloInvoker. burlap encodes a call with BurlapOutput, feeds the
 * bytes to a new BurlapInvoker and returns the raw reply bytes; its typed overload decodes that
 * reply with BurlapInput. buffalo sends the XML call as UTF-8 to the shared BuffaloInvoker
 * instance and returns the text it writes. Each call gets a fresh Service.
 */
package net.quatenex.keel.interceptor.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

import net.buffalo.service.invoker.BuffaloInvoker;
import net.quatenex.keel.util.helper.Nothing;

import org.junit.Test;

import com.caucho.burlap.io.BurlapInput;
import com.caucho.burlap.io.BurlapOutput;

/**
 * The cores of the Burlap and Buffalo interceptors: one call served on a service object.
 */
public class RemotingInvokerTest {
	/**
	 * Methods chosen to exercise conversions: ints, a long parameter, a String array, a Timestamp
	 * result, a thrown exception and the runtime type of whatever object arrives.
	 */
	public static class Service {
		public int add(int a, int b) {
			return a + b;
		}

		public java.sql.Timestamp at(long time) {
			return new java.sql.Timestamp(time);
		}

		public String join(String[] words, long n) {
			return String.join("-", words) + n;
		}

		public String fail(String s) {
			throw new IllegalStateException("bad " + s);
		}

		public String typeOf(Object value) {
			return value.getClass().getName();
		}
	}

	/**
	 * A plain object with one field, so Burlap sends it as a typed map and the receiving side must
	 * decide whether to load its class.
	 */
	public static class Point {
		int x = 1;
	}

	private byte[] burlap(String method, Object... args) throws Throwable {
		ByteArrayOutputStream call = new ByteArrayOutputStream();
		new BurlapOutput(call).call(method, args);
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// The invoker reads the whole call from the input stream and writes either the reply or a
		// fault into reply before returning.
		new BurlapInvoker(new Service()).invoke(new ByteArrayInputStream(call.toByteArray()), reply);
		return reply.toByteArray();
	}

	private Object burlap(Class<?> type, String method, Object... args) throws Throwable {
		return new BurlapInput(new ByteArrayInputStream(burlap(method, args))).readReply(type);
	}

	private String buffalo(String call) throws Exception {
		StringWriter out = new StringWriter();
		BuffaloInvoker.getInstance().invoke(new Service(), new ByteArrayInputStream(call.getBytes("UTF-8")), out);
		return out.toString();
	}

	@Test
	public void burlapSqlTimestampComesBackAsItsType() throws Throwable {
		// Timestamp.equals is false for any object that is not a Timestamp, so this fails if the
		// value is rebuilt as a plain Date.
		assertEquals(new java.sql.Timestamp(1234567890000L), burlap(java.sql.Timestamp.class, "at", 1234567890000L));
	}

	@Test
	public void burlapLoadsNamedClassesOnlyFromTheJdkAndAllowedPackages() throws Throwable {
		// Point, from this test's package, arrives as its own class, whereas a Nothing from
		// net.quatenex.keel.util.helper is expected to arrive as a HashMap instead.
		assertEquals(Point.class.getName(), burlap(String.class, "typeOf", new Point()));
		assertEquals("java.util.HashMap", burlap(String.class, "typeOf", new Nothing()));
	}

	@Test
	public void burlapFailingMethodGivesFault() throws Throwable {
		// burlap 2.1.12's client cannot rebuild a JDK 7+ Throwable (its suppressed list), so the fault is read as text
		String reply = new String(burlap("fail", "x"), "UTF-8");
		assertTrue(reply, reply.startsWith("<burlap:reply><fault><string>code</string><string>ServiceException</string>"));
		assertTrue(reply, reply.contains("<string>message</string><string>bad x</string>"));
	}

	@Test
	public void buffaloCallIsAnsweredWithTheResult() throws Exception {
		assertEquals("<buffalo-reply><int>5</int></buffalo-reply>",
				buffalo("<buffalo-call><method>add</method><int>2</int><int>3</int></buffalo-call>"));
		// The list's empty type and the int 7 given for the long parameter rely on the invoker
		// converting arguments to the method's types; a newline after the opening tag is accepted.
		assertEquals("<buffalo-reply><string>a-b7</string></buffalo-reply>", buffalo("<buffalo-call>\n<method>join</method>"
				+ "<list><type></type><length>2</length><string>a</string><string>b</string></list><int>7</int></buffalo-call>"));
	}

	@Test
	public void buffaloFailingOrMissingMethodGivesFault() throws Exception {
		assertEquals("<buffalo-reply><fault><string>java.lang.IllegalStateException</string><string>bad x</string></fault></buffalo-reply>",
				buffalo("<buffalo-call><method>fail</method><string>x</string></buffalo-call>"));
		// add with a single argument matches no method, and the fault text names
		// NoSuchMethodException.
		assertTrue(buffalo("<buffalo-call><method>add</method><int>2</int></buffalo-call>").contains("NoSuchMethodException"));
	}
}
