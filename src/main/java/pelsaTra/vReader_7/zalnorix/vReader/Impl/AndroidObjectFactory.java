/*
 * Acts as the Android backend's construction point: each Create method builds a new object on
 * every call, with no caching, so each document or database object does its own open and lookup.
 * CreateModule resolves a ModuleId by opening a fresh module list and scanning its records in
 * index order. The first equal entry wins, and it returns null when the list is empty or nothing
 * matches.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.Impl.BookImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.CalculatorDocumentImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.ConcordanceImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.DocumentImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.FunctionDocumentImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.ImageDocumentImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.IndexDocumentImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.IndexImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.LocalizerImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.ModuleImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.ModuleListImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.NavigationStackImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.ObjectFactoryImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.PersistentStateImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.PrefsLoaderImpl;
import pelsaTra.vReader_7.iface.vReader.Impl.vReaderAppImpl;
import pelsaTra.vReader_7.iface.vReader.IndexId;
import pelsaTra.vReader_7.iface.vReader.ModuleId;
import pelsaTra.vReader_7.iface.vReader.vReaderApp;

/**
 * Maps each interface to its Android class. CreateLocalizer returns null, so callers must allow
 * for null there. Function documents are read like plain documents, from documents.pdb.
 */
public class AndroidObjectFactory implements ObjectFactoryImpl
{

	public BookImpl CreateBook(String creatorid)
	{
		return new AndroidBook(creatorid);
	}

	public CalculatorDocumentImpl CreateCalculatorDocument(DocumentId documentId)
	{
		return new AndroidCalculatorDocument(documentId);
	}

	public ConcordanceImpl CreateConcordance(String creatorid)
	{
		return new AndroidConcordance(creatorid);
	}

	public DocumentImpl CreateDocument(DocumentId documentId)
	{
		return new AndroidDocument(documentId);
	}

	public FunctionDocumentImpl CreateFunctionDocument(
			DocumentId documentId)
	{
		return new AndroidDocument(documentId);
	}

	public ImageDocumentImpl CreateImageDocument(
			DocumentId documentId)
	{
		return new AndroidImageDocument(documentId);
	}

	public IndexImpl CreateIndex(IndexId index)
	{
		return new AndroidIndex(index);
	}

	public IndexDocumentImpl CreateIndexDocument(
			DocumentId documentId)
	{
		return new AndroidIndexDocument(documentId);
	}

	public LocalizerImpl CreateLocalizer()
	{
		return null;
	}

	public ModuleImpl CreateModule(ModuleId moduleId)
	{
		AndroidModuleList module_list = new AndroidModuleList();
		// Each pass queries and locks a record through Get, so the cost grows with the list size.
		// An empty list skips the loop entirely.
		for (int i = 0; i < module_list.Size(); i++) {
			// A match needs ModuleId.equals to compare values, because Get builds a new ModuleId
			// on each call.
			if (moduleId.equals(module_list.Get(i))) {
				// The matching index is queried again to build the module from that same record.
				return module_list.CreateModule(i);
			}
		}
		
		return null;
	}

	public ModuleListImpl CreateModuleList()
	{
		return new AndroidModuleList();
	}

	public NavigationStackImpl CreateNavigationStack()
	{
		// Each new stack reloads the saved history from storage in its constructor.
		return new AndroidNavigationStack();
	}

	public PersistentStateImpl CreatePersistentState()
	{
		// State files are keyed by BookCreatorID and state id, so separate instances share the
		// stored values.
		return new AndroidPersistentState();
	}

	public PrefsLoaderImpl CreatePrefsLoader()
	{
		// Load returns default prefs when nothing readable is stored.
		return new AndroidPrefsLoader();
	}

	public vReaderAppImpl CreatevReaderApp(vReaderApp app)
	{
		return new AndroidvReaderApp(app);
	}

}
