/*
 * Represents a component that hosts and launches other components. It reads bundle-style keys and
 * a version from a Properties set. The static factory picks a subclass by component name so that
 * the right reader or news screen runs a child. Child components reach it through their target ID
 * and call runChaildComponent or runChaildComponentSourchRezalt, which do nothing here and are
 * replaced in subclasses.
 */
package zalnorix.bll.lancher;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.Properties;

import pelsaTra.vReader.vReaderSearchResult;

import zalnorix.bll.ApplicationPDB;

public class DirectComponent extends Component{

	
		protected String developmentRegion="";
		protected String executable;
	    protected String identifier;
		protected String dictionaryVersion;
		protected String packageType;
		protected String signature; 
		public String componentVersion;

		/**
		 * Keys looked up in componentPropery; the version key gives componentVersion, which
		 * indirect components compare their minimum against.
		 */
		String kComponentVersion="PDAV-ComponentVersion";
		String kDevelopmentRegion="CFBundleDevelopmentRegion";
		String kExecutable="CFBundleExecutable";
		String kIdentifier="CFBundleIdentifier";
		String kDictionaryVersion="CFBundleInfoDictionaryVersion";
		String kPackageType="CFBundlePackageType";
		String kSignature="CFBundleSignature";
		
		public   DirectComponent(Context context) {
			  super(context);
		}
		public   DirectComponent(Properties componentPro,String ComponentPath,Context context)
		{
			super(context);
			this.componentPropery=componentPro;
			this.isLicenseAgree=true;
			this.isPreInstalled=true;
			this.componentPath=ComponentPath;
			this.isDirectComponent=true;
			
			super.getBasicComponentProperty();
			getDirectComponentProperty();
			
			// Base properties load first, then the direct keys. After that, the component is
			// unhidden if a folder named by its UniqueID exists under the component file path.
			String homeFile=ApplicationPDB.getComponenFilePath().getAbsolutePath()+"/"+UniqueID;
			File componetFile=new File(homeFile);
			if(componetFile.exists())
			{
				isHiden=false;
			}
			
		}
		
		/**
		 * Names are matched exactly and case-sensitively; any name other than the four listed
		 * yields a plain DirectComponent, whose run methods do nothing.
		 */
		static public DirectComponent getDirectComponentCurrentType(String componentName,Properties componentPro,String ComponentPath,Context context)
		{
			if(componentName.equals("vReader"))
			{
				return new PelsaTra(componentPro,ComponentPath,context) ;
			}
			else if(componentName.equals("jReader"))
			{
				return new jReaderComponent(componentPro,ComponentPath,context);
			}
			else if(componentName.equals("iNews"))
			{
			
				return new iNewsComponent(componentPro,ComponentPath,context);
			}
			else if(componentName.equals("vReader_7"))
			{
				return new pelsaTra_7(componentPro,ComponentPath,context) ;
			}
			else
			{
				return new DirectComponent(componentPro,ComponentPath,context) ;
			}
		}



		private  void getDirectComponentProperty()
		{
			// With an empty property set nothing is read and every field keeps its initial value.
			if( componentPropery.size() >0 )
			{
				    developmentRegion=getProperyValue( kDevelopmentRegion );
					executable=getProperyValue( kExecutable );
				    identifier=getProperyValue( kIdentifier );
					dictionaryVersion=getProperyValue( kDictionaryVersion );
					packageType=getProperyValue( kPackageType );
					signature=getProperyValue( kSignature );
					componentVersion=getProperyValue(kComponentVersion);
					// An empty version becomes "0", so a child requiring a minimum of, say, 2 is
					// locked against this host.
					if (componentVersion.length()==0)
					{
						componentVersion="0";
					}
					if(componentName.equals("vReader"))
					{
						// parseInt needs a plain decimal string such as "7"; the vReader host's
						// version is also stored globally through ApplicationPDB.
						ApplicationPDB.SetVReaderVersion( Integer.parseInt(componentVersion));
					}	
			}	
		 			
		}
		
		public void  runChaildComponent (Component chaildComponent, Activity parentActivity)
		{
			
		}
		
		public void  runChaildComponentSourchRezalt (Component chaildComponent, Activity parentActivity,vReaderSearchResult rezalt)
		{
			
		}
		
		
		
		


}
