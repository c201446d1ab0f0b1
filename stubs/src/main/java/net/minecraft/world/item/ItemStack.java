// Stand-in for the game's class of this name (not the real game): a stack of an item. Called
// members only.
package net.minecraft.world.item;

public class ItemStack {
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    /** Empty when it holds no item. */
    public boolean isEmpty() {
        return item == null;
    }

    @Override
    public String toString() {
        Object id = item == null ? null : net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
        return id == null ? "empty" : id.toString();
    }
}
