/*
 * Records the Set-Cookie values of each connection in a static map shared by every instance and
 * keyed by host; a later response from the same host replaces the earlier list, and a response
 * without the header leaves it as it was.
 */
package com.dordevik.helper;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 保存连接返回的 Set-Cookie（按主机） */
public class CookieManager {
    static Map<String, List<String>> cookies = new ConcurrentHashMap<String, List<String>>();

    public void storeCookies(HttpURLConnection conn) {
        List<String> values = conn.getHeaderFields().get("Set-Cookie");
        if (values != null)
            cookies.put(conn.getURL().getHost(), values);
    }
}
