/*
 * Shows one document from the navigation stack in a WebView, one section at a time.
 * setDocumentContent reads the current DocumentNavigationEntry, builds canonicalSectionList_ (the
 * section indexes the user may visit) and picks section_. changeSection then renders the section
 * at that list position as an HTML page, with stored images inlined. For algorithm end pages, the
 * scores of the step and end entries on the stack, back to the algorithm start, are summed; the
 * sum filters sections by their min/max ranges and fills the score tag. Toolbar buttons pop the
 * stack, step between sections or edit a per-document note, and links in the page dial, compose
 * mail, load web pages or launch other documents.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import palmPP.Database;

import pelsaTra.vReader_7.iface.vReader.Document;
import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.DocumentNavigationEntry;
import pelsaTra.vReader_7.iface.vReader.NavigationEntry;
import pelsaTra.vReader_7.iface.vReader.NavigationStack;
import pelsaTra.vReader_7.iface.vReader.RichtextData;
import pelsaTra.vReader_7.iface.vReader.vReaderApp;
import pelsaTra.vReader_7.zalnorix.vReader.Impl.AndroidNoteDatabase;

import zalnorix.cpha.activity.R;

public class DocumentActivity extends StackPopActivity {

	/**
	 * Buttons, the section dialog and changeSection all index into this list by position, and each
	 * element is a section index of document_; position and section index differ only after range
	 * filtering or after DocumentSectionDialog sorts it.
	 */
	private Vector<Integer> canonicalSectionList_;
	private Document document_;
	/**
	 * A position in canonicalSectionList_, not a raw section index; for dtDocument pages
	 * changeSection also writes it back to the stack entry.
	 */
	private int section_;
	/**
	 * Summed step score, computed only for algorithm end pages and otherwise left at 0.
	 */
	private int score_;
	protected WebView webview_;
	private AlertDialog SectionDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documentactivity);

		webview_ = (WebView) findViewById(R.id.Webview01_Document);

		// Runs before setDocumentNotes, which calls document_.GetId() and needs document_ to be
		// loaded already.
		setDocumentContent();

		// up navigation
		ImageView containerHomeButton = (ImageView) findViewById(R.id.ImageButton01_Document);
		ImageView bookHomeButton = (ImageView) findViewById(R.id.ImageButton02_Document);
		ImageView prevButton = (ImageView) findViewById(R.id.ImageButton03_Document);
		ImageView nextButton = (ImageView) findViewById(R.id.ImageButton04_Document);
		// Hidden when this page is the only stack entry; its click handler passes Size()-1, which
		// would then be 0.
		if (NavigationStack.GetInstance().Size() == 1)
			bookHomeButton.setVisibility(View.GONE);

		containerHomeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes the full stack size, one more than the book home button and onBackPressed
				// pass.
				popSomeActivity(NavigationStack.GetInstance().Size());
			}
		});
		
		containerHomeButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)v).setImageResource(R.drawable.library_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setImageResource(R.drawable.library);
				}
				// Returning false leaves the touch unconsumed, so the click listener still fires
				// after the pressed image is swapped in; the other touch listeners follow the same
				// rule.
				return false;
			}
		});

		bookHomeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popSomeActivity(NavigationStack.GetInstance().Size() - 1);
			}
		});

		bookHomeButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)v).setImageResource(R.drawable.index_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setImageResource(R.drawable.index);
				}
				return false;
			}
		});

		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Bounds are list positions, so the arrows never step outside the kept sections.
				if (section_ > 0)
					changeSection(section_ - 1);
			}
		});

		prevButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)v).setImageResource(R.drawable.back_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setImageResource(R.drawable.back);
				}
				return false;
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With three kept sections, for example, the last position is 2 and next stops
				// there.
				if (section_ < canonicalSectionList_.size() - 1)
					changeSection(section_ + 1);
			}
		});

		nextButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)v).setImageResource(R.drawable.forward_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setImageResource(R.drawable.forward);
				}
				return false;
			}
		});
		setDocumentNotes();
	}

	@Override
	public void onBackPressed() {
		// Back behaves the same as the book home button.
		popSomeActivity(NavigationStack.GetInstance().Size() - 1);
	}
	
	/**
	 * WebViewClient is responsible for handling the links in the document html.
	 */
	private class DocumentWebViewClient extends WebViewClient {

		// internal links are opened through vReaderApp
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("shouldOverrideUrlLoading", url);
			// Every URL returns true, so WebView never follows a link by itself; web links are
			// loaded into the same view by an explicit call.
			if (url.startsWith("tel:") || url.startsWith("mailto:")
					|| url.startsWith("http:") || url.startsWith("https:")) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					startActivity(intent);
				} else if (url.startsWith("mailto:")) {
					final Intent i = new Intent();
					i.setClassName("com.google.android.gm",
							"com.google.android.gm.ComposeActivityGmail");
					// Strips the scheme, so only the address is placed in EXTRA_EMAIL.
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { url.replace(
							"mailto:", "") });
					startActivity(i);
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				}
			} else {
				try {
					// Other URLs are read as a numeric document id with an optional anchor after
					// '#', so "1234#intro" launches document 1234 with anchor "intro" from the
					// current stack entry; a non-numeric id raises NumberFormatException, the
					// catch absorbs it, and the page stays as it is.
					DocumentId documentId = new DocumentId(Integer.parseInt(url
							.split("#")[0]));
					String s = "";
					if(url.split("#").length>1){
						s = new String(url.split("#")[1]);
					}
					vReaderApp.getInstance().LaunchDocument(documentId, s,
							NavigationStack.GetInstance().Current());
				} catch (Exception e) {
				}

			}
	
			return true;
		}

	}

	public static void ShowContentInDialogBox(String urlContent, String Title,
			Context mContext) {
	}

	protected void setDocumentNotes() {
		ImageView noteButton = (ImageView) findViewById(R.id.ImageButton05_Document);

		// An empty string marks a document without a note, so the full icon is shown only when
		// text exists.
		final String note = AndroidNoteDatabase.getNote(document_.GetId());
		if (!note.equals(""))
			noteButton.setImageResource(R.drawable.notes_full);

		noteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View noteOnClick) {
				final Dialog dialogBox = new Dialog(DocumentActivity.this);
				dialogBox.setContentView(R.layout.alert_note_layout);
				dialogBox.setTitle("Note");
				dialogBox.setCancelable(true);
				final EditText descriptionView = (EditText) dialogBox
						.findViewById(R.id.EditTextNote);
				// Reads the note again on each click instead of using the captured copy, so a note
				// saved earlier in this visit shows up.
				descriptionView.setText(AndroidNoteDatabase.getNote(document_
						.GetId()));
				final Button buttonOk = (Button) dialogBox
						.findViewById(R.id.ButtonNoteCustomDialogOk);
				buttonOk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						String noteContents = descriptionView.getText()
								.toString();
						// Empty text deletes the note instead of storing it, and the icon goes
						// back to the plain image.
						if (noteContents.length() > 0) {
							AndroidNoteDatabase.setNote(document_.GetId(),
									noteContents);
							((ImageView) noteOnClick)
									.setImageResource(R.drawable.notes_full);
						} else {
							AndroidNoteDatabase.deleteNote(document_.GetId());
							((ImageView) noteOnClick)
									.setImageResource(R.drawable.notes);
						}
						dialogBox.dismiss();
					}
				});
				Button close = (Button) dialogBox
						.findViewById(R.id.customCloseButtonNote);
				close.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogBox.dismiss();
					}
				});
				dialogBox.show();
			}
		});
		
		noteButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Queries the note on each press, so the pressed image matches any edit made
					// in the dialog.
					if (AndroidNoteDatabase.getNote(document_.GetId()).equals(""))
						((ImageView)v).setImageResource(R.drawable.notes_selected);
					else
						((ImageView)v).setImageResource(R.drawable.notes_full_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (AndroidNoteDatabase.getNote(document_.GetId()).equals(""))
						((ImageView)v).setImageResource(R.drawable.notes);
					else
						((ImageView)v).setImageResource(R.drawable.notes_full);
				}
				return false;
			}
		});

	}

	protected void setDocumentContent() {
		// links in the document html are handled by DocumentWebViewClient
		webview_.setWebViewClient(new DocumentWebViewClient());

		canonicalSectionList_ = new Vector<Integer>();

		NavigationStack navStack = NavigationStack.GetInstance();
		DocumentNavigationEntry entry = (DocumentNavigationEntry) navStack
				.Current();

		DocumentId document_id = new DocumentId(entry.document_id_);

		document_ = new Document(document_id);
		document_.IsValid();

		int numSections = document_.GetNumSections();

		// are there any calculator references in this document/section?
		document_.GetNumCalcRefs();

		// if we are an algorithm_end then check for any min/max ranges on the
		// sections
		if (document_id.GetType() == DocumentId.DocumentType.dtAlgorithmEnd) {
			// get our (final) score
			int realCurrent = navStack.GetCurrent();
			// Walks backwards with SetCurrent so that Current() returns each earlier entry; the
			// real position is restored after the loop because later code and changeSection read
			// Current().
			int current = realCurrent;
			score_ = 0;
			while (current >= 0) {
				navStack.SetCurrent(current);
				NavigationEntry ne = navStack.Current();
				if (ne.getType() == NavigationEntry.EntryType.etDocument) {
					DocumentNavigationEntry dne = (DocumentNavigationEntry) ne;
					DocumentId doc_id = new DocumentId(dne.document_id_);
					DocumentId.DocumentType doctype = doc_id.GetType();
					// Stops at the algorithm start, so only entries above it count; without a
					// start entry the walk reaches the bottom of the stack.
					if (doctype == DocumentId.DocumentType.dtAlgorithmStart) {
						break;
					}
					// The first entry visited is this end page itself, so its own score is
					// included.
					if (doctype == DocumentId.DocumentType.dtAlgorithmStep
							|| doctype == DocumentId.DocumentType.dtAlgorithmEnd) {
						// this is an AlgorithmStep - get the score
						score_ += ((DocumentNavigationEntry.AlgorithmDocumentNavigationEntry) dne).score_;
					}
				}
				current--;
			}
			navStack.SetCurrent(realCurrent);
			// keep only the sections whose min/max range admits the score;
			// the last ranged one becomes the current section

			for (int i = 0; i < numSections; i++) {
				// A section without a valid bound always passes. Example: score 7 with ranges
				// [0,5], [6,10] and none keeps sections 1 and 2 at positions 0 and 1, and section_
				// is 0 because only section 1 has a range. If no ranged section passes, section_
				// keeps its initial 0.
				Document.SectionMinMaxData smmd = document_.GetSectionMinMax(i);
				boolean good_section = true;
				if (smmd.minValid_)
					if (score_ < smmd.min_)
						good_section = false;
				if (smmd.maxValid_)
					if (score_ > smmd.max_)
						good_section = false;
				if (good_section) {
					if (smmd.minValid_ || smmd.maxValid_)
						section_ = canonicalSectionList_.size();
					canonicalSectionList_.add(i);
				}
			}
			// When no range admits the score, every section is kept so the page still opens.
			if (canonicalSectionList_.isEmpty())
				for (int i = 0; i < numSections; i++)
					canonicalSectionList_.add(i);
		} else {
			// Plain documents keep every section, and the position comes from the section saved in
			// the stack entry.
			if (document_id.GetType() != DocumentId.DocumentType.dtAlgorithmStep) {
				for (int i = 0; i < numSections; i++) {
					canonicalSectionList_.add(i);
				}
				DocumentNavigationEntry.RichtextDocumentNavigationEntry richTextDocNavEntry = (DocumentNavigationEntry.RichtextDocumentNavigationEntry) navStack
						.Current();
				// A saved section past the end, such as 5 when there are 3 sections, is reset to 0
				// and written back to the stack.
				if (richTextDocNavEntry.section_ > (numSections - 1)) {
					richTextDocNavEntry.section_ = 0;
					navStack.Replace(richTextDocNavEntry);
				}
				section_ = richTextDocNavEntry.section_;

			} else { // algo step
				// An algorithm step shows only its first section.
				section_ = 0;
				canonicalSectionList_.add(0);
			}
		}// else
		// From here on numSections counts kept sections, not the document's total.
		numSections = canonicalSectionList_.size();

		Button sections = (Button) findViewById(R.id.Button01_Document);
		RelativeLayout sectionsLayout = (RelativeLayout) findViewById(R.id.CustomRelativeView01_Document);
		ImageView prevButton = (ImageView) findViewById(R.id.ImageButton03_Document);
		ImageView nextButton = (ImageView) findViewById(R.id.ImageButton04_Document);
		if (numSections == 1) {
			prevButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
		}
		setTitle(document_.GetTitle());
		changeSection(section_);

		// check if it is required to show sections
		if (numSections == 1
				&& (document_.GetSectionTitle(canonicalSectionList_.get(0))
						.length() == 0 || document_.GetSectionTitle(
						canonicalSectionList_.get(0)).equals(
						document_.GetTitle()))) {
			// The picker is hidden when a single section remains and its title is empty or the
			// same as the document title.
			sectionsLayout.setVisibility(View.GONE);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			final String[] texts_ = new String[canonicalSectionList_.size()];
			for (int i = 0; i < texts_.length; i++) {
				texts_[i] = document_.GetSectionTitle(canonicalSectionList_
						.get(i));
			}
			// Item indexes are list positions in the same order as texts_, so they go straight to
			// changeSection.
			builder.setItems(texts_, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					changeSection(item);
				}
			});
			SectionDialog = builder.create();
			sections.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					SectionDialog.show();

				}
			});
		}

	}

	/**
	 * Finds imgNum in imgndx.pdb by binary search, where a negative result means it is absent, and
	 * takes the image record number from bytes 4 to 7 of the index record. The images.pdb record
	 * holds the compressed size in bytes 0 to 3, the uncompressed size in bytes 4 to 7 and the
	 * payload from offset 8. Returns null for an id that is not of image type, for an id missing
	 * from the index or for a missing image record.
	 */
	protected byte[] getImageData(int imgNum) {
		Database idxDb = new Database();
		idxDb.CreateDatabase("imgndx.pdb", 1);
		Database imgDb = new Database();
		imgDb.CreateDatabase("images.pdb", 1);

		DocumentId id = new DocumentId(imgNum);

		if (id.GetType() == DocumentId.DocumentType.dtImage) {
			int imgRec = idxDb.BinarySearchUInt32(imgNum, 0);
			if (imgRec >= 0) {
				byte[] tmp = idxDb.QueryRecord(imgRec);
				// Little-endian, so bytes 4 to 7 of 0x10, 0x00, 0x00, 0x00 give record 16.
				imgRec = (tmp[7] & 0xff) << 24 | ((tmp[6] & 0xff) << 16)
						| ((tmp[5] & 0xff) << 8) | (tmp[4] & 0xff);

				tmp = imgDb.QueryRecord(imgRec);
				if (tmp != null) {
					int compSize = (tmp[3] & 0xff) << 24
							| ((tmp[2] & 0xff) << 16) | ((tmp[1] & 0xff) << 8)
							| (tmp[0] & 0xff);
					int uncompSize = (tmp[7] & 0xff) << 24
							| ((tmp[6] & 0xff) << 16) | ((tmp[5] & 0xff) << 8)
							| (tmp[4] & 0xff);

					byte[] imgData = new byte[uncompSize];
					byte[] compData;
					// Equal sizes mean the payload is stored raw and copied as is; otherwise it is
					// zlib data passed to a default Inflater.
					if (compSize == uncompSize) {
						System.arraycopy(tmp, 8, imgData, 0, uncompSize);
					} else {
						compData = new byte[compSize];
						System.arraycopy(tmp, 8, compData, 0, compSize);
						Inflater decomp = new Inflater();
						decomp.setInput(compData);
						try {
							// Fills imgData up to uncompSize bytes; if a DataFormatException is
							// raised, the array is returned as far as it was filled.
							decomp.inflate(imgData);
						} catch (DataFormatException e) {

						}
					}
					return imgData;
				}
			}
		}
		return null;
	}

	/**
	 * Takes a position in canonicalSectionList_, not a raw section index.
	 */
	public void changeSection(int section) {

		section_ = section;

		DocumentId.DocumentType docType = document_.GetId().GetType();
		// Only dtDocument pages store the position in their stack entry, which setDocumentContent
		// reads back when the page is shown again.
		if (docType == DocumentId.DocumentType.dtDocument) {
			NavigationStack navStack = NavigationStack.GetInstance();
			DocumentNavigationEntry.RichtextDocumentNavigationEntry entry = (DocumentNavigationEntry.RichtextDocumentNavigationEntry) navStack
					.Current();
			entry.section_ = section;
			navStack.Replace(entry);
		}

		Button sections = (Button) findViewById(R.id.Button01_Document);
		sections
				.setText(document_.GetSectionTitle(canonicalSectionList_
						.get(section_)));

		// set arrows visible/invisible according section
		ImageView prevButton = (ImageView) findViewById(R.id.ImageButton03_Document);
		ImageView nextButton = (ImageView) findViewById(R.id.ImageButton04_Document);
		if (section <= 0)
			prevButton.setVisibility(View.INVISIBLE);
		else
			prevButton.setVisibility(View.VISIBLE);

		if (section >= (canonicalSectionList_.size() - 1))
			nextButton.setVisibility(View.INVISIBLE);
		else
			nextButton.setVisibility(View.VISIBLE);

		RichtextData data = document_.GetSection(canonicalSectionList_
				.get(section));

		// Builds the html page around the section contents
		String fontName = webview_.getSettings().getStandardFontFamily();

		StringBuilder html = new StringBuilder();

		html.append("<html><head>\n");
		html.append("<style type=\"text/css\">");
		html.append("body{background-color:white;font-family:");
		html.append(fontName);
		html
				.append(";font-size:14px;-webkit-text-size-adjust: none;} table {font-family:");
		html.append(fontName);
		html
				.append(";font-size:14px;-webkit-text-size-adjust: none;} tfoot {font-family:");
		html.append(fontName);
		html.append(";font-size:12px;-webkit-text-size-adjust: none;} ");
		html.append("</style>\n");
		html
				.append("<meta name=\"viewport\" content=\"width=device-width\"/>");
		html.append("</head><body>");

		// Removes the strings decoded as UTF-8 from the single bytes 0xA0 and 0x9F
		String tmpStr = data.GetText();
		try {
			tmpStr = tmpStr.replace(new String(new byte[] { (byte) 0xa0 }, 0,
					1, "utf-8"), "").replace(new String(new byte[] { (byte) 0x9f },
					0, 1, "utf-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		html.append(tmpStr); // html
		String htmlString = html.toString();

		if (docType == DocumentId.DocumentType.dtAlgorithmEnd) {
			// The <score /> tag on an algorithm end page becomes the summed score, for example
			// "7".
			htmlString = htmlString.replace("<score />", Integer
					.toString(score_));
		}

		htmlString = htmlString.replace("<br>\n\n<br>", "");
		htmlString = htmlString.concat("</body></html>");

		// Every piece after the first begins with an image id up to its closing quote, so a piece
		// starting with 42" yields id 42.
		String[] imgStrings = htmlString.split("<img src=\"");

		for (int i = 1; i < imgStrings.length; i++) {
			String url = imgStrings[i];
			int image_id = Integer.parseInt(url.split("\"")[0]);

			byte[] imageData = getImageData(image_id);
			// An id that is not a stored image keeps its tag as it is.
			if (imageData != null)
			try {
				// The stored bytes are read as US-ASCII text and placed in a PNG base64 data URI.
				// The closing quote in the search text keeps id 4 from matching id 42, and
				// repeated tags with one id are all replaced on the first pass.
				htmlString = htmlString.replace("<img src=\"" + image_id + "\"",
						"<img src=\"data:image/png;base64,\n" +
						new String(imageData, "US-ASCII") + "\"");
			} catch (UnsupportedEncodingException e) {
			}
		}

		// No base URL is given; the page carries its images inline.
		webview_.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8",
				null);

	}

	/**
	 * Returns the live list, not a copy; DocumentSectionDialog sorts it in place.
	 */
	public Vector<Integer> getCanonicalSectionList() {
		return canonicalSectionList_;
	}

	public Document getDocument() {
		return document_;
	}

}
