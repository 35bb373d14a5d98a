/*
 * Factory for the backend of each reader object, with one Create method per interface in this
 * package, taking a name, a DocumentId, an IndexId, a ModuleId, the app, or nothing. The document
 * kinds all take a DocumentId; CalculatorEngine.functionData sets that id's type to
 * dtFunctionDocument before calling CreateFunctionDocument.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.IndexId;
import pelsaTra.vReader_7.iface.vReader.ModuleId;
import pelsaTra.vReader_7.iface.vReader.vReaderApp;

public interface ObjectFactoryImpl {
	BookImpl CreateBook(String name);
	CalculatorDocumentImpl CreateCalculatorDocument(DocumentId documentId);
	ConcordanceImpl CreateConcordance(String name);
	DocumentImpl CreateDocument(DocumentId documentId);
	FunctionDocumentImpl CreateFunctionDocument(DocumentId documentId);
	ImageDocumentImpl CreateImageDocument(DocumentId documentId);
	IndexImpl CreateIndex(IndexId indexId);
	IndexDocumentImpl CreateIndexDocument(DocumentId documentId);
	LocalizerImpl CreateLocalizer();
	ModuleImpl CreateModule(ModuleId moduleId);
	ModuleListImpl CreateModuleList();
	NavigationStackImpl CreateNavigationStack();
	PersistentStateImpl CreatePersistentState();
	PrefsLoaderImpl CreatePrefsLoader();
	/**
	 * Takes the vReaderApp instance whose platform side it creates.
	 */
	vReaderAppImpl CreatevReaderApp(vReaderApp vReaderApp);
}
