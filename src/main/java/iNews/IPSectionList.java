/*
 * Keeps the single shared set of sections, built on first use by scanning the component's articles
 * directory for subfolders holding an article.plist. setComponentUniqueID must be called first;
 * until then sharedSectionList returns null, and cleanup clears both so the next call rescans.
 * Articles whose effective date is known and has passed are grouped by short section name, and
 * no-expire ones go to the saved section. setMainObserver attaches one observer to the sections so
 * UI lists can refresh.
 */
package iNews;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import zalnorix.bll.ApplicationPDB;

public class IPSectionList {
	public static final String kSavedSectionShortName = "saved";
	private static IPSectionList sharedInstance = null;
	private static String componentUniqueID = null;
	
	private IPSectionListener mainObserver;
	/**
	 * Keyed by short section name; index-based lookups follow this table's enumeration order.
	 */
	private Dictionary<String, IPSection> sections = new Hashtable<String, IPSection>();
	
	private IPSectionList(String uniqueID) {
		// The directory comes from the static componentUniqueID set beforehand.
		String articlePath = ApplicationPDB.getComponenFilePath().getAbsolutePath() + "/" + componentUniqueID + "/articles"; 
		File articleDirectory = new File(articlePath);
		IPSection savedSection = new IPSection("Saved Articles", kSavedSectionShortName);
		for (File path: articleDirectory.listFiles()) {
			if (path.isDirectory()) {
				for (File articleFile: path.listFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							return name.equals("article.plist");
					    }
					})) {
					IPArticle article;
					article = new IPArticle(articleFile.getAbsolutePath());
					// Only articles whose effective date is known and has passed are loaded.
					// No-expire articles go to the saved section.
					if (article.getEffectiveDate() != null && article.getEffectiveDate().before(new Date())) {
						if (article.isNoExpire()) {
							savedSection.addArticle(article);
						} else {
							IPSection section = sections.get(article.getShortSectionName()); 
							if (section == null) {
								section = new IPSection(article.getSectionName(), article.getShortSectionName());
								sections.put(section.getShortName(), section);
							}
							section.addArticle(article);
						}
					}
				}
			}
		}
		// An empty saved section is left out; getSection("saved") creates it when first needed.
		if(savedSection.getTotalArticleCount() > 0)
			sections.put(kSavedSectionShortName, savedSection);
	}
	
	public static void setComponentUniqueID(String uniqueID) {
		componentUniqueID = uniqueID;
	}
	
	public static IPSectionList sharedSectionList() {
		if (sharedInstance == null && componentUniqueID != null) {
			sharedInstance = new IPSectionList(componentUniqueID);
		}
		return sharedInstance;
	}
	
	public static void cleanup() {
		sharedInstance = null;
		componentUniqueID = null;
	}
	
	public Dictionary<String, IPSection> getSections() {
		return sections;
	}
	
	public IPSection getSection(String shortName) {
		IPSection result = sections.get(shortName);
		// Only the saved section is created on demand; other unknown names give null.
		if (result == null && shortName.equals(kSavedSectionShortName)) {
			result = new IPSection("Saved Articles", kSavedSectionShortName);
			sections.put(kSavedSectionShortName, result);
			result.addObserver(mainObserver);
		}
		return result;
	}
	
	public IPSection getSection(IPArticle article) {
		Enumeration<IPSection> iter = sections.elements();
		while (iter.hasMoreElements()) {
			IPSection section = iter.nextElement();
			if(section.getIndexOfArticle(article) >= 0)
				return section;
		}
		return null;
	}
	
	public IPSection getSection(int index) {
		Enumeration<IPSection> iter = sections.elements();
		int i = 0;
		// Skips index elements, so index 0 returns the first enumerated section and an index past
		// the end returns null.
		while (iter.hasMoreElements() && i != index) {
			i++;
			iter.nextElement();
		}
		if (iter.hasMoreElements())
			return iter.nextElement();
		else
			return null;
	}
	
	public int getIndexForSection(IPSection section) {
		Enumeration<IPSection> iter = sections.elements();
		int i = 0;
		while (iter.hasMoreElements()) {
			// Compares by identity and walks the same enumeration as getSection(int), so the two
			// agree while the table is unchanged.
			if(iter.nextElement() == section)
				return i;
			i++;
		}
		return -1;
	}
	
	public void addSection(IPSection section) {
		sections.put(section.getShortName(), section);
		section.addObserver(mainObserver);
	}
	
	public void removeSection(IPSection section) {
		sections.remove(section.getShortName());
	}
	
	/**
	 * Sections added later through addSection or getSection("saved") get this observer there.
	 */
	public void setMainObserver(IPSectionListener obs) {
		mainObserver = obs;
		Enumeration<IPSection> iter = sections.elements();
		while (iter.hasMoreElements()) {
			IPSection section = iter.nextElement();
			section.addObserver(mainObserver);
		}
	}
}
