package presenter;

import contract.ConnectBleView;

import q2.BaseBlePresenter;
import q2.BleCallback;

/**
 * The connect screen's presenter; the screen talks to the Bluetooth service itself.
 */
public class ConnectBlePresenter extends BaseBlePresenter<ConnectBleView, BleCallback> {

    public ConnectBlePresenter(ConnectBleView view) {
        super(view);
    }
}
