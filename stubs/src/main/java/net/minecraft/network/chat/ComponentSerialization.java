// Stand-in for the game (Minecraft).
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;

/** Components as JSON: text or translate (with fallback and args), and extra for the siblings; a missing list reads as empty. */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = Codec.of(ComponentSerialization::write, ComponentSerialization::read);
    /**
     * The stream form is the JSON text as one UTF string capped at 262144 chars, where the game
     * sends components over the network as NBT.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buffer, component) -> buffer.writeUtf(JsonOps.INSTANCE.fromJava(write(component)).toString(), 262144),
            buffer -> read(JsonOps.INSTANCE.toJava(JsonParser.parseString(buffer.readUtf(262144)))));

    /**
     * Style is never written, so color and click or hover events are lost in a round trip, while
     * the game's codec keeps them.
     */
    private static Object write(Component component) {
        Map<String, Object> json = new LinkedHashMap<>();
        if (component.getContents() instanceof TranslatableContents translatable) {
            json.put("translate", translatable.getKey());
            json.put("fallback", translatable.fallback());
            List<Object> args = new ArrayList<>();
            for (Object arg : translatable.args()) args.add(arg instanceof Component c ? write(c) : String.valueOf(arg));
            json.put("with", args);
        } else {
            json.put("text", ((PlainTextContents) component.getContents()).text());
        }
        json.put("extra", component.getSiblings().stream().map(ComponentSerialization::write).toList());
        return json;
    }

    private static Component read(Object json) {
        if (json instanceof String text) return Component.literal(text);
        Map<?, ?> map = (Map<?, ?>) json;
        MutableComponent component = map.get("translate") instanceof String key
                ? Component.translatableWithFallback(key, (String) map.get("fallback"),
                        ((List<?>) Objects.requireNonNullElse(map.get("with"), List.of())).stream().map(arg -> arg instanceof Map<?, ?> ? read(arg) : arg).toArray())
                : Component.literal((String) map.get("text"));
        ((List<?>) Objects.requireNonNullElse(map.get("extra"), List.of())).forEach(sibling -> component.append(read(sibling)));
        return component;
    }
}
