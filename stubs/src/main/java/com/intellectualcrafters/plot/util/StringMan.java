// Stand-in for PlotSquared's StringMan: joins a collection's items with a separator.
package com.intellectualcrafters.plot.util;

import java.util.Collection;

public final class StringMan {
    private StringMan() {
    }

    public static String join(Collection<?> collection, String delimiter) {
        StringBuilder out = new StringBuilder();
        for (Object item : collection) {
            if (out.length() > 0) {
                out.append(delimiter);
            }
            out.append(item);
        }
        return out.toString();
    }
}
