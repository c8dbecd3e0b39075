// Stand-in for NMS v1_9_R2's GenericAttributes: the movement speed attribute.
package net.minecraft.server.v1_9_R2;

public class GenericAttributes {
    public static final IAttribute MOVEMENT_SPEED = new IAttribute("generic.movementSpeed", 0.7);
}
