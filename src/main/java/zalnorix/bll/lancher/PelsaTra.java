/*
 * Hosts children that run through the vReader package's pelsaTra_2 reader, first giving them
 * section styling. For each of five styling fields a child leaves empty, the value comes from this
 * host, or from a built-in default when the host's value is empty too. Both launch paths, plain
 * and with a search result, apply the styling before building the reader.
 */
package zalnorix.bll.lancher;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Properties;

import pelsaTra.vReader.pelsaTra_2;
import pelsaTra.vReader.vReaderSearchResult;

/**
 * Runs children through pelsaTra_2 after filling in any section styling they leave empty.
 */
public class PelsaTra extends DirectComponent {
	/**
	 * Fallback styling: two gradient colours and a text colour as hex strings, plus names for the
	 * section open and close buttons.
	 */
	public String baseSectionGradientStart  ="#d7e5ee";
	public String baseSectionGradientEnd    ="#8bb2cf";
	public String baseSectionTextColor      ="#000000";
	public String baseSectionOpenButton     ="section_open_button";
	public String baseSectionCloseButton    ="section_close_button";
	
	public   PelsaTra(Properties componentPro,String ComponentPath,Context context)
	{
		super(componentPro,ComponentPath,context);
	}
	public  void  runChaildComponent (Component chaildComponent, Activity parentActivity)
	{
		Log.v("pelsaTra","runChaildComponent");
	// Styling has to be filled in before pelsaTra_2 is built from the child.
	setPropertyForChaildComponent( chaildComponent);
	pelsaTra_2 aReaderComp=new pelsaTra_2(chaildComponent);
	aReaderComp.componentDidLoad(parentActivity);
	
	}
	/**
	 * Example: with child sectionTextColor "" and host "", the child gets "#000000"; with host
	 * "#333333", it gets that. A child's own non-empty value is never overwritten.
	 */
	public void setPropertyForChaildComponent(Component chaildComponent)
	{
		
		if (chaildComponent.sectionGradientStart.length()==0)
		{
			  if(this.sectionGradientStart.length() > 0)
			  {
				  chaildComponent.sectionGradientStart=this.sectionGradientStart;  
			  }
			  else
			  {
				  chaildComponent.sectionGradientStart=this.baseSectionGradientStart; 
			  }

		}
		
		if (chaildComponent.sectionGradientEnd.length()==0)
		{
			  if(this.sectionGradientEnd.length() > 0)
			  {
				  chaildComponent.sectionGradientEnd=this.sectionGradientEnd;  
			  }
			  else
			  {
				  chaildComponent.sectionGradientEnd=this.baseSectionGradientEnd; 
			  }

		}
		
		if (chaildComponent.sectionTextColor.length()==0)
		{
			  if(this.sectionTextColor.length() > 0)
			  {
				  chaildComponent.sectionTextColor=this.sectionTextColor;  
			  }
			  else
			  {
				  chaildComponent.sectionTextColor=this.baseSectionTextColor; 
			  }

		}
		
		if (chaildComponent.sectionOpenButton.length()==0)
		{
			  if(this.sectionOpenButton.length() > 0)
			  {
				  chaildComponent.sectionOpenButton=this.sectionOpenButton;  
			  }
			  else
			  {
				  chaildComponent.sectionOpenButton=this.baseSectionOpenButton; 
			  }

		}
		
		if (chaildComponent.sectionCloseButton.length()==0)
		{
			  if(this.sectionCloseButton.length() > 0)
			  {
				  chaildComponent.sectionCloseButton=this.sectionCloseButton;  
			  }
			  else
			  {
				  chaildComponent.sectionCloseButton=this.baseSectionCloseButton; 
			  }

		}
		
	}
	
	public  void  runChaildComponentSourchRezalt (Component chaildComponent, Activity parentActivity,vReaderSearchResult rezalt)
	{
		
		setPropertyForChaildComponent( chaildComponent);
		pelsaTra_2 aReaderComp=new pelsaTra_2(chaildComponent);
		aReaderComp.componentDidLoadWithSearchResult(parentActivity,rezalt);
	}


}
