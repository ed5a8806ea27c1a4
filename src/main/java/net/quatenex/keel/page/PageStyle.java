/*
 * Contract for the markup strings that frame each kind of page message, plus the request parameter
 * name and value that switch the success message on.
 */
package net.quatenex.keel.page;

/**
 * 页面消息的显示样式：{@link net.quatenex.keel.util.ActionUtils}用它包装Action错误、Action消息、字段错误和成功消息。
 * 列表的头尾（xxxsHead/xxxsFoot）包住整个列表，单条的头尾（xxxHead/xxxFoot）包住每一条；
 * 请求参数successParameterName的值等于successParameterValue时才显示成功消息。由调用ActionUtils的页面提供。
 */
public interface PageStyle {
	String getActionErrorsHead();

	String getActionErrorsFoot();

	String getActionErrorHead();

	String getActionErrorFoot();

	String getActionMessagesHead();

	String getActionMessagesFoot();

	String getActionMessageHead();

	String getActionMessageFoot();

	String getFieldErrorsHead();

	String getFieldErrorsFoot();

	String getFieldErrorHead();

	String getFieldErrorFoot();

	String getSuccessMessageHead();

	String getSuccessMessageFoot();

	String getSuccessParameterName();

	String getSuccessParameterValue();
}
