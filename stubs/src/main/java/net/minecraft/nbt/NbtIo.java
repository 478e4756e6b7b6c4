// Stand-in for Minecraft 1.21.1: NbtIo, the file form of a CompoundTag (this stand-in's own binary layout).
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Layout: a tag is its id byte then its payload; compounds are (id, name, payload)* ended by 0; lists are (count, tags). */
public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream os = Files.newOutputStream(tmp); DataOutputStream out = new DataOutputStream(os)) {
            writeTag(tag, out);
        }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    public static CompoundTag read(Path file) throws IOException {
        // A missing file throws NoSuchFileException here, while the real read returns null for it.
        try (InputStream is = Files.newInputStream(file); DataInputStream in = new DataInputStream(is)) {
            if (readTag(in) instanceof CompoundTag c) return c;
            throw new IOException("Not a compound tag: " + file);
        }
    }

    private static void writeTag(Tag tag, DataOutputStream out) throws IOException {
        out.writeByte(tag.getId());
        if (tag instanceof CompoundTag c) {
            for (String key : c.getAllKeys()) {
                Tag t = c.get(key);
                // Each entry is led by a true byte, not by its type id as in real NBT, and the
                // root has no name, so these files are not readable as standard NBT.
                out.writeBoolean(true);
                out.writeUTF(key);
                writeTag(t, out);
            }
            out.writeBoolean(false);
        } else if (tag instanceof ListTag l) {
            out.writeInt(l.size());
            for (int i = 0; i < l.size(); i++) writeTag(l.get(i), out);
        } else {
            ValueTag v = (ValueTag) tag;
            switch (v.id) {
                case Tag.TAG_BYTE -> out.writeByte((Byte) v.value);
                case Tag.TAG_INT -> out.writeInt((Integer) v.value);
                case Tag.TAG_LONG -> out.writeLong((Long) v.value);
                case Tag.TAG_FLOAT -> out.writeFloat((Float) v.value);
                case Tag.TAG_DOUBLE -> out.writeDouble((Double) v.value);
                case Tag.TAG_STRING -> out.writeUTF((String) v.value);
                case Tag.TAG_INT_ARRAY -> {
                    int[] a = (int[]) v.value;
                    out.writeInt(a.length);
                    for (int x : a) out.writeInt(x);
                }
                default -> throw new IOException("Unknown tag id " + v.id);
            }
        }
    }

    private static Tag readTag(DataInputStream in) throws IOException {
        byte id = in.readByte();
        switch (id) {
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = new CompoundTag();
                while (in.readBoolean()) {
                    String key = in.readUTF();
                    c.put(key, readTag(in));
                }
                return c;
            }
            case Tag.TAG_LIST -> {
                ListTag l = new ListTag();
                int n = in.readInt();
                for (int i = 0; i < n; i++) l.add(readTag(in));
                return l;
            }
            case Tag.TAG_BYTE -> { return new ValueTag(id, in.readByte()); }
            case Tag.TAG_INT -> { return new ValueTag(id, in.readInt()); }
            case Tag.TAG_LONG -> { return new ValueTag(id, in.readLong()); }
            case Tag.TAG_FLOAT -> { return new ValueTag(id, in.readFloat()); }
            case Tag.TAG_DOUBLE -> { return new ValueTag(id, in.readDouble()); }
            case Tag.TAG_STRING -> { return new ValueTag(id, in.readUTF()); }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new ValueTag(id, a);
            }
            default -> throw new IOException("Unknown tag id " + id);
        }
    }
}
