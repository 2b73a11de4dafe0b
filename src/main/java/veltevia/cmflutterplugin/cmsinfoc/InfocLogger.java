/*
 * Builds binary log packets from URL-style query strings, using table schemas read from a text
 * asset. The first buildPacket call that finds a context set loads every schema line into the
 * tables map and marks the instance ready; later calls reuse that map. Each packet is a 13-byte
 * header, then a row encoded by the public table named in app config, then the requested table's
 * row. The header's size and CRC32 fields are filled in last.
 */
package veltevia.cmflutterplugin.cmsinfoc;

import android.content.Context;
import android.content.res.AssetManager;

import veltevia.cmflutterplugin.CmFlutterPlugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;

public final class InfocLogger {
    /**
     * Set once the first load attempt ends, even if the asset could not be read, so a failed load
     * is not retried.
     */
    private AtomicBoolean ready;
    /**
     * Keyed by table name; a later schema line with the same name replaces the earlier one.
     */
    HashMap<String, TableDefinition> tables;

    public static final class InstanceHolder {
        private static final InfocLogger INSTANCE = new InfocLogger();

        public static InfocLogger getInstance() {
            return InfocLogger.InstanceHolder.INSTANCE;
        }
    }

    private InfocLogger() {
        this.ready = new AtomicBoolean(false);
        this.tables = new HashMap<>();
    }

    /**
     * Must be set before the first buildPacket call; otherwise nothing is loaded and that call
     * throws.
     */
    public Context context;

    public final byte[] buildPacket(String tableName, String content, String header) {
        if (!this.ready.get() && this.context != null) {
            if (!this.ready.get()) {
                if (this.context != null) {
                    try {
                        AssetManager assets = this.context.getAssets();
                        String path = CmFlutterPlugin.AssetPaths.path();
                        // A line that fails to parse, such as a token without a colon-separated
                        // id, is dropped without notice.
                        NumberParser.LineListener listener = new NumberParser.LineListener() {
                            @Override
                            public final void onLine(String line) {
                                if (line == null) {
                                    return;
                                }
                                try {
                                    TableDefinition tableDefinition = new TableDefinition(line);
                                    InfocLogger.this.tables.put(tableDefinition.tableName, tableDefinition);
                                } catch (Exception e) {
                                }
                            }
                        };
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assets.open(path)));
                        String readLine = bufferedReader.readLine();
                        while (readLine != null) {
                            listener.onLine(readLine);
                            readLine = bufferedReader.readLine();
                        }
                        bufferedReader.close();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                this.ready.set(true);
            }
        }
        // Ready is false here only when context was null at the first call.
        if (!this.ready.get()) {
            throw new RuntimeException("Infoc lib has not been initialized");
        } else if (this.tables.containsKey(tableName)) {
            TableDefinition tableDefinition;
            PacketHeader packetHeader = new PacketHeader();
            // Starts at 1024 bytes; encodeRow may hand back a larger buffer, so the reference is
            // reassigned after each row.
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // Writes a zeroed 13-byte placeholder header (2+1+4+2+4 bytes), so the rows start at
            // offset 13.
            buffer.putShort(packetHeader.length);
            buffer.put(packetHeader.type);
            buffer.putInt(packetHeader.code);
            buffer.putShort(packetHeader.version);
            buffer.putInt(packetHeader.checksum);
            // The header params are always encoded with the public table from app config; if that
            // table is not defined, the method returns null instead of throwing.
            tableDefinition = this.tables.get(CmFlutterPlugin.appConfig.getInfocPublicTable());
            HashMap<String, String> headerParams = parseParams(header);
            if (tableDefinition == null) {
                return null;
            }
            buffer = tableDefinition.encodeRow(buffer, headerParams);
            buffer = this.tables.get(tableName).encodeRow(buffer, parseParams(content));
            CRC32 crc32 = new CRC32();
            // The CRC32 covers only the rows, from offset 13 to the write position; a 45-byte
            // packet is checked over its last 32 bytes.
            crc32.update(buffer.array(), 13, buffer.position() - 13);
            long value = crc32.getValue();
            packetHeader.length = (short) buffer.position();
            packetHeader.type = CmFlutterPlugin.appConfig.getInfocVer();
            packetHeader.code = (short) CmFlutterPlugin.appConfig.getInfocProductId();
            packetHeader.version = (short) 2;
            packetHeader.checksum = (int) value;
            // Absolute puts fill in the placeholder without moving the write position, which still
            // marks the end of the packet.
            buffer.putShort(0, packetHeader.length);
            buffer.put(2, packetHeader.type);
            buffer.putInt(3, packetHeader.code);
            buffer.putShort(7, packetHeader.version);
            buffer.putInt(9, packetHeader.checksum);
            byte[] array = buffer.array();
            ((Buffer) buffer).limit(buffer.position());
            // Copies only the used bytes, so the returned array has the packet's length rather
            // than the buffer's capacity.
            ByteBuffer result = ByteBuffer.allocate(buffer.position());
            result.order(ByteOrder.LITTLE_ENDIAN);
            result.put(array, 0, buffer.position());
            return result.array();
        } else {
            throw new RuntimeException("No table definition for " + tableName);
        }
    }

    /**
     * Splits on & and then on =: "a=1&b" gives a→"1" and b→"", "a=1=2" keeps only "1", and a
     * repeated key keeps its last value.
     */
    private static HashMap<String, String> parseParams(String query) {
        HashMap<String, String> hashMap = new HashMap<>();
        String[] pairs = query.split("&");
        if (pairs == null || pairs.length <= 0) {
            return hashMap;
        }
        for (String pair : pairs) {
            if (pair != null) {
                String[] keyValue = pair.split("=");
                if (keyValue != null && keyValue.length > 0) {
                    try {
                        hashMap.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                    } catch (Exception exception) {
                    }
                }
            }
        }
        return hashMap;
    }

}
