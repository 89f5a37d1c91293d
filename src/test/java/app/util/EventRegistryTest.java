/*
 * Checks that EventRegistry.post calls only the registered methods whose MethodBinding names the
 * posted event, and none after unregister. The listener counts its calls.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.annotation.MethodBinding;

@RunWith(RobolectricTestRunner.class)
public class EventRegistryTest {

    /**
     * A public static class with a public method and a public counter, so the test can read how
     * many times the bound method ran.
     */
    public static class LockDiyApplyListener {
        public int applied;

        @MethodBinding(method = "lockDiyApply")
        public void lockDiyApply() {
            applied++;
        }
    }

    @Test
    public void postReachesTheMethodBoundToThatEventOnly() {
        LockDiyApplyListener listener = new LockDiyApplyListener();
        EventRegistry registry = new EventRegistry();
        registry.register(listener);

        // Posting "otherEvent" must not touch lockDiyApply, so after both posts the count is 1.
        registry.post("lockDiyApply");
        registry.post("otherEvent");
        assertEquals(1, listener.applied);

        registry.unregister(listener);
        // After unregister, the same post leaves the count at 1.
        registry.post("lockDiyApply");
        assertEquals(1, listener.applied);
    }
}
