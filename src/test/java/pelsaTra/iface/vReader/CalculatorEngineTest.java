/*
 * Runs single calculator programs, built with SampleBook's node helpers, straight through the
 * engine's jump table and checks each result. A program is a byte tree whose first byte is the
 * opcode, and parameters are handed in by index through CalculatorParams. Programs that call
 * functions also need the sample book's database, where the called programs are stored as function
 * documents.
 */
package pelsaTra.iface.vReader;

import static org.junit.Assert.assertEquals;
import static pelsaTra.vReader.SampleBook.bconst;
import static pelsaTra.vReader.SampleBook.bparam;
import static pelsaTra.vReader.SampleBook.concat;
import static pelsaTra.vReader.SampleBook.func;
import static pelsaTra.vReader.SampleBook.node;
import static pelsaTra.vReader.SampleBook.num;
import static pelsaTra.vReader.SampleBook.param;
import static pelsaTra.vReader.SampleBook.sconst;
import static pelsaTra.vReader.SampleBook.sparam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelsaTra.vReader.SQLiteImpl;
import pelsaTra.vReader.SampleBook;

/**
 * The calculator programs' opcodes: numbers (0-24), booleans (80-98), strings (160-172) and calls
 * of function documents.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorEngineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Object run(byte[] program, Object... params) {
		CalculatorParams p = new CalculatorParams(params.length);
		for (int i = 0; i < params.length; i++)
			p.setParam(i, params[i]);
		// The first byte is masked to 0-255 so opcodes above 127 are not negative: sconst's 160 is
		// stored as byte -96 and becomes 160 again. Evaluation starts at offset 0.
		return new CalculatorEngine.CalculatorFunctions(p).jumpTable(program[0] & 0xff, program, 0);
	}

	@Test
	public void numericOpcodes() {
		assertEquals(-2.75, run(num(-2.75)));
		assertEquals(-1234.5e-3, run(param(0), -1234.5e-3));
		// Each line pairs an opcode and its operands with the expected value, e.g. opcode 4 on 2
		// and 3.5 gives 5.5 and opcode 5 on the same operands gives -1.5.
		assertEquals(5.5, run(node(4, 0, num(2), num(3.5))));
		assertEquals(-1.5, run(node(5, 0, num(2), num(3.5))));
		assertEquals(-7.0, run(node(6, 0, num(-2), num(3.5))));
		assertEquals(-4.0, run(node(7, 0, num(-7), num(2))));
		assertEquals(-3.5, run(node(8, 0, num(-7), num(2))));
		assertEquals(1.0, run(node(9, 0, num(7), num(3))));
		assertEquals(3.0, run(node(12, 0, num(2.5))));
		assertEquals(8.0, run(node(13, 0, num(2), num(3))));
		assertEquals(-2.0, run(node(14, 0, num(-2), num(3))));
		assertEquals(2.5, run(node(22, 0, num(-2.5))));
		// Opcode 3 takes a boolean node and two values; with the opcode 83 check on 3 and 2 it
		// yields 10, the first value.
		assertEquals(10.0, run(node(3, 0, node(83, 0, num(3), num(2)), num(10), num(20))));
	}

	@Test
	public void booleanOpcodes() {
		assertEquals(true, run(bparam(0), true));
		assertEquals(false, run(node(84, 0, num(3), num(-2))));
		assertEquals(true, run(node(87, 0, num(0.1), num(0.1000001))));
		assertEquals(false, run(node(89, 0, bconst(true), bconst(false))));
		assertEquals(true, run(node(90, 0, bconst(false), bconst(true))));
		assertEquals(false, run(node(91, 0, bconst(true), bconst(true))));
		assertEquals(true, run(node(92, 0, bconst(false))));
		assertEquals(true, run(node(94, 0, sconst("kg"), sparam(0)), "kg"));
	}

	@Test
	public void stringOpcodes() {
		// 22.5 formatted with 2 as the second operand becomes "22.50"; opcode 163 gives " (high)"
		// here because parameter 1 is true.
		assertEquals("BMI 22.50 (high)", run(concat(sconst("BMI "), node(165, 0, param(0), num(2), bconst(true)),
				node(163, 0, bparam(1), sconst(" (high)"), sconst(""))), 22.5, true));
		assertEquals("<a href=\"" + SampleBook.DOC_HEART + "\">Heart</a>",
				run(node(172, 0, sconst(String.valueOf(SampleBook.DOC_HEART)), sconst("Heart"))));
		// Month 1 with day 29 gives February 29 of the leap year 2020, so months count from 0.
		assertEquals("2020 February 29", run(node(169, 0, node(24, 0, num(2020), num(1), num(29)), bconst(true))));
		// The expected text is formatted separately at the same moment with the short yy.MM.dd
		// pattern.
		assertEquals(new SimpleDateFormat("yy.MM.dd").format(new Date()), run(node(169, 0, node(17, 0), bconst(false))));
	}

	@Test
	public void madeDateCountsDaysFrom1904AsTheCurrentDateDoes() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is swapped so the day count is checked away from UTC, and it is
		// restored in finally so later tests keep theirs.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			// 1 June 2021 is 42886 days after 1 January 1904
			assertEquals(42886.0, run(node(24, 0, num(2021), num(5), num(1))));
			assertEquals("2021 June 1", run(node(169, 0, node(24, 0, num(2021), num(5), num(1)), bconst(true))));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void functionCallsRunTheFunctionDocumentWithItsArguments() throws Exception {
		// The function calls below load their function documents from this database.
		SQLiteImpl.createSQLiteDatabase(SampleBook.create(folder.newFolder("vReader")));

		// Opcode 5 turns -2.5 into -3.5, as it turned 2 and 3.5 into -1.5 above, and FUNC_DOUBLE
		// doubles that to -7.
		assertEquals(-7.0, run(func(2, SampleBook.FUNC_DOUBLE, node(5, 0, param(0), num(1))), -2.5));
		assertEquals("dose: 20", run(func(162, SampleBook.FUNC_OUTPUT, num(10), sconst("dose"))));
		CalculatorParams params = new CalculatorParams(2);
		params.setParam(0, 4.0);
		params.setParam(1, "Twice");
		// The same document run by its id, with parameter 0 the value and parameter 1 the name.
		assertEquals("Twice: 8", CalculatorEngine.runCalculatorProgram(SampleBook.FUNC_OUTPUT, params));
	}
}
