/*
 * Checks the flag helpers: combineFlags gives bitwise OR (0b1100 | 0b0110 = 0b1110), mixFlags
 * gives XOR (0b1010), and createCallback keeps source and target in order.
 */
package bridge;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ForwarderTest {

    @Test
    public void combinesMixesAndCarriesFlags() {
        assertEquals(0b1110, Forwarder.combineFlags(0b1100, 0b0110));
        assertEquals(0b1010, Forwarder.mixFlags(0b1100, 0b0110));
        ForwardingBase.Callback callback = Forwarder.createCallback(3, 5);
        assertEquals(3, callback.sourceFlags);
        assertEquals(5, callback.targetFlags);
    }
}
