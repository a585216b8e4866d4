package hsplet;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.CancellationException;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * This project's replacement of the HSP runtime, the host's part: it runs the script class start on
 * a thread of its own, reading relative file names from a directory, and shows screen 0 in a
 * window (none when headless). Closing the window ends the program.
 */
public class Launcher {
	public final Context context = new Context();
	public final Thread thread;

	public Launcher(final File dir) throws ReflectiveOperationException {
		this.context.dir = dir;
		// start is in the unnamed package, which code in a package reaches only by reflection.
		this.context.code = (RunnableCode) Class.forName("start").getConstructor(Context.class).newInstance(this.context);
		if (!GraphicsEnvironment.isHeadless()) {
			this.context.window = this.window();
		}
		this.thread = new Thread(() -> {
			try {
				this.context.code.run(-1);
			} catch (CancellationException ended) {
				// end, stop and wait unwind the script this way once the program is ended.
			} finally {
				// A script that failed ends the program with code 1; an ended one keeps its code.
				this.context.end(1);
			}
		}, "script");
		this.thread.start();
	}

	private JFrame window() {
		final Context context = this.context;
		final JFrame window = new JFrame(context.title);
		final JComponent view = new JComponent() {
			@Override
			protected void paintComponent(final Graphics graphics) {
				synchronized (context.shown) {
					graphics.drawImage(context.shown, 0, 0, null);
				}
			}
		};
		view.setPreferredSize(new Dimension(640, 480));
		window.add(view);
		window.setResizable(false);
		window.pack();
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent event) {
				context.end(0);
			}
		});
		window.setVisible(true);
		return window;
	}

	/**
	 * Ends the program and waits until the script has stopped.
	 */
	public void end() throws InterruptedException {
		this.context.end(0);
		this.thread.join();
		if (this.context.window != null) {
			this.context.window.dispose();
		}
	}

	public static void main(final String[] args) throws Exception {
		final Launcher launcher = new Launcher(new File("."));
		launcher.thread.join();
		System.exit(launcher.context.exitCode);
	}
}
