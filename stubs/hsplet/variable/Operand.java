package hsplet.variable;

import java.util.Locale;

/**
 * This project's replacement of the HSP runtime: an HSP value or array of ints, doubles or strings.
 * Each operation reads element index of this side and element otherIndex of the other side, and
 * works by this side's type.
 */
public abstract class Operand {
	/**
	 * Returns the array that holds this operand's elements: the operand itself, or a variable's
	 * current value.
	 */
	abstract Array array();

	public Operand add(final int index, final Operand other, final int otherIndex) {
		return this.array().calc("+", index, other, otherIndex);
	}

	public Operand sub(final int index, final Operand other, final int otherIndex) {
		return this.array().calc("-", index, other, otherIndex);
	}

	public Operand mul(final int index, final Operand other, final int otherIndex) {
		return this.array().calc("*", index, other, otherIndex);
	}

	public Operand div(final int index, final Operand other, final int otherIndex) {
		return this.array().calc("/", index, other, otherIndex);
	}

	public Operand sl(final int index, final Operand other, final int otherIndex) {
		return this.array().calc("<<", index, other, otherIndex);
	}

	public Operand sr(final int index, final Operand other, final int otherIndex) {
		return this.array().calc(">>", index, other, otherIndex);
	}

	public Operand or(final int index, final Operand other, final int otherIndex) {
		return this.array().calc("|", index, other, otherIndex);
	}

	public Operand eq(final int index, final Operand other, final int otherIndex) {
		return this.array().calc("==", index, other, otherIndex);
	}

	public Operand gt(final int index, final Operand other, final int otherIndex) {
		return this.array().calc(">", index, other, otherIndex);
	}

	public Operand ge(final int index, final Operand other, final int otherIndex) {
		return this.array().calc(">=", index, other, otherIndex);
	}

	public Operand lt(final int index, final Operand other, final int otherIndex) {
		return this.array().calc("<", index, other, otherIndex);
	}

	public Operand le(final int index, final Operand other, final int otherIndex) {
		return this.array().calc("<=", index, other, otherIndex);
	}

	public void assign(final int index, final Operand other, final int otherIndex) {
		this.array().store(index, other, otherIndex);
	}

	public void assignAdd(final int index, final Operand other, final int otherIndex) {
		this.assign(index, this.add(index, other, otherIndex), 0);
	}

	public void assignSub(final int index, final Operand other, final int otherIndex) {
		this.assign(index, this.sub(index, other, otherIndex), 0);
	}

	public void inc(final int index) {
		this.assignAdd(index, Scalar.fromValue(1), 0);
	}

	public int toInt(final int index) {
		return this.array().intAt(index);
	}

	public String toString(final int index) {
		final Array array = this.array();
		return switch (array.type) {
			case Array.INT -> Integer.toString(array.intAt(index));
			case Array.DOUBLE -> String.format(Locale.ROOT, "%f", array.doubleAt(index));
			default -> new String(array.textAt(index), Array.SHIFT_JIS);
		};
	}

	public ByteString toByteString(final int index) {
		return new ByteString(this.array().textAt(index));
	}

	/**
	 * Returns the buffer of string element index, first grown to at least size bytes, keeping what
	 * it holds.
	 */
	public byte[] buffer(final int index, final int size) {
		return this.array().bufferAt(index, size);
	}
}
