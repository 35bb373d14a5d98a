/*
 * Holds one named group of articles in a TreeSet ordered by IPArticle.compareTo, keeps a cached
 * read count, and notifies registered IPSectionListener observers after each add and each
 * successful remove. Index-based access follows that sorted order.
 */
package iNews;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public class IPSection implements Comparable {
	private String name;
	private String shortName;
	private SortedSet<IPArticle> articles;
	private Vector<IPSectionListener> observers;
	private int readArticleCount;
	
	public IPSection(String name, String shortName) {
		this.name = name;
		this.shortName = shortName;
		articles = new TreeSet<IPArticle>();
		observers = new Vector<IPSectionListener>();
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public String getName() {
		return name;
	}

	public int hash() {
		return (name+shortName).hashCode();
	}
	
	@Override
	public int compareTo(Object anOther) {
		IPSection other = (IPSection)anOther;
		int result = 0;
		// The saved section sorts after any other; the rest order by short name, then full name.
		if (shortName.equals("saved"))
			return 1;
		else if(other.shortName.equals("saved"))
			return -1;
		else {
			result = shortName.compareTo(other.shortName);
			if (result == 0)
			result = name.compareTo(other.name);
			return result;
		}
	}

	public boolean isEqual(IPSection other) {
		return compareTo(other) == 0;
	}
	
	public String description() {
		return shortName + " - " + name;
	}
	
	public int getTotalArticleCount() {
		return articles.size();
	}
	
	public int getReadArticleCount() {
		return readArticleCount;
	}
	
	public void addArticle(IPArticle article) {
		articles.add(article);
		// The read count is adjusted here but not when an article's flag changes later;
		// readArticleRecount rebuilds it.
		if (article.isRead()) {
			readArticleCount++;
		}
		notifyObservers();
	}
	
	public void removeArticle(IPArticle article) {
		if (articles.contains(article)) {
			boolean isRead = article.isRead();
			articles.remove(article);
			if (isRead)
				readArticleCount--;
			// An emptied section removes itself from the shared list before observers are told.
			if (getTotalArticleCount() == 0)
				IPSectionList.sharedSectionList().removeSection(this);
			notifyObservers();
		}
	}
	
	public void readArticleRecount() {
		readArticleCount = 0;
		for (IPArticle article: articles) {
			if (article.isRead()) {
				readArticleCount++;
			}
		}
	}
	
	public void notifyObservers() {
		for (IPSectionListener obs: observers) {
			obs.IPSectionChanged();
		}
	}
	
	public void addObserver(IPSectionListener obs) {
		if (!observers.contains(obs))
			observers.add(obs);
	}
	
	public void removeObserver(IPSectionListener obs) {
		observers.remove(obs);
	}
	
	public IPArticle getArticleAtIndex(int index) {
		// Throws ArrayIndexOutOfBoundsException when index is outside 0 to size minus 1.
		return (IPArticle) articles.toArray()[index];
	}
	
	public int getIndexOfArticle(IPArticle article) {
		Object[] articleArray = articles.toArray();
		for (int i = 0; i < articleArray.length; i++) {
			// Matching uses equals, so any article with the same identifier is found; -1 means
			// none.
			if (article.equals(articleArray[i])) {
				return i;
			}
		}
		return -1;
	}
}
