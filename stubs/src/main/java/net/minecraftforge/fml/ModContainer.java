// Stand-in for Forge FML's type of this name (not the real loader): a loaded mod, its file and
// the extension points it registered (such as its config screen factory).
package net.minecraftforge.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public class ModContainer {
    private final String modId;
    private final IModFile file;
    private final Map<Class<?>, Supplier<?>> extensions = new HashMap<>();

    public ModContainer(String modId, IModFile file) {
        this.modId = modId;
        this.file = file;
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        IModFileInfo owningFile = () -> file;
        return new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public IModFileInfo getOwningFile() {
                return owningFile;
            }
        };
    }

    public <T> void registerExtensionPoint(Class<? extends T> point, Supplier<? extends T> extension) {
        extensions.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(extensions.get(point)).map(supplier -> point.cast(supplier.get()));
    }
}
