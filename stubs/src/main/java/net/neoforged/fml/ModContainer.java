// Stand-in for NeoForge FML's type of this name (not the real loader): a loaded mod, its file and
// the extension points it registered (such as its config screen factory).
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

public class ModContainer {
    private final String modId;
    private final IModFile file;
    private final Map<Class<?>, Object> extensions = new HashMap<>();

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

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }
}
