package veltevia.cmflutterplugin.cmsinfoc;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

public final class Column {
    public Column(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Reads ASCII hex digits in pairs, so "0aff" gives {0x0a, 0xff}. An odd trailing digit is
     * ignored, and a pair that is not hex leaves a 0 byte.
     */
    static byte[] hexToBytes(byte[] hex) {
        int length = hex.length / 2;
        byte[] bytes = new byte[length];

        for (int i = 0; i < length; i += 1) {
            int offset = i * 2;
            String pair = String.format(Locale.US, "%c%c", hex[offset], hex[offset + 1]);
            try {
                bytes[i] = (byte) Integer.parseInt(pair, 16);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return bytes;
    }

    /**
     * Grows to three times the current capacity, or more where the write needs it, and carries
     * over the byte order. Callers must keep the returned buffer, because the old one is no longer
     * written.
     */
    static ByteBuffer ensureRemaining(ByteBuffer byteBuffer, int sizeInBits) {
        if (byteBuffer.capacity() < byteBuffer.position() + sizeInBits) {
            ByteBuffer grown = ByteBuffer.allocate(Math.max((byteBuffer.capacity() * 2) + byteBuffer.capacity(), byteBuffer.position() + sizeInBits));
            grown.order(byteBuffer.order());
            // copy the bytes written so far into the larger buffer
            ((Buffer) byteBuffer).flip();
            grown.put(byteBuffer);
            byteBuffer = grown;
        }
        return byteBuffer;
    }

    public static ByteBuffer putShort(ByteBuffer byteBuffer, short s) {
        ByteBuffer grown = ensureRemaining(byteBuffer, 16);
        grown.putShort(s);
        return grown;
    }

    public static ByteBuffer putBytes(ByteBuffer byteBuffer, byte[] bytes) {
        ByteBuffer grown = ensureRemaining(byteBuffer, bytes.length);
        grown.put(bytes);
        return grown;
    }

    String name;
    String type;
}
