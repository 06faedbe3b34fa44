// Stand-in for the ProtocolLib API.
package com.comphenix.protocol.reflect;

public class FieldAccessException extends RuntimeException {
    public FieldAccessException(String message) {
        super(message);
    }
}
