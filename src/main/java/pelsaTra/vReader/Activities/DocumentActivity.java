/*
 * Shows one rich-text document in a WebView one section at a time, with toolbar buttons for going
 * home, stepping between sections and editing a note kept per document. On creation,
 * setDocumentContent reads the current navigation stack entry and builds canonicalSectionList_,
 * the ordered section numbers that may be shown. It also sets the starting position section_, then
 * calls changeSection, which renders that section as HTML. Positions in canonicalSectionList_, not
 * raw section numbers, are what section_, the arrow buttons and the section dialog work with.
 * Links tapped in the page go through DocumentWebViewClient, which dials, composes mail, loads web
 * pages or opens another document by number.
 */
package pelsaTra.vReader.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Vector;

import pelsaTra.iface.vReader.Document;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.NavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.NoteDatabase;
import pelsaTra.iface.vReader.PersistentState;
import pelsaTra.iface.vReader.RichtextDocument;
import pelsaTra.vReader.pelsaTra_2;
import pelsaTra.vReader.vreader;

import zalnorix.cpha.activity.R;

public class DocumentActivity extends StackPopActivity
{
	// Sections

	private AlertDialog SectionDialog;					// dialog box for choosing a section
	/**
	 * Filled by setDocumentContent; each entry is a section number in the document, and the list
	 * order is the order the arrow buttons step through.
	 */
	protected Vector<Integer> canonicalSectionList_;	    // vector of section number, in this algorithim context
	/**
	 * A position in canonicalSectionList_, so the section shown is
	 * canonicalSectionList_.get(section_), not section_ itself.
	 */
	protected int section_;							// index of the current section in canonicalSectionList_

	// Algorithm Document related variables
	protected int score_;				// score for algorithm documents

	// Document Object
	protected Document document_;		// the document object

	// WebView
	protected WebView webview_;			// web view object

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.documentactivity);
		webview_ = (WebView) findViewById(R.id.Webview01_Document);

		// Must run before the listeners below are attached, since the arrow handlers read section_
		// and canonicalSectionList_ and the note handlers read document_.
		setDocumentContent();
		   
		final ImageView vReadericon = (ImageView)findViewById(R.id.ImageButton01_Document);
		 final ImageView mainmenuicon = (ImageView)findViewById(R.id.ImageButton02_Document);
		 final ImageView nextbutton = (ImageView)findViewById(R.id.ImageButton04_Document);
		 final ImageView backbutton = (ImageView)findViewById(R.id.ImageButton03_Document);
		 final ImageView buttonnote = (ImageView)findViewById(R.id.ImageButton05_Document);
		 
		 
		 // hide the book home button if the navigation stack holds only one entry
		 if(NavigationStack.GetInstance().Size()==1)
					mainmenuicon.setVisibility(View.GONE);
		 
		 // container home button
		 vReadericon.setOnClickListener(new View.OnClickListener() 
		 {
				@Override
				public void onClick(View v) {
					int idx = NavigationStack.GetInstance().Size();
					// The container home button passes the full stack size, while the book home
					// button below passes one less.
					popSomeActivity(idx);
				}
		 });
		    
		    vReadericon.setOnTouchListener(new View.OnTouchListener(){
		    
		    	public boolean onTouch(View view,MotionEvent event){
		    	if(event.getAction() == MotionEvent.ACTION_DOWN){
		    		((ImageView)view).setImageResource(R.drawable.library_selected);
		    		}else if(event.getAction() == MotionEvent.ACTION_UP){
		    			((ImageView)view).setImageResource(R.drawable.library);
		    		}
				// Returning false leaves the event unconsumed, so the click listener still
				// receives the tap after the image swap.
				return (false);
		    	}

		    });
		    
		    // book home button
		    
		    mainmenuicon.setOnClickListener(new View.OnClickListener() 
			 {
					@Override
					public void onClick(View v) {
						popSomeActivity(NavigationStack.GetInstance().Size()-1);
					}
			 });
		    
		    mainmenuicon.setOnTouchListener(new View.OnTouchListener(){
		        
		    	public boolean onTouch(View view,MotionEvent event){
		    	if(event.getAction() == MotionEvent.ACTION_DOWN){
		    		((ImageView)view).setImageResource(R.drawable.index_selected);
		    		}else if(event.getAction() == MotionEvent.ACTION_UP){
		    			((ImageView)view).setImageResource(R.drawable.index);
		    		}
				return (false);
		    	}

		    });
		    
		    backbutton.setOnClickListener(new View.OnClickListener() 
			 {
					@Override
					public void onClick(View v) {
						// Keeps the position inside the list; the first position has nothing
						// before it.
						if (section_ > 0)
							changeSection(section_ - 1);
					}
			 });
		    
		    backbutton.setOnTouchListener(new View.OnTouchListener(){
		        
		    	public boolean onTouch(View view,MotionEvent event){
		    	if(event.getAction() == MotionEvent.ACTION_DOWN){
		    		((ImageView)view).setImageResource(R.drawable.back_selected);
		    		}else if(event.getAction() == MotionEvent.ACTION_UP){
		    			((ImageView)view).setImageResource(R.drawable.back);
		    		}
				return (false);
		    	}

		    });
		    
		    nextbutton.setOnClickListener(new View.OnClickListener() 
			 {
					@Override
					public void onClick(View v) {
						// Likewise stops at the last position in canonicalSectionList_.
						if (section_ < (canonicalSectionList_.size() - 1))
							changeSection(section_ + 1);
					}
			 });
		    
		    nextbutton.setOnTouchListener(new View.OnTouchListener(){
		        
		    	public boolean onTouch(View view,MotionEvent event){
		    	if(event.getAction() == MotionEvent.ACTION_DOWN){
		    		((ImageView)view).setImageResource(R.drawable.forward_selected);
		    		}else if(event.getAction() == MotionEvent.ACTION_UP){
		    			((ImageView)view).setImageResource(R.drawable.forward);
		    		}
				return (false);
		    	}

		    });
		    
		 String currentNote=NoteDatabase.getNote(document_.documentId());
		 
		 // A stored non-empty note shows the full-notes icon from the start.
		 if(!currentNote.equals(""))
		 {
			 buttonnote.setImageResource(R.drawable.notes_full);		
		 }
		 
		 buttonnote.setOnClickListener(new View.OnClickListener(){

			 @Override
				public void onClick(final View noteOnClick) 
				{
		 // A new dialog is built on every tap and preloaded with the note as currently stored.
		 final Dialog dialogBox= new Dialog(DocumentActivity.this);
		 dialogBox.setContentView(R.layout.alert_note_layout);
		 dialogBox.setTitle("Note");
	     dialogBox.setCancelable(true);
	    
		 final EditText descriptionView =(EditText)dialogBox.findViewById(R.id.EditTextNote);
		 descriptionView.setText(NoteDatabase.getNote(document_.documentId()));
		 
		 Button ok = (Button) dialogBox.findViewById(R.id.ButtonNoteCustomDialogOk);
     	ok.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(final View v) 
     		{
     			String s=descriptionView.getText().toString();
     			// Non-empty text is saved and marks the button full; empty text deletes the note
     			// and restores the plain icon, so clearing the field removes the note. noteOnClick
     			// is the note button that opened this dialog.
     			if(s.length()>0)
     			{
     				NoteDatabase.setNote(document_.documentId(),s);
     				((ImageView)noteOnClick).setImageResource(R.drawable.notes_full);
     			}
     			else
     			{
     				NoteDatabase.deleteNote(document_.documentId());
     				((ImageView)noteOnClick).setImageResource(R.drawable.notes);
     			}
     			dialogBox.dismiss();
     		}
     	});
      
    	Button close = (Button) dialogBox.findViewById(R.id.customCloseButtonNote);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBox.dismiss();
			}
		});
				 dialogBox.show();
				}
			 });
		 buttonnote.setOnTouchListener(new View.OnTouchListener(){
		        
		    	public boolean onTouch(View view,MotionEvent event){
		    	if(event.getAction() == MotionEvent.ACTION_DOWN){
		    		// The pressed image depends on whether a note is stored at the moment of the
		    		// touch, so it stays in step with saves and deletes made in the dialog.
		    		if(NoteDatabase.getNote(document_.documentId()).equals(""))
		    		{
		    		 ((ImageView)view).setImageResource(R.drawable.notes_selected);
		    		}
		    		else
		    		{
		    		 ((ImageView)view).setImageResource(R.drawable.notes_full_selected);
		    		}
		    		}else if(event.getAction() == MotionEvent.ACTION_UP){
		    			if(NoteDatabase.getNote(document_.documentId()).equals(""))
			    		{
		    			 ((ImageView)view).setImageResource(R.drawable.notes);
			    		}
			    		else
			    		{
			    		  ((ImageView)view).setImageResource(R.drawable.notes_full);
			    		}
		    		}
				return (false);
		    	}

		    });
	}

	//--------------------------------------------------------------------------------------------------------------
	//
	// displays the document's content
	//
	protected void setDocumentContent()
	{
		

		// The client is installed before any content loads, so every link tap in the page goes
		// through DocumentWebViewClient.
		webview_.setWebViewClient(new DocumentWebViewClient());

		canonicalSectionList_ = new Vector<Integer>();		// vector of section #, for this algorithim context

		NavigationStack ns = NavigationStack.GetInstance();
		NavigationEntry ne = null;
		ne = ns.Current();
		// The current entry is expected to be a document entry; its id selects the file to open.
		DocumentNavigationEntry dne = (DocumentNavigationEntry)ne;
		DocumentId doc_id = dne.document_id_;

		// create the document
		document_ = new RichtextDocument(doc_id);
		RichtextDocument rd = (RichtextDocument)document_;

		if (!document_.isValid())	{	// we got an invalid file
			// An unreadable file clears the persisted successful-navigation flag; the view is
			// still built from whatever the document object holds.
			PersistentState.Clear(vreader.SuccessfulNavigationFlag);
		}




		int section_count = rd.numSections();   // number of <section>s



		document_.calcRefCount();

		// Do algorithm-esque things here
		if (doc_id.GetType() == DocumentId.DocumentType.dtAlgorithmEnd) {		// need score
			// The stack cursor is moved during the walk below, so its position is kept here and
			// restored afterwards.
			int realCurrent = ns.GetCurrent();			// save here
			int current = realCurrent;
			score_ = 0;
			// Walks from the current entry downward, adding the score of every algorithm step or
			// end entry until an algorithm start is met or the bottom is passed. For example a
			// stack of start, step scored 2, step scored 3 and this end scored 1 gives score_ 6;
			// the current entry counts because it is an end.
			while (current >= 0) {						// see if we find the algorithm-start
				ns.SetCurrent(current);
				ne = ns.Current();
				if (ne.getType() == NavigationEntry.EntryType.etDocument) {
					dne = (DocumentNavigationEntry) ne;
					DocumentId.DocumentType doctype = dne.document_id_.GetType();
					if (doctype == DocumentId.DocumentType.dtAlgorithmStep || doctype == DocumentId.DocumentType.dtAlgorithmEnd) {	// adjust score, continue
						// Step and end entries are expected to be algorithm entries carrying a
						// score.
						DocumentNavigationEntry.AlgorithmDocumentNavigationEntry adne = (DocumentNavigationEntry.AlgorithmDocumentNavigationEntry) dne;
						score_ += adne.score_;
					}
					else if (doctype == DocumentId.DocumentType.dtAlgorithmStart)	// done
						break;
				}
				current--;
			}
			// Without this, later calls to Current(), such as the one made when launching a linked
			// document, would see the entry the walk stopped on.
			ns.SetCurrent(realCurrent);							// restore position in stack

			// Traverse the section's per the score
			int i = 0;
			while (i < section_count) {
				// A section is kept when the score lies within whichever of its min and max are
				// marked valid; a section with neither is always kept.
				RichtextDocument.SectionMinMaxData smmd = rd.minMaxForSection(i);
				boolean good_section = true;
				if (smmd.min_valid && (score_ < smmd.min))
					good_section = false;
				if (smmd.max_valid && (score_ > smmd.max))
					good_section = false;

				if (good_section) {
					// Only a kept section with at least one limit becomes the starting position,
					// and a later match replaces an earlier one. For example with sections 0 (no
					// limits), 1 (max 5) and 2 (min 6) and score 6, the list becomes [0, 2] and
					// section_ becomes 1, pointing at section 2.
					if (smmd.min_valid || smmd.max_valid)
						section_ = canonicalSectionList_.size();		// current section, in algoritim context
					canonicalSectionList_.add(i);
				}
				i++;
			}
			// A score outside every section's limits keeps all the sections, in order.
			if (canonicalSectionList_.isEmpty())
				for (i = 0; i < section_count; i++)
					canonicalSectionList_.add(i);
		} else {			// Not algorithm
			// Plain documents show every section in order and start at the section saved in the
			// navigation entry.
			if (doc_id.GetType() != DocumentId.DocumentType.dtAlgorithmStep) {		// no algorithim linkage, so section in DNE is relevant ..
				DocumentNavigationEntry.RichtextDocumentNavigationEntry richNe;
				for (int i = 0; i < section_count; i++)
					canonicalSectionList_.add(i);			// sections in linear order
				richNe = (DocumentNavigationEntry.RichtextDocumentNavigationEntry)ns.Current();
				// A saved section beyond the last one is reset to 0 and written back to the stack.
				if (richNe.section_ > (section_count - 1)) {
					richNe.section_ = 0;						// clamp
					ns.Replace(richNe);
				}
				section_ = richNe.section_;					// set DNE's section
			}
			else {
				// An algorithm step shows only its first section.
				section_ = 0;
				canonicalSectionList_.add(0);
			}
		}

		// From here on the count refers to the sections that can be shown, which drives the arrow
		// visibility and the title bar check.
		section_count = canonicalSectionList_.size();

		// Click Handling to change the section..

		Button sections_button = (Button) findViewById(R.id.Button01_Document); // section selection
		RelativeLayout sections_bar = (RelativeLayout) findViewById(R.id.CustomRelativeView01_Document);
		ImageView prevButton = (ImageView) findViewById(R.id.ImageButton03_Document);
		ImageView nextButton = (ImageView) findViewById(R.id.ImageButton04_Document);


		if (section_count == 1) {
			prevButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
		}

		//Setting the title of this document as the activity title
		this.setTitle(document_.title());
		
		// init section ..
		changeSection(section_);


		// Title Bar presence: hidden when the only section has no title or the document's title
		if ((section_count == 1) 
				&& ((rd.titleForSection(canonicalSectionList_.get(0)).length() == 0) || rd.titleForSection(canonicalSectionList_.get(0)).equals(document_.title()))
		){
			// With one shown section whose title is empty or equals the document title, the
			// section bar would add nothing and is removed.
			sections_bar.setVisibility(View.GONE);
		} else {
			
			// set up the section selection dialog..

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);			// button press dismisses the dialog
			// Dialog items follow canonicalSectionList_, so the chosen item index is already a
			// position and is passed straight to changeSection.
			String[] texts_ = new String[canonicalSectionList_.size()];// options for the AlertDialog, includes only sections with limits met
			for (int i = 0; i < texts_.length; i++)
				texts_[i] = rd.titleForSection(canonicalSectionList_.get(i));
			builder.setItems(texts_, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					changeSection(item);
				}
			});
			SectionDialog = builder.create();

			// attach listener for the (now completed) Dialog
			sections_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SectionDialog.show();									// popup the AlertDialog
				}
			});
		}
	}


	//--------------------------------------------------------------------------------------------------------------
	//
	// sets the section with index section
	//
	public void changeSection(int section)
	{
		// Expects section to be a position in canonicalSectionList_; the real section number is
		// looked up from the list before rendering.
		RichtextDocument rd = (RichtextDocument)document_;
		section_ = section;

		NavigationStack ns;
		DocumentNavigationEntry.RichtextDocumentNavigationEntry dne = null;


		// being done only for documnet navigation stack not for algorithms
		DocumentId.DocumentType docType = document_.documentId().GetType();
		// Only ordinary documents save the position into their navigation entry, which
		// setDocumentContent reads to reopen at the same section; their list is 0 to n-1 in order,
		// so the position equals the section number.
		if(docType == DocumentId.DocumentType.dtDocument)
		{
		ns = NavigationStack.GetInstance();
		dne = (DocumentNavigationEntry.RichtextDocumentNavigationEntry)ns.Current();
		dne.section_ = section;
		ns.Replace(dne);
		}

		// section selection
		Button sections_button = (Button) findViewById(R.id.Button01_Document); // section selection
		sections_button.setText(rd.titleForSection(canonicalSectionList_.get(section_)));
		
		ImageView previousButton = (ImageView) findViewById(R.id.ImageButton03_Document);
		ImageView nextButton = (ImageView) findViewById(R.id.ImageButton04_Document);

		// previous next button handling..
		if (section <= 0) {								// at first index, so can't go back
			previousButton.setVisibility(View.INVISIBLE); // hide the button
		} else
			previousButton.setVisibility(View.VISIBLE);

		if (section >= (canonicalSectionList_.size() - 1)) {	// last index, can't go forward
			nextButton.setVisibility(View.INVISIBLE);		// hide the button
		} else
			nextButton.setVisibility(View.VISIBLE);

		String data = rd.section(canonicalSectionList_.get(section));

		String fontFamily = webview_.getSettings().getStandardFontFamily();
		
		// Wraps the section body in a page head that sets the WebView's standard font family, 14px
		// body and table text and 12px tfoot text, turns off automatic text scaling and fits the
		// viewport to the device width.
		data = "<html><head>\n<style type=\"text/css\">" + "body{background-color:white;font-family:"+fontFamily+";font-size:14px;-webkit-text-size-adjust: none;} " +
				"table {font-family:"+fontFamily+";font-size:14px;-webkit-text-size-adjust: none;} " +
				"tfoot {font-family:"+fontFamily+";font-size:12px;-webkit-text-size-adjust: none;} </style>\n<meta name=\"viewport\" content=\"width=device-width\"/></head><body>" + data;

		if (docType == DocumentId.DocumentType.dtAlgorithmEnd) {	// replace <score> with score string
			// Only algorithm end documents get the summed score put in place of each score tag.
			data = data.replace("<score />", Integer.toString(score_));
			
		}
		// remove blank lines
		
		data = data.replace("<br>\n\n<br>","");
		
		// Closing tags are added after all the text replacements above.
		data += "</body></html>";
		
		// fix up the image urls..
		
		String refs[] = data.split("<img src=\"");
		for (int i = 1; i < refs.length; i++) {

			String img = refs[i].split("\"")[0];
			
		    // The src is read as a decimal integer whose top byte holds a document type.
		    int k = Integer.parseInt(img);
	    
		
		
		
		//Check if it is an image
		if((k>>24) == DocumentId.DocumentType.dtImage.i){
			// Bits 6 to 19 give the directory and bits 0 to 5 the file, both formatted as
			// lower-case hex. For example a value with directory field 3 and file field 5 maps to
			// images/00003/05 under the component path.
			int d = (k & 0x0FFFC0) >> 6;		// extract directory for image
			int f = (k & 0x00003F);				// file holding image
			img = "file://" + pelsaTra_2.getInstance().component.componentPath + String.format("/images/%05x/%02x",d,f);
		
			// Replaces every occurrence of this numeric src, so repeated references to one image
			// are all rewritten in one pass.
			data = data.replace("<img src=\"" + k + "\"", "<img src=\"" + img + "\"");
		}
		
		}

		
		
		

		
		// No base URL is given; images resolve through the absolute file paths written above.
		webview_.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	//Methods used by the DocumentWebViewClient
	public Vector<Integer> getCanonicalSectionList(){
		return canonicalSectionList_;
	}
	public Document getDocument(){
		return document_;
	}


	/**
	 * Returns true for every URL, so the WebView never follows a link by itself; each kind of link
	 * is handled here.
	 */
	private class DocumentWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("shouldOverrideUrlLoading", url);

			if (url.startsWith("tel:") ||url.startsWith("mailto:") || url.startsWith("http:") || url.startsWith("https:")) {
			    	    if (url.startsWith("tel:")) {
			                     // ACTION_DIAL opens the dialer with the number filled in rather
			                     // than placing the call.
			                     Intent iCall = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			                     startActivity(iCall);
			                    } 
			     
			    	    else if(url.startsWith("mailto:")){
			    	    	Intent i = new Intent();
			    	    	// The compose activity is addressed by package and class name, and the
			    	    	// address is the URL with its mailto prefix removed.
			    	    	i.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
			    	    	i.putExtra(Intent.EXTRA_EMAIL, new String[] {url.replace("mailto:", "")});
			    	    	startActivity(i);
			    	    }
			    	    else if (url.startsWith("http:") || url.startsWith("https:")) {
			                    // Web links load inside the same WebView.
			                    view.loadUrl(url);
			                } 
			    	   }
			    	  
			
			else{
			try{
				// Any other link is read as a decimal document id with an optional anchor after
				// '#'. For example "123#part" opens document 123 at anchor "part", relative to the
				// current stack entry. Any exception, such as from a non-numeric id, is caught and
				// the tap does nothing.
				String str[] = url.split("#");
				DocumentId doc_id = new DocumentId(Integer.parseInt(str[0]));
				String hash=new String("");
				if(str.length>1)
				{
					hash= new String(url.split("#")[1]);
				}
				pelsaTra_2.getInstance().launchDocumentWithId(doc_id,hash,NavigationStack.GetInstance().Current());
			}
			catch(Exception ignored){}
			}
			return true;
		}
	}

	
}
