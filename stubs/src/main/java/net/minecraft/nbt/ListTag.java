// Stand-in for the game (Minecraft).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    final List<Tag> items = new ArrayList<>();

    public boolean add(Tag tag) {
        return items.add(tag);
    }

    public int size() {
        return items.size();
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return index < items.size() && items.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(items.isEmpty() ? 0 : items.get(0).getId());
        output.writeInt(items.size());
        for (Tag item : items) item.write(output);
    }

    /**
     * Unlike the game's reader, no byte quota or nesting depth is counted, so any count read runs
     * unchecked.
     */
    static ListTag read(DataInput input) throws IOException {
        ListTag list = new ListTag();
        byte type = input.readByte();
        for (int count = input.readInt(); count > 0; count--) list.add(Tag.read(type, input));
        return list;
    }
}
