// Stand-in for the Fabric API's PacketSender; not Fabric's code. No caller sends through it.
package net.fabricmc.fabric.api.networking.v1;

/**
 * Empty in this stub, unlike Fabric's PacketSender, which declares methods to send packets.
 */
public interface PacketSender {
}
