package hsplet;

import hsplet.function.GuiCommand;
import hsplet.variable.Operand;
import hsplet.variable.Scalar;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Clock;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CancellationException;
import javax.swing.JFrame;

/**
 * This project's replacement of the HSP runtime: the state of one running script, its repeat loops,
 * the selected note, screen 0 and the window, and whether the program has ended.
 */
public class Context {
	/**
	 * cnt is the counter of the innermost running repeat loop, 0 outside loops.
	 */
	public Operand cnt = Scalar.fromValue(0);
	/**
	 * strsize is set by exist and bload.
	 */
	public Operand strsize = Scalar.fromValue(0);
	/**
	 * code is the running code, which gosub enters.
	 */
	public RunnableCode code;
	/**
	 * note and noteIndex are the variable and element that notesel selected.
	 */
	public Operand note;
	public int noteIndex;
	/**
	 * dir is the directory that relative file names are read from.
	 */
	public File dir = new File(".");
	/**
	 * clock is what gettime reads the local time from.
	 */
	public volatile Clock clock = Clock.systemDefaultZone();
	/**
	 * screen is screen 0, which the drawing commands draw on at position x,y in the colour of
	 * graphics.
	 */
	public final BufferedImage screen = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
	public final Graphics2D graphics = this.screen.createGraphics();
	public int x;
	public int y;
	/**
	 * shown is screen 0 as redraw last showed it, which the window paints under the title.
	 */
	public final BufferedImage shown = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
	public volatile String title = "";
	/**
	 * window is null when there is none.
	 */
	public JFrame window;
	/**
	 * exitCode is null until the program is ended.
	 */
	public Integer exitCode;
	private final Deque<Loop> loops = new ArrayDeque<>();

	/**
	 * A running repeat loop: the cnt value that ends it, and the enclosing loop's cnt.
	 */
	private record Loop(int end, Operand outer) {
	}

	public Context() {
		GuiCommand.cls(this, 0);
		this.show();
	}

	/**
	 * Enters a repeat loop with cnt at start, unless count is 0 or less.
	 */
	public boolean startLoop(final int count, final int start) {
		if (count <= 0) {
			return false;
		}
		this.loops.push(new Loop(start + count, this.cnt));
		this.cnt = Scalar.fromValue(start);
		return true;
	}

	/**
	 * Counts cnt up and tells whether the loop goes on; when it does not, the enclosing cnt is back.
	 */
	public boolean nextLoop() {
		final int next = this.cnt.toInt(0) + 1;
		if (next < this.loops.peek().end()) {
			this.cnt = Scalar.fromValue(next);
			return true;
		}
		this.cnt = this.loops.pop().outer();
		return false;
	}

	public File file(final String name) {
		final File file = new File(name);
		return file.isAbsolute() ? file : new File(this.dir, name);
	}

	/**
	 * Shows screen 0 as it is now in the window.
	 */
	public void show() {
		synchronized (this.shown) {
			this.screen.copyData(this.shown.getRaster());
		}
		if (this.window != null) {
			this.window.repaint();
		}
	}

	/**
	 * Ends the program with the code, unless it has ended already.
	 */
	public synchronized void end(final int code) {
		if (this.exitCode == null) {
			this.exitCode = code;
		}
		this.notifyAll();
	}

	/**
	 * Waits up to millis ms, or with 0 until the program is ended. Once it is ended, the script is
	 * unwound with a CancellationException.
	 */
	public synchronized void sleep(final long millis) {
		try {
			if (this.exitCode == null) {
				this.wait(millis);
			}
		} catch (InterruptedException interrupted) {
			throw new CancellationException();
		}
		if (this.exitCode != null) {
			throw new CancellationException();
		}
	}
}
