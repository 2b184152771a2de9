// Stand-in for the game (Minecraft).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Saved data of a world, kept as data/<namespace>/<path>.dat in gzip NBT under "data". */
public class SavedDataStorage {
    private final Map<Identifier, SavedData> cache = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    private final Path folder;
    private final RegistryOps<Tag> ops;

    public SavedDataStorage(Path folder, RegistryAccess registries) {
        this.folder = folder;
        this.ops = registries.createSerializationContext(NbtOps.INSTANCE);
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        types.put(type.id(), type);
        return (T) cache.computeIfAbsent(type.id(), id -> load(type));
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        types.put(type.id(), type);
        cache.put(type.id(), data);
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) set(type, data = type.constructor().get());
        return data;
    }

    /**
     * Parses the file as it is; the game first upgrades it with the data fix type.
     */
    private <T extends SavedData> T load(SavedDataType<T> type) {
        Path file = file(type.id());
        if (!Files.isRegularFile(file)) return null;
        try {
            Tag data = NbtIo.readCompressed(file, NbtAccounter.create(104857600)).get("data");
            return type.codec().parse(ops, data).getOrThrow();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public void saveAll() {
        cache.forEach((id, data) -> {
            if (data == null || !data.isDirty()) return;
            // Writes only the data tag; the game also stores the data version beside it.
            CompoundTag root = new CompoundTag();
            root.put("data", encode(types.get(id), data));
            try {
                NbtIo.writeCompressed(root, file(id));
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            data.setDirty(false);
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> Tag encode(SavedDataType<T> type, SavedData data) {
        return type.codec().encodeStart(ops, (T) data).getOrThrow();
    }

    private Path file(Identifier id) {
        return folder.resolve(id.namespace()).resolve(id.getPath() + ".dat");
    }
}
