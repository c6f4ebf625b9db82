/*
 * Orders AdInfo objects by ascending duration, so a sort puts the shortest first, and equal
 * durations compare as 0.
 */
package com.elrivo.adwoad;

import java.util.Comparator;

final class AdPriorityComparator
        implements Comparator {

    public final boolean equals(Object obj) {
        return true;
    }

    AdPriorityComparator() {
    }

    public final int compare(Object obj, Object obj1) {

        AdInfo ad = (AdInfo) obj;
        AdInfo ad1 = (AdInfo) obj1;

        if (ad.duration > ad1.duration)
            return 1;
        if (ad.duration == ad1.duration)
            return 0;

        return -1;
    }
}
