package net.quatenex.keel.util;

/**
 * Http methods. <br>
 * 
 * @see javax.servlet.http.HttpServletRequest#getMethod()
 *
 */
public enum HttpMethod {

    /** 获取 */
    GET,
    
    /** 提交 */
    POST,
    
    /**
     * These constants keep the standard upper-case names, so valueOf(request.getMethod()) matches
     * them.
     */
    HEAD,
    
    OPTIONS,
    
    PUT,
    
    DELETE,
    
    TRACE
}
