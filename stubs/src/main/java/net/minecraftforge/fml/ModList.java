// Stand-in for the loader's type of this name (not the real loader): the mods the host loaded.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Optional;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public final class ModList {
    private static ModList instance;

    private final List<ModContainer> containers;

    private ModList(List<ModContainer> containers) {
        this.containers = List.copyOf(containers);
    }

    /** Host side: the mods found before any mod is constructed. */
    public static void setup(List<ModContainer> containers) {
        instance = new ModList(containers);
    }

    public static ModList get() {
        return instance;
    }

    public List<IModInfo> getMods() {
        return containers.stream().map(ModContainer::getModInfo).toList();
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return containers.stream().filter(container -> container.getModId().equals(modId)).findFirst();
    }

    public IModFileInfo getModFileById(String modId) {
        return getModContainerById(modId).map(container -> container.getModInfo().getOwningFile()).orElse(null);
    }
}
