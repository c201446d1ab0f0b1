// Stand-in for Forge's events of this name (not the real loader): posted on the mod bus while the
// client bakes its models. Called members only.
package net.minecraftforge.client.event;

import net.minecraft.client.resources.model.ModelBakery;

public abstract class ModelEvent {
    /** After baking, before the results are used: listeners may replace models in the maps. */
    public static class ModifyBakingResult extends ModelEvent {
        private final ModelBakery.BakingResult results;

        public ModifyBakingResult(ModelBakery.BakingResult results) {
            this.results = results;
        }

        public ModelBakery.BakingResult getResults() {
            return results;
        }
    }
}
