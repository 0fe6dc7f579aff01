/*
 * Keeps at most one drag session for the held blade. start opens it when a cut target exists and
 * records the world, player and item. move adds mouse deltas to a cursor offset from the screen
 * centre during the first 250 ms. release and move cancel the session once valid fails, and tick
 * cancels it also when the field_1886 key is no longer held. release ends the session and turns
 * the offset into a unit swipe direction, while trajectory and render convert the same offset into
 * view slopes and a HUD pointer.
 */
package dev.galbedex.client;

import dev.galbedex.GrassCut;
import dev.galbedex.GrassTargets;
import dev.galbedex.SliceEffect;
import dev.galbedex.SwordStrike;
import dev.galbedex.client.mixin.GameRendererFovInvoker;
import dev.galbedex.compat.SlashBladeItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1041;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks a short mouse drag that aims a blade strike.
 */
@Environment(EnvType.CLIENT)
final class DragStrike {
   private static final Logger LOGGER = LoggerFactory.getLogger("Arc Slice");
   private static final boolean TRACE = Boolean.getBoolean("arc_slice.log_fragments");
   /**
    * Drawing window of 250 ms; after it, moves are ignored and release gives no direction.
    */
   private static final long DRAW_LIMIT_NANOS = 250_000_000L;
   private static final double MIN_DRAG_PIXELS = 4.0D;
   private static final double MIN_TRAJECTORY_SLOPE = 0.002D;
   /**
    * Largest float below 4; trajectories with a steeper slope are scaled down to this one.
    */
   private static final double MAX_TRAJECTORY_SLOPE = Math.nextDown(4.0F);
   private static final int VIEWPORT_MARGIN = 10;
   private Session active;

   /**
    * Starts a drag session when the held blade has something to cut.
    */
   boolean start(class_310 client, Input input) {
      // A second press while a session is open is refused rather than restarting the session.
      if (active != null || !canDraw(client)) {
         return false;
      } else {
         class_746 player = client.field_1724;
         class_1799 stack = player.method_6047();
         if (!GrassTargets.isBlade(stack) || stack.method_7909() instanceof SlashBladeItem) {
            return false;
         } else {
            // Refresh the crosshair target before checking it.
            client.field_1773.method_3190(1.0F);
            if (!hasCutTarget(client, stack)) {
               return false;
            } else {
               // world, player and item are kept so valid can reject the session when any of them
               // changes.
               active = new Session(input, client.field_1687, player, stack.method_7909(), System.nanoTime());
               if (TRACE) {
                  LOGGER.info("Arc Slice drag started");
               }
               return true;
            }
         }
      }
   }

   /**
    * Matches by record equality, so the mouse flag, code and scan code must all agree.
    */
   boolean owns(Input input) {
      return active != null && active.input.equals(input);
   }

   boolean pending() {
      return active != null;
   }

   /**
    * Past the window the session stays pending until release or cancel, but it no longer counts as
    * drawing.
    */
   boolean drawing() {
      return active != null && System.nanoTime() - active.startedAt < DRAW_LIMIT_NANOS;
   }

   /**
    * Returns null and cancels when the session is no longer valid; otherwise the session always
    * ends here. Example: offset (3, -4) has length 5 and gives direction (0.6, 0.8).
    */
   Release release(class_310 client) {
      Session session = active;
      if (session == null) {
         return null;
      }
      long elapsed = System.nanoTime() - session.startedAt;
      if (!valid(client, session)) {
         cancel();
         return null;
      }
      active = null;
      double length = Math.hypot(session.x, session.y);
      boolean timedOut = elapsed >= DRAW_LIMIT_NANOS;
      // Screen y grows downward, so it is flipped to make up positive.
      SwipeGesture.Direction direction = timedOut || length < MIN_DRAG_PIXELS ? null
            : new SwipeGesture.Direction((float) (session.x / length), (float) (-session.y / length));
      if (TRACE) {
         String mode = timedOut ? "timeout" : direction != null ? "drawn" : "normal";
         LOGGER.info("Arc Slice drag released mode={} direction={} elapsedMs={} cursor=({}, {})",
               mode, direction, elapsed / 1_000_000.0D, session.x, session.y);
      }
      return new Release(direction, session.x, session.y);
   }

   /**
    * Returns true while drawing, even when the deltas are skipped because the scale is not
    * positive or a delta is not finite.
    */
   boolean move(class_310 client, double deltaX, double deltaY) {
      Session session = active;
      if (session == null) {
         return false;
      } else if (!valid(client, session)) {
         cancel();
         return false;
      } else if (!drawing()) {
         return false;
      } else {
         // Raw deltas are divided by the GUI scale, so the offset is in scaled pixels, the units
         // DragStrikeHud draws in.
         double scale = client.method_22683().method_4495();
         if (scale > 0.0D && Double.isFinite(deltaX) && Double.isFinite(deltaY)) {
            // Keep the pointer inside the window.
            int xLimit = Math.max(0, client.method_22683().method_4486() / 2 - VIEWPORT_MARGIN);
            // Example: a scaled size of 480 by 270 limits x to ±230 and y to ±125.
            int yLimit = Math.max(0, client.method_22683().method_4502() / 2 - VIEWPORT_MARGIN);
            session.x = class_3532.method_15350(session.x + deltaX / scale, -xLimit, xLimit);
            session.y = class_3532.method_15350(session.y + deltaY / scale, -yLimit, yLimit);
            if (TRACE && !session.previewLogged && (session.x != 0.0D || session.y != 0.0D)) {
               LOGGER.info("Arc Slice drag preview cursor=({}, {})", session.x, session.y);
               session.previewLogged = true;
            }
         }
         return true;
      }
   }

   void tick(class_310 client) {
      if (active != null && (!valid(client, active) || !client.field_1690.field_1886.method_1434())) {
         cancel();
      }
   }

   void render(class_310 client, class_332 context) {
      Session session = active;
      if (session == null || !valid(client, session)) {
         return;
      }
      long elapsed = System.nanoTime() - session.startedAt;
      // Nothing is drawn after the window, though the session may still be pending.
      if (elapsed < DRAW_LIMIT_NANOS) {
         Trajectory trajectory = supportsTrajectory(client) ? trajectory(client, session.x, session.y) : null;
         // Scaling the pointer by endpointScale shows where a capped trajectory ends rather than
         // the raw cursor position.
         double scale = trajectory == null ? 1.0D : trajectory.endpointScale();
         DragStrikeHud.render(context, (int) Math.round(session.x * scale),
               (int) Math.round(session.y * scale), elapsed / (float) DRAW_LIMIT_NANOS);
      }
   }

   /**
    * Turns a centred screen offset into view-space slopes. 2 * offset / size gives normalized
    * device coordinates, and dividing by the projection's m00 or m11 undoes the projection's
    * scaling. y is negated because screen y grows downward. Returns null for non-finite or nearly
    * zero slopes.
    */
   static Trajectory trajectory(class_310 client, double screenX, double screenY) {
      class_1041 window = client.method_22683();
      class_757 renderer = client.field_1773;
      double fov = ((GameRendererFovInvoker) renderer)
            .galbeDex$getFov(renderer.method_19418(), client.method_1488(), true);
      Matrix4f projection = renderer.method_22973(fov);
      double x = 2.0D * screenX / window.method_4486() / projection.m00();
      double y = -2.0D * screenY / window.method_4502() / projection.m11();
      double slope = Math.hypot(x, y);
      if (!Double.isFinite(slope) || slope < MIN_TRAJECTORY_SLOPE) {
         return null;
      }
      // Cap the slope of the view ray.
      double endpointScale = Math.min(1.0D, MAX_TRAJECTORY_SLOPE / slope);
      return new Trajectory((float) (x * endpointScale),
            (float) (y * endpointScale), endpointScale);
   }

   void cancel() {
      if (active != null && TRACE) {
         LOGGER.info("Arc Slice drag cancelled");
      }
      active = null;
   }

   /**
    * Compares the world and player by identity, and checks that the held stack is still the item
    * recorded at start.
    */
   private static boolean valid(class_310 client, Session session) {
      return canDraw(client) && client.field_1687 == session.world && client.field_1724 == session.player
            && client.field_1724.method_6047().method_31574(session.item);
   }

   /**
    * Whether the player can draw now: in game with no screen open, first person, alive and not using an item.
    */
   private static boolean canDraw(class_310 client) {
      class_746 player = client.field_1724;
      return player != null && client.field_1687 != null && client.field_1755 == null
            && client.method_18506() == null && client.method_1569() && client.field_1729.method_1613()
            && !client.field_1690.field_1842 && client.field_1690.method_31044().method_31034()
            && client.method_1560() == player && player.method_5805() && !player.method_7325()
            && !player.method_6115();
   }

   /**
    * A cuttable block, a drawn trajectory or a living target must be available.
    */
   private static boolean hasCutTarget(class_310 client, class_1799 stack) {
      // The checks run in order: first a cuttable block hit that the server accepts aims for, then
      // any trajectory case, then a living or assisted target. That last case also needs the sword
      // or axe swipe channel, chosen by the stack.
      if (client.field_1765 instanceof class_3965 hit
            && hit.method_17783() == class_239.class_240.field_1332
            && GrassTargets.canCut(client.field_1687.method_8320(hit.method_17777()), stack)
            && ClientPlayNetworking.canSend(GrassCut.AIM_ID)) {
         return true;
      } else if (supportsTrajectory(client)) {
         return true;
      } else if (!ClientPlayNetworking
            .canSend(SwordStrike.isSword(stack) ? SliceEffect.SWIPE_TRAJECTORY_ID : SliceEffect.AXE_SWIPE_TRAJECTORY_ID)) {
         return false;
      } else {
         return livingTarget(client.field_1765) || AssistedCutTarget.available(client);
      }
   }

   /**
    * True when the crosshair result has type field_1333 or is a living entity that is alive, and
    * the server accepts drawn trajectories.
    */
   static boolean supportsTrajectory(class_310 client) {
      class_239 target = client.field_1765;
      return target != null && (target.method_17783() == class_239.class_240.field_1333 || livingTarget(target))
            && ClientPlayNetworking.canSend(SliceEffect.DRAWN_TRAJECTORY_ID);
   }

   private static boolean livingTarget(class_239 hit) {
      return hit instanceof class_3966 entity && entity.method_17782() instanceof class_1309 target
            && target.method_5805();
   }

   /**
    * Identifies the key or button that began the session.
    */
   @Environment(EnvType.CLIENT)
   record Input(boolean mouse, int code, int scanCode) {
   }

   /**
    * direction is null for timed-out or too-short drags; the cursor fields hold the raw offset.
    */
   @Environment(EnvType.CLIENT)
   record Release(SwipeGesture.Direction direction, double cursorX, double cursorY) {
   }

   /**
    * Slopes after capping, plus the factor that was applied, which render also uses for the
    * pointer.
    */
   @Environment(EnvType.CLIENT)
   record Trajectory(float horizontal, float vertical, double endpointScale) {
   }

   /**
    * x and y are the pointer offset from the screen centre in scaled pixels and are changed by
    * move; the other fields are fixed at start.
    */
   @Environment(EnvType.CLIENT)
   private static final class Session {
      private final Input input;
      private final class_638 world;
      private final class_746 player;
      private final class_1792 item;
      private final long startedAt;
      private double x;
      private double y;
      private boolean previewLogged;

      private Session(Input input, class_638 world, class_746 player, class_1792 item, long startedAt) {
         this.input = input;
         this.world = world;
         this.player = player;
         this.item = item;
         this.startedAt = startedAt;
      }
   }
}
