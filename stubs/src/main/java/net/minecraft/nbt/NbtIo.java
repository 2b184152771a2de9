// Stand-in for the game (Minecraft).
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Gzip NBT files: a compound tag with an empty name at the root. */
public final class NbtIo {
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        // Compares the compressed file size with the quota; the game counts the uncompressed bytes
        // as it reads.
        if (Files.size(file) > accounter.quota()) throw new IOException("NBT file too large: " + file);
        try (var input = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            if (input.readByte() != 10) throw new IOException("Root tag must be a compound: " + file);
            input.readUTF();
            return CompoundTag.read(input);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (var output = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            output.writeByte(10);
            output.writeUTF("");
            tag.write(output);
        }
    }
}
