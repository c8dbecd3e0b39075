// Stand-in for PlotSquared's ListFlag: a flag whose value is a list.
package com.intellectualcrafters.plot.flag;

import java.util.Collection;

public abstract class ListFlag<V extends Collection<?>> extends Flag<V> {
    public ListFlag(String name) {
        super(name);
    }
}
