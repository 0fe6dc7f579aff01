// Stand-in for Minecraft 1.20.1's ThreadExecutor (intermediary class_1255); not the game's code.
package net.minecraft;

import java.util.concurrent.Executor;

// Single-threaded stand-in: every task runs at once on the calling thread.
public abstract class class_1255<R extends Runnable> implements Executor {
	@Override
	public void execute(Runnable task) {
		task.run();
	}

	// isOnThread
	public boolean method_18854() {
		return true;
	}
}
