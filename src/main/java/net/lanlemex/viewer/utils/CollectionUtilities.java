/*
 * Treats a null collection the same as an empty one.
 */
package net.lanlemex.viewer.utils;

import java.util.Collection;

public class CollectionUtilities {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
