package hsplet.variable;

/**
 * This project's replacement of the HSP runtime: an HSP variable, whose value is its current array.
 * A new variable holds the int 0.
 */
public class Variable extends Operand {
	public Operand value = new Array(Array.INT, 1, 0);

	@Override
	Array array() {
		return this.value.array();
	}

	/**
	 * A value of another type at index 0 makes the variable that type, and an index past the end
	 * grows the array to hold it.
	 */
	@Override
	public void assign(final int index, final Operand other, final int otherIndex) {
		final Array array = this.array();
		if (index == 0 && other.array().type != array.type) {
			this.value = new Array(other.array().type, 1, 64);
		} else if (index >= array.count()) {
			this.value = array.grown(index + 1);
		}
		super.assign(index, other, otherIndex);
	}
}
