// Stand-in for the Fabric Loader's ModInitializer; not Fabric's code.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
