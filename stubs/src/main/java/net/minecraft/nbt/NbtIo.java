// Stand-in for Minecraft's NBT file IO (the game is not available here): gzip'd binary (type id, name, payload) that reads back what it wrote.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    private static final int MAX_DEPTH = 512;
    private static final int MAX_LENGTH = 1 << 26;

    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            if (in.readByte() != 10) throw new IOException("Root tag of " + file + " is not a compound");
            readString(in);
            return (CompoundTag) read(in, (byte) 10, 0);
        }
    }

    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            out.writeByte(10);
            writeString(out, "");
            write(out, tag);
        }
    }

    private static void write(DataOutput out, Tag tag) throws IOException {
        if (tag instanceof NumericTag n) {
            switch (n.m_7060_()) {
                case 1 -> out.writeByte(n.value.byteValue());
                case 2 -> out.writeShort(n.value.shortValue());
                case 3 -> out.writeInt(n.value.intValue());
                case 4 -> out.writeLong(n.value.longValue());
                case 5 -> out.writeFloat(n.value.floatValue());
                default -> out.writeDouble(n.value.doubleValue());
            }
        } else if (tag instanceof StringTag s) {
            writeString(out, s.value);
        } else if (tag instanceof IntArrayTag a) {
            out.writeInt(a.value.length);
            for (int v : a.value) out.writeInt(v);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.m_7264_());
            out.writeInt(l.size());
            for (Tag element : l) write(out, element);
        } else if (tag instanceof CompoundTag c) {
            for (String key : c.m_128431_()) {
                Tag value = c.m_128423_(key);
                out.writeByte(value.m_7060_());
                writeString(out, key);
                write(out, value);
            }
            out.writeByte(0);
        } else {
            throw new IOException("Cannot write tag type " + tag.m_7060_());
        }
    }

    private static Tag read(DataInput in, byte type, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("NBT nested too deeply");
        switch (type) {
            case 1: return new ByteTag(in.readByte());
            case 2: return new ShortTag(in.readShort());
            case 3: return new IntTag(in.readInt());
            case 4: return new LongTag(in.readLong());
            case 5: return new FloatTag(in.readFloat());
            case 6: return new DoubleTag(in.readDouble());
            case 8: return StringTag.m_129297_(readString(in));
            case 9: {
                byte elementType = in.readByte();
                ListTag list = new ListTag();
                for (int i = length(in); i > 0; i--) list.add(read(in, elementType, depth + 1));
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) compound.m_128365_(readString(in), read(in, t, depth + 1));
                return compound;
            }
            case 11: {
                int[] values = new int[length(in)];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                return new IntArrayTag(values);
            }
            // Byte arrays (7) and long arrays (12) count as unknown here, while Minecraft reads
            // both.
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > MAX_LENGTH) throw new IOException("Bad NBT length " + n);
        return n;
    }

    /**
     * Strings get a 4-byte length and standard UTF-8 here, while Minecraft uses
     * DataOutput.writeUTF, with a 2-byte length and modified UTF-8, so files made by one cannot be
     * read by the other.
     */
    private static void writeString(DataOutput out, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInput in) throws IOException {
        byte[] bytes = new byte[length(in)];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
