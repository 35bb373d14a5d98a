/*
 * Common base for the app's activities: it sets the window background, records whether the
 * activity sits between onResume and onPause, and builds an options menu chosen by currentClass.
 * Subclasses assign currentClass and mContext in their constructors, and both are read when the
 * search key or a menu item starts another activity. A null currentClass leaves the menu empty and
 * stops the search key from launching anything. Subclass message handlers check isRunning() so
 * they skip UI work while paused.
 */
package zalnorix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import zalnorix.cpha.activity.R;
import zalnorix.cpha.activity.zalnorix_2;

public class BaseLancherActivity extends Activity {
	
	/**
	 * Set by subclasses; chooses the menu entries and keeps search from reopening itself.
	 */
	public Class<?> currentClass;
	public Context mContext = null;

	/**
	 * True only between onResume and onPause.
	 */
	boolean isRun = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullscreen();
		getWindow().setBackgroundDrawableResource(R.color.MainBgColor);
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

	private void setFullscreen()
	{
	}

	
	@Override
	public boolean onSearchRequested() 
	{		
		// Starts SearchActivity unless the current screen is search; returning false keeps the
		// system search UI from opening.
		if(currentClass != null && !currentClass.equals(SearchActivity.class))
		{
			Intent intent = new Intent(mContext, SearchActivity.class);
			startActivity(intent);
		}
		return false;		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Each known group of screens gets four entries leading to the other top-level areas,
		// leaving out its own; a class outside every group gets no items.
		if(currentClass != null)
		{
			//HOME
			if(currentClass.equals(zalnorix_2.class))
			{
				addManuItem(menu, "Add-ons", android.R.drawable.ic_menu_agenda, CatalogView.class);
				addManuItem(menu, "Search", android.R.drawable.ic_search_category_default, SearchActivity.class);
				addManuItem(menu, "My Account", android.R.drawable.ic_menu_manage, AccountNewActivity.class);
				addManuItem(menu, "Updates", R.drawable.ic_menu_refresh, UpdateActivity.class);
			}
			//Search
			else if(currentClass.equals(SearchActivity.class))
			{
				addManuItem(menu, "Home", R.drawable.ic_menu_home, zalnorix_2.class);
				addManuItem(menu, "Add-ons", android.R.drawable.ic_menu_agenda, CatalogView.class);
				addManuItem(menu, "My Account", android.R.drawable.ic_menu_manage, AccountNewActivity.class);
				addManuItem(menu, "Updates", R.drawable.ic_menu_refresh, UpdateActivity.class);
			}
			//Account
			else if(currentClass.equals(AccountCPHAActivity.class) || currentClass.equals(AccountNewActivity.class)||
					currentClass.equals(ProductManageActivity.class) || currentClass.equals(DeviceInformationActivity.class))
			{
				addManuItem(menu, "Home", R.drawable.ic_menu_home, zalnorix_2.class);
				addManuItem(menu, "Add-ons", android.R.drawable.ic_menu_agenda, CatalogView.class);
				addManuItem(menu, "Search", android.R.drawable.ic_search_category_default, SearchActivity.class);
				addManuItem(menu, "Updates", R.drawable.ic_menu_refresh, UpdateActivity.class);
			}
			//Updates
			else if(currentClass.equals(UpdateActivity.class))
			{
				addManuItem(menu, "Home", R.drawable.ic_menu_home, zalnorix_2.class);
				addManuItem(menu, "Add-ons", android.R.drawable.ic_menu_agenda, CatalogView.class);
				addManuItem(menu, "Search", android.R.drawable.ic_search_category_default, SearchActivity.class);
				addManuItem(menu, "My Account", android.R.drawable.ic_menu_manage, AccountNewActivity.class);
			}
			//Addons
			else if(currentClass.equals(DetailBayActivity.class) || currentClass.equals(ProductDetailActivity.class) || 
					currentClass.equals(CatalogProductActivity.class) || currentClass.equals(ActivationActivity.class))
			{
				addManuItem(menu, "Home", R.drawable.ic_menu_home, zalnorix_2.class);
				addManuItem(menu, "Search", android.R.drawable.ic_search_category_default, SearchActivity.class);
				addManuItem(menu, "My Account", android.R.drawable.ic_menu_manage, AccountNewActivity.class);
				addManuItem(menu, "Updates", R.drawable.ic_menu_refresh, UpdateActivity.class);
			}
		}
		
		// Returning true shows the menu even when no item was added.
		return true;
	}
	
	private void addManuItem(Menu menu, String title, int iconRes, final Class<?> classMenu)
	{
		MenuItem menuItem = menu.add(title);
		menuItem.setIcon(iconRes);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Each click starts a new instance of the target; returning false lets normal menu
				// handling continue to onOptionsItemSelected.
				Intent intent = new Intent(mContext, classMenu);
				startActivity(intent);
				return false;
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}
}
