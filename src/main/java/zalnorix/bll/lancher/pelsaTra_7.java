/*
 * Hosts children that run through the vReader_7 package's pelsaTra_2, imported under the same
 * class name as the vReader one that PelsaTra uses. Each launch builds a new reader from the child
 * and loads it into the parent activity, with or without a search result.
 */
package zalnorix.bll.lancher;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Properties;

import pelsaTra.vReader.vReaderSearchResult;
import pelsaTra.vReader_7.zalnorix.vReader.pelsaTra_2;

/**
 * Uses the vReader_7 package's pelsaTra_2 and, unlike PelsaTra, fills in no
 * section styling.
 */
public class pelsaTra_7 extends DirectComponent {
	
	public   pelsaTra_7(Properties componentPro,String ComponentPath,Context context)
	{
		super(componentPro,ComponentPath,context);
	}
	public  void  runChaildComponent (Component chaildComponent, Activity parentActivity)
	{
	Log.v("pelsaTra_7","runChaildComponent");
	pelsaTra_2 aReaderComp=new pelsaTra_2(chaildComponent);
	aReaderComp.componentDidLoad(parentActivity);
	}
	
	public  void  runChaildComponentSourchRezalt (Component chaildComponent, Activity parentActivity,vReaderSearchResult rezalt)
	{
	pelsaTra_2 aReaderComp=new pelsaTra_2(chaildComponent);  
	aReaderComp.componentDidLoadWithSearchResult(parentActivity,rezalt);
	}

}
