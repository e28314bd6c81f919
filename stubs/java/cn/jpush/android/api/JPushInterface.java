package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the JPush client (not the real library). Nothing is pushed: it keeps the tags the
 * app sets for this device, which tests read with getTags().
 */
public class JPushInterface {

    private static final Set<String> tags = new LinkedHashSet<>();

    /**
     * The stand-in needs no set-up.
     */
    public static void init(Context context) {
    }

    /**
     * Replaces the device's tags.
     */
    public static void setTags(Context context, int sequence, Set<String> newTags) {
        synchronized (tags) {
            tags.clear();
            tags.addAll(newTags);
        }
    }

    public static void deleteTags(Context context, int sequence, Set<String> oldTags) {
        synchronized (tags) {
            tags.removeAll(oldTags);
        }
    }

    /**
     * The device's tags now (stand-in only, for tests).
     */
    public static Set<String> getTags() {
        synchronized (tags) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(tags));
        }
    }
}
