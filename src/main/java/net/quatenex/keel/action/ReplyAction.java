/*
 * A deprecated action that sends message and error calls to its own Reply object instead of
 * ActionSupport's storage, and reports itself as printable. Through the factory, a printable plain
 * target gets a null print content from this class, so the stream handler writes nothing.
 */
package net.quatenex.keel.action;

/**
 * <code>ReplyAction</code>提供了一种快速的方式得到<code>Action</code>返回的错误或消息信息。
 * <p>
 * 本<code>Action</code>提供了能在<code>execute</code>方法能得到{@link Reply}对象实例，它允许提供添加三类消息：
 * <ul><li>{@link #addActionMessage(String)}</li><li>{@link #addActionError(String)}</li><li>{@link #addFieldError(String, String)}</li></ul>
 * 具体视图将消息展示给用户。
 * 
 *
 */
@Deprecated
public class ReplyAction extends ActionSupport implements Printable {
	private static final long serialVersionUID = 6408162596228056290L;
	/**
	 * Each action instance has its own Reply, which collects every message and error added to it.
	 */
	private Reply reply = new Reply();
	
	/**
	 * 实现要求：总是返回<code>true</code>
	 */
	@Override
	public boolean isPrintEnabled() {
		return true;
	}
	/**
	 * 实现要求：总是返回为<code>null</code>
	 */
	@Override
	public String getPrintContent() {
		return null;
	}
	
	/**
	 * 得到{@link Reply}实例对象
	 * @return	返回{@link Reply}实例对象
	 */
	public Reply getReply() {
		return reply;
	}
	
	@Override
	public void addActionError(String anErrorMessage) {
		reply.addActionError(anErrorMessage);
	}
	@Override
	public void addActionMessage(String aMessage) {
		reply.addActionMessage(aMessage);
	}
	@Override
	public void addFieldError(String fieldName, String errorMessage) {
		reply.addFieldError(fieldName, errorMessage);
	}
	@Override
	public boolean hasActionErrors() {
		// All the has-queries read the Reply, so they agree with the add methods above.
		return reply.hasActionErrors();
	}
	@Override
	public boolean hasErrors() {
		return reply.hasErrors();
	}
	@Override
	public boolean hasActionMessages() {
		return reply.hasActionMessages();
	}
	@Override
	public boolean hasFieldErrors() {
		return reply.hasFieldErrors();
	}
	
}
