package dev.galbedex.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * A lookup that returns a vertex consumer for a given render type.
 */
interface SliceBufferSource {
    VertexConsumer getBuffer(RenderType type);
}
