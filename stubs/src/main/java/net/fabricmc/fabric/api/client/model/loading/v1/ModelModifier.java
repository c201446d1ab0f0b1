// Stand-in for Fabric API's type of this name (not the real API): the model modifier kinds.
// Called members only.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.class_1087;
import net.minecraft.class_1091;

public final class ModelModifier {
    private ModelModifier() {
    }

    /** Runs on every model once it is baked; returns the model to use instead. */
    @FunctionalInterface
    public interface AfterBake {
        class_1087 modifyModelAfterBake(class_1087 model, Context context);

        interface Context {
            /** The top-level model's id (a block state or item model), or null for a dependency. */
            class_1091 topLevelId();
        }
    }
}
