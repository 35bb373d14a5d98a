/*
 * Shows an image document taken from the current navigation stack entry as a one-image HTML page
 * in the inherited web view, and keeps a note for each document through a dialog.
 * setDocumentContent builds the document from the stack's current entry and stores it in
 * document_. setDocumentNotes then reads that field, so content must be set before the note
 * handlers are wired. The note button's icon shows whether the note store holds a non-empty note
 * for the document, and it is updated on save, delete and touch.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Activities;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;

import pelsaTra.vReader_7.iface.vReader.DocumentNavigationEntry;
import pelsaTra.vReader_7.iface.vReader.ImageDocument;
import pelsaTra.vReader_7.iface.vReader.NavigationStack;
import pelsaTra.vReader_7.zalnorix.vReader.Impl.AndroidNoteDatabase;

import zalnorix.cpha.activity.R;

public class ImageDocumentActivity extends DocumentActivity {
	/**
	 * Set by setDocumentContent; every note check and handler below reads its id.
	 */
	private ImageDocument document_;
	@Override
	protected void setDocumentContent() {
		ImageView previous = (ImageView) findViewById(R.id.ImageButton03_Document);
		ImageView next = (ImageView) findViewById(R.id.ImageButton04_Document);
		
		RelativeLayout customTabbedView = (RelativeLayout) findViewById(R.id.CustomRelativeView01_Document);
		
		NavigationStack stack = NavigationStack.GetInstance();
		DocumentNavigationEntry entry = (DocumentNavigationEntry) stack.Current();
		document_ = new ImageDocument(entry.document_id_);
		
		// This view has no previous/next paging and no tab strip, so those controls are hidden.
		previous.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
		customTabbedView.setVisibility(View.GONE);
		setTitle(document_.GetTitle());
		
		StringBuilder pageText = new StringBuilder();
		pageText.append("<html><head>\n<meta name=\"viewport\" content=\"width=device-width\"/>\n<style type=\"text/css\">body{background-color:white;}</style></head><body>");
		
		pageText.append("<img src=\"");
		int id = document_.GetImageId();
		try {
			// Embed the image inline as a base64 data URI.
			pageText.append("data:image/png;base64,\n" + new String(getImageData(id), "US-ASCII"));
		} catch (UnsupportedEncodingException e) {
		}
		pageText.append("\">");

		pageText.append("</body></html>");
		// The page is loaded from a string rather than a URL, so its only resource is the inline
		// image data.
		webview_.loadData(pageText.toString(), "text/html", "ISO-8859-1");
	}

	@Override
	protected void setDocumentNotes() {
		ImageView noteButton = (ImageView) findViewById(R.id.ImageButton05_Document);
		// An empty string from the note store means no note; any other value switches the icon to
		// the filled variant.
		if (!AndroidNoteDatabase.getNote(document_.GetId()).equals("")) {
			noteButton.setImageResource(R.drawable.notes_full);
		}
		noteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialogBox = new Dialog(ImageDocumentActivity.this);
				dialogBox.setContentView(R.layout.alert_note_layout);
				dialogBox.setTitle("Note");
				dialogBox.setCancelable(true);

				// The clicked view is captured so the OK handler can update the icon of the button
				// that opened the dialog.
				final View noteOnClick = v;

				final EditText descriptionView = (EditText)dialogBox.findViewById(R.id.EditTextNote);
				final String currNote = AndroidNoteDatabase.getNote(document_.GetId());
				descriptionView.setText(currNote);

				Button AddNote = (Button)dialogBox.findViewById(R.id.ButtonNoteCustomDialogOk);

				AddNote.setOnClickListener(
						new View.OnClickListener() {	        		 
							@Override
							public void onClick(View v) {

								String strNote = descriptionView.getText().toString();

								// Saving empty text deletes the stored note instead of storing an
								// empty one, which keeps the empty-means-none rule that the icon
								// checks use.
								if (strNote.length()>0) {
									AndroidNoteDatabase.setNote(document_.GetId(), strNote);
									((ImageView)noteOnClick).setImageResource(R.drawable.notes_full);
								}
								else {
									AndroidNoteDatabase.deleteNote(document_.GetId());
									((ImageView)noteOnClick).setImageResource(R.drawable.notes);
								}
								dialogBox.dismiss();
							}

						});

				Button cancelButton = (Button)dialogBox.findViewById(R.id.customCloseButtonNote);

				cancelButton.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBox.dismiss();
							}

						});

				dialogBox.show();
			}

		});
		// Swaps in a highlighted icon on press and restores the plain one on release, choosing the
		// filled or empty variant by whether a note exists at that moment.
		noteButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (AndroidNoteDatabase.getNote(document_.GetId()).equals("")) {
						((ImageView)view).setImageResource(R.drawable.notes_selected);
					}
					else {
						((ImageView)view).setImageResource(R.drawable.notes_full_selected);
					}
				} else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (AndroidNoteDatabase.getNote(document_.GetId()).equals("")) {
						((ImageView)view).setImageResource(R.drawable.notes);
					}
					else {
						((ImageView)view).setImageResource(R.drawable.notes_full);
					}
				}
				// Returning false leaves the event unconsumed, so the click listener above still
				// runs and opens the dialog.
				return false;
			}
		});
	}
	
}
