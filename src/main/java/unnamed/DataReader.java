/*
 * Loads a resource into a byte array, taking the first two bytes as a big-endian length, and reads
 * it in sequence through one position. Strings live in a second reader: attachTables must supply
 * an offset table and that reader before readString or stringAt is used.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DataReader {

	public int length;
	public int position;
	public byte[] data;
	public short[] offsets = null;
	public DataReader strings = null;

	public final void attachTables(short[] offsets, DataReader strings) {

		this.offsets = offsets;
		this.strings = strings;
	}

	public DataReader(String filename) {

		InputStream inputstream = getClass().getResourceAsStream(filename);

		try {
			int high = inputstream.read();
			if (high < 0)
				high += 256;

			int low = inputstream.read();
			if (low < 0)
				low += 256;

			this.length = (high * 256) + low;
			this.data = new byte[this.length];
			new DataInputStream(inputstream).readFully(this.data);
			inputstream.close();

		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	public final void rewind() {

		this.position = 0;
	}

	public final short readShort() {

		// The high byte comes first; values from 0x8000 up come back negative.
		return (short) ((readUnsignedByte() * 256) + readUnsignedByte());
	}

	public final byte readByte() {
		byte b = this.data[this.position++];

		return b;
	}

	private int readUnsignedByte() {

		byte byte0;
		if ((byte0 = readByte()) < 0) {
			return byte0 + 256;
		} else {
			return byte0;
		}
	}

	public final boolean readBoolean() {

		return (readByte() != 0);
	}

	/**
	 * Bytes from 0x80 up sign-extend to chars 0xFF80..0xFFFF, but the low byte still holds the
	 * original byte.
	 */
	private char readChar() {

		return (char) this.data[this.position++];
	}

	public final char[] readChars(int count) {

		char chars[] = new char[count];
		for (int k = 0; k < count; k++) {
			chars[k] = readChar();
		}

		return chars;
	}

	public final void skip(int amount) {

		this.position += amount;
	}

	/**
	 * Reads the short as unsigned 16-bit, so -1 advances by 65535.
	 */
	public final void advance(short offset) {

		this.position += (offset < 0) ? 0x10000 + offset : offset;
	}

	public final String readString() {

		return stringAt(readShort());
	}

	/**
	 * Entry index runs from offsets[index] to the next offset, or to the end of the string data
	 * for the last entry; e.g. offsets 0, 5, 9 give entry 1 the bytes 5..8. The rewind resets the
	 * string reader's position on every call.
	 */
	public final String stringAt(int index) {

		this.strings.rewind();

		int offset = this.offsets[index];
		int length;
		int next;

		if (index < this.offsets.length - 1) {
			next = this.offsets[index + 1];
		} else {
			next = this.strings.length;
		}

		length = next - offset;

		this.strings.skip(offset);
		char[] chars = this.strings.readChars(length);
		String s = String.valueOf(chars);

		return s;
	}

}
