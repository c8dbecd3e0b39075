// Stand-in for NMS v1_9_R2's IAttribute: a named attribute with a default value.
package net.minecraft.server.v1_9_R2;

public class IAttribute {
    private final String name;
    private final double defaultValue;

    public IAttribute(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public double getDefault() {
        return defaultValue;
    }
}
