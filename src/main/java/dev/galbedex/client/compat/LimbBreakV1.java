/*
 * Read-only view of one limb break: entity id and UUID, lost parts, the broken part and whether it
 * was fatal.
 */
package dev.galbedex.client.compat;

import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface LimbBreakV1 {
    int entityId();

    UUID entityUuid();

    List<String> lostParts();

    String brokenPart();

    boolean fatal();
}
