// Stand-in for PlotSquared's Flag: a named plot setting whose value is parsed from and written to text.
package com.intellectualcrafters.plot.flag;

public abstract class Flag<V> {
    private final String name;

    public Flag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The value that the text gives, or null when the text is refused. */
    public abstract V parseValue(String value);

    public abstract String valueToString(Object value);

    public abstract String getValueDescription();
}
