/*
 * Classifies a living entity into a cut material and records its size, facing and whether it
 * counts as humanoid, so that each cut face can pick a texture tile. `of` gathers everything from
 * the entity at a given tickDelta, and `textureTile` uses only that snapshot. The material comes
 * from a fixed chain of type checks. Each Material carries the index of its first tile in a shared
 * atlas.
 */
package dev.galbedex.client.mesh;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1310;
import net.minecraft.class_1439;
import net.minecraft.class_1473;
import net.minecraft.class_1528;
import net.minecraft.class_1543;
import net.minecraft.class_1547;
import net.minecraft.class_1589;
import net.minecraft.class_1621;
import net.minecraft.class_1640;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_3988;
import net.minecraft.class_5418;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public record CutAnatomy(Material material, double height, double width, class_243 forward, boolean humanoid) {
    private static final class_2960 TARGET_DUMMY = new class_2960("dummmmmmy", "target_dummy");
    /**
     * Builds the snapshot used by textureTile. Height and width come from the entity, and forward
     * is a direction built from the yaw blended by tickDelta.
     */
    public static CutAnatomy of(class_1309 entity, float tickDelta) {
        float yaw = class_3532.method_17821(tickDelta, entity.field_6220, entity.field_6283);
        // Only these entity types take the humanoid branch of textureTile; every other type falls
        // through to the generic rules.
        boolean humanoid = entity instanceof class_1642 || entity instanceof class_1657
            || entity instanceof class_5418 || entity instanceof class_1543
            || entity instanceof class_3988 || entity instanceof class_1640;
        return new CutAnatomy(
            material(entity), entity.method_17682(), entity.method_17681(),
            class_243.method_1030(0.0F, yaw), humanoid);
    }

    public static boolean hasBlood(class_1309 entity) {
        return material(entity).hasBlood();
    }

    /**
     * The checks run in order and the first match wins, so a type matching two tests gets the
     * earlier material. Anything unmatched becomes DECAYED or FLESH.
     */
    private static Material material(class_1309 entity) {
        if (entity instanceof class_1547 || entity instanceof class_1528
            || entity.method_5864() == class_1299.field_6075) {
            return Material.BONE;
        }
        if (entity instanceof class_1589) {
            return Material.MOLTEN;
        }
        if (entity instanceof class_1621) {
            return Material.GEL;
        }
        if (entity instanceof class_1439) {
            return Material.METAL;
        }
        if (entity instanceof class_1473) {
            return Material.SNOW;
        }
        // This compares the entity type's registry id against TARGET_DUMMY, which covers a type
        // with no class to test.
        if (TARGET_DUMMY.equals(class_7923.field_41177.method_10221(entity.method_5864()))) {
            return Material.STUFFING;
        }
        return entity.method_6046() == class_1310.field_6289 ? Material.DECAYED : Material.FLESH;
    }

    // Picks a tile within the material's group from the cut's relative height, sideways offset and
    // footprint. Sections much longer in one direction than the other use the lengthwise tile (+3).
    // Materials without blood always use their first tile.
    int textureTile(class_243 center, double spanU, double spanV) {
        // Bloodless materials own a single tile, so the shape of the cut is ignored for them.
        if (!material.hasBlood()) {
            return material.firstTile;
        }

        // The floor of 0.1 keeps a zero-height entity from dividing by zero.
        double relativeHeight = center.field_1351 / Math.max(0.1, height);
        // This vector is horizontal and perpendicular to forward, so `across` measures how far the
        // cut sits from the body's centre line.
        class_243 right = new class_243(-forward.field_1350, 0.0, forward.field_1352);
        double across = Math.abs(center.method_1026(right));
        double span = Math.max(spanU, spanV);
        // Example: spans of 0.5 and 0.2 give 0.5 > 0.4, so the section is long and tile +3 is used
        // instead of +0.
        boolean longSection = span > 2.0 * Math.min(spanU, spanV);
        if (humanoid) {
            // Example with height 1.8 and width 0.6: a centre at y = 1.5 gives 0.83, and across =
            // 0.1 < 0.33, so the result is firstTile + 2 (tile 2 for FLESH).
            if (relativeHeight > 0.76 && across < width * 0.55) return material.firstTile + 2;
            if (relativeHeight > 0.42 && across < width * 0.43 && span > width * 0.4) return material.firstTile + 1;
            return material.firstTile + (longSection ? 3 : 0);
        }

        // Low, narrow cuts take the base or lengthwise tile, high cuts well in front of the centre
        // take +2, and everything else takes +1.
        if (relativeHeight < 0.46 && span < width * 0.7) {
            return material.firstTile + (longSection ? 3 : 0);
        }
        if (relativeHeight > 0.58 && center.method_1026(forward) > width * 0.32) {
            return material.firstTile + 2;
        }
        return material.firstTile + 1;
    }

    @Environment(EnvType.CLIENT)
    public enum Material {
        FLESH(0),
        DECAYED(4),
        BONE(8),
        GEL(9),
        METAL(10),
        STUFFING(11),
        SNOW(12),
        MOLTEN(13);

        /**
         * Blood materials occupy four consecutive tiles from this index: FLESH uses 0 to 3 and
         * DECAYED uses 4 to 7. The others use one tile each.
         */
        private final int firstTile;

        Material(int firstTile) {
            this.firstTile = firstTile;
        }

        public boolean hasBlood() {
            return this == FLESH || this == DECAYED;
        }
    }
}
