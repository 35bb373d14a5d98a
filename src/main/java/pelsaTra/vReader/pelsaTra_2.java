/*
 * Coordinates one loaded reader component: it opens the component's SQLite database from its path,
 * builds the shared navigation stack and starts Android activities for screens and documents.
 * Search has two phases: beginSearch collects candidate document ids from the concordance, then
 * pumpSearchResult is called over and over, returning the next match each time and null once the
 * candidates run out. Navigation methods push entries onto the NavigationStack and ask it to
 * navigate, while non-navigable ids go straight to displayDocumentWithId. componentDidLoad or
 * componentDidLoadWithSearchResult must run before navigating, because they set the context and
 * the stack.
 */
package pelsaTra.vReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import pelsaTra.iface.vReader.Book;
import pelsaTra.iface.vReader.BookNavigationEntry;
import pelsaTra.iface.vReader.Concordance;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.ImageDocument;
import pelsaTra.iface.vReader.Index;
import pelsaTra.iface.vReader.IndexEntry;
import pelsaTra.iface.vReader.ModuleList;
import pelsaTra.iface.vReader.ModuleNavigationEntry;
import pelsaTra.iface.vReader.NavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.RichtextDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;
import pelsaTra.vReader.Activities.DocumentMegaHTMLActivity;
import pelsaTra.vReader.Activities.ImageDocumentActivity;
import pelsaTra.vReader.Activities.IndexDocumentActivity;
import pelsaTra.vReader.Activities.ModuleActivity;
import pelsaTra.vReader.Activities.ModuleListActivity;

import zalnorix.bll.lancher.Component;

public class pelsaTra_2 {

	/**
	 * Supplies UniqueID, which is copied into vreader.BookCreatorID, and componentPath, from which
	 * the database is opened.
	 */
	public Component component;

	public enum InfoTypes {
		infoDisclaimer, infoLicense, infoAbout, multipleIndexAlert,
		invalidReaderVersion, failedToOpenBook
	};

	/**
	 * displayScreenWithType starts activities only for screenModuleList and screenModule;
	 * screenBookManager reaches the default branch and does nothing.
	 */
	public enum ScreenTypes {
		screenModuleList, screenModule, screenBookManager
	};

	public String bookName_;

	/**
	 * Set on each load; used to start activities when vreader.currentActivity is null.
	 */
	private Context context_;
	
	public Context getContext() {
		return context_;
	}
	
	/**
	 * Overwritten by every constructor call, so getInstance returns the most recently constructed
	 * object.
	 */
	public static pelsaTra_2 instance_ = null;
	public static pelsaTra_2 getInstance() {
		return instance_;
	};

	private boolean bookIsRestricted_;
	private NavigationStack navigationStack_;

	public pelsaTra_2(Component component) {

		this.component = component;
		instance_ = this;
		
		// Runs on construction, before any load obtains the stack through GetInstance.
		NavigationStack.Cleanup();
	}

	/**
	 * Candidate ids filled by beginSearch; currentSearchDocid_ is the cursor into it that
	 * pumpSearchResult advances.
	 */
	private Vector<Integer> docidsForSearch_;
	private int currentSearchDocid_;
	private SearchTerm searchTerm_;
	/**
	 * Lowercased terms joined by single spaces; used only for exact searches.
	 */
	private String exactSearchPhrase_;

	/**
	 * Resets the search state, opens the book, then combines the concordance id lists of the
	 * lowercased terms: a union for Any searches and an intersection for all others.
	 */
	public void beginSearch(SearchTerm st) {
		docidsForSearch_ = new Vector<Integer>();
		searchTerm_ = st;
		currentSearchDocid_ = 0;

		// open book
		vreader.BookCreatorID = component.UniqueID;
		// BookCreatorID is assigned both before and after opening, so the value holds once
		// createSQLiteDatabase has returned.
		SQLiteImpl.createSQLiteDatabase(component.componentPath);
		vreader.BookCreatorID = component.UniqueID;

		// --- get docids for index terms
		Vector<Vector<Integer>> docidsPerTerm = new Vector<Vector<Integer>>();
		Vector<String> terms = st.terms;

		if(st.searchType == SearchTerm.SearchType.SearchTypeExact)
		{
			// An exact search uses only the first entry, trimmed and split on single spaces. For
			// example, "  heart  rate " gives "heart", "", "rate", and the cleaning loop below
			// drops the empty piece.
			String searchString = terms.get(0);
			searchString = searchString.trim();
			terms = new Vector<String>();
			terms.addAll(Arrays.asList(searchString.split(" ")));
		}
		
		Vector<String> searchTerms = new Vector<String>();
		
		// clean terms vector
		for (int i = 0; i < terms.size(); i++) {
			String term = terms.get(i);
			if (term.length() > 0)
				searchTerms.add(term.toLowerCase());
		}
		// Blank text leaves no terms: nothing is found.
		if (searchTerms.isEmpty())
			return;

		exactSearchPhrase_ = new String();
		int strLen = 0;
		if (st.searchType == SearchTerm.SearchType.SearchTypeExact) {
			for (String tmpTerm :searchTerms) {
				// For example, the terms heart and rate build "heart rate ", and the substring
				// below cuts the trailing space.
				exactSearchPhrase_ += tmpTerm + " ";
				strLen += tmpTerm.length() + 1;
			}
			strLen--;
			exactSearchPhrase_ = exactSearchPhrase_.substring(0, exactSearchPhrase_.length() - 1);
		}

		for (int i = 0; i < searchTerms.size(); i++) {
			Vector<Integer> concret = Concordance.documentIdsForWord(searchTerms.get(i));

			// In a non-Any search, one term with no documents means no document can hold every
			// term, so the search ends empty. An Any search just skips that term.
			if (concret.size() == 0) {
				if (st.searchType != SearchTerm.SearchType.SearchTypeAny) {
					docidsForSearch_.clear();
					return;
				}
			} else {
				docidsPerTerm.add(concret);
			}
		}

		// --- if any of the terms may be found
		if (st.searchType == SearchTerm.SearchType.SearchTypeAny) {
			// add all docids
			for (Vector<Integer> conc_idx : docidsPerTerm)
				for (Integer docid : conc_idx)
					if (!docidsForSearch_.contains(docid))
						docidsForSearch_.add(docid);
		} else // any form of and search
		{
			// get set of docids for term zero
			for (Integer docid : docidsPerTerm.get(0)) {
				boolean doc_contains_all_words = true;

				for (Vector<Integer> curDocids : docidsPerTerm) {
					boolean doc_contains_this_word = false;

					for (Integer docids : curDocids) {
						if (docid.equals(docids)) {
							doc_contains_this_word = true;
							break;
						}
					}

					if (!doc_contains_this_word) {
						doc_contains_all_words = false;
						break;
					}
				}

				if (doc_contains_all_words) {
					docidsForSearch_.add(docid);
				}
			}

		}
	}

	/**
	 * Resumable: the cursor moves past each id it examines, so the next call continues after the
	 * last result. Returns null when the list is exhausted. beginSearch must run first.
	 */
	public vReaderSearchResult pumpSearchResult() {
		vReaderSearchResult res = null;

		while (currentSearchDocid_ != docidsForSearch_.size()) {
			DocumentId docid = new DocumentId(docidsForSearch_
					.get(currentSearchDocid_++));

			boolean doc_matches = false;

			// For rich text, the first section that matches gives the result. Invalid documents
			// and types other than these two are skipped.
			if (docid.GetType() == DocumentId.DocumentType.dtDocument) {
				RichtextDocument doc = new RichtextDocument(docid);
				if (doc.isValid()) {

					int numSections = doc.numSections();
					
					for (int i = 0; i < numSections && !doc_matches; i++) {
						String sectionText = doc.section(i);

						int st = 0;
						
						StringBuilder plainText = new StringBuilder();

						boolean space = false;
						
						// strip tags and collapse whitespace
						while (st < sectionText.length()) {		
							if(sectionText.charAt(st) == '<') {								
								if(sectionText.charAt(st + 1) == 'p' || 
										(sectionText.charAt(st + 1) == 'l' && sectionText.charAt(st + 2) == 'i') ||
										sectionText.charAt(st + 1) == 'b' && sectionText.charAt(st + 2) == 'r') {
									if(!space) {
										plainText.append(' ');
										space = true;
									}
								}
								while (st < sectionText.length() && sectionText.charAt(st) != '>')	st++;
								// Steps past the closing '>'.
								st++;
							} else if (sectionText.charAt(st) == '\n' || 
									sectionText.charAt(st) == '\r' ||
									sectionText.charAt(st) == '\t' || 
									sectionText.charAt(st) == ' ') {
								st++;
								if(!space) {
									plainText.append(' ');
									space = true;
								}
							} else {
								plainText.append(sectionText.charAt(st));
								st++;
								space = false;
							}
						}
						
						String pt = plainText.toString();										
						
						// An exact search looks for the phrase in the lowercased plain text, and
						// the snippet starts at the match. Other search types accept the first
						// section, since the concordance already matched the document.
						if (searchTerm_.searchType == SearchTerm.SearchType.SearchTypeExact) {
							int ptIdx = pt.toLowerCase().indexOf(exactSearchPhrase_);
							if (ptIdx >= 0) {
								pt = pt.substring(ptIdx);
								doc_matches = true;
							} else 
								doc_matches = false;
						} else doc_matches = true;
						
						if(doc_matches) {
							// Snippets are capped at 100 characters.
							if(pt.length() > 100) pt = pt.substring(0, 100); 
							return new vReaderSearchResult(doc.title(), pt, doc
								.documentRef());
						}
					}
				}

			} else if (docid.GetType() == DocumentId.DocumentType.dtImageDocument) {
				ImageDocument doc = new ImageDocument(docid);
				if (doc.isValid()) {
					boolean match = true;

					// Image documents can only be checked by title, and the title also serves as
					// the detail text.
					if (searchTerm_.searchType == SearchTerm.SearchType.SearchTypeExact) {
						match = doc.title().toLowerCase().contains(exactSearchPhrase_);
					}

					if (match) {
						return new vReaderSearchResult(doc.title(),
								doc.title(), doc.documentRef());
					} else
						continue;
				}
			}
		}

		return res;
	}

	private void setBookName() {
		bookName_ = (new Book()).title();
	}

	/**
	 * Opens the book and goes straight to the result's document, with no previous-book entry.
	 */
	public void componentDidLoadWithSearchResult(Context context, vReaderSearchResult searchResult) {
		context_ = context;
		vreader.BookCreatorID = component.UniqueID;
		SQLiteImpl.createSQLiteDatabase(component.componentPath);

		setBookName();

		navigationStack_ = NavigationStack.GetInstance();

		navigateToDocument(searchResult.docRef(), "");
	}

	public void componentDidLoad(Context context) {
		context_ = context;
		vreader.BookCreatorID = component.UniqueID;
		SQLiteImpl.createSQLiteDatabase(component.componentPath);

		setBookName();

		navigationStack_ = NavigationStack.GetInstance();

		// A stored stack of more than one entry is restored from position 0 with the navigation
		// lock set. Otherwise the home screen is shown.
		if(!navigationStack_.Empty() && navigationStack_.Size() > 1) {		
			navigationStack_.setNavigationLock(true);
			navigationStack_.SetCurrent(0);
			navigationStack_.NavigateToCurrent();
		} else {
			goHome();		
		}
	}

	public void launchModuleWithid(int moduleId) {
		pelsaTra.iface.vReader.Module mod = new pelsaTra.iface.vReader.Module(moduleId);
		// Only the module's first index is examined.
		Index idx = new Index(mod.indexIdForIndex(0));

		// launch document with id if module contains only one entry
		// targeting a single document
		if (mod.indexCount() == 1 && idx.size() == 1) {
			IndexEntry entry = idx.entryForIndex(0);
			DocumentId docid = entry.targetAtIndex(0);
			DocumentNavigationEntry nav = null;

			launchDocumentWithId(docid, "", nav);
		} else {
			NavigationEntry nav;

			nav = new ModuleNavigationEntry(moduleId, mod.indexIdForIndex(0));
			navigationStack_.Push(nav);

			navigationStack_.NavigateToCurrent();
		}
	}

	/**
	 * The setters store the caller's object itself; the getters copy its fields into the object
	 * they are given.
	 */
	private DefaultWeightOrHeight defaultWeight_;
	private boolean defaultWeightSet_;
	private DefaultWeightOrHeight defaultHeight_;
	private boolean defaultHeightSet_;
	
	/**
	 * Clears the stack and looks up document_id by docref; single quotes are doubled, so O'Neil
	 * becomes O''Neil. If no row is found or the type is not handled, it falls back to goHome.
	 */
	public void navigateToDocument(String documentRef, String previousBookCreator) {
		NavigationEntry nav = null;

		navigationStack_.Clear();
		
		Cursor result = SQLiteImpl.executeRequest("SELECT document_id FROM document WHERE docref='"
				+ String.valueOf(documentRef).replace("'", "''") + "';");

		if (result != null) {
			if (result.moveToFirst()) {
				int docid = result.getInt(result.getColumnIndex("document_id"));
				result.close();

				DocumentId documentId = new DocumentId(docid);
				switch (documentId.GetType()) {
				case dtDocument:
				case dtTabbedDocument:
				case dtAlgorithmStart:
					nav = new DocumentNavigationEntry.RichtextDocumentNavigationEntry(documentId, "");
					break;
				case dtImageDocument:
				case dtCalculatorDocument:
					nav = new DocumentNavigationEntry(documentId);
					break;
				case dtIndexDocument:
					nav = new DocumentNavigationEntry.IndexDocumentNavigationEntry(documentId);
					break;
				case dtAlgorithmStep:
				case dtAlgorithmEnd:
					// Algorithm pages opened by reference start at step 0.
					nav = new DocumentNavigationEntry.AlgorithmDocumentNavigationEntry(documentId, 0L);
					break;
				default:
					break;
				}
			}

		}

		if (nav != null) {
			// A non-empty creator id pushes a book entry beneath the document entry.
			if(!previousBookCreator.equals("")) {
				BookNavigationEntry bookNav = new BookNavigationEntry(previousBookCreator);
				navigationStack_.Push(bookNav);				
			}
			navigationStack_.Push(nav);
			navigationStack_.NavigateToCurrent();			
		} else
			goHome();
	}

	/**
	 * With more than one module it shows the module list, with exactly one it launches that
	 * module, and with none the stack is left empty and nothing is shown.
	 */
	public void goHome() {
		ModuleList ml = new ModuleList();

		navigationStack_.Clear();
		
		if (ml.size() > 1) {
			NavigationEntry nav = new NavigationEntry(NavigationEntry.EntryType.etModuleList);
			NavigationStack.GetInstance().Push(nav);
			displayScreenWithType(ScreenTypes.screenModuleList);
		} else if(ml.size() > 0) {
			launchModuleWithid(ml.moduleIdForIndex(0));
		}
	}

	public void displayScreenWithType(ScreenTypes type) {
		Intent myIntent;
		Context cur;
		// The chosen context is cast to Activity, so it must be one. Every screen is started with
		// request code 1.
		if (vreader.currentActivity != null)
			cur = vreader.currentActivity;
		else
			cur = context_;

		switch (type) {
		case screenModuleList:
			myIntent = new Intent(cur, ModuleListActivity.class);
			((Activity) cur)
			.startActivityForResult(myIntent, 1);
			break;

		case screenModule:
			myIntent = new Intent(cur, ModuleActivity.class);
			((Activity) cur)
			.startActivityForResult(myIntent, 1);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Navigable ids push an entry and navigate, after replacing the top entry with navigationEntry
	 * when that is given. Other ids are displayed directly.
	 */
	public void launchDocumentWithId(DocumentId documentId, String sectionName,
			NavigationEntry navigationEntry) {
		if (documentId.NavigableP()) {

			NavigationEntry nav = null;

			if (navigationEntry != null) {
				navigationStack_.Replace(navigationEntry);

			}

			if (documentId.GetType() == DocumentId.DocumentType.dtModuleList)
				displayScreenWithType(ScreenTypes.screenModuleList);
			else if (documentId.GetType() == DocumentId.DocumentType.dtModule) {
				// packed id: module in bits 12-23, index in bits 0-11
				int docid = documentId.packedId;
				// For example, packed id 0x3005 gives index 5 and module 3.
				int idx = docid & 0xFFF;
				int mod = (docid >> 12) & 0xFFF;

				nav = new ModuleNavigationEntry(mod, idx);
				navigationStack_.Push(nav);
				navigationStack_.NavigateToCurrent();
			} else {
				switch (documentId.GetType()) {
				case dtDocument:
				case dtTabbedDocument:
				case dtAlgorithmStart:
					nav = new DocumentNavigationEntry.RichtextDocumentNavigationEntry(documentId, "");
					break;
				case dtImageDocument:
				case dtCalculatorDocument:
					nav = new DocumentNavigationEntry(documentId);
					break;
				case dtIndexDocument:
					nav = new DocumentNavigationEntry.IndexDocumentNavigationEntry(documentId);
					break;
				case dtAlgorithmStep:
				case dtAlgorithmEnd:
					// sectionName is taken as the step number. An empty or non-numeric value makes
					// parseInt throw, and step 0 is used instead.
					try {
						nav = new DocumentNavigationEntry.AlgorithmDocumentNavigationEntry(documentId,
								Integer.parseInt(sectionName));
					} catch (Exception e) {
						nav = new DocumentNavigationEntry.AlgorithmDocumentNavigationEntry(documentId,
								0L);
					}

					break;
				default:
					break;
				}

				navigationStack_.Push(nav);
				navigationStack_.NavigateToCurrent();

			}
		} else
			displayDocumentWithId(documentId);
	}

	public void displayInfoForType(int type) {
	}

	/**
	 * Picks the activity class from the document type. The intent carries no extras here, and
	 * types not listed start nothing.
	 */
	public void displayDocumentWithId(DocumentId docId) {
		Intent myIntent;
		Context cur;
		if (vreader.currentActivity != null)
			cur = vreader.currentActivity;
		else
			cur = context_;

		switch (docId.GetType()) {
		case dtDocument:
		case dtTabbedDocument:
		case dtAlgorithmStart:
		case dtAlgorithmStep:
		case dtAlgorithmEnd:
			myIntent = new Intent(cur, DocumentMegaHTMLActivity.class);
			((Activity) cur)
			.startActivityForResult(myIntent, 1);
			break;	
			
		case dtImageDocument:
			myIntent = new Intent(cur, ImageDocumentActivity.class);
			((Activity) cur)
			.startActivityForResult(myIntent, 1);
			break;
			
		case dtIndexDocument:
			myIntent = new Intent(cur, IndexDocumentActivity.class);
			((Activity) cur)
			.startActivityForResult(myIntent, 1);
			break;
			
		case dtCalculatorDocument:
			myIntent = new Intent(cur, CalculatorDocumentActivity.class);
			((Activity) cur)
			.startActivityForResult(myIntent, 1);
			break;
		default:
			break;
		}
	}

	public boolean bookIsRestricted() {
		return bookIsRestricted_;
	}

	public NavigationStack navigationStack() {
		return navigationStack_;
	}

	/**
	 * A value and two indices; set copies them field by field.
	 */
	public static class DefaultWeightOrHeight {
		public double value_;
		public int unitsIndex_;
		public int partsIndex_;
		
		public void set(DefaultWeightOrHeight dwoh) {
			value_ = dwoh.value_;
			unitsIndex_ = dwoh.unitsIndex_;
			partsIndex_ = dwoh.partsIndex_;
		}
	}

	/**
	 * Returns false and leaves the caller's object unchanged if SetDefaultWeight was never called.
	 */
	public boolean GetDefaultWeight(DefaultWeightOrHeight weight) {
		boolean result = false;
		if (defaultWeightSet_) {
			weight.set(defaultWeight_);
			result = true;
		}
		return result;
	}

	/**
	 * Any later change to this object by the caller shows up in later GetDefaultWeight calls.
	 */
	public void SetDefaultWeight(DefaultWeightOrHeight weight) {
		defaultWeight_ = weight;
		defaultWeightSet_ = true;
	}

	public boolean GetDefaultHeight(DefaultWeightOrHeight height) {
		boolean result = false;
		if (defaultHeightSet_) {
			height.set(defaultHeight_);
			result = true;
		}
		return result;
	}

	public void SetDefaultHeight(DefaultWeightOrHeight height) {
		defaultHeight_ = height;
		defaultHeightSet_ = true;
	}
}
