/*
 * Writes 16- and 32-bit integers to a wrapped stream in a byte order set at construction and
 * changeable through setByteOrder between writes. The unsigned variants narrow their argument and
 * reuse writeInt and writeShort, and byte-array writes go straight to the wrapped stream instead
 * of through FilterOutputStream's per-byte path.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

public class ByteOrderedOutputStream extends FilterOutputStream {
    public ByteOrder byteOrder;
    public final OutputStream outputStream;
    
    public ByteOrderedOutputStream(OutputStream out, ByteOrder byteOrder) {
        super(out);
        this.outputStream = out;
        this.byteOrder = byteOrder;
    }
    
    /**
     * Example: 0x12345678 is written as 78 56 34 12 little-endian and 12 34 56 78 big-endian; with
     * a null byteOrder neither branch matches and nothing is written.
     */
    public void writeInt(int value) throws IOException {
        if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
            this.outputStream.write(0xFF & value >>> 0);
            this.outputStream.write(0xFF & value >>> 8);
            this.outputStream.write(0xFF & value >>> 16);
            this.outputStream.write(0xFF & value >>> 24);
        } else if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            this.outputStream.write(0xFF & value >>> 24);
            this.outputStream.write(0xFF & value >>> 16);
            this.outputStream.write(0xFF & value >>> 8);
            this.outputStream.write(0xFF & value >>> 0);
        }
    }
    
    public void writeShort(short value) throws IOException {
        if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
            // The short is sign-extended to int before shifting, but the 0xFF mask keeps only the
            // wanted byte: (short) -2 little-endian writes FE FF.
            this.outputStream.write(0xFF & value >>> 0);
            this.outputStream.write(0xFF & value >>> 8);
        } else if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            this.outputStream.write(0xFF & value >>> 8);
            this.outputStream.write(0xFF & value >>> 0);
        }
    }
    
    @Override
    public void write(byte[] buffer) throws IOException {
        this.outputStream.write(buffer);
    }
    
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        this.outputStream.write(buffer, offset, length);
    }
    
    public void setByteOrder(ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
    }
    
    public void writeByte(int value) throws IOException {
        this.outputStream.write(value);
    }
    
    /**
     * Only the low 32 bits survive the cast: 4294967295L becomes -1 and is written as FF FF FF FF.
     */
    public void writeUnsignedInt(long value) throws IOException {
        this.writeInt((int)value);
    }
    
    public void writeUnsignedShort(int value) throws IOException {
        this.writeShort((short)value);
    }
}
