package dev.galbedex.client.compat;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Reflective bridge into the legacy companion mod's limb notices. The target method is looked up
 * once; any lookup or invocation failure disables the bridge.
 */
@Environment(EnvType.CLIENT)
public final class LegacyLimbNotice {
    /**
     * Looked up at most once; a failed lookup leaves this null, so later calls do nothing.
     */
    private static Method show;
    private static boolean bound;

    private LegacyLimbNotice() {
    }

    public static void show(Object packet) {
        try {
            if (!bound) {
                // Set before the lookup so a failing lookup is not retried on every call.
                bound = true;
                var packetType = packet.getClass();
                // Resolved through the packet's own class loader and without running static
                // initializers.
                var owner = Class.forName(
                    "dev.arcslicelimbs.hud.LimbNotices", false, packetType.getClassLoader());
                // Needs an exact parameter match with the packet's runtime class, not a supertype.
                show = owner.getMethod("onBreak", packetType);
            }

            if (show != null) {
                show.invoke(null, packet);
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Any failure, including one thrown while invoking, turns the bridge off for the rest
            // of the session.
            show = null;
        }
    }
}
