package app.call.pip;

/**
 * The call window's helper types.
 */
public final class PipHelper {

    private PipHelper() {
    }

    /**
     * Told of the window's system events; the call window needs none of them yet.
     */
    public interface Listener {
    }
}
