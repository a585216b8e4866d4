package hsplet.function;

/**
 * This project's replacement of the HSP runtime: a jump to a label, which the running code catches
 * and enters at that label.
 */
public class GotoException extends RuntimeException {
	public final int label;

	public GotoException(final int label) {
		this.label = label;
	}
}
