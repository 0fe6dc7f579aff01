/*
 * Acts as a vertex consumer provider that records the triangles and quads drawn through it as
 * SliceMesh faces, so block or entity render output can be captured, altered and drawn again. The
 * no-argument form only records: it has no output and no transforms, so positions are kept as
 * given. The form that takes an output and a transform inverts that transform, maps recorded
 * vertices back into model space, and passes layers it does not record straight to the output.
 * Recording stops at MAX_FACES. After that, faces() returns an empty list and later faces go
 * directly to the output, if there is one. replay draws faces back through a transform.
 */
package dev.galbedex.client;

import dev.galbedex.client.mesh.SliceMesh;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_897;
import net.minecraft.class_898;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
final class ModelCapture implements class_4597 {
    /**
     * Beyond this many recorded faces the capture counts as overflowed.
     */
    private static final int MAX_FACES = 2048;

    private final List<SliceMesh.Face> faces = new ArrayList<>();
    private final Map<class_1921, Recorder> recorders = new IdentityHashMap<>();
    /**
     * Sink for layers that are not recorded when there is no output; its null layer makes every
     * call on it do nothing.
     */
    private final Recorder discard = new Recorder(null);
    private final class_4597 output;
    private final Matrix4f modelToRender;
    private final Matrix3f normalToRender;
    private final Matrix4f renderToModel;
    private final Matrix3f renderToNormal;
    private boolean overflow;

    ModelCapture() {
        this.output = null;
        this.modelToRender = null;
        this.normalToRender = null;
        this.renderToModel = null;
        this.renderToNormal = null;
    }

    ModelCapture(class_4597 output, class_4587.class_4665 transform) {
        this.output = output;
        this.modelToRender = new Matrix4f(transform.method_23761());
        this.normalToRender = new Matrix3f(transform.method_23762());
        this.renderToModel = new Matrix4f(modelToRender).invert();
        this.renderToNormal = new Matrix3f(normalToRender).invert();
    }

    /**
     * Renders the entity into a fresh recording-only capture. The renderer's position offset is
     * applied first, so that the faces line up with what the renderer draws. Returns an empty list
     * if the capture overflowed.
     */
    static <T extends class_1297> List<SliceMesh.Face> snapshot(class_898 dispatcher, T entity,
                                                                float yaw, float tickDelta, int light) {
        class_897<? super T> renderer = dispatcher.method_3953(entity);
        ModelCapture capture = new ModelCapture();
        class_4587 local = new class_4587();
        class_243 offset = renderer.method_23169(entity, tickDelta);
        local.method_22904(offset.field_1352, offset.field_1351, offset.field_1350);
        renderer.method_3936(entity, yaw, tickDelta, local, capture, light);
        return capture.faces();
    }

    /**
     * Zeroes field_6213 and field_6235 only for the length of the snapshot. The finally block puts
     * back the values saved in deathTime and hurtTime even if rendering throws.
     */
    static List<SliceMesh.Face> afterDamageSnapshot(class_898 dispatcher, class_1309 entity,
                                                    float yaw, float tickDelta, int light) {
        int deathTime = entity.field_6213;
        int hurtTime = entity.field_6235;
        entity.field_6213 = 0;
        entity.field_6235 = 0;
        try {
            return snapshot(dispatcher, entity, yaw, tickDelta, light);
        } finally {
            entity.field_6213 = deathTime;
            entity.field_6235 = hurtTime;
        }
    }

    @Override
    public class_4588 getBuffer(class_1921 layer) {
        // Only layers that fail method_24295, use drawing mode field_27382 or field_27379, and
        // have vertex format class_290.field_1580 are recorded, with one Recorder per layer by
        // identity. Any other layer goes to the output, or to the discard recorder when there is
        // none.
        class_293.class_5596 mode = layer.method_23033();
        if (layer.method_24295()
                || (mode != class_293.class_5596.field_27382 && mode != class_293.class_5596.field_27379)
                || !layer.method_23031().equals(class_290.field_1580)) {
            return output == null ? discard : output.getBuffer(layer);
        }
        return recorders.computeIfAbsent(layer, Recorder::new);
    }

    List<SliceMesh.Face> faces() {
        // Returns the live internal list rather than a copy, or an empty list after an overflow.
        return overflow ? List.of() : faces;
    }

    /**
     * After an overflow the extra faces have already reached the output, so the recorded first
     * faces are drawn unchanged and the replacement is ignored. This relies on the constructor
     * that sets an output and transforms.
     */
    void replay(List<SliceMesh.Face> replacement) {
        replay(overflow ? faces : replacement, output, modelToRender, normalToRender);
    }

    static void replay(List<SliceMesh.Face> faces, class_4597 output,
                       class_4587.class_4665 transform) {
        replay(faces, output, transform.method_23761(), transform.method_23762());
    }

    private static void replay(List<SliceMesh.Face> faces, class_4597 output,
                               Matrix4f positionTransform, Matrix3f normalTransform) {
        // Looks up a buffer only when the layer changes (compared with !=), so runs of faces on
        // the same layer share one buffer.
        class_1921 layer = null;
        class_4588 buffer = null;
        for (SliceMesh.Face face : faces) {
            if (layer != face.layer()) {
                layer = face.layer();
                buffer = output.getBuffer(layer);
            }
            // Passing -1 keeps each vertex's own overlay.
            replayFace(layer, buffer, face.vertices(), positionTransform, normalTransform, -1);
        }
    }

    /**
     * A four-vertex face in quad mode is emitted as it stands. Any other face is fanned from
     * vertex 0, and in quad mode each triangle is padded to a quad by repeating its last vertex.
     * Example: a pentagon v0 to v4 becomes (0,1,2), (0,2,3) and (0,3,4), and in quad mode the
     * first is written as 0,1,2,2. Faces with fewer than three vertices emit nothing.
     */
    static void replayFace(class_1921 layer, class_4588 buffer, List<SliceMesh.Vertex> vertices,
                           Matrix4f positionTransform, Matrix3f normalTransform, int overlayOverride) {
        boolean quads = layer.method_23033() == class_293.class_5596.field_27382;
        if (quads && vertices.size() == 4) {
            for (SliceMesh.Vertex vertex : vertices) {
                replayVertex(buffer, vertex, positionTransform, normalTransform, overlayOverride);
            }
        } else {
            for (int i = 1; i + 1 < vertices.size(); i++) {
                replayVertex(buffer, vertices.get(0), positionTransform, normalTransform, overlayOverride);
                replayVertex(buffer, vertices.get(i), positionTransform, normalTransform, overlayOverride);
                replayVertex(buffer, vertices.get(i + 1), positionTransform, normalTransform, overlayOverride);
                if (quads) {
                    replayVertex(buffer, vertices.get(i + 1), positionTransform, normalTransform, overlayOverride);
                }
            }
        }
    }

    private static void replayVertex(class_4588 buffer, SliceMesh.Vertex vertex,
                                     Matrix4f positionTransform, Matrix3f normalTransform, int overlayOverride) {
        class_243 point = vertex.position();
        class_243 normal = vertex.normal();
        // Sets position, colour, texture, overlay, light and normal in that order, then ends the
        // vertex with method_1344.
        buffer.method_22918(positionTransform, (float) point.field_1352, (float) point.field_1351,
                        (float) point.field_1350)
                .method_1336(vertex.red(), vertex.green(), vertex.blue(), vertex.alpha())
                .method_22913(vertex.u(), vertex.v())
                .method_22922(overlayOverride == -1 ? vertex.overlay() : overlayOverride)
                .method_22916(vertex.light())
                .method_23763(normalTransform, (float) normal.field_1352, (float) normal.field_1351,
                        (float) normal.field_1350)
                .method_1344();
    }

    @Environment(EnvType.CLIENT)
    private final class Recorder implements class_4588 {
        private final class_1921 layer;
        private final List<SliceMesh.Vertex> primitive = new ArrayList<>(4);
        private final int verticesPerFace;
        private class_243 position = class_243.field_1353;
        private float u;
        private float v;
        private int red = 255;
        private int green = 255;
        private int blue = 255;
        private int alpha = 255;
        private int overlay = class_4608.field_21444;
        private int light = 15728880;
        private class_243 normal = new class_243(0.0, 1.0, 0.0);
        /**
         * When true, method_1336 leaves the colour alone; method_22901 sets it and method_35666
         * clears it.
         */
        private boolean fixed;

        private Recorder(class_1921 layer) {
            this.layer = layer;
            // Three vertices make a face in field_27379 mode. Every other mode, including the
            // discard recorder's null layer, uses four.
            this.verticesPerFace = layer != null && layer.method_23033() == class_293.class_5596.field_27379 ? 3 : 4;
        }

        public class_4588 method_22912(double x, double y, double z) {
            if (layer != null) {
                if (renderToModel == null) {
                    this.position = new class_243(x, y, z);
                } else {
                    // Maps the render-space position back through the inverse transform, so stored
                    // faces are in model space and can be replayed under another transform.
                    Vector3f local = renderToModel.transformPosition((float) x, (float) y, (float) z, new Vector3f());
                    this.position = new class_243(local.x, local.y, local.z);
                }
            }
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            if (!fixed) {
                this.red = red;
                this.green = green;
                this.blue = blue;
                this.alpha = alpha;
            }
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        public class_4588 method_22917(int u, int v) {
            // Packs the low 16 bits of u with v shifted left by 16. Example: u = 5 and v = 3 give
            // 5 | 196608 = 196613. method_22921 below packs light the same way.
            this.overlay = u & 65535 | (v << 16);
            return this;
        }

        public class_4588 method_22921(int u, int v) {
            this.light = u & 65535 | (v << 16);
            return this;
        }

        /**
         * Normals go through the inverted normal matrix for the same reason positions go through
         * renderToModel.
         */
        public class_4588 method_22914(float x, float y, float z) {
            if (layer != null) {
                if (renderToNormal == null) {
                    this.normal = new class_243(x, y, z);
                } else {
                    Vector3f local = renderToNormal.transform(x, y, z, new Vector3f());
                    this.normal = new class_243(local.x, local.y, local.z);
                }
            }
            return this;
        }

        @Override
        public void method_1344() {
            // Skips the discard recorder, and also an overflowed capture that has no output,
            // because such faces have nowhere to go.
            if (layer == null || (overflow && output == null)) return;
            primitive.add(new SliceMesh.Vertex(position, u, v, red, green, blue,
                    alpha, overlay, light, normal));
            if (primitive.size() != verticesPerFace) return;
            if (faces.size() < MAX_FACES) {
                // Copies the vertices because primitive is cleared and reused for the next face.
                faces.add(new SliceMesh.Face(layer, List.copyOf(primitive)));
            } else {
                overflow = true;
                if (output != null) {
                    // The stored positions are in model space, so they are sent back through
                    // modelToRender to land where the renderer meant them to.
                    replayFace(layer, output.getBuffer(layer), primitive,
                            modelToRender, normalToRender, -1);
                }
            }
            primitive.clear();
        }

        /**
         * Applies the given colour, then locks it so later method_1336 calls cannot change it.
         */
        public void method_22901(int red, int green, int blue, int alpha) {
            fixed = false;
            method_1336(red, green, blue, alpha);
            fixed = true;
        }

        /**
         * Unlocks the colour and resets it to opaque white.
         */
        public void method_35666() {
            fixed = false;
            method_1336(255, 255, 255, 255);
        }
    }
}
