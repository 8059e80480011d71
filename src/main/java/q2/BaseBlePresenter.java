package q2;

import com.sandy.guoguo.babylib.ui.BasePresenter;

/**
 * The presenter of a Bluetooth screen.
 */
public class BaseBlePresenter<V extends BleContract, C extends BleCallback> extends BasePresenter<V> {

    public BaseBlePresenter(V view) {
        super(view);
    }
}
