package hsplet.function;

import hsplet.Context;
import hsplet.variable.ByteString;
import hsplet.variable.Operand;
import hsplet.variable.Scalar;
import java.time.LocalDateTime;
import java.util.Arrays;

/**
 * This project's replacement of the HSP runtime: noteinfo, peek, gettime, strlen and strmid.
 */
public class BasicFunction {
	/**
	 * Returns the selected note's line count. A final line end adds no line.
	 */
	public static int noteinfo(final Context context, final int mode) {
		final byte[] note = context.note.toByteString(context.noteIndex).bytes;
		int lines = 0;
		for (final byte b : note) {
			if (b == '\n') {
				lines++;
			}
		}
		return note.length > 0 && note[note.length - 1] != '\n' ? lines + 1 : lines;
	}

	/**
	 * Returns the byte (0-255) at offset in var's element.
	 */
	public static int peek(final Context context, final Operand var, final int index, final int offset) {
		return var.buffer(index, 0)[offset] & 255;
	}

	/**
	 * Returns a part of the local time: 0 year, 1 month, 2 weekday (0 Sunday), 3 day of the month,
	 * 4 hour, 5 minute, 6 second, 7 millisecond.
	 */
	public static Operand gettime(final Context context, final int part) {
		final LocalDateTime now = LocalDateTime.now(context.clock);
		final int[] parts = {now.getYear(), now.getMonthValue(), now.getDayOfWeek().getValue() % 7, now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond(), now.getNano() / 1000000};
		return Scalar.fromValue(parts[part]);
	}

	/**
	 * Returns the count of bytes before the first zero byte.
	 */
	public static int strlen(final Context context, final ByteString text) {
		int length = 0;
		while (length < text.bytes.length && text.bytes[length] != 0) {
			length++;
		}
		return length;
	}

	/**
	 * Returns up to length bytes of the text from start.
	 */
	public static ByteString strmid(final Context context, final ByteString text, final int start, final int length) {
		final int from = Math.min(Math.max(start, 0), text.bytes.length);
		return new ByteString(Arrays.copyOfRange(text.bytes, from, Math.min(text.bytes.length, from + Math.max(length, 0))));
	}
}
