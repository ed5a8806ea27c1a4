package net.quatenex.keel.config.action;

import java.util.HashMap;

import net.quatenex.keel.util.Validators;

/**
 * 表示Action的逻辑输出节点的单元。
 * ActionTarget表示一个可以放置动态内容的地方。
 */
public class ActionTarget {
	// Constants

	/**
	 * 表示类型为是转到输出节点。
	 */
	public static final String TYPE_REDIRECT = "redirect";

	/**
	 * 表示类型为是发送一个请求到输出节点。
	 */
	public static final String TYPE_DISPATCH = "dispatch";

	/**
	 * 表示返回输出流。
	 */
	public static final String TYPE_STREAM = "stream";

	/**
	 * 表示返回普通文本到Response。
	 */
	public static final String TYPE_PLAIN = "plain";
	
	/**
	 * 表示返回XML流到Response。
	 */
	public static final String TYPE_XML = "xml";
	
	/**
	 * 表示返回JSON结构到Response。
	 */
	public static final String TYPE_JSON = "json";

	// Variables
	/**
	 * 表示当前对象的名称。
	 */
	private String name;

	/**
	 * 表示当前对象的类型。
	 */
	private String type;

	/**
	 * 当前对象的值。
	 */
	private String value;

	/**
	 * 当前对象的参数列表。
	 */
	private HashMap<String, ActionParam> params;

	/**
	 * 构造函数
	 */
	public ActionTarget() {
		super();
		this.params = new HashMap<String, ActionParam>();
	}

	/**
	 * 获取名称
	 * 
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置名称
	 * 
	 * @param name 要设置的 name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取类型
	 * 
	 * @return type
	 */
	public String getType() {
		return type;
	}

	/**
	 * 设置类型
	 * 
	 * @param type 要设置的type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 获取值
	 * 
	 * @return value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * 设置值
	 * 
	 * @param value 要设置的value
	 */
	public void setValue(String value) {
		// Null or empty values are ignored, so an earlier value cannot be cleared through this
		// setter.
		if (!Validators.isEmpty(value)) {
			this.value = value;
		}
	}

	/**
	 * 增加参数
	 * 
	 * @param param ActionParam
	 */
	public void addParam(ActionParam param) {
		// Parameters are keyed by name; a second param with the same name replaces the first.
		params.put(param.getName(), param);
	}

	/**
	 * 取得param
	 * 
	 * @param paramName 查询参数名
	 * @return ActionParam
	 */
	public ActionParam getParam(String paramName) {
		return params.get(paramName);
	}

	/**
	 * 获得ActionParam数组
	 * 
	 * @return <code>ActionParam</code>[] 此Action的所有参数
	 */
	public ActionParam[] getParams() {
		// Returns a new array in HashMap order, which need not match the order params were added.
		return params.values().toArray(new ActionParam[0]);
	}

	public boolean isTypeRedirect() {
		// Type checks ignore case, and a null type matches none of them.
		return TYPE_REDIRECT.equalsIgnoreCase(type);
	}

	public boolean isTypeDispatch() {
		return TYPE_DISPATCH.equalsIgnoreCase(type);
	}

	public boolean isTypeStream() {
		return TYPE_STREAM.equalsIgnoreCase(type);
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

	/**
	 * Printable types write to the response directly, unlike redirect and dispatch.
	 */
	public boolean isTypePrintable() {
		return isTypeStream() || isTypePlain() || isTypeXML() || isTypeJson();
	}
}
