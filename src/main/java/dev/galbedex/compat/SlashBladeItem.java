/*
 * Marker interface with no members; SlashBladeItemMixin adds it to the blade item class.
 */
package dev.galbedex.compat;

public interface SlashBladeItem {
}
