/*
 * Builds, in a given folder, a complete vReader component for the reader tests to open. The schema
 * is read from the app's assets, then rows are inserted for one book, two modules and their
 * indexes, text documents, an algorithm chain with score ranges, function documents, a calculator
 * formpage and a search concordance. The static helpers at the bottom write the little-endian
 * binary formats the reader parses: calculator program nodes, formpage controls and compressed
 * section text. Other tests reuse the id constants and helpers to build their own programs or
 * rewrite the formpage.
 */
package pelsaTra.vReader;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.Deflater;

/**
 * Writes a small vReader component (database/sqlite.db from the shipped schema, and one image)
 * for the tests, and builds calculator programs node by node.
 */
public class SampleBook {

	/**
	 * Each id puts a kind number in the top byte and a serial in the low bits, e.g. DOC_HEART =
	 * 16777216 + 1 = 16777217 and FUNC_DOUBLE = (9 << 24) | 2 = 150994946.
	 */
	public static final int DOC_HEART = (1 << 24) | 1;
	public static final int IMAGE = (2 << 24) | 1;
	public static final int IMGDOC_CHART = (4 << 24) | 1;
	public static final int IDXDOC_LISTS = (5 << 24) | 1;
	public static final int CALC_TWICE = (6 << 24) | 1;
	public static final int FUNC_OUTPUT = (9 << 24) | 1;
	public static final int FUNC_DOUBLE = (9 << 24) | 2;
	public static final int ALG_START = (11 << 24) | 1;
	public static final int ALG_STEP = (12 << 24) | 1;
	public static final int ALG_END = (13 << 24) | 1;

	/**
	 * Image bytes written unchanged as images/00000/01, the file that the image id IMAGE is shown
	 * from.
	 */
	public static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
			0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, (byte) 0x90, 'w', 'S', (byte) 0xde, 0, 0, 0, 12, 'I', 'D', 'A', 'T',
			8, (byte) 0xd7, 99, (byte) 0xf8, (byte) 0xcf, (byte) 0xc0, 0, 0, 3, 1, 1, 0, 0x18, (byte) 0xdd, (byte) 0x8d,
			(byte) 0xb0, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xae, 'B', '`', (byte) 0x82 };

	/** Creates the component folder under dir and returns its path. */
	public static String create(File dir) throws Exception {
		new File(dir, "database").mkdirs();
		File imageDir = new File(dir, "images/00000");
		imageDir.mkdirs();
		FileOutputStream image = new FileOutputStream(new File(imageDir, "01"));
		image.write(PNG);
		image.close();

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "database/sqlite.db"), null);
		// A relative path, so the tests must run with the module root as their working directory.
		String schema = new String(Files.readAllBytes(new File("src/main/assets/vReader/schema.sql").toPath()), StandardCharsets.UTF_8);
		// Lines starting with "--" are removed first, then the text is split at every ';', so the
		// schema may use ';' only to end statements; blank pieces such as the tail after the last
		// statement are skipped.
		for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";"))
			if (statement.trim().length() > 0)
				db.execSQL(statement);

		db.execSQL("INSERT INTO book VALUES ('Sample Book', '<p>About the sample</p>', '<p>Licence text</p>', '')");
		db.execSQL("INSERT INTO module VALUES (1, 'Cardiology', NULL), (2, 'Tools', NULL)");
		// Rows are module, position, index: Cardiology lists By Topic then By Name, and Tools
		// lists only Calculators.
		db.execSQL("INSERT INTO module_index VALUES (1, 0, 10), (1, 1, 11), (2, 0, 20)");
		db.execSQL("INSERT INTO book_index VALUES (10, 'By Topic'), (11, 'By Name'), (20, 'Calculators')");
		db.execSQL("INSERT INTO index_entry VALUES (10, 0, 'Heart Rate'), (10, 1, 'Score Check'), (10, 2, 'Lists'), (11, 0, 'Rate'), (20, 0, 'Twice')");
		// Entry 0 of index 11 has two targets, so choosing "Rate" offers both the heart document
		// and the chart.
		db.execSQL("INSERT INTO index_target VALUES (10, 0, 0, ?), (10, 1, 0, ?), (10, 2, 0, ?), (11, 0, 0, ?), (11, 0, 1, ?), (20, 0, 0, ?)",
				new Object[] { DOC_HEART, ALG_START, IDXDOC_LISTS, DOC_HEART, IMGDOC_CHART, CALC_TWICE });

		document(db, DOC_HEART, "doc-heart", "Heart Rate", null, null);
		// Section 0 is expanded and section 1 collapsed; the img src and the link carry bare
		// document ids that the reader turns into a file path and a navigation.
		section(db, DOC_HEART, 0, "Overview", true, null, null, "<p>The resting heart rate of an adult.</p><img src=\"" + IMAGE + "\"/>");
		section(db, DOC_HEART, 1, "Details", false, null, null, "<p>See <a href=\"" + IMGDOC_CHART + "\">the chart</a>.</p>");
		document(db, IMGDOC_CHART, "img-chart", "Heart Chart", IMAGE, null);
		document(db, IDXDOC_LISTS, "idx-lists", "Lists", null, null);
		// Targets are stored as text here, one of them with a "#top" suffix after the id.
		db.execSQL("INSERT INTO index_document_entry VALUES (?, 0, 'Heart Rate', ?), (?, 1, 'Chart', ?)",
				new Object[] { IDXDOC_LISTS, String.valueOf(DOC_HEART), IDXDOC_LISTS, IMGDOC_CHART + "#top" });

		document(db, ALG_START, "alg-start", "Score Check", null, null);
		// The "#2" and "#1" suffixes on the algorithm links are the scores VReaderJobsTest adds on
		// its way to ALG_END.
		section(db, ALG_START, 0, "Score Check", true, null, null, "<p>Short of breath? <a href=\"" + ALG_STEP + "#2\">Yes</a></p>");
		document(db, ALG_STEP, "alg-step", "Second Question", null, null);
		section(db, ALG_STEP, 0, "Second Question", true, null, null, "<p>Chest pain? <a href=\"" + ALG_END + "#1\">Yes</a></p>");
		document(db, ALG_END, "alg-end", "Result", null, null);
		// Score ranges: Low risk up to 2, High risk from 3, with null leaving that side unbounded.
		section(db, ALG_END, 0, "Low risk", true, null, 2, "<p>Low risk, score <score />.</p>");
		section(db, ALG_END, 1, "High risk", true, 3, null, "<p>High risk, score <score />.</p>");

		// "<name>: <value * 2>", the doubling done by a called function
		document(db, FUNC_DOUBLE, "func-double", "Double", null, node(6, 0, param(0), num(2)));
		document(db, FUNC_OUTPUT, "func-output", "Output", null,
				concat(sparam(1), sconst(": "), node(165, 0, func(2, FUNC_DOUBLE, param(0)), num(0), bconst(false))));
		document(db, CALC_TWICE, "calc-twice", "Twice", null, null);
		ContentValues formpage = new ContentValues();
		formpage.put("document_id", CALC_TWICE);
		formpage.put("position", 0);
		// Ten controls whose order fixes the indexes the tests use: 0 the value, 1 the name, 2 the
		// output that calls FUNC_OUTPUT, 4 weight, 5 height, 6 date and 7 time.
		formpage.put("data", formpage(
				control(1, 0x3, "Value", data(dbl(4))),
				control(9, 0x3, "Name", data(str("Twice"))),
				control(8, 0x1, "", data(new byte[] { 2 }, u32(FUNC_OUTPUT), u16(2), new byte[] { 0, 0, 0, 0, 2, 0, 1, 0 })),
				control(0, 0x1, "Sex", data(u16(2), u16(1), dbl(1), dbl(2), str("male"), str("female"))),
				control(2, 0x43, "Weight", dbl(70)),
				control(3, 0x3, "Height", dbl(1.8)),
				control(4, 0x1, "Date", new byte[0]),
				control(5, 0x1, "Time", new byte[0]),
				control(6, 0x1, "Smoker", new byte[] { 1 }),
				control(7, 0x1, "", data(str("Enter the values"), new byte[] { 1 }))));
		db.insert("formpage", null, formpage);

		// Rows map a word to a document for search; "chart" points only to the image document,
		// even though DOC_HEART's text mentions a chart.
		db.execSQL("INSERT INTO concordance VALUES ('heart', ?), ('heart', ?), ('rate', ?), ('resting', ?), ('chart', ?)",
				new Object[] { DOC_HEART, IMGDOC_CHART, DOC_HEART, DOC_HEART, IMGDOC_CHART });
		db.close();
		return dir.getAbsolutePath();
	}

	private static void document(SQLiteDatabase db, int id, String docref, String title, Integer imageId, byte[] data) {
		ContentValues values = new ContentValues();
		values.put("document_id", id);
		values.put("docref", docref);
		values.put("title", title);
		// A null Integer or byte[] is stored as SQL NULL.
		values.put("image_id", imageId);
		values.put("data", data);
		db.insert("document", null, values);
	}

	/** Section text: u16 packed size, u16 size, then the text and two zero bytes, zlib-packed when that is shorter. */
	private static void section(SQLiteDatabase db, int id, int position, String title, boolean expanded, Integer min, Integer max, String text) {
		// The stored length includes the two trailing zero bytes.
		byte[] raw = data(text.getBytes(StandardCharsets.UTF_8), new byte[2]);
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		// The 64 spare bytes let a single deflate call finish short inputs.
		byte[] packed = new byte[raw.length + 64];
		int packedSize = deflater.deflate(packed);
		// zlib adds a header and a checksum, so very short texts may not shrink; the raw bytes are
		// then stored and both sizes are equal.
		if (packedSize >= raw.length) {
			packed = raw;
			packedSize = raw.length;
		}
		ContentValues values = new ContentValues();
		values.put("document_id", id);
		values.put("position", position);
		values.put("title", title);
		values.put("expanded", expanded ? 1 : 0);
		values.put("min_score", min);
		values.put("max_score", max);
		values.put("text", data(u16(packedSize), u16(raw.length), java.util.Arrays.copyOf(packed, packedSize)));
		db.insert("section", null, values);
	}

	/** u16 control count, u16 offsets from the formpage start, then the controls. */
	static byte[] formpage(byte[]... controls) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(u16(controls.length), 0, 2);
		// The first control follows the count and the offset table: with three controls of 10, 20
		// and 5 bytes the offsets are 8, 18 and 38.
		int offset = 2 + 2 * controls.length;
		for (byte[] control : controls) {
			out.write(u16(offset), 0, 2);
			offset += control.length;
		}
		for (byte[] control : controls)
			out.write(control, 0, control.length);
		return out.toByteArray();
	}

	/** Type, u32 flags, width 100, left label 40%, no right label, the labels, then the data. */
	static byte[] control(int type, int flags, String label, byte[] data) {
		// The left label width is 0 when there is no label.
		return data(new byte[] { (byte) type }, u32(flags), new byte[] { 100, (byte) (label.length() > 0 ? 40 : 0), 0 }, str(label), str(""), data);
	}

	// program nodes: opcode, argument byte, u16 node length, operands

	public static byte[] node(int op, int arg, byte[]... operands) {
		byte[] body = data(operands);
		// The length covers the 4 header bytes too: num(2) is 4 + 8 = 12 bytes, param(0) is 4 and
		// sconst("kg") is 8.
		return data(new byte[] { (byte) op, (byte) arg }, u16(4 + body.length), body);
	}

	public static byte[] num(double value) { return node(0, 0, dbl(value)); }

	public static byte[] param(int idx) { return node(1, idx); }

	public static byte[] bconst(boolean value) { return node(80, value ? 1 : 0); }

	public static byte[] bparam(int idx) { return node(81, idx); }

	public static byte[] sconst(String value) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		return node(160, 0, u16(bytes.length), bytes);
	}

	public static byte[] sparam(int idx) { return node(161, idx); }

	/** A call of the program of function document id: its arguments follow the id. */
	public static byte[] func(int op, int id, byte[]... args) {
		// The argument count travels in the argument byte.
		return node(op, args.length, u32(id), data(args));
	}

	public static byte[] concat(byte[]... parts) {
		// The part count comes first, as a number node.
		return node(164, 0, num(parts.length), data(parts));
	}

	public static byte[] dbl(double value) {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array();
	}

	/**
	 * Low byte first; values above 65535 lose their high bits.
	 */
	static byte[] u16(int value) { return new byte[] { (byte) value, (byte) (value >> 8) }; }

	static byte[] u32(int value) { return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array(); }

	/**
	 * Latin-1 with one zero terminator; characters outside Latin-1 are written as '?'.
	 */
	static byte[] str(String value) { return data(value.getBytes(StandardCharsets.ISO_8859_1), new byte[1]); }

	public static byte[] data(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}
}
