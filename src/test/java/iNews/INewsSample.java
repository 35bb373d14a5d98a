/*
 * Writes sample news articles. Each article gets a folder of its own, named by a number, holding
 * article.plist with its metadata and article.html with its title as a heading.
 */
package iNews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a small news component's articles: two sections, three articles in effect and one not
 * yet in effect.
 */
public class INewsSample {
	/**
	 * The tests use this as the component folder's name and as the component's unique id.
	 */
	public static final String UNIQUE_ID = "NEWS-FEED-1";

	public static void writeArticles(File articles) throws IOException {
		// Only Beta (102) is already read, and Delta (104) only takes effect in 2099. So World
		// News has 2 articles in effect with 1 unread, and Health has 1 in effect, unread.
		writeArticle(new File(articles, "101"), "Alpha", "World News", "world", "2010-05-03T14:00:00Z", false, false);
		writeArticle(new File(articles, "102"), "Beta", "World News", "world", "2010-05-04T14:00:00Z", true, false);
		writeArticle(new File(articles, "103"), "Gamma", "Health", "health", "2010-05-05T09:00:00Z", false, false);
		writeArticle(new File(articles, "104"), "Delta", "Health", "health", "2099-01-01T09:00:00Z", false, false);
	}

	public static void writeArticle(File folder, String title, String section, String shortSection, String effective,
			boolean isRead, boolean noExpire) throws IOException {
		folder.mkdirs();
		// A null effective date leaves the key out altogether. Every article expires in 2098. The
		// booleans become the <true/> or <false/> tags through string concatenation of their
		// values.
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
				+ "<key>title</key><string>" + title + "</string>"
				+ "<key>section-name</key><string>" + section + "</string>"
				+ "<key>short-section</key><string>" + shortSection + "</string>"
				+ (effective == null ? "" : "<key>effective-date</key><string>" + effective + "</string>")
				+ "<key>expiration-date</key><string>2098-01-01T00:00:00Z</string>"
				+ "<key>is-read</key><" + isRead + "/><key>is-urgent</key><false/><key>is-important</key><false/>"
				+ "<key>no-expire</key><" + noExpire + "/></dict></plist>\n";
		write(new File(folder, "article.plist"), plist);
		// The heading holds the same title as the plist.
		write(new File(folder, "article.html"), "<html><body><h1>" + title + "</h1></body></html>");
	}

	private static void write(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
	}
}
