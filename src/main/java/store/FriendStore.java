/*
 * A process-wide, insertion-ordered set of pending invite accounts. Every method locks the class,
 * and adding an account already present changes nothing.
 */
package store;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The accounts whose friend invites wait for an answer.
 */
public class FriendStore {

    private static final Set<String> invites = new LinkedHashSet<>();

    public static synchronized void add(String account) {
        invites.add(account);
    }

    public static synchronized void removeInvite(String account) {
        invites.remove(account);
    }

    public static synchronized void clear() {
        invites.clear();
    }

    public static synchronized Set<String> getNewFriends() {
        // Returns a copy, so callers can iterate over it while others add or remove accounts.
        return new LinkedHashSet<>(invites);
    }
}
