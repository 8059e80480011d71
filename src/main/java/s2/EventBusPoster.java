package s2;

import com.sandy.guoguo.babylib.utils.eventbus.MdlEventBus;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts on the app's one event bus.
 */
public class EventBusPoster {

    public static void post(MdlEventBus event) {
        EventBus.getDefault().post(event);
    }
}
