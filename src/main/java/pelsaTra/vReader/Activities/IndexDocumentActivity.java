/*
 * Lists the entries of an index document and opens the linked document when one is tapped.
 * setModule loads the index from the current navigation entry, hides the previous button and
 * installs the click handler. getListSize and getEntryTitle supply the list's count and titles
 * from the same document.
 */
package pelsaTra.vReader.Activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.IndexDocument;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.cpha.activity.R;

public class IndexDocumentActivity extends ModuleActivity {

	private IndexDocument document_;
		
	@Override
	protected void setModule() {
		DocumentNavigationEntry.IndexDocumentNavigationEntry entry = (DocumentNavigationEntry.IndexDocumentNavigationEntry) NavigationStack.GetInstance().Current();
		document_ = new IndexDocument(entry.document_id_);

		// hide next/prev
		
		ImageView prevButton = (ImageView) findViewById(R.id.ImageButton03_Module);
		prevButton.setVisibility(View.GONE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int position, long id) {
				// The row id, not its position, selects the entry. Its href has the form
				// id#anchor, for example "1234#intro", with an empty anchor when there is no #. A
				// non-numeric id makes parseInt throw.
				String href = document_.hrefForEntry((int) id);
				pelsaTra_2.getInstance().launchDocumentWithId(
					new DocumentId(Integer.parseInt(href.split("#")[0])),
					(href.split("#").length > 1) ? href.split("#")[1] : "",NavigationStack.GetInstance().Current());
        	}
        });
	}
		
	@Override
	protected int getListSize() { return document_.entryCount(); }
	
	@Override
	protected String getEntryTitle(int i) { 
		return document_.titleForEntry(i);
	}
}
