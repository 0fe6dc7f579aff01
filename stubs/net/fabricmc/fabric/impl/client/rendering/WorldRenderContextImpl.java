// Stand-in for the Fabric API's WorldRenderContextImpl; not Fabric's code. The host fills it for a frame.
package net.fabricmc.fabric.impl.client.rendering;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;

public record WorldRenderContextImpl(class_638 world, class_4184 camera, class_4587 matrixStack,
		class_4597 consumers, float tickDelta) implements WorldRenderContext {
}
