/*
 * Stores one free-text note per document in app-private files named from the book creator id and
 * the document key in hex. setNote overwrites the file with the note's bytes, and getNote reads it
 * back whole, returning an empty string when the file is absent or unreadable. deleteNote
 * truncates the file to zero length rather than removing it, so a deleted note reads back as
 * empty.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import pelsaTra.vReader_7.zalnorix.vReader.vreader;
import pelsaTra.vReader_7.iface.vReader.DocumentId;

public class AndroidNoteDatabase {
	/**
	 * Key example: type i=1, id=42 gives 0x0100002A, so the name ends in .100002A.notes.
	 */
	private static final String key_format = "%s.%X.notes";

	public static void deleteNote(DocumentId document_id)
	{
		try {
			// Opening for output in MODE_PRIVATE truncates the file, and closing it at once leaves
			// it empty.
			AndroidvReaderApp
					.getAppInstance()
					.getContext()
					.openFileOutput(
							String.format(key_format, 
									vreader.BookCreatorID, 
									(document_id.GetType().i << 24) | document_id.GetId()							
							),
							Context.MODE_PRIVATE).close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	
	public static String getNote(DocumentId document_id)
	{
		DataInputStream dis = null;
		try
		{
			dis = new DataInputStream(AndroidvReaderApp.getAppInstance().getContext().
					openFileInput(
							String.format(key_format, 
									vreader.BookCreatorID, 
									(document_id.GetType().i << 24) | document_id.GetId()							
							)
					));
			// available() is taken as the file length. Decoding uses the platform default charset,
			// the same one setNote's getBytes() uses.
			byte[] result = new byte[dis.available()];
			dis.read(result);
			dis.close();
			
			return new String(result);
		}
		catch (FileNotFoundException e)
		{
		} catch (IOException e) {
		}
		
		return "";
	}

	public static void setNote(DocumentId document_id, String note)
	{
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(AndroidvReaderApp
					.getAppInstance()
					.getContext()
					.openFileOutput(
							String.format(key_format, 
									vreader.BookCreatorID, 
									(document_id.GetType().i << 24) | document_id.GetId()							
							),
							Context.MODE_PRIVATE));
			
			dos.write(note.getBytes());
			dos.flush();
			dos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
}
