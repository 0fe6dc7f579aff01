/*
 * Gives SlashBlade cut entities a common way to report their roll value.
 */
package dev.galbedex.compat;

public interface SlashBladeCutSource {
	float galbeDex$roll();
}
