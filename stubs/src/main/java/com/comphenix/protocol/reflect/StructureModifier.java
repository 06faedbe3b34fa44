// Stand-in for the ProtocolLib API.
package com.comphenix.protocol.reflect;

import java.util.Arrays;

public class StructureModifier<TField> {
    private final Object[] values;

    // Stand-in storage: one slot per packet field of this type, each starting at the field's default.
    public StructureModifier(int size, TField initial) {
        // Values live in an array, not in the packet object's fields that ProtocolLib reaches
        // through reflection.
        values = new Object[size];
        Arrays.fill(values, initial);
    }

    @SuppressWarnings("unchecked")
    public TField read(int fieldIndex) throws FieldAccessException {
        check(fieldIndex);
        return (TField) values[fieldIndex];
    }

    public StructureModifier<TField> write(int fieldIndex, TField value) throws FieldAccessException {
        check(fieldIndex);
        values[fieldIndex] = value;
        return this;
    }

    public StructureModifier<TField> writeSafely(int fieldIndex, TField value) throws FieldAccessException {
        if (fieldIndex >= 0 && fieldIndex < values.length) values[fieldIndex] = value;
        return this;
    }

    private void check(int fieldIndex) {
        if (fieldIndex < 0 || fieldIndex >= values.length) throw new FieldAccessException("Field index " + fieldIndex + " is out of bounds for length " + values.length);
    }
}
