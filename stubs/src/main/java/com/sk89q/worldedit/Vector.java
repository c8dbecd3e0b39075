// Stand-in for WorldEdit's Vector: a point.
package com.sk89q.worldedit;

/**
 * Holds only coordinates here, unlike WorldEdit's Vector, which also has arithmetic.
 */
public class Vector {
    private final double x;
    private final double y;
    private final double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
