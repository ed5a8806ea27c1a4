/*
 * Keeps, for one request, an ordered record of the actions that dispatched to another target, so
 * that a forwarded request can reach earlier action instances. ActionServlet adds a node and
 * stores the chain as a request attribute under KEY, and getActionChain reads it back through
 * ActionContext's request. lastNode always points at the node most recently appended, so the
 * getLast* methods and isLastPostMethod work only after hasAction returns true.
 */
package net.quatenex.keel.action;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionChain {
	/**
	 * One entry per added action: its package and action name, whether that request was treated as
	 * POST, and the action instance itself.
	 */
	private static class Node {
		private String packageName;

		private String actionName;

		private boolean isPostMethod;

		private Object actionInstance;

		public Node() {
			super();
		}

		public Object getActionInstance() {
			return actionInstance;
		}

		public String getActionName() {
			return actionName;
		}

		public String getPackageName() {
			return packageName;
		}

		public boolean isPostMethod() {
			return isPostMethod;
		}

		public void setActionInstance(Object actionInstance) {
			this.actionInstance = actionInstance;
		}

		public void setActionName(String actionName) {
			this.actionName = actionName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public void setPostMethod(boolean isPostMethod) {
			this.isPostMethod = isPostMethod;
		}
	}

	/**
	 * Request attribute name used both by ActionServlet to store the chain and by getActionChain
	 * to look it up.
	 */
	protected static final String KEY = "KEEL.ActionChain";

	private static final Logger logger = LoggerFactory.getLogger(ActionChain.class);

	/**
	 * Returns null when ActionContext holds no request, and also when the request has no chain
	 * yet, that is, before any action has dispatched.
	 */
	public static ActionChain getActionChain() {
		if (ActionContext.getRequest() == null) {
			return null;
		}

		return (ActionChain) ActionContext.getRequest().getAttribute(KEY);
	}

	/**
	 * Null until the first addAction; hasAction reports exactly this.
	 */
	private Node lastNode;

	private ArrayList<Node> nodes = new ArrayList<>();

	public void addAction(String packageName, String actionName, boolean isPostMethod,
			Object actionInstance) {
		lastNode = new Node();
		lastNode.setPackageName(packageName);
		lastNode.setActionName(actionName);
		lastNode.setPostMethod(isPostMethod);
		lastNode.setActionInstance(actionInstance);

		nodes.add(lastNode);

		logger.debug("push " + actionInstance);
	}

	/**
	 * Scans from the oldest node, so if two nodes share a name the earliest instance wins; returns
	 * null when no name matches.
	 */
	public Object getAction(String actionName) {
		for (int i = 0; i < nodes.size(); i++) {
			Node node = nodes.get(i);
			if (node.getActionName().equals(actionName)) {
				return node.getActionInstance();
			}
		}

		return null;
	}

	/**
	 * 返回链中所有Action实例的新集合
	 * 
	 * @return
	 */
	public List<Object> getActions() {
		ArrayList<Object> actions = new ArrayList<>();

		for (int i = 0; i < nodes.size(); i++) {
			actions.add(nodes.get(i).getActionInstance());
		}

		return actions;
	}

	/**
	 * Requires at least one node, since get(0) on an empty list throws IndexOutOfBoundsException.
	 */
	public Object getFirstAction() {
		return nodes.get(0).getActionInstance();
	}

	public Object getLastAction() {
		return lastNode.getActionInstance();
	}

	public String getLastActionName() {
		return lastNode.getActionName();
	}

	public String getLastPackageName() {
		return lastNode.getPackageName();
	}

	public boolean hasAction() {
		return lastNode != null;
	}

	public boolean isLastPostMethod() {
		return lastNode.isPostMethod();
	}
}
