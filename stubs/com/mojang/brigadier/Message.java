// Stand-in for Mojang Brigadier's Message (com.mojang.brigadier.Message); not the library's code.
package com.mojang.brigadier;

public interface Message {
	String getString();
}
