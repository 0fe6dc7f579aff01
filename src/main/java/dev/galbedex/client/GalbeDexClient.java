/*
 * Client-side coordinator for the slice visuals. It registers network receivers for slice effects,
 * pose requests, slash marks, wounds and grass cuts, and queues each decoded packet onto the
 * client thread through client.execute, where it is dropped if the connection handler has changed
 * in the meantime. A slice effect waits in PENDING for at most CAPTURE_WINDOW ticks until it gets
 * a model snapshot, either from a pose saved earlier by preparePose or from the entity's next draw
 * through replaceEntityRender. startFinisher then splits that snapshot along the effect's planes,
 * and when at least two pieces result it stores a SliceFinisher in ACTIVE, which suppresses the
 * entity's own model and is drawn after the entity pass. All tables are static and are wiped by
 * useWorld whenever the world instance changes, and the tick counter that every expiry is measured
 * against restarts at zero at that point.
 */
package dev.galbedex.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.galbedex.CutContact;
import dev.galbedex.GrassCut;
import dev.galbedex.GrassTargets;
import dev.galbedex.SlashMark;
import dev.galbedex.SliceEffect;
import dev.galbedex.SwordStrike;
import dev.galbedex.WoundHit;
import dev.galbedex.client.mesh.CutAnatomy;
import dev.galbedex.client.mesh.SliceMesh;
import dev.galbedex.client.mixin.KeyBindingAccessor;
import dev.galbedex.compat.SlashBladeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_897;
import net.minecraft.class_898;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class GalbeDexClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Arc Slice");
    /**
     * Boolean.getBoolean is true only when the system property is exactly "true", ignoring case.
     * It is read once at class load, so it has to be set when the JVM starts.
     */
    private static final boolean LOG_FRAGMENTS = Boolean.getBoolean("arc_slice.log_fragments");
    /**
     * Caps PENDING plus ACTIVE together, and separately caps HIT_POSES. When a table is full, new
     * effects or poses are refused rather than evicting old ones.
     */
    private static final int MAX_EFFECTS = 24;
    /**
     * Lifetime in ticks for pending effects and saved poses. For example, an effect queued at tick
     * 40 gets expiry 50; tick() discards it once the counter reaches 50, because the test is
     * expiry <= tick.
     */
    private static final int CAPTURE_WINDOW = 10;

    /**
     * Keyed by entity id. An id holds at most one entry, because receive returns early while one
     * is already queued.
     */
    private static final Map<Integer, Pending> PENDING = new HashMap<>();
    /**
     * Filled by preparePose. Both receive and receiveMark remove the entry for their id whether or
     * not it gets used.
     */
    private static final Map<Integer, HitPose> HIT_POSES = new HashMap<>();
    /**
     * Identity map, so a different entity object that reports the same id counts as a different
     * key. receive relies on containsKey(null) being false when no entity is found.
     */
    private static final Map<class_1297, SliceFinisher> ACTIVE = new IdentityHashMap<>();
    private static final SwipeSampler SWIPES = new SwipeSampler();
    private static final SlashMarks MARKS = new SlashMarks();
    private static final Wounds WOUNDS = new Wounds();
    private static final GrassCuts GRASS = new GrassCuts();
    /**
     * Last world handed to useWorld. It is compared by reference, so only a new instance triggers
     * a reset.
     */
    private static class_638 world;
    // Camera position for the current entity pass; null outside it.
    private static class_243 entityPassCamera;
    /**
     * Counts END_WORLD_TICK events since the last world change; every expiry in this class is
     * measured against it.
     */
    private static int tick;

    @Override
    public void onInitializeClient() {
        // The returned flag is only used for the diagnostic log below. The three effect channels
        // share readEffect and differ only in the decoder they pass.
        boolean receiverRegistered = ClientPlayNetworking.registerGlobalReceiver(
                SliceEffect.ID,
                (client, handler, buffer, sender) -> readEffect(client, handler, buffer, SliceEffect::read));
        ClientPlayNetworking.registerGlobalReceiver(
                SliceEffect.PRECISE_EFFECT_ID,
                (client, handler, buffer, sender) -> readEffect(client, handler, buffer, SliceEffect::readPrecise));
        ClientPlayNetworking.registerGlobalReceiver(
                SliceEffect.FINISHER_EFFECT_ID,
                (client, handler, buffer, sender) -> readEffect(client, handler, buffer, SliceEffect::readFinisher));
        ClientPlayNetworking.registerGlobalReceiver(SliceEffect.PREPARE_POSE_ID, (client, handler, buffer, sender) -> {
            try {
                int entityId = buffer.method_10816();
                UUID entityUuid = buffer.method_10790();
                // A negative id, or bytes left after the id and UUID, means the packet does not
                // match this layout, so it is ignored.
                if (entityId < 0 || buffer.isReadable()) {
                    return;
                }
                // Decoding happens on the networking thread and the work runs later on the client
                // thread. The handler comparison drops requests that arrive from a connection the
                // client has already left.
                client.execute(() -> {
                    if (client.method_1562() == handler) {
                        preparePose(client, entityId, entityUuid);
                    }
                });
            } catch (RuntimeException error) {
                LOGGER.debug("Arc Slice ignored an unreadable pose packet", error);
            }
        });
        if (LOG_FRAGMENTS) {
            LOGGER.info("Arc Slice effect receiver registered={}", receiverRegistered);
        }

        // Only CONTACT_ID packets carry a contact, which registerSlashMarkReceiver detects by
        // comparing channels. The two later channels are both drawn view-aligned.
        registerSlashMarkReceiver(SlashMark.ID, false);
        registerSlashMarkReceiver(SlashMark.VIEW_ALIGNED_ID, true);
        registerSlashMarkReceiver(SlashMark.CONTACT_ID, true);
        // Unlike the grass receiver, this one does not check for a missing world here;
        // receiveWound returns early on null.
        ClientPlayNetworking.registerGlobalReceiver(WoundHit.ID, (client, handler, buffer, sender) -> {
            try {
                WoundHit hit = WoundHit.read(buffer);
                client.execute(() -> {
                    if (client.method_1562() != handler) {
                        return;
                    }
                    receiveWound(client.field_1687, hit);
                });
            } catch (RuntimeException error) {
                LOGGER.debug("Arc Slice ignored an unreadable wound packet", error);
            }
        });
        registerGrassReceiver(GrassCut.ID, GrassCut::read);
        registerGrassReceiver(GrassCut.DIRECTIONAL_ID, GrassCut::readDirectional);
        registerGrassReceiver(GrassCut.PLANE_ID, GrassCut::readPlane);
        SwordPractice.register();
        SwordPracticeTooltip.register();
        SwipeSettings.register();
        // Passing null clears every table, so nothing from the previous session survives into the
        // next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> useWorld(null));
        ClientTickEvents.END_WORLD_TICK.register(GalbeDexClient::tick);
        // Setting entityPassCamera opens the window in which replaceEntityRender and renderWounds
        // act. Prepared finishers start here, before any entity is drawn, so an entity with a
        // saved pose is already in ACTIVE when the dispatcher reaches it.
        WorldRenderEvents.BEFORE_ENTITIES.register(context -> {
            useWorld(context.world());
            entityPassCamera = context.camera().method_19326();
            MARKS.beginFrame();
            startPreparedFinishers();
            if (LOG_FRAGMENTS) {
                logEntityPass(context);
            }
        });
        WorldRenderEvents.AFTER_ENTITIES.register(GalbeDexClient::renderEffects);
        // Clearing again at END means the camera never carries over into drawing done outside the
        // entity pass, even if AFTER_ENTITIES did not run.
        WorldRenderEvents.END.register(context -> entityPassCamera = null);
        CutFlash.register();
        // Acts only for the main hand, the local player, a player for whom method_7325 is false,
        // and a block that GrassTargets accepts for the held stack. The callback's result is the
        // same in every case.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, side) -> {
            if (hand == class_1268.field_5808
                    && player instanceof class_746 local
                    && !local.method_7325()
                    && GrassTargets.canCut(level.method_8320(pos), local.method_6047())) {
                var client = class_310.method_1551();
                useWorld(client.field_1687);
                // The exact hit point is used only when the crosshair's block hit is this same
                // position; otherwise the sampler receives null and works from the block position
                // alone.
                class_243 contact = client.field_1765 instanceof class_3965 hit
                        && pos.equals(hit.method_17777())
                        ? hit.method_17784()
                        : null;
                class_243 swipe = SWIPES.sendGrass(local, pos, contact);
                // Items that are SlashBladeItem get no swipe animation here; the swipe is still
                // sent.
                if (swipe != null && !(local.method_6047().method_7909() instanceof SlashBladeItem)) {
                    SwordSwing.playSwipe(local, swipe);
                }
            }
            return class_1269.field_5811;
        });
        AttackEntityCallback.EVENT.register((player, level, hand, target, hit) -> {
            if (hand == class_1268.field_5808
                    && player instanceof class_746 local
                    && target instanceof class_1309 living) {
                useWorld(class_310.method_1551().field_1687);
                if (LOG_FRAGMENTS) {
                    LOGGER.info(
                            "Arc Slice client attack id={} motionChannel={}",
                            target.method_5628(),
                            ClientPlayNetworking.canSend(SliceEffect.TRAJECTORY_ID));
                }
                // A blade contact is recorded only for blade stacks, when method_7325 is false,
                // and when the selected hit is an entity hit on this same target. The callback's
                // hit is preferred, and the crosshair target is the fallback when it is null.
                class_243 bladeContact = null;
                class_1799 stack = local.method_6047();
                boolean animateSword = SwordPractice.supports(stack);
                if (!local.method_7325() && GrassTargets.isBlade(stack)) {
                    class_239 selected = hit != null ? hit : class_310.method_1551().field_1765;
                    if (selected instanceof class_3966 contact
                            && contact.method_17782() == living) {
                        bladeContact = contact.method_17784();
                    }
                }
                SwipeSampler.AttackResult result = SWIPES.send(local, living, bladeContact);
                class_243 swipe = result.swipe();
                // Remains null unless no swipe was produced and a supported sword has a contact
                // point, so SwordPractice receives either a swipe or a style, or neither.
                SwordStrike style = null;
                if (swipe != null) {
                    if (!(stack.method_7909() instanceof SlashBladeItem)) {
                        SwordSwing.playSwipe(local, swipe);
                    }
                    if (LOG_FRAGMENTS) {
                        String blade = SwordStrike.isSword(stack) ? "sword" : "axe";
                        LOGGER.info("Arc Slice {} gesture id={} direction={}",
                                blade, living.method_5628(), swipe);
                    }
                } else if (animateSword && bladeContact != null) {
                    // Chooses the strike style from the target's method_5829 value, the player's
                    // method_33571 position and the contact point.
                    style = SwordStrike.atContact(
                            living.method_5829(),
                            local.method_33571(),
                            bladeContact);
                    if (LOG_FRAGMENTS) {
                        LOGGER.info(
                                "Arc Slice sword selection id={} style={}",
                                living.method_5628(),
                                style);
                    }
                    SwordSwing.play(local, style);
                }
                SwordPractice.attacked(local, living, swipe, style, result.failure());
            }
            // Sword selection is presentation-only; passing lets the normal attack continue.
            return class_1269.field_5811;
        });
    }

    /**
     * Returns early without a player or a world. The sampler records the look delta before
     * advancing any attack it has in progress, so the advance sees the newest sample.
     */
    public static void sampleLook(
            double right,
            double up) {
        var client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        useWorld(client.field_1687);
        SWIPES.sample(client.field_1724, right, up);
        SWIPES.advanceAttack(client, right, up);
    }

    /**
     * Returns the attack key's press count through the accessor, or -1 when any listed client
     * condition fails. The -1 works as a sentinel that attackPressed treats as "do not capture".
     */
    public static int attackPresses() {
        var client = class_310.method_1551();
        return client != null
                && client.method_18854()
                && client.field_1724 != null
                && client.field_1687 != null
                && client.field_1755 == null
                && client.method_18506() == null
                && client.method_1569()
                && client.field_1729.method_1613()
                ? ((KeyBindingAccessor) client.field_1690.field_1886).galbeDex$getTimesPressed()
                : -1;
    }

    /**
     * Captures only when the count grew since the caller's earlier reading. For example, a
     * previous reading of 2 and a current one of 3 captures; 2 and 2 does nothing; a previous
     * reading of -1 never captures.
     */
    public static void attackPressed(int previousPresses) {
        if (previousPresses >= 0
                && attackPresses() > previousPresses) {
            var client = class_310.method_1551();
            useWorld(client.field_1687);
            SWIPES.captureAttack(client);
        }
    }

    public static boolean deferAttack(Runnable attack) {
        return SWIPES.deferAttack(class_310.method_1551(), attack);
    }

    public static void cancelBufferedAttack() {
        SWIPES.cancelGrace();
    }

    public static void beginAttack() {
        SWIPES.beginAttack();
    }

    /**
     * Sword grass swipes are sent only when the camera is the living local player, the listed
     * state checks pass, and GrassAim reports hidden grass.
     */
    public static void attackGrass(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null
                || client.method_1560() != player
                || !player.method_5805()
                || player.method_7325()
                || player.method_6115()
                || !GrassAim.hidesGrass(client)) {
            return;
        }
        // A crosshair on a class_1309 whose method_5805 is true is left to the entity attack
        // callback, so the same click does not also cut grass.
        if (client.field_1765 instanceof class_3966 hit
                && hit.method_17782() instanceof class_1309 living
                && living.method_5805()) {
            return;
        }
        class_243 swipe = SWIPES.sendSwordGrass(player);
        if (swipe != null && !(player.method_6047().method_7909() instanceof SlashBladeItem)) {
            SwordSwing.playSwipe(player, swipe);
        }
    }

    public static void endAttack() {
        SWIPES.endAttack();
    }

    public static void finishInputEvents() {
        SWIPES.finishInputEvents();
    }

    private static void registerSlashMarkReceiver(class_2960 channel, boolean viewAligned) {
        ClientPlayNetworking.registerGlobalReceiver(channel, (client, handler, buffer, sender) -> {
            try {
                SlashMark mark = channel.equals(SlashMark.CONTACT_ID)
                        ? SlashMark.readWithContact(buffer)
                        : SlashMark.read(buffer);
                client.execute(() -> {
                    if (client.method_1562() == handler) {
                        receiveMark(client.field_1687, mark, viewAligned);
                    }
                });
            } catch (RuntimeException error) {
                LOGGER.debug("Arc Slice ignored an unreadable slash mark packet", error);
            }
        });
    }

    /**
     * The grass system receives the tick counter as it stands when the task runs on the client
     * thread, not when the packet arrived.
     */
    private static void registerGrassReceiver(
            class_2960 channel,
            Function<class_2540, GrassCut> reader) {
        ClientPlayNetworking.registerGlobalReceiver(channel, (client, handler, buffer, sender) -> {
            try {
                GrassCut cut = reader.apply(buffer);
                client.execute(() -> {
                    if (client.method_1562() != handler || client.field_1687 == null) {
                        return;
                    }
                    useWorld(client.field_1687);
                    GRASS.receive(client, client.field_1687, cut, tick);
                });
            } catch (RuntimeException error) {
                LOGGER.debug("Arc Slice ignored an unreadable grass cut packet", error);
            }
        });
    }

    private static void readEffect(
            class_310 client,
            class_634 handler,
            class_2540 buffer,
            Function<class_2540, SliceEffect> reader) {
        try {
            // Decoding runs before scheduling, so a malformed packet is caught here and never
            // queued.
            SliceEffect effect = reader.apply(buffer);
            if (LOG_FRAGMENTS) {
                LOGGER.info("Arc Slice received effect id={} planes={} origin={} precise={}",
                        effect.entityId(), effect.planes().size(), effect.origin(), effect.precise());
            }
            client.execute(() -> {
                if (client.method_1562() == handler) {
                    receive(client.field_1687, effect);
                }
            });
        } catch (RuntimeException error) {
            // With diagnostics on, read failures are raised to info together with their stack
            // trace.
            if (LOG_FRAGMENTS) {
                LOGGER.info("Arc Slice could not read effect packet", error);
            } else {
                LOGGER.debug("Arc Slice ignored an unreadable visual effect packet", error);
            }
        }
    }

    private static void receive(class_638 level, SliceEffect effect) {
        useWorld(level);
        int id = effect.entityId();
        // Removed first, so a saved pose is used by this effect or not at all, even when the
        // effect is dropped below.
        HitPose pose = HIT_POSES.remove(id);
        class_1297 current = level == null ? null : level.method_8469(id);
        // A second effect for an entity that is already splitting or still waiting is ignored.
        if (ACTIVE.containsKey(current) || PENDING.containsKey(id)) {
            return;
        }
        // A pose is discarded if it has expired or if the id now resolves to a different entity
        // object. For example, a pose with expiry 50 received at tick 50 is discarded and the
        // capture falls back to render time.
        if (pose != null && (pose.expiry() <= tick
                || (current != null && pose.entity() != current))) {
            pose = null;
        }
        // Computed before removeOnDeath, so it sees this id's marks as they stood at the hit. It
        // uses the posed entity when there is one, and otherwise the entity currently found for
        // the id.
        double[] historicalAdjustments = MARKS.historicalAdjustments(
                effect,
                pose != null ? pose.entity() : current,
                tick);
        MARKS.removeOnDeath(effect.entityId());
        WOUNDS.remove(effect.entityId());
        // Marks and wounds are already cleared for the id even when the effect is refused here.
        // For example, 20 pending plus 4 active reaches 24, and the effect is not queued.
        if (level == null || PENDING.size() + ACTIVE.size() >= MAX_EFFECTS) {
            if (LOG_FRAGMENTS) {
                LOGGER.info("Arc Slice effect not queued id={} world={} pending={} active={}",
                        effect.entityId(), level != null, PENDING.size(), ACTIVE.size());
            }
            return;
        }
        // With a null pose, the effect waits for replaceEntityRender to capture the model at draw
        // time.
        PENDING.put(id, new Pending(effect, tick + CAPTURE_WINDOW, pose, historicalAdjustments));
        if (LOG_FRAGMENTS) {
            LOGGER.info("Arc Slice queued effect id={} entityPresent={} tick={}",
                    effect.entityId(), level.method_8469(effect.entityId()) != null, tick);
        }
    }

    private static void receiveMark(
            class_638 level,
            SlashMark mark,
            boolean viewAligned) {
        useWorld(level);
        HIT_POSES.remove(mark.entityId());
        // While an effect for this id is pending, new marks are ignored.
        if (level == null || PENDING.containsKey(mark.entityId())) {
            return;
        }
        MARKS.receive(level, mark, tick, viewAligned);
    }

    private static void preparePose(
            class_310 client,
            int entityId,
            UUID expectedUuid) {
        class_638 level = client.field_1687;
        useWorld(level);
        HIT_POSES.remove(entityId);
        // The UUID must match as well, so an id reused by another entity is not captured. Stored
        // poses are capped at MAX_EFFECTS, and the effect cap also applies. The camera's own
        // body, which the game does not draw in first person, is not captured either.
        if (level == null
                || HIT_POSES.size() >= MAX_EFFECTS
                || PENDING.size() + ACTIVE.size() >= MAX_EFFECTS
                || !(level.method_8469(entityId) instanceof class_1309 living)
                || !living.method_5805()
                || living.method_5767()
                || !living.method_5667().equals(expectedUuid)
                || living == client.method_1560() && client.field_1690.method_31044().method_31034()) {
            return;
        }
        // Requires a ready render camera and a target within the method_1025 bound of 64.0 * 64.0
        // = 4096 from it.
        class_898 dispatcher = client.method_1561();
        if (dispatcher.field_4686 == null
                || !dispatcher.field_4686.method_19332()
                || living.method_19538().method_1025(dispatcher.field_4686.method_19326()) > 64.0 * 64.0) {
            return;
        }
        float delta = client.method_1488();
        // When field_6012 is zero the current position is used directly. Otherwise the stored
        // previous coordinates are blended toward it by the frame's partial tick, and yaw is
        // blended the same way, so the pose matches what is on screen.
        class_243 origin = living.field_6012 == 0
                ? living.method_19538()
                : new class_243(living.field_6038, living.field_5971, living.field_5989)
                        .method_35590(living.method_19538(), delta);
        float yaw = class_3532.method_16439(
                delta,
                living.field_5982,
                living.method_36454());
        try {
            FightingProMaxFinisher.beforeCapture(living);
            HitPose pose = capturePose(
                    dispatcher,
                    living,
                    origin,
                    yaw,
                    delta,
                    dispatcher.method_23839(living, delta),
                    false);
            // Empty captures are not stored, which leaves receive to capture at render time
            // instead.
            if (!pose.faces().isEmpty()) {
                HIT_POSES.put(entityId, pose);
                if (LOG_FRAGMENTS) {
                    LOGGER.info("Arc Slice saved hit pose id={} origin={} faces={}",
                            entityId,
                            origin,
                            pose.faces().size());
                }
            }
        } catch (RuntimeException error) {
            LOGGER.debug(
                    "Arc Slice could not prepare the hit pose for {}",
                    living.method_5864(),
                    error);
        }
    }

    private static void receiveWound(class_638 level, WoundHit hit) {
        useWorld(level);
        if (level == null || PENDING.containsKey(hit.entityId())) {
            return;
        }
        WOUNDS.receive(level, hit, tick);
    }

    /**
     * Syncing the world first means a caller holding a different level gets the counter after the
     * reset, which is zero.
     */
    static int currentTick(class_638 level) {
        useWorld(level);
        return tick;
    }

    /**
     * Linear scan over ACTIVE, matching both id and UUID so a reused id does not count.
     */
    static boolean hasFinisher(int entityId, UUID uuid) {
        for (class_1297 target : ACTIVE.keySet()) {
            if (target.method_5628() == entityId
                    && target.method_5667().equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFinisher(class_1297 entity) {
        // True only for entities whose world has field_9236 set and that have a finisher keyed on
        // this exact instance.
        return entity.method_37908().field_9236 && ACTIVE.containsKey(entity);
    }

    /**
     * Every entry point that passes a world comes through here first. Resetting tick to zero while
     * expiries computed from the old counter still existed would keep them alive far too long,
     * which is why all tables are cleared together.
     */
    private static void useWorld(class_638 level) {
        if (world == level) {
            return;
        }
        world = level;
        entityPassCamera = null;
        PENDING.clear();
        HIT_POSES.clear();
        ACTIVE.clear();
        FightingProMaxFinisher.clear();
        SWIPES.clear();
        SwordSwing.clear();
        SwordPractice.clear();
        MARKS.clear();
        WOUNDS.clear();
        GRASS.clear();
        tick = 0;
    }

    private static void tick(class_638 level) {
        useWorld(level);
        tick++;
        MARKS.tick(level, tick);
        WOUNDS.tick(level, tick);
        GRASS.tick(tick);
        // Expiries run after the sub-systems tick. Each pending effect that is dropped is logged
        // once when diagnostics are on.
        HIT_POSES.values().removeIf(pose -> pose.expiry() <= tick);
        PENDING.values().removeIf(pending -> {
            if (pending.expiry > tick) {
                return false;
            }
            int id = pending.effect.entityId();
            if (LOG_FRAGMENTS) {
                LOGGER.info("Arc Slice capture expired id={} entityPresent={} sawEntityPass={} sawDispatcher={}",
                        id, level.method_8469(id) != null, pending.sawEntityPass, pending.sawDispatcher);
            }
            return true;
        });
        // The predicate lets FightingProMaxFinisher check which ids are still waiting after the
        // expiry pass.
        FightingProMaxFinisher.tick(tick, PENDING::containsKey);
        class_746 player = class_310.method_1551().field_1724;
        // With no local player, every running finisher is dropped. Otherwise a finisher is removed
        // when its own tick reports false.
        if (player == null) {
            ACTIVE.clear();
            return;
        }
        ACTIVE.values().removeIf(animation -> !animation.tick(level));
    }

    /**
     * Every pending effect that has a saved pose leaves PENDING here, whether or not it starts.
     * Effects without a pose stay queued for replaceEntityRender.
     */
    private static void startPreparedFinishers() {
        Iterator<Pending> prepared = PENDING.values().iterator();
        while (prepared.hasNext()) {
            Pending pending = prepared.next();
            HitPose pose = pending.pose;
            if (pose == null) {
                continue;
            }
            prepared.remove();
            if (!ACTIVE.containsKey(pose.entity())) {
                startFinisher(pending, pose);
            }
        }
    }

    /**
     * A true return means the caller should skip the entity's normal model. False is returned
     * outside the entity pass, for entities from another world, and for anything that is not a
     * class_1309.
     */
    public static <T extends class_1297> boolean replaceEntityRender(
            class_898 dispatcher,
            T entity,
            double x,
            double y,
            double z,
            float yaw,
            float tickDelta,
            int light) {
        if (LOG_FRAGMENTS) {
            logDispatcher(entity);
        }
        if (entityPassCamera == null
                || entity.method_37908() != world
                || !(entity instanceof class_1309 living)) {
            return false;
        }
        // A running finisher keeps replacing the model on every frame until it is removed.
        if (ACTIVE.containsKey(entity)) {
            return true;
        }
        Pending pending = PENDING.remove(entity.method_5628());
        // With nothing pending, the entity is handed to MARKS to prepare its marks, and its normal
        // render proceeds.
        if (pending == null) {
            MARKS.prepare(
                    dispatcher,
                    living,
                    x,
                    y,
                    z,
                    yaw,
                    tickDelta,
                    light,
                    tick,
                    entityPassCamera);
            return false;
        }

        // The dispatcher's x, y, z are relative to the camera, so adding the camera position gives
        // the world origin that is compared against the packet origin.
        class_243 origin = entityPassCamera.method_1031(x, y, z);
        FightingProMaxFinisher.beforeCapture(entity);
        return startFinisher(
                pending,
                capturePose(dispatcher, living, origin, yaw, tickDelta, light, true));
    }

    /**
     * Render-time captures use afterDamageSnapshot; preparePose uses the plain snapshot. Any
     * failure, including a null face that List.copyOf rejects, yields an empty face list instead
     * of throwing, and the pose expires CAPTURE_WINDOW ticks after capture.
     */
    private static HitPose capturePose(
            class_898 dispatcher,
            class_1309 living,
            class_243 origin,
            float yaw,
            float tickDelta,
            int light,
            boolean afterDamage) {
        CutAnatomy anatomy = CutAnatomy.of(living, tickDelta);
        List<SliceMesh.Face> faces;
        try {
            faces = List.copyOf(afterDamage
                    ? ModelCapture.afterDamageSnapshot(
                            dispatcher,
                            living,
                            yaw,
                            tickDelta,
                            light)
                    : ModelCapture.snapshot(
                            dispatcher,
                            living,
                            yaw,
                            tickDelta,
                            light));
        } catch (RuntimeException error) {
            class_2960 type = class_7923.field_41177.method_10221(living.method_5864());
            LOGGER.debug("Arc Slice could not capture the renderer for {}", type, error);
            faces = List.of();
        }
        return new HitPose(
                living,
                origin,
                faces,
                anatomy,
                living.method_17682(),
                tick + CAPTURE_WINDOW);
    }

    private static boolean startFinisher(Pending pending, HitPose pose) {
        SliceEffect effect = pending.effect;
        class_1309 entity = pose.entity();
        class_243 origin = pose.origin();
        // The method_1025 value is compared against 64.0 itself, not its square; for example, 64.0
        // passes and 64.01 is skipped.
        if (origin.method_1025(effect.origin()) > 64.0) {
            // The target is too far from the packet's impact position; keep
            // the normal renderer instead of splitting the model.
            if (LOG_FRAGMENTS) {
                LOGGER.info("Arc Slice skipped displaced render id={} feet={} packetOrigin={}",
                        entity.method_5628(), origin, effect.origin());
            }
            // FightingProMaxFinisher is told the outcome on every path, including this skip, so it
            // is never left waiting.
            FightingProMaxFinisher.resolve(entity.method_5667(), false);
            return false;
        }
        CutAnatomy anatomy = pose.anatomy();
        List<SliceMesh.Piece> pieces;
        try {
            List<SliceMesh.Plane> planes = new ArrayList<>(effect.planes().size());
            for (SliceEffect.Plane plane : effect.planes()) {
                planes.add(new SliceMesh.Plane(plane.normal(), plane.offset()));
            }
            // Only the first plane is refit. If a contact is present while the plane list is
            // empty, get(0) throws, and the catch below turns that into no pieces.
            if (effect.contact() != null) {
                // Refit the primary plane to the reported blade contact.
                SliceMesh.Plane primary = planes.get(0);
                CutContact contact = effect.contact();
                SliceMesh.Plane resolved = SliceMesh.resolveContactPlane(
                        pose.faces(),
                        primary,
                        contact.point(),
                        contact.direction(),
                        // Convert the contact ray into this renderer's
                        // feet-relative space.
                        effect.origin().method_1020(origin));
                planes.set(0, resolved);
                if (LOG_FRAGMENTS && resolved.offset() != primary.offset()) {
                    LOGGER.info("Arc Slice resolved contact plane id={} offset={} original={}",
                            entity.method_5628(), resolved.offset(), primary.offset());
                }
            }
            // Adjustments are indexed in parallel with the planes, so the array must be at least
            // as long as the plane list. Shifts smaller than 1.0e-7 are ignored, and a shifted
            // plane replaces the nominal one only if it still splits the captured faces.
            for (int i = 1; i < planes.size(); i++) {
                double adjustment = pending.historicalAdjustments[i];
                if (Math.abs(adjustment) < 1.0e-7) {
                    continue;
                }
                SliceMesh.Plane nominal = planes.get(i);
                SliceMesh.Plane adjusted = new SliceMesh.Plane(
                        nominal.normal(),
                        nominal.offset() + adjustment);
                if (SliceMesh.canSplit(pose.faces(), adjusted)) {
                    planes.set(i, adjusted);
                    if (LOG_FRAGMENTS) {
                        LOGGER.info("Arc Slice reused grazing offset id={} plane={} shift={}",
                                entity.method_5628(), i, adjustment);
                    }
                }
            }
            // The inverted precise flag is passed on, maxPieces bounds the result, and the cut
            // surfaces use SliceAnimation.CUT_FACE.
            pieces = SliceMesh.split(
                    pose.faces(),
                    planes,
                    effect.maxPieces(),
                    SliceAnimation.CUT_FACE,
                    !effect.precise(),
                    anatomy);
            // A single piece would show no visible cut, so a finisher is created only from two or
            // more.
            if (pieces.size() >= 2) {
                ACTIVE.put(entity, new SliceFinisher(
                        effect,
                        anatomy.material(),
                        pose.height(),
                        origin,
                        pose.faces(),
                        pieces));
            }
        } catch (RuntimeException error) {
            class_2960 type = class_7923.field_41177.method_10221(entity.method_5864());
            if (LOG_FRAGMENTS) {
                LOGGER.info("Arc Slice could not capture the renderer for {}", type, error);
            } else {
                LOGGER.debug("Arc Slice could not capture the renderer for {}", type, error);
            }
            pieces = List.of();
        }
        boolean replaceModel = pieces.size() >= 2;
        FightingProMaxFinisher.resolve(entity.method_5667(), replaceModel);
        // Blood droplets are spawned only when the model stays whole, the material bleeds, and the
        // effect is not precise. For example, a one-piece result on a bleeding target with precise
        // false spawns a burst; a two-piece split spawns none.
        int droplets = replaceModel || !anatomy.material().hasBlood() || effect.precise()
                ? 0
                : SliceBloodBurst.spawn(
                        world,
                        origin,
                        effect,
                        pieces,
                        SliceAnimation.CUT_FACE,
                        pose.height());
        // The logged piece count is zero whenever the model is not replaced, even if split
        // produced one piece.
        String message = "Arc Slice capture entity={} id={} pieces={} heavy={}";
        Object[] arguments = new Object[] {
                class_7923.field_41177.method_10221(entity.method_5864()),
                entity.method_5628(),
                replaceModel ? pieces.size() : 0,
                effect.heavy()
        };
        if (LOG_FRAGMENTS) {
            LOGGER.info(message, arguments);
            if (!replaceModel) {
                LOGGER.info("Arc Slice blood burst id={} droplets={}", entity.method_5628(), droplets);
            }
        } else {
            LOGGER.debug(message, arguments);
        }
        return replaceModel;
    }

    /**
     * The original operation is handed to WOUNDS so it can draw the entity itself. The result says
     * whether WOUNDS handled the draw, and false is returned outside the entity pass, for other
     * worlds, for non-class_1309 entities, and beyond the 4096 method_1025 bound.
     */
    public static boolean renderWounds(
            class_897<?> renderer,
            class_1297 entity,
            float yaw,
            float tickDelta,
            class_243 rendererOffset,
            class_4587 matrices,
            class_4597 buffers,
            int light,
            Operation<Void> original) {
        if (entityPassCamera == null
                || entity.method_37908() != world
                || !(entity instanceof class_1309 living)
                || entity.method_19538().method_1025(entityPassCamera) > 64.0 * 64.0) {
            return false;
        }
        return WOUNDS.render(
                renderer,
                living,
                yaw,
                tickDelta,
                rendererOffset,
                matrices,
                buffers,
                light,
                original);
    }

    private static void renderEffects(WorldRenderContext context) {
        // Cleared first, so any entity draw after this point falls through to normal rendering.
        entityPassCamera = null;
        if (context.consumers() == null) {
            return;
        }
        MARKS.render(
                context.matrixStack(),
                context.consumers(),
                tick,
                context.tickDelta());
        class_243 camera = context.camera().method_19326();
        GRASS.render(
                context.matrixStack(),
                context.consumers(),
                camera,
                tick,
                context.tickDelta());
        // Finishers are drawn after marks and grass. render reports whether this was the
        // finisher's first frame, which is used only for the log.
        for (var entry : ACTIVE.entrySet()) {
            boolean firstFrame = entry.getValue().render(
                    context.matrixStack(),
                    context.consumers(),
                    camera,
                    context.tickDelta());
            if (firstFrame && LOG_FRAGMENTS) {
                LOGGER.info("Arc Slice submitted first frame id={} fragments={}",
                        entry.getKey().method_5628(), true);
            }
        }
    }

    /**
     * The sawEntityPass flag means each pending effect is logged once, on the first entity pass
     * that sees it.
     */
    private static void logEntityPass(WorldRenderContext context) {
        for (Pending pending : PENDING.values()) {
            if (pending.sawEntityPass) {
                continue;
            }
            pending.sawEntityPass = true;
            int id = pending.effect.entityId();
            LOGGER.info("Arc Slice entity pass waiting id={} entityPresent={} consumers={}",
                    id, context.world().method_8469(id) != null, context.consumers() != null);
        }
    }

    /**
     * Logs once per pending effect, on the first dispatcher call for its id, showing which gate in
     * replaceEntityRender would reject it.
     */
    private static void logDispatcher(class_1297 entity) {
        Pending pending = PENDING.get(entity.method_5628());
        if (pending == null || pending.sawDispatcher) {
            return;
        }
        pending.sawDispatcher = true;
        LOGGER.info("Arc Slice saw target dispatcher id={} cameraPass={} matchingWorld={} living={}",
                entity.method_5628(), entityPassCamera != null,
                entity.method_37908() == world, entity instanceof class_1309);
    }

    /**
     * The effect, its expiry, its optional pose and its plane adjustments are fixed at queue time;
     * the two boolean flags change only for diagnostic logging.
     */
    @Environment(EnvType.CLIENT)
    private static final class Pending {
        private final SliceEffect effect;
        private final int expiry;
        private final HitPose pose;
        private final double[] historicalAdjustments;
        private boolean sawEntityPass;
        private boolean sawDispatcher;

        private Pending(
                SliceEffect effect,
                int expiry,
                HitPose pose,
                double[] historicalAdjustments) {
            this.effect = effect;
            this.expiry = expiry;
            this.pose = pose;
            this.historicalAdjustments = historicalAdjustments;
        }
    }

    /**
     * Snapshot of an entity's model at a given moment, together with its world origin. expiry is
     * an absolute tick value, and faces may be empty when capture failed.
     */
    @Environment(EnvType.CLIENT)
    private record HitPose(
            class_1309 entity,
            class_243 origin,
            List<SliceMesh.Face> faces,
            CutAnatomy anatomy,
            float height,
            int expiry) {
    }
}
