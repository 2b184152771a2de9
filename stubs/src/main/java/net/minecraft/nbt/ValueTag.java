// Stand-in for the game (Minecraft).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A byte, int, double or string tag. */
public record ValueTag(Object value) implements Tag {
    @Override
    public byte getId() {
        return (byte) (value instanceof Byte ? 1 : value instanceof Integer ? 3 : value instanceof Double ? 6 : 8);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        switch (getId()) {
            case 1 -> output.writeByte((Byte) value);
            case 3 -> output.writeInt((Integer) value);
            case 6 -> output.writeDouble((Double) value);
            default -> output.writeUTF((String) value);
        }
    }
}
