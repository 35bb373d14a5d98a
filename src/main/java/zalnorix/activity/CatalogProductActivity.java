/*
 * Shows the products of one catalog category as an alphabetically sorted list with icons and a
 * fast-scroll letter index, and opens a product's detail screen on tap. onCreate reads the
 * CategoryID extra, fetches the JSON array from the shared CatalogContainer and sets the title.
 * onStart then wraps that array in a new adapter, which sorts it in place and builds the letter
 * sections. The adapter's image loader is stopped before leaving the screen, whether by a tap or
 * by Back.
 */
package zalnorix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.ImageLoader;
import zalnorix.bll.SectionBaseAdapter;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.cpha.activity.R;

public class CatalogProductActivity extends BaseLancherActivity {

    ProductsAdapter productsAdapter = null;
    ListView productsListView;
    JSONArray products;
    /**
     * Shadows the inherited mContext; the constructor copies this reference into the parent's
     * field as well.
     */
    Context mContext = this;

    /**
     * Sets the screen identity during construction, before any lifecycle callback runs.
     */
    public CatalogProductActivity(){
        currentClass = CatalogProductActivity.class;
        super.mContext = mContext;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new adapter is built on every onStart, so returning to the screen re-sorts the same
        // array and recomputes sections; products and productsListView must already be set by
        // onCreate.
        productsAdapter = new ProductsAdapter(this, products);
        productsListView.setAdapter(productsAdapter);
        productsListView.setFastScrollEnabled(true);

        productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                JSONObject productJson = productsAdapter.getProductItem(i);
                Intent myIntent = new Intent(mContext, ProductDetailActivity.class);
                try {
                    // If the product has no id, the exception is printed and the detail screen
                    // starts without a ProductID extra.
                    myIntent.putExtra("ProductID", productJson.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The image loader thread is stopped before the detail screen is launched.
                productsAdapter.loader.stopThread();
                startActivity(myIntent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras with CategoryID; with no extras, extras is null
        // and the getString call throws.
        Bundle extras = getIntent().getExtras();

        String catId;
        setContentView(R.layout.products_list);
        productsListView = (ListView)findViewById(R.id.listProducts);
        catId = extras.getString("CategoryID");
        products = CatalogContainer.getInstance().getProductsCurrentID(extras.getString("CategoryID"));

        // The value "All" selects a fixed title instead of a category lookup.
        if (catId.equals("All")) {
            setTitle("All Titles");
        } else {
            setTitle(CatalogContainer.getInstance().GetCategoryTitle(extras.getString("CategoryID")));
        }
    }

    @Override
    public void onBackPressed() {
        // loader exists only once onStart has created the adapter.
        productsAdapter.loader.stopThread();
        super.onBackPressed();
    }

    /**
     * Adapter over a JSON array of products, each needing "name" and "icon" strings; construction
     * sorts the array and fills the inherited sections and positions.
     */
    private static class ProductsAdapter extends SectionBaseAdapter {

        private LayoutInflater mInflater;

        public ProductsAdapter(Activity a, JSONArray arr) {
            mInflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // process reorders this same array in place through put, so any other holder of the
            // reference sees the sorted order.
            arrayJson = arr;
            loader = ApplicationPDB.getImageLoader(a.getApplicationContext());
            activity = a;
            process();
        }

        JSONArray arrayJson;
        public ImageLoader loader;
        Activity activity;

        public int getCount() {
            return arrayJson.length();
        }

        public Object getItem(int position) {
            JSONObject json = null;
            try {
                json = arrayJson.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Same lookup as getItem but typed as JSONObject; returns null after printing the error
         * when the position holds no object.
         */
        public JSONObject getProductItem(int position) {
            JSONObject json = null;
            try {
                json = arrayJson.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are inflated once and then recycled, with the holder cached in the view's tag
            // to skip repeated findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.text.setTextColor(activity.getResources().getColor(R.color.MainFontColor));
                holder.text.setPadding(10, 0, 0, 0);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                JSONObject obj = arrayJson.getJSONObject(position);
                holder.text.setText(obj.getString("name"));
                // The icon view is tagged with the icon string before DisplayImage is called for
                // it.
                holder.icon.setTag(obj.getString("icon"));
                loader.DisplayImage(obj.getString("icon"), activity, holder.icon);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        static class ViewHolder {
            TextView text;
            ImageView icon;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Looks up the uppercased first letter of the row's name in sections, which were
            // collected in sorted-list order as binarySearch requires; a letter not present gives
            // a negative result, and a JSON failure leaves -1.
            int res = -1;
            try {
                res = Arrays.binarySearch(this.sections, arrayJson.getJSONObject(position).getString("name").substring(0, 1).toUpperCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void process() {

            JSONObject buf_jsonObj = null, buf_jsonObj2 = null;

            // Bubble sort by name ignoring case, stopping early after a pass with no swap. For
            // names b, a, c: the first pass swaps b and a, giving a, b, c; the second pass swaps
            // nothing, so the loop breaks. A pair that fails to parse is skipped.
            for(int i = arrayJson.length()-1; i > 0; i--) {
                boolean flSorted = true;
                for(int j=0; j < i; j++) {
                    try {
                        buf_jsonObj = arrayJson.getJSONObject(j);
                        buf_jsonObj2 = arrayJson.getJSONObject(j+1);
                        if ( buf_jsonObj.getString("name").compareToIgnoreCase(buf_jsonObj2.getString("name")) > 0) {
                            arrayJson.put(j, buf_jsonObj2);
                            arrayJson.put(j+1, buf_jsonObj);
                            flSorted=false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (flSorted)
                    break;
            }

            // Maps each uppercased first letter to its first row; for sorted names Apple, Avocado,
            // Banana this gives A to 0, B to 2, and sections A, B.
            positions = new HashMap<String, Integer>(30);
            ArrayList<String> sectionList = new ArrayList<String>(30);
            for(int i = 0; i < arrayJson.length(); i++) {
                String s = null;
                try {
                    s = arrayJson.getJSONObject(i).getString("name").substring(0, 1).toUpperCase();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the first row with a given letter is recorded, so later rows keep the
                // earlier index.
                if(positions.get(s) != null)
                    continue;
                positions.put(s, i);
                sectionList.add(s);
            }

            sections = new String[sectionList.size()];
            for(int j = 0; j < sectionList.size(); j++)
                sections[j] = sectionList.get(j);
        }
    }
}
