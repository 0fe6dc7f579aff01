// Stand-in for Minecraft 1.20.1's HeldItemRenderer (intermediary class_759); not the game's code.
package net.minecraft;

/** Draws a held item as a slim cuboid after the equip and swing transforms. */
public class class_759 {
	/** The stand-in's item shape: 1/8 block square, half a block long, pointing away (-z). */
	private static final class_238 ITEM_BOX = new class_238(-0.0625, -0.0625, -0.5, 0.0625, 0.0625, 0.0);
	protected final class_310 client;

	public class_759(class_310 client) {
		this.client = client;
	}

	/** renderFirstPersonItem */
	public void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress,
			class_1799 item, float equipProgress, class_4587 matrices, class_4597 vertexConsumers, int light) {
		class_1306 mainArm = player.method_6068();
		class_1306 arm = hand == class_1268.field_5808 ? mainArm
				: mainArm == class_1306.field_6183 ? class_1306.field_6182 : class_1306.field_6183;
		matrices.method_22903();
		if (!item.method_7960()) {
			method_3224(matrices, arm, equipProgress);
			method_3217(matrices, arm, swingProgress);
			class_4588 buffer = vertexConsumers.getBuffer(class_1921.method_23578(class_1723.field_21668));
			class_778.drawBox(buffer, matrices.method_23760(), ITEM_BOX, 255, 255, 255, 255, class_4608.field_21444, light);
		}
		matrices.method_22909();
	}

	/** applyEquipOffset: to the arm's side, lowered as the item is put away (equipProgress 0 = fully up). */
	public void method_3224(class_4587 matrices, class_1306 arm, float equipProgress) {
		float side = arm == class_1306.field_6183 ? 1.0F : -1.0F;
		matrices.method_46416(side * 0.56F, -0.52F - 0.6F * equipProgress, -0.72F);
	}

	/** applySwingOffset: tips the item down and inward, most at mid-swing. */
	public void method_3217(class_4587 matrices, class_1306 arm, float swingProgress) {
		float side = arm == class_1306.field_6183 ? 1.0F : -1.0F;
		float swing = class_3532.method_15374(class_3532.method_15355(swingProgress) * (float) Math.PI);
		matrices.method_22907(class_7833.field_40716.rotationDegrees(side * 20.0F * swing));
		matrices.method_22907(class_7833.field_40714.rotationDegrees(-80.0F * swing));
	}
}
