/*
 * Frames a protobuf payload for the registration channel and reads such frames back. toBytesArray
 * and parse are inverses: a packet that is written and parsed again keeps its command, result and
 * data.
 */
package com.pellalio.vcs;

import java.nio.ByteBuffer;

/**
 * A message between the app and the VCS registration server. On the wire: the command's number
 * and the result, 4 bytes each, big-endian, then the data (a protobuf message of the command).
 */
public class Packet {

    /**
     * 8 bytes, the command int plus the result int; the data starts at this offset.
     */
    private static final int HEAD = 8;

    private final Models.Command command;
    private final int result;
    private final byte[] data;

    public Packet(Models.Command command, byte[] data) {
        this(command, 0, data);
    }

    public Packet(Models.Command command, int result, byte[] data) {
        this.command = command;
        this.result = result;
        this.data = data;
    }

    public byte[] toBytesArray() {
        // ByteBuffer writes big-endian by default, so 3 data bytes give an 11-byte array. data
        // must not be null, or data.length throws.
        return ByteBuffer.allocate(HEAD + data.length).putInt(command.getNumber()).putInt(result).put(data).array();
    }

    /** The packet in the bytes, or null when they are no packet. */
    public static Packet parse(byte[] bytes) {
        // Exactly 8 bytes is valid and gives empty data. An unknown command number also gives
        // null, because forNumber returns null for it.
        if (bytes == null || bytes.length < HEAD) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        Models.Command command = Models.Command.forNumber(buffer.getInt());
        if (command == null) {
            return null;
        }
        int result = buffer.getInt();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return new Packet(command, result, data);
    }

    public Models.Command getCommand() {
        return command;
    }

    public int getResult() {
        return result;
    }

    public byte[] getData() {
        return data;
    }
}
