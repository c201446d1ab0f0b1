package io.github.dalvalix.geo_example;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The example host. It does the loader's and the game's part against the stand-ins:
 * <pre>
 * java -jar geo-example.jar --loader fabric|forge|neoforge --game-dir DIR
 *      [--mods id,id] [--blocks ns:id,ns:id] [--dev] [steps...]
 * java -jar geo-example.jar --bootstrap JAR --mc-version V [--legacy | --forge]
 * </pre>
 */
public final class Main {
    /** The game's pieces for each loader, looked up as geo_example.&lt;loader&gt;.&lt;name&gt;. */
    private static final List<String> PARTS = List.of("ResourcePart", "RenderPart", "ScreenPart");

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.exit(run(args));
    }

    public static int run(String[] args) throws Exception {
        Map<String, String> options = new LinkedHashMap<>();
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--loader", "--game-dir", "--mods", "--blocks", "--bootstrap", "--mc-version" -> options.put(args[i], args[++i]);
                case "--dev", "--legacy", "--forge" -> options.put(args[i], "true");
                default -> steps.add(args[i]);
            }
        }
        if (options.containsKey("--bootstrap")) {
            String mode = options.containsKey("--legacy") ? "legacy" : options.containsKey("--forge") ? "forge" : "neoforge";
            return (int) Class.forName("io.github.dalvalix.geo_example.BootstrapHost")
                    .getMethod("run", Path.class, String.class, String.class)
                    .invoke(null, Path.of(options.get("--bootstrap")), options.get("--mc-version"), mode);
        }
        if (!options.containsKey("--loader") || !options.containsKey("--game-dir")) {
            System.err.println("usage: --loader fabric|forge|neoforge --game-dir DIR [--mods a,b] [--blocks ns:id] [--dev] [steps]"
                    + " | --bootstrap JAR --mc-version V [--legacy|--forge]");
            return 2;
        }
        Host host = new Host(options.get("--loader"), Path.of(options.get("--game-dir")).toAbsolutePath(),
                list(options.get("--mods")), list(options.get("--blocks")), options.containsKey("--dev"));
        start(host);
        runSteps(host, steps);
        return 0;
    }

    /** Starts the mod on the host's loader with every game piece that this example holds, then does the game's first reload. */
    public static void start(Host host) throws Exception {
        for (String name : PARTS) {
            try {
                host.parts.add((GamePart) Class.forName("io.github.dalvalix.geo_example." + host.loader + "." + name)
                        .getConstructor().newInstance());
            } catch (ClassNotFoundException absent) {
                // This loader has no such piece.
            }
        }
        Loaders.start(host);
        host.parts.forEach(part -> part.afterStart(host));
    }

    public static void runSteps(Host host, List<String> steps) throws Exception {
        Map<String, GamePart.Step> known = new LinkedHashMap<>();
        host.parts.forEach(part -> part.registerSteps(host, known));
        for (int i = 0; i < steps.size(); i++) {
            GamePart.Step step = known.get(steps.get(i));
            if (step == null) {
                throw new IllegalArgumentException("Unknown step: " + steps.get(i) + " (known: " + known.keySet() + ")");
            }
            List<String> arguments = steps.subList(i + 1, Math.min(steps.size(), i + 1 + step.arity()));
            System.out.println("> " + steps.get(i) + (arguments.isEmpty() ? "" : " " + String.join(" ", arguments)));
            step.run(host, List.copyOf(arguments));
            i += step.arity();
        }
    }

    private static List<String> list(String value) {
        return value == null || value.isBlank() ? List.of() : Arrays.asList(value.split(","));
    }
}
