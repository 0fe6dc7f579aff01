/*
 * Plays the two arc_slice finisher sound events at a world position through the client's level,
 * each with its own fixed volume.
 */
package dev.galbedex.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

@Environment(EnvType.CLIENT)
final class FinisherAudio {
    private static final class_3414 STRIKE = class_3414.method_47908(
            new class_2960("arc_slice", "finisher_strike")
    );
    private static final class_3414 BURST = class_3414.method_47908(
            new class_2960("arc_slice", "finisher_burst")
    );

    private FinisherAudio() {
    }

    static void strike(class_310 client, class_243 position) {
        play(client, position, STRIKE, 0.86F);
    }

    static void burst(class_310 client, class_243 position) {
        play(client, position, BURST, 0.90F);
    }

    /**
     * Does nothing when client.field_1687 is null, so calls made without a loaded level are
     * dropped; otherwise passes the position, sound, class_3419.field_15248, the volume, a fixed
     * 1.0F and false to method_8486.
     */
    private static void play(class_310 client, class_243 position, class_3414 sound, float volume) {
        if (client.field_1687 != null) {
            client.field_1687.method_8486(
                    position.field_1352,
                    position.field_1351,
                    position.field_1350,
                    sound,
                    class_3419.field_15248,
                    volume,
                    1.0F,
                    false
            );
        }
    }
}
