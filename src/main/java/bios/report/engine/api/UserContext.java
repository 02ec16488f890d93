/*
 * Carries an HTTP request per thread through a ThreadLocal, and keeps the servlet context in one
 * static field.
 */
package bios.report.engine.api;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class UserContext {
    private HttpServletRequest request;

    /**
     * Each thread sees only the context it set itself. getCurrentUserContext returns null on a
     * thread that never set one, and setting null clears it.
     */
    private static final ThreadLocal currentContext = new ThreadLocal();

    /**
     * One value shared by every thread and every instance.
     */
    private static ServletContext servletContext;

    public UserContext() {
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public static UserContext getCurrentUserContext() {
        return ((UserContext) currentContext.get());
    }

    public static void setCurrentUserContext(UserContext userContext) {
        currentContext.set(userContext);
    }

    public static ServletContext getServletContext() {
        return servletContext;
    }

    public static void setServletContext(ServletContext context) {
        servletContext = context;
    }

    public static boolean dispatchFlag = false;
}
