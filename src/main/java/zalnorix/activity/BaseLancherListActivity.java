/*
 * Provides a list-screen base that paints the list in the app's main background and font colours,
 * tracks whether the screen is in the foreground, and builds navigation from the value in
 * currentClass. currentClass starts null and is read both when search is requested and when the
 * options menu is built; while it is null, search does nothing and the menu gets no entries. Each
 * menu entry carries its own click listener that starts the target activity, so
 * onOptionsItemSelected only defers to the platform.
 */
package zalnorix.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import zalnorix.cpha.activity.R;
import zalnorix.cpha.activity.zalnorix_2;

public class BaseLancherListActivity extends ListActivity {

    /**
     * Context used to build every navigation intent; it starts as this activity but is
     * package-visible and non-final, so it can be reassigned.
     */
    Context mContext = this;
    /**
     * True only between onResume and onPause, which is what isRunning reports.
     */
    boolean isRun = false;
    public Class<?> currentClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();

        getWindow().setBackgroundDrawableResource(R.color.MainBgColor);
        getListView().setScrollbarFadingEnabled(true);
        getListView().setBackgroundResource(R.color.MainBgColor);
        getListView().setCacheColorHint(Color.WHITE);

        getListView().setDividerHeight(1);
        // The divider takes the main font colour, so rows are separated by a thin line matching
        // the text.
        ColorDrawable dividerDrawable = new ColorDrawable(getResources().getColor(R.color.MainFontColor));
        getListView().setDivider(dividerDrawable);


        getListView().bringToFront();
    }

    public boolean isRunning() {
        return isRun;
    }

    @Override
    protected void onResume() {
        isRun = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isRun = false;
        super.onPause();
    }

    private void setFullscreen() {
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    // Search
    @Override
    public boolean onSearchRequested() {
        // Starts SearchActivity unless this screen already is SearchActivity, so search is not
        // stacked on itself; the false result reports that no platform search UI was started.
        if (currentClass != null) {
            if (!currentClass.equals(SearchActivity.class)) {
                Intent i = new Intent(mContext, SearchActivity.class);
                startActivity(i);
            }
        }
        return false;
    }

    // Top menu Create
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Each branch adds the main destinations minus the current screen; for example, on
        // UpdateActivity the menu gets Home, Add-ons, Search and My Account. A class matching no
        // branch adds nothing, yet true is still returned.
        if (currentClass != null)
            if (currentClass.equals(zalnorix_2.class)) {
                addManuItem(menu, "Add-ons", android.R.drawable.ic_menu_agenda, CatalogView.class);
                addManuItem(menu, "Search", android.R.drawable.ic_search_category_default, SearchActivity.class);
                addManuItem(menu, "My Account", android.R.drawable.ic_menu_manage, AccountNewActivity.class);
                addManuItem(menu, "Updates", R.drawable.ic_menu_refresh, UpdateActivity.class);
            }
            else if (currentClass.equals(SearchActivity.class)) {
                addManuItem(menu, "Home", R.drawable.ic_menu_home, zalnorix_2.class);
                addManuItem(menu, "Add-ons", android.R.drawable.ic_menu_agenda, CatalogView.class);
                addManuItem(menu, "My Account", android.R.drawable.ic_menu_manage, AccountNewActivity.class);
                addManuItem(menu, "Updates", R.drawable.ic_menu_refresh, UpdateActivity.class);
            }
            else if (currentClass.equals(AccountCPHAActivity.class) || currentClass.equals(AccountNewActivity.class) || currentClass.equals(ProductManageActivity.class)) {
                addManuItem(menu, "Home", R.drawable.ic_menu_home, zalnorix_2.class);
                addManuItem(menu, "Add-ons", android.R.drawable.ic_menu_agenda, CatalogView.class);
                addManuItem(menu, "Search", android.R.drawable.ic_search_category_default, SearchActivity.class);
                addManuItem(menu, "Updates", R.drawable.ic_menu_refresh, UpdateActivity.class);
            }
            else if (currentClass.equals(UpdateActivity.class)) {
                addManuItem(menu, "Home", R.drawable.ic_menu_home, zalnorix_2.class);
                addManuItem(menu, "Add-ons", android.R.drawable.ic_menu_agenda, CatalogView.class);
                addManuItem(menu, "Search", android.R.drawable.ic_search_category_default, SearchActivity.class);
                addManuItem(menu, "My Account", android.R.drawable.ic_menu_manage, AccountNewActivity.class);
            }
            else if (currentClass.equals(CatalogView.class) || currentClass.equals(DetailBayActivity.class) || currentClass.equals(ProductDetailActivity.class) || currentClass.equals(CatalogProductActivity.class)) {
                addManuItem(menu, "Home", R.drawable.ic_menu_home, zalnorix_2.class);
                addManuItem(menu, "Search", android.R.drawable.ic_search_category_default, SearchActivity.class);
                addManuItem(menu, "My Account", android.R.drawable.ic_menu_manage, AccountNewActivity.class);
                addManuItem(menu, "Updates", R.drawable.ic_menu_refresh, UpdateActivity.class);
            }
        return true;
    }

    /**
     * Adds one titled, iconed entry whose listener opens classMenu with a fresh intent; returning
     * false lets the click continue to onOptionsItemSelected, which only calls the default
     * handling.
     */
    private void addManuItem(Menu menu, String title, int icon, final Class<?> classMenu){
        MenuItem menuItem = menu.add(title);
        menuItem.setIcon(icon);
        final MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(mContext, classMenu);
                startActivity(i);
                return false;
            }
        };
        menuItem.setOnMenuItemClickListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
