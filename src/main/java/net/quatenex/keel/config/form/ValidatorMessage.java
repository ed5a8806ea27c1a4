/*
 * Plain bean that holds the text shown when a validator fails.
 */
package net.quatenex.keel.config.form;

/**
 * 校验失败时的提示，对应validator下的message节点，值为节点文本。
 */
public class ValidatorMessage {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
