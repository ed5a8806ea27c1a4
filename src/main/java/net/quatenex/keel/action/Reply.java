/*
 * Same storage and checks as MessageSupport, under a separate type for replies.
 */
package net.quatenex.keel.action;

/**
 * {@link ReplyAction}的消息容器：Action错误、字段错误、Action消息都保存在这里
 */
public class Reply extends MessageSupport {
	private static final long serialVersionUID = -2254406254785735813L;
}
