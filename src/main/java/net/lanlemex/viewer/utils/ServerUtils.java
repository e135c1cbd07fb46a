/*
 * Reports whether any store in the list is named "google", ignoring case; the loop stops at the
 * first match, and an empty list gives false.
 */
package net.lanlemex.viewer.utils;

import net.lanlemex.viewer.data.model.server.Store;
import net.lanlemex.viewer.data.model.server.Stores;

public class ServerUtils {

    public static boolean hasAndroidSubscriptions(Stores stores) {
        boolean isStoreActive = false;

        for (Store store : stores.getMass()) {
            if (store.getName().equalsIgnoreCase("google")) {
                isStoreActive = true;
                break;
            }
        }

        return isStoreActive;
    }
}
