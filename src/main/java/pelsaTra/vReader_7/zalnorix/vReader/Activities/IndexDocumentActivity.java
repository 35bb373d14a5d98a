/*
 * Lists the entries of an index document taken from the navigation stack's current entry, and
 * opens the target of whichever entry is tapped. getListSize and getEntryTitle read document_, so
 * they depend on setModule having run first.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.DocumentNavigationEntry;
import pelsaTra.vReader_7.iface.vReader.IndexDocument;
import pelsaTra.vReader_7.iface.vReader.NavigationStack;
import pelsaTra.vReader_7.iface.vReader.vReaderApp;

import zalnorix.cpha.activity.R;

public class IndexDocumentActivity extends ModuleActivity {
	private IndexDocument document_;
	@Override
	protected void setModule() {
		NavigationStack stack = NavigationStack.GetInstance();
		DocumentNavigationEntry.IndexDocumentNavigationEntry entry = (DocumentNavigationEntry.IndexDocumentNavigationEntry) stack.Current();
		document_ = new IndexDocument(entry.document_id_);
		
		ImageView next =  (ImageView) findViewById(R.id.ImageButton03_Module);
		next.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long l) {
				// The row id l serves as the entry index. The href's text before '#' must be a
				// decimal document id, or parseInt throws. Any text after '#' goes in as the
				// second argument, so '42#intro' opens document 42 with 'intro', while '42' passes
				// an empty string.
				String href = document_.GetHRef((int) l);
				vReaderApp app = vReaderApp.getInstance();
				app.LaunchDocument(new DocumentId(Integer.parseInt(href.split("#")[0])), 
						href.split("#").length > 1 ? href.split("#")[1] : "",
								NavigationStack.GetInstance().Current());
			}
		});
	}
	
	@Override
	protected int getListSize() {
		return document_.GetNumEntries();
	}

	@Override
	protected String getEntryTitle(int i) {
		return document_.GetText(i);
	}
}
