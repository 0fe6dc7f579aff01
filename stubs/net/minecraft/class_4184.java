// Stand-in for Minecraft 1.20.1's Camera (intermediary class_4184); not the game's code.
package net.minecraft;

/** Not ready until the host gives it a position. */
public class class_4184 {
	private class_243 pos = class_243.field_1353;
	private boolean ready;

	public class_243 method_19326() {
		return pos;
	}

	public boolean method_19332() {
		return ready;
	}

	/** Host setter: setPos also marks the camera ready. */
	public void setPos(class_243 pos) {
		this.pos = pos;
		this.ready = true;
	}
}
