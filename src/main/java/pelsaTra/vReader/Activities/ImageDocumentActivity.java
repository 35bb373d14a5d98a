/*
 * Shows a single image document as a minimal HTML page in the activity's WebView.
 * setDocumentContent builds the document from the current navigation entry and hides the
 * navigation controls. It then sets the title and loads a page holding one img element whose
 * source comes from the document's image id.
 */
package pelsaTra.vReader.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.ImageDocument;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.cpha.activity.R;

public class ImageDocumentActivity extends DocumentActivity {
	@Override
	protected void setDocumentContent() {
		ImageView prevButton = (ImageView) findViewById(R.id.ImageButton03_Document);
		ImageView nextButton = (ImageView) findViewById(R.id.ImageButton04_Document);
		RelativeLayout SectionsLayout = (RelativeLayout) findViewById(R.id.CustomRelativeView01_Document); 
		
		NavigationStack navStack = NavigationStack.GetInstance();
		DocumentNavigationEntry entry = (DocumentNavigationEntry) navStack.Current();
		document_ = new ImageDocument(entry.document_id_);
		
		ImageDocument imageDocument = (ImageDocument) document_;
		        
		// we can't navigate here, so no need for the buttons.
		
		prevButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		SectionsLayout.setVisibility(View.GONE);
		
		setTitle(imageDocument.title());

		StringBuilder html = new StringBuilder(); // used for the return result
		html.append("<html><head>\n<meta name=\"viewport\" content=\"width=device-width\"/>\n");
		html.append("<style type=\"text/css\">body{background-color:white;}</style></head><body>");
		html.append("<img src=\"");
		
		int image_id = imageDocument.imageId();
		
		if ((image_id >> 24) == DocumentId.DocumentType.dtImage.i) {
			int dir = (image_id & 0xFFFC0) >> 6;
			int file = image_id & 0x3F;
			
			String path = "file://" + pelsaTra_2.getInstance().component.componentPath + String.format("/images/%05x/%02x", dir, file);

			html.append(path);
		}

		html.append("\"></body></html>");
		
		webview_.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
	}
}
