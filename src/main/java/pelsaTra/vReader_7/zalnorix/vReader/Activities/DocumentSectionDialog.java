/*
 * Dialog that lists the kept sections of the owning DocumentActivity, ordered by title. The
 * adapter's constructor sorts the activity's section list in place, then records the first
 * position of each upper-cased initial and an array of those letters for the section index. A
 * tapped position goes to changeSection and the dialog closes. The context must be a
 * DocumentActivity, because the constructor casts it.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Activities;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import zalnorix.bll.SectionBaseAdapter;
import zalnorix.cpha.activity.R;

public class DocumentSectionDialog extends Dialog {

	private DocumentActivity context;

	/**
	 * Returning false means the search key does nothing while the dialog is open.
	 */
	public boolean onSearchRequested() {
		return false;
	}

	public DocumentSectionDialog(Context newContext) {
		super(newContext);
		context = (DocumentActivity) newContext;
		setContentView(R.layout.document_section);
		Button cancel = (Button) findViewById(R.id.Button01_DocumentSection);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dismiss();
			}
		});
		ListView listView = (ListView) findViewById(R.id.ListView01_DocumentSection);
		listView.setAdapter(new SectionDialogListAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> list, View listView,
					int position, long itemId) {
				// The sort also reorders the activity's own list, so the same position picks the
				// same section there.
				context.changeSection(position);
				dismiss();
			}
		});
	}

	private class SectionDialogListAdapter extends SectionBaseAdapter {

		private LayoutInflater mInflater;

		public SectionDialogListAdapter() {
			mInflater = LayoutInflater.from(context);
			process();
		}

		public int getCount() {
			return context.getCanonicalSectionList().size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.document_section_dialog, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.DocumentSectionDialogTextView01);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(context.getDocument().GetSectionTitle(
					context.getCanonicalSectionList().get(position)));
			return convertView;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Binary search relies on sections being in ascending order as process builds it; a
			// letter not found gives Arrays.binarySearch's negative result.
			return Arrays
					.binarySearch(sections, context.getDocument()
							.GetSectionTitle(context.getCanonicalSectionList().get(position)).substring(0, 1).toUpperCase());
		}

		@Override
		public void process() {
			// Sorts the activity's list in place, so its positions now follow title order; titles
			// C, A and B at sections 0, 1 and 2 become the list [1, 2, 0].
			Collections.sort(context.getCanonicalSectionList(),
					new Comparator<Integer>() {
						public int compare(Integer first, Integer second) {
							return context.getDocument().GetSectionTitle(first)
									.compareToIgnoreCase(
											context.getDocument()
													.GetSectionTitle(second));
						}
					});

			// count sections
			positions = new HashMap<String, Integer>(30);
			ArrayList<String> helper = new ArrayList<String>(30);
			String letter;
			int i = 0;
			// Keeps the first position of each upper-cased initial; titles Apple, avocado and
			// Beans give A at 0, B at 2, and sections [A, B].
			while (i < context.getCanonicalSectionList().size()) {
				letter = context.getDocument().GetSectionTitle(context.getCanonicalSectionList().get(i)).substring(0,
						1).toUpperCase();

				if (positions.get(letter) == null) {
					positions.put(letter, i);
					helper.add(letter);
				}
				i++;
			}

			sections = new String[helper.size()];
			for (i = 0; i < helper.size(); i++) {
				sections[i] = helper.get(i);
			}

		}

		public class ViewHolder {
			public TextView textView;
		}
	}
}
