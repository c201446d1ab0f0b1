package io.github.dalvalix.geo_example;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import org.lwjgl.glfw.GLFW;

/**
 * The screen steps of the Forge and NeoForge game (Mojang names), played as a player would:
 * <pre>
 * key               a singleplayer level loaded, press G, one client tick
 * screen            open the config screen from the mods list, over the title screen
 * type TEXT         click the search box and type TEXT
 * click LABEL       click the widget, or else the drawn text, with this label (exact, else prefix)
 * slide LABEL POS   click the slider with this label at POS (0..1 along it)
 * close             press Escape
 * </pre>
 * After each step it prints the open screen, its shown widgets and the text it drew.
 */
public abstract class MojangScreenSteps implements GamePart {
    /** The key mappings the mod registered on the mod bus. */
    protected final List<KeyMapping> keyMappings = new ArrayList<>();

    /** The mods list's config button: the screen the mod's registered factory makes. */
    protected abstract Screen openFromModList(Minecraft client, Screen parent);

    /** One client tick's end, posted on the game bus. */
    protected abstract void tick(Host host);

    /** A left click (press and release) in the input form of this loader's game release. */
    protected abstract void click(Screen screen, double x, double y);

    protected abstract void pressKey(Screen screen, int key);

    @Override
    public void registerSteps(Host host, Map<String, Step> steps) {
        Minecraft client = Minecraft.getInstance();
        steps.put("key", Step.of(0, (h, a) -> {
            if (client.level == null) {
                client.setLevel(new ClientLevel());
                client.singleplayerServer = new IntegratedServer(false);
            }
            keyMappings.forEach(mapping -> mapping.click(GLFW.GLFW_KEY_G));
            tick(h);
            print(client);
        }));
        steps.put("screen", Step.of(0, (h, a) -> {
            if (client.screen == null) {
                client.setScreen(new TitleScreen());
            }
            client.setScreen(openFromModList(client, client.screen));
            print(client);
        }));
        steps.put("type", Step.of(1, (h, a) -> {
            Screen screen = open(client);
            AbstractWidget box = screen.widgets().stream().filter(w -> w instanceof EditBox && w.visible).findFirst()
                    .orElseThrow(() -> new IllegalStateException("No search box shown"));
            click(screen, box.getX() + 1, box.getY() + 1);
            a.get(0).chars().forEach(c -> screen.charTyped((char) c, 0));
            print(client);
        }));
        steps.put("click", Step.of(1, (h, a) -> {
            Screen screen = open(client);
            Optional<AbstractWidget> widget = find(screen.widgets().stream().filter(w -> w.visible).toList(),
                    w -> w.getMessage().getString(), a.get(0));
            if (widget.isPresent()) {
                click(screen, widget.get().getX() + widget.get().getWidth() / 2.0, widget.get().getY() + widget.get().getHeight() / 2.0);
            } else {
                GuiGraphics.Drawn text = find(render(screen).drawn(), GuiGraphics.Drawn::text, a.get(0))
                        .orElseThrow(() -> new IllegalArgumentException("Nothing shown is labelled " + a.get(0)));
                click(screen, text.x() + 1, text.y() + 1);
            }
            print(client);
        }));
        steps.put("slide", Step.of(2, (h, a) -> {
            Screen screen = open(client);
            AbstractWidget slider = find(screen.widgets().stream().filter(w -> w instanceof AbstractSliderButton && w.visible).toList(),
                    w -> w.getMessage().getString(), a.get(0))
                    .orElseThrow(() -> new IllegalArgumentException("No slider labelled " + a.get(0)));
            double x = slider.getX() + 4 + Double.parseDouble(a.get(1)) * (slider.getWidth() - 8);
            click(screen, Math.max(slider.getX(), Math.min(slider.getX() + slider.getWidth() - 1, x)), slider.getY() + 1);
            print(client);
        }));
        steps.put("close", Step.of(0, (h, a) -> {
            pressKey(open(client), GLFW.GLFW_KEY_ESCAPE);
            print(client);
        }));
    }

    private static Screen open(Minecraft client) {
        if (client.screen == null) {
            throw new IllegalStateException("No screen is open");
        }
        return client.screen;
    }

    private static <T> Optional<T> find(List<T> items, java.util.function.Function<T, String> label, String wanted) {
        Optional<T> exact = items.stream().filter(item -> label.apply(item).equals(wanted)).findFirst();
        return exact.isPresent() ? exact : items.stream().filter(item -> label.apply(item).startsWith(wanted)).findFirst();
    }

    private static GuiGraphics render(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, -1, -1, 0.0F);
        return graphics;
    }

    private static void print(Minecraft client) {
        Screen screen = client.screen;
        System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName())
                + (client.getSoundManager().paused() ? " (sound paused)" : ""));
        if (screen == null || screen instanceof TitleScreen) {
            return;
        }
        for (AbstractWidget widget : screen.widgets()) {
            if (widget.visible) {
                System.out.println("  widget " + widget.getClass().getSimpleName() + " \"" + widget.getMessage().getString() + "\""
                        + (widget instanceof EditBox box ? " value \"" + box.getValue() + "\"" : "")
                        + (widget.active ? "" : " inactive") + (widget == screen.focused() ? " focused" : ""));
            }
        }
        System.out.println("  drew: " + render(screen).drawn().stream().map(GuiGraphics.Drawn::text).collect(Collectors.joining(" | ")));
    }
}
