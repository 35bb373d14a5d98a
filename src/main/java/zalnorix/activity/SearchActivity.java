/*
 * Runs a text search across all searchable components and lists the components that produced hits.
 * The user types text, picks a mode in the spinner (position 0 all words, 1 any, 2 exact) and
 * triggers the search from the search button, the Enter key or the IME Done action. SearchOnClick
 * then runs on a worker thread. For each component with a found target that isn't version-locked,
 * it uses the classic reader when the target is named vReader, and the vReader 7 reader otherwise.
 * Results collect in the static serchRezalt, and components that receive hits are flagged.
 * onSearchResaltHandler gathers the flagged components into a ComponentsAdapter, which sorts them,
 * groups them by first letter and shows each one's hit count. Tapping a row opens
 * SerchRezaltActivity for that component.
 */
package zalnorix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import pelsaTra.vReader.SearchTerm;
import pelsaTra.vReader.pelsaTra_2;
import pelsaTra.vReader.vReaderSearchResult;

import zalnorix.bll.SectionBaseAdapter;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.bll.lancher.DirectComponent;
import zalnorix.cpha.activity.R;

public class SearchActivity extends BaseLancherListActivity {

	/**
	 * Static so the static adapter can count hits per component; a new search clears it and back
	 * sets it to null.
	 */
	public static Vector<vReaderSearchResult> serchRezalt;
	Context mContext;

	/**
	 * The spinner listener keeps type and type7 in step; both start as All, matching spinner
	 * position 0.
	 */
	SearchTerm.SearchType type = SearchTerm.SearchType.SearchTypeAll;
	
	// for new vReader version 
	pelsaTra.vReader_7.zalnorix.vReader.SearchTerm.SearchType type7 = pelsaTra.vReader_7.zalnorix.vReader.SearchTerm.SearchType.SearchTypeAll;

	EditText textView = null;

	ProgressDialog progressDialog = null;
	ArrayList<Component> componentsSearcheble;
	/**
	 * This is the same list object the adapter sorts in place, so list positions in
	 * onListItemClick index it correctly.
	 */
	ArrayList<Component> rezaltComponents = null;
	/** Set while a search thread runs; a second trigger meanwhile (key down and up, a double tap) is ignored. */
	boolean isSearching = false;

	public SearchActivity() {
		currentClass = SearchActivity.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Searching...");
		mContext = this;
		setContentView(R.layout.search_layout);

		// Static so the static ComponentsAdapter can colour its row text without holding the
		// activity.
		colorT = getResources().getColor(R.color.MainFontColor);
		componentsSearcheble = ComponentList.getInstance(this)
				.getSearchableComponets();

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.SearchTypes,
				android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spiner_SearchTypes = (Spinner) findViewById(R.id.SearchType_spinner_menu_mode);
		spiner_SearchTypes.setAdapter(adapter);

		textView = (EditText) findViewById(R.id.searchLayout_EditText_Search);

		textView.setHint("Search text");

		((ImageButton) findViewById(R.id.searchLayout_ImageButton_Search)).setOnTouchListener(
				new View.OnTouchListener() {

					// A search fires only on an ACTION_UP that follows an ACTION_DOWN on this
					// button; returning false leaves the touch to normal view handling.
					boolean isClicked = false;

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							isClicked = true;
						}

						if (event.getAction() == MotionEvent.ACTION_UP
								&& isClicked) {
							hideVirtualKayBord(v);
							SearchOnClick(null);
							isClicked = false;
						}

						return false;
					}
				});

		spiner_SearchTypes
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// arg2 is the spinner position, so the order of the SearchTypes array must
						// stay all, any, exact; other positions keep the previous mode.
						switch (arg2) {
						case 0:
							type = SearchTerm.SearchType.SearchTypeAll;
							type7 = pelsaTra.vReader_7.zalnorix.vReader.SearchTerm.SearchType.SearchTypeAll;
							break;
						case 1:
							type = SearchTerm.SearchType.SearchTypeAny;
							type7 = pelsaTra.vReader_7.zalnorix.vReader.SearchTerm.SearchType.SearchTypeAny;
							break;
						case 2:
							type = SearchTerm.SearchType.SearchTypeExact;
							type7 = pelsaTra.vReader_7.zalnorix.vReader.SearchTerm.SearchType.SearchTypeExact;
							break;
						default:
							break;
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		textView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				Log.v("OnEditorAction", "action" + actionId);
				// Enter hides the keyboard before searching. Returning false lets the input method
				// finish its default action.
				if (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					hideVirtualKayBord(v);
					SearchOnClick(null);
				} else if (actionId == EditorInfo.IME_ACTION_DONE) {
					SearchOnClick(null);
					return false;
				}
				return false;
			}
		});

	}

	/**
	 * Hides the soft keyboard using the window token of the given view.
	 */
	public void hideVirtualKayBord(View v) {

		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * Returns true without calling the base method, so the search key doesn't open the system
	 * search dialog here.
	 */
	@Override
	public boolean onSearchRequested() {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Clearing the static results keeps hit counts from one visit out of the next.
		serchRezalt = null;
		super.onBackPressed();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent intent = new Intent(this, SerchRezaltActivity.class);
		intent.putExtra("componentUid", rezaltComponents.get(position).UniqueID);
		startActivity(intent);

	}

	public void SearchOnClick(View v) {

		final String serchText = textView.getText().toString();

		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);

		// Empty text only shakes the field and starts nothing; non-empty text is ignored while
		// isSearching is set.
		if (serchText.length() == 0) {

			textView.setAnimation(shake);
		} else if (!isSearching) {
			isSearching = true;
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

			progressDialog.show();
			new Thread(new Runnable() {
				public void run() {

					// Both terms are built from the same text and mode; each component's target
					// decides which one is used.
					SearchTerm term = new SearchTerm(type, serchText
							);
					
					pelsaTra.vReader_7.zalnorix.vReader.SearchTerm term_7 = new pelsaTra.vReader_7.zalnorix.vReader.SearchTerm(type7, serchText);

					// The vector is reused and cleared from this worker thread before any new
					// results are added.
					if (serchRezalt != null)
						serchRezalt.clear();
					else
						serchRezalt = new Vector<vReaderSearchResult>();

					Message msg = new Message();

					if (componentsSearcheble != null) {
						for (Component component : componentsSearcheble) {

							// Resetting the flag first keeps a component from showing up again
							// because of hits from an earlier search.
							component.flagWasSearched = false;
							Log.v("Component path" + component.componentName,
									component.componentPath);
							// Components whose target id isn't found or that are locked by the
							// target's version are skipped and stay unflagged.
							DirectComponent target = (DirectComponent) ComponentList
									.getInstance().getComponet(
											component.targetComponentID);

							boolean isLocked = component
									.isComponentLockedByVersion(target);

							if (target != null && !isLocked) {
								
								// components targeting the classic vReader
								if(target.componentName.equals("vReader")){
									pelsaTra_2 comp = new pelsaTra_2(
											component);
									comp.beginSearch(term);

									vReaderSearchResult result;
									while ((result = comp.pumpSearchResult()) != null) {
										// Only results that come back without a parent get this
										// component as parent, and only they set its flag.
										if (result.getParentComponent() == null) {
											result.setParentComponent(component);
											component.flagWasSearched = true;
										}
										Log.i("Serch Rezalt for "
												+ component.componentName, result.detailText());
										serchRezalt.add(result);
									}
								}else{
									
								// all other targets are searched through vReader 7
								pelsaTra.vReader_7.zalnorix.vReader.pelsaTra_2 comp = new pelsaTra.vReader_7.zalnorix.vReader.pelsaTra_2(
										component);
								
								comp.beginSearch(term_7);

								vReaderSearchResult result;
								while ((result = comp.pumpSearchResult()) != null) {
									if (result.getParentComponent() == null) {
										result.setParentComponent(component);
										component.flagWasSearched = true;
									}
									Log.i("Serch Rezalt for "
											+ component.componentName, result.detailText());
									serchRezalt.add(result);
								}
								
								}

							}

						}// END component loop

						// arg1 is 1 when at least one result was found, and 0 when nothing was
						// found or there was no searchable list.
						msg.arg1 = 1;

						if (serchRezalt.size() == 0) {
							msg.arg1 = 0;
						}

					} else {
						msg.arg1 = 0;
					}

					onSearchResaltHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	private static int colorT;

	Handler onSearchResaltHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Cleared before the isRunning check, so a later search can start even if this result
			// is dropped.
			isSearching = false;
			if (isRunning()) {
				progressDialog.hide();
				if (msg.arg1 == 1) {

					rezaltComponents = new ArrayList<Component>();
					// Builds the result list from the flags set by the worker, in searchable-list
					// order before the adapter sorts it.
					for (Component component : componentsSearcheble) {
						if (component.flagWasSearched) {
							rezaltComponents.add(component);
						}

					}

					ComponentsAdapter compAdapter = new ComponentsAdapter(
							mContext, rezaltComponents);
					compAdapter.process();
					setListAdapter(compAdapter);
					getListView().setFastScrollEnabled(true);

				} else {
					Toast.makeText(mContext, "Nothing found!",
							Toast.LENGTH_LONG).show();
				}
			}
		};

	};

	/**
	 * Counts results whose parent equals the component by a linear scan over all results; for
	 * parents A, A, B it gives A 2 and B 1. It runs once per row drawn.
	 */
	public static int getComponentSourchResoultCount(Component component) {
		int count = 0;
		for (vReaderSearchResult rez : serchRezalt) {
			if (rez.getParentComponent().equals(component)) {
				count++;
			}
		}

		return count;
	}

	/**
	 * process must run before the adapter is set, since it sorts the rows and fills sections and
	 * positions.
	 */
	static class ComponentsAdapter extends SectionBaseAdapter {

		private LayoutInflater mInflater;

		ArrayList<Component> componentsSearch;

		public ComponentsAdapter(Context context,
				ArrayList<Component> componentsSearch) {
			mInflater = LayoutInflater.from(context);
			this.componentsSearch = componentsSearch;
		}

		@Override
		public int getCount() {
			return componentsSearch.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_icon_text,
						null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.text.setTextColor(colorT);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Component component = componentsSearch.get(position);

			holder.icon.setVisibility(View.VISIBLE);

			holder.icon.setImageDrawable(component.icon);

			// Shows the name with its hit count, for example "Atlas (2)" for two results.
			holder.text.setText(component.componentName + " ("
					+ getComponentSourchResoultCount(component) + ")");

			return convertView;
		}

		static class ViewHolder {
			TextView text;
			ImageView icon;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Binary-searches the row's first character in sections, giving its section index when
			// found and a negative value otherwise.
			return Arrays.binarySearch(sections, componentsSearch.get(position).componentName.substring(0, 1));
		}

		@Override
		public void process() {

			// Sorts the passed list in place with a case-sensitive String.compareTo on component
			// names.
			Collections.sort(componentsSearch, new Comparator<Component>() {
				@Override
				public int compare(Component o1, Component o2) {
					return o1.componentName.compareTo(o2.componentName);
				}
			});

			Log.e("asdfa", Arrays.toString(componentsSearch.toArray()));

			// positions maps each upper-cased first letter to its first row, and helper keeps the
			// letters in order of appearance; for Apple, Atlas, Book this gives A at 0, B at 2 and
			// sections [A, B].
			positions = new HashMap<String, Integer>(30);
			ArrayList<String> helper = new ArrayList<String>(30);

			for (int i = 0; i < componentsSearch.size(); i++) {

				String letter = componentsSearch.get(i).componentName.substring(0, 1).toUpperCase();

				if (positions.get(letter) == null) {
					positions.put(letter, i);
					helper.add(letter);
				}
			}

			sections = new String[helper.size()];
			for (int x = 0; x < helper.size(); x++) {
				sections[x] = helper.get(x);
			}

		}
	}

}
