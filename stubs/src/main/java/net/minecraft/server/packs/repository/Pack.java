// Stand-in for the game's class of this name (not the real game): one pack a repository knows,
// with its id, title, source, place in the order and the way to open its files. Called members
// only (with the SRG names the Forge code calls).
package net.minecraft.server.packs.repository;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.flag.FeatureFlagSet;

public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final Metadata metadata;
    private final PackSelectionConfig selection;

    public Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata, PackSelectionConfig selection) {
        this.location = location;
        this.resources = resources;
        this.metadata = metadata;
        this.selection = selection;
    }

    /** SRG name of create (the 1.20.1 shape): the supplier gets the pack id. */
    public static Pack m_245512_(String id, Component title, boolean required, Function<String, PackResources> resources,
            Info info, PackType type, Position position, boolean fixedPosition, PackSource source) {
        ResourcesSupplier supplier = new ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo location) {
                return resources.apply(location.id());
            }

            @Override
            public PackResources openFull(PackLocationInfo location, Metadata metadata) {
                return resources.apply(location.id());
            }
        };
        return new Pack(new PackLocationInfo(id, title, source, Optional.empty()), supplier,
                new Metadata(info.description(), info.format()), new PackSelectionConfig(required, position, fixedPosition));
    }

    public PackLocationInfo location() {
        return location;
    }

    public String getId() {
        return location.id();
    }

    public Component getTitle() {
        return location.title();
    }

    public Component getDescription() {
        return metadata.description();
    }

    public PackSource getPackSource() {
        return location.source();
    }

    public boolean isRequired() {
        return selection.required();
    }

    public Position getDefaultPosition() {
        return selection.defaultPosition();
    }

    public boolean isFixedPosition() {
        return selection.fixedPosition();
    }

    /** Opens the pack's files (each call opens them anew). */
    public PackResources open() {
        return resources.openFull(location, metadata);
    }

    /** SRG names of open, getId, isRequired and getPackSource. */
    public PackResources m_10445_() {
        return open();
    }

    public String m_10446_() {
        return getId();
    }

    public boolean m_10449_() {
        return isRequired();
    }

    public PackSource m_10453_() {
        return getPackSource();
    }

    public enum Position {
        TOP,
        BOTTOM
    }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);

        PackResources openFull(PackLocationInfo location, Metadata metadata);
    }

    public record Metadata(Component description, int packFormat) {
    }

    /** The 1.20.1 pack info: description, pack format and requested features. */
    public record Info(Component description, int format, FeatureFlagSet requestedFeatures) {
    }
}
