/*
 * Resolves a method named assistedHit that takes the client, once at class load and only when the
 * arc_slice_limbs mod is loaded. available then reports whether it currently returns an entity hit
 * on a living entity that is alive. Any reflection or linkage failure, at lookup or at call time,
 * yields false.
 */
package dev.galbedex.client;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_3966;

@Environment(EnvType.CLIENT)
final class AssistedCutTarget {
   /**
    * Null when the mod is absent or the lookup failed; available then always returns false.
    */
   private static final Method LIMB_AIM = findLimbAim();

   private AssistedCutTarget() {
   }

   /**
    * Uses the Limbs add-on's assisted target when it is installed.
    */
   static boolean available(class_310 client) {
      if (LIMB_AIM == null) {
         return false;
      }
      try {
         return LIMB_AIM.invoke(null, client) instanceof class_3966 hit
               && hit.method_17782() instanceof class_1309 target && target.method_5805();
      } catch (ReflectiveOperationException | LinkageError ignored) {
         return false;
      }
   }

   private static Method findLimbAim() {
      if (!FabricLoader.getInstance().isModLoaded("arc_slice_limbs")) {
         return null;
      }
      try {
         Class<?> aim = Class.forName("dev.arcslicelimbs.client.LimbAim", false, AssistedCutTarget.class.getClassLoader());
         return aim.getMethod("assistedHit", class_310.class);
      } catch (ReflectiveOperationException | LinkageError ignored) {
         return null;
      }
   }
}
