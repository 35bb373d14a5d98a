/*
 * Models a component that cannot run alone: it names a target DirectComponent by ID. Launching
 * goes through lock checks, then optional licence and disclaimer agreement dialogs, then the
 * target's run method with this component as the child. The constructor reads the minimum host
 * version and the agreement flags from the properties. When the component is not pre-installed, it
 * also loads a licence file keyed by UniqueID. Agreement choices are written back to the
 * component's Info.xml so they persist across reloads.
 */
package zalnorix.bll.lancher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import pelsaTra.vReader.vReaderSearchResult;

import zalnorix.activity.DetailBayActivity;
import zalnorix.bll.ApplicationPDB;
import zalnorix.cpha.activity.R;

public class IndirectComponent extends Component{

	/**
	 * Minimum componentVersion the target must have, as a decimal string; the constructor sets it
	 * to "0" when the property is empty.
	 */
	public  String  componentMinVersion="1";
	String  kComponentParentMinVersion="PDAV-MinimumVersion";
	/**
	 * Created only for components that are not pre-installed and null otherwise, so every use
	 * below sits behind a !isPreInstalled test.
	 */
	public ComponetLicense  cLicense=null; 
	public String componentLicensesPath;
	public String componentLicensesSignaturePath;
	
	public   IndirectComponent(Context context) {
	        super(context);
	}
	
	public   IndirectComponent(Properties componentPro,String ComponentPath,boolean isPreInstalled,Context context)
	{
		super(context);
		componentPropery=componentPro ;
		componentPath=ComponentPath;
		componentMinVersion=getProperyValue(kComponentParentMinVersion);
		
		if (componentMinVersion.length()==0)
		{
			componentMinVersion="0";
		}
		super.getBasicComponentProperty();
		
		this.isPreInstalled=isPreInstalled;
		
		// Agreement is needed only when a licence or terms file exists. With neither file the flag
		// is true; otherwise it is true only when the stored value is exactly "true".
		if (getLicensetext().length() > 0)
		{
			isLicenseAgree =getProperyValue(kisLicenseAgree).equals("true") ;
		}
		else
		{
			isLicenseAgree =true;
		}
		
		
		// Same rule for the disclaimer: with no disclaimer.html the disclaimer counts as agreed.
		if (getDisclaimer().length() > 0)
		{	isDesclaimAgree =getProperyValue(kisDisclamerAgree).equals("true") ;
		}
		else
		{
			isDesclaimAgree =true;
		}
		
		if(!isPreInstalled)
		{
			// Licence files sit in the shared licences folder, named by UniqueID; isLicened
			// returning true marks the component locked from the start.
			componentLicensesPath=ApplicationPDB.getComponenLicenses()+"/"+this.UniqueID+".xml";
			componentLicensesSignaturePath=ApplicationPDB.getComponenLicenses()+"/"+this.UniqueID+".plist.sig";
			cLicense=new ComponetLicense(componentLicensesPath);
			flagLocked=cLicense.isLicened(UniqueID);
			
		}
		
	}
	
	/**
	 * Returns a message explaining why the component is locked and sets flagLocked to match.
	 * Checks run in order: licence plist signature, Info.plist signature, target presence, target
	 * version, licence state. If all pass, the base class decides; the two signature checks run
	 * only when the component is not pre-installed.
	 */
	public  String  getReasoneLocked() {
		DirectComponent target=(DirectComponent)ComponentList.getInstance().getComponet(targetComponentID);
		if(!isPreInstalled)
		{
			int verifyStateLic=cLicense.verefySing((ApplicationPDB.GetBasicFilesPath()+"/zalnorix.cert"), (ApplicationPDB.getComponenLicenses()+"/"+UniqueID+".plist"), (ApplicationPDB.getComponenLicenses()+"/"+UniqueID+".plist.sig"));
			// verefySing signals failure with a negative value whose magnitude picks the message,
			// e.g. -3 gives getError(3).
			if (verifyStateLic<0)
			{  
				flagLocked=true;
				 return  ApplicationPDB.getError((verifyStateLic*-1));
			}
			int verifyStateInfo=cLicense.verefySing((ApplicationPDB.GetBasicFilesPath()+"/zalnorix.cert"), (componentPath+"/Info.plist"), (componentPath+"/Info.plist.sig"));
			if (verifyStateInfo < 0)
			{
				flagLocked=true;
				return  ApplicationPDB.getError((verifyStateInfo*-1));
			}
			
			
			
		}
		
		
		// A missing target is caught here with error 0, before the version check, which would also
		// count null as locked but report error 1.
		if (target == null) //TRUE if target direct component does not exist
		{
			
			flagLocked =true;
			return  ApplicationPDB.getError(0);
		}	
		else if(isComponentLockedByVersion(target))  //TRUE if target version is below the required minimum
		{
			
			flagLocked =true;
			return  ApplicationPDB.getError(1);
		}	
		else if (!isPreInstalled && cLicense.isLicened(UniqueID)) //TRUE if the licence locks the component
		{
			flagLocked=true;
			return  ApplicationPDB.getError(2);
		}
		
		
		flagLocked=false;
		return super.getReasoneLocked();
	}

	
	/**
	 * Dialog form of the lock check: it shows an alert for the first failing check and returns
	 * true, or returns false when all pass. When ApplicationPDB.isActivityRunning is false no
	 * check runs and false is returned, so callers see the component as unlocked.
	 */
	public  boolean getReasoneLocked(final Context mContext) {
		Log.i("getReasoneLocked", "isActivityRunning:"+ApplicationPDB.isActivityRunning(mContext));
		if(ApplicationPDB.isActivityRunning(mContext))
		{
			 AlertDialog.Builder builder;
	         builder = new AlertDialog.Builder(mContext);
	         final Context cnt=mContext;
	       
	        DirectComponent target=(DirectComponent)ComponentList.getInstance().getComponet(targetComponentID);
	        
			//Verify with the main certificate
	        if(!isPreInstalled)
			{
	        	int verifyStateLic=cLicense.verefySing((ApplicationPDB.GetBasicFilesPath()+"/zalnorix.cert"), (ApplicationPDB.getComponenLicenses()+"/"+UniqueID+".plist"), (ApplicationPDB.getComponenLicenses()+"/"+UniqueID+".plist.sig"));
				if (verifyStateLic<0)
				{  
					flagLocked=true;
					
					builder.setTitle("Error Message");
					builder.setMessage(this.componentName +" "+ ApplicationPDB.getError((verifyStateLic*-1)));
				
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			        });
					builder.show();
					return flagLocked;
				}
				int verifyStateInfo=cLicense.verefySing((ApplicationPDB.GetBasicFilesPath()+"/zalnorix.cert"), (componentPath+"/Info.plist"), (componentPath+"/Info.plist.sig"));
				if (verifyStateInfo < 0)
				{
					flagLocked=true;
					
					builder.setTitle("Error Message");
					builder.setMessage(this.componentName +" "+  ApplicationPDB.getError((verifyStateInfo*-1)));
				
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			        });
					builder.show();
					return flagLocked;
				}
	        }
	        
	        
	        
			// This overload has no separate null-target branch; a missing target lands here and
			// gets the update message.
			if(isComponentLockedByVersion(target))  //TRUE if target is missing or its version is below the required minimum
			{
				flagLocked =true;
				builder.setTitle("Please Update");
				builder.setMessage(ApplicationPDB.getError(1));
	
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		        });
				builder.show();
				return flagLocked;
			}	
			else if (!isPreInstalled && cLicense.isLicened(UniqueID)) //TRUE if the licence locks the component
			{
				flagLocked=true;
				builder.setTitle("Cannot Launch Component");
				builder.setMessage(ApplicationPDB.getError(2));
				
				// Renew starts DetailBayActivity with this UniqueID under the extra key
				// pdav-uniqueid; OK only closes the alert.
				builder.setNegativeButton("Renew", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   			 
				        		    Intent buttonIntent = new Intent(cnt, DetailBayActivity.class);
									buttonIntent.putExtra("pdav-uniqueid", UniqueID);
									cnt.startActivity(buttonIntent);
				                    dialog.cancel();
				           }
				        });
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			        });
				builder.show();
				return flagLocked;
					
			}
		}
		flagLocked=false;
		return flagLocked;
	}
	

	
	/**
	 * Compares the two versions as integers: target "3" with minimum "5" is locked, while "5" with
	 * "5" is not. A null target always counts as locked, and both strings must parse as integers.
	 */
	public boolean  isComponentLockedByVersion(DirectComponent target) {
		boolean isLocked=false;
		if (target != null)
		{
			Integer targetversion=Integer.parseInt(target.componentVersion);
			Integer chaildMinVers=Integer.parseInt(componentMinVersion);
			if (targetversion<chaildMinVers)
			{
				isLocked=true;
				
				
			}
		}
		else
		{
			isLocked=true;
		}
		
		return isLocked;
	}
	
		
	//Get path the about file 
	
	public  String getAbout() {
		String filePath=componentPath+"/about.html";
		File licensesFile=new File(filePath);
		if(!licensesFile.exists())
		{
			filePath="";
		}
		else
		{
			filePath="file://"+filePath; 
		}
		return filePath;
	}	
	
    //Get path the Licence file 
	
	public String getLicensetext() {
		// licensetext.html wins over tos.html; an empty result means neither exists, and the
		// constructor then treats the licence as agreed.
		String filePath=componentPath+"/licensetext.html";
		File licensesFile=new File(filePath);
		if(!licensesFile.exists())
		{
			filePath=componentPath+"/tos.html";
			
			licensesFile=new File(filePath);
			if(!licensesFile.exists())
			{
				filePath="";
			}
			else
			{
				filePath="file://"+filePath; 
			}
		}
		else
		{
			filePath="file://"+filePath; 
		}
		return filePath;
	}	
	
	//Get path the disclaimer file 
	

	public String getDisclaimer() {
		// An empty result makes the constructor treat the disclaimer as agreed.
		String filePath=componentPath+"/disclaimer.html";
		File licensesFile=new File(filePath);
		
		if(!licensesFile.exists())
		{
			filePath="";
		}
		else
		{
			filePath="file://"+filePath; 
		}
		return filePath;

	}	
	
	 /**
	  * Updates the flag and the matching property, then rewrites Info.xml so the constructor reads
	  * the choice back on the next load.
	  */
	 public void setLicenseAgree(boolean value)
	 {
		this.isLicenseAgree=value; 
    	componentPropery.setProperty(kisLicenseAgree,String.valueOf(isLicenseAgree));
    	saveProperty();
	 }
	 public void setDisclamerAgree(boolean value)
	 {
		 this.isDesclaimAgree=value;
    	componentPropery.setProperty(kisDisclamerAgree,String.valueOf(isDesclaimAgree));
    	saveProperty();
	 }
	 
	 
	 
	/**
	 * Writes the whole property set to Info.xml in the component folder; an IOException is only
	 * printed, so after a failed save the choice lives in memory only.
	 */
	public void  saveProperty()
	 {
		
		String pathToPropery=componentPath+"/Info.xml" ;
		try {
			
			componentPropery.storeToXML(new FileOutputStream(pathToPropery), "");
		} catch (IOException e) {
			e.printStackTrace();
		}
	 
				
	 }
	 
	 public void removeComponent()
		{
			File componetFile=new File(this.componentPath);
			
			ApplicationPDB.deleteFiles(componetFile);
			
			this.UniqueID="0";
		}
	 
		private  void getInDirectComponentProperty()
		{
			if( componentPropery.size() >0 )
			{
				      
			}	
		 }
		 
		
		 
		 
		/**
		 * Looks up the target by targetComponentID and hands it this component as the child; the
		 * lookup result is cast to DirectComponent and must not be null.
		 */
		public void viewComponent(Activity basicActivity)
		{
			DirectComponent dirComponent=(DirectComponent)ComponentList.getInstance().getComponet(targetComponentID);
			dirComponent.runChaildComponent(this, basicActivity);
		}
		
public void viewComponentSourch(Activity basicActivity, vReaderSearchResult rezalt)
{
	DirectComponent dirComponent=(DirectComponent)ComponentList.getInstance().getComponet(targetComponentID);
	dirComponent.runChaildComponentSourchRezalt(this, basicActivity, rezalt);
}
		

		public void PreLoadComponenet(Context context)
		{
			// A null search result sends the final launch through viewComponent rather than
			// viewComponentSourch.
			PreLoadComponenet(context, null);
		}
		 
		public void PreLoadComponenet(Context context,vReaderSearchResult sourchRezalt)
		{
			
			// The lock check, the agreement dialogs and the launch all use the context argument,
			// which must be a running launcher Activity. Order: lock, then licence, then
			// disclaimer, then launch.
			if(!getReasoneLocked(context))
			{
					// Only one step runs per call; when a dialog is shown, its agree button
					// carries the chain forward instead.
					if  (!isLicenseAgree)
					{
						ShowLisenesContentInDialogBox(context,sourchRezalt);	
					}
					else if(!isDesclaimAgree)
					{
						ShowDisclimerContentInDialogBox(context,sourchRezalt);
					}
					else if(sourchRezalt!=null)
					{
						viewComponentSourch((Activity)context,sourchRezalt);
					}
					else
					{
						viewComponent((Activity)context);
					}
			}
		}
		

		
		
	/**
	 * Shows the licence page in a cancelable WebView dialog. Declining or cancelling only
	 * dismisses it and leaves isLicenseAgree false, so the next launch asks again. Agreeing saves
	 * the choice, then opens the disclaimer dialog if that is still needed, or launches the
	 * target.
	 */
	public void ShowLisenesContentInDialogBox(final Context context,final vReaderSearchResult sourchRezalt)
	{
		final Dialog dialogBox = new Dialog(context);
		
			dialogBox.setContentView(R.layout.web_view_custom_dialog);
			dialogBox.setTitle("License");
			dialogBox.setCancelable(true);
			WebView descriptionView=(WebView)dialogBox.findViewById(R.id.webViewCustomDealog);
			descriptionView.loadUrl(getLicensetext());
			
			//Button1
			Button button = (Button) dialogBox.findViewById(R.id.customCloseButton);
			button.setText("Do not agree");
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogBox.dismiss();
				}
			});
			
			//Button2
			Button buttonAgree = (Button) dialogBox.findViewById(R.id.ButtonCustomDialogOk);
			buttonAgree.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The agreement is saved before the dialog closes and the next step starts, so
					// it holds even if the disclaimer is then declined.
					setLicenseAgree(true);
					if(!isDesclaimAgree)
					{
						dialogBox.dismiss();
						ShowDisclimerContentInDialogBox(context,sourchRezalt);
						}
					else
					{
						dialogBox.dismiss();
						if (sourchRezalt!=null)
						{
							viewComponentSourch((Activity) context,sourchRezalt);
						}
						else
						{
							viewComponent((Activity)context);
						}
					}
				}
			});
			dialogBox.show();
	}
	
	/**
	 * Shows the disclaimer the same way; agreeing saves the choice and launches, with or without
	 * the search result, while declining leaves isDesclaimAgree false.
	 */
	public void ShowDisclimerContentInDialogBox(final Context context,final vReaderSearchResult sourchRezalt)
	{
		final Dialog dialogBox = new Dialog(context);
		
			dialogBox.setContentView(R.layout.web_view_custom_dialog);
			dialogBox.setTitle("Disclaimer");
			dialogBox.setCancelable(true);
			WebView descriptionView=(WebView)dialogBox.findViewById(R.id.webViewCustomDealog);
			descriptionView.loadUrl(getDisclaimer());
			
			//Button1
			Button button = (Button) dialogBox.findViewById(R.id.customCloseButton);
			button.setText("Do not agree");
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogBox.dismiss();
				}
			});
			
			//Button2
			Button buttonAgree = (Button) dialogBox.findViewById(R.id.ButtonCustomDialogOk);
			buttonAgree.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setDisclamerAgree(true);
					dialogBox.dismiss();
					if (sourchRezalt!=null)
					{
						viewComponentSourch((Activity) context,sourchRezalt);
					}
					else
					{
						viewComponent((Activity)context);
					}
				}
			});
			dialogBox.show();
	}

}
