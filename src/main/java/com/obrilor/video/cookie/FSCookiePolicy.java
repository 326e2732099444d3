/*
 * CookiePolicy that accepts a cookie only when the request host fully matches one of the
 * configured regex patterns, or the pattern list is null or empty. The cookie's domain must also
 * match that host according to HttpCookie.domainMatches.
 */
package com.obrilor.video.cookie;

import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public final class FSCookiePolicy implements CookiePolicy {
    // 可以接收Cookie处理的站点列表正则表达式 
    private List<String> acceptUris = null;
    
    public FSCookiePolicy(List<String> acceptUris) {
        this.acceptUris = acceptUris;
    }
    
    /**
     * 判断可以接收Cookie的调用uri。
     * Cookie接口根据接收的uri,验证白名单后再处理。
     * @param uri
     * @return 该uri是否可以接收Cookie处理
     */
    private boolean acceptUri(URI uri) {
        boolean ret = false;
        
        try {
            // 白名单为null或为空，说明任何url调用都可以接收Cookie处理
            if (null != acceptUris && acceptUris.size() != 0) {
                for (String pattern : acceptUris) {
                    if (uri.getHost().matches(pattern)) {
                        ret = true;
                        break;
                    }
                }
            } else {
                ret = true;
            }
        } catch(Exception e) {
            
        }
        
        return ret;
    }

      @Override
    public boolean shouldAccept(URI uri, HttpCookie cookie)  {
        boolean ret = false;
        
        try {
            if (acceptUri(uri)) {
                ret = HttpCookie.domainMatches(cookie.getDomain(), uri.getHost());
            }
        } catch (Exception e) {
        }
    	return ret;
     } 
   
}
