/*
 * Checks that the current UserContext is kept per thread while the servlet context is shared by
 * all threads; clear resets both after each test so static state does not leak between tests.
 */
package bios.report.engine.api;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import javax.servlet.ServletContext;
import org.junit.After;
import org.junit.Test;

public class UserContextTest {

    @After
    public void clear() {
        UserContext.setCurrentUserContext(null);
        UserContext.setServletContext(null);
    }

    private static Object[] inOtherThread(final UserContext own) throws InterruptedException {
        // Reads, sets and reads again in a new thread; join makes the writes into seen visible to
        // the caller before the array is returned.
        final Object[] seen = new Object[3];
        Thread t = new Thread(() -> {
            seen[0] = UserContext.getCurrentUserContext();
            UserContext.setCurrentUserContext(own);
            seen[1] = UserContext.getCurrentUserContext();
            seen[2] = UserContext.getServletContext();
        });
        t.start();
        t.join();
        return seen;
    }

    @Test
    public void currentContextBelongsToItsThread() throws InterruptedException {
        UserContext mine = new UserContext();
        UserContext theirs = new UserContext();
        UserContext.setCurrentUserContext(mine);
        Object[] seen = inOtherThread(theirs);
        assertNull(seen[0]);
        assertSame(theirs, seen[1]);
        assertSame(mine, UserContext.getCurrentUserContext());
    }

    @Test
    public void servletContextIsShared() throws InterruptedException {
        // Every method of this ServletContext returns null; only its identity is checked.
        ServletContext sc = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { ServletContext.class }, (p, m, a) -> null);
        UserContext.setServletContext(sc);
        assertSame(sc, inOtherThread(null)[2]);
    }
}
