/*
 * Opens the databases that SampleBook writes into a temporary folder and checks palmPP's access to
 * them: record counts and contents, the app-info block, binary searches by key and by string, and
 * the logical view that hides deleted records. setUp must call DmSetDbRoot before any open,
 * because open passes bare file names such as index-1.pdb.
 */
package pelsaTra.vReader_7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import palmPP.DataMgr;
import palmPP.Database;
import palmPP.NVFSDatabase;

/**
 * The palmPP rules the reader rests on: the .pdb container (header, record list, app-info block),
 * logical records and the binary searches.
 */
public class PalmDatabaseTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = folder.newFolder("book");
		SampleBook.create(dir, 6);
		new DataMgr().DmSetDbRoot(dir.getAbsolutePath());
	}

	private static Database open(String name) {
		Database db = new Database();
		db.CreateDatabase(name, 1);
		return db;
	}

	@Test
	public void containerGivesRecordsAndAppInfoBlock() {
		Database index = open("index-1.pdb");
		assertTrue(index.IsOpened());
		assertEquals(3, index.NumRecords());
		assertArrayEquals(SampleBook.entry("Heart Chart", SampleBook.IMGDOC_CHART), index.QueryRecord(1));
		// Index 3 is one past the last of the three records, so the query yields null rather than
		// throwing.
		assertEquals(null, index.QueryRecord(3));

		byte[] appInfo = new byte[index.GetAppInfoBlockLength()];
		assertTrue(index.GetAppInfoBlock(appInfo));
		assertArrayEquals(SampleBook.cat(SampleBook.bytes(1), SampleBook.str("By Topic"), SampleBook.bytes(1, 0)), appInfo);
		// documents.pdb is written with an app-info offset of 0, so there is no block to copy.
		assertFalse(open("documents.pdb").GetAppInfoBlock(new byte[4]));

		Database missing = open("nothing.pdb");
		assertFalse(missing.IsOpened());
		assertEquals(0, missing.native_this);
		assertEquals(0, missing.NumRecords());
	}

	@Test
	public void binarySearchesFindKeysAndMissOthers() {
		Database documents = open("documents.pdb");
		assertEquals(0, documents.BinarySearchUInt32(SampleBook.DOC_HEART, 0));
		assertEquals(2, documents.BinarySearchUInt32(SampleBook.CALC_TWICE, 0));
		// Record 3 of documents.pdb starts with this composite key, not with FUNC_TWICE alone, so
		// the search compares the whole first u32.
		assertEquals(3, documents.BinarySearchUInt32((9 << 24) | SampleBook.FUNC_TWICE, 0));
		assertEquals(-1, documents.BinarySearchUInt32((1 << 24) | 2, 0));
		// Read as signed, this key is below every stored key; read as unsigned, it is above them
		// all. Either way it misses.
		assertEquals(-1, documents.BinarySearchUInt32(0xff000001, 0));

		Database concordance = open("concordance.pdb");
		assertEquals(1, concordance.BinarySearchString("Resting", 0));
		// The match ignores case but needs the whole word: "Resting" finds "resting", while the
		// prefix "rest" does not.
		assertEquals(-1, concordance.BinarySearchString("rest", 0));

		NVFSDatabase docrefs = new NVFSDatabase();
		docrefs.CreateNVFSDatabase("docrefmap.pdb", 1);
		assertEquals(1, docrefs.LogicalBinarySearchString("doc-heart", 4));
		// Each docrefmap record begins with a u32 id and holds its string at byte 4; at offset 0
		// the id bytes are compared instead, so the search misses.
		assertEquals(-1, docrefs.LogicalBinarySearchString("doc-heart", 0));
	}

	@Test
	public void logicalRecordsLeaveOutDeletedOnes() throws Exception {
		RandomAccessFile file = new RandomAccessFile(new File(dir, "index-1.pdb"), "rw");
		// Skips the 78-byte header, record 0's 8-byte entry and the 4-byte offset of record 1,
		// landing on record 1's attribute byte; 0x80 there is the PDB delete flag these assertions
		// rely on.
		file.seek(78 + 8 + 4);
		file.write(0x80);
		file.close();

		NVFSDatabase index = new NVFSDatabase();
		index.CreateNVFSDatabase("index-1.pdb", 1);
		assertEquals(2, index.NumLogicalRecords());
		// With physical record 1 hidden, logical 1 maps to physical 2 (Heart Rate), and the search
		// below no longer sees Heart Chart.
		assertEquals(2, index.PhysicalForLogical(1));
		assertArrayEquals(SampleBook.entry("Heart Rate", SampleBook.DOC_HEART), index.QueryLogicalRecord(1));
		assertEquals(1, index.LogicalBinarySearchString("heart rate", 0));
		assertEquals(-1, index.LogicalBinarySearchString("Heart Chart", 0));
	}
}
