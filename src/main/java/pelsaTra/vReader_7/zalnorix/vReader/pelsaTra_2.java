/*
 * Sets up the reader runtime for a book component and runs word searches over that book. Both load
 * methods point DataMgr at the component path, store its id in vreader.BookCreatorID, and
 * initialise the object factory and app. One launches normally, the other goes straight to a
 * search result's document, and both then read the book title. Searching takes two steps that
 * share the id list, list position, term and exact phrase fields. beginSearch builds the candidate
 * document ids from the concordance. Each pumpSearchResult call then returns the next confirmed
 * match, or null once the list runs out, so beginSearch must come first.
 */
package pelsaTra.vReader_7.zalnorix.vReader;

import android.content.Context;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import palmPP.DataMgr;

import pelsaTra.vReader_7.iface.vReader.Book;
import pelsaTra.vReader_7.iface.vReader.Concordance;
import pelsaTra.vReader_7.iface.vReader.Document;
import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.ImageDocument;
import pelsaTra.vReader_7.iface.vReader.LaunchControl;
import pelsaTra.vReader_7.iface.vReader.NavigationStack;
import pelsaTra.vReader_7.iface.vReader.ObjectFactory;
import pelsaTra.vReader_7.iface.vReader.common;
import pelsaTra.vReader_7.iface.vReader.vReaderApp;
import pelsaTra.vReader_7.zalnorix.vReader.Impl.AndroidObjectFactory;
import pelsaTra.vReader_7.zalnorix.vReader.Impl.AndroidvReaderApp;

import zalnorix.bll.lancher.Component;

// Loads a book component and searches its text.
public class pelsaTra_2  {

	public  String bookName_;	
	Component component;	

	public pelsaTra_2(Component component)
	{
		this.component = component;
		// Clears the shared navigation stack when the wrapper is built, before any launch pushes
		// new entries.
		NavigationStack.Cleanup();
	}
	public void componentDidLoad(Context appContext) {

		// The database root has to be set first, since everything after it reads book data from
		// that path.
		new DataMgr().DmSetDbRoot(component.componentPath);
		 
		// A static global: Book and Concordance are built from this id, so it must be set before
		// they are created.
		vreader.BookCreatorID =component.UniqueID;
		ObjectFactory.Initialize(new AndroidObjectFactory());
		vReaderApp.Initialize();
		AndroidvReaderApp app = AndroidvReaderApp.getAppInstance();
		app.setContext(appContext);
		vReaderApp.getInstance().Launch(new LaunchControl(common.LaunchModes.lmNormalLaunch,"","") );

		AndroidvReaderApp.getAppInstance().animateViews_ = true;

		this.setBookName();
	}

	private void setBookName()
	{
		// Relies on BookCreatorID being set already, which both load methods do before calling
		// this.
		Book currentBook = new Book(vreader.BookCreatorID);
		bookName_ = currentBook.GetTitle();
	}

	public void componentDidLoadWithSearchResult(Context appContext, pelsaTra.vReader.vReaderSearchResult searchResult)
	{

		new DataMgr().DmSetDbRoot(component.componentPath);
		 
		vreader.BookCreatorID = component.UniqueID;
		ObjectFactory.Initialize(new AndroidObjectFactory());
		vReaderApp.Initialize();
		AndroidvReaderApp app = AndroidvReaderApp.getAppInstance();
		app.setContext(appContext);
		NavigationStack.GetInstance();
		// Launches straight into the document named by the result's reference, not into the normal
		// start view.
		vReaderApp.getInstance().Launch(new LaunchControl(common.LaunchModes.lmNavigateToADocument,searchResult.docRef(),"") );
		AndroidvReaderApp.getAppInstance().animateViews_ = true;

		this.setBookName();
	}

	private Vector<Integer> docidsForSearch_;
	private SearchTerm searchTerm_;
	/**
	 * A position in docidsForSearch_, not a document id; pumpSearchResult advances it.
	 */
	private int currentSearchDocid_;
	/**
	 * The cleaned search words, lowercased and joined by single spaces; used only for exact
	 * searches.
	 */
	private String exactSearchPhrase_;

	public void beginSearch(SearchTerm searchTerm) 
	{
		// Reset before any early return, so after an empty or failed search pumpSearchResult
		// returns null at once.
		docidsForSearch_ = new Vector<Integer>();
		searchTerm_ = searchTerm;
		currentSearchDocid_ = 0;
		new DataMgr().DmSetDbRoot(component.componentPath);
		 

		vreader.BookCreatorID = component.UniqueID;
		ObjectFactory.Initialize(new AndroidObjectFactory());
		// Unlike the load methods, this does not initialise or launch the app; it only sets the
		// data root, book id and factory that the concordance needs.
		Concordance concordance = new Concordance(vreader.BookCreatorID);

		Vector<Vector<Integer>> docidsPerTerm = new Vector<Vector<Integer>>();

		Vector<String> searchTerms;
		// An exact search uses only the first term and splits it on single spaces: "  Heart
		// Failure" trims to "Heart  Failure" and splits into "Heart", "" and "Failure".
		if (searchTerm.searchType == SearchTerm.SearchType.SearchTypeExact) {
			String searchString = new String(searchTerm.terms.get(0).trim());
			searchTerms = new Vector<String>();
			searchTerms.addAll(Arrays.asList(searchString.split(" ")));
		}
		else {
			searchTerms = searchTerm.terms;
		}


		// Clean up the input
		Vector<String> cleanedTerms = new Vector<String>();
		for(int i=0;i<searchTerms.size();i++)
		{
			String tmpTerm = searchTerms.get(i);
			// Drops the empty pieces that repeated spaces produce and lowercases the rest to match
			// the index.
			if( tmpTerm.length() > 0 )
			{
				cleanedTerms.add(tmpTerm.toLowerCase());
			}

		}
		searchTerms = cleanedTerms;
		// With no words left there is nothing to look for, and the list stays empty.
		if (searchTerms.isEmpty())
			return;

		// build the space-separated phrase for an exact search
		exactSearchPhrase_ = new String();
		int exactLen = 0;
		// Words "heart" and "failure" build "heart failure " and then lose the trailing space,
		// giving "heart failure".
		if (searchTerm.searchType == SearchTerm.SearchType.SearchTypeExact) {

			for (final String tmpTerm: searchTerms)
			{
				exactSearchPhrase_ += tmpTerm;
				exactSearchPhrase_ += " ";
				exactLen += (tmpTerm.length() + 1);
			}
			final int exactLenMinusOne = exactLen - 1;
			exactSearchPhrase_ = exactSearchPhrase_.substring(0, exactSearchPhrase_.length() - 1);
		}

		// a list of the document ids for each search term (any or exact)
		for(int i=0;i<searchTerms.size();i++)
		{

			Vector<Integer> concret = concordance.GetDocumentIDsForWord(searchTerms.get(i));

			// A word missing from the index empties the result for exact and all-words searches,
			// since no document can hold every word.
			if( concret.size() == 0 )
			{
				if (searchTerm.searchType != SearchTerm.SearchType.SearchTypeAny) {
					docidsForSearch_.clear();
					return;
				}
				// an "any" search ignores words that are not in the index
			}
			else
			{
				docidsPerTerm.add(concret);
			}
		}



		// IF it is an "any" search we just need to add all of the document ids into the one vector.
		if (searchTerm.searchType == SearchTerm.SearchType.SearchTypeAny) {
			// The union keeps first-seen order, and the contains check stops a document found by
			// several words from being listed twice.
			for (Iterator<Vector<Integer>> ti = docidsPerTerm.iterator(); ti.hasNext();)
			{
				Vector<Integer> docids = ti.next();
				for (Iterator<Integer> i = docids.iterator(); i.hasNext(); )
				{
					Integer docid_ = i.next();
					if( !docidsForSearch_.contains(docid_) )
						docidsForSearch_.add(docid_);
				}
			}
			return;
		}

		// otherwise we only want the document ids in all the vectors
		for (Iterator<Integer> i = docidsPerTerm.get(0).iterator(); i.hasNext();)
		{
			Integer docid_ = i.next();
			boolean doc_contains_all_words = true;
			for (Iterator<Vector<Integer>> ti = docidsPerTerm.iterator(); ti.hasNext();)
			{
				Vector<Integer> docids = ti.next();
				boolean doc_contains_this_word = false;
				for (Iterator<Integer> dids = docids.iterator(); dids.hasNext();)
				{
					Integer wordDocid = dids.next();
					if( docid_.equals(wordDocid) )
					{
						doc_contains_this_word = true;
						break;
					}
				}
				if( !doc_contains_this_word )
				{
					doc_contains_all_words = false;
					break;
				}
			}
			if( doc_contains_all_words )
			{
				docidsForSearch_.add(docid_);
			}
		}

	}

	public pelsaTra.vReader.vReaderSearchResult pumpSearchResult()
	{
		pelsaTra.vReader.vReaderSearchResult result = null;
		// The position advances before each document is checked, so across calls every listed id
		// is tried once, even when it gives no result.
		c: while( currentSearchDocid_ != docidsForSearch_.size() )
		{
			DocumentId docid = new DocumentId(docidsForSearch_.get(currentSearchDocid_++));
			boolean doc_matches = false;

			// Only text and image documents are searched; ids of any other type are passed over.
			if( docid.GetType() == DocumentId.DocumentType.dtDocument )
			{
				Document doc = new Document(docid);
				if( !doc.IsValid() )
					continue c;
				// Sections are scanned in order, and the loop stops at the first section that
				// matches.
				for( int i=0,size=doc.GetNumSections(); i<size && !doc_matches; i++ )
				{
					String sectionText = doc.GetSection(i).GetText();


					/**
					 * Strip the tags from the section text.
					 * <p>, <li> and <br> tags become a space, other tags are dropped,
					 * and runs of whitespace collapse into a single space.
					 */
					int st = 0;
					int e = sectionText.length();

					StringBuilder plainText = new StringBuilder();

					boolean space = false;
					while(st<sectionText.length())
					{

						// For "<p>Heart</p>  rate" the output is " Heart rate": <p> gives one
						// space, </p> is dropped because its second character is '/', and the two
						// spaces collapse into one.
						if(sectionText.charAt(st)=='<')
						{
							if( 
									(sectionText.charAt(st+1)=='p') 
									|| (sectionText.charAt(st+1)=='l' && sectionText.charAt(st+2)=='i')
									|| (sectionText.charAt(st+1)=='b' && sectionText.charAt(st+2)=='r')
								  )
							{
								if( !space )
								{
									plainText.append(' ');
									space = true;
								}
							}

							while( st<sectionText.length() && sectionText.charAt(st)!='>' )
							{
								st++;
							}
							// A tag with no closing '>' ends the scan of this section.
							if( st >= sectionText.length() )
								break;
							else
								st++;

						}
						else
						{
							if( sectionText.charAt(st)=='\n' || sectionText.charAt(st)=='\r' || sectionText.charAt(st)=='\t' || sectionText.charAt(st)==' ' )
							{
								st++;
								if( !space )
								{
									plainText.append(' ');
									space=true;
								}
							}
							else
							{
								plainText.append(sectionText.charAt(st++));
								space = false;

							}

						}
					}
					String pt = plainText.toString();

					if (searchTerm_.searchType == SearchTerm.SearchType.SearchTypeExact) {
						// The phrase is searched in a lowercased copy, and the snippet is cut from
						// the original text at that index.
						final int ptIdx = pt.toLowerCase().indexOf(exactSearchPhrase_);
						if(ptIdx>=0) // we found the phrase
						{
							doc_matches = true;
							// create description starting from the search phrase
							pt = pt.substring(ptIdx);
						}
						else // the search phrase is not in this section
						{
							doc_matches = false;
						}
					}
					else {
						// For non-exact searches the concordance already placed the words in this
						// document, so the first valid section matches and the snippet is its
						// opening text.
						doc_matches = true;
					}
					if( doc_matches )
					{
						// build a search result, return it. Job done.
						if ( pt.length() > 100) {
							pt = pt.substring(0, 100);
						}
						result = new pelsaTra.vReader.vReaderSearchResult(doc.GetTitle(),pt,doc.GetDocumentRef()) ;
						break c;
					}

				}
			}
			else if( docid.GetType() == DocumentId.DocumentType.dtImageDocument)
			{
				ImageDocument doc = new ImageDocument(docid);
				if( !doc.IsValid() )
					continue c;

				// Image documents are matched by title only, and non-exact searches accept every
				// valid one.
				boolean match = true;
				if (searchTerm_.searchType == SearchTerm.SearchType.SearchTypeExact) {
					match = doc.GetTitle().toLowerCase().contains(exactSearchPhrase_);
				}

				if (match)
				{
					result = new pelsaTra.vReader.vReaderSearchResult(doc.GetTitle(),doc.GetTitle(),doc.GetDocumentRef()) ;
					break c;
				}

			}
		}
		// Null means no listed document is left to match.
		return result;
	}
}
