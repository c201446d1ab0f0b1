package io.github.dalvalix.geo_example.forge;

import io.github.dalvalix.geo_example.GamePart;
import io.github.dalvalix.geo_example.Host;
import io.github.dalvalix.geo_example.MojangResources;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.PackType;
import net.minecraftforge.event.AddPackFindersEvent;

/**
 * The game's resource side on Forge: registries and the game's packs before the mod starts, the
 * pack finder event for client resources on the mod bus, the first reload at start and the reload step.
 */
public final class ResourcePart implements GamePart {
    @Override
    public void beforeStart(Host host) {
        MojangResources.startGame(host);
    }

    @Override
    public void beforeClientSetup(Host host) {
        host.modBus.accept(new AddPackFindersEvent(PackType.CLIENT_RESOURCES,
                Minecraft.getInstance().getResourcePackRepository()::addSource));
    }

    @Override
    public void afterStart(Host host) {
        MojangResources.reload();
    }

    @Override
    public void registerSteps(Host host, Map<String, Step> steps) {
        steps.put("reload", Step.of(0, (h, arguments) -> MojangResources.print(MojangResources.reload())));
    }
}
