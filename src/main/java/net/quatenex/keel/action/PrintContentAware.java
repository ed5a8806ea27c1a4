/*
 * Lets a target handler receive the content it writes to the response.
 */
package net.quatenex.keel.action;

/**
 * 接收要打印到Response的内容的目标处理器
 */
public interface PrintContentAware {
	void setPrintContent(Object content);
}
