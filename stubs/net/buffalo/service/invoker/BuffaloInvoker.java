/*
 * Stand-in for the Buffalo AJAX remoting library's service invoker (net.buffalo.service.invoker.BuffaloInvoker),
 * which no registry serves. Own code with only the members keel calls: it reads a Buffalo XML call
 * (<buffalo-call><method>name</method>arguments...</buffalo-call>), calls the named public method of
 * the service and writes the reply, or the fault, through BuffaloProtocal.
 */
package net.buffalo.service.invoker;

import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import net.buffalo.protocal.BuffaloProtocal;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BuffaloInvoker {
	private static final BuffaloInvoker instance = new BuffaloInvoker();
	private static final Object NO_MATCH = new Object();

	public static BuffaloInvoker getInstance() {
		return instance;
	}

	public void invoke(Object service, InputStream in, Writer out) throws Exception {
		Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		List<Element> children = elements(call);
		if (!"buffalo-call".equals(call.getTagName()) || children.isEmpty() || !"method".equals(children.get(0).getTagName())) {
			throw new IllegalArgumentException("Not a buffalo call: <" + call.getTagName() + ">");
		}
		String methodName = children.get(0).getTextContent().trim();
		List<Object> args = new ArrayList<Object>();
		for (Element arg : children.subList(1, children.size())) {
			args.add(unmarshall(arg));
		}
		Object reply;
		try {
			reply = call(service, methodName, args);
		} catch (InvocationTargetException e) {
			reply = e.getCause();
		} catch (NoSuchMethodException e) {
			reply = e;
		}
		BuffaloProtocal.getInstance().marshall(reply, out);
	}

	private Object call(Object service, String methodName, List<Object> args) throws Exception {
		for (Method method : service.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(methodName) || types.length != args.size()) {
				continue;
			}
			Object[] values = new Object[types.length];
			int i = 0;
			while (i < types.length && (values[i] = convert(args.get(i), types[i])) != NO_MATCH) {
				i++;
			}
			if (i == types.length) {
				return method.invoke(service, values);
			}
		}
		throw new NoSuchMethodException(service.getClass().getName() + "." + methodName + " with " + args.size() + " arguments");
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == null) {
			return type.isPrimitive() ? NO_MATCH : null;
		}
		if (type.isInstance(value)) {
			return value;
		}
		if (value instanceof Number) {
			Number n = (Number) value;
			if (type == int.class || type == Integer.class) return n.intValue();
			if (type == long.class || type == Long.class) return n.longValue();
			if (type == double.class || type == Double.class) return n.doubleValue();
			if (type == float.class || type == Float.class) return n.floatValue();
			if (type == short.class || type == Short.class) return n.shortValue();
			if (type == byte.class || type == Byte.class) return n.byteValue();
			if (type == BigDecimal.class) return new BigDecimal(n.toString());
		}
		if (value instanceof Boolean && type == boolean.class) {
			return value;
		}
		if (value instanceof List && type.isArray()) {
			List<?> list = (List<?>) value;
			Object array = Array.newInstance(type.getComponentType(), list.size());
			for (int i = 0; i < list.size(); i++) {
				Object item = convert(list.get(i), type.getComponentType());
				if (item == NO_MATCH) {
					return NO_MATCH;
				}
				Array.set(array, i, item);
			}
			return array;
		}
		return NO_MATCH;
	}

	private static Object unmarshall(Element e) throws Exception {
		String tag = e.getTagName();
		String text = e.getTextContent();
		if ("null".equals(tag)) return null;
		if ("boolean".equals(tag)) return "1".equals(text.trim()) || "true".equals(text.trim());
		if ("int".equals(tag)) return Integer.valueOf(text.trim());
		if ("long".equals(tag)) return Long.valueOf(text.trim());
		if ("double".equals(tag)) return Double.valueOf(text.trim());
		if ("string".equals(tag)) return text;
		if ("date".equals(tag)) {
			SimpleDateFormat format = new SimpleDateFormat(BuffaloProtocal.DATE_FORMAT);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.parse(text.trim());
		}
		List<Object> items = new ArrayList<Object>();
		for (Element child : elements(e)) {
			if (!"type".equals(child.getTagName()) && !"length".equals(child.getTagName())) {
				items.add(unmarshall(child));
			}
		}
		if ("list".equals(tag)) return items;
		if ("map".equals(tag)) {
			Map<Object, Object> map = new LinkedHashMap<Object, Object>();
			for (int i = 0; i + 1 < items.size(); i += 2) {
				map.put(items.get(i), items.get(i + 1));
			}
			return map;
		}
		throw new IllegalArgumentException("Unknown buffalo type <" + tag + ">");
	}

	private static List<Element> elements(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
