// Stand-in for the Fabric API's WorldRenderContext; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

public interface WorldRenderContext {
	class_638 world();

	class_4184 camera();

	class_4587 matrixStack();

	@Nullable
	class_4597 consumers();

	float tickDelta();
}
