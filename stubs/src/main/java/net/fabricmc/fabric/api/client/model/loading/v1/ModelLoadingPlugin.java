// Stand-in for Fabric API's type of this name (not the real API): plugins registered by mods, which
// the model loader initializes on each model load to collect their model modifiers.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ModelLoadingPlugin {
    static void register(ModelLoadingPlugin plugin) {
        RegisteredPlugins.PLUGINS.add(plugin);
    }

    /** Host side: the registered plugins, in order. */
    static List<ModelLoadingPlugin> registered() {
        return List.copyOf(RegisteredPlugins.PLUGINS);
    }

    void onInitializeModelLoader(Context pluginContext);

    /** What a plugin registers its modifiers on, for one model load. */
    interface Context {
        Event<ModelModifier.AfterBake> modifyModelAfterBake();
    }
}

final class RegisteredPlugins {
    static final List<ModelLoadingPlugin> PLUGINS = new CopyOnWriteArrayList<>();

    private RegisteredPlugins() {
    }
}
