package hsplet.function;

import hsplet.Context;
import hsplet.variable.ByteString;
import hsplet.variable.Operand;
import hsplet.variable.Scalar;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * This project's replacement of the HSP runtime: the note buffer commands, files and poke.
 */
public class BasicCommand {
	/**
	 * Selects var's element as the note that the note commands work on, in place.
	 */
	public static void notesel(final Context context, final Operand var, final int index) {
		context.note = var;
		context.noteIndex = index;
	}

	/**
	 * Sets var's element to the note's line, without its line end.
	 */
	public static void noteget(final Context context, final Operand var, final int index, final int line) {
		final byte[] note = context.note.toByteString(context.noteIndex).bytes;
		final int[] span = lineSpan(note, line);
		var.assign(index, Scalar.fromValue(new ByteString(Arrays.copyOfRange(note, span[0], span[1]))), 0);
	}

	/**
	 * With mode 1, overwrites the note's line with the text and keeps its line end; with mode 0,
	 * inserts the text as a new line before it.
	 */
	public static void noteadd(final Context context, final ByteString text, final Operand line, final int lineIndex, final int mode) {
		final byte[] note = context.note.toByteString(context.noteIndex).bytes;
		final int[] span = lineSpan(note, line.toInt(lineIndex));
		final int rest = mode == 1 ? span[1] : span[0];
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(note, 0, span[0]);
		out.writeBytes(text.bytes);
		if (mode != 1) {
			out.writeBytes(new byte[] {'\r', '\n'});
		}
		out.write(note, rest, note.length - rest);
		context.note.assign(context.noteIndex, Scalar.fromValue(new ByteString(out.toByteArray())), 0);
	}

	/**
	 * Returns where the line starts in the text and where it ends before its CR LF or LF. A line past
	 * the last starts and ends at the end of the text.
	 */
	private static int[] lineSpan(final byte[] text, final int line) {
		int start = 0;
		for (int lines = 0; lines < line && start < text.length; start++) {
			if (text[start] == '\n') {
				lines++;
			}
		}
		int end = start;
		while (end < text.length && text[end] != '\n') {
			end++;
		}
		if (end > start && text[end - 1] == '\r') {
			end--;
		}
		return new int[] {start, end};
	}

	/**
	 * Sets strsize to the file's size in bytes, or -1 when there is no such file.
	 */
	public static void exist(final Context context, final String name) {
		final File file = context.file(name);
		context.strsize = Scalar.fromValue(file.isFile() ? (int) file.length() : -1);
	}

	/**
	 * Reads up to size bytes of the file from offset into var's element, grown to hold them and a
	 * terminator, and sets strsize to the bytes read.
	 */
	public static void bload(final Context context, final String name, final Operand var, final int index, final Operand size, final int sizeIndex, final int offset) {
		try (RandomAccessFile file = new RandomAccessFile(context.file(name), "r")) {
			final int length = (int) Math.max(0, Math.min(size.toInt(sizeIndex), file.length() - offset));
			file.seek(offset);
			file.readFully(var.buffer(index, length + 1), 0, length);
			context.strsize = Scalar.fromValue(length);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Writes the byte value & 255 at offset in var's element.
	 */
	public static void poke(final Context context, final Operand var, final int index, final int offset, final Operand value, final int valueIndex) {
		var.buffer(index, 0)[offset] = (byte) value.toInt(valueIndex);
	}
}
