package hsplet;

import hsplet.variable.Operand;

/**
 * This project's replacement of the HSP runtime: the compiled script, entered at a label. Labels
 * 0-10 are the script's own entry points; any other label starts the script from the top.
 */
public abstract class RunnableCode {
	public abstract Operand run(int label);
}
