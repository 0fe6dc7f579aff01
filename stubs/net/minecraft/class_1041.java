// Stand-in for Minecraft 1.20.1's Window (intermediary class_1041); not the game's code.
package net.minecraft;

public final class class_1041 {
	private final long handle;
	private int framebufferWidth;
	private int framebufferHeight;
	/**
	 * Fixed at 2.0 with no setter; the game sets it from the GUI scale option.
	 */
	private double scaleFactor = 2.0;

	public class_1041(long handle, int framebufferWidth, int framebufferHeight) {
		this.handle = handle;
		this.framebufferWidth = framebufferWidth;
		this.framebufferHeight = framebufferHeight;
	}

	public long method_4490() {
		return handle;
	}

	public int method_4486() {
		return (int) Math.ceil(framebufferWidth / scaleFactor);
	}

	public int method_4502() {
		return (int) Math.ceil(framebufferHeight / scaleFactor);
	}

	public double method_4495() {
		return scaleFactor;
	}

	public int getFramebufferWidth() {
		return framebufferWidth;
	}

	public int getFramebufferHeight() {
		return framebufferHeight;
	}
}
