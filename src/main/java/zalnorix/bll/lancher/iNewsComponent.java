/*
 * Hosts components whose content is shown by NewsSectionActivity, started with the relevant
 * UniqueID under the extra key "UniqueID". Removal deletes the folder named by UniqueID under the
 * component file path.
 */
package zalnorix.bll.lancher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import iNews.NewsSectionActivity;

import java.io.File;
import java.util.Properties;

import zalnorix.bll.ApplicationPDB;

/**
 * Opens the news screen on the articles of the child component (by its UniqueID).
 */
public class iNewsComponent extends DirectComponent {

	public iNewsComponent(Properties componentPro,String ComponentPath,Context context)
	{
		super(componentPro,ComponentPath,context);
	}
	
	public void  runChaildComponent (Component chaildComponent, Activity parentActivity)
	{
		
		Intent  componentIntent=new Intent(parentActivity,NewsSectionActivity.class);
		componentIntent.putExtra("UniqueID", chaildComponent.UniqueID);
		parentActivity.startActivity(componentIntent);
		
	}
	
	
	/**
	 * Starts the news screen for this component's own UniqueID at once, with no lock or agreement
	 * checks.
	 */
	public void PreLoadComponenet(Context context)
	{
		Intent componentIntent = new Intent(context,NewsSectionActivity.class);
		componentIntent.putExtra("UniqueID", this.UniqueID);
		context.startActivity(componentIntent);
	}
	
	public void removeComponent()
	{
		// The folder deleted is the component file path plus UniqueID, not componentPath.
		File componetFile=new File( ApplicationPDB.getComponenFilePath().getAbsolutePath()+"/"+this.UniqueID);
		
		Log.v("Remove component",componetFile.getAbsolutePath());
		ApplicationPDB.deleteFiles(componetFile);
	}
	
}
