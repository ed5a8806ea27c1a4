/*
 * Keeps validator configurations keyed by name, filled by the rule set from
 * config/validators/validator elements.
 */
package net.quatenex.keel.config.action;

import java.util.HashMap;

/**
 * <p>校验配置组。</p>
 */
public class ValidatorConfigs {
    /**
     * <p>校验器配置，采用HashMap保存，根据名称取得配置。</p>
     */
    private HashMap validators;


    /**
     * 构造方法。
     */
    public ValidatorConfigs() {
        this.validators = new HashMap();
    }

    /**
     * <p>添加校验器配置，配置文件解析时调用。</p>
     * @param validator 校验器配置
     */
    public void addValidator(ValidatorConfig validator) {
        // A repeated name replaces the earlier validator; getValidator returns null for an unknown
        // name.
        this.validators.put(validator.getName(), validator);
    }

    /**
     * 根据名称取得校验器配置。
     * @param validatorName 校验器名称
     * @return 校验器配置
     */
    public ValidatorConfig getValidator(String validatorName) {
        return (ValidatorConfig) this.validators.get(validatorName);
    }
}
