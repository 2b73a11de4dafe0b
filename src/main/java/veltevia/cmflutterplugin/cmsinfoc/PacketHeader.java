/*
 * Five header fields, written in order as 13 little-endian bytes.
 */
package veltevia.cmflutterplugin.cmsinfoc;

public final class PacketHeader {
    public short length = 0;
    public byte type = 0;
    public int code = 0;
    public short version = 0;
    public int checksum = 0;
}
