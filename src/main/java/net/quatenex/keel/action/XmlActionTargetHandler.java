/*
 * Serializes print content that is neither a String nor an InputStream to XML with XStream over a
 * StAX driver. It sets application/xml and hands writing to StreamActionTargetHandler.
 */
package net.quatenex.keel.action;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 将Action返回的对象转换成XML对象的目标操作处理器.
 *
 */
public class XmlActionTargetHandler extends StreamActionTargetHandler {
	/**
	 * One XStream per handler instance.
	 */
	private XStream xstream = new XStream(new StaxDriver());
	
	@Override
	public void process(HttpServletRequest request,HttpServletResponse response){
		Object printContent = getPrintContent();
		if(printContent == null){
			return;
		}
		// Unlike the JSON handler, the type is set only when there is content.
		super.setContentType("application/xml");
		//以下对象不需要出序列化
		if(!(printContent instanceof String) && !(printContent instanceof InputStream)){
			long start = System.currentTimeMillis();
			// Serializes the whole object graph, not just readable properties as the JSON handler
			// does.
			setPrintContent(object2Xml(printContent));
			if(logger.isInfoEnabled()) {
				long elapsed = System.currentTimeMillis() - start;
				logger.info("XML serialization elapsed "+elapsed+" ms");
			}
		}
		super.process(request, response);
	}

	/**
	 * 将Action对象序列化为XML
	 * @return 
	 */
	private String object2Xml(Object printContent){
		return xstream.toXML(printContent);
	}
}
