/*
 * Joins an in-process server world and client world to the mod's entrypoints and to the classes
 * Mixins builds, and exposes the actions a scene needs: spawning, blocks, held items, looking,
 * mouse moves, clicks and key presses, ticks, world frames and the HUD pass. Entities and blocks
 * set through it go to both worlds with matching id, UUID and position, and each tick copies the
 * blocks around the player from server to client. Nested subclasses override the game methods
 * where handlers run. Each override forwards to Mixins.call with an Operation that wraps the super
 * call, so the handler receives an original it can invoke or skip.
 */
package host;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.galbedex.client.mixin.GameRendererFovInvoker;
import dev.galbedex.client.mixin.KeyBindingAccessor;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntConsumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.impl.client.rendering.ShaderRegistrationContext;
import net.fabricmc.fabric.impl.client.rendering.WorldRenderContextImpl;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2846;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_309;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_7923;
import net.minecraft.class_897;
import net.minecraft.class_898;
import net.minecraft.server.MinecraftServer;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The host's part, on the stand-ins: a server and a client joined in-process, and the calls the
 * game and the applied mixins would make into the mod. It is not the mod.
 */
public final class Scene {
	/** The dummmmmmy mod's practice target, which the mod knows by its id. */
	public static final class_1299<class_1642> TARGET_DUMMY = class_2378.method_10230(class_7923.field_41177,
			new class_2960("dummmmmmy", "target_dummy"), new class_1299<>(0.6F, 1.95F));
	/** Entity.damage as the game calls it: the original that a wrap of that call hands on. */
	public static final Operation<Boolean> DAMAGE = arguments -> ((class_1297) arguments[0]).method_5643((class_1282) arguments[1],
			(float) arguments[2]);
	/**
	 * Static, so the entrypoints run once per JVM even when several Scenes are built.
	 */
	private static boolean started;
	public final MinecraftServer server = new MinecraftServer();
	public final class_3218 world = new class_3218(server, class_1937.field_25179);
	/**
	 * Field initializers run in order, so server and world already exist when the player's
	 * constructor receives them.
	 */
	public final class_3222 player = Mixins.apply(Player.class, "dev.galbedex.mixin.PlayerEntityMixin", server, world);
	/**
	 * Client is an inner class, so its constructor's first parameter is the enclosing Scene;
	 * passing this fills that parameter.
	 */
	public final class_310 client = Mixins.apply(Client.class, "dev.galbedex.client.mixin.MinecraftClientMixin", this);
	public final class_638 clientWorld = new class_638();
	public final class_746 clientPlayer = new class_746(clientWorld);

	public Scene() {
		start();
		// The client player's connection is joined to the server player; ExampleHost reads its
		// packet lists.
		clientPlayer.field_3944 = new class_634(server.method_3760().connect(player));
		// The client player takes the server player's entity id, so an id names the same player on
		// both sides.
		clientPlayer.method_5838(player.method_5628());
		clientWorld.method_8649(clientPlayer);
		client.field_1724 = clientPlayer;
		client.field_1687 = clientWorld;
		// The options' attack binding is replaced with AttackKey, so pressAttackKey's key reaches
		// it and its press count can be read.
		client.field_1690.field_1886 = new AttackKey();
		// The mouse, keyboard and renderer are built after the client exists, because each
		// receives it.
		client.field_1729 = Mixins.apply(Mousing.class, "dev.galbedex.client.mixin.MouseMixin", client);
		client.field_1774 = Mixins.apply(Typing.class, "dev.galbedex.client.mixin.KeyboardMixin", client);
		client.field_1773 = Mixins.apply(Picking.class, "dev.galbedex.client.mixin.LocalPlayerPickMixin", client);
		player.field_13974 = Mixins.apply(Mining.class, "dev.galbedex.mixin.ServerPlayerInteractionManagerMixin", player);
		// Frames are rendered at the end of a tick, where the host's calls all stand.
		client.setTickDelta(1.0F);
		// Both players start at the same spot facing yaw 0, pitch 0.
		place(player, 0.5, 64.0, 0.5, 0.0F, 0.0F);
		place(clientPlayer, 0.5, 64.0, 0.5, 0.0F, 0.0F);
	}

	/** Creates the entrypoints fabric.mod.json names and calls them, once, as the Fabric loader does. */
	public static synchronized void start() {
		if (started) return;
		started = true;
		try (Reader reader = new InputStreamReader(Scene.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			JsonObject entrypoints = new JsonParser().parse(reader).getAsJsonObject().getAsJsonObject("entrypoints");
			// Main entrypoints run before client ones, each in the order listed, through its
			// public no-argument constructor.
			for (var main : entrypoints.getAsJsonArray("main")) {
				((ModInitializer) Class.forName(main.getAsString()).getConstructor().newInstance()).onInitialize();
			}
			for (var client : entrypoints.getAsJsonArray("client")) {
				((ClientModInitializer) Class.forName(client.getAsString()).getConstructor().newInstance()).onInitializeClient();
			}
			// The resource load that follows: the core shaders are registered from the classpath's assets.
			CoreShaderRegistrationCallback.EVENT.invoker().registerShaders(
					new ShaderRegistrationContext(Scene.class.getClassLoader()::getResourceAsStream));
		} catch (ReflectiveOperationException | java.io.IOException error) {
			// Reflection and read failures stop the scene.
			throw new IllegalStateException("Cannot start the mod", error);
		}
	}

	/** Spawns an entity on the server and its copy, with the same id and UUID, on the client. */
	public <T extends class_1297> T spawn(Function<class_1937, T> factory, double x, double y, double z) {
		// The factory runs twice, once per world, so each side has its own instance.
		T entity = factory.apply(world);
		class_1297 copy = factory.apply(clientWorld);
		// The id and UUID are copied so that anything naming the entity by id finds the copy on
		// the client.
		copy.method_5838(entity.method_5628());
		copy.method_5826(entity.method_5667());
		place(entity, x, y, z, 0.0F, 0.0F);
		place(copy, x, y, z, 0.0F, 0.0F);
		// Entities are positioned before they are added to their worlds.
		world.method_8649(entity);
		clientWorld.method_8649(copy);
		return entity;
	}

	public void setBlock(class_2338 pos, class_2680 state) {
		world.method_8501(pos, state);
		clientWorld.method_8501(pos, state);
	}

	public void hold(class_1799 stack) {
		// The same stack instance goes to both players' main hands.
		player.method_6122(class_1268.field_5808, stack);
		clientPlayer.method_6122(class_1268.field_5808, stack);
	}

	public void look(float yaw, float pitch) {
		// Both players keep the server player's current position and take only the new yaw and
		// pitch.
		place(player, player.method_19538().field_1352, player.method_19538().field_1351, player.method_19538().field_1350, yaw, pitch);
		place(clientPlayer, player.method_19538().field_1352, player.method_19538().field_1351, player.method_19538().field_1350, yaw, pitch);
	}

	private static void place(class_1297 entity, double x, double y, double z, float yaw, float pitch) {
		entity.method_5814(x, y, z);
		entity.method_36456(yaw);
		entity.method_36457(pitch);
	}

	/** One mouse update, raw cursor pixels with up positive, as MouseMixin reports it. */
	public void mouse(double right, double up) {
		// The sign of the vertical part is flipped for the cursor: mouse(12, 3) adds (12, -3).
		client.field_1729.addCursorDelta(right, -up);
		// This runs MouseMixin's sampleMouseInput around the mouse update that turns the client
		// player.
		client.field_1729.method_1606();
		// The server player copies the client player's resulting yaw and pitch, so server-side
		// attacks follow the aim the mouse produced.
		place(player, player.method_19538().field_1352, player.method_19538().field_1351, player.method_19538().field_1350,
				clientPlayer.method_36454(), clientPlayer.method_36455());
	}

	/** The crosshair update, then a press of the attack button and the input handling that follows. */
	public void pressAttack() {
		// The crosshair is refreshed with tick delta 1 before the press, so the click acts on what
		// the current aim points at.
		client.field_1773.method_3190(1.0F);
		click();
	}

	/** A press of the attack button and the input handling that follows, on the crosshair target as it stands. */
	public void click() {
		// Button 0 in the client's window; press receives 1 for press and 0 for release.
		press(action -> client.field_1729.method_1601(client.method_22683().method_4490(), 0, action, 0));
	}

	/** The crosshair update, then a press of the attack key, which is bound to the keyboard's F key. */
	public void pressAttackKey() {
		client.field_1773.method_3190(1.0F);
		press(action -> client.field_1774.method_1466(client.method_22683().method_4490(), AttackKey.KEY, 0, action, 0));
	}

	private void press(IntConsumer attackButton) {
		// Press and release both land before input handling runs, so the handling sees one
		// completed press.
		attackButton.accept(1);
		attackButton.accept(0);
		// Client's override then runs the finishInputEvents handler after the game's handling.
		client.method_1508();
	}

	/** The server player's attack on the target with that attack damage. */
	public void hit(class_1309 target, float amount) {
		// The damage is set before the attack, so the attack uses this amount.
		player.attackDamage = amount;
		player.method_7324(target);
		// The client copy's health is set to the server's value, if the copy is living.
		if (clientWorld.method_8469(target.method_5628()) instanceof class_1309 copy) copy.method_6033(target.method_6032());
	}

	/**
	 * The server's answer to the client's START_DESTROY_BLOCK: the interaction manager's
	 * processBlockBreakingAction, with ServerPlayerInteractionManagerMixin's wraps. True when the
	 * block was broken.
	 */
	public boolean breakBlock(class_2338 pos) {
		class_2680 state = world.method_8320(pos);
		// Mining records the action before the super call, so stageGrassSwing can read it during
		// the break.
		player.field_13974.method_14263(pos, class_2846.class_2847.field_12968, class_2350.field_11036, 320, 0);
		// True when a different block stands there afterwards, whatever replaced it.
		return !world.method_8320(pos).method_27852(state.method_26204());
	}

	/** A server tick with its end event, then the client world's tick. */
	public void tick() {
		// The supplier always answers true.
		server.method_3748(() -> true);
		// Server entities tick after the server tick and before the end event, so handlers on that
		// event see this tick's entity state.
		for (class_1297 entity : world.method_18112()) entity.method_5773();
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
		// The client ticks before its entities and before the block copy.
		client.method_1574();
		for (class_1297 entity : clientWorld.method_18112()) entity.method_5773();
		// The blocks around the player reach the client, as block updates would.
		class_2338 feet = class_2338.method_49637(player.method_19538().field_1352, player.method_19538().field_1351,
				player.method_19538().field_1350);
		// The box runs from the feet minus (8, 4, 8) to the feet plus (8, 4, 8): 17 × 9 × 17 =
		// 2601 positions each tick. Blocks outside it stay as they were last set on the client.
		for (class_2338 pos : class_2338.method_10097(feet.method_10069(-8, -4, -8), feet.method_10069(8, 4, 8))) {
			clientWorld.method_8501(pos, world.method_8320(pos));
		}
		// The client world's end event comes last, after the block copy, so its handlers see
		// blocks that match the server.
		ClientTickEvents.END_WORLD_TICK.invoker().onEndTick(clientWorld);
	}

	/**
	 * One world frame: the projection of the field of view and the camera's turn on the matrix stack,
	 * then the render events around the entity pass, each entity through the dispatcher.
	 */
	public Frame frame() {
		// The world pass draws into the main framebuffer, as the game binds it.
		client.method_1522().method_1235(true);
		// The camera is the renderer's own, moved to the client player's eye position.
		class_4184 camera = client.field_1773.method_19418();
		camera.setPos(clientPlayer.method_33571());
		// The projection uses the fov at tick delta 1 through the invoker that Picking implements.
		RenderSystem.setProjectionMatrix(client.field_1773.method_22973(
				((GameRendererFovInvoker) client.field_1773).galbeDex$getFov(camera, 1.0F, true)));
		class_4587 matrices = new class_4587();
		// Pitch is applied before yaw plus 180, so yaw 0 turns the stack by 180 degrees about Y.
		matrices.method_22907(new Quaternionf().rotationX((float) Math.toRadians(clientPlayer.method_36455())));
		matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(clientPlayer.method_36454() + 180.0F)));
		// A fresh Frame on every call, so its vertex counts cover only this frame.
		Frame frame = new Frame();
		WorldRenderContext context = new WorldRenderContextImpl(clientWorld, camera, matrices, frame, 1.0F);
		WorldRenderEvents.START.invoker().onStart(context);
		WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(context);
		class_898 dispatcher = client.method_1561();
		for (class_1297 entity : clientWorld.method_18112()) {
			// The client player itself is not drawn.
			if (entity == clientPlayer) continue;
			// Entities are drawn at their offset from the camera, not at world coordinates.
			class_243 at = entity.method_19538().method_1020(camera.method_19326());
			dispatcher.method_3954(entity, at.field_1352, at.field_1351, at.field_1350, entity.method_36454(), 1.0F, matrices,
					frame, dispatcher.method_23839(entity, 1.0F));
		}
		// The remaining events follow the entity pass in the order after-entities, last, end.
		WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
		WorldRenderEvents.LAST.invoker().onLast(context);
		WorldRenderEvents.END.invoker().onEnd(context);
		return frame;
	}

	/** The HUD pass. */
	public class_332 hud() {
		// A new draw context for each HUD pass, drawn at tick delta 1.
		class_332 drawContext = new class_332(client);
		HudRenderCallback.EVENT.invoker().onHudRender(drawContext, 1.0F);
		return drawContext;
	}

	/** The frame's consumers: what each render layer was given. */
	public static final class Frame implements class_4597 {
		/**
		 * A LinkedHashMap keeps layers in the order they were first requested.
		 */
		public final Map<class_1921, class_287> layers = new LinkedHashMap<>();

		@Override
		public class_4588 getBuffer(class_1921 layer) {
			// Each layer gets one buffer, begun once with that layer's draw mode and vertex
			// format; later requests for the layer reuse it.
			return layers.computeIfAbsent(layer, ignored -> {
				class_287 buffer = new class_287(256);
				buffer.method_1328(layer.method_23033(), layer.method_23031());
				return buffer;
			});
		}

		public int vertices(class_1921 layer) {
			class_287 buffer = layers.get(layer);
			// A layer that was never requested counts 0 vertices.
			return buffer == null ? 0 : buffer.vertices().size();
		}
	}

	/** The client with MinecraftClientMixin's handlers where the game calls them; its attacks reach the server. */
	class Client extends class_310 {
		/**
		 * One dispatcher per client, returned on every call, so every render goes through the same
		 * handler instance.
		 */
		private final class_898 dispatcher = Mixins.apply(Rendering.class, "dev.galbedex.client.mixin.EntityRenderDispatcherMixin");

		@Override
		public class_898 method_1561() {
			return dispatcher;
		}

		@Override
		public void method_1508() {
			// The handler runs after the game's input handling, with a callback that cannot be
			// cancelled.
			super.method_1508();
			Mixins.call(this, "galbeDex$finishInputEvents", new CallbackInfo("handleInputEvents", false));
		}

		@Override
		protected boolean doAttack() {
			// The original calls method_1536, which is overridden below, so the chain runs
			// deferPartialFlick, then requireBladeOnAttack, then the game's attack.
			Operation<Boolean> original = arguments -> ((Client) arguments[0]).method_1536();
			// this is passed first as the receiver of the wrapped call.
			return Mixins.call(this, "galbeDex$deferPartialFlick", this, original);
		}

		@Override
		protected boolean method_1536() {
			Operation<Boolean> original = arguments -> super.method_1536();
			return Mixins.call(this, "galbeDex$requireBladeOnAttack", original);
		}

		@Override
		public void method_1583() {
			Operation<Void> original = arguments -> {
				super.method_1583();
				return null;
			};
			// Both block-target methods go through the same handler, each with its own original.
			Mixins.call(this, "galbeDex$useOriginalBlockTarget", original);
		}

		@Override
		public void method_1511() {
			Operation<Void> original = arguments -> {
				super.method_1511();
				return null;
			};
			Mixins.call(this, "galbeDex$useOriginalBlockTarget", original);
		}

		/** The interaction manager's attack with the Fabric API's callback, then the server player's attack. */
		@Override
		protected void attackEntity(class_1297 target) {
			// The crosshair target is cast to the entity-hit form, so this path expects the picked
			// target to be an entity.
			class_1269 result = AttackEntityCallback.EVENT.invoker().interact(field_1724, field_1687, class_1268.field_5808,
					target, (class_3966) field_1765);
			// Only that one callback result carries the attack on, and only when the server world
			// holds a living entity with the target's id; world is the enclosing Scene's server
			// world.
			if (result == class_1269.field_5811 && world.method_8469(target.method_5628()) instanceof class_1309 living) {
				// Every client attack that gets through deals 6 damage.
				hit(living, 6.0F);
			}
		}

		@Override
		protected void attackBlock(class_2338 pos, class_2350 side) {
			class_1269 result = AttackBlockCallback.EVENT.invoker().interact(field_1724, field_1687, class_1268.field_5808, pos, side);
			// Blocks follow the same pattern: the callback result decides whether the server's
			// break runs.
			if (result == class_1269.field_5811) breakBlock(pos);
		}
	}

	/** The server player with PlayerEntityMixin's wrap of the damage call in attack; the sweeping flag is its @Local. */
	static class Player extends class_3222 {
		Player(MinecraftServer server, class_3218 world) {
			super(server, world);
		}

		@Override
		protected boolean damage(class_1297 target, class_1282 source, float amount) {
			// The ref reads and writes the inherited sweeping field directly, so a handler that
			// sets it changes the player's own flag.
			LocalBooleanRef sweep = new LocalBooleanRef() {
				@Override
				public boolean get() {
					return sweeping;
				}

				@Override
				public void set(boolean value) {
					sweeping = value;
				}
			};
			// DAMAGE stands as the original that the handler may call or skip.
			return Mixins.call(this, "galbeDex$sliceMelee", target, source, amount, DAMAGE, sweep);
		}
	}

	/** The entity render dispatcher with EntityRenderDispatcherMixin's two handlers. */
	static class Rendering extends class_898 {
		@Override
		public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
				class_4587 matrices, class_4597 consumers, int light) {
			// The callback can be cancelled; if the handler cancels it, the game's render is
			// skipped.
			CallbackInfo callback = new CallbackInfo("render", true);
			Mixins.call(this, "galbeDex$replaceEntityRender", entity, x, y, z, yaw, tickDelta, matrices, consumers, light, callback);
			if (!callback.isCancelled()) super.method_3954(entity, x, y, z, yaw, tickDelta, matrices, consumers, light);
		}

		@Override
		@SuppressWarnings("unchecked")
		protected <E extends class_1297> void render(class_897<? super E> renderer, E entity, float yaw, float tickDelta,
				class_4587 matrices, class_4597 consumers, int light) {
			// The original unpacks its arguments in the handler's order: renderer, entity, yaw,
			// tick delta, matrices, consumers, light.
			Operation<Void> original = arguments -> {
				((class_897<class_1297>) arguments[0]).method_3936((class_1297) arguments[1], (float) arguments[2],
						(float) arguments[3], (class_4587) arguments[4], (class_4597) arguments[5], (int) arguments[6]);
				return null;
			};
			Mixins.call(this, "galbeDex$renderWounds", renderer, entity, yaw, tickDelta, matrices, consumers, light, original);
		}
	}

	/** The keyboard with KeyboardMixin's wrap of onKey. */
	static class Typing extends class_309 {
		Typing(class_310 client) {
			super(client);
		}

		@Override
		public void method_1466(long window, int key, int scanCode, int action, int modifiers) {
			// The original forwards all five onKey arguments unchanged to the keyboard's own
			// handling.
			Operation<Void> original = arguments -> {
				super.method_1466((long) arguments[0], (int) arguments[1], (int) arguments[2], (int) arguments[3], (int) arguments[4]);
				return null;
			};
			Mixins.call(this, "galbeDex$captureAttackKey", window, key, scanCode, action, modifiers, original);
		}
	}

	/** The mouse with MouseMixin's two handlers run around its methods. */
	static class Mousing extends class_312 {
		Mousing(class_310 client) {
			super(client);
		}

		@Override
		public void method_1606() {
			Operation<Void> original = arguments -> {
				super.method_1606();
				return null;
			};
			// The handler wraps the whole cursor update and decides when the original runs.
			Mixins.call(this, "galbeDex$sampleMouseInput", original);
		}

		@Override
		public void method_1601(long window, int button, int action, int mods) {
			Operation<Void> original = arguments -> {
				super.method_1601((long) arguments[0], (int) arguments[1], (int) arguments[2], (int) arguments[3]);
				return null;
			};
			// The button handler receives the raw window, button, action and mods along with the
			// original.
			Mixins.call(this, "galbeDex$captureAttackButton", window, button, action, mods, original);
		}
	}

	/** The game renderer with LocalPlayerPickMixin's two handlers run where the applied mixin calls them. */
	static class Picking extends class_757 implements GameRendererFovInvoker {
		/**
		 * firstGrass and blockRange are created anew in each target update, before the super call
		 * that runs raycast. pickThroughGrass and preferLivingTarget therefore share one pair per
		 * update, and nothing carries over from the previous update.
		 */
		private Mixins.Ref<class_3965> firstGrass;
		private Mixins.DoubleRef blockRange;

		Picking(class_310 client) {
			super(client);
		}

		@Override
		public void method_3190(float tickDelta) {
			firstGrass = new Mixins.Ref<>();
			blockRange = new Mixins.DoubleRef();
			super.method_3190(tickDelta);
			// preferLivingTarget runs after the game's targeting, with a callback that cannot be
			// cancelled.
			Mixins.call(this, "galbeDex$preferLivingTarget", tickDelta, new CallbackInfo("updateTargetedEntity", false),
					firstGrass, blockRange);
		}

		@Override
		protected class_239 raycast(class_1297 viewer, double range, float tickDelta, boolean fluids) {
			// The original forwards to the game's raycast with the same four arguments.
			Operation<class_239> original = arguments -> super.raycast((class_1297) arguments[0], (double) arguments[1],
					(float) arguments[2], (boolean) arguments[3]);
			return Mixins.call(this, "galbeDex$pickThroughGrass", viewer, range, tickDelta, fluids, original,
					firstGrass, blockRange);
		}

		@Override
		public double galbeDex$getFov(class_4184 camera, float tickDelta, boolean changingFov) {
			// Exposes the protected fov method through the invoker interface that frame uses.
			return method_3196(camera, tickDelta, changingFov);
		}
	}

	/** The server player's interaction manager with ServerPlayerInteractionManagerMixin's four wraps. */
	static class Mining extends class_3225 {
		private class_2846.class_2847 action;

		Mining(class_3222 player) {
			super(player);
		}

		@Override
		public void method_14263(class_2338 pos, class_2846.class_2847 action, class_2350 direction, int worldHeight, int sequence) {
			// The action is stored before the super call, because finishMining runs inside it and
			// passes the action to its handler.
			this.action = action;
			super.method_14263(pos, action, direction, worldHeight, sequence);
		}

		@Override
		protected float calcBlockBreakingDelta(class_2680 state, class_2338 pos) {
			Operation<Float> original = arguments -> ((class_2680) arguments[0]).method_26165((class_1657) arguments[1],
					(class_1922) arguments[2], (class_2338) arguments[3]);
			// The player and the player's world are passed alongside the state and position, as
			// the wrapped call takes them.
			return Mixins.call(this, "galbeDex$cutGrassOnAttack", state, field_14008, field_14008.method_37908(), pos, original);
		}

		@Override
		protected void finishMining(class_2338 pos, int sequence, String reason) {
			Operation<Void> original = arguments -> {
				((class_3225) arguments[0]).method_21717((class_2338) arguments[1], (int) arguments[2], (String) arguments[3]);
				return null;
			};
			// The instance is passed first as the receiver, and the action recorded in
			// method_14263 is passed last.
			Mixins.call(this, "galbeDex$stageGrassSwing", this, pos, sequence, reason, original, action);
		}

		@Override
		protected boolean tryBreakBlock(class_2338 pos) {
			Operation<Boolean> original = arguments -> ((class_3225) arguments[0]).method_14266((class_2338) arguments[1]);
			// The original breaks the block through the manager itself.
			return Mixins.call(this, "galbeDex$publishGrassCut", this, pos, original);
		}

		@Override
		protected boolean canMine(class_1792 item, class_2680 state, class_2338 pos) {
			Operation<Boolean> original = arguments -> ((class_1792) arguments[0]).method_7885((class_2680) arguments[1],
					(class_1937) arguments[2], (class_2338) arguments[3], (class_1657) arguments[4]);
			// The item, state, world, position and player are passed in the order the wrapped call
			// takes them.
			return Mixins.call(this, "galbeDex$allowCreativeSwordGrass", item, state, field_14008.method_51469(), pos,
					field_14008, original);
		}
	}

	/** The attack key as KeyBindingAccessor sees it once the accessor mixin is applied. */
	static final class AttackKey extends class_304 implements KeyBindingAccessor {
		/** GLFW's F key. */
		static final int KEY = 70;

		AttackKey() {
			super("key.attack", KEY, "key.categories.gameplay");
		}

		@Override
		public int galbeDex$getTimesPressed() {
			// The accessor returns the binding's own press counter.
			return field_1661;
		}
	}
}
