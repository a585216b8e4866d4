import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hsplet.Context;
import hsplet.Launcher;
import hsplet.function.GuiCommand;
import hsplet.variable.Scalar;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the viewer through the launcher on a temporary folder, writes echa.dat there and reads
 * what the window shows and its title.
 */
class ViewerTest {
	private static final String DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static final int WHITE = 0xFFFFFF;
	@TempDir
	Path dir;
	private Launcher launcher;

	@AfterEach
	void end() throws InterruptedException {
		if (this.launcher != null) {
			this.launcher.end();
		}
	}

	@Test
	void drawsTheTailAndShowsTheSizeInTheTitle() throws Exception {
		// A red line, then six passed-over lines of 100 bytes: 616 bytes, shown as 1 KB.
		this.write(shape('L', 0x0000FF, 10, 20, 200, 20));
		this.write(padding(6));
		this.start();
		this.await("the first tail", () -> this.title().equals("えちゃletβ7 - 1 KB") && this.pixel(100, 20) == 0xFF0000);
		// 1632 bytes in all, shown as 2 KB.
		this.write(shape('L', 0x00FF00, 10, 40, 200, 40));
		this.write(padding(10));
		this.await("the appended tail", () -> this.title().equals("えちゃletβ7 - 2 KB") && this.pixel(100, 40) == 0x00FF00);
		assertEquals(0xFF0000, this.pixel(100, 20));
		// Polling goes on when a new month begins half a second later.
		this.launcher.context.clock = Clock.offset(Clock.systemDefaultZone(), Duration.between(LocalDateTime.now(), LocalDateTime.of(2027, 1, 31, 23, 59, 59, 500_000_000)));
		Thread.sleep(1000);
		this.write(shape('L', 0x0000FF, 10, 60, 200, 60));
		this.await("the tail in the new month", () -> this.pixel(100, 60) == 0xFF0000);
	}

	@Test
	void drawsLinesRectanglesAndEllipsesInTheRecordColour() throws Exception {
		// The colour's low 8 bits are red, the next 8 green and the high 8 blue.
		this.write(shape('L', 0x4080C0, 10, 20, 200, 20), shape('R', 0x00FF00, 60, 100, 200, 180), shape('E', 0xFF0000, 250, 100, 400, 200));
		this.start();
		this.await("the shapes", () -> this.pixel(100, 20) == 0xC08040 && this.pixel(250, 150) == 0x0000FF);
		for (final int[] point : new int[][] {{60, 140}, {200, 140}, {130, 100}, {130, 180}}) {
			assertEquals(0x00FF00, this.pixel(point[0], point[1]));
		}
		assertEquals(0x0000FF, this.pixel(325, 100));
		assertEquals(WHITE, this.pixel(130, 140));
		assertEquals(WHITE, this.pixel(325, 150));
	}

	@Test
	void drawsThePolylineThroughEveryStep() throws Exception {
		// Steps of 50 right, down, left and up trace a square; one step right draws one segment.
		this.write(record('P', 0, 450, 100, "XAAX3AA3"), record('P', 0xFF00FF, 450, 300, "XA"));
		this.start();
		this.await("the polylines", () -> this.pixel(475, 300) == 0xFF00FF);
		for (final int[] point : new int[][] {{475, 100}, {500, 125}, {475, 150}, {450, 125}}) {
			assertEquals(0, this.pixel(point[0], point[1]));
		}
	}

	@Test
	void printsTheDecodedTextAtItsPlace() throws Exception {
		this.write(record('T', 0x0000FF, 60, 250, Base64.getEncoder().encodeToString("Hello world!".getBytes(StandardCharsets.US_ASCII))));
		this.start();
		this.await("the text", () -> this.title().endsWith(" KB"));
		final Context expected = new Context();
		GuiCommand.color(expected, 255, 0, 0);
		GuiCommand.pos(expected, Scalar.fromValue(60), 0, Scalar.fromValue(250), 0);
		GuiCommand.mes(expected, "Hello world!");
		for (int x = 0; x < 640; x++) {
			for (int y = 230; y < 300; y++) {
				assertEquals(expected.screen.getRGB(x, y) & WHITE, this.pixel(x, y), "at " + x + "," + y);
			}
		}
	}

	@Test
	void retiresTheLineThatADNames() throws Exception {
		// D 99 names a line past the end and changes nothing.
		this.write(shape('L', 0, 10, 20, 200, 20), shape('L', 0, 10, 40, 200, 40), shape('L', 0, 10, 60, 200, 60), record('D', 0, 0, 0, ""), record('D', 99, 0, 0, ""));
		this.start();
		this.await("line 0 retired", () -> this.pixel(100, 20) == WHITE && this.pixel(100, 40) == 0 && this.pixel(100, 60) == 0);
		// A D in a later poll retires a line read in an earlier one.
		this.write(record('D', 1, 0, 0, ""));
		this.await("line 1 retired", () -> this.pixel(100, 40) == WHITE);
		assertEquals(0, this.pixel(100, 60));
		assertEquals(WHITE, this.pixel(100, 20));
	}

	@Test
	void retiresEveryLineBeforeAC() throws Exception {
		this.write(shape('L', 0, 10, 20, 200, 20), shape('L', 0, 10, 40, 200, 40), record('C', 0, 0, 0, ""), shape('L', 0, 10, 60, 200, 60));
		this.start();
		this.await("the lines before C retired", () -> this.pixel(100, 20) == WHITE && this.pixel(100, 40) == WHITE && this.pixel(100, 60) == 0);
	}

	@Test
	void passesOverRetiredAndUnknownLines() throws Exception {
		// The first line's byte 0 is above 90, and X is no command; both would be a line at y 20.
		final String line = shape('L', 0, 10, 20, 200, 20);
		this.write("l" + line.substring(1), "X" + line.substring(1), shape('L', 0, 10, 60, 200, 60));
		this.start();
		this.await("the last line", () -> this.pixel(100, 60) == 0);
		assertEquals(WHITE, this.pixel(100, 20));
	}

	@Test
	void waitsForTheFileToAppear() throws Exception {
		this.start();
		Thread.sleep(1500);
		assertTrue(this.launcher.thread.isAlive());
		assertEquals("", this.title());
		assertEquals(WHITE, this.pixel(100, 20));
		this.write(shape('L', 0, 10, 20, 200, 20));
		this.await("the new file", () -> this.pixel(100, 20) == 0);
	}

	private void start() throws ReflectiveOperationException {
		this.launcher = new Launcher(this.dir.toFile());
	}

	private void write(final String... lines) throws IOException {
		Files.writeString(this.dir.resolve("echa.dat"), String.join("\r\n", lines) + "\r\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private String title() {
		return this.launcher.context.title;
	}

	private int pixel(final int x, final int y) {
		synchronized (this.launcher.context.shown) {
			return this.launcher.context.shown.getRGB(x, y) & WHITE;
		}
	}

	private void await(final String what, final BooleanSupplier condition) throws InterruptedException {
		for (final long end = System.nanoTime() + 15_000_000_000L; !condition.getAsBoolean(); Thread.sleep(50)) {
			assertTrue(System.nanoTime() < end, "timed out waiting for " + what);
		}
	}

	/**
	 * Returns a record: the command letter, the colour in 4 base64 digits, a digit that start.java
	 * reads and does not use, x0 and y0 in 2 digits each, then the rest.
	 */
	private static String record(final char command, final int rgb, final int x0, final int y0, final String rest) {
		return command + digits(rgb, 4) + "A" + digits(x0, 2) + digits(y0, 2) + rest;
	}

	private static String shape(final char command, final int rgb, final int x0, final int y0, final int x1, final int y1) {
		return record(command, rgb, x0, y0, digits(x1, 2) + digits(y1, 2));
	}

	private static String digits(final int value, final int count) {
		final StringBuilder digits = new StringBuilder();
		for (int i = count - 1; i >= 0; i--) {
			digits.append(DIGITS.charAt(value >> 6 * i & 63));
		}
		return digits.toString();
	}

	/**
	 * Returns count lines of 98 bytes, 100 with their line ends, that start with z and are passed
	 * over.
	 */
	private static String padding(final int count) {
		return String.join("\r\n", Collections.nCopies(count, "z".repeat(98)));
	}
}
