/*
 * Registers an item tooltip listener that appends translated lines only to stacks that
 * SwordPractice.supports accepts. It adds the motion and attack lines while class_437.method_25442
 * is true, and otherwise a single hint line.
 */
package dev.galbedex.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Adds sword practice hints to supported items' tooltips; holding shift shows the full text.
 */
@Environment(EnvType.CLIENT)
final class SwordPracticeTooltip {
   private SwordPracticeTooltip() {
   }

   /**
    * Each call registers another listener, so calling this more than once would duplicate the
    * lines.
    */
   static void register() {
      ItemTooltipCallback.EVENT.register((stack, context, lines) -> {
         if (!SwordPractice.supports(stack)) {
            return;
         }
         if (class_437.method_25442()) {
            lines.add(class_2561.method_43471("tooltip.arc_slice.sword.motion")
                  .method_27692(class_124.field_1080));
            lines.add(class_2561.method_43471("tooltip.arc_slice.sword.attack")
                  .method_27692(class_124.field_1080));
         } else {
            lines.add(class_2561.method_43471("tooltip.arc_slice.sword.hint")
                  .method_27692(class_124.field_1080));
         }
      });
   }
}
