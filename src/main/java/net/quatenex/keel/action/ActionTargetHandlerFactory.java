/*
 * A singleton factory that turns an ActionTarget's type string into a handler object and then
 * configures that handler for the current action. getTargetHandler first calls createHandler. For
 * printable targets it sets print content and returns early. That content comes from a Printable
 * action, from the action itself for JSON, or from a readable stream property. For other targets
 * it asks ActionHelper for a path and sets it on the dispatch or redirect handler. Unknown types
 * and empty paths raise ActionException.
 */
package net.quatenex.keel.action;

import net.quatenex.keel.config.action.ActionParam;
import net.quatenex.keel.config.action.ActionTarget;
import net.quatenex.keel.config.action.GlobalConfig;
import net.quatenex.keel.util.ObjectUtils;
import net.quatenex.keel.util.Validators;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 创建ActionTargetHandler的工厂类
 */
public class ActionTargetHandlerFactory {
	/**
	 * Built eagerly; the private constructor makes this the only instance.
	 */
	private static final ActionTargetHandlerFactory instance = new ActionTargetHandlerFactory();
	
	private ActionTargetHandlerFactory(){}
	
	/**
	 * 获得工厂实例
	 * @return 
	 */
	public static ActionTargetHandlerFactory getInstance(){
		return instance;
	}
	
	/**
	 * 根据配置获得Action的目标处理器
	 * @param globalConfig
	 * @param namespace			Action命名空间
	 * @param actionInstance	Action实例
	 * @param actionTarget		目标配置
	 * @param targetDescription	目标描述
	 * @return 
	 */
	public ActionTargetHandler getTargetHandler(GlobalConfig globalConfig,String namespace,Object actionInstance,ActionTarget actionTarget,String targetDescription){
		if(actionTarget == null)
			throw new IllegalArgumentException("The actionTarget is NULL");
		
		ActionTargetHandler targetHandler = createHandler(actionTarget);
				
		// Printable targets never reach the path lookup below, so they need no dispatch or
		// redirect path.
		if(actionTarget.isTypePrintable()){
			//在action-config.xml中配置为可打印的类型
			if(actionInstance instanceof Printable && actionTarget.isTypePlain()){
				//Action实现可打印的接口(本接口只针对PLAIN类型的打印)
				Printable printable = (Printable)actionInstance;
				if(printable.isPrintEnabled()){
					//Action中主动启用打印
					PlainActionTargetHandler handler = (PlainActionTargetHandler)targetHandler;
					Object printContent = printable.getPrintContent();
					handler.setPrintContent(printContent);
					// Returning here skips the contentType and inputName steps, so the Printable's
					// content wins, even when it is null.
					return targetHandler;
				}
			}
			if(actionTarget.isTypeStream()){
				//Stream类型特殊处理，允许它的子类而不关心它的contentType值
				ActionParam actionParam = actionTarget.getParam("contentType");
				// Only a non-empty contentType parameter replaces the handler's text/plain
				// default.
				if(actionParam != null && !Validators.isEmpty(actionParam.getValue())){
					StreamActionTargetHandler handler = (StreamActionTargetHandler)targetHandler;
					handler.setContentType(actionParam.getValue());
				}
			}
			if(targetHandler instanceof PrintContentAware){
				PrintContentAware printContentAware = (PrintContentAware)targetHandler;
				// JSON gets the whole action object; JsonActionTargetHandler serializes it later.
				if(actionTarget.isTypeJson()){
					printContentAware.setPrintContent(actionInstance);
				}else{
					String inputName = "inputStream";
					ActionParam actionParam = actionTarget.getParam("inputName");
					if(actionParam != null && !Validators.isEmpty(actionParam.getValue())){
						//配置中指定了流名称
						inputName = actionParam.getValue();
					}
					//默认为inputStream
					//Action中定义了InputStream
					if(PropertyUtils.isReadable(actionInstance, inputName)){
						Object inputStream = ObjectUtils.getProperty(actionInstance, inputName);
						printContentAware.setPrintContent(inputStream);
					}
				}
			}
			return targetHandler;
		}
		String targetPath = ActionHelper.getTargetPath(globalConfig, actionTarget, namespace, actionInstance); 
		if(Validators.isEmpty(targetPath)){
			// targetDescription only labels the failing target in the message.
			throw new ActionException("The path of dispatch/redirect "+targetDescription+" can't be empty");
		}
		// If the type is neither dispatch nor redirect, the computed path is not set on any
		// handler.
		if(actionTarget.isTypeDispatch()){
			DispatchActionTargetHandler handler = (DispatchActionTargetHandler)targetHandler;
			handler.setTargetPath(targetPath);
		}else if(actionTarget.isTypeRedirect()){
			RedirectActionTargetHandler handler = (RedirectActionTargetHandler)targetHandler;
			handler.setTargetPath(targetPath);
		}
		return targetHandler;
	}
	
	/**
	 * 根据类型来创建Handler
	 * @param actionTarget
	 * @return 
	 */
	public ActionTargetHandler createHandler(ActionTarget actionTarget){
		Class<? extends ActionTargetHandler> clazz = null;
		String targetType = actionTarget.getType();
		
		// Matching is exact and case-sensitive. A null or unlisted type leaves clazz null and
		// fails below.
		if("dispatch".equals(targetType)){
			clazz = DispatchActionTargetHandler.class;
		}else if("redirect".equals(targetType)){
			clazz = RedirectActionTargetHandler.class;
		}else if("plain".equals(targetType)){
			clazz = PlainActionTargetHandler.class;
		}else if("xml".equals(targetType)){
			clazz = XmlActionTargetHandler.class;
		}else if("json".equals(targetType)){
			clazz = JsonActionTargetHandler.class;
		}else if("stream".equals(targetType)){
			clazz = StreamActionTargetHandler.class;
		}
		
		if(clazz == null){
			throw new ActionException("Unknown target type: "+targetType);
		}
		
		return ObjectUtils.createInstance(clazz);
	}
}
