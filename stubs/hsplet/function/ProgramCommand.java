package hsplet.function;

import hsplet.Context;
import hsplet.variable.Array;
import hsplet.variable.Operand;
import hsplet.variable.Variable;
import java.util.concurrent.CancellationException;

/**
 * This project's replacement of the HSP runtime: arrays, wait, gosub and the end of the program.
 */
public class ProgramCommand {
	/**
	 * Makes var a one-dimensional int array of l0 elements (1 when l0 is 0), all 0.
	 */
	public static void dim(final Context context, final Variable var, final int index, final int l0, final int l1, final int l2, final int l3) {
		var.value = new Array(Array.INT, Math.max(l0, 1), 0);
	}

	/**
	 * Makes var a one-dimensional string array of l0 elements (1 when l0 is 0), each a zero-filled
	 * buffer of size bytes.
	 */
	public static void sdim(final Context context, final Variable var, final int index, final Operand size, final int sizeIndex, final int l0, final int l1, final int l2, final int l3) {
		var.value = new Array(Array.STRING, Math.max(l0, 1), size.toInt(sizeIndex));
	}

	/**
	 * Sleeps time x 10 ms.
	 */
	public static void wait(final Context context, final Operand time, final int timeIndex) {
		context.sleep(Math.max(1, time.toInt(timeIndex) * 10L));
	}

	/**
	 * Runs the code from the label until it returns.
	 */
	public static void gosub(final Context context, final int label) {
		context.code.run(label);
	}

	public static void end(final Context context, final int code) {
		context.end(code);
		throw new CancellationException();
	}

	/**
	 * Waits until the program is ended.
	 */
	public static void stop(final Context context) {
		while (true) {
			context.sleep(0);
		}
	}
}
