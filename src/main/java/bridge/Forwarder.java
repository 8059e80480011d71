/*
 * Final public face for three static helpers of ForwardingBase. Each method passes its arguments
 * straight through and returns the base result unchanged.
 */
package bridge;

/**
 * 转发器
 */
public final class Forwarder extends ForwardingBase {

    public static int combineFlags(int src, int other) {
        return ForwardingBase.combineFlags(src, other);
    }

    public static int mixFlags(int src, int other) {
        return ForwardingBase.mixFlags(src, other);
    }

    public static Callback createCallback(int sourceFlags, int targetFlags) {
        return ForwardingBase.createCallback(sourceFlags, targetFlags);
    }
}
