package host;

import com.llamalad7.mixinextras.sugar.ref.LocalDoubleRef;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * The host's way to run a mixin's handlers as written, where the mixin cannot be applied: an
 * instance of the mixin class, through a subclass defined at run time in its package, with its
 * shadowed fields set from the target, and its private handlers called with what the applied mixin would pass.
 */
final class Mixins {
	private static final ClassValue<Class<?>> HOSTED = new ClassValue<>() {
		@Override
		protected Class<?> computeValue(Class<?> mixin) {
			String name = Type.getInternalName(mixin);
			ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
			writer.visit(Opcodes.V17, Opcodes.ACC_FINAL | Opcodes.ACC_SYNTHETIC, name + "$Hosted", null, name, null);
			MethodVisitor init = writer.visitMethod(0, "<init>", "()V", null, null);
			init.visitCode();
			init.visitVarInsn(Opcodes.ALOAD, 0);
			init.visitMethodInsn(Opcodes.INVOKESPECIAL, name, "<init>", "()V", false);
			init.visitInsn(Opcodes.RETURN);
			init.visitMaxs(0, 0);
			init.visitEnd();
			writer.visitEnd();
			try {
				return MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray());
			} catch (IllegalAccessException error) {
				throw new IllegalStateException(error);
			}
		}
	};

	private Mixins() {
	}

	/** A new instance of the mixin class named. */
	static Object create(String mixin) {
		try {
			var constructor = HOSTED.get(Class.forName(mixin)).getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException error) {
			throw new IllegalStateException("Cannot host " + mixin, error);
		}
	}

	/** Sets the mixin's shadowed field to the target's value. */
	static void shadow(Object mixin, String field, Object value) {
		try {
			Field shadow = mixin.getClass().getSuperclass().getDeclaredField(field);
			shadow.setAccessible(true);
			shadow.set(mixin, value);
		} catch (ReflectiveOperationException error) {
			throw new IllegalStateException(error);
		}
	}

	/** Calls the mixin's handler of that name, as the applied mixin's injected call would. */
	@SuppressWarnings("unchecked")
	static <T> T call(Object mixin, String handler, Object... arguments) {
		for (Method method : mixin.getClass().getSuperclass().getDeclaredMethods()) {
			if (!method.getName().equals(handler)) continue;
			method.setAccessible(true);
			try {
				return (T) method.invoke(mixin, arguments);
			} catch (InvocationTargetException error) {
				if (error.getCause() instanceof RuntimeException runtime) throw runtime;
				if (error.getCause() instanceof Error fatal) throw fatal;
				throw new IllegalStateException(error.getCause());
			} catch (IllegalAccessException error) {
				throw new IllegalStateException(error);
			}
		}
		throw new IllegalArgumentException("No handler " + handler + " in " + mixin.getClass().getSuperclass());
	}

	/** A shared local, as @Share hands it to each handler of one call of the target method. */
	static final class Ref<T> implements LocalRef<T> {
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
