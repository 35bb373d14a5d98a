/*
 * Keeps the app-wide list of launcher components and their licenses, shared through the static
 * cList that getInstance(Context) creates. LoadCompotents builds the list from scratch. It copies
 * the components named in a resource array from assets and loads them as pre-installed, then loads
 * each entry of the component directory, then reads the license XML files.
 * UpdateInstalledComponents later brings the list in line with that directory: it drops entries
 * whose files are gone and adds new ".component" entries. The type read from each folder's
 * Info.xml picks DirectComponent or IndirectComponent, and the query methods filter by the hidden,
 * searchable, direct and pre-installed flags.
 */
package zalnorix.bll.lancher;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import zalnorix.bll.ApplicationPDB;
import zalnorix.cpha.activity.R;

public class ComponentList {
	public ArrayList<Component> listComponents = new ArrayList<Component>();
	public ArrayList<ComponetLicense> listComponentsLicenes = new ArrayList<ComponetLicense>();
	public boolean isChnged = false;
	public static ComponentList cList;
	public Context AppContext;
	public boolean loaded = false;

	public ComponentList() {

	}

	public ComponentList(Context context) {
		AppContext = context;
		isChnged = true;
	}
	public ComponentList(String uID, String path) {

	}

	/**
	 * Returns null until getInstance(Context) has created the shared list.
	 */
	public static synchronized ComponentList getInstance() {

		return cList;
	}

	public static synchronized ComponentList getInstance(Context context) {
		if (cList == null) {
			cList = new ComponentList(context);
		}
		return cList;
	}

	/**
	 * Leaves out direct and pre-installed components; isSystemHaveComponents is true only when at
	 * least one entry remains.
	 */
	public ArrayList<Component> getComponentsInstaled() {
		ArrayList<Component> instaledList = new ArrayList<Component>();
		for (Component c : listComponents) {
			if (c.isDirectComponent || c.isPreInstalled){
			continue;}
			instaledList.add(c);
		}
		return instaledList;
	}

	public boolean isSystemHaveComponents() {
		return getComponentsInstaled().size() > 0;
	}

	public void LoadDirectComponents(Context con) {
		AppContext = con;
		String[] directComponets = con.getResources().getStringArray(
				R.array.DirrectComponents);
		for (String directComponent : directComponets) {
			Log.i("directComponent:", "" + directComponent);
			// Each asset component is copied into the basic components path first, so its Info.xml
			// can be read from the file system below.
			ApplicationPDB.copyFromAssetsToFileSystem(directComponent);
			String componentPathDir = ApplicationPDB.GetBasicComponentsPath()
					+ "/" + directComponent;
			loadComponent(componentPathDir, directComponent, true);
		}

	}

	private void loadComponent(String componentPathDir, String directComponent,
			boolean isPreInstalled) {
		String PropertyPath = componentPathDir + "/Info.xml";
		// A folder without Info.xml, or one whose properties are empty or unreadable, is skipped
		// without any error.
		if (new File(PropertyPath).exists() == false)
			return;
		else {
			Properties Property = loadComponentProperty(PropertyPath);
			if (Property.size() <= 0)
				return;
			else {
				String ComponenTyp = Component.getComponentType(Property);
				Log.i("loadComponent:", "componentType:" + ComponenTyp + " n:"
						+ directComponent);
				// Only types "3" and "4" are added to the list; entries of any other type are
				// ignored.
				if (ComponenTyp.equals("3")) {
					Component directCom = DirectComponent
							.getDirectComponentCurrentType(directComponent,
									Property, componentPathDir, AppContext);
					listComponents.add(directCom);
				} else if (ComponenTyp.equals("4")) {
					IndirectComponent indirectCom = new IndirectComponent(
							Property, componentPathDir, isPreInstalled,
							AppContext);
					listComponents.add(indirectCom);
				}

			}

		}
	}

	public void LoadIndirectComponents() {
		File dir = ApplicationPDB.getComponenFilePath();
		if (dir.exists()) {
			String[] filelist = dir.list();
			for (String compponent : filelist) {
				String componentPathDir = dir + "/" + compponent;
				loadComponent(componentPathDir, compponent, false);
			}
		}
	}
	
	public void LoadComponentsLicenes() {
		File dir = new File(ApplicationPDB.getComponenLicenses());
		if (dir.exists()) {
			// The list is replaced only when the license directory exists, and only names
			// containing ".xml" are read as licenses.
			listComponentsLicenes=new ArrayList<ComponetLicense>();
			String[] filelist = dir.list();
			String compponent;
			for (String i : filelist) {
				if(i.contains(".xml")==false){continue;}
				compponent = i;
				ComponetLicense lc = new ComponetLicense(
						dir + "/" + compponent);
				listComponentsLicenes.add(lc);
			}
		}
	}

	public synchronized void UpdateInstalledComponents() {
		Log.i("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&","UpdateInstalledComponents()");
		File componentsFileList = ApplicationPDB.getComponenFilePath();
		removeUnExistComponentsFromList();
		if(componentsFileList.exists()){
		// Names without ".component" are skipped, and so are names whose id (the name minus
		// ".component") is already in the list, so repeated updates add each component once.
		for (String componenName : componentsFileList.list()) {
			if (!componenName.contains(".component")
					|| getComponet(componenName.replace(".component", "")) != null) {
				continue;
			}
			String componentPathDir = componentsFileList + "/" + componenName;
			loadComponent(componentPathDir, componenName, false);
		}
		if (listComponents != null) {
			// Type "5" entries, and type "3" entries that have a folder named after their UniqueID
			// in the component directory, are made visible.
			for (Component c : listComponents) {
				if(c.componentType.equals("5")||( c.componentType.equals("3") &&
						(new File(ApplicationPDB.getComponenFilePath().getAbsolutePath() + "/" + c.UniqueID).exists()==true))){
					c.isHiden=false;
				}
			}
		}
		}
		LoadComponentsLicenes();
	}

	public void removeUnExistComponentsFromList() {
		File componentsFileList = ApplicationPDB.getComponenFilePath();
		 ArrayList<Component> keptComponents=new ArrayList<Component>();
		 // If the component directory does not exist, the list is left unchanged rather than
		 // emptied.
		 if(componentsFileList.exists()==false){return;}
	
			for (Component component : listComponents) {
				// An entry with no type is dropped and pre-installed or direct entries are kept;
				// any other entry is kept only if some directory name, minus ".component", equals
				// its UniqueID.
				if(component.componentType==null){continue;}
				
				if(component.isPreInstalled ||component.isDirectComponent  ){
					keptComponents.add(component);continue;
				}
				for (String componenName : componentsFileList.list()) {
					if(component.UniqueID.equals(componenName.replace(".component", ""))){
					keptComponents.add(component);}
				}
				
				
			}
			listComponents=keptComponents;	
	}

	public void LoadCompotents(Context cont) {
		AppContext = cont;
		// The list is rebuilt from nothing: direct components come first, then the directory's
		// components in listing order.
		listComponents.clear();
		listComponents = new ArrayList<Component>();
		LoadDirectComponents(AppContext);
		LoadIndirectComponents();
		LoadComponentsLicenes();
		loaded = true;
	}

	public void UpdateComponents12() {
		listComponents.clear();
		LoadIndirectComponents();
	}

	public ComponetLicense getComponetLicense(String conponentID) {
		for (ComponetLicense lc : listComponentsLicenes) {
			if(lc.componentUniqueIdentifier.equals(conponentID)){return lc;}}
		return null;
	}

	public void removeComponet(String compUId) {
		for (Component c : listComponents) {
			if (c.UniqueID.equals(compUId)) {
				((IndirectComponent) c).removeComponent();
				// The entry stays in the list, but its id becomes "0", so lookups by the old id no
				// longer find it.
				c.UniqueID = "0";
			}
		}
	}

	public Component getComponet(String compUId) {
		for (Component c : listComponents) {
			if (c.UniqueID.equals(compUId)) {
				return c;
			}
		}

		return null;
	}

	public Component IsComponentInstall(String componentUId) {
		for (Component c : listComponents) {
			// Unlike getComponet, this treats hidden components as not installed.
			if (c.isHiden==true){continue;}
			if (c.UniqueID.equals(componentUId)) {
				return c;
			}
		}
		return null;
	}

	public ArrayList<Component> getVusibleComponent() {
		ArrayList<Component> VisibleComponents = new ArrayList<Component>();
		for (Component c : listComponents) {
			if (c.isHiden == false) {
				VisibleComponents.add(c);
			}
		}
		return VisibleComponents;
	}

	public ArrayList<Component> getSearchableComponets() {
		ArrayList<Component> searchableComponents = new ArrayList<Component>();
		if (listComponents != null) {
			for (Component c : listComponents) {
				if (c.flagSearchable == false || c.isHiden == true) {
					continue;
				}
				searchableComponents.add(c);
			}

		}
		return searchableComponents;
	}

	/**
	 * Returns an empty Properties when the file is missing or cannot be parsed; errors are only
	 * printed.
	 */
	public Properties loadComponentProperty(String pathToPropery) {
		Properties componentProperty = new Properties();
		try {
			if (new File(pathToPropery).exists()) {
				componentProperty.loadFromXML(new FileInputStream(pathToPropery));
			}
		} catch (InvalidPropertiesFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return componentProperty;
	}
}
