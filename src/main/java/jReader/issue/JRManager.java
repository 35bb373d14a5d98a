/*
 * Builds the issue list from the documents folder: each .xml file there is read as properties and
 * turned into an issue, and the list is sorted oldest first with the issue comparator. The second
 * method returns a fixed list of four sample issues, sorted the same way, without touching
 * storage.
 */
package jReader.issue;

import jReader.bll.Constants;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

public class JRManager {
	public static ArrayList<JRIssue> getAvalibleIssues(){
		File[] propertys = Constants.getDocumentsFolder().listFiles(new FileFilter(){
          public boolean accept(File pathname){
              return pathname.getPath().endsWith(".xml");
          }
        });
		// Stays null when the folder cannot be listed, so callers must handle a null list. An
		// empty folder gives an empty list.
		ArrayList<JRIssue> result = null;
		if (propertys != null) {
			result = new ArrayList<JRIssue>(propertys.length);
			for (File f : propertys) {
				// Each file's own properties supply the issue fields, which JRIssue reads under
				// keys such as uniqueid, date and downloadSize.
				Properties property = Constants.loadComponentProperty(f.getAbsolutePath());
				result.add(new JRIssue(property));
			}
			Collections.sort(result, JRIssue.COMPARATOR);
			return result;
		} 
		return result;
	}
	
	
	public static ArrayList<JRIssue> getAvalibleIssuesFict1(){
		ArrayList<JRIssue> result = new ArrayList<JRIssue>();
		// The pattern ends with a space, so each parsed string carries the trailing space too. A
		// failed parse falls back to the current time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss ");  
		Date date;
		try{
	        date = sdf.parse("2010-01-01 20:00:00 ");
		}catch(ParseException e){
			date = new Date();
			e.printStackTrace();
		}
		result.add( new JRIssue("22B2C8C8-3C17-41B5-839B-2F46209C4ADD",
				"Issue 25", 
				"New information on the reason and factors involved in the rising cost of health care.", 
				date,
				3218));
		try{
	        date = sdf.parse("2010-04-01 19:00:00 ");
		}catch(ParseException e){
			date = new Date();
			e.printStackTrace();
		}
			result.add( new JRIssue("77517C4F-E995-4CD6-BFFE-C312B8990B17",
				"Issue 26", 
				"Find out the latest on the new wave of standards in the medical community. " +
				"This is a really really long blurb. " +
				"Now is the time for all good men to come to the aid of the party. " +
				"Now is the time for all good men to come to the aid of the party.", 
				date,
				2758));
		
		try{
	        date = sdf.parse("2010-07-01 19:00:00 ");
		}catch(ParseException e){
			date = new Date();
			e.printStackTrace();
		}
			result.add(new JRIssue("A4D5C134-2BEF-4734-8C4C-86916557E5FA",
				"Issue 27", 
				"What you should know about the swine flu; new information and what physicians are learning.", 
				date,
				241));
			
		try{
	        date = sdf.parse("2010-11-01 20:00:00 ");
		}catch(ParseException e){
			date = new Date();
			e.printStackTrace();
		}
			result.add(new JRIssue("BAD1E8CD-13F1-4CFC-A346-88247D9C8BE5",
				"Vol. 143 / No. 6", 
				"Pharmacists&apos; attitudes about delivering the pandemic influenza vaccine.", 
				date,
				8228));
			
		// Sorting puts the list in date order whatever the insertion order was.
		Collections.sort(result, JRIssue.COMPARATOR);
		return result;
	}
}
