// Stand-in for the game (Minecraft).
package net.minecraft.client.sounds;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;

import org.slf4j.LoggerFactory;

/** Keeps what plays and what is stopped; an id that no loaded sounds.json defines is reported. */
public class SoundManager {
    private static final Set<Identifier> DEFINED = new HashSet<>();
    public final List<SimpleSoundInstance> played = new ArrayList<>();
    public final List<SimpleSoundInstance> stopped = new ArrayList<>();
    public final List<Identifier> unknown = new ArrayList<>();

    public static void define(String namespace, JsonObject sounds) {
        sounds.keySet().forEach(path -> DEFINED.add(Identifier.fromNamespaceAndPath(namespace, path)));
    }

    /**
     * Only records the instance and checks its id; unlike the game's sound manager, no sound is
     * heard.
     */
    public void play(SimpleSoundInstance sound) {
        played.add(sound);
        if (!DEFINED.contains(sound.sound.location())) {
            unknown.add(sound.sound.location());
            LoggerFactory.getLogger(SoundManager.class).warn("Unable to play unknown soundEvent: {}", sound.sound.location());
        }
    }

    public void stop(SimpleSoundInstance sound) {
        stopped.add(sound);
    }
}
