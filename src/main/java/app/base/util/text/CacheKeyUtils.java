package app.base.util.text;

/**
 * Builds cache keys and topics from their parts.
 */
public final class CacheKeyUtils {

    private CacheKeyUtils() {
    }

    public static StringBuilder builderFor(String prefix) {
        return new StringBuilder(prefix);
    }
}
