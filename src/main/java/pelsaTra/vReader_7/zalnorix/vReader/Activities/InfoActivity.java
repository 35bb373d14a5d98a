/*
 * Shows the book's disclaimer, license or about text in a web view with a white background and the
 * view's own standard font. The 'Options' intent extra chooses the text, and the same string
 * becomes the window title.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import pelsaTra.vReader_7.iface.vReader.Book;
import pelsaTra.vReader_7.iface.vReader.vReaderApp;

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
		
		Book book = vReaderApp.getInstance().getBook();
		// A missing or unmatched option leaves text null, which string concatenation renders as
		// 'null' in the page.
		String text = null;
		if ("Disclaimer".equals(opt)) {
			text = book.GetDisclaimerText();
		}
		else if ("License".equals(opt)) {
			text = book.GetLicenseText();
		}
		else if ("About".equals(opt)) {
			text = book.GetAboutText();
		}
		
		setTitle(opt);
		
		WebView wb = (WebView) findViewById(R.id.Webview01_Info);
		String fontName = wb.getSettings().getStandardFontFamily();
		wb.loadData("<html><head>\n<style type=\"text/css\">body{background-color:white;font-family:" + fontName + ";}</style></head><body>" + text + "</body></html>", "text/html", "ISO-8859-1");
	}
}
