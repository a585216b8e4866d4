package hsplet.variable;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * This project's replacement of the HSP runtime: the elements of an HSP value, ints, doubles or
 * strings. A string element is a zero-filled buffer of at least 64 bytes that holds Shift_JIS bytes
 * up to its first zero.
 */
public class Array extends Operand {
	public static final int INT = 0;
	public static final int DOUBLE = 1;
	public static final int STRING = 2;
	static final Charset SHIFT_JIS = Charset.forName("windows-31j");
	final int type;
	final int[] ints;
	final double[] doubles;
	final byte[][] strings;

	/**
	 * Creates count elements of the type, each 0 or, for strings, a buffer of size bytes.
	 */
	public Array(final int type, final int count, final int size) {
		this.type = type;
		this.ints = type == INT ? new int[count] : null;
		this.doubles = type == DOUBLE ? new double[count] : null;
		this.strings = type == STRING ? new byte[count][] : null;
		for (int i = 0; type == STRING && i < count; i++) {
			this.strings[i] = new byte[Math.max(size, 64)];
		}
	}

	@Override
	Array array() {
		return this;
	}

	int count() {
		return this.type == INT ? this.ints.length : this.type == DOUBLE ? this.doubles.length : this.strings.length;
	}

	/**
	 * Returns a copy grown to count elements, the new ones 0 or empty.
	 */
	Array grown(final int count) {
		final Array copy = new Array(this.type, count, 64);
		for (int i = 0; i < this.count(); i++) {
			copy.store(i, this, i);
		}
		return copy;
	}

	int intAt(final int index) {
		if (this.type != STRING) {
			return this.type == INT ? this.ints[index] : (int) this.doubles[index];
		}
		// A string reads as the decimal number that it starts with, or 0.
		final byte[] text = this.textAt(index);
		final boolean negative = text.length > 0 && text[0] == '-';
		int value = 0;
		for (int i = negative ? 1 : 0; i < text.length && text[i] >= '0' && text[i] <= '9'; i++) {
			value = value * 10 + text[i] - '0';
		}
		return negative ? -value : value;
	}

	double doubleAt(final int index) {
		return this.type == DOUBLE ? this.doubles[index] : this.intAt(index);
	}

	/**
	 * Returns the bytes of a string element before its first zero, or a number's text.
	 */
	byte[] textAt(final int index) {
		if (this.type != STRING) {
			return this.toString(index).getBytes(SHIFT_JIS);
		}
		final byte[] buffer = this.strings[index];
		int length = 0;
		while (length < buffer.length && buffer[length] != 0) {
			length++;
		}
		return Arrays.copyOf(buffer, length);
	}

	byte[] bufferAt(final int index, final int size) {
		if (this.strings[index].length < size) {
			this.strings[index] = Arrays.copyOf(this.strings[index], size);
		}
		return this.strings[index];
	}

	/**
	 * Sets element index to the other side's element, taken as this array's type. A string element
	 * grows to fit the text and is zero-filled after it.
	 */
	void store(final int index, final Operand other, final int otherIndex) {
		final Array from = other.array();
		if (this.type == INT) {
			this.ints[index] = from.intAt(otherIndex);
		} else if (this.type == DOUBLE) {
			this.doubles[index] = from.doubleAt(otherIndex);
		} else {
			final byte[] text = from.textAt(otherIndex);
			final byte[] buffer = this.bufferAt(index, text.length + 1);
			System.arraycopy(text, 0, buffer, 0, text.length);
			Arrays.fill(buffer, text.length, buffer.length, (byte) 0);
		}
	}

	/**
	 * Applies the operator: a string adds by appending and compares its bytes, a double works with
	 * double arithmetic, and an int with int arithmetic. Comparisons give 1 or 0.
	 */
	Operand calc(final String operator, final int index, final Operand other, final int otherIndex) {
		final Array right = other.array();
		if (this.type == STRING) {
			final byte[] text = this.textAt(index);
			final byte[] added = right.textAt(otherIndex);
			if (operator.equals("+")) {
				final byte[] sum = Arrays.copyOf(text, text.length + added.length);
				System.arraycopy(added, 0, sum, text.length, added.length);
				return Scalar.fromValue(new ByteString(sum));
			}
			return Scalar.fromValue(compare(operator, Arrays.compareUnsigned(text, added)));
		}
		if (this.type == DOUBLE) {
			final double a = this.doubles[index];
			final double b = right.doubleAt(otherIndex);
			return switch (operator) {
				case "+" -> Scalar.fromValue(a + b);
				case "-" -> Scalar.fromValue(a - b);
				case "*" -> Scalar.fromValue(a * b);
				case "/" -> Scalar.fromValue(a / b);
				default -> Scalar.fromValue(compare(operator, Double.compare(a, b)));
			};
		}
		final int a = this.ints[index];
		final int b = right.intAt(otherIndex);
		return Scalar.fromValue(switch (operator) {
			case "+" -> a + b;
			case "-" -> a - b;
			case "*" -> a * b;
			case "/" -> a / b;
			case "<<" -> a << b;
			case ">>" -> a >> b;
			case "|" -> a | b;
			default -> compare(operator, Integer.compare(a, b));
		});
	}

	private static int compare(final String operator, final int order) {
		final boolean holds = switch (operator) {
			case "==" -> order == 0;
			case ">" -> order > 0;
			case ">=" -> order >= 0;
			case "<" -> order < 0;
			case "<=" -> order <= 0;
			default -> throw new UnsupportedOperationException(operator);
		};
		return holds ? 1 : 0;
	}
}
