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
    private AtomicBoolean ready;
    HashMap<String, TableDefinition> tables;

    /**
     * Holder class, so the single instance is created on the first getInstance call.
     */
    public static final class InstanceHolder {
        private static final InfocLogger INSTANCE = new InfocLogger();

        public static InfocLogger getInstance() {
            return InfocLogger.InstanceHolder.INSTANCE;
        }
    }

    private InfocLogger() {
        this.ready = new AtomicBoolean(false);
        this.tables = new HashMap();
    }

    public Context context;

    public final byte[] buildPacket(String tableName, String content, String header) {
        // Table definitions are loaded lazily on the first call, and only once a context has been
        // assigned.
        if (!this.ready.get() && this.context != null) {
            Context context = this.context;
            if (!this.ready.get()) {
                this.context = context;
                if (this.context != null) {
                    try {
                        AssetManager assets = this.context.getAssets();
                        String path = CmFlutterPlugin.AssetPaths.path();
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
                        // Each asset line defines one table. Lines that fail to parse are skipped
                        // by the listener.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assets.open(path)));
                        StringBuilder stringBuilder = new StringBuilder();
                        String readLine = bufferedReader.readLine();
                        while (readLine != null) {
                            listener.onLine(readLine);
                            stringBuilder.append(readLine);
                            readLine = bufferedReader.readLine();
                        }
                        bufferedReader.close();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // Marked ready even if the asset failed to load, so loading is not retried and
                // later lookups report a missing table.
                this.ready.set(true);
            }
        }
        if (!this.ready.get()) {
            throw new RuntimeException("Infoc lib has not been initialized");
        } else if (this.tables.containsKey(tableName)) {
            TableDefinition tableDefinition;
            PacketHeader packetHeader = new PacketHeader();
            // Little-endian throughout. ensureRemaining keeps this order when the buffer grows.
            ByteBuffer instance = ByteBuffer.allocate(1024);
            instance.order(ByteOrder.LITTLE_ENDIAN);
            // Zero placeholders reserve the 13-byte header, which is filled in after the rows are
            // encoded.
            instance.putShort(packetHeader.length);
            instance.put(packetHeader.type);
            instance.putInt(packetHeader.code);
            instance.putShort(packetHeader.version);
            instance.putInt(packetHeader.checksum);
            // The header row from appConfig always precedes the requested table's row. Without
            // that table definition, null is returned.
            tableDefinition = (TableDefinition) this.tables.get(CmFlutterPlugin.appConfig.getInfocPublicTable());
            HashMap<String, String> headerParams = parseParams(header);
            if (tableDefinition == null) {
                return null;
            }
            // encodeRow may return a larger buffer, so the reference must be replaced.
            instance = tableDefinition.encodeRow(instance, headerParams);
            instance = ((TableDefinition) this.tables.get(tableName)).encodeRow(instance, parseParams(content));
            CRC32 crc32 = new CRC32();
            // The CRC covers everything after the 13-byte header, for example bytes 13..99 when
            // the position is 100.
            crc32.update(instance.array(), 13, instance.position() - 13);
            long value = crc32.getValue();
            // Stored as short, so a packet longer than 32767 bytes wraps negative.
            packetHeader.length = (short) instance.position();
            packetHeader.type = CmFlutterPlugin.appConfig.getInfocVer();
            // Only the low 16 bits of the code are kept, sign-extended to int.
            packetHeader.code = (int) ((short) CmFlutterPlugin.appConfig.getInfocProductId());
            packetHeader.version = (short) 2;
            packetHeader.checksum = (int) value;
            ByteBuffer.allocate(2);
            // Absolute puts overwrite the placeholders without moving the position, which still
            // marks the packet end.
            instance.putShort(0, packetHeader.length);
            instance.put(2, packetHeader.type);
            instance.putInt(3, packetHeader.code);
            instance.putShort(7, packetHeader.version);
            instance.putInt(9, packetHeader.checksum);
            byte[] array = instance.array();
            ((Buffer) instance).limit(instance.position());
            // array() returns the whole backing buffer, so only the first position bytes are
            // copied out.
            ByteBuffer result = ByteBuffer.allocate(instance.position());
            result.order(ByteOrder.LITTLE_ENDIAN);
            result.put(array, 0, instance.position());
            return result.array();
        } else {
            throw new RuntimeException("No table definition for " + tableName);
        }
    }

    /**
     * Parses "a=1&b=2" into {a=1, b=2}. A bare "a" maps to "", "a=b=c" keeps "b", and a repeated
     * key keeps its last value. Values are not URL-decoded.
     */
    private static HashMap<String, String> parseParams(String str) {
        HashMap<String, String> hashMap = new HashMap();
        String[] pairs = str.split("&");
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
