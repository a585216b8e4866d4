package hsplet.variable;

/**
 * This project's replacement of the HSP runtime: the bytes of an HSP string (Shift_JIS), without
 * its terminator.
 */
public final class ByteString {
	public final byte[] bytes;

	public ByteString(final byte[] bytes) {
		this.bytes = bytes;
	}
}
