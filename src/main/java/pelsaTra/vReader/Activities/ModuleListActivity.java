/*
 * Lists the installed modules by name with their icons and launches the one tapped. onCreate loads
 * one Module per ModuleList entry into m_moduleCache, and the ModuleListAdapter constructor sorts
 * that array in place, so list positions, the click handler and section lookup all index the same
 * sorted array. The info button offers About, License or Disclaimer as available, and the library
 * button pops the navigation stack.
 */
package pelsaTra.vReader.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import pelsaTra.iface.vReader.Book;
import pelsaTra.iface.vReader.Module;
import pelsaTra.iface.vReader.ModuleList;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.bll.SectionBaseAdapter;
import zalnorix.cpha.activity.R;

public class ModuleListActivity extends StackPopActivity {

	/**
	 * Row count, 0 when the module list is not valid, which leaves the cache empty.
	 */
	private int                    m_logicalRows;
	/**
	 * One Module per row; after the adapter sorts it, list position i shows m_moduleCache[i].
	 */
	private Module[]               m_moduleCache;
	private ModuleList             m_moduleList;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.modulelistactivity);

		m_moduleList = new ModuleList();
		m_logicalRows = m_moduleList.valid() ? m_moduleList.size() : 0;
		m_moduleCache = new Module[m_logicalRows];


		for (int i=0; i<m_logicalRows; i++) {

			m_moduleCache[i] = new Module(m_moduleList.moduleIdForIndex(i));

		}


		ListView listView = (ListView) findViewById(R.id.ListView01_moduleList);

		Book book = new Book();
		setTitle(book.title());

		ImageView aboutButton = getTitleButton(R.drawable.info_2);

		// information button display
		aboutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						ModuleListActivity.this);

				builder.setCancelable(true);
				builder.setTitle("Choose a Document");

				Book book = new Book();
				String lice = book.licenseText();
				String disc = book.disclaimerText();

				String[] tempItems = { "About", "License", "Disclaimer" };

				// Same trimming: both texts keep three items, license alone keeps two, neither
				// keeps only About, and any other combination keeps all three.
				if (lice.length() > 0 && disc.length() == 0) {

					tempItems = new String[] { "About", "License" };

				} else if (lice.length() == 0 && disc.length() == 0) {

					tempItems = new String[] { "About" };

				}

				final String[] finalItems = tempItems;


				builder.setItems(finalItems, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {

						dialog.dismiss();

						Intent myIntent = new Intent(ModuleListActivity.this, InfoActivity.class);

						// The chosen label itself goes to InfoActivity under "Options".
						myIntent.putExtra("Options", finalItems[item]);
						startActivity(myIntent);

					}

				});

				builder.create().show();

			}

		});

		// The adapter's constructor sorts m_moduleCache, so the click listener below reads the
		// sorted order.
		listView.setAdapter(new ModuleListAdapter());

		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> list, View view, int position, long id) {

				// position indexes the sorted cache directly, since getItemId here returns the
				// position unchanged.
				pelsaTra_2.getInstance().launchModuleWithid(m_moduleCache[position].moduleId());

			}
		});


		// library home button
		ImageView containerHomeButton = (ImageView) findViewById(R.id.ImageButton01_ModuleList);

		containerHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes the whole stack size to popSomeActivity.
				popSomeActivity(NavigationStack.GetInstance().Size());

			}

		});

		containerHomeButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Shows the selected image on press and the normal one on release; returning false
				// lets the click still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					((ImageView) v).setImageResource(R.drawable.library_selected);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					((ImageView) v).setImageResource(R.drawable.library);

				}

				return false;

			}

		});

	}


	private class ModuleListAdapter extends SectionBaseAdapter {

		private LayoutInflater mInflater;

		public ModuleListAdapter() {

			mInflater = LayoutInflater.from(ModuleListActivity.this);
			// Sorting before the list asks for any row keeps getView and the click listener in
			// agreement.
			process();

		}

		public int getCount() {

			return m_logicalRows;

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

				convertView = mInflater.inflate(R.layout.modulelistactivity_listview, null);

				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.TextView01_moduleListList);
				holder.textView.setTextColor(Color.BLACK);
				holder.imageView = (ImageView) convertView.findViewById(R.id.ImageView01_moduleListList);

				// With fewer than five modules, rows get the gradient, padding and centered text,
				// set only when a row is inflated.
				if (ModuleListActivity.this.m_logicalRows < 5) {

					// skinnable list_gradient
					convertView.setBackgroundResource(R.drawable.list_gradient);

					convertView.setPadding(15, 35, 0, 35);

					//center text
					holder.textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

				}

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			holder.textView.setText(m_moduleCache[position].name());

			// The image bytes are decoded on every bind. When there are no bytes, the ImageView is
			// cleared, so a recycled row shows no other module's icon.
			byte[] image = m_moduleCache[position].image();

			if (image != null) {

				Bitmap bMap = BitmapFactory.decodeByteArray(image, 0, image.length);
				holder.imageView.setImageBitmap(bMap);

			} else {

				holder.imageView.setImageBitmap(null);

			}

			return convertView;

		}

		@Override
		public int getSectionForPosition(int position) {

			// Looks up the uppercased first letter of the module name in sections; the result is
			// negative when absent. Needs a non-empty name.
			return Arrays.binarySearch(sections, m_moduleCache[position].name().substring(0, 1).toUpperCase());

		}

		@Override
		public void process() {

			// Sorts the cache in place, ignoring case: "beta", "Alpha", "axe" become Alpha, axe,
			// beta.
			Arrays.sort(m_moduleCache, new Comparator<Module>() {

				@Override
				public int compare(Module object1, Module object2) {

					return object1.name().compareToIgnoreCase(object2.name());

				}

			});

			// positions keeps the first sorted position for each first letter, A at 0 and B at 2
			// in the example, and helper keeps the letters in first-seen order for sections.
			positions = new HashMap<String, Integer>(30 /* section hash for faster ref */);
			ArrayList <String> helper = new ArrayList<String>(30 /* Predict max number of sections -> 30 (26 letters + @+'#'+... */);
			int pos = 0;

			while (pos < m_moduleCache.length) {

				String letter  = m_moduleCache[pos].name().substring(0, 1).toUpperCase();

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

			public TextView  textView;
			public ImageView imageView;

		}

	}


}
