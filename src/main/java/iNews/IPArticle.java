/*
 * Wraps one article folder on disk. The constructor derives the folder, HTML path and identifier
 * from an article.plist path, converts the plist to article.xml if needed, and loads that file as
 * Properties. Getters read flags, titles and dates from those properties, and the two setters
 * change a flag and immediately rewrite article.xml. Identity is the folder's last path segment,
 * while compareTo gives the display order used by the sorted article sets in IPSection.
 */
package iNews;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import zalnorix.bll.netUpdate.UpdateMenager;

public class IPArticle implements Comparable {
	public static final String kFlagIsRead = "is-read";
	public static final String kSectionName = "section-name";
	public static final String kShortSection = "short-section";
	public static final String kFlagUrgent = "is-urgent";
	public static final String kFlagImportant = "is-important";
	public static final String kTitle = "title";
	public static final String kExpirationDate = "expiration-date";
	public static final String kEffectiveDate = "effective-date";
	public static final String kFlagNoExpire = "no-expire";
	
	/**
	 * The trailing space in the pattern matches the space that replaces the Z of stored timestamps
	 * in the date getters.
	 */
	private static final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

	private String folder;
	private String articlePath;
	private String identifier;
	private Properties articleData;

	public IPArticle(String path) {
		// strip the trailing "/article.plist" to get the article folder
		folder = path.substring(0, path.length() - 14);
		articlePath = folder + "/article.html";
		String[] parse = folder.split("/");
		identifier = parse[parse.length - 1];
		if (!new File(folder + "/article.xml").exists()) {
			UpdateMenager.convertFromPlistToProperty(folder, "article");
		}
		articleData = new Properties();

		// Load failures are only printed, which leaves articleData empty so the getters return
		// null or false.
		try {
			articleData.loadFromXML(new FileInputStream(folder
					+ "/article.xml"));
		} catch (InvalidPropertiesFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public String getDescription() {
		return getTitle() + " (" + getShortSectionName() + " - " + getIdentifier() + ")";
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getArticlePath() {
		return articlePath;
	}

	public String getFolder() {
		return folder;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (other.getClass() != IPArticle.class)
			return false;
		final IPArticle theOther = (IPArticle) other;
		boolean isEqual = true;
		// Articles are equal when their folder names match, whatever their properties hold.
		isEqual = identifier.equals(theOther.identifier);
		return isEqual;
	}

	/**
	 * Returns null when the value is missing or does not match the pattern.
	 */
	public Date getEffectiveDate() {
		Date ret = null;
		try {
			// A stored value of the form yyyy-MM-ddTHH:mm:ssZ has its T and Z turned into spaces
			// to fit the formatter; a missing value becomes an empty string, which fails to parse
			// and yields null.
			ret = formatter.parse(articleData
					.getProperty(kEffectiveDate, "").replace('T',' ').replace('Z',' '));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public Date getExpirationDate() {
		Date ret = null;
		try {
			ret = formatter.parse(articleData
					.getProperty(kExpirationDate, "").replace('T',' ').replace('Z',' '));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public String getTitle() {
		return articleData.getProperty(kTitle);
	}

	public boolean isImportant() {
		// Boolean(String) is true only for "true", ignoring case, so a missing flag reads as
		// false.
		return new Boolean(articleData
				.getProperty(kFlagImportant));
	}

	public boolean isUrgent() {
		return new Boolean(articleData.getProperty(kFlagUrgent));
	}

	public String getShortSectionName() {
		return articleData.getProperty(kShortSection);
	}

	public String getSectionName() {
		String ret = articleData.getProperty(kSectionName); 
		return ret == null ? "default" : ret;
	}

	public boolean isNoExpire() {
		return new Boolean(articleData.getProperty(kFlagNoExpire));
	}

	private void saveData() {
		try {
			// Writes every property back, so the file reflects all current values, not just the
			// changed flag.
			articleData.storeToXML(new FileOutputStream(folder + "/article.xml"),null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setIsNoExpire(boolean noExpire) {
		// Stored as the text "true" or "false" so the Boolean getters read it back.
		articleData.put(kFlagNoExpire, new Boolean(noExpire).toString());
		saveData();
	}

	public boolean isRead() {
		return new Boolean(articleData.getProperty(kFlagIsRead));
	}

	public void setIsRead(boolean isRead) {
		articleData.put(kFlagIsRead, new Boolean(isRead).toString());
		saveData();
	}

	@Override
	public int compareTo(Object anOther) {
		IPArticle other = (IPArticle) anOther;
		int result = 0;
		// Important articles compare greater, so they come after others in ascending sets. At
		// equal importance, other is compared to this, so newer effective dates come first; ties
		// then put urgent after non-urgent, then order by title.
		if (this.isImportant() && !other.isImportant()) {
			result = 1;
		} else if (!this.isImportant() && other.isImportant()) {
			result = -1;
		} else {
			result = other.getEffectiveDate().compareTo(this.getEffectiveDate());
			if (result == 0) {
				if (this.isUrgent() && !other.isUrgent())
					result = 1;
				else if (!this.isUrgent() && other.isUrgent())
					result = -1;
				else
					result = this.getTitle().compareTo(other.getTitle());
			}
		}
		return result;
	}
}
