/*
 * Singleton that drives reader startup and navigation, passing all display work and the run loop
 * to a vReaderAppImpl obtained from ObjectFactory. Initialize must run before getInstance returns
 * anything but null, and Cleanup drops the instance. Launch checks the book, may show a splash,
 * loads prefs, then restores the saved navigation entry, opens a referenced document or goes home,
 * runs the implementation and finally saves the current navigation index. Navigation methods share
 * the NavigationStack singleton: they replace the current entry with the caller's, push or move,
 * then call NavigateToCurrent.
 */
package pelsaTra.vReader_7.iface.vReader;

import pelsaTra.vReader_7.iface.vReader.Impl.vReaderAppImpl;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

public class vReaderApp {

  public static void Initialize(){
    instance_ = new vReaderApp();
  }

  public static void Cleanup() {
    instance_ = null;
  }

  public static vReaderApp getInstance(){
    return instance_;
  }

  public Book getBook(){
	  return book_;
  }

  public int GetReaderVersion() { return impl_.GetReaderVersion(); }


  public boolean Launch(LaunchControl control) {

	boolean launched;
	
	// Runs before the book checks, so even a refused launch initializes impl_.
	impl_.Initialize();
	
	if ( book_ == null || ! book_.IsValid() ) {
		DisplayInfo( InfoTypes.failedToOpenBook);
		launched = false;
	}
	else if( book_.GetReaderVersion() > GetReaderVersion() ) {
		DisplayInfo( InfoTypes.invalidReaderVersion);
		launched = false;
	}
	else
	{
		int now = impl_.get_time_in_seconds();

		boolean has_splash = false;

		if (control.launch_mode_ == common.LaunchModes.lmNormalLaunch) {
			has_splash = ShowSplashScreen();
		}

		// The wait spins until the whole-second clock reaches now + 2, so it lasts between one and
		// two seconds of wall time.
		if (has_splash) {
			// keep the splash screen up for about two seconds
			while ( (now + 2) > impl_.get_time_in_seconds()) {
			}

			HideSplashScreen();
		}
		
		UserPrefs prefs = new PrefsLoader().Load();
		
		if (prefs.display_disclaimer_at_launch_) {
			DisplayInfo( InfoTypes.infoDisclaimer);
		}

		if (prefs.display_license_at_launch_) {
			DisplayInfo( InfoTypes.infoLicense);
		}
		
		NavigationStack stack = NavigationStack.GetInstance();
		
		// Normal and other-book launches share the restore-or-home path; a document launch
		// rebuilds the stack from the reference.
		switch (control.launch_mode_) {
			case lmNavigateFromAnotherBook:
            case lmNormalLaunch:
				do_normal_launch(prefs, stack);
				break;
			case lmNavigateToADocument:
				navigate_to_document(stack, control);
				break;
			default:
				break;
		}
		impl_.Run();
		
		// reload the prefs before saving the current navigation entry
		prefs = new PrefsLoader().Load();
		// Prefs are loaded again after Run instead of reusing the earlier copy, and only the
		// navigation index is changed before saving.
		prefs.last_used_navstack_entry_ = NavigationStack.GetInstance().GetCurrent();
		new PrefsLoader().Save(prefs);
		
		launched = true;

	}

	return launched;
}
  
  /**
   * Skips the book and version checks and shows only the book manager screen.
   */
  public void LaunchBookManager() {
	  
	    impl_.Initialize();
	    
	    DisplayScreen(ScreenTypes.screenBookManager);
	    
	    impl_.Run();
	    
  }
  public void DisplayScreen(ScreenTypes type) { impl_.DisplayScreen(type); }
  public void DisplayInfo(InfoTypes type) { impl_.DisplayInfo(type); }
  public void DisplayErrorMessage(ErrorId error_id, String param1, String param2, String param3) {
	  impl_.DisplayErrorMessage(error_id, param1, param2, param3); }
  public void DisplayDocument(DocumentId document_id) { impl_.DisplayDocument(document_id); }
  
  public boolean ShowSplashScreen() {
    return impl_.ShowSplashScreen();
  }

  public void HideSplashScreen() {    
	  impl_.HideSplashScreen();
  }

  public void LaunchModule(ModuleId module_id) {
	    // A module with one index holding one entry opens that document directly through
	    // Get(0).Get(0); otherwise a module entry for the first index at position 0 is pushed.
	    Module mod = new Module( module_id);
	    Index idx = new Index(mod.GetIndex(0));
	    NavigationStack stack = NavigationStack.GetInstance();

	    if ((mod.GetIndexCount() == 1) && (idx.Size() == 1)) {
	      DocumentNavigationEntry nav = DocumentNavigationEntryFactory.CreateEntry( idx.Get(0).Get(0), "");
	      stack.Push(nav);
	    }
	    else {
	      ModuleNavigationEntry nav = new ModuleNavigationEntry( module_id, mod.GetIndex(0), "", 0);
	      stack.Push(nav);
	    }
	    stack.NavigateToCurrent();
	  }

  public void LaunchDocument( DocumentId document_id, String sectionName, NavigationEntry current) {

	// Ids that are not navigable go to DisplayDocument without touching the stack.
	if (document_id.NavigableP()) {
		NavigationStack stack = NavigationStack.GetInstance();

		if (document_id.GetType() == DocumentId.DocumentType.dtModuleList) {
			stack.Clear();
			DisplayScreen( ScreenTypes.screenModuleList);
		} else if (document_id.GetType() == DocumentId.DocumentType.dtModule) {
			// Replace stores the caller's view of the current entry before the new one is pushed.
			stack.Replace(current);

			// the id packs the index in the low 12 bits and the module in the next 12
			int docid = document_id.GetId();
			// For example docid 0x3005 gives idx 5 and mod 3; bits above the lowest 24 are
			// ignored.
			int idx = docid & 0xfff;
			int mod = (docid >> 12) & 0xfff;

			ModuleId id = new ModuleId( mod);
			IndexId indexId = new IndexId( idx);

			ModuleNavigationEntry nav = new ModuleNavigationEntry( id, indexId, "", 0);
			stack.Push(nav);
			stack.NavigateToCurrent();
		} else {
			stack.Replace(current);

			DocumentNavigationEntry nav = DocumentNavigationEntryFactory.CreateEntry( document_id, sectionName);
			stack.Push(nav);
			stack.NavigateToCurrent();
		}
	} 
	else {
		DisplayDocument(document_id);
	}
}

  public void LaunchExternalHyperlink(String url) {
  }

  public void URLToDocumentIdAndSectionName(String url, DocumentId documentId, String sectionName) {
  }

  public void NavigateNext(NavigationEntry current) {
	  NavigationStack stack = NavigationStack.GetInstance();

	    // The caller's entry is saved first, then the current position moves forward one and is
	    // shown.
	    stack.Replace(current);
	    stack.IncrementCurrent();
	    stack.NavigateToCurrent();
	  }

  public void NavigatePrevious(NavigationEntry current) {
	    NavigationStack stack = NavigationStack.GetInstance();

	    stack.Replace(current);
	    stack.DecrementCurrent();
	    stack.NavigateToCurrent();
  }

  public void LaunchPreviousBook(String book_creator) {
	  impl_.LaunchPreviousBook(book_creator);
  }

  public void HomeButtonTappedInDocument() {
	    NavigationStack stack = NavigationStack.GetInstance();

	    // Pops down to the bottom entry; a module entry there is reopened, anything else clears
	    // the stack and shows the module list.
	    while (stack.Size() > 1) {
	      stack.Pop();
	    }

	    if (stack.Current().getType() != NavigationEntry.EntryType.etModule) {
	      stack.Clear();
	      DisplayScreen( ScreenTypes.screenModuleList);
	    }
	    else {
	      stack.NavigateToCurrent();
	    }
	  }

  public boolean GetDefaultWeight(DefaultWeightOrHeight weight) {
	  boolean result;
	  
	  // Copies the stored value into the caller's object and returns true; when none was set it
	  // returns false and leaves the object unchanged.
	  if (defaultWeightSet_)
	  {
		  weight.set(defaultWeight_);		//fill in by copying over default value
		  result = true;
	  }
	  else
	  {
		  result = false;
	  }
	  
	  return result;
  }
  
  public void SetDefaultWeight(DefaultWeightOrHeight weight) { 
	  // The caller's object is kept by reference, so later changes to it show up in later
	  // GetDefaultWeight calls.
	  defaultWeight_ = weight;
	  defaultWeightSet_ = true;
  }

  public boolean GetDefaultHeight(DefaultWeightOrHeight height) { 
	  boolean result;
	  
	  if (defaultHeightSet_)
	  {
		  height.set(defaultHeight_);
		  
		  result = true;
	  }
	  else
	  {
		  result = false;
	  }
	  
	  return result;
  }
  
  public void SetDefaultHeight(DefaultWeightOrHeight height) { 
	  defaultHeight_ = height; 
	  defaultHeightSet_ = true;
  }

  
  
  public enum ErrorId {
    errInvalidDocumentType,
    errMissingDatabase,
    errMissingDocument    
  }

  public enum InfoTypes {
    infoDisclaimer,
    infoLicense,
    infoAbout,
    multipleIndexAlert,
    invalidReaderVersion,
    failedToOpenBook
  }

  public enum ScreenTypes { screenModuleList,
    screenModule,
    screenBookManager    
  }

  /**
   * Mutable holder that the getters fill through set, used as an out-parameter.
   */
  public static class DefaultWeightOrHeight {
	  public double  value_;
	  public int 	 unitsIndex_;
	  public int 	 partsIndex_;
	
	  public void set(DefaultWeightOrHeight dwoh) {
		  value_ = dwoh.value_;
		  unitsIndex_ = dwoh.unitsIndex_;
		  partsIndex_ = dwoh.partsIndex_;
		  return;
	  }
  }
 
  
  //constructor - private
  private vReaderApp() {
	    // book_ stays null when no creator id is set, which Launch reports as failedToOpenBook.
	    impl_ = ObjectFactory.GetInstance().CreatevReaderApp(this);
	    book_ = vreader.BookCreatorID != null ? new Book(vreader.BookCreatorID) : null;
	    defaultWeightSet_ = false;
	    defaultHeightSet_ = false;
  }
    
  // copy constructor, also private
    private vReaderApp(vReaderApp app) {
    	
    }
  
    
    private vReaderAppImpl impl_;
    
    private Book book_;
    
    private boolean defaultWeightSet_;		//set to true once a default weight is set
    private boolean defaultHeightSet_;

    private DefaultWeightOrHeight defaultWeight_;
    private DefaultWeightOrHeight defaultHeight_;

    /**
     * Null until Initialize and again after Cleanup.
     */
    private static vReaderApp instance_;

    
    
  private void do_normal_launch(UserPrefs prefs, NavigationStack stack) {

    // Restores only when prefs allow it, a saved index of 0 or more exists, the stack is not empty
    // and the success flag is set; the flag is cleared before the restore, and an entry pointing
    // at another book falls through to go_home.
    if (prefs.use_navstack_on_master_launch_ && prefs.last_used_navstack_entry_ >= 0 && ! stack.Empty() &&
        new PersistentState().IsSet(vreader.SuccessfulNavigationFlag)) {
      new PersistentState().Clear(vreader.SuccessfulNavigationFlag);
      stack.SetCurrent(prefs.last_used_navstack_entry_);
      if (stack.Current().type_ != NavigationEntry.EntryType.etOtherBook) {
        stack.NavigateToCurrent();
        return;
      }
    }

    go_home(stack);
  }

  private void navigate_to_document(NavigationStack stack, LaunchControl control) {

	// Starts from an empty stack; a reference that yields no entry leads to go_home.
	stack.Clear();


    DocumentNavigationEntry nav = 
    		DocumentNavigationEntryFactory.CreateEntry( DocrefMap.GetDocumentId( control.document_reference_), "");
      
    if (nav != null) {
      
    	if (!control.previous_book_creator_.equals("")) {
      }
      stack.Push(nav);
      stack.NavigateToCurrent();
    }
    else {
      go_home(stack);
    }
  }

  private void go_home( NavigationStack stack ) {
      ModuleList ml = new ModuleList();

      stack.Clear();

      // More than one module shows the module list; otherwise the first module opens directly,
      // which needs the list to hold at least one module.
      if (ml.Size() > 1) {
    	  NavigationEntry nav = new NavigationEntry( NavigationEntry.EntryType.etModuleList);
    	  NavigationStack.GetInstance().Push(nav);
    	  DisplayScreen(ScreenTypes.screenModuleList);

      }
      else {
        LaunchModule(ml.Get(0));
      }
    
  }

  private void breakup_uri(String uri, String part1, String rest) {
	
  }

  
}
