// Stand-in for the game's host (Minecraft).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.locale.Language;

/** The mod loader: reads fabric.mod.json, loads the mod's language and sounds, and runs its entry points. */
public final class Launcher {
    private static final Set<String> PROVIDED = Set.of("minecraft", "fabricloader", "fabric-api", "java");
    private static boolean launched;

    /** Once per JVM, as the game starts: the main entry points, then the client ones. */
    public static synchronized void launch() {
        if (launched) return;
        launched = true;
        JsonObject mod = read("fabric.mod.json");
        String id = mod.get("id").getAsString();
        // Checks ids only against a fixed set, ignoring version ranges, which Fabric Loader
        // checks.
        for (String dependency : mod.getAsJsonObject("depends").keySet()) {
            if (!PROVIDED.contains(dependency)) throw new IllegalStateException(id + " depends on missing " + dependency);
        }
        Language.load(read("assets/" + id + "/lang/en_us.json"));
        SoundManager.define(id, read("assets/" + id + "/sounds.json"));
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement entry : entrypoints.getAsJsonArray("main")) ((ModInitializer) create(entry)).onInitialize();
        for (JsonElement entry : entrypoints.getAsJsonArray("client")) ((ClientModInitializer) create(entry)).onInitializeClient();
    }

    private static Object create(JsonElement className) {
        try {
            // Needs a plain class name, where Fabric also takes field or method references and
            // entry objects.
            return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot create entry point " + className, ex);
        }
    }

    private static JsonObject read(String resource) {
        try (InputStream input = Launcher.class.getClassLoader().getResourceAsStream(resource)) {
            if (input == null) throw new IllegalStateException("Missing " + resource);
            return JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
