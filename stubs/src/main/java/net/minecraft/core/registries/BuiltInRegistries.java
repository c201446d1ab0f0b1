// Stand-in for the game's class of this name (not the real game): the game's registries the mod
// reads. Called members only.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(net.minecraft.world.level.block.Blocks.AIR);
    public static final Registry<Item> ITEM = new Registry<>();

    private BuiltInRegistries() {
    }
}
