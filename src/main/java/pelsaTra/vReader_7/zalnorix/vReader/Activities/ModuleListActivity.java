/*
 * Shows the modules of the ModuleList as a list sorted by name, with fast-scroll sections keyed by
 * each name's first letter, and passes the tapped module's id to vReaderApp.LaunchModule. onCreate
 * fills m_moduleCache with one Module per list entry and then builds the adapter, whose
 * constructor sorts that same array in place. The adapter, the click listener and the section
 * lookup all read the sorted array, so a list position maps to the module drawn there. The
 * title-bar button opens a chooser for the book's About, License and Disclaimer pages, and the
 * home image button unwinds the whole navigation stack.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

import pelsaTra.vReader_7.iface.vReader.Book;
import pelsaTra.vReader_7.iface.vReader.Module;
import pelsaTra.vReader_7.iface.vReader.ModuleList;
import pelsaTra.vReader_7.iface.vReader.NavigationStack;
import pelsaTra.vReader_7.iface.vReader.vReaderApp;

import zalnorix.bll.SectionBaseAdapter;
import zalnorix.cpha.activity.R;

// The list of modules.
public class ModuleListActivity extends StackPopActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modulelistactivity);
		m_moduleList = new ModuleList();
		// An invalid list is treated as empty, so the cache, the adapter count and the sections
		// all come out empty.
		m_logicalRows = m_moduleList.IsValid() ? m_moduleList.Size() : 0;

		m_moduleCache = new Module[m_logicalRows];
		for (int i = 0; i < m_logicalRows; ++i)
		{
			m_moduleCache[i] = new Module(m_moduleList.Get(i));
		}

		final ListView listView = (ListView) findViewById(R.id.ListView01_moduleList);

		setTitle((new Book("")).GetTitle());
		final ImageView  aboutButton = getTitleButton(R.drawable.info_2);
		aboutButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View aboutView)
			{
				AlertDialog.Builder optionsDialog = new AlertDialog.Builder(ModuleListActivity.this);
                optionsDialog.setCancelable(true);
                optionsDialog.setTitle("Choose a Document");
                Book b = vReaderApp.getInstance().getBook();
                String lice = b.GetLicenseText();
                String disc = b.GetDisclaimerText();
                String[] tempItems = {"About","License","Disclaimer"};
                // The menu is trimmed by which texts are present: a license without a disclaimer
                // leaves About and License, and no license with no disclaimer leaves only About.
                if(lice.length()>0 && disc.length()==0){ String[] temp1={"About","License"}; tempItems = temp1;}
                else if(lice.length()==0 && disc.length()==0){ String[] temp1={"About"}; tempItems = temp1;}
                // The inner listener needs a final reference, and the tapped index picks its label
                // from this same array, so the label sent is the one shown.
                final String[] finalItems = tempItems;
                optionsDialog.setItems(finalItems,new DialogInterface.OnClickListener() {
                   
                    public void onClick(DialogInterface dialog, int item) {
                       dialog.dismiss();
                       Intent myIntent = new Intent(ModuleListActivity.this,InfoActivity.class);
                       // InfoActivity receives the chosen label, such as License, under the
                       // Options key.
                       myIntent.putExtra("Options", finalItems[item]);
                       ModuleListActivity.this.startActivity(myIntent);

                    }
                });
                AlertDialog optionsAlert = optionsDialog.create();  
                optionsAlert.show();

			}
		});

		listView.setAdapter(new ModuleListAdapter());
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(
					AdapterView<?> listView,
					View             v,
					int              position,
					long             id)
			{
				// position indexes the sorted cache, the same order getView draws, so the tapped
				// row's module is the one launched.
				Module mod = m_moduleCache[position];
				Log.i("ModuleListActivity", "mod:" + mod.GetId());
				vReaderApp.getInstance().LaunchModule(mod.GetId());
			}
		});

		final ImageView containerHomeButton = (ImageView) findViewById(R.id.ImageButton01_ModuleList);

		containerHomeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Passing the full stack size starts the chained unwinding in popSomeActivity,
				// which closes this activity and then, through onActivityResult, the ones beneath
				// it.
				popSomeActivity(NavigationStack.GetInstance().Size());
			}
		});
		containerHomeButton.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView) v).setImageResource(R.drawable.library_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView) v).setImageResource(R.drawable.library);
				}
				// Returning false leaves the touch unconsumed, so the click listener above still
				// fires after the icon swap.
				return false;
			}
		});
	}

	// Adapters

	private class ModuleListAdapter extends SectionBaseAdapter
	{
		public ModuleListAdapter()
		{
			// Sorting and section building run once here, before the list asks for any row, and
			// the cache is not sorted again later.
			process();
		}

		public int getCount()
		{
			return m_logicalRows;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// New rows are inflated and their child views kept in a tag holder, while recycled
			// rows take the holder back, so findViewById runs once per row view.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.modulelistactivity_listview, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.TextView01_moduleListList);
				holder.textView.setTextColor(Color.BLACK);

				holder.imageView = (ImageView) convertView.findViewById(R.id.ImageView01_moduleListList);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textView.setText(m_moduleCache[position].GetName());
			int iconSize = m_moduleCache[position].GetLargeIconSize();
			// An icon size of zero means there is no icon data; otherwise the first iconSize bytes
			// of GetLargeIcon are decoded.
			if (iconSize != 0)
			{
				Bitmap bMap = BitmapFactory.decodeByteArray(
						m_moduleCache[position].GetLargeIcon(),
						0,
						iconSize
						);
				holder.imageView.setImageBitmap(bMap);
			}
			else
			{
				// A recycled row may still show the icon of the module it held before.
				holder.imageView.setImageBitmap(null);
			}

			return convertView;
		}

		public int getSectionForPosition(int position)
		{
			// Looks up the row's upper-cased first letter in sections by binary search; a letter
			// that is not in sections yields a negative result.
			return Arrays.binarySearch(sections,
					m_moduleCache[position].GetName().substring(0, 1).toUpperCase());
		}

		public void process()
		{
			// sort the whole list of modules.
			java.util.Arrays.sort(m_moduleCache, new java.util.Comparator<pelsaTra.vReader_7.iface.vReader.Module>()
					{
				        // The comparison ignores case, so apple, Banana and avocado sort as apple,
				        // avocado, Banana.
				        public int compare(pelsaTra.vReader_7.iface.vReader.Module object1, pelsaTra.vReader_7.iface.vReader.Module object2)
				        {
				            return object1.GetName().compareToIgnoreCase(object2.GetName());
				        }
					}
			);     
			// positions maps each upper-cased first letter to the index of its first module, and
			// helper keeps the letters in order of first appearance; for the order above this
			// gives A at 0 and B at 2, and sections becomes A, B.
			positions = new HashMap<String, Integer>(30);
			ArrayList<String> helper = new ArrayList<String>(30);
			// note the positions of the list of modules for each section
			for (int i = 0; i < m_moduleCache.length; ++i)
			{
			    String letter = m_moduleCache[i].GetName().substring(0, 1).toUpperCase();
				if ( positions.get(letter) == null ) 
				{
				    positions.put(letter, i);
				    helper.add(letter);
				}
			}
			sections = new String[ helper.size() ];
			for (int i = 0; i < helper.size(); ++i)
				sections[i] = helper.get(i);
		}

		/* Class and Inner Class Variables */
		private LayoutInflater mInflater;
		{
			// This instance initializer runs before the constructor body, so the inflater is set
			// before process runs and before any getView call.
			mInflater = LayoutInflater.from(ModuleListActivity.this);
		}

		public class ViewHolder
		{
			public ImageView imageView;
			public TextView  textView;
		}
	};

	// Member Variables.

	private ModuleList m_moduleList;
	/**
	 * This is the row count the adapter reports, and it equals the length of m_moduleCache.
	 */
	private int        m_logicalRows;
	/**
	 * These Module objects are built once in onCreate and sorted in place by the adapter; every
	 * row lookup goes through this array.
	 */
	private Module[]   m_moduleCache;
};
