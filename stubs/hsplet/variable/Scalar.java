package hsplet.variable;

/**
 * This project's replacement of the HSP runtime: a constant, one int, double or string.
 */
public class Scalar extends Array {
	private Scalar(final int type) {
		super(type, 1, 0);
	}

	public static Scalar fromValue(final int value) {
		final Scalar scalar = new Scalar(INT);
		scalar.ints[0] = value;
		return scalar;
	}

	public static Scalar fromValue(final double value) {
		final Scalar scalar = new Scalar(DOUBLE);
		scalar.doubles[0] = value;
		return scalar;
	}

	public static Scalar fromValue(final String value) {
		return fromValue(new ByteString(value.getBytes(SHIFT_JIS)));
	}

	public static Scalar fromValue(final ByteString value) {
		final Scalar scalar = new Scalar(STRING);
		System.arraycopy(value.bytes, 0, scalar.bufferAt(0, value.bytes.length + 1), 0, value.bytes.length);
		return scalar;
	}

	/**
	 * Returns the label's number as an int.
	 */
	public static Scalar fromLabel(final int label) {
		return fromValue(label);
	}
}
