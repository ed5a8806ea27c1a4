/*
 * Holds one action target: a name, a type string, a value and parameters keyed by name. The type
 * is matched against the constants without regard to case, so callers can tell redirects,
 * dispatches and printable outputs apart.
 */
package net.quatenex.keel.config.action;

import java.util.HashMap;

import net.quatenex.keel.util.Validators;

/**
 * Target映射
 */
public class ActionTarget {

	public static final String TYPE_REDIRECT = "redirect";
	
	public static final String TYPE_DISPATCH = "dispatch";
	
	public static final String TYPE_PLAIN = "plain";
	public static final String TYPE_XML = "xml";
	public static final String TYPE_JSON = "json";

	private String name;

	private String type;

	private String value;

	/**
	 * Keyed by parameter name, so adding a second parameter with the same name replaces the first;
	 * iteration order is not insertion order.
	 */
	private HashMap<String, ActionParam> params = new HashMap<String, ActionParam>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		// A value that Validators.isEmpty rejects is ignored, so the earlier value stays in place.
		if (!Validators.isEmpty(value)) {
			this.value = value;
		}
	}
	
	public void addParam(ActionParam param) {
		params.put(param.getName(), param);
	}

	public ActionParam getParam(String paramName) {
		return params.get(paramName);
	}

	public ActionParam[] getParams() {
		return params.values().toArray(new ActionParam[0]);
	}

	// 判断Target的类型（不区分大小写）
	public boolean isTypeRedirect() {
		// The constant is the receiver, so a null type yields false here and in the other checks.
		return TYPE_REDIRECT.equalsIgnoreCase(type);
	}
	
	public boolean isTypeDispatch() {
		return TYPE_DISPATCH.equalsIgnoreCase(type);
	}
	
	public boolean isTypePlain() {
		return TYPE_PLAIN.equalsIgnoreCase(type);
	}
	
	public boolean isTypeXML() {
		return TYPE_XML.equalsIgnoreCase(type);
	}
	
	public boolean isTypeJson() {
		return TYPE_JSON.equalsIgnoreCase(type);
	}
	
	public boolean isTypePrintable() {
		return isTypePlain() || isTypeXML() || isTypeJson();
	}
}
