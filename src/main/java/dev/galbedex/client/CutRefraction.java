/*
 * Queues refraction strips offered during a world frame and, after the world pass, draws them as
 * quads with a registered core shader that samples a copy of the already rendered scene. register
 * wires the lifecycle: START empties the queue, LAST snapshots the matrices and camera into view
 * only when strips are waiting, and END does the drawing. Drawing projects each strip to the
 * screen and joins the visible ones into one padded pixel region. It then copies that region's
 * colour and depth into two reused textures and draws all quads from one buffer. A runtime failure
 * nulls program, which stops offer and drawing until the shader registers again.
 */
package dev.galbedex.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_291;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Bends the finished scene exposed through straight scar strips. */
@Environment(EnvType.CLIENT)
public final class CutRefraction {
    private static final Logger LOGGER = LoggerFactory.getLogger("Arc Slice");
    /**
     * Read once from the JVM system property arc_slice.log_fragments; when set, each one-shot
     * diagnostic below is logged at most once per run.
     */
    private static final boolean TRACE = Boolean.getBoolean("arc_slice.log_fragments");

    private static final class_2960 SHADER_ID = new class_2960("arc_slice", "cut_refraction");
    /**
     * Cap on strips per frame; offers beyond it are dropped, not queued.
     */
    private static final int MAX_STRIPS = 160;
    /**
     * Pixels added on each side of the combined strip bounds before the scene copy, then clamped
     * to the framebuffer by Region.padded.
     */
    private static final int COPY_PADDING = 72;
    /**
     * Strips for the current frame only; filled by offer and emptied by clearFrame at START and
     * after every renderAfterWorld attempt.
     */
    private static final List<ScarStrip> FRAME = new ArrayList<>(MAX_STRIPS);

    /**
     * Null until the registration callback delivers the shader, and set back to null on each
     * reload and after a drawing failure; offer, captureView and renderAfterWorld all check it.
     */
    private static class_5944 program;
    /**
     * Created on the first draw and reused in every later frame.
     */
    private static class_291 geometry;
    /**
     * Set by captureView for the current frame and cleared by clearFrame; while it is null,
     * renderAfterWorld does nothing.
     */
    private static View view;
    /**
     * GL texture names for the colour and depth copies; zero means not yet generated, and
     * copyScene generates both together.
     */
    private static int sceneTexture;
    private static int depthTexture;
    /**
     * Allocated size shared by both copy textures; it only grows, in steps rounded up to 64 and
     * capped at the framebuffer size.
     */
    private static int sceneWidth;
    private static int sceneHeight;
    /**
     * One-shot guards for the TRACE logs; never reset.
     */
    private static boolean reportedDraw;
    private static boolean reportedForeignTarget;

    private CutRefraction() {}

    /**
     * The shader callback nulls program before registering, so a failed reload leaves drawing
     * disabled rather than keeping the earlier program; an IOException or RuntimeException is
     * logged and program stays null.
     */
    static void register() {
        CoreShaderRegistrationCallback.EVENT.register(context -> {
            program = null;
            try {
                context.register(
                        SHADER_ID,
                        class_290.field_1575,
                        loadedProgram -> program = loadedProgram
                );
            } catch (IOException | RuntimeException error) {
                LOGGER.warn("Cut refraction shader unavailable", error);
            }
        });
        // Both START and the finally in renderAfterWorld clear, so strips offered in one frame
        // never carry into the next.
        WorldRenderEvents.START.register(context -> clearFrame());
        // captureView must run before renderAfterWorld in the same frame; a frame without it
        // leaves view null and nothing is drawn.
        WorldRenderEvents.LAST.register(CutRefraction::captureView);
        // The world pass has finished once END runs.
        WorldRenderEvents.END.register(context -> renderAfterWorld());
    }

    /**
     * Queues one strip running from from to to, displaced along across by widthA at the from end
     * and widthB at the to end. The negated test also rejects a NaN strength, since NaN > 0.001F
     * is false; strengths at or below 0.001 and offers after 160 strips are silently dropped.
     */
    static void offer(
            class_243 from,
            class_243 to,
            class_243 across,
            double widthA,
            double widthB,
            float phase,
            float strength
    ) {
        if (program == null || !(strength > 0.001F) || FRAME.size() >= MAX_STRIPS) {
            return;
        }
        FRAME.add(new ScarStrip(from, to, across, widthA, widthB, phase, strength));
    }

    /**
     * The matrices are copied with new Matrix4f, so later changes to the matrix stack or
     * RenderSystem during the frame do not alter what END uses. Skipped when nothing is queued,
     * which keeps view null.
     */
    private static void captureView(WorldRenderContext context) {
        if (FRAME.isEmpty() || program == null) {
            return;
        }
        view = new View(
                new Matrix4f(context.matrixStack().method_23760().method_23761()),
                new Matrix4f(RenderSystem.getModelViewMatrix()),
                new Matrix4f(RenderSystem.getProjectionMatrix()),
                context.camera().method_19326()
        );
    }

    /**
     * Reads view into a local before checking it, then draws only if program is still present. A
     * RuntimeException disables refraction by nulling program until the registration callback runs
     * again. The finally always clears the queue and view, whether drawing succeeded, failed or
     * was skipped.
     */
    public static void renderAfterWorld() {
        View coordinates = view;
        if (coordinates == null) {
            return;
        }
        try {
            if (program != null) {
                renderStrips(coordinates);
            }
        } catch (RuntimeException error) {
            program = null;
            LOGGER.warn("Cut refraction disabled until the next resource reload", error);
        } finally {
            clearFrame();
        }
    }

    private static void clearFrame() {
        FRAME.clear();
        view = null;
    }

    /**
     * The order is fixed: verify the bound framebuffer, project every strip to find the screen
     * area covered, snapshot GL state, copy that area of the scene, set up depth-tested blending
     * without depth writes or culling, then upload and draw. It returns before touching GL state
     * when the main target is not bound, is multisampled, or no strip lands on screen.
     */
    private static void renderStrips(View coordinates) {
        class_276 target = class_310.method_1551().method_1522();
        // Only draw while the main framebuffer is the bound draw target.
        if (GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING) != target.field_1476) {
            if (TRACE && !reportedForeignTarget) {
                LOGGER.info("Arc Slice cut refraction fallback reason=non_main_framebuffer");
                reportedForeignTarget = true;
            }
            return;
        }
        // Also skipped when target.method_30278() is negative or the bound framebuffer reports
        // samples; GL does not allow glCopyTexSubImage2D to read from a multisampled framebuffer.
        if (target.method_30278() < 0 || GL11.glGetInteger(GL13.GL_SAMPLES) > 0) {
            return;
        }

        // Holds the viewport's x, y, width and height, which Region.include uses to map clip space
        // to window pixels.
        int[] viewportBuffer = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewportBuffer);
        // JOML mul multiplies on the right, so clip is projection × modelView × world, the same
        // chain the draw applies: emitVertices transforms corners by world and the draw call adds
        // modelView and projection.
        Matrix4f clip = new Matrix4f(coordinates.projection())
                .mul(coordinates.modelView())
                .mul(coordinates.world());
        List<Quad> quads = new ArrayList<>(FRAME.size());
        // Starts inverted, with left and bottom at the framebuffer size and right and top at zero,
        // so the first union yields the strip's own bounds: on a 1920×1080 target, strip bounds
        // (100, 200, 300, 400) give min and max of (100, 200, 300, 400).
        Region bounds = new Region(target.field_1482, target.field_1481, 0, 0);
        for (ScarStrip strip : FRAME) {
            Quad quad = Quad.of(strip, coordinates.camera());
            Region stripBounds = quad.project(clip, viewportBuffer);
            // A strip is dropped when project returns null (a non-finite corner or nothing in
            // front of the near plane), or when its bounds lie wholly left, below, right or above
            // the framebuffer.
            if (stripBounds == null
                    || stripBounds.right < 0
                    || stripBounds.top < 0
                    || stripBounds.left >= target.field_1482
                    || stripBounds.bottom >= target.field_1481) {
                continue;
            }
            bounds = bounds.union(stripBounds);
            quads.add(quad);
        }
        if (quads.isEmpty()) {
            return;
        }
        // Padding is applied once to the union, not per strip, and the result is clamped to the
        // framebuffer.
        bounds = bounds.padded(target.field_1482, target.field_1481);

        // Snapshot taken before copyScene and before any state change; the finally restores it
        // even when drawing throws.
        RenderState state = new RenderState();
        try {
            copyScene(target, bounds);
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            // LEQUAL testing against the scene depth discards strip fragments behind existing
            // geometry, while the disabled depth mask leaves that depth unchanged.
            RenderSystem.depthMask(false);
            // With culling off, both corner windings are drawn, so a strip shows from either side.
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Unit 0 holds the colour copy and unit 1 the depth copy.
            RenderSystem.setShaderTexture(0, sceneTexture);
            RenderSystem.setShaderTexture(1, depthTexture);
            // The copy fills only the lower-left part of a texture that may be larger, so the
            // shader receives the region origin, the region size and the allocated texture size
            // separately. Bounds (100, 50) to (400, 250) copied into a 320×256 texture give
            // SceneOrigin (100, 50), SceneExtent (300, 200) and SceneSize (320, 256).
            program.method_35785("SceneOrigin").method_1255(bounds.left, bounds.bottom);
            program.method_35785("SceneExtent").method_1255(bounds.width(), bounds.height());
            program.method_35785("SceneSize").method_1255(sceneWidth, sceneHeight);
            class_287 buffer = class_289.method_1348().method_1349();
            // Uses the same vertex format, class_290.field_1575, that the shader was registered
            // with.
            buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1575);
            for (Quad quad : quads) {
                quad.emitVertices(buffer, coordinates.world());
            }
            if (geometry == null) {
                geometry = new class_291(class_291.class_8555.field_44794);
            }
            class_286.method_43436();
            geometry.method_1353();
            // The static class_291.method_1354 call sits in a finally so it runs even when the
            // upload or the draw throws.
            try {
                geometry.method_1352(buffer.method_1326());
                geometry.method_34427(coordinates.modelView(), coordinates.projection(), program);
            } finally {
                class_291.method_1354();
            }
            if (TRACE && !reportedDraw) {
                LOGGER.info(
                        "Arc Slice cut refraction drawn strips={} sample={}x{} framebuffer={}x{} phase=after_world",
                        quads.size(),
                        bounds.width(),
                        bounds.height(),
                        target.field_1482,
                        target.field_1481
                );
                reportedDraw = true;
            }
        } finally {
            state.restore();
        }
    }

    /**
     * Copies the padded region from target's first colour attachment and from its depth into
     * sceneTexture and depthTexture, each starting at texel (0, 0). GL_READ_BUFFER is
     * per-framebuffer state, so it is queried after binding target and restored in the finally
     * while target is still bound. Only then is the previous read framebuffer rebound.
     */
    private static void copyScene(class_276 target, Region bounds) {
        int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.field_1476);
        int previousReadBuffer = GL11.glGetInteger(GL11.GL_READ_BUFFER);
        try {
            GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
            // One check on sceneTexture creates both names, so depthTexture is never generated
            // without it.
            if (sceneTexture == 0) {
                sceneTexture = GlStateManager._genTexture();
                depthTexture = GlStateManager._genTexture();
            }
            // Both textures are reallocated when the region exceeds the current size on either
            // axis. Each axis keeps the larger of the old size and the region rounded up to a
            // multiple of 64, capped at the framebuffer: width 130 gives (130 + 63) & ~63 = 192,
            // or 160 on a 160-pixel framebuffer. padded keeps the region inside the framebuffer,
            // so the capped size still holds it.
            boolean allocated = bounds.width() > sceneWidth || bounds.height() > sceneHeight;
            if (allocated) {
                sceneWidth = Math.min(target.field_1482, Math.max(sceneWidth, (bounds.width() + 63) & ~63));
                sceneHeight = Math.min(target.field_1481, Math.max(sceneHeight, (bounds.height() + 63) & ~63));
            }
            // Colour uses linear filtering and depth nearest filtering; both follow the same
            // allocation flag and share one size.
            copyAttachment(
                    sceneTexture,
                    bounds,
                    allocated,
                    GL11.GL_RGBA8,
                    GL11.GL_RGBA,
                    GL11.GL_UNSIGNED_BYTE,
                    GL11.GL_LINEAR
            );
            copyAttachment(
                    depthTexture,
                    bounds,
                    allocated,
                    GL14.GL_DEPTH_COMPONENT24,
                    GL11.GL_DEPTH_COMPONENT,
                    GL11.GL_UNSIGNED_INT,
                    GL11.GL_NEAREST
            );
        } finally {
            GL11.glReadBuffer(previousReadBuffer);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
        }
    }

    /**
     * Binds texture on the current active unit and reallocates its storage only when allocated is
     * true. It then copies bounds from the read framebuffer into the texture's lower-left corner.
     * The 0L pointer reserves storage without uploading data, and the copy supplies the content.
     * Filters and clamp-to-edge wrapping are set only on allocation and persist on the texture
     * object across frames.
     */
    private static void copyAttachment(
            int texture,
            Region bounds,
            boolean allocated,
            int internalFormat,
            int format,
            int type,
            int filter
    ) {
        GlStateManager._bindTexture(texture);
        if (allocated) {
            GL11.glTexImage2D(
                    GL11.GL_TEXTURE_2D,
                    0,
                    internalFormat,
                    sceneWidth,
                    sceneHeight,
                    0,
                    format,
                    type,
                    0L
            );
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        }
        GL11.glCopyTexSubImage2D(
                GL11.GL_TEXTURE_2D,
                0,
                0,
                0,
                bounds.left,
                bounds.bottom,
                bounds.width(),
                bounds.height()
        );
    }

    /**
     * Immutable record of one offer call, kept as given until Quad.of combines it with the camera
     * position.
     */
    @Environment(EnvType.CLIENT)
    private record ScarStrip(
            class_243 from,
            class_243 to,
            class_243 across,
            double widthA,
            double widthB,
            float phase,
            float strength
    ) {
    }

    /**
     * Four corners of a strip as float vectors, computed once per frame and used both for screen
     * bounds and for the vertex buffer, so both see the same geometry.
     */
    @Environment(EnvType.CLIENT)
    private record Quad(
            ScarStrip strip,
            Vector3f a,
            Vector3f b,
            Vector3f c,
            Vector3f d
    ) {
        /**
         * Both endpoints are first combined with camera through method_1020, then displaced along
         * across scaled by widthA at the from end and widthB at the to end, using method_1020 and
         * method_1019 for opposite sides. Corners run from, to, to, from, giving an a-b-c-d loop
         * that project and emitVertices walk in the same order.
         */
        static Quad of(ScarStrip strip, class_243 camera) {
            class_243 from = strip.from.method_1020(camera);
            class_243 to = strip.to.method_1020(camera);
            class_243 a = strip.across.method_1021(strip.widthA);
            class_243 b = strip.across.method_1021(strip.widthB);
            return new Quad(
                    strip,
                    vector(from.method_1020(a)),
                    vector(to.method_1020(b)),
                    vector(to.method_1019(b)),
                    vector(from.method_1019(a))
            );
        }

        /**
         * Narrows each double component to float for JOML.
         */
        private static Vector3f vector(class_243 point) {
            return new Vector3f((float) point.field_1352, (float) point.field_1351, (float) point.field_1350);
        }

        /**
         * Returns the pixel region covered by corners in front of the near plane (z + w ≥ 0 in
         * OpenGL clip space) plus the points where edges cross that plane. It returns null if a
         * corner is non-finite or nothing lies in front. Starting previous at d makes the loop
         * visit edges d-a, a-b, b-c and c-d, closing the outline.
         */
        Region project(Matrix4f clip, int[] viewport) {
            Region result = null;
            Vector4f previous = clip.transform(new Vector4f(d, 1.0F));
            for (Vector3f source : List.of(a, b, c, d)) {
                Vector4f current = clip.transform(new Vector4f(source, 1.0F));
                if (!current.isFinite() || !previous.isFinite()) {
                    return null;
                }
                float distance = previous.z + previous.w;
                float currentDistance = current.z + current.w;
                // The edge crosses the near plane, and t = distance / (distance - currentDistance)
                // is where z + w reaches zero along it: for distance 2 and currentDistance -6, t =
                // 2 / 8 = 0.25, a quarter of the way from previous to current.
                if ((distance >= 0.0F) != (currentDistance >= 0.0F)) {
                    Vector4f clipped = previous.lerp(
                            current,
                            distance / (distance - currentDistance),
                            new Vector4f()
                    );
                    result = Region.include(result, clipped, viewport);
                }
                // Corners behind the near plane are left out; only their crossing points count.
                if (currentDistance >= 0.0F) {
                    result = Region.include(result, current, viewport);
                }
                previous = current;
            }
            return result;
        }

        /**
         * Writes the corners in a-b-c-d order with the pairs (0,0), (1,0), (1,1), (0,1). Strength
         * and phase go into the first two method_1336 channels as 0–255 integers, with 0 and 255
         * in the last two. Each value passes through class_3532.method_15363 with bounds 0 and 1
         * before scaling. A result of 0.5 gives 0.5 × 255 = 127.5, which Math.round makes 128.
         */
        void emitVertices(class_287 buffer, Matrix4f matrix) {
            int strength = Math.round(class_3532.method_15363(this.strip.strength, 0.0F, 1.0F) * 255.0F);
            int phase = Math.round(class_3532.method_15363(this.strip.phase, 0.0F, 1.0F) * 255.0F);
            buffer.method_22918(matrix, this.a.x, this.a.y, this.a.z)
                    .method_22913(0.0F, 0.0F)
                    .method_1336(strength, phase, 0, 255)
                    .method_1344();
            buffer.method_22918(matrix, this.b.x, this.b.y, this.b.z)
                    .method_22913(1.0F, 0.0F)
                    .method_1336(strength, phase, 0, 255)
                    .method_1344();
            buffer.method_22918(matrix, this.c.x, this.c.y, this.c.z)
                    .method_22913(1.0F, 1.0F)
                    .method_1336(strength, phase, 0, 255)
                    .method_1344();
            buffer.method_22918(matrix, this.d.x, this.d.y, this.d.z)
                    .method_22913(0.0F, 1.0F)
                    .method_1336(strength, phase, 0, 255)
                    .method_1344();
        }
    }

    @Environment(EnvType.CLIENT)
    private record Region(int left, int bottom, int right, int top) {
        /**
         * Adds one clip-space point to result in window pixels and ignores points with w ≤ 0,
         * whose perspective divide would flip or blow up. After the divide, x / w maps to (x / w ×
         * 0.5 + 0.5) × viewport width: x / w = 0 on a 1920-pixel viewport gives 960. That value
         * passes through class_3532.method_15350 with bounds -1 and width + 1, then the viewport
         * origin is added. A null result starts a new region from this sample.
         */
        static Region include(Region result, Vector4f clip, int[] viewport) {
            if (clip.w <= 0.0F) {
                return result;
            }
            double screenX = viewport[0]
                    + class_3532.method_15350(
                            (clip.x / clip.w * 0.5 + 0.5) * viewport[2],
                            -1.0,
                            viewport[2] + 1.0
                    );
            double screenY = viewport[1]
                    + class_3532.method_15350(
                            (clip.y / clip.w * 0.5 + 0.5) * viewport[3],
                            -1.0,
                            viewport[3] + 1.0
                    );
            Region sample = new Region(
                    class_3532.method_15357(screenX),
                    class_3532.method_15357(screenY),
                    class_3532.method_15384(screenX),
                    class_3532.method_15384(screenY)
            );
            return result == null ? sample : result.union(sample);
        }

        /**
         * Not clamped; the inverted starting region built in renderStrips has negative width and
         * height.
         */
        int width() {
            return this.right - this.left;
        }

        int height() {
            return this.top - this.bottom;
        }

        Region union(Region other) {
            return new Region(
                    Math.min(this.left, other.left),
                    Math.min(this.bottom, other.bottom),
                    Math.max(this.right, other.right),
                    Math.max(this.top, other.top)
            );
        }

        /**
         * Clamps each edge into [-72, limit], widens by COPY_PADDING on every side, then clamps
         * into [0, limit], so the first step keeps the arithmetic from overflowing int. On a
         * 1920×1080 target, bounds (30, 500, 1900, 700) become (0, 428, 1920, 772): 30 - 72 = -42
         * rises to 0, and 1900 + 72 = 1972 falls to 1920.
         */
        Region padded(int limitX, int limitY) {
            int left = Math.max(-COPY_PADDING, this.left) - COPY_PADDING;
            int bottom = Math.max(-COPY_PADDING, this.bottom) - COPY_PADDING;
            int right = Math.min(limitX, this.right) + COPY_PADDING;
            int top = Math.min(limitY, this.top) + COPY_PADDING;
            return new Region(Math.max(0, left), Math.max(0, bottom), Math.min(limitX, right), Math.min(limitY, top));
        }
    }

    /**
     * Matrices and camera position captured at LAST for one frame; world transforms vertex
     * positions, and modelView and projection go to the draw call.
     */
    @Environment(EnvType.CLIENT)
    private record View(
            Matrix4f world,
            Matrix4f modelView,
            Matrix4f projection,
            class_243 camera
    ) {
    }

    /**
     * Field initializers run before the constructor body, so every value, including the active
     * texture unit, is read before the constructor switches units to read the bindings of units 1
     * and 0.
     */
    @Environment(EnvType.CLIENT)
    private static final class RenderState {
        private final class_5944 previous = RenderSystem.getShader();
        private final int previousProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        private final boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        private final boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        private final boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        private final boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        private final int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        private final int blendSrc = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        private final int blendDst = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        private final int blendSrcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        private final int blendDstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        private final int blendEquationRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        private final int blendEquationAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
        private final int activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        private final int shaderTexture = RenderSystem.getShaderTexture(0);
        private final int previousDepthSampler = RenderSystem.getShaderTexture(1);
        private final int boundTexture;
        private final int boundSecondTexture;

        RenderState() {
            GlStateManager._activeTexture(GL13.GL_TEXTURE1);
            this.boundSecondTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            GlStateManager._activeTexture(GL13.GL_TEXTURE0);
            this.boundTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        }

        /**
         * Restores the shader, program, shader textures and both units' bindings, setting the
         * original active unit last so the unit switches here and in the constructor do not leak.
         * Blend and depth test are disabled only if they were off before, and culling is
         * re-enabled only if it was on, matching the one-way changes renderStrips makes.
         */
        void restore() {
            RenderSystem.setShader(() -> this.previous);
            GlStateManager._glUseProgram(this.previousProgram);
            RenderSystem.setShaderTexture(0, this.shaderTexture);
            RenderSystem.setShaderTexture(1, this.previousDepthSampler);
            GlStateManager._activeTexture(GL13.GL_TEXTURE1);
            GlStateManager._bindTexture(this.boundSecondTexture);
            GlStateManager._activeTexture(GL13.GL_TEXTURE0);
            GlStateManager._bindTexture(this.boundTexture);
            GlStateManager._activeTexture(this.activeTexture);
            RenderSystem.depthFunc(this.depthFunc);
            RenderSystem.depthMask(this.depthMask);
            RenderSystem.blendFuncSeparate(
                    this.blendSrc,
                    this.blendDst,
                    this.blendSrcAlpha,
                    this.blendDstAlpha
            );
            GL20.glBlendEquationSeparate(this.blendEquationRgb, this.blendEquationAlpha);
            if (!this.blend) {
                RenderSystem.disableBlend();
            }
            if (!this.depthTest) {
                RenderSystem.disableDepthTest();
            }
            if (this.cull) {
                RenderSystem.enableCull();
            }
        }
    }
}
