package dev.arcslicelimbs.hud;

import dev.arcslicelimbs.net.LimbPacket;

import java.util.ArrayList;
import java.util.List;

/** Stands for the companion mod's notice HUD: records the packets it was shown. */
public final class LimbNotices {
    /**
     * Static and shared by every test in the run; nothing in this class empties it.
     */
    public static final List<LimbPacket> SHOWN = new ArrayList<>();

    private LimbNotices() {
    }

    public static void onBreak(LimbPacket packet) {
        SHOWN.add(packet);
    }
}
