// Stand-in for NMS v1_8_R3's IAttribute: only what the parts compile against; the stand-in server is v1_9_R2.
package net.minecraft.server.v1_8_R3;

public interface IAttribute {
}
