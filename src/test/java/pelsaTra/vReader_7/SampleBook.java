/*
 * Builds the sample book byte by byte: each helper returns one record laid out as the reader
 * parses it, with little-endian fields and offsets measured from the record's own start, and pdb
 * wraps the records in a big-endian Palm database file. create writes every file that the reader
 * and palmPP tests open. Tests may call the helpers again to overwrite a single file, such as
 * documents.pdb, with other records. Records inside a file are written in ascending key order
 * because they are found by binary search.
 */
package pelsaTra.vReader_7;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.Deflater;

/**
 * Writes a small vReader_7 book (Palm .pdb databases) for the tests: modules Cardiology (with an
 * icon; indexes By Topic and By Name) and Tools (the calculator), a document with two sections, an
 * index document, an image document with a PNG, a calculator whose output doubles its edit box, an
 * algorithm end document, a concordance and a docref map. Strings are one byte a character.
 */
public class SampleBook {

	public static final int DOC_HEART = (1 << 24) | 1;
	public static final int IMAGE = (2 << 24) | 1;
	public static final int IMGDOC_CHART = (4 << 24) | 1;
	public static final int IDXDOC_DOSES = (5 << 24) | 2;
	public static final int CALC_TWICE = (6 << 24) | 3;
	public static final int FUNC_TWICE = 4;
	public static final int ALGO_SCORE = (13 << 24) | 5;
	public static final int MISSING_IMAGE = (2 << 24) | 9;

	public static final String PNG_BASE64 = Base64.getEncoder().encodeToString(pelsaTra.vReader.SampleBook.PNG);

	/** Writes the book into dir with the given minimum reader version and returns its path. */
	public static String create(File dir, int readerVersion) throws Exception {
		dir.mkdirs();
		// The first record carries the "vReader\0" tag followed by readerVersion as a u16; the
		// jobs test opens a book made with 6 and refuses one made with 8.
		pdb(dir, "book.pdb", null,
				cat(bytes(0, 0), le().put("vReader\0".getBytes()).putShort((short) readerVersion).put("SMPL".getBytes())
						.putShort((short) 0).putShort((short) 0).putShort((short) 0), str("Sample Book (formal)"), str("Sample Book"),
						str("Publisher"), str("1.0")),
				cat(bytes(1, 0), "<p>About the sample</p>".getBytes()),
				cat(bytes(3, 0), "<p>Licence text</p>".getBytes()),
				cat(bytes(5, 0), bytes(0, 0, 0, 0, 255, 255, 255, 0)),
				cat(bytes(7, 0), bytes(0, 0, 0, 0, 0, 0, 0, 0)));

		// The fifth u16 counts the index numbers that follow: Cardiology lists 1 and 2
		// (index-1.pdb By Topic, index-2.pdb By Name), and Tools lists 3. The second u16 is the
		// icon length, matched by the PNG after Cardiology's name; Tools gives 0 and appends none.
		pdb(dir, "modulelist.pdb", null,
				cat(le().putShort((short) 1).putShort((short) pelsaTra.vReader.SampleBook.PNG.length).putShort((short) 0).putShort((short) 0).putShort((short) 2)
						.putShort((short) 1).putShort((short) 2), str("Cardiology"), bytes(0), pelsaTra.vReader.SampleBook.PNG),
				cat(le().putShort((short) 2).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 1)
						.putShort((short) 3), str("Tools")));
		// Entries are sorted by title (Doses, Heart Chart, Heart Rate), and the app-info block
		// carries the name shown for the index.
		pdb(dir, "index-1.pdb", cat(bytes(1), str("By Topic"), bytes(1, 0)),
				entry("Doses", IDXDOC_DOSES), entry("Heart Chart", IMGDOC_CHART), entry("Heart Rate", DOC_HEART));
		pdb(dir, "index-2.pdb", cat(bytes(0), str("By Name"), bytes(1, 0)), entry("Heart", DOC_HEART, IMGDOC_CHART));
		pdb(dir, "index-3.pdb", cat(bytes(1), str("Calculators"), bytes(1, 0)), entry("Twice", CALC_TWICE));

		// Records are keyed by their first u32 in ascending order: 0x01000001, 0x05000002,
		// 0x06000003, 0x09000004, 0x0D000005. The fourth holds the program that the calculator
		// output runs, keyed by 9 in the high byte over FUNC_TWICE.
		pdb(dir, "documents.pdb", null, document(), indexDocument(), calculator(), cat(le().putInt((9 << 24) | FUNC_TWICE), twiceProgram()),
				algorithmEnd());
		pdb(dir, "imgdocs.pdb", null, cat(le().putInt(IMGDOC_CHART).putInt(IMAGE), str("Heart Chart (Sch\u00e9ma)"), str("doc-chart")));
		pdb(dir, "imgndx.pdb", null, cat(le().putInt(IMAGE).putInt(0)));
		// The image is stored as its base64 text, deflated, behind a u32 deflated length and a u32
		// text length.
		byte[] base64 = PNG_BASE64.getBytes(StandardCharsets.US_ASCII);
		byte[] packed = deflate(base64);
		pdb(dir, "images.pdb", null, cat(le().putInt(packed.length).putInt(base64.length), packed));
		// The two pad bytes after "adult\0" put its u32 count at offset 8, where the 8-byte
		// "resting\0" already ends; each count is followed by that many document ids.
		pdb(dir, "concordance.pdb", null, cat(str("adult"), bytes(0, 0), le().putInt(1).putInt(DOC_HEART)),
				cat(str("resting"), le().putInt(1).putInt(DOC_HEART)));
		// Sorted by reference string, so doc-chart comes first and doc-heart is record 1.
		pdb(dir, "docrefmap.pdb", null, cat(le().putInt(IMGDOC_CHART), str("doc-chart")), cat(le().putInt(DOC_HEART), str("doc-heart")));
		return dir.getAbsolutePath();
	}

	/** Heart Rate: section Overview stored raw, with an image and a link; section Details deflated. */
	static byte[] document() {
		byte[] overview = richtext(("<p>The resting heart rate of an adult.</p><img src=\"" + IMAGE + "\"><a href=\"" + IMGDOC_CHART
				+ "\">chart</a>").getBytes(), false);
		byte[] details = richtext("<p>Sixty to one hundred beats per minute.</p>".getBytes(), true);
		byte[] head = cat(str("Heart Rate"), str("doc-heart"), bytes(0)); // the tables start at an even offset
		// The record starts with 10 bytes (u32 id, u32 zero, u16 section count), then the 22-byte
		// head, then eight u16: two title offsets, two body offsets, a range-table offset left 0,
		// and six zero bytes. So tables = 10 + 22 + 16 = 48.
		int tables = 10 + head.length + 2 * 2 + 2 * 2 + 2 + 6;
		// Titles start at 48 and "Overview\0" is 9 bytes, so the second title sits at 57; details0
		// = 48 + 17 = 65 is where the Overview body starts, with Details right after it.
		int titles = tables, details0 = titles + "Overview\0Details\0".length();
		return cat(le().putInt(DOC_HEART).putInt(0).putShort((short) 2), head,
				le().putShort((short) titles).putShort((short) (titles + 9)).putShort((short) details0)
						.putShort((short) (details0 + overview.length)).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0),
				str("Overview"), str("Details"), overview, details);
	}

	/** Doses: two rows linking back into Heart Rate. */
	static byte[] indexDocument() {
		byte[] head = cat(str("Doses"), str("DOSES"));                    // 10 + 12 bytes: even, no pad byte
		// 10 + 12 + four u16 offsets gives 30 for the first text; then t1 = 41, h0 = 52, and h1 =
		// 61, because DOC_HEART prints as the 8 digits 16777217.
		int strings = 10 + head.length + 4 + 4;
		String[] texts = { "Adult dose", "Child dose" };
		// The second href names a section after '#', which makes the reader open the document at
		// Details.
		String[] hrefs = { String.valueOf(DOC_HEART), DOC_HEART + "#Details" };
		int t1 = strings + texts[0].length() + 1, h0 = t1 + texts[1].length() + 1, h1 = h0 + hrefs[0].length() + 1;
		return cat(le().putInt(IDXDOC_DOSES).putInt(0).putShort((short) 2), head,
				le().putShort((short) strings).putShort((short) t1).putShort((short) h0).putShort((short) h1),
				str(texts[0]), str(texts[1]), str(hrefs[0]), str(hrefs[1]));
	}

	/** Twice: an edit box (4), a weight box (70 kg), a list box (Adult, Child) and an output. */
	static byte[] calculator() {
		// Controls written with flag 2 carry a trailing double that the calculator reads back as
		// its starting value: 4 here, so the output starts at 8.
		byte[] edit = cat(control(1, 2, "Value"), le().putDouble(4));
		byte[] weight = cat(control(2, 2 | 0x40, "Weight"), le().putDouble(70));
		byte[] list = cat(control(0, 0, "Age"), le().putShort((short) 2).putShort((short) 0).putDouble(1).putDouble(0.5), str("Adult"), str("Child"));
		// The output names FUNC_TWICE, which matches the key of record 3 in documents.pdb.
		byte[] output = cat(control(8, 0, "Result"), bytes(1), le().putInt(FUNC_TWICE).putShort((short) 3), bytes(0, 0, 0, 0, 0, 0, 1, 2, 2, 0, 2, 0));
		return calculator(edit, weight, list, output);
	}

	/** The Twice calculator (its id and title) with the given controls on its one page. */
	static byte[] calculator(byte[]... controls) {
		byte[] head = cat(str("Twice"), str("calc-twice"));              // 11 + 17 bytes: even, no pad byte
		// Eleven bytes of id, zero, page count and pad byte come first, then the 28-byte head and
		// five u16, so the page title starts at 38 and the page at 44.
		int title = 11 + head.length + 2 + 2 + 6;
		int page = title + "Input\0".length();
		ByteBuffer offsets = le().putShort((short) controls.length);
		// Control offsets count from the page start: the u16 count and one u16 per control come
		// first, so with four controls the first begins at 2 + 8 = 10.
		int first = 2 + controls.length * 2;
		for (byte[] control : controls) {
			offsets.putShort((short) first);
			first += control.length;
		}
		byte[] formpage = cat(offsets, cat((Object[]) controls));
		return cat(le().putInt(CALC_TWICE).putInt(0).putShort((short) 1), bytes(0), head,
				le().putShort((short) title).putShort((short) page).putShort((short) 0).putShort((short) 0).putShort((short) 0),
				str("Input"), formpage);
	}

	/** Score: sections Low (0 to 3, with an image that is not stored) and High (10 to 20). */
	static byte[] algorithmEnd() {
		byte[] low = richtext(("<p>Low score <score /></p><img src=\"" + MISSING_IMAGE + "\">").getBytes(), false);
		byte[] high = richtext("<p>High score <score /></p>".getBytes(), false);
		byte[] head = cat(str("Score"), str("doc-score"));               // 10 + 16 bytes: even, no pad byte
		// Same layout as document(): 10 + 16 + 16 gives 42, and the fifth u16 points at the range
		// table where document() writes 0.
		int titles = 10 + head.length + 2 * 2 + 2 * 2 + 2 + 6;
		// "Low\0High\0" is 9 bytes, so the ranges start at 51; two 10-byte entries (two bytes,
		// then a u32 low and a u32 high) put the Low body at 71.
		int ranges = titles + "Low\0High\0".length(), low0 = ranges + 2 * 10;
		return cat(le().putInt(ALGO_SCORE).putInt(0).putShort((short) 2), head,
				le().putShort((short) titles).putShort((short) (titles + 4)).putShort((short) low0).putShort((short) (low0 + low.length))
						.putShort((short) ranges).putShort((short) 0).putShort((short) 0).putShort((short) 0),
				str("Low"), str("High"), le().put(bytes(1, 1)).putInt(0).putInt(3).put(bytes(1, 1)).putInt(10).putInt(20), low, high);
	}

	/** numtostr(param0 * 2, 2 decimals, no padding): the program CalculatorEngine runs. */
	static byte[] twiceProgram() {
		// A leaf node is 4 bytes and a constant with its double is 12, so mul is 4 + 4 + 12 = 20
		// bytes and the whole program is 4 + 20 + 12 + 4 = 40.
		byte[] mul = node(6, 0, node(1, 0), node(0, 0, le().putDouble(2).array()));
		return node(165, 0, mul, node(0, 0, le().putDouble(2).array()), node(80, 0));
	}

	static byte[] node(int opcode, int arg, byte[]... operands) {
		byte[] body = cat((Object[]) operands);
		// The u16 length counts the node's own 4-byte header plus all of its operand bytes.
		return cat(bytes(opcode, arg), le().putShort((short) (4 + body.length)), body);
	}

	static byte[] control(int type, int flags, String label) {
		// A control is its type byte, u32 flags, three fixed bytes, its label and an empty string;
		// callers append data for the specific type.
		return cat(bytes(type), le().putInt(flags), bytes(10, 5, 0), str(label), str(""));
	}

	static byte[] entry(String title, int... targets) {
		ByteBuffer b = le();
		b.put(str(title));
		// Alignment is measured from the record start because the buffer holds only this entry:
		// "Heart Chart\0" is 12 bytes, the count fills bytes 12–13, and two pad bytes put the
		// targets at 16.
		if (b.position() % 2 == 1)
			b.put((byte) 0);
		b.putShort((short) targets.length);
		while (b.position() % 4 != 0)
			b.put((byte) 0);
		for (int t : targets)
			b.putInt(t);
		return cat(b);
	}

	/** u16 packed size, u16 size, payload; the text ends with two bytes the reader leaves out. */
	static byte[] richtext(byte[] text, boolean compress) {
		// The two zero bytes are counted in the stored size.
		byte[] plain = cat(text, bytes(0, 0));
		byte[] packed = compress ? deflate(plain) : plain;
		// Uncompressed, the two u16 are equal; compressed, the first is the deflated length.
		return cat(le().putShort((short) packed.length).putShort((short) plain.length), packed);
	}

	/** A .pdb: the 78-byte big-endian header, the record list, the app-info block, the records. */
	static void pdb(File dir, String name, byte[] appInfo, byte[]... records) throws Exception {
		// The standard PDB layout is a 78-byte header, an 8-byte entry per record and two pad
		// bytes; with three records the data starts at 78 + 24 + 2 = 104.
		int data = 78 + records.length * 8 + 2;
		ByteBuffer head = ByteBuffer.allocate(data).order(ByteOrder.BIG_ENDIAN);
		// The name is written from byte 0, and the app-info offset goes at byte 52.
		head.put(name.getBytes()).position(52);
		// An offset of 0 means there is no app-info block; otherwise the block starts right where
		// the header ends.
		head.putInt(appInfo == null ? 0 : data);
		head.position(60);
		// Type and creator fill bytes 60–67, and the record count goes at 76.
		head.put("DATAvRd7".getBytes()).position(76);
		head.putShort((short) records.length);
		int offset = data + (appInfo == null ? 0 : appInfo.length);
		for (int i = 0; i < records.length; i++) {
			// The second u32 is the attribute byte plus a 3-byte unique id; i + 1 keeps the
			// attribute byte 0, so no record is marked deleted.
			head.putInt(offset).putInt(i + 1);
			offset += records[i].length;
		}
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(head.array());
		if (appInfo != null)
			out.write(appInfo);
		for (byte[] r : records)
			out.write(r);
		out.close();
	}

	static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		// The default Deflater writes zlib-wrapped output; one deflate call fills a buffer 64
		// bytes longer than the input, and copyOf keeps the n bytes written.
		byte[] buf = new byte[data.length + 64];
		int n = deflater.deflate(buf);
		return java.util.Arrays.copyOf(buf, n);
	}

	static ByteBuffer le() {
		// Every part built this way must fit in 256 bytes, or its put throws
		// BufferOverflowException; cat takes only the bytes up to position.
		return ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
	}

	static byte[] str(String s) {
		// One byte per character: Latin-1 letters such as é are kept, and other characters become
		// '?'.
		return (s + "\0").getBytes(StandardCharsets.ISO_8859_1);
	}

	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	/** Joins byte arrays and the written part of little-endian buffers. */
	static byte[] cat(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			// A ByteBuffer contributes its array bytes from 0 to position, so it must not be
			// flipped first; any other part must be a byte[].
			if (part instanceof ByteBuffer)
				out.write(((ByteBuffer) part).array(), 0, ((ByteBuffer) part).position());
			else
				out.write((byte[]) part, 0, ((byte[]) part).length);
		}
		return out.toByteArray();
	}
}
