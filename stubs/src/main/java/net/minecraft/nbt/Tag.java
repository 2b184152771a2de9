// Stand-in for the game (Minecraft).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** One NBT value, written in the binary NBT form. */
public interface Tag {
    byte getId();

    void write(DataOutput output) throws IOException;

    static Tag read(byte id, DataInput input) throws IOException {
        // Short, long, float and array tags, which the game reads, throw here.
        return switch (id) {
            case 1 -> new ValueTag(input.readByte());
            case 3 -> new ValueTag(input.readInt());
            case 6 -> new ValueTag(input.readDouble());
            case 8 -> new ValueTag(input.readUTF());
            case 9 -> ListTag.read(input);
            case 10 -> CompoundTag.read(input);
            default -> throw new IOException("Unknown NBT tag type " + id);
        };
    }
}
