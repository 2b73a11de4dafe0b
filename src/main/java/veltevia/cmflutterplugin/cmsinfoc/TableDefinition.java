/*
 * Parses one schema line into a table name, a numeric id and an ordered list of typed columns, and
 * encodes a row of string params into the given buffer in that column order. A row is the table id
 * as a short, then a bit mask for all bit columns, then each non-bit value. A missing or empty
 * value encodes as zero, or as a zero length for string and binary.
 */
package veltevia.cmflutterplugin.cmsinfoc;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TableDefinition {
    private List<Column> columns;
    String tableName;
    private int tableId;

    public TableDefinition(String decl) {
        this.columns = new ArrayList<>();
        parse(decl);
    }

    /**
     * Tokens are split on single spaces. The first, such as "clicks:12", gives the name and id;
     * each later "name:type" token adds a column. A token without a colon throws, and so does a
     * non-numeric id.
     */
    private void parse(String decl) {
        int i = 0;
        for (String token : decl.split(" ")) {
            String[] parts = token.split(":");
            if (i == 0) {
                this.tableName = parts[0];
                this.tableId = Integer.parseInt(parts[1]);
            } else {
                this.columns.add(new Column(parts[0], parts[1]));
            }
            i += 1;
        }
    }

    public final ByteBuffer encodeRow(ByteBuffer buf, HashMap<String, String> params) {
        int size = this.columns.size();
        buf = buf.putShort((short) this.tableId);
        // Offset of the first mask byte, just after the id; the mask is patched in here later with
        // absolute puts.
        int position = buf.position();
        int bitCount = 0;
        for (Column column : this.columns) {
            if (column.type.equals("bit")) {
                bitCount += 1;
            }
        }
        // Rounds up to whole bytes: 10 bit columns reserve 2 bytes, and 0 bit columns reserve
        // none.
        int maskBytes = (bitCount + 7) / 8;
        for (int k = 0; k < maskBytes; k++) {
            buf.put((byte) 0);
        }
        String value = null;
        int bitIndex = 0;
        byte mask = (byte) 0;
        int filled = 0;
        for (Column column : this.columns) {
            value = params.get(column.name);
            if (column.type.equals("int")) {
                ByteBuffer grown;
                if (TextUtils.isEmpty(value)) {
                    value = "0";
                }
                int number = NumberParser.parseInt(value);
                // ensureRemaining may return a new buffer, so buf must take its result before the
                // next write.
                grown = Column.ensureRemaining(buf, 32);
                grown.putInt(number);
                buf = grown;
            } else if (column.type.equals("int64")) {
                // Unlike int, text that is not a number throws NumberFormatException here instead
                // of falling back to a value.
                long longValue = Long.parseLong(TextUtils.isEmpty(value) ? "0" : value);
                ByteBuffer grown = Column.ensureRemaining(buf, 64);
                grown.putLong(longValue);
                buf = grown;
            } else if (column.type.equals("byte")) {
                // The value is parsed as an int and then truncated, so "300" is stored as 44.
                byte byteValue = (byte) Integer.parseInt(TextUtils.isEmpty(value) ? "0" : value, 10);
                ByteBuffer grown = Column.ensureRemaining(buf, 8);
                grown.put(byteValue);
                buf = grown;
            } else if (!column.type.equals("bit")) {
                if (column.type.equals("short")) {
                    // Out-of-range or non-numeric text becomes Short.MAX_VALUE through
                    // NumberParser.parseShort.
                    buf = Column.putShort(buf, NumberParser.parseShort(TextUtils.isEmpty(value) ? "0" : value));
                } else if (column.type.equals("string")) {
                    if (TextUtils.isEmpty(value)) {
                        buf = Column.putShort(buf, (short) 0);
                    } else {
                        // Uses the platform default charset; each byte is XORed with 136, and the
                        // short prefix counts bytes, not characters.
                        byte[] bytes = value.getBytes();
                        int length = bytes.length;
                        for (int j = 0; j < length; j++) {
                            bytes[j] = (byte) (136 ^ bytes[j]);
                        }
                        buf = Column.putBytes(Column.putShort(buf, (short) bytes.length), bytes);
                    }
                } else if (column.type.equals("binary")) {
                    if (TextUtils.isEmpty(value)) {
                        buf = Column.putShort(buf, (short) 0);
                    } else {
                        // The value is hex text: "0aff" gives two bytes, written after a length
                        // prefix of 2.
                        byte[] binary = Column.hexToBytes(value.getBytes());
                        buf = Column.putBytes(Column.putShort(buf, (short) binary.length), binary);
                    }
                }
            }
            if (column.type.equals("bit")) {
                // Only the exact string "1" sets a bit. Bit positions count bit columns only, not
                // all columns; each full mask byte is patched in as soon as its eighth bit is done.
                if ("1".equals(value)) {
                    // Sets bit bitIndex mod 8 of the current mask byte; bit columns valued 1, 0, 1
                    // give a mask of 5.
                    mask = (byte) ((1 << (bitIndex % 8)) + (mask & 255));
                }
                bitIndex++;
                if (bitIndex % 8 == 0) {
                    buf.put(position + bitIndex / 8 - 1, mask);
                    mask = (byte) 0;
                }
            }
            // Counts each column visited, including types that write nothing.
            filled++;
        }
        if (bitIndex % 8 > 0) {
            // Patches the last, partly filled mask byte reserved above, using an absolute put so
            // the write position is left unchanged.
            buf.put(position + bitIndex / 8, mask);
        }
        if (filled >= size) {
            return buf;
        }
        throw new RuntimeException("Did not fill all fields for " + this.tableName);
    }
}
