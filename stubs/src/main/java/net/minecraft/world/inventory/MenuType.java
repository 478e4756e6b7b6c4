// Stand-in for Minecraft 1.21.1: MenuType, written from what the mod calls (the mod registers none).
package net.minecraft.world.inventory;

/**
 * Empty here, unlike the game's MenuType, which creates menus.
 */
public class MenuType<T> {
}
