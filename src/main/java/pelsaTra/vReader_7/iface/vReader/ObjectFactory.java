/*
 * Holds one process-wide factory that forwards each Create call to an ObjectFactoryImpl and
 * returns the result. Index, IndexDocument, Module, ModuleList, PersistentState and PrefsLoader
 * call GetInstance while being constructed to get their implementation objects. The first
 * GetInstance call installs an AndroidObjectFactory unless Initialize has already been called with
 * another implementation. The static instance_ is the only state callers share.
 */
package pelsaTra.vReader_7.iface.vReader;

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
import pelsaTra.vReader_7.zalnorix.vReader.Impl.AndroidObjectFactory;

public class ObjectFactory {
	private static ObjectFactory instance_ = null;
	private ObjectFactoryImpl impl_ = null;

	/**
	 * Replaces any current instance; objects created earlier keep the implementation objects they
	 * got from the previous factory.
	 */
	public static void Initialize (ObjectFactoryImpl impl) {
		instance_ = new ObjectFactory(impl);
	}
	
	/**
	 * After Cleanup, the next GetInstance call builds a fresh AndroidObjectFactory-backed instance
	 * rather than returning null.
	 */
	public static void Cleanup() {
		instance_= null;
	}
	
	/**
	 * As written this never returns null, because a missing instance is created before the return.
	 */
	public static ObjectFactory GetInstance() {
		if (instance_== null)
		{
			Initialize(new AndroidObjectFactory());
		}
		return instance_;
	}

	private ObjectFactory(ObjectFactoryImpl impl) {
		impl_=impl;
	}

	// Book View Objects
	public BookImpl CreateBook(String creatorid) {
		return impl_.CreateBook(creatorid);
	}
	public vReaderAppImpl CreatevReaderApp(vReaderApp app) {
		return impl_.CreatevReaderApp(app);
	}
	public NavigationStackImpl CreateNavigationStack() {
		return impl_.CreateNavigationStack();
	}
	
	public IndexImpl CreateIndex(IndexId index) {
		return  impl_.CreateIndex(index);
	}
    public DocumentImpl CreateDocument(DocumentId document_id) {
    	return impl_.CreateDocument(document_id);
    }
    public ImageDocumentImpl CreateImageDocument(DocumentId document_id){
    	return impl_.CreateImageDocument(document_id);
    }
    public CalculatorDocumentImpl CreateCalculatorDocument(DocumentId document_id){
    	return impl_.CreateCalculatorDocument(document_id);
    }
    public IndexDocumentImpl CreateIndexDocument(DocumentId document_id){
    	return impl_.CreateIndexDocument(document_id);
    }
    public FunctionDocumentImpl CreateFunctionDocument(DocumentId document_id){
    	return  impl_.CreateFunctionDocument(document_id);
    }

     public ConcordanceImpl CreateConcordance(String creatorid) {
    	 return impl_.CreateConcordance(creatorid);
    }

    // Installer Objects
    
    public ModuleListImpl CreateModuleList(){
    	return impl_.CreateModuleList();
    }
    public ModuleImpl CreateModule(ModuleId module_id){
    	return impl_.CreateModule(module_id);
    }
    
    // Platform utilities.
    public PrefsLoaderImpl CreatePrefsLoader(){
    	return impl_.CreatePrefsLoader();
    }
    public PersistentStateImpl CreatePersistentState(){
    	return impl_.CreatePersistentState();
    }
    public LocalizerImpl CreateLocalizer(){
    	return impl_.CreateLocalizer();
    }
}
