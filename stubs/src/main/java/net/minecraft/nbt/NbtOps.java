// Stand-in for the game (Minecraft).
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    @Override
    public Object toJava(Tag tag) {
        if (tag instanceof ListTag list) return list.items.stream().map(this::toJava).toList();
        if (!(tag instanceof CompoundTag compound)) return ((ValueTag) tag).value();
        Map<String, Object> map = new LinkedHashMap<>();
        compound.entries.forEach((key, value) -> map.put(key, toJava(value)));
        return map;
    }

    @Override
    public Tag fromJava(Object value) {
        if (value instanceof Boolean flag) return new ValueTag((byte) (flag ? 1 : 0));
        // Every other number, long and float included, becomes a double tag; the game's NbtOps
        // keeps long, float and short tags.
        if (value instanceof Number number && !(value instanceof Integer || value instanceof Byte)) {
            return new ValueTag(number.doubleValue());
        }
        if (value instanceof List<?> items) {
            ListTag list = new ListTag();
            items.forEach(item -> list.add(fromJava(item)));
            return list;
        }
        if (!(value instanceof Map<?, ?> map)) return new ValueTag(value);
        CompoundTag compound = new CompoundTag();
        map.forEach((key, item) -> compound.put((String) key, fromJava(item)));
        return compound;
    }
}
