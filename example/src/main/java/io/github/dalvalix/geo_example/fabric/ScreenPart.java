package io.github.dalvalix.geo_example.fabric;

import com.terraformersmc.modmenu.api.ModMenuApi;

import io.github.dalvalix.geo_example.GamePart;
import io.github.dalvalix.geo_example.Host;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_437;
import net.minecraft.class_638;
import org.lwjgl.glfw.GLFW;

/**
 * The screen steps of the Fabric game (intermediary names), played as a player would:
 * <pre>
 * key               a singleplayer level loaded, press G, one client tick
 * screen            open Mod Menu's list of mods, then the config screen from it
 * type TEXT         click the search box and type TEXT
 * click LABEL       click the widget, or else the drawn text, with this label (exact, else prefix)
 * slide LABEL POS   click the slider with this label at POS (0..1 along it)
 * close             press Escape
 * </pre>
 * After each step it prints the open screen, its shown widgets and the text it drew.
 */
public final class ScreenPart implements GamePart {
    @Override
    public void registerSteps(Host host, Map<String, Step> steps) {
        class_310 client = class_310.method_1551();
        steps.put("key", Step.of(0, (h, a) -> {
            if (client.field_1687 == null) {
                client.field_1687 = new class_638();
                client.server = new class_1132();
            }
            KeyBindingHelper.registered().stream().filter(mapping -> mapping.keyCode() == GLFW.GLFW_KEY_G).forEach(class_304::press);
            ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(client));
            print(client);
        }));
        steps.put("screen", Step.of(0, (h, a) -> {
            client.method_1507(new ModListScreen());
            ModMenuApi api = (ModMenuApi) h.entrypoints.get("modmenu").get(0);
            client.method_1507(api.getModConfigScreenFactory().create(client.field_1755));
            print(client);
        }));
        steps.put("type", Step.of(1, (h, a) -> {
            class_437 screen = open(client);
            class_339 box = screen.widgets().stream().filter(w -> w instanceof class_342 && w.field_22764).findFirst()
                    .orElseThrow(() -> new IllegalStateException("No search box shown"));
            click(screen, box.x() + 1, box.y() + 1);
            a.get(0).chars().forEach(c -> screen.method_25400((char) c, 0));
            print(client);
        }));
        steps.put("click", Step.of(1, (h, a) -> {
            class_437 screen = open(client);
            Optional<class_339> widget = find(screen.widgets().stream().filter(w -> w.field_22764).toList(),
                    w -> w.message().getString(), a.get(0));
            if (widget.isPresent()) {
                click(screen, widget.get().x() + widget.get().width() / 2.0, widget.get().y() + widget.get().height() / 2.0);
            } else {
                class_332.Drawn text = find(render(screen).drawn(), class_332.Drawn::text, a.get(0))
                        .orElseThrow(() -> new IllegalArgumentException("Nothing shown is labelled " + a.get(0)));
                click(screen, text.x() + 1, text.y() + 1);
            }
            print(client);
        }));
        steps.put("slide", Step.of(2, (h, a) -> {
            class_437 screen = open(client);
            class_339 slider = find(screen.widgets().stream().filter(w -> w instanceof class_357 && w.field_22764).toList(),
                    w -> w.message().getString(), a.get(0))
                    .orElseThrow(() -> new IllegalArgumentException("No slider labelled " + a.get(0)));
            double x = slider.x() + 4 + Double.parseDouble(a.get(1)) * (slider.width() - 8);
            click(screen, Math.max(slider.x(), Math.min(slider.x() + slider.width() - 1, x)), slider.y() + 1);
            print(client);
        }));
        steps.put("close", Step.of(0, (h, a) -> {
            open(client).method_25404(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            print(client);
        }));
    }

    /** Mod Menu's list of mods, the screen its "Configure" button is pressed on. */
    static final class ModListScreen extends class_437 {
        ModListScreen() {
            super(class_2561.method_43470("Mods"));
        }
    }

    private static void click(class_437 screen, double x, double y) {
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
    }

    private static class_437 open(class_310 client) {
        if (client.field_1755 == null) {
            throw new IllegalStateException("No screen is open");
        }
        return client.field_1755;
    }

    private static <T> Optional<T> find(List<T> items, Function<T, String> label, String wanted) {
        Optional<T> exact = items.stream().filter(item -> label.apply(item).equals(wanted)).findFirst();
        return exact.isPresent() ? exact : items.stream().filter(item -> label.apply(item).startsWith(wanted)).findFirst();
    }

    private static class_332 render(class_437 screen) {
        class_332 graphics = new class_332();
        screen.method_25394(graphics, -1, -1, 0.0F);
        return graphics;
    }

    private static void print(class_310 client) {
        class_437 screen = client.field_1755;
        System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName())
                + (client.method_1483().paused() ? " (sound paused)" : ""));
        if (screen == null || screen instanceof ModListScreen) {
            return;
        }
        for (class_339 widget : screen.widgets()) {
            if (widget.field_22764) {
                System.out.println("  widget " + kind(widget) + " \"" + widget.message().getString() + "\""
                        + (widget instanceof class_342 box ? " value \"" + box.value() + "\"" : "")
                        + (widget.field_22763 ? "" : " inactive") + (widget == screen.focused() ? " focused" : ""));
            }
        }
        System.out.println("  drew: " + render(screen).drawn().stream().map(class_332.Drawn::text).collect(Collectors.joining(" | ")));
    }

    /** The widget's kind by the game's class it is (the mod's sliders are its own subclasses). */
    private static String kind(class_339 widget) {
        return widget instanceof class_342 ? "EditBox" : widget instanceof class_357 ? "Slider" : "Button";
    }
}
