package q2;

/**
 * What a Bluetooth presenter reports back.
 */
public interface BleCallback {
}
