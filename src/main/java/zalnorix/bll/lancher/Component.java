/*
 * Serves as the base type for launcher components, built from a Properties set read from a
 * component's Info.xml. getBasicComponentProperty copies the known keys into public fields through
 * getProperyValue, so a missing key reads as an empty string. componentPropery must be set before
 * that runs, and componentPath is used to build iconPath. Most other members do nothing here and
 * return fixed values. getComponentType reads the type straight from a Properties set, so a loader
 * can choose the subclass before any Component exists.
 */
package zalnorix.bll.lancher;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import pelsaTra.vReader.vReaderSearchResult;

import zalnorix.bll.ApplicationPDB;

public class Component {
	public	String UniqueID;
	/**
	 * These are the keys looked up in componentPropery; kComponentName and kIcon are also tried
	 * with a "-" and brand-name suffix.
	 */
	protected String kHiResImages = "vReader-HiResImages";
	protected String kComponentName = "PDAV-ComponentName";
	protected String kUniqueID = "PDAV-UniqueID";
	protected String kFlagHidden = "PDAV-FlagHidden";

	protected String kComponentType = "PDAV-ComponentType";

	protected String kTargetComponentID = "PDAV-TargetComponent";

	protected String kIcon = "CFBundleIconFile";
	protected String kLongComponentName = "PDAV-LongComponentName";
	protected String kSortComponentName = "PDAV-SortComponentName";
	protected String kFlagLocked = "PDAV-FlagLocked";
	protected String kFlagSearchable = "PDAV-FlagSearchable";

	protected String kisLicenseAgree = "isLicenseAgree";
	protected String kisDisclamerAgree = "isDisclamerAgree";

	protected String kSectionGradientStart = "sectionGradientStart";
	protected String kSectionGradientEnd = "sectionGradientEnd";
	protected String kSectionTextColor = "sectionTextColor";
	protected String kSectionOpenButton = "sectionOpenButton";
	protected String kSectionCloseButton = "sectionCloseButton";
	public String componentName;
	public Properties componentPropery;
	public boolean isPreInstalled=false;

	protected Context mContext;
	public String ComponentKey;
	public String componentType;
	public boolean isHiden = false;

	public String componentPath;
	public String iconPath;
	public boolean isDirectComponent = false;
	public String targetComponentID;
	public boolean flagLocked = false;
	public String shortComponentName;
	public String longComponentName;
	public boolean flagSearchable = false;
	public boolean flagWasSearched = false;
	public boolean isLicenseAgree;
	public boolean isDesclaimAgree;
	public Drawable icon;
	public String sectionGradientStart;
	public String sectionGradientEnd;
	public String sectionTextColor;
	public String sectionOpenButton;
	public String sectionCloseButton;
	public boolean isHiResImages=false;


	public Component(String Key, String path) {

	}
	public Component(Context context) {
		mContext = context;

	}

	public String getReasoneLocked() {
		
		return "";
	}

	/**
	 * Decodes the stream into a Drawable; "src" is only the name passed to
	 * Drawable.createFromStream.
	 */
	public void setIcon(InputStream is) {
		icon = Drawable.createFromStream(is, "src");
	}

	public String getLicensetext() {
		return null;
	}

	public String getDisclaimer() {
		return null;
	}

	public void setLicenseAgree(boolean b) {
	}

	public void setDisclamerAgree(boolean b) {
	}

	public void PreLoadComponenet(Context mContext) {

	}

	public void PreLoadComponenet(Context mContext, vReaderSearchResult item) {

	}

	public boolean getReasoneLocked(Context mContext) {
	
		return false;
	}

	protected void getBasicComponentProperty() {
		String pName = ApplicationPDB.getApplicationBrendName();
		// A brand-specific name, stored under the key suffixed with "-" and the brand name, is
		// used instead of the plain name when it is non-empty.
		if (getProperyValue(kComponentName  + "-" + pName).length() > 0) {
			componentName = getProperyValue(kComponentName + "-" + pName );
		}else{
			componentName =  getProperyValue(kComponentName );
		}
	
		UniqueID = getProperyValue(kUniqueID);
		componentType = getProperyValue(kComponentType);
		targetComponentID = getProperyValue(kTargetComponentID);
		// A flag is true only for the exact text "true"; any other value, or a missing key, gives
		// false.
		isHiden = getProperyValue(kFlagHidden).equals("true");
		flagLocked = getProperyValue(kFlagLocked).equals("true");
		flagSearchable = getProperyValue(kFlagSearchable).equals("true");
		isHiResImages=getProperyValue(kHiResImages).equals("true");
		
		// The type overrides the hidden flag read above: "3" forces direct and hidden, "4" and "5"
		// force non-direct and visible, and any other type keeps the flags as read.
		if (componentType.equals("3")) {
			isDirectComponent = true;
			isHiden=true;
		} else if (componentType.equals("4")) {
			isDirectComponent = false;
			isHiden=false;
		} else if (componentType.equals("5")) {
			isDirectComponent = false;
			isHiden=false;
		
		}
		longComponentName = getProperyValue(kLongComponentName);
		shortComponentName = getProperyValue(kSortComponentName);
		
		if (getProperyValue(kIcon).length() > 0) {
			String postFix = "";
			if (ApplicationPDB.widthIcon > 75) {
				postFix = "@2x";
			}
			iconPath = componentPath + "/" + getProperyValue(kIcon);
			if (getProperyValue(kIcon + "-" + pName).length() > 0) {
				iconPath = componentPath + "/"+ getProperyValue(kIcon + "-" + pName);
			}
			
			// prefer the high resolution icon, fall back to the plain one if it is missing
			if (postFix.length() > 0) {
				iconPath = iconPath.replace(".png", postFix + ".png");
				File f = new File(iconPath);
				if(!f.exists()){
					iconPath = iconPath.replace(postFix + ".png", ".png");
				}
			}
			Log.i("$$$$$$$$$$$$$$$$----------------------$$$$$$$$$$$$$$$$$$$",iconPath);
		}
		sectionGradientStart= getProperyValue(kSectionGradientStart);
		sectionGradientEnd= getProperyValue(kSectionGradientEnd);
		sectionTextColor=getProperyValue(kSectionTextColor);
		sectionOpenButton=getProperyValue(kSectionOpenButton);
		sectionCloseButton=getProperyValue(kSectionCloseButton);
		
	}

	public void removeComponent() {
		
	}

	/**
	 * Requires componentPropery to be set; an absent key gives "" rather than null, which lets
	 * callers use length() and equals() directly.
	 */
	protected String getProperyValue(String kField) {
		String out = "";
		if (componentPropery.containsKey(kField)) {
			out = componentPropery.getProperty(kField);
		}

		return out;
	}

	public void viewComponent(Activity basicActivity) {

	}
	public boolean isComponentLockedByVersion(DirectComponent mComponet){
		return false;
	}
	public boolean isComponentLockedByVersion(Component mComponet){
		return false;
	}
	/**
	 * A missing type key defaults to "4", so loadComponent in ComponentList builds such a
	 * component as an IndirectComponent.
	 */
	public static String getComponentType(Properties componentProperty){
		String type="4";
			if(componentProperty.containsKey("PDAV-ComponentType")){
				type=componentProperty.getProperty("PDAV-ComponentType");
			}
		return type;	
	}
}
