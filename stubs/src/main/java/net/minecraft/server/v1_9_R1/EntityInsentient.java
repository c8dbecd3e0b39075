// Stand-in for NMS v1_9_R1's EntityInsentient: only what the parts compile against; the stand-in server is v1_9_R2.
package net.minecraft.server.v1_9_R1;

public interface EntityInsentient extends EntityLiving {
    NavigationAbstract getNavigation();
}
