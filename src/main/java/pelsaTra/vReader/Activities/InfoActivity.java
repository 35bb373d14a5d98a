/*
 * Shows the disclaimer, license or about text chosen by the Options extra of the starting intent,
 * with the option string as the title. The text is wrapped in minimal HTML on a white background,
 * in the WebView's standard font family, and loaded as ISO-8859-1.
 */
package pelsaTra.vReader.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import pelsaTra.iface.vReader.Book;

import zalnorix.cpha.activity.R;

public class InfoActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoactivity);
		
		String opt = null;

		Bundle extras = getIntent().getExtras(); 
        if (extras != null) {
        	opt = extras.getString("Options"); 
        }
		
        Book book = new Book();
        
        String text = null;
        
        // Option names must match exactly, including case.
        if (opt.equals("Disclaimer"))
        	text = book.disclaimerText();
        else if (opt.equals("License"))
        	text = book.licenseText();
        else if (opt.equals("About"))
        	text = book.aboutText();
	   
	    setTitle(opt);
	    	    
	    WebView wb = (WebView) findViewById(R.id.Webview01_Info);	

	    String fontName = wb.getSettings().getStandardFontFamily();
	    wb.loadData("<html><head>\n<style type=\"text/css\">body{background-color:white;font-family:" + fontName + ";}</style></head><body>" + text + "</body></html>", "text/html", "ISO-8859-1"); 
	}
}
