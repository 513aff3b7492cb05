/*
 * Reads fields of a table inside a ByteBuffer through the Table base class. wrap or initAt sets
 * the position, then each getter finds its field slot with __offset and returns 0 or false when
 * the field is absent.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ConfigTable extends Table {
	public ConfigTable() {}

	public ConfigTable wrap(int position, ByteBuffer buffer) {
		this.initAt(position, buffer);
		return this;
	}

	public void initAt(int position, ByteBuffer buffer) {
		this.__reset(position, buffer);
	}


	public int getIntAt(int index) {
		int offset = this.__offset(16);
		// Elements are 4-byte ints, so index 2 is read 8 bytes past the vector start; the index is
		// not checked against getVectorLength.
		return offset != 0 ? this.bb.getInt(this.__vector(offset) + index * 4) : 0;
	}


	public int getVectorLength() {
		int offset = this.__offset(16);
		return offset != 0 ? this.__vector_len(offset) : 0;
	}


	public boolean isFlagSet() {
		int offset = this.__offset(6);
		return offset != 0 && this.bb.get(offset + this.bb_pos) != 0;
	}


	public short getOffsetCode() {
		int offset = this.__offset(14);
		return offset != 0 ? this.bb.getShort(offset + this.bb_pos) : 0;
	}


	public int getCount() {
		int offset = this.__offset(4);
		return offset != 0 ? this.bb.getInt(offset + this.bb_pos) : 0;
	}


	public short getLevel() {
		int offset = this.__offset(8);
		return offset != 0 ? this.bb.getShort(offset + this.bb_pos) : 0;
	}


	public short getPriority() {
		int offset = this.__offset(12);
		return offset != 0 ? this.bb.getShort(offset + this.bb_pos) : 0;
	}
}
