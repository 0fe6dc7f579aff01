/*
 * Keeps a bounded, short-lived queue of cut-grass effects on the client. receive renders the grass
 * block, and an optional top block one unit above it, into a ModelCapture. It splits the captured
 * faces with a plane along the cut normal and queues the resulting pieces. tick drops effects
 * older than LIFETIME ticks. render draws each remaining piece relative to the camera: the upper
 * piece flies forward in an arc and tumbles, and the lower piece sinks and slides back. clear
 * empties the queue.
 */
package dev.galbedex.client;

import dev.galbedex.GrassCut;
import dev.galbedex.client.mesh.SliceMesh;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1723;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_776;

import org.joml.Quaternionf;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
final class GrassCuts {
    private static final Logger LOGGER = LoggerFactory.getLogger("Arc Slice");
    private static final boolean LOG_FRAGMENTS = Boolean.getBoolean("arc_slice.log_fragments");
    private static final class_1921 LAYER = class_1921.method_23578(class_1723.field_21668);
    /**
     * Queue cap; receive drops the oldest effect before adding one beyond this.
     */
    private static final int MAX_EFFECTS = 24;
    /**
     * Age in ticks at which tick removes an effect.
     */
    private static final int LIFETIME = 14;

    private final Deque<Cut> effects = new ArrayDeque<>();

    void receive(class_310 client, class_638 world, GrassCut cut, int tick) {
        // Ignores cuts whose block centre is more than 64 blocks from the player; the squared
        // distance is compared with 64 squared, so no square root is taken.
        if (client.field_1724 == null
                || class_243.method_24953(cut.pos()).method_1025(client.field_1724.method_19538()) > 64.0 * 64.0) {
            return;
        }
        ModelCapture capture = new ModelCapture();
        // A capture failure only logs at debug level and drops this effect, so one bad model
        // cannot break the handler.
        try {
            captureBlock(client, world, cut.bottom(), cut.pos(), 0, capture);
            if (cut.top() != null) {
                // yOffset 1 draws the top block one unit up in the same local space, so both
                // halves form one mesh that is split together.
                captureBlock(client, world, cut.top(), cut.pos().method_10084(), 1, capture);
            }
        } catch (RuntimeException error) {
            LOGGER.debug("Arc Slice could not capture grass at {}", cut.pos(), error);
            return;
        }

        List<SliceMesh.Face> faces = capture.faces();
        // An empty result means nothing was captured, or the capture overflowed and faces()
        // returned an empty list.
        if (faces.isEmpty()) return;
        // Finds the mesh's extent along the cut normal, to place a fallback plane when the cut
        // carries no finite offset.
        double minimum = Double.POSITIVE_INFINITY;
        double maximum = Double.NEGATIVE_INFINITY;
        for (SliceMesh.Face face : faces) {
            for (SliceMesh.Vertex vertex : face.vertices()) {
                double projection = vertex.position().method_1026(cut.normal());
                minimum = Math.min(minimum, projection);
                maximum = Math.max(maximum, projection);
            }
        }
        // Example: if the projections run from 0.2 to 1.2, the fallback offset is 0.2 + 1.0 * 0.42
        // = 0.62, which places the plane 42% of the way up the mesh along the normal.
        double offset = Double.isFinite(cut.planeOffset())
                ? cut.planeOffset() : minimum + (maximum - minimum) * 0.42;
        SliceMesh.Plane plane = new SliceMesh.Plane(cut.normal(), offset);
        List<SliceMesh.Piece> pieces = SliceMesh.split(faces, List.of(plane), 2, null, false);
        // Fewer than two pieces means the plane missed the mesh, so there is nothing to animate.
        if (pieces.size() < 2) return;
        if (effects.size() >= MAX_EFFECTS) effects.removeFirst();
        // The direction is built from the cut's yaw with zero pitch; render uses its x and z to
        // push pieces sideways and to form the tumble axis.
        effects.addLast(new Cut(cut.pos(), class_243.method_1030(0.0F, cut.yaw()), cut.normal(), pieces, tick));
    }

    private static void captureBlock(class_310 client, class_638 world, class_2680 state, class_2338 pos,
                                     int yOffset, ModelCapture capture) {
        class_776 renderer = client.method_1541();
        class_4587 local = new class_4587();
        // Shifts this block's vertices by yOffset before they reach the capture.
        local.method_46416(0.0F, yOffset, 0.0F);
        renderer.method_3350().method_3374(world, renderer.method_3349(state), state, pos, local,
                capture.getBuffer(LAYER), false, class_5819.method_43047(), state.method_26190(pos),
                class_4608.field_21444);
    }

    void tick(int tick) {
        // Example: a cut started at tick 100 is removed once tick reaches 114.
        effects.removeIf(cut -> tick - cut.startTick >= LIFETIME);
    }

    void clear() {
        effects.clear();
    }

    void render(class_4587 matrices, class_4597 providers, class_243 camera, int tick, float tickDelta) {
        for (Cut cut : effects) {
            // Age includes the partial tick, so the motion stays smooth between ticks.
            float age = tick - cut.startTick + tickDelta;
            class_243 origin = class_243.method_24954(cut.pos).method_1020(camera);
            for (SliceMesh.Piece piece : cut.pieces) {
                class_243 separation = piece.separation().method_1029();
                // The piece on the positive side of the cut normal is treated as the upper piece.
                boolean upper = separation.method_1026(cut.normal) > 0.0;
                double forward = (upper ? 0.04 : -0.01) * age;
                // The upper lift is a parabola that peaks at age 5 (0.13 / (2 * 0.013)) at a
                // height of 0.325 and then falls. The lower piece sinks 0.03 per tick.
                double lift = upper ? 0.13 * age - 0.013 * age * age : -0.03 * age;
                class_243 center = piece.center();
                // Every piece also drifts apart along its own separation direction, 0.028 per
                // tick.
                class_243 drift = separation.method_1021(age * 0.028);

                // Each piece gets its own push/pop so that its moves and its tumble do not carry
                // over to the next piece.
                matrices.method_22903();
                matrices.method_22904(origin.field_1352 + center.field_1352 + drift.field_1352
                                + forward * cut.direction.field_1352,
                        origin.field_1351 + center.field_1351 + drift.field_1351 + lift,
                        origin.field_1350 + center.field_1350 + drift.field_1350
                                + forward * cut.direction.field_1350);
                if (upper) {
                    // Tumbles the upper piece about the horizontal axis perpendicular to the cut
                    // direction, 0.19 radians per tick. The translation by -center below makes it
                    // pivot about the piece's centre.
                    matrices.method_22907(new Quaternionf().rotationAxis(age * 0.19F,
                            (float) cut.direction.field_1350, 0.0F, (float) -cut.direction.field_1352));
                }
                matrices.method_22904(-center.field_1352, -center.field_1351, -center.field_1350);
                ModelCapture.replay(piece.faces(), providers, matrices.method_23760());
                matrices.method_22909();
            }
            // Logs each cut once, and only when the arc_slice.log_fragments system property is
            // true.
            if (LOG_FRAGMENTS && !cut.reported) {
                LOGGER.info(
                        "Arc Slice grass cut rendered pos={} pieces={} normal={}",
                        cut.pos.method_23854(),
                        cut.pieces.size(),
                        cut.normal);
                cut.reported = true;
            }
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Cut {
        private final class_2338 pos;
        private final class_243 direction;
        private final class_243 normal;
        private final List<SliceMesh.Piece> pieces;
        private final int startTick;
        /**
         * Set after the first log so that repeated frames do not log the same cut again.
         */
        private boolean reported;

        private Cut(class_2338 pos, class_243 direction, class_243 normal, List<SliceMesh.Piece> pieces,
                    int startTick) {
            this.pos = pos;
            this.direction = direction;
            this.normal = normal;
            this.pieces = pieces;
            this.startTick = startTick;
        }
    }
}
