/*
 * Records, in order, the actions one request has already run while being forwarded from action to
 * action. ActionServlet adds an entry and stores the chain as a request attribute under KEY just
 * before it forwards, then reads it back on the next pass to spot a repeated forward. Anything
 * running later in that request can fetch it through the static getActionChain.
 */
package net.quatenex.keel.action;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ActionChain {

    protected static final String KEY = "KEEL.ActionChain";

    private static Logger logger = Logger.getLogger(ActionChain.class);

    /**
     * Entries in the order they were added; index 0 is the first action of the request.
     */
    private ArrayList nodes = null;

    /**
     * The most recent entry; it stays null until the first addAction, which is what hasAction
     * tests.
     */
    private Node lastNode = null;

    public ActionChain() {
        nodes = new ArrayList();
    }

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

    public boolean hasAction() {
        return lastNode != null;
    }

    /**
     * Like the other getLast methods, call this only after hasAction returns true, because
     * lastNode is null before that.
     */
    public Object getLastAction() {
        return lastNode.getActionInstance();
    }

    /**
     * Throws IndexOutOfBoundsException when no action has been added.
     */
    public Object getFirstAction() {
        return ((Node) nodes.get(0)).getActionInstance();
    }

    /**
     * Returns the instance of the earliest entry with that name, or null when none matches.
     */
    public Object getAction(String actionName) {
        for (int i = 0; i < nodes.size(); i++) {
            Node node = (Node) nodes.get(i);
            if (node.getActionName().equals(actionName)) {
                return node.getActionInstance();
            }
        }
        return null;
    }

    /**
     * Builds a new list of instances in chain order, so changing the returned list leaves the
     * chain as it was.
     */
    public List getActions() {
        ArrayList actions = new ArrayList();
        for (int i = 0; i < nodes.size(); i++) {
            actions.add(((Node) nodes.get(i)).getActionInstance());
        }
        return actions;
    }

    public boolean isLastPostMethod() {
        return lastNode.isPostMethod();
    }

    public String getLastActionName() {
        return lastNode.getActionName();
    }

    public String getLastPackageName() {
        return lastNode.getPackageName();
    }

    /**
     * Returns null when ActionServlet has not yet forwarded the current request.
     */
    public static ActionChain getActionChain() {
        return (ActionChain) ActionContext.getRequest().getAttribute(KEY);
    }

    private class Node {

        private String actionName;

        private String packageName;

        private boolean isPostMethod;

        private Object actionInstance;

        public Node() {
        }

        public Object getActionInstance() {
            return actionInstance;
        }

        public void setActionInstance(Object actionInstance) {
            this.actionInstance = actionInstance;
        }

        public String getActionName() {
            return actionName;
        }

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public boolean isPostMethod() {
            return isPostMethod;
        }

        public void setPostMethod(boolean isPostMethod) {
            this.isPostMethod = isPostMethod;
        }

    }

}
