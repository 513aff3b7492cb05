package unnamed;

import java.nio.ByteBuffer;

/**
 * A table of a FlatBuffers buffer ({@link ConfigTable}): a position in the buffer, whose vtable
 * (at position minus the int stored there) gives each field's offset from the position, 0 when absent.
 */
public class Table {
    public int bb_pos;
    public ByteBuffer bb;
    public int vtable_start;
    public int vtable_size;

    public void __reset(int position, ByteBuffer buffer) {
        bb = buffer;
        bb_pos = position;
        vtable_start = bb_pos - bb.getInt(bb_pos);
        vtable_size = bb.getShort(vtable_start);
    }

    /** The field's offset from the table's position, or 0 when the field is absent. */
    public int __offset(int vtableOffset) {
        return vtableOffset < vtable_size ? bb.getShort(vtable_start + vtableOffset) : 0;
    }

    /** Where the elements of the vector whose offset field is at {@code offset} begin. */
    public int __vector(int offset) {
        offset += bb_pos;
        return offset + bb.getInt(offset) + 4;
    }

    public int __vector_len(int offset) {
        offset += bb_pos;
        return bb.getInt(offset + bb.getInt(offset));
    }
}
