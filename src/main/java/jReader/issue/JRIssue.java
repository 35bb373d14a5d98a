/*
 * Models one issue, built either from explicit values or from a properties map, and derives the
 * locations of its cover image and its properties file from its uid. The static comparator orders
 * issues by date, and the manager uses it to sort its lists.
 */
package jReader.issue;

import jReader.bll.Constants;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;

public class JRIssue {

	public static Comparator<JRIssue> COMPARATOR = new Comparator<JRIssue>(){
		  public int compare(JRIssue object1, JRIssue object2){
			  // Returns -1 when the first issue is earlier and 1 otherwise, so a sort is ascending
			  // by date. Both dates must be non-null.
			  return object1.getDate().getTime()-object2.getDate().getTime()<0?-1:1;
	      }
	};

	private String uniqueid;
	private String title;
	private String description;
	private Date date;
	private int downloadSize;
	private Properties issuePropery;
	
	public JRIssue(String uniqueid, 
			String title, 
			String description, 
			Date date,
			int downloadSize){
		this.uniqueid = uniqueid;
		this.title = title;
		this.description = description;
		this.date = date;
		this.downloadSize = downloadSize;
	}
	
	public JRIssue(Properties issuePropery){
		this.issuePropery = issuePropery;
		this.uniqueid = issuePropery.getProperty("uniqueid");
		this.title = issuePropery.getProperty("title");
		this.description = issuePropery.getProperty("blurb");
		this.date = getDatefromProperty(issuePropery.getProperty("date"));
		// The size may be stored with a fraction, and the cast truncates it, so "3218.9" becomes
		// 3218. A missing key makes parseFloat throw.
		this.downloadSize = (int)Float.parseFloat(issuePropery.getProperty("downloadSize"));
	}
	
	public Date getDatefromProperty(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");  
		Date d;
		try{
	        d = sdf.parse(date);
		}catch(ParseException e){
			// An unparseable timestamp falls back to the current time instead of failing the
			// construction.
			d = new Date();
			e.printStackTrace();
		}
		return d;
	}
	
	public String getUniqueid() {
		return uniqueid;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public Date getDate() {
		return date;
	}
	
	public int getDownloadSize() {
		return downloadSize;
	}
	
	public File getCover(){
		return new File(Constants.getDocumentsFolder().getPath()+"/"+uniqueid+".png");
	}
	
	public String getPathToProperty(){
		return Constants.getDocumentsFolder().getPath()+"/"+uniqueid+".xml";
	}
}
