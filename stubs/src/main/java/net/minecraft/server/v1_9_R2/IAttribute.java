// Stand-in for NMS v1_9_R2's IAttribute: an attribute (its name given, not kept) with a default value.
package net.minecraft.server.v1_9_R2;

public class IAttribute {
    private final double defaultValue;

    public IAttribute(String name, double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefault() {
        return defaultValue;
    }
}
