package q2;

/**
 * A screen that shows Bluetooth toys.
 */
public interface BleContract {
}
