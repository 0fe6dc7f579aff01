/*
 * Defines at run time a subclass of a target class that carries a mixin's compiled members, so the
 * mixin's handlers can be invoked on a real instance. apply reads the mixin's bytecode and renames
 * its self-references to the new class. It removes shadowed members, constructors and class
 * annotations, adds pass-through constructors matching the target's, defines the result in the
 * target's package, and caches it by name. It then builds an instance with the first constructor
 * that accepts the arguments. call finds a handler by name and invokes it. Ref and DoubleRef are
 * the mutable holders handed to handlers that take a shared local.
 */
package host;

import com.llamalad7.mixinextras.sugar.ref.LocalDoubleRef;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * The host's way to run a mixin's handlers as written, where the mixin cannot be applied: a
 * subclass of its target's class (a stand-in, or a host subclass of one that calls the handlers
 * where the game's injection points are), defined at run time in the target's package, that carries
 * the mixin's own members (handlers, their lambdas, unique members) with the mixin's name remapped to
 * it. Its shadowed members are left to the inherited ones, so the handlers read and call the target's.
 */
public final class Mixins {
	/**
	 * Descriptor form of the Shadow annotation, compared against each annotation node's desc.
	 */
	private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
	/**
	 * A class name can be defined only once per loader, so computeIfAbsent makes merge run at most
	 * once for each generated name.
	 */
	private static final Map<String, Class<?>> MERGED = new ConcurrentHashMap<>();

	private Mixins() {
	}

	/** A new instance of the target class with the mixin named applied, made with the target's constructor for these arguments. */
	public static <T> T apply(Class<T> target, String mixin, Object... arguments) {
		// Example: target host/Scene$Player with dev.galbedex.mixin.PlayerEntityMixin gives
		// host/Scene$Player$PlayerEntityMixin.
		String name = Type.getInternalName(target) + "$" + mixin.substring(mixin.lastIndexOf('.') + 1);
		try {
			// merge throws only unchecked exceptions, so its failures pass straight out of
			// computeIfAbsent.
			Class<?> merged = MERGED.computeIfAbsent(name, ignored -> merge(target, mixin, name));
			// The first declared constructor whose parameters accept the arguments is used;
			// getDeclaredConstructors returns no fixed order, so when two overloads both fit,
			// either can be chosen.
			for (Constructor<?> constructor : merged.getDeclaredConstructors()) {
				if (fits(constructor.getParameterTypes(), arguments)) return target.cast(constructor.newInstance(arguments));
			}
		} catch (ReflectiveOperationException error) {
			throw new IllegalStateException("Cannot apply " + mixin + " to " + target, error);
		}
		// Reached only when no constructor's parameter list accepts the arguments.
		throw new IllegalArgumentException("No constructor of " + target + " takes those arguments");
	}

	private static Class<?> merge(Class<?> target, String mixin, String name) {
		String mixinName = mixin.replace('.', '/');
		ClassNode merged = new ClassNode();
		// The class file is read as a resource through the loader that loaded Mixins.
		try (InputStream bytes = Mixins.class.getClassLoader().getResourceAsStream(mixinName + ".class")) {
			// Every reference to the mixin's name, including method owners inside its lambdas, is
			// rewritten to the new name, so the handlers' calls to their own members resolve in
			// the new class.
			new ClassReader(bytes).accept(new ClassRemapper(merged, new SimpleRemapper(mixinName, name)), 0);
		} catch (IOException error) {
			throw new UncheckedIOException(error);
		}
		merged.access = Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER | Opcodes.ACC_SYNTHETIC;
		// With the target as superclass, references to shadowed members, which are now owned by
		// the new name, resolve up to the inherited fields and methods.
		merged.superName = Type.getInternalName(target);
		merged.interfaces.clear();
		merged.visibleAnnotations = null;
		merged.invisibleAnnotations = null;
		// A shadow field left in place would hide the inherited field, and handlers would read
		// their own uninitialized copy instead of the target's.
		merged.fields.removeIf(field -> shadowed(field.visibleAnnotations) || shadowed(field.invisibleAnnotations));
		// The mixin's own constructors call its original superclass's constructor, which does not
		// match the new superclass, so they are dropped and replaced below.
		merged.methods.removeIf(method -> method.name.equals("<init>") || shadowed(method.visibleAnnotations)
				|| shadowed(method.invisibleAnnotations));
		// The target's constructors, each handing its arguments on.
		for (Constructor<?> constructor : target.getDeclaredConstructors()) {
			String descriptor = Type.getConstructorDescriptor(constructor);
			MethodNode init = new MethodNode(Opcodes.ACC_PUBLIC, "<init>", descriptor, null, null);
			init.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
			// Slot 0 holds this. long and double take two slots each, so a (long, int) constructor
			// loads from slots 1 and 3.
			int slot = 1;
			for (Type argument : Type.getArgumentTypes(descriptor)) {
				// getOpcode turns ILOAD into the load that fits the type, for example ALOAD for
				// references or DLOAD for double.
				init.instructions.add(new VarInsnNode(argument.getOpcode(Opcodes.ILOAD), slot));
				slot += argument.getSize();
			}
			init.instructions.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, merged.superName, "<init>", descriptor, false));
			init.instructions.add(new InsnNode(Opcodes.RETURN));
			merged.methods.add(init);
		}
		// Only stack and local sizes are computed. The copied methods keep the frames read from
		// the mixin, and the added constructors are straight-line code that needs no frames.
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		merged.accept(writer);
		try {
			// A private lookup in the target defines the class in the target's loader and package,
			// so the handlers can reach the target's package-private members.
			return MethodHandles.privateLookupIn(target, MethodHandles.lookup()).defineClass(writer.toByteArray());
		} catch (IllegalAccessException error) {
			throw new IllegalStateException(error);
		}
	}

	/**
	 * ASM leaves an annotation list null when a member has no annotations of that retention.
	 */
	private static boolean shadowed(List<AnnotationNode> annotations) {
		return annotations != null && annotations.stream().anyMatch(annotation -> annotation.desc.equals(SHADOW));
	}

	private static boolean fits(Class<?>[] parameters, Object[] arguments) {
		if (parameters.length != arguments.length) return false;
		for (int index = 0; index < parameters.length; index++) {
			// Parameter types are wrapped to their boxes so that boxed arguments match: a double
			// parameter accepts a Double. A null argument fits any parameter.
			Class<?> type = MethodType.methodType(parameters[index]).wrap().returnType();
			if (arguments[index] != null && !type.isInstance(arguments[index])) return false;
		}
		return true;
	}

	/**
	 * Calls the handler of that name, as the applied mixin's injected call would: on an instance made
	 * by apply, or, for a static handler, on the mixin class named.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T call(Object target, String handler, Object... arguments) {
		try {
			// A String target names the mixin class for a static handler; otherwise the instance's
			// class is the generated one, whose declared methods are exactly the mixin's copied
			// members plus the added constructors.
			Class<?> type = target instanceof String mixin ? Class.forName(mixin) : target.getClass();
			for (Method method : type.getDeclaredMethods()) {
				// The first declared method with the handler's name is invoked, whatever its
				// parameter list.
				if (!method.getName().equals(handler)) continue;
				// Handlers are commonly private, so access is opened before the call.
				method.setAccessible(true);
				return (T) method.invoke(target instanceof String ? null : target, arguments);
			}
			throw new IllegalArgumentException("No handler " + handler + " in " + type);
		} catch (InvocationTargetException error) {
			// The handler's own unchecked exceptions and errors reach the caller unwrapped; only
			// checked ones are wrapped.
			if (error.getCause() instanceof RuntimeException runtime) throw runtime;
			if (error.getCause() instanceof Error fatal) throw fatal;
			throw new IllegalStateException(error.getCause());
		} catch (ReflectiveOperationException error) {
			throw new IllegalStateException(error);
		}
	}

	/** A shared local, as @Share hands it to each handler of one call of the target method. */
	static final class Ref<T> implements LocalRef<T> {
		/**
		 * Null until a handler sets it.
		 */
		private T value;

		@Override
		public T get() {
			return value;
		}

		@Override
		public void set(T value) {
			this.value = value;
		}
	}

	/**
	 * The same holder for a double local, kept as a primitive; it starts at 0.0.
	 */
	static final class DoubleRef implements LocalDoubleRef {
		private double value;

		@Override
		public double get() {
			return value;
		}

		@Override
		public void set(double value) {
			this.value = value;
		}
	}
}
