/*
 * Stand-in for the Buffalo AJAX remoting library's protocol class (net.buffalo.protocal.BuffaloProtocal),
 * which no registry serves. Own code with only the members keel calls: it writes a value, or a
 * Throwable as a fault, as a Buffalo XML reply.
 */
package net.buffalo.protocal;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class BuffaloProtocal {
	public static final String DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'";

	private static final BuffaloProtocal instance = new BuffaloProtocal();

	public static BuffaloProtocal getInstance() {
		return instance;
	}

	/**
	 * Writes &lt;buffalo-reply&gt; holding the value, or a &lt;fault&gt; (code, message) when it
	 * is a Throwable.
	 */
	public void marshall(Object value, Writer writer) throws IOException {
		StringBuilder sb = new StringBuilder("<buffalo-reply>");
		if (value instanceof Throwable) {
			Throwable t = (Throwable) value;
			sb.append("<fault>");
			write(t.getClass().getName(), sb);
			write(t.getMessage(), sb);
			sb.append("</fault>");
		} else {
			write(value, sb);
		}
		sb.append("</buffalo-reply>");
		writer.write(sb.toString());
		writer.flush();
	}

	private void write(Object value, StringBuilder sb) throws IOException {
		if (value == null) {
			sb.append("<null></null>");
		} else if (value instanceof Boolean) {
			tag("boolean", ((Boolean) value) ? "1" : "0", sb);
		} else if (value instanceof Long) {
			tag("long", value.toString(), sb);
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			tag("int", value.toString(), sb);
		} else if (value instanceof Number) {
			tag("double", value.toString(), sb);
		} else if (value instanceof String || value instanceof Character) {
			tag("string", escape(value.toString()), sb);
		} else if (value instanceof Date) {
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			tag("date", format.format((Date) value), sb);
		} else if (value instanceof Collection || value.getClass().isArray()) {
			Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : toArray(value);
			sb.append("<list><type></type><length>").append(items.length).append("</length>");
			for (Object item : items) {
				write(item, sb);
			}
			sb.append("</list>");
		} else if (value instanceof Map) {
			sb.append("<map><type></type>");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				write(entry.getKey(), sb);
				write(entry.getValue(), sb);
			}
			sb.append("</map>");
		} else {
			sb.append("<map><type>").append(value.getClass().getName()).append("</type>");
			try {
				for (PropertyDescriptor pd : Introspector.getBeanInfo(value.getClass(), Object.class).getPropertyDescriptors()) {
					if (pd.getReadMethod() != null) {
						write(pd.getName(), sb);
						write(pd.getReadMethod().invoke(value), sb);
					}
				}
			} catch (Exception e) {
				throw new IOException("Could not marshall " + value.getClass().getName(), e);
			}
			sb.append("</map>");
		}
	}

	private static Object[] toArray(Object array) {
		Object[] items = new Object[Array.getLength(array)];
		for (int i = 0; i < items.length; i++) {
			items[i] = Array.get(array, i);
		}
		return items;
	}

	private static void tag(String name, String text, StringBuilder sb) {
		sb.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
