package hsplet.function;

import hsplet.Context;
import hsplet.variable.Operand;
import java.awt.Color;
import java.awt.FontMetrics;

/**
 * This project's replacement of the HSP runtime: drawing on screen 0, a 640x480 image, at the
 * current position in the current colour, and the window's title.
 */
public class GuiCommand {
	/**
	 * Makes the screen white again, the colour black and the position 0,0.
	 */
	public static void cls(final Context context, final int mode) {
		context.graphics.setColor(Color.WHITE);
		context.graphics.fillRect(0, 0, 640, 480);
		context.graphics.setColor(Color.BLACK);
		context.x = 0;
		context.y = 0;
	}

	/**
	 * Mode 0 holds the window's updates; mode 1 shows the image now. The area arguments are unused.
	 */
	public static void redraw(final Context context, final Operand mode, final int modeIndex, final int x, final int y, final Operand width, final int widthIndex, final Operand height, final int heightIndex) {
		if (mode.toInt(modeIndex) == 1) {
			context.show();
		}
	}

	public static void pos(final Context context, final Operand x, final int xIndex, final Operand y, final int yIndex) {
		context.x = x.toInt(xIndex);
		context.y = y.toInt(yIndex);
	}

	/**
	 * Draws a line from startX,startY, or from the position where they are null, to x,y, which
	 * becomes the position.
	 */
	public static void line(final Context context, final int x, final int y, final Operand startX, final int startXIndex, final Operand startY, final int startYIndex) {
		context.graphics.drawLine(startX == null ? context.x : startX.toInt(startXIndex), startY == null ? context.y : startY.toInt(startYIndex), x, y);
		context.x = x;
		context.y = y;
	}

	/**
	 * Draws the ellipse inside the box x1,y1-x2,y2: its outline with fill 0, else filled.
	 */
	public static void circle(final Context context, final int x1, final int y1, final Operand x2, final int x2Index, final Operand y2, final int y2Index, final Operand fill, final int fillIndex) {
		final int right = x2.toInt(x2Index);
		final int bottom = y2.toInt(y2Index);
		final int left = Math.min(x1, right);
		final int top = Math.min(y1, bottom);
		final int width = Math.abs(right - x1);
		final int height = Math.abs(bottom - y1);
		if (fill.toInt(fillIndex) == 0) {
			context.graphics.drawOval(left, top, width, height);
		} else {
			context.graphics.fillOval(left, top, width, height);
		}
	}

	public static void color(final Context context, final int red, final int green, final int blue) {
		context.graphics.setColor(new Color(red & 255, green & 255, blue & 255));
	}

	/**
	 * Prints the text with its top left at the position, in the colour, and moves the position down
	 * one line.
	 */
	public static void mes(final Context context, final String text) {
		final FontMetrics metrics = context.graphics.getFontMetrics();
		context.graphics.drawString(text, context.x, context.y + metrics.getAscent());
		context.y += metrics.getHeight();
	}

	public static void title(final Context context, final String text) {
		context.title = text;
		if (context.window != null) {
			context.window.setTitle(text);
		}
	}

	/**
	 * Selects the screen. Only screen 0 exists, and it is always selected.
	 */
	public static void gsel(final Context context, final int id, final int mode) {
	}
}
