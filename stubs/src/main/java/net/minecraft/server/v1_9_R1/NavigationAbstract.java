// Stand-in for NMS v1_9_R1's navigation: only what the parts compile against; the stand-in server is v1_9_R2.
package net.minecraft.server.v1_9_R1;

public interface NavigationAbstract {
    boolean a(double x, double y, double z, double speed);
}
