/*
 * Keeps one note per document in a private preferences file named from vreader.BookCreatorID,
 * keyed by the document's packedId in lowercase hex, so packedId 255 is stored under "ff". Every
 * call reopens the preferences through the pelsaTra_2 context, and each write is committed before
 * the method returns.
 */
package pelsaTra.iface.vReader;

import android.content.Context;
import android.content.SharedPreferences;

import pelsaTra.vReader.pelsaTra_2;
import pelsaTra.vReader.vreader;

/**
 * One note per document of the open book, kept under "<BookCreatorID>.notes" by the packed id in hex.
 */
public class NoteDatabase {

	private static SharedPreferences preferences() {
		return pelsaTra_2.getInstance().getContext().getSharedPreferences(vreader.BookCreatorID + ".notes", Context.MODE_PRIVATE);
	}

	public static String getNote(DocumentId document_id) {
		// A document that has no stored note gets the default passed here instead of null.
		return preferences().getString(Integer.toHexString(document_id.packedId), "");
	}

	public static void setNote(DocumentId document_id, String note) {
		preferences().edit().putString(Integer.toHexString(document_id.packedId), note).commit();
	}

	public static void deleteNote(DocumentId document_id) {
		preferences().edit().remove(Integer.toHexString(document_id.packedId)).commit();
	}
}
