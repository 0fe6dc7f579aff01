package dev.arcslicelimbs.net;

import dev.galbedex.client.compat.LimbBreakV1;

import java.util.List;
import java.util.UUID;

/** Stands for the companion mod's limb packet, with the view FightingProMaxPacketViewMixin gives it. */
public record LimbPacket(int entityId, UUID entityUuid, List<String> lostParts, String brokenPart, boolean fatal)
        implements LimbBreakV1 {
}
