/*
 * Sends a GET or POST to a URL looked up by key, first signing non-empty parameters with a
 * millisecond salt and an MD5 key field. A missing URL or an IOException both yield null.
 */
package squirrel.wpcf.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quatenex.keel.util.HttpUtils;
import net.quatenex.keel.util.SecurityUtils;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WsHttpUtil {
	private static final Logger logger = LoggerFactory.getLogger(WsHttpUtil.class);
    private static Map<String,String> urls = new HashMap<String,String>();
    private static  String judgementKey = "YOUR_JUDGEMENT_KEY";
    
    public static String sendHttp(String key,LinkedHashMap<String, String> params,Integer method){
    	String url = urls.get(key);
    	if(url == null){
    		logger.error("WsHttpUtil.sendHttp not found the url matched the key");
    		return null;
    	}
    	// MapUtils.isEmpty is true for null, so null or empty parameters are sent unsigned.
    	if(!MapUtils.isEmpty(params)){
    		// sign: MD5 of all parameter values in insertion order followed by the shared key
    		long timestamp=System.currentTimeMillis();
        	// The salt is added before iterating so it is part of the signed text; params {a=1} at
        	// time 1000 sign "11000" plus the shared key.
        	params.put("salt",String.valueOf(timestamp));
        	String signText = "";
        	Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        	while (iterator.hasNext()) {
        		 Map.Entry<String, String> entry = iterator.next(); 
        		 signText = signText +entry.getValue();
        		
        	}
        	signText = signText+judgementKey;
        	params.put("key",SecurityUtils.encodeByMD5(signText));
    	}
    	
    	try {
    		// A null method means GET, and any non-null Integer, even 0, means POST.
    		return method==null?HttpUtils.httpGet(url,params):HttpUtils.httpPost(url, params);
		} catch (IOException e) {
			logger.error("WsHttpUtil.sendHttp IOException");
			return null;
		}
    }
}
