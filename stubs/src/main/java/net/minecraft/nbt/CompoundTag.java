// Stand-in for the game (Minecraft).
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC =
            Codec.of(NbtOps.INSTANCE::toJava, value -> (CompoundTag) NbtOps.INSTANCE.fromJava(value));
    final Map<String, Tag> entries = new LinkedHashMap<>();

    public Tag get(String key) {
        return entries.get(key);
    }

    public Tag put(String key, Tag tag) {
        return entries.put(key, tag);
    }

    public void putString(String key, String value) {
        put(key, new ValueTag(value));
    }

    public void putDouble(String key, double value) {
        put(key, new ValueTag(value));
    }

    public void putInt(String key, int value) {
        put(key, new ValueTag(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, new ValueTag((byte) (value ? 1 : 0)));
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        put(key, codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow());
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        return Optional.ofNullable(get(key)).flatMap(tag -> codec.parse(NbtOps.INSTANCE, tag).result());
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag getListOrEmpty(String key) {
        return get(key) instanceof ListTag tag ? tag : new ListTag();
    }

    public Optional<String> getString(String key) {
        return get(key) instanceof ValueTag tag && tag.value() instanceof String text ? Optional.of(text) : Optional.empty();
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return get(key) instanceof ValueTag tag && tag.value() instanceof Number number ? number.doubleValue() : fallback;
    }

    public int getIntOr(String key, int fallback) {
        return get(key) instanceof ValueTag tag && tag.value() instanceof Number number ? number.intValue() : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return get(key) instanceof ValueTag tag && tag.value() instanceof Number number ? number.byteValue() != 0 : fallback;
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (var entry : entries.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(0);
    }

    /**
     * No depth or size accounting is done here, unlike the game's reader.
     */
    static CompoundTag read(DataInput input) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte type; (type = input.readByte()) != 0; ) {
            String key = input.readUTF();
            tag.put(key, Tag.read(type, input));
        }
        return tag;
    }
}
