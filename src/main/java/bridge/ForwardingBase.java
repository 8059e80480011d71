package bridge;

/**
 * Flag arithmetic for forwarding: a source's flags combined with or mixed with another's, and the callback that
 * carries a source's and a target's flags.
 */
public class ForwardingBase {

    /**
     * The flags of a source and a target, carried together.
     */
    public static class Callback {

        public final int sourceFlags;

        public final int targetFlags;

        Callback(int sourceFlags, int targetFlags) {
            this.sourceFlags = sourceFlags;
            this.targetFlags = targetFlags;
        }
    }

    /**
     * Every flag set in either.
     */
    protected static int combineFlags(int src, int other) {
        return src | other;
    }

    /**
     * The flags set in exactly one of the two.
     */
    protected static int mixFlags(int src, int other) {
        return src ^ other;
    }

    protected static Callback createCallback(int sourceFlags, int targetFlags) {
        return new Callback(sourceFlags, targetFlags);
    }
}
