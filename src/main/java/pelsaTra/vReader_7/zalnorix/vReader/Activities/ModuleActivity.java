/*
 * Shows one module's index as a searchable, alphabetized list and opens the documents its entries
 * point to. onCreate wires the toolbar buttons and the search box, then setModule reads the
 * current ModuleNavigationEntry from the shared NavigationStack, builds the Module and selects the
 * index saved in that entry. EfficientAdapter lists entry positions of the selected Index,
 * filtered by a case-insensitive title prefix, and reads titles through a lazily filled cache that
 * selectIndex clears. Picking an entry either launches its document directly or offers a chooser
 * dialog when the entry has several targets. setModule must run before the adapter is built,
 * because the adapter's first filter reads the size of m_index.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Activities;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import pelsaTra.vReader_7.iface.vReader.Book;
import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.iface.vReader.Document;
import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.DocumentId.DocumentType;
import pelsaTra.vReader_7.iface.vReader.ImageDocument;
import pelsaTra.vReader_7.iface.vReader.Index;
import pelsaTra.vReader_7.iface.vReader.IndexDocument;
import pelsaTra.vReader_7.iface.vReader.IndexEntry;
import pelsaTra.vReader_7.iface.vReader.IndexId;
import pelsaTra.vReader_7.iface.vReader.Module;
import pelsaTra.vReader_7.iface.vReader.ModuleList;
import pelsaTra.vReader_7.iface.vReader.ModuleNavigationEntry;
import pelsaTra.vReader_7.iface.vReader.NavigationStack;
import pelsaTra.vReader_7.iface.vReader.vReaderApp;

import zalnorix.bll.SectionBaseAdapter;
import zalnorix.cpha.activity.R;

public class ModuleActivity extends StackPopActivity {
	protected ListView listView;
	/**
	 * Titles of the current index's entries by entry position, filled on first read; null means
	 * the cache must be rebuilt for the index now selected.
	 */
	protected String[] cachedTitle;
	private Module m_module;
    /**
     * Navigation entry for this screen, taken from the top of the stack; selectIndex writes the
     * chosen index back into it, so the entry keeps that choice.
     */
    private ModuleNavigationEntry m_state;
    /**
     * Index whose entries the list shows; the adapter's item ids are entry positions in this
     * index.
     */
    private Index m_index;
	private EfficientAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moduleactivity);

		final ImageView containerHomeButton = (ImageView)findViewById(R.id.ImageButton01_Module);
		final ImageView bookHomeButton = (ImageView)findViewById(R.id.ImageButton02_Module);

		listView = (ListView)findViewById(R.id.ListView01_Module);
		final EditText searchBox = (EditText)findViewById(R.id.EditText01_Module);
        final TableLayout tabBar = (TableLayout)findViewById(R.id.TableLayout01_Module);
		final ImageView aboutButton = getTitleButton(R.drawable.info_2);
		
		tabBar.requestFocus();

		setModule();

		searchBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchBox.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Every change to the search text rebuilds the adapter's filtered list, so the results
			// follow each keystroke.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adapter.setFilter(s.toString());
			}
		});
		
		searchBox.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Editor actions that arrive without a key event are ignored here; returning false
				// lets the default editor handling still run.
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

		// Touching the search box hides the tab bar, and the list's touch listener shows it again;
		// returning false lets the box still take focus.
		searchBox.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				tabBar.setVisibility(View.GONE);
				return false;
			}
		});

		final ModuleList moduleList = new ModuleList();
		// With only one module the book home button is hidden but keeps its space, since INVISIBLE
		// is used rather than GONE.
		if(moduleList.Size() == 1)
				bookHomeButton.setVisibility(View.INVISIBLE);
		
		containerHomeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pop the whole navigation stack to get back to the library.
				popSomeActivity(NavigationStack.GetInstance().Size());
			}
		});

		// Shows the pressed image on ACTION_DOWN and restores the normal one on ACTION_UP;
		// returning false lets the click listener still fire.
		containerHomeButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					((ImageView)v).setImageResource(R.drawable.library_selected);
				else if(event.getAction() == MotionEvent.ACTION_UP)
					((ImageView)v).setImageResource(R.drawable.library);
				return false;
			}
		});


		bookHomeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pop everything but the bottom entry of the navigation stack.
				popSomeActivity(NavigationStack.GetInstance().Size() - 1);			
			}
		});

		// Same pressed-image swap as the library button.
		bookHomeButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					((ImageView)v).setImageResource(R.drawable.index_selected);
				else if(event.getAction() == MotionEvent.ACTION_UP)
					((ImageView)v).setImageResource(R.drawable.index);
				return false;
			}
		});

		// Touching the list restores the tab bar and closes the soft keyboard; returning false
		// keeps scrolling and item clicks working.
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				tabBar.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		adapter = new EfficientAdapter();
		listView.setAdapter(adapter);
		// Fast scroll stays on only while the filter is empty, because setFilter switches it off
		// for any other text.
		listView.setFastScrollEnabled(true);
		
		aboutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Builder builder = new Builder(ModuleActivity.this);
				builder.setCancelable(true);
				builder.setTitle("Choose a Document");

				String[] tempItems = null;
				
				Book book = vReaderApp.getInstance().getBook();
				String licenseText = book.GetLicenseText();
				String disclaimerText = book.GetDisclaimerText();

				tempItems = new String[] {"About", "License", "Disclaimer"};

				// A license of "x" with an empty disclaimer gives About and License, and both
				// texts empty gives About alone. Any non-empty disclaimer keeps all three items.
				if(licenseText.length() > 0 && disclaimerText.length() == 0)
					tempItems = new String[] {"About", "License"};
				else if(licenseText.length() == 0 && disclaimerText.length() == 0)
					tempItems = new String[] {"About"};

				final String[] finalItems = tempItems;

				builder.setItems(finalItems, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int item) {
		            	dialog.dismiss();
		            	Intent myIntent = new Intent(ModuleActivity.this, InfoActivity.class);
						// The chosen label itself is passed as the "Options" extra, so
						// InfoActivity receives "About", "License" or "Disclaimer".
						myIntent.putExtra("Options", finalItems[item]);
						startActivity(myIntent);
		            }
		        });
		        AlertDialog alert = builder.create();
		        alert.show();
			}
		});

	}

	protected void setModule() {
		final ImageView indexButton = (ImageView)findViewById(R.id.ImageButton03_Module);

		final NavigationStack navStack = NavigationStack.GetInstance();
        // The cast requires the top of the navigation stack to be a ModuleNavigationEntry when
        // this screen is created.
        m_state = (ModuleNavigationEntry)navStack.Current();
        
        m_module = new Module(m_state.module_id_);
        
		// A module with exactly one index hides the index button and registers no listeners on it.
		if(m_module.GetIndexCount() == 1)
			indexButton.setVisibility(View.INVISIBLE);
		else {
			indexButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			        AlertDialog.Builder builder = new AlertDialog.Builder(ModuleActivity.this);
			        builder.setCancelable(true);
			        builder.setTitle("Select an Index");

			        // -1 leaves no item checked in the dialog when no index equals m_index.
			        int selectedIndex = -1;
			        String[] indexTitles = new String[m_module.GetIndexCount()];

			        for(int i = 0; i < indexTitles.length; i++) {
			        	Index index = new Index(m_module.GetIndex(i));
			        	indexTitles[i] = new String(index.GetTitle());
			        	if(index.equals(m_index))
			        		selectedIndex = i;
			        }

			        builder.setSingleChoiceItems(indexTitles, selectedIndex, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int item) {
			            	// selectIndex must come first: it replaces m_index and clears the
			            	// title cache, and setFilter("") then rebuilds the full list from the
			            	// new index.
			            	selectIndex(m_module.GetIndex(item));
			            	adapter.setFilter("");
			            	dialog.dismiss();
			            }
			        });

			        AlertDialog alert = builder.create();
			        alert.show();
				}
			});

			indexButton.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
						((ImageView)v).setImageResource(R.drawable.indexes_selected);
					else if(event.getAction() == MotionEvent.ACTION_UP)
						((ImageView)v).setImageResource(R.drawable.indexes);
					return false;
				}
			});
		}

		// Restores the index stored in the navigation entry, so returning to this screen shows the
		// index that was last selected.
		selectIndex(m_state.current_index_);

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> list, View view, int position, long id) {
				// The id comes from getItemId, which maps the row back to the entry's position in
				// m_index. Using position here would pick the wrong entry once the list is
				// filtered or sorted.
				final IndexEntry entry = m_index.Get((int)id);

				int count = entry.GetTargetCount();

				// For several targets, each document's title is read through the class that
				// matches its DocumentType, and the chosen target is launched. An entry with one
				// target opens at once.
				if(count > 1) {
					Builder builder = new Builder(ModuleActivity.this);
					builder.setCancelable(true);
					builder.setTitle("Choose a Document");

					String[] items = new String[count];

					for(int i = 0; i < items.length; i++) {
						DocumentId docid = entry.Get(i);
						DocumentType type = docid.GetType();
						switch(type) {
							case dtImageDocument : {
								ImageDocument doc = new ImageDocument(docid);
								items[i] = doc.GetTitle();
								break;
							}
							case dtIndexDocument : {
								IndexDocument doc = new IndexDocument(docid);
								items[i] = doc.GetTitle();
								break;
							}
							case dtCalculatorDocument : {
								CalculatorDocument doc = new CalculatorDocument(docid);
								items[i] = doc.GetTitle();
								break;
							}
							default : {
								Document doc = new Document(docid);
								items[i] = doc.GetTitle();
							}
						}
					}

					builder.setItems(items, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int item) {
			            	dialog.dismiss();
			            	DocumentId docid = entry.Get(item);
			            	// The current navigation entry is passed along with the document id
			            	// and an empty string.
			            	vReaderApp.getInstance().LaunchDocument(docid, "", NavigationStack.GetInstance().Current());
			            }
			        });
					AlertDialog alert = builder.create();
			        alert.show();
				}
				else {
					DocumentId docid = new DocumentId(entry.Get(0));
					Log.i("ModuleActivity", "DocumentId :" + docid.GetType().name());
					vReaderApp.getInstance().LaunchDocument(docid, "", NavigationStack.GetInstance().Current());
				}		
			}
		});
	}
	
	/**
	 * Stores the index in the navigation entry, loads it, drops the cached titles and shows the
	 * index title as the window title. It does not refresh the adapter, so callers that already
	 * have one follow it with setFilter.
	 */
	private void selectIndex(IndexId indexId) {
		m_state.current_index_ = indexId;
    	m_index = new Index(indexId);
		// Cached titles belong to the previous index.
		cachedTitle = null;
		setTitle(m_index.GetTitle());
	}
	
	protected int getListSize() {
		return m_index.Size();
	}

	/**
	 * Each title is fetched from the index once and then served from the cache, which is sized
	 * from getListSize when first needed.
	 */
	protected String getEntryTitle(int i) {
		if(getCachedTitles()[i] == null)
			getCachedTitles()[i] = m_index.GetEntryTitle(i);
		return getCachedTitles()[i];
	}

	protected String[] getCachedTitles() {
		if(cachedTitle == null)
			cachedTitle = new String[getListSize()];
		return cachedTitle;
	}

    /**
     * Keeps a list of entry positions into m_index. Once filtering or sorting changes the order, a
     * row's position and its entry's position differ.
     */
    private class EfficientAdapter extends SectionBaseAdapter {
		private LayoutInflater mInflater;
		private List<Integer> filtered;

		public EfficientAdapter() {
			Log.e("ModuleActivity", "Constructor");
			mInflater = LayoutInflater.from(ModuleActivity.this);
			setFilter("");
		}

		public void setFilter(String filter) {
			// Each call builds a fresh list, sized for every entry, and replaces the previous one.
			filtered = new ArrayList<Integer>(getListSize());

			if(filter.equals("")) {
				listView.setFastScrollEnabled(true);
				for(int i = 0; i < getListSize(); i++)
					filtered.add(new Integer(i));
			}
			else {
				listView.setFastScrollEnabled(false);
				for(int i = 0; i < getListSize(); i++) {
					String tmpStr = getEntryTitle(i);
					// Prefix matching ignores case. The filter "ab" keeps "Abacus" because its
					// first two characters "Ab" match. It skips "A", whose title is shorter than
					// the filter.
					if(filter.length() <= tmpStr.length()) {
						if(filter.equalsIgnoreCase(tmpStr.substring(0, filter.length())))
							filtered.add(new Integer(i));
					}
				}	
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return filtered.size();
		}

		/**
		 * Returns the row position itself, not the entry; item clicks use getItemId instead.
		 */
		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {
			// Maps a row to its entry's position in m_index: if filtered is [4, 9], row 1 has id
			// 9.
			return (filtered != null) ? filtered.get(position) : position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled. A view and its ViewHolder are created only when no view is
			// supplied, and the black text colour is set at that point.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.moduleactivity_listview, null);

				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.TextView01);
				holder.textView.setTextColor(Color.BLACK);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(filtered != null)
				holder.textView.setText(getEntryTitle(filtered.get(position)));
			else
				holder.textView.setText(getEntryTitle(position));

			return convertView;
		}

		public int getSectionForPosition(final int position) {
			// Looks for the section whose letter equals the first character of the row's title;
			// Arrays.binarySearch returns a negative number when no exact match exists.
			return Arrays.binarySearch(sections, getEntryTitle(filtered.get(position)).substring(0, 1));
		}

		@Override
		public void process() {
			// This sorts alphabetically and sets up the fast scroller bar.
			Collections.sort(filtered, new Comparator<Integer>() {
				public int compare(Integer object1, Integer object2) {
					return getEntryTitle(object1).compareToIgnoreCase(getEntryTitle(object2));
				} 
			});

			positions = new HashMap<String, Integer>(40);
			ArrayList<String> helper = new ArrayList<String>(40); 
			String letter = null; 
			// Records the first row for each uppercased initial. The titles "beta", "Alpha" and
			// "apple" sort to Alpha, apple, beta, which gives A at row 0, B at row 2 and sections
			// [A, B].
			for(int i = 0; i < filtered.size(); i ++) { 
				letter = getEntryTitle(filtered.get(i)).substring(0, 1).toUpperCase(); 
				if(positions.get(letter) == null) { 
					positions.put(letter, i); 
					helper.add(letter); 
				} 
			}

			sections = new String[helper.size()];
			for(int i = 0; i < helper.size(); i++)
				sections[i] = helper.get(i);
		}

		public class ViewHolder {
			public TextView textView;
		}

	}
	
}
