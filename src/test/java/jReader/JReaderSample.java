/*
 * Builds the fixtures both jReader test classes use. writeComponent writes the library plist with
 * a download base URL on the given port, plus each issue's plist and cover under documents.
 * writePdf makes the PDF that stands for a downloaded or served issue. freePort and waitFor
 * support the tests that run a local server and wait on the main looper.
 */
package jReader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Writes a small jReader component: library.plist, two issues' plists with covers, and a
 * four-page PDF whose pages are filled red, green (the one landscape page), blue and black.
 */
public class JReaderSample {
	/**
	 * These ids are used as file names under documents/ and PDF/, and in the download URLs.
	 */
	public static final String ISSUE_OLD = "ISSUE-25";
	public static final String ISSUE_NEW = "ISSUE-26";
	/**
	 * The colors are ARGB ints. Only the red, green and blue bytes are used when drawing.
	 */
	public static final int[] PAGE_COLORS = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF000000 };

	/** The issues are downloaded from files/issues/ of a local server on port. */
	public static void writeComponent(File root, int port) throws IOException {
		new File(root, "documents").mkdirs();
		write(new File(root, "library.plist"), plist("<key>downloadBaseURL</key><string>http://localhost:" + port + "/files/issues/</string>"));
		// One size is written as a real and the other as an integer, so the reading code meets
		// both plist number types.
		write(new File(root, "documents/" + ISSUE_OLD + ".plist"), issue(ISSUE_OLD, "Issue 25", "Cost of care.", "2010-01-01T12:30:00", "<real>3218.7</real>"));
		write(new File(root, "documents/" + ISSUE_NEW + ".plist"), issue(ISSUE_NEW, "Issue 26", "New standards.", "2010-04-01T19:00:00", "<integer>2758</integer>"));
		writeCover(new File(root, "documents/" + ISSUE_OLD + ".png"));
		writeCover(new File(root, "documents/" + ISSUE_NEW + ".png"));
	}

	private static String issue(String uid, String title, String blurb, String date, String size) {
		StringBuilder pages = new StringBuilder("<key>pages</key><array>");
		// The left pages are the 2nd and 4th.
		boolean[] isLeft = { false, true, false, true };
		for (int i = 0; i < isLeft.length; i++)
			pages.append("<dict><key>name</key><string>p" + (i + 1) + "</string><key>label</key><string>" + (i + 1)
					+ "</string><key>isLeft</key><" + isLeft[i] + "/></dict>");
		pages.append("</array>");
		return plist("<key>uniqueid</key><string>" + uid + "</string><key>title</key><string>" + title
				+ "</string><key>blurb</key><string>" + blurb + "</string><key>date</key><string>" + date
				+ "</string><key>downloadSize</key>" + size + pages);
	}

	private static String plist(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>" + body + "</dict></plist>\n";
	}

	public static void writePdf(File file) throws IOException {
		file.getParentFile().mkdirs();
		PDDocument document = new PDDocument();
		for (int color : PAGE_COLORS) {
			// The green page is 792 by 612, wider than tall. The others are Letter, 612 by 792.
			PDRectangle size = color == PAGE_COLORS[1] ? new PDRectangle(792, 612) : PDRectangle.LETTER;
			PDPage page = new PDPage(size);
			document.addPage(page);
			PDPageContentStream content = new PDPageContentStream(document, page);
			// The shifts pull out the color bytes. For example, 0xFF00FF00 gives red 0, green 255
			// and blue 0.
			content.setNonStrokingColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
			content.addRect(0, 0, size.getWidth(), size.getHeight());
			content.fill();
			content.close();
		}
		document.save(file);
		document.close();
	}

	public static int freePort() throws IOException {
		// Port 0 lets the system pick a free port. The socket is closed so the stub server can
		// bind that port later.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private static void writeCover(File file) throws IOException {
		// A new TYPE_INT_RGB image starts with all pixels zero, so the cover is a plain black 20
		// by 30 PNG.
		ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	private static void write(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	/** Runs the main looper (clock and animations included) until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each round advances the looper's clock by 20 ms and sleeps 10 ms of real time. At most
		// 1000 rounds run, about 20 seconds of looper time.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		// The condition is checked once more after the last round, and it fails the test if it
		// still does not hold.
		if (!condition.getAsBoolean())
			throw new AssertionError("condition not reached");
	}
}
