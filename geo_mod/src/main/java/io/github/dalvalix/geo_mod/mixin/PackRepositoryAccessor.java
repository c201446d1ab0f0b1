package io.github.dalvalix.geo_mod.mixin;

import java.util.Set;

import net.minecraft.class_3283;
import net.minecraft.class_3285;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for Minecraft's private pack source set.
 */
@Mixin(class_3283.class)
public interface PackRepositoryAccessor {

    /**
     * Returns Minecraft's private pack source set.
     *
     * @return source set
     */
    @Accessor("field_14227")
    Set<class_3285> geo_mod$getSources();

    /**
     * Replaces Minecraft's private pack source set.
     *
     * @param sources replacement source set
     */
    @Accessor("field_14227")
    @Mutable
    void geo_mod$setSources(Set<class_3285> sources);
}
