/*
 * Hosts components read by JReaderActivity: a child runs by starting that activity with the
 * child's componentPath under the extra "componentPath". Removal deletes this host's own folder.
 */
package zalnorix.bll.lancher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jReader.activity.JReaderActivity;

import java.io.File;
import java.util.Properties;

import zalnorix.bll.ApplicationPDB;

public class jReaderComponent extends DirectComponent {
	public jReaderComponent(Properties componentPro,String ComponentPath,Context context)
	{
		super(componentPro,ComponentPath,context);
		
		
	}
	
	
	public void  runChaildComponent (Component chaildComponent, Activity parentActivity)
	{
		
		Intent  componentIntent=new Intent(parentActivity,JReaderActivity.class);
		componentIntent.putExtra("componentPath",chaildComponent.componentPath);
		parentActivity.startActivity(componentIntent);
		
	}
	
	public void removeComponent()
	{
		// Unlike iNewsComponent, this deletes componentPath itself.
		File componetFile=new File(this.componentPath);
		ApplicationPDB.deleteFiles(componetFile);	
	}
}
