/*
 * Shows the entries of one module index as a list sorted and split into sections by first letter,
 * narrows it by a typed prefix, and opens the document an entry points to. onCreate wires the
 * buttons and the search box, then calls setModule, which reads the current ModuleNavigationEntry
 * from the NavigationStack, picks the module and index, and installs the item click handler. The
 * EfficientAdapter is built afterwards and reads entries through getListSize and getEntryTitle,
 * which depend on m_index already being set by selectIndex. The chosen index is written back into
 * the stack entry, so it is shared with anything else that reads that entry.
 */
package pelsaTra.vReader.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import pelsaTra.iface.vReader.Book;
import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.iface.vReader.Document;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.ImageDocument;
import pelsaTra.iface.vReader.Index;
import pelsaTra.iface.vReader.IndexDocument;
import pelsaTra.iface.vReader.IndexEntry;
import pelsaTra.iface.vReader.ModuleList;
import pelsaTra.iface.vReader.ModuleNavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.bll.SectionBaseAdapter;
import zalnorix.cpha.activity.R;

public class ModuleActivity extends StackPopActivity {

	// data members
	private ModuleNavigationEntry           m_state;
	/**
	 * Index whose entries fill the list; it is replaced each time selectIndex runs.
	 */
	private Index                           m_index;
	private pelsaTra.iface.vReader.Module       m_module;
	
	protected ListView listView;

	/**
	 * Created after setModule, so an index must already be selected when its constructor calls
	 * setFilter("").
	 */
	private EfficientAdapter adapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.moduleactivity);

		// get the views
		ImageView containerHomeButton = (ImageView) findViewById(R.id.ImageButton01_Module);
		ImageView bookHomeButton = (ImageView) findViewById(R.id.ImageButton02_Module);
		listView = (ListView) findViewById(R.id.ListView01_Module);
		final EditText searchBox = (EditText) findViewById(R.id.EditText01_Module);
		final TableLayout tabBar = (TableLayout) findViewById(R.id.TableLayout01_Module);

		ImageView aboutButton = getTitleButton(R.drawable.info_2);

		// set the focus on the tab bar
		tabBar.requestFocus();

		// set up the list, index, and display title
		setModule();

		// disable text suggestions in the search box
		searchBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke rebuilds the filtered list; an emptied box restores the full
				// sorted list with fast scroll.
				adapter.setFilter(s.toString());

			}

		});



		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only an Enter key event hides the keyboard; editor actions that arrive with a
				// null event are ignored. Returning false leaves the default action handling in
				// place.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				}

				return false;

			}

		});


		// clear focus and remove tab bar
		searchBox.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the tab bar while typing; returning false lets the touch still reach the
				// box so it gains focus.
				tabBar.setVisibility(View.GONE);

				return false;

			}

		});

		// remove home book button if only one book installed
		ModuleList ml = new ModuleList();

		if (ml.size() == 1) {

			bookHomeButton.setVisibility(View.INVISIBLE);

		}

		// library home button
		containerHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes the whole stack size to popSomeActivity; the book button below passes one
				// less.
				popSomeActivity(NavigationStack.GetInstance().Size());

			}

		});

		// change image on focus (pressed)
		containerHomeButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Shows the selected image on press and the normal one on release; returning false
				// lets the click listener still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					((ImageView) v).setImageResource(R.drawable.library_selected);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					((ImageView) v).setImageResource(R.drawable.library);

				}

				return false;

			}

		});

		// book home button
		bookHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				popSomeActivity( NavigationStack.GetInstance().Size() - 1);

			}
		});

		// change image on focus (pressed)
		bookHomeButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					((ImageView) v).setImageResource(R.drawable.index_selected);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					((ImageView) v).setImageResource(R.drawable.index);

				}

				return false;

			}

		});

		// make the list view occupy proper space
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any touch on the list brings the tab bar back and hides the keyboard; returning
				// false keeps scrolling and item clicks working.
				tabBar.setVisibility(View.VISIBLE);

				InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				return false;

			}

		});

		// set adapter
		adapter = new EfficientAdapter();

		listView.setFastScrollEnabled(true);
		listView.setAdapter(adapter);

		// information button display
		aboutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						ModuleActivity.this);
				builder.setCancelable(true);
				builder.setTitle("Choose a Document");

				Book book = new Book();
				String lice = book.licenseText();
				String disc = book.disclaimerText();

				String[] tempItems = { "About", "License", "Disclaimer" };

				// Trims the menu by which texts are non-empty: both keep all three items, license
				// alone gives About and License, neither gives only About, and any other
				// combination keeps all three.
				if (lice.length() > 0 && disc.length() == 0) {

					tempItems = new String[] { "About", "License" };

				} else if (lice.length() == 0 && disc.length() == 0) {

					tempItems = new String[] { "About" };

				}

				// Final copy so the item listener captures the same array the dialog shows, making
				// item a valid index into it.
				final String[] finalItems = tempItems;


				builder.setItems(finalItems, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {

						dialog.dismiss();

						Intent myIntent = new Intent(ModuleActivity.this,
								InfoActivity.class);

						// The chosen label itself goes to InfoActivity under "Options".
						myIntent.putExtra("Options", finalItems[item]);
						startActivity(myIntent);

					}

				});

				builder.create().show();

			}

		});

	}



	/**
	 * Reads the top stack entry, loads its module and stored index, and installs the index chooser
	 * and the list click handler. If the top entry is not a ModuleNavigationEntry, the cast throws
	 * and the method returns with m_state and m_index unset.
	 */
	protected void setModule() {

		ImageView indexButton = (ImageView) findViewById(R.id.ImageButton03_Module);

		NavigationStack navStack = NavigationStack.GetInstance();

		try {

			m_state = (ModuleNavigationEntry) navStack.Current();

		} catch (Exception e) {

			return;

		}

		m_module = new pelsaTra.iface.vReader.Module(m_state.module_id_);

		// With a single index the chooser button is hidden and gets no listeners.
		if (m_module.indexCount() == 1) {

			// remove index selection button if only one index available
			indexButton.setVisibility(View.INVISIBLE);

		} else {

			// index selection button
			indexButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ModuleActivity.this);

					builder.setCancelable(true);
					builder.setTitle("Select an Index");

					String[] items = new String[m_module.indexCount()];
					// Stays -1, so no item is pre-checked, when no listed index equals m_index.
					int selected = -1;

					for (int i = 0 ; i < items.length ; i++) {

						Index idx = new Index(m_module.indexIdForIndex(i));
						items[i] = new String(idx.title());

						if (idx.equals(m_index)) {

							selected = i;

						}

					}

					builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {

							// Switching index and then calling setFilter("") rebuilds the full
							// sorted list from the new index.
							selectIndex(m_module.indexIdForIndex(item));
							adapter.setFilter("");

							dialog.dismiss();

						}

					});

					builder.create().show();

				}

			});

			// change image on focus (pressed)
			indexButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						((ImageView) v).setImageResource(R.drawable.indexes_selected);

					} else if (event.getAction() == MotionEvent.ACTION_UP) {

						((ImageView) v).setImageResource(R.drawable.indexes);

					}

					return false;

				}

			});

		}

		// Restores the index stored in the stack entry, so the index chosen earlier is shown
		// again.
		selectIndex(m_state.current_index_);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View view, int position,
					long id) {

				// id comes from getItemId, which maps the visible position to the entry's index in
				// m_index, so this holds while the list is sorted or filtered.
				final IndexEntry ie = m_index.entryForIndex((int) id);

				int count = ie.targetCount();

				// Several targets open a chooser of document titles; otherwise the first target
				// opens directly.
				if (count > 1) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ModuleActivity.this);

					builder.setCancelable(true);
					builder.setTitle("Choose a Document");

					String[] items = new String[count];

                    for (int i = 0; i < items.length; i++) {

                        DocumentId docid = ie.targetAtIndex(i);

                        // Each title is read through the document class matching the id's type;
                        // other types fall back to Document.
                        switch (docid.GetType()) {
                            case dtImageDocument:
                                items[i] = new ImageDocument(docid).title();
                                break;
                            case dtIndexDocument:
                                items[i] = new IndexDocument(docid).title();
                                break;
                            case dtCalculatorDocument:
                                items[i] = new CalculatorDocument(docid).title();
                                break;
                            default:
                                items[i] = new Document(docid).title();
                        }
                    }

					builder.setItems(items, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {

							dialog.dismiss();

							// as long as things are working right, the order of this items list
							// and the items list above will stay in lockstep, so this should work
							DocumentId docid = ie.targetAtIndex(item);

							// Passes the current stack entry, which is this screen's entry, and an
							// empty string.
							pelsaTra_2.getInstance().launchDocumentWithId(docid, "", NavigationStack.GetInstance().Current());

						}

					});

					builder.create().show();

				} else {

					DocumentId docid = ie.targetAtIndex(0);

					pelsaTra_2.getInstance().launchDocumentWithId(docid, "", NavigationStack.GetInstance().Current());

				}

			}

		});

	}

	/**
	 * Stores the id in the shared stack entry, rebuilds m_index from it and shows its title. The
	 * adapter is not refreshed here; the index chooser calls setFilter afterwards.
	 */
	private void selectIndex(int i) {

		m_state.current_index_ = i;
		m_index = new Index(i);
		setTitle(m_index.title());

	}

	/**
	 * Counts all entries of the current index, whatever the filter.
	 */
	protected int getListSize() {

		return m_index.size();

	}

	protected String getEntryTitle(int i) {

		return m_index.entryForIndex( i ).title();

	}

	/**
	 * Adapter over filtered, a list of entry indices into m_index through which list positions map
	 * to entries. positions and sections are inherited from SectionBaseAdapter and filled by
	 * process.
	 */
	private class EfficientAdapter extends SectionBaseAdapter {

		private LayoutInflater mInflater;

		/**
		 * Entry indices into m_index in display order; every setFilter call rebuilds it.
		 */
		private List<Integer> filtered;

		public EfficientAdapter() {

			Log.e("ModuleActivity", "Constructor");

			mInflater = LayoutInflater.from(ModuleActivity.this);

			// Fills filtered with every entry and sorts it before the first draw.
			setFilter("");

		}

		public void setFilter(String filter) {

			filtered = new ArrayList<Integer>(ModuleActivity.this.getListSize());

			// An empty filter takes every entry, sorted and in sections, with fast scroll on; the
			// adapter is set on the list again before the rows are rebuilt.
			if (filter.equals("")) {

				listView.setFastScrollEnabled(true);
				listView.setAdapter(this);

				for (int i = 0 ; i < ModuleActivity.this.getListSize() ; i++) {

					filtered.add(new Integer(i));

				}

				process();

			} else {

				// A non-empty filter keeps entries whose title starts with the filter, ignoring
				// case, in m_index order; process is not run, so sections stay from the last full
				// build. Example: "ab" keeps "Abacus" and "ABC" and skips "A".
				listView.setFastScrollEnabled(false);

				for (int i = 0 ; i < ModuleActivity.this.getListSize() ; i++) {


					String title = ModuleActivity.this.getEntryTitle(i);

					// Titles shorter than the filter are skipped, which also keeps substring in
					// range.
					if (filter.length() <= title.length()) {

						if (filter.equalsIgnoreCase(title.substring(0, filter.length()))) {

							filtered.add(new Integer(i));

						}

					}

				}

			}

			notifyDataSetChanged();

		}

		@Override
		public int getCount() {

			return filtered.size();

		}

		@Override
		public Object getItem(int position) {

			return position;

		}

		@Override
		public long getItemId(int position) {

			// Returns the entry's index in m_index, which the item click listener uses; falls back
			// to the position while filtered is null.
			return (filtered != null) ? filtered.get(position) : position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.moduleactivity_listview, null);

				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.TextView01);
				holder.textView.setTextColor(Color.BLACK);
				convertView.setTag(holder);

				// Uses the full index size, not the filtered count, and applies only when a row is
				// inflated, so recycled rows keep the style they were made with.
				if (ModuleActivity.this.getListSize() < 5) {

					// skinnable list_gradient
					convertView.setBackgroundResource(R.drawable.list_gradient);

					convertView.setPadding(15, 35, 0, 35);

					// center text
					holder.textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

				}

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			// do we filter out the text we display
			if (filtered != null) {

				holder.textView.setText(ModuleActivity.this.getEntryTitle(filtered.get(position)));

			} else {

				holder.textView.setText(ModuleActivity.this.getEntryTitle(position));

			}

			return convertView;

		}

		@Override
		public int getSectionForPosition(int position) {

			// Looks up the uppercased first letter of the entry's title in sections; binarySearch
			// gives a negative value when the letter is absent. Needs a non-empty title.
			return Arrays.binarySearch(sections, ModuleActivity.this.getEntryTitle(filtered.get(position)).substring(0, 1).toUpperCase());

		}

		@Override
		public void process() {

			// Sorts entry indices by title, ignoring case: "apple", "Banana", "avocado" become
			// apple, avocado, Banana.
			Collections.sort(filtered, new Comparator<Integer>() {

				@Override
				public int compare(Integer object1, Integer object2) {

					return ModuleActivity.this.getEntryTitle(object1).compareToIgnoreCase(ModuleActivity.this.getEntryTitle(object2));

				}

			});

			// positions maps each first letter to the first sorted position that starts with it,
			// and helper keeps letters in first-seen order; for the example above, A maps to 0 and
			// B to 2, giving sections A, B.
			positions = new HashMap<String, Integer>(30 /* section hash for faster ref */);
			ArrayList <String> helper = new ArrayList<String>(30 /* Predict max number of sections -> 30 (26 letters + @+'#'+... */);
			int pos = 0;

			while (pos < filtered.size()) {

				String letter  = ModuleActivity.this.getEntryTitle(filtered.get(pos)).substring(0, 1).toUpperCase();

				if (positions.get(letter) == null) {

					positions.put(letter, pos);
					helper.add(letter);

				}

				pos++;

			}

			sections = new String[helper.size()];

			pos = 0;
			while (pos < helper.size()) {

				sections[pos] = helper.get(pos);
				pos = pos + 1;

			}

		}

		public class ViewHolder {

			public TextView textView;

		}

	}

}
