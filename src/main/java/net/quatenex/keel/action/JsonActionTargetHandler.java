/*
 * Builds a JSON string from an action's readable properties and writes it through the stream
 * handler as application/json. process replaces non-text print content with its JSON form and logs
 * the time taken at info level. It then lets StreamActionTargetHandler.process do the actual
 * writing.
 */
package net.quatenex.keel.action;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.quatenex.keel.util.ObjectUtils;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 将Action返回的对象转换成JSON对象的目标操作处理器.
 *
 */
public class JsonActionTargetHandler extends StreamActionTargetHandler {
	@Override
	public  void process(HttpServletRequest request,HttpServletResponse response){
		// Set before the null check, so even an empty result carries the JSON content type.
		super.setContentType("application/json");
		Object printContent = getPrintContent();
		if(printContent == null){
			return;
		}
		//以下对象不需要出序列化
		if(!(printContent instanceof String) && !(printContent instanceof InputStream)){
			long start = System.currentTimeMillis();
			setPrintContent(object2Json(printContent));
			if(logger.isInfoEnabled()) {
				long elapsed = System.currentTimeMillis() - start;
				logger.info("JSON serialization elapsed "+elapsed+" ms");
			}
		}
		super.process(request, response);
	}
	
	/**
	 * 将Action对象序列化为JSON对象
	 * @return 
	 */
	private String object2Json(Object actionInstance){
		// Keeps insertion order: message entries first, then fields in the order getDeclaredFields
		// returns them.
		Map<String, Object> jsonResult = new LinkedHashMap<String, Object>();
		if(actionInstance instanceof Messageable){
			Messageable messageable = (Messageable)actionInstance;
			// 处理错误、校验信息
			jsonResult.put("fieldErrors", messageable.getFieldErrors());
			jsonResult.put("actionErrors", messageable.getActionErrors());
			jsonResult.put("actionMessages", messageable.getActionMessages());
		}
		// 处理自定义字段
		Field[] actionFields = actionInstance.getClass().getDeclaredFields();
		for(Field field : actionFields) {
			if(PropertyUtils.isReadable(actionInstance, field.getName())){
				Object fieldValue = ObjectUtils.getProperty(actionInstance, field.getName());
				jsonResult.put(field.getName(), fieldValue);
			}
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonResult);
		
		return jsonObject.toString();
	}
}
