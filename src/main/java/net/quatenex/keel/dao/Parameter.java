/*
 * Pairs a statement argument with an int type code; both can be set through the constructor or the
 * setters.
 */
package net.quatenex.keel.dao;

public class Parameter {
    public Parameter() {
    }

    public Parameter(Object arg, int argType) {
        this.arg = arg;
        this.argType = argType;
    }

    public Object getArg() {
        return arg;
    }

    public void setArg(Object arg) {
        this.arg = arg;
    }

    public int getArgType() {
        return argType;
    }

    public void setArgType(int argType) {
        this.argType = argType;
    }

    private Object arg;
    /**
     * This is 0, and arg is null, after the no-argument constructor.
     */
    private int argType;
}
