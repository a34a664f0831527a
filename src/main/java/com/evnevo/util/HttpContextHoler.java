/*
 * Per-thread holders for the current servlet request and response; the getters return null on a
 * thread where nothing was set, and clear must run after each request because server threads are
 * reused.
 */
package com.evnevo.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpContextHoler {
    private static ThreadLocal<HttpServletRequest> REQ = new ThreadLocal<>();

    private static ThreadLocal<HttpServletResponse> RES = new ThreadLocal<>();

    public static void setRequest(HttpServletRequest req) {
        REQ.set(req);
    }

    public static void setResponse(HttpServletResponse res) {
        RES.set(res);
    }

    public static HttpServletRequest getRequest() {
        return REQ.get();
    }

    public static HttpServletResponse getResponse() {
        return RES.get();
    }

    public static void clear() {
        REQ.remove();
        RES.remove();
    }

}
