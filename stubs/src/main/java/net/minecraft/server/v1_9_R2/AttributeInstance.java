// Stand-in for NMS v1_9_R2's AttributeInstance: one attribute's value on one entity.
package net.minecraft.server.v1_9_R2;

public class AttributeInstance {
    private double value;

    public AttributeInstance(IAttribute attribute) {
        value = attribute.getDefault();
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
