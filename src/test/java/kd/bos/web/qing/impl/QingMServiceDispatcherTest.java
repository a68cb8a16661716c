/*
 * Registers a small service and checks that dispatch reaches its method, and that an unknown
 * service name fails.
 */
package kd.bos.web.qing.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class QingMServiceDispatcherTest {

    /**
     * getMethods lists only public methods, so join must be public for dispatch to find it.
     */
    public static class EchoService {
        public String join(String first, Integer second) {
            return first + second;
        }
    }

    @Test
    public void callsTheRegisteredServiceMethodWithItsArguments() {
        QingMServiceDispatcher.register("test_app", "EchoService", new EchoService());
        // Two arguments match join's two parameters; "a" plus 1 gives "a1".
        assertEquals("a1", QingMServiceDispatcher.dispatch("test_app", "EchoService", "join", new Object[] { "a", 1 }));
    }

    @Test
    public void unknownServiceThrows() {
        // Nothing is registered under test_app/NoSuchService, so dispatch throws before it looks
        // for any method.
        assertThrows(IllegalStateException.class,
                () -> QingMServiceDispatcher.dispatch("test_app", "NoSuchService", "join", new Object[0]));
    }
}
