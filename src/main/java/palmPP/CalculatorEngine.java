package palmPP;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.Impl.FunctionDocumentImpl;
import pelsaTra.vReader_7.iface.vReader.ObjectFactory;

public class CalculatorEngine {
	/**
	 * Runs this book's function document programId, with the values of the CalculatorParams named
	 * by params, through the project's interpreter, and returns a CalculatorString handle to the
	 * result (UTF-8). Like runCalculatorProgram, only a program yielding a string gives its result.
	 */
	public long RunProgram(int programId, long params) {
		Object[] values = (Object[]) DataMgr.lookup(params);
		pelsaTra.iface.vReader.CalculatorParams p = new pelsaTra.iface.vReader.CalculatorParams(values.length);
		pelsaTra.iface.vReader.FunctionDocument.dataSource_ = new pelsaTra.iface.vReader.FunctionDocument.DataSource() {
			public byte[] getDataForId(int id) {
				return functionData(id);
			}
		};
		try {
			for (int i = 0; i < values.length; i++)
				p.setParam(i, values[i] instanceof byte[] ? new String((byte[]) values[i], "UTF-8") : values[i]);
			byte[] program = functionData(programId);
			Object result = program.length == 0 ? null
					: new pelsaTra.iface.vReader.CalculatorEngine.CalculatorFunctions(p).jumpTable(program[0] & 0xff, program, 0);
			String text = result instanceof String ? (String) result : "An error occurred in the calculator.";
			return DataMgr.register(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return DataMgr.register(new byte[0]);
		} finally {
			pelsaTra.iface.vReader.FunctionDocument.dataSource_ = null;
		}
	}

	/**
	 * The program of this book's function document documentId: the record in documents.pdb keyed
	 * (dtFunctionDocument << 24) | id, after its 4-byte id; empty when there is none.
	 */
	static byte[] functionData(int documentId) {
		DocumentId id = new DocumentId(documentId);
		id.SetType(DocumentId.DocumentType.dtFunctionDocument);
		FunctionDocumentImpl doc = ObjectFactory.GetInstance().CreateFunctionDocument(id);
		return doc.IsValid() ? Arrays.copyOfRange(doc.GetRecord(), 4, doc.GetRecord().length) : new byte[0];
	}
}
