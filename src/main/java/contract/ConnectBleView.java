package contract;

import q2.BleContract;

/**
 * The connect screen.
 */
public interface ConnectBleView extends BleContract {
}
