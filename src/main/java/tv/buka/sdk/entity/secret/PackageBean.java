/*
 * Either parses received bytes into type, length and content, or builds the bytes from a type and
 * content; buf holds the raw frame in both cases.
 */
package tv.buka.sdk.entity.secret;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One signalling frame: [1 byte type][4-byte big-endian content length][UTF-8 content].
 */
public class PackageBean {
    private char type;
    private int length;
    private String content;
    private byte[] buf;

    public PackageBean(byte[] tlv) {
        // Keeps the caller's array itself; for short input, content stays null and length stays 0.
        buf = tlv;
        // Short input leaves type 0, which no message type matches.
        if (tlv == null || tlv.length < 5) {
            return;
        }
        type = (char) (tlv[0] & 0xFF);
        // The declared length is clamped to the bytes actually present. A 10-byte array declaring
        // 100 gives 5, and a negative value gives 0, so the String never reads past the end.
        length = Math.max(0, Math.min(ByteBuffer.wrap(tlv, 1, 4).getInt(), tlv.length - 5));
        content = new String(tlv, 5, length, StandardCharsets.UTF_8);
    }

    public PackageBean(char type, String content) {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        this.type = type;
        this.content = content;
        length = bytes.length;
        // Only the low byte of type is written. Length counts UTF-8 bytes, not chars, so "é" gives
        // 2.
        buf = ByteBuffer.allocate(5 + length).put((byte) type).putInt(length).put(bytes).array();
    }

    public char getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public String getContent() {
        return content;
    }

    public byte[] getBuf() {
        return buf;
    }
}
