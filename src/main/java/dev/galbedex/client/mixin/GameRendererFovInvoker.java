/*
 * Lets client-only code call class_757's getFov by casting an instance to this interface; Mixin
 * supplies the method body.
 */
package dev.galbedex.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public interface GameRendererFovInvoker {
    /**
     * Arguments and the double result pass straight through to getFov.
     */
    @Invoker("getFov")
    double galbeDex$getFov(class_4184 camera, float tickDelta, boolean changingFov);
}
