/*
 * Tells Apache Commons Digester how to turn the action configuration XML into the objects of this
 * package. For each element path it registers the same chain of rules: create an object, copy the
 * element's attributes onto its bean properties, optionally pass the element's text to setValue,
 * and hand the finished object to its parent through an add or set method. ActionConfig sits at
 * the root, with global settings, validators, interceptors, forms, includes and packages below it.
 * Packages hold actions along with their get, post, put and delete sub-mappings.
 */
package net.quatenex.keel.config.action;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

/**
* <p>Action配置规则。</p>
*/
public class ActionRuleSet extends RuleSetBase {
    /**
    * 构造方法。
    */
    public ActionRuleSet() {
        super();
    }

    /**
     * 添加所有规则。
     * @param digester Digester
     */
    public void addRuleInstances(Digester digester) {
    	// Every pattern is an exact path from the root with no wildcards, so an element nested
    	// anywhere not listed here creates nothing and is silently skipped; a define directly
    	// under a package, for example, is ignored.
    	String pattern;

    	// config
        pattern = "config";
        // The root object gets no set-next rule because nothing lies below it on the stack;
        // Digester.parse returns this ActionConfig once the document ends.
        digester.addObjectCreate(pattern, ActionConfig.class);
        digester.addSetProperties(pattern);

        // config/global
        pattern = "config/global";
        // addObjectCreate pushes a new GlobalConfig when the element opens and pops it when the
        // element closes, so every child rule registered below sees it as the parent on the stack.
        digester.addObjectCreate(pattern, GlobalConfig.class);
        digester.addSetProperties(pattern);
        // Set-next runs at the element's end and calls setGlobal on the object beneath it, here
        // the ActionConfig; the class name given sets the parameter type used to find that method.
        digester.addSetNext(
                pattern, "setGlobal", GlobalConfig.class.getName());

        // config/global/doctype
        pattern = "config/global/doctype";
        digester.addObjectCreate(pattern, DoctypeConfig.class);
        digester.addSetProperties(pattern);
        // A call-method rule with zero parameters passes the element's body text to setValue.
        // Digester runs end rules in reverse order of registration, so the set-next below fires
        // first and the doctype reaches addDoctype before setValue is called on it. Keys such as
        // the name come from attributes copied when the element opened, so the map key is already
        // correct at that point.
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addDoctype", DoctypeConfig.class.getName());

        // config/global/target
        pattern = "config/global/target";
        // Global targets are stored in GlobalConfig by name and use the same ActionTarget class
        // and child param rule as action targets.
        digester.addObjectCreate(pattern, ActionTarget.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addTarget", ActionTarget.class.getName());

        // config/global/target/param
        pattern = "config/global/target/param";
        // Target parameters attach to the enclosing ActionTarget through its addParam and take
        // their attributes and body text the same way the target does.
        digester.addObjectCreate(pattern, ActionParam.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addParam", ActionParam.class.getName());

        // config/global/plugin
        pattern = "config/global/plugin";
        // Plug-ins keep their declaration order in GlobalConfig, and that order decides the order
        // of init and destroy.
        digester.addObjectCreate(pattern, PlugInConfig.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addPlugIn", PlugInConfig.class.getName());

        // config/global/plugin/define
        pattern = "config/global/plugin/define";
        // A plug-in's define elements are added to the PlugInConfig; GlobalConfig.initPlugIns
        // later sets each one as a property on the plug-in instance before init.
        digester.addObjectCreate(pattern, ActionDefine.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addDefine", ActionDefine.class.getName());

        // config/validators
        pattern = "config/validators";
        // The group is set on the root, so a second validators element would call setValidators
        // again with a new, separate group.
        digester.addObjectCreate(pattern, ValidatorConfigs.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "setValidators", ValidatorConfigs.class.getName());

        // config/validators/validator
        pattern = "config/validators/validator";
        // A validator is built from attributes alone, with no body text and no child rule.
        digester.addObjectCreate(pattern, ValidatorConfig.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addValidator", ValidatorConfig.class.getName());

        // config/interceptors
        pattern = "config/interceptors";
        digester.addObjectCreate(pattern, InterceptorConfigs.class);
        digester.addSetProperties(pattern);
        // Unlike the interceptor elements inside packages, these build InterceptorConfig objects,
        // the definitions that InterceptorConfigs initialises and destroys.
        digester.addSetNext(
                pattern, "setInterceptors",
                InterceptorConfigs.class.getName());

        // config/interceptors/interceptor
        pattern = "config/interceptors/interceptor";
        digester.addObjectCreate(pattern, InterceptorConfig.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addInterceptor",
                InterceptorConfig.class.getName());

        // config/interceptors/interceptor/define
        pattern = "config/interceptors/interceptor/define";
        // These defines are applied by InterceptorConfigs.initInterceptors as bean properties of
        // the interceptor instance before its init runs.
        digester.addObjectCreate(pattern, ActionDefine.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addDefine", ActionDefine.class.getName());

        // config/forms
        pattern = "config/forms";
        digester.addObjectCreate(pattern, ActionForms.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "setForms",
                ActionForms.class.getName());

        // config/forms/form
        pattern = "config/forms/form";
        // Forms carry only attributes and are stored in ActionForms by name.
        digester.addObjectCreate(pattern, ActionForm.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addForm",
                ActionForm.class.getName());

        // config/include
        pattern = "config/include";
        // Include elements are collected on the ActionConfig in file order; this rule set does not
        // read the included files.
        digester.addObjectCreate(pattern, IncludeConfig.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addInclude",
                IncludeConfig.class.getName());

        // config/package
        pattern = "config/package";
        // Each package element creates an ActionPackage and passes it to addPackage on the
        // ActionConfig, which indexes it by namespace and by name; the element's extends attribute
        // reaches setExtends through the attribute copy.
        digester.addObjectCreate(pattern, ActionPackage.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addPackage",
                ActionPackage.class.getName());

        // config/package/interceptor
        pattern = "config/package/interceptor";
        // Interceptor elements at package level create ActionInterceptor objects, a different
        // class from the InterceptorConfig built under config/interceptors, and are appended to
        // the package's ordered list.
        digester.addObjectCreate(pattern, ActionInterceptor.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addInterceptor",
                ActionInterceptor.class.getName());

        // config/package/action
        pattern = "config/package/action";
        digester.addObjectCreate(pattern, ActionMapping.class);
        digester.addSetProperties(pattern);
        // addAction keys the mapping by its name, so the name attribute must already be set when
        // this fires. It is, because attributes are copied when the element opens and set-next
        // fires when it closes.
        digester.addSetNext(
                pattern, "addAction",
                ActionMapping.class.getName());

        // config/package/action/interceptor
        pattern = "config/package/action/interceptor";
        // The action-level children below use the stack top, the ActionMapping, as their parent,
        // so the action object needs addInterceptor, addDefine, addModel and addTarget methods
        // that accept these classes.
        digester.addObjectCreate(pattern, ActionInterceptor.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addInterceptor",
                ActionInterceptor.class.getName());

        // config/package/action/define
        pattern = "config/package/action/define";
        digester.addObjectCreate(pattern, ActionDefine.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addDefine", ActionDefine.class.getName());

        // config/package/action/model
        pattern = "config/package/action/model";
        // Each model element creates a new ActionModel, copies the element's attributes onto it
        // and passes it to the action's addModel.
        digester.addObjectCreate(pattern, ActionModel.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addModel", ActionModel.class.getName());

        // config/package/action/model/param
        pattern = "config/package/action/model/param";
        // Model parameters nest one level deeper than models and are added to the ActionModel
        // through addParam.
        digester.addObjectCreate(pattern, ActionParam.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addParam", ActionParam.class.getName());

        // config/package/action/target
        pattern = "config/package/action/target";
        digester.addObjectCreate(pattern, ActionTarget.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addTarget", ActionTarget.class.getName());

        // config/package/action/target/param
        pattern = "config/package/action/target/param";
        digester.addObjectCreate(pattern, ActionParam.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addParam", ActionParam.class.getName());

        // config/package/action/get
        pattern = "config/package/action/get";
        // The get, post, put and delete blocks repeat the same six child rules with a different
        // mapping class and setter. A new child element has to be registered in the action block
        // and in all four of these blocks to work everywhere.
        digester.addObjectCreate(pattern, GetMapping.class);
        digester.addSetProperties(pattern);
        // setGetMapping is called on the ActionMapping, so a second get element inside one action
        // goes through the same setter again with the newer object.
        digester.addSetNext(
                pattern, "setGetMapping", GetMapping.class.getName());

        // config/package/action/get/interceptor
        pattern = "config/package/action/get/interceptor";
        // Inside a get element the GetMapping is on top of the stack, so these interceptors,
        // defines, models and targets belong to the get mapping rather than to the surrounding
        // action.
        digester.addObjectCreate(pattern, ActionInterceptor.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addInterceptor",
                ActionInterceptor.class.getName());

        // config/package/action/get/define
        pattern = "config/package/action/get/define";
        digester.addObjectCreate(pattern, ActionDefine.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addDefine", ActionDefine.class.getName());

        // config/package/action/get/model
        pattern = "config/package/action/get/model";
        digester.addObjectCreate(pattern, ActionModel.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addModel", ActionModel.class.getName());

        // config/package/action/get/model/param
        pattern = "config/package/action/get/model/param";
        digester.addObjectCreate(pattern, ActionParam.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addParam", ActionParam.class.getName());

        // config/package/action/get/target
        pattern = "config/package/action/get/target";
        digester.addObjectCreate(pattern, ActionTarget.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addTarget", ActionTarget.class.getName());

        // config/package/action/get/target/param
        pattern = "config/package/action/get/target/param";
        digester.addObjectCreate(pattern, ActionParam.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addParam", ActionParam.class.getName());

        // config/package/action/post
        pattern = "config/package/action/post";
        digester.addObjectCreate(pattern, PostMapping.class);
        digester.addSetProperties(pattern);
        // Same structure as the get block, with PostMapping passed to setPostMapping.
        digester.addSetNext(
                pattern, "setPostMapping", PostMapping.class.getName());

        // config/package/action/post/interceptor
        pattern = "config/package/action/post/interceptor";
        digester.addObjectCreate(pattern, ActionInterceptor.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addInterceptor",
                ActionInterceptor.class.getName());

        // config/package/action/post/define
        pattern = "config/package/action/post/define";
        digester.addObjectCreate(pattern, ActionDefine.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addDefine", ActionDefine.class.getName());

        // config/package/action/post/model
        pattern = "config/package/action/post/model";
        digester.addObjectCreate(pattern, ActionModel.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addModel", ActionModel.class.getName());

        // config/package/action/post/model/param
        pattern = "config/package/action/post/model/param";
        digester.addObjectCreate(pattern, ActionParam.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addParam", ActionParam.class.getName());

        // config/package/action/post/target
        pattern = "config/package/action/post/target";
        digester.addObjectCreate(pattern, ActionTarget.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addTarget", ActionTarget.class.getName());

        // config/package/action/post/target/param
        pattern = "config/package/action/post/target/param";
        digester.addObjectCreate(pattern, ActionParam.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addParam", ActionParam.class.getName());

        // config/package/action/put
        pattern = "config/package/action/put";
        digester.addObjectCreate(pattern, PutMapping.class);
        digester.addSetProperties(pattern);
        // Same structure, with PutMapping passed to setPutMapping.
        digester.addSetNext(
                pattern, "setPutMapping", PutMapping.class.getName());

        // config/package/action/put/interceptor
        pattern = "config/package/action/put/interceptor";
        digester.addObjectCreate(pattern, ActionInterceptor.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addInterceptor",
                ActionInterceptor.class.getName());

        // config/package/action/put/define
        pattern = "config/package/action/put/define";
        digester.addObjectCreate(pattern, ActionDefine.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addDefine", ActionDefine.class.getName());

        // config/package/action/put/model
        pattern = "config/package/action/put/model";
        digester.addObjectCreate(pattern, ActionModel.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addModel", ActionModel.class.getName());

        // config/package/action/put/model/param
        pattern = "config/package/action/put/model/param";
        digester.addObjectCreate(pattern, ActionParam.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addParam", ActionParam.class.getName());

        // config/package/action/put/target
        pattern = "config/package/action/put/target";
        digester.addObjectCreate(pattern, ActionTarget.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addTarget", ActionTarget.class.getName());

        // config/package/action/put/target/param
        pattern = "config/package/action/put/target/param";
        digester.addObjectCreate(pattern, ActionParam.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addParam", ActionParam.class.getName());

        // config/package/action/delete
        pattern = "config/package/action/delete";
        digester.addObjectCreate(pattern, DeleteMapping.class);
        digester.addSetProperties(pattern);
        // Last of the four method blocks, with DeleteMapping passed to setDeleteMapping; its
        // children mirror the get block.
        digester.addSetNext(
                pattern, "setDeleteMapping", DeleteMapping.class.getName());

        // config/package/action/delete/interceptor
        pattern = "config/package/action/delete/interceptor";
        digester.addObjectCreate(pattern, ActionInterceptor.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addInterceptor",
                ActionInterceptor.class.getName());

        // config/package/action/delete/define
        pattern = "config/package/action/delete/define";
        digester.addObjectCreate(pattern, ActionDefine.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addDefine", ActionDefine.class.getName());

        // config/package/action/delete/model
        pattern = "config/package/action/delete/model";
        digester.addObjectCreate(pattern, ActionModel.class);
        digester.addSetProperties(pattern);
        digester.addSetNext(
                pattern, "addModel", ActionModel.class.getName());

        // config/package/action/delete/model/param
        pattern = "config/package/action/delete/model/param";
        digester.addObjectCreate(pattern, ActionParam.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addParam", ActionParam.class.getName());

        // config/package/action/delete/target
        pattern = "config/package/action/delete/target";
        digester.addObjectCreate(pattern, ActionTarget.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addTarget", ActionTarget.class.getName());

        // config/package/action/delete/target/param
        pattern = "config/package/action/delete/target/param";
        // Parameters of a delete target end up on that target through addParam, like every other
        // target param pattern.
        digester.addObjectCreate(pattern, ActionParam.class);
        digester.addSetProperties(pattern);
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(
                pattern, "addParam", ActionParam.class.getName());
    }
}
