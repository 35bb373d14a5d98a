/*
 * Renders a rich-text document as one generated HTML page in the activity's WebView, with
 * collapsible sections, pinch-driven font scaling and in-app link handling. setDocumentContent
 * reads the current navigation entry and picks the sections to show: by the summed algorithm score
 * for end pages, only the first for step pages, and all of them otherwise. It then builds CSS, a
 * small script and the section markup, rewrites links and image ids, and loads the result. The
 * page and the Java code talk through URLs: link taps and togglebars: reach DocumentWebViewClient,
 * while the touch listener calls the page's setFontSize. The fontSize field is shared by the
 * stylesheet and the zoom gesture, so a committed zoom also sizes the next rebuilt page.
 */
package pelsaTra.vReader.Activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Vector;

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.NavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.PersistentState;
import pelsaTra.iface.vReader.RichtextDocument;
import pelsaTra.vReader.pelsaTra_2;
import pelsaTra.vReader.vreader;

import zalnorix.cpha.activity.R;

public class DocumentMegaHTMLActivity extends DocumentActivity {
	private LinearLayout customTitle;
	
	/**
	 * Body text size in CSS pixels. The zoom gesture commits a new value here, clamped to the
	 * range 8 to 30, and setDocumentContent writes it into the stylesheet.
	 */
	private float fontSize = 14;
	
	/**
	 * Intercepts every URL the page tries to load and always returns true, so the WebView never
	 * navigates on its own. http and https pages are loaded explicitly instead.
	 */
	private class DocumentWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// togglebars: is the URL that the page's toggleBars() script assigns when a section
	    	// body is tapped.
	    	if (url.equals("togglebars:")) {
	    		hideBars();
	    	} else {
	    		Log.v("shouldOverrideUrlLoading", url);
	    		if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("http:") || url.startsWith("https:")) {
	    			if (url.startsWith("tel:")) {
	    				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	    				startActivity(intent);
	    			} else if (url.startsWith("mailto:")) {
	    				Intent i = new Intent();
	    				// Mail links open a fixed compose activity with the address after mailto:
	    				// as the recipient. startActivity throws if that activity is not
	    				// installed.
	    				i.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
	    				i.putExtra(Intent.EXTRA_EMAIL, new String[]{ url.replace("mailto:", "")});
	    				startActivity(i);
	    			} else if (url.startsWith("http:") || url.startsWith("https:")) {
	    				view.loadUrl(url); // we support external links.
	    			}
	    		} else {
		    		// Any other URL is taken as an internal link of the form id#anchor. For
		    		// example, "1234#top" opens document 1234 at anchor top, and "1234" opens it
		    		// with an empty anchor. A non-numeric id throws, and the tap is then ignored.
		    		try {
		    			DocumentId documentId = new DocumentId(Integer.parseInt(url.split("#")[0]));
		    			String anchor = (url.split("#").length > 1) ? new String( url.split("#")[1]) : "";
			    		pelsaTra_2.getInstance().launchDocumentWithId(documentId,anchor,NavigationStack.GetInstance().Current());
		    		} catch (Exception e) {
		    		}
	    		}
	    	}
	    	return true;
	    }
	}
		
	// width attribute that limits an image wider than the screen.
	private String extraScale(String path) {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
	    display.getMetrics(dm);

		// Screen width in density-independent pixels, which is what CSS px means under a
		// device-width viewport. For example, 1080 px at density 3 gives 360.
		int width = (int) (dm.widthPixels / dm.density);
		
	    BitmapFactory.Options opts = new BitmapFactory.Options();
	    // Only the bounds are decoded, so no pixels are allocated. A 500-wide image on that screen
	    // gets width="360px". If the file cannot be decoded, outWidth is -1 and no attribute is
	    // added.
	    opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts); 
	    if (opts.outWidth > width)
	    	return " width=\"" + width + "px\"";
	    return "";
	}

	/**
	 * Rebuilds the whole page from the current navigation entry. The steps must run in this order:
	 * section selection sets section_ and the reduced numSections that the HTML loop relies on.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void setDocumentContent() {
		webview_.setWebViewClient(new DocumentWebViewClient());

		// Consuming long presses keeps the WebView's default long-press handling from starting.
		webview_.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
            	return true;
            }
        });
		
		// pinch-to-zoom changes the font size.
		webview_.setOnTouchListener(new View.OnTouchListener() {
	        // ifZooming is true while two fingers are actively scaling. secondZooming stays true
	        // from the second finger going down until the last finger lifts, so one gesture starts
	        // at most one zoom.
	        boolean ifZooming = false;
	        boolean secondZooming = false;
	        float oldDist = 0, newDist, scale, lastFontSize;
	        float tmpFontSize = 8.0f;
	        private float spacing(MotionEvent event) {
	            float x = event.getX(0) - event.getX(1);
	            float y = event.getY(0) - event.getY(1);
	            return FloatMath.sqrt(x * x + y * y);
	        }
	        private PointF mid = new PointF();
	        private void midPoint(PointF point, MotionEvent event) {
	            float x = event.getX(0) + event.getX(1);
	            float y = event.getY(0) + event.getY(1);
	            point.set(x / 2, y / 2);
	            Log.i("mid point","point.x:" + point.x + " point.y:" + point.y);
	        }
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // Cases that are not handled return false, so the WebView still scrolls and
	            // receives taps.
	            switch (event.getAction() & MotionEvent.ACTION_MASK) {
	            case MotionEvent.ACTION_UP:
	                // The final lift after a two-finger gesture is consumed, so it is not treated
	                // as a tap on the page.
	                if (secondZooming) {
	                    secondZooming = false;
	                    ifZooming = false;
	                    return true;
	                }
	                secondZooming = false;
	                ifZooming = false;
	                break;
	            case MotionEvent.ACTION_POINTER_UP:
	                if (ifZooming) {
	                	// Lifting one of the two fingers commits the previewed size, so the next
	                	// gesture scales from it.
	                	fontSize = tmpFontSize;
	                    ifZooming = false;
	                    return true;
	                }
	                break;
	            case MotionEvent.ACTION_MOVE:
	                if (ifZooming) {
	                	newDist = spacing(event);
	                    if (newDist > 10) {
		                	// Scale is measured against the spacing at gesture start and applied
		                	// to the committed fontSize, not compounded per move. For example, 14
		                	// with the fingers going from 100 to 150 px apart gives 21.
		                	scale = newDist / oldDist;
		                	
		                	tmpFontSize = fontSize;
		                	
		                	tmpFontSize = fontSize * scale;
		                	if (tmpFontSize < 8.0f)
		                		tmpFontSize = 8.0f;
		                	else if (tmpFontSize > 30.0f)
		                		tmpFontSize = 30.0f;
		                	
		                	// The page script runs only when the size moves more than one pixel
		                	// from the last value sent, which limits JavaScript calls during a
		                	// move.
		                	if (Math.abs(tmpFontSize - lastFontSize) > 1.0f) {
		                		lastFontSize = tmpFontSize;
		                		
		                		String js = "javascript:setFontSize(" + (int)tmpFontSize + ")"; 
		                    	 webview_.loadUrl(js); 
		                	}
	                	}
	                    return true;
	                }
	                break;
	            // A zoom starts only if the two fingers are more than 10 px apart, which also
	            // keeps the later division by oldDist away from tiny values.
	            case MotionEvent.ACTION_POINTER_DOWN:
	                if (!secondZooming) {
	                    secondZooming = true;
	                    oldDist = spacing(event);
	                    if (oldDist > 10) {
	                        midPoint(mid, event);
	                        lastFontSize = fontSize;
	                        tmpFontSize = fontSize;
	                        ifZooming = true;
	                        return true;
	                    }
	                }
	                break;
	            }
	            return false;
	        }
	    });
		
		WebSettings webSettings = webview_.getSettings();
		// JavaScript is needed for the section toggles, the togglebars: link and the setFontSize
		// calls.
		webSettings.setJavaScriptEnabled(true);

		
		// 1. Filter the document according to sections and score, if necessary.
		// 2. Set the page correctly

		canonicalSectionList_ = new Vector<Integer>();
		
		// canonicalSectionList_ maps each displayed position to a section number of the document.
		// section_ is a position in that list, not a section number.
		NavigationStack navStack = NavigationStack.GetInstance();
		DocumentNavigationEntry entry = (DocumentNavigationEntry) navStack.Current();
		DocumentId document_id = entry.document_id_;
		
		document_ = new RichtextDocument(document_id);
		RichtextDocument rd = (RichtextDocument) document_;
		if (!document_.isValid()) {
			PersistentState.Clear(vreader.SuccessfulNavigationFlag);
		}
	
		int numSections = rd.numSections();

		document_.calcRefCount();
		
		boolean showSpecificSection = false;
		
		// choose sections...
		if (document_id.GetType() == DocumentId.DocumentType.dtAlgorithmEnd) {
			// sum up the scores
			score_ = 0;
			// Walks the stack backwards from the current entry, adding the score of each algorithm
			// step or end entry until it reaches the algorithm's start entry. SetCurrent moves the
			// stack's cursor, so the cursor is restored afterwards.
			int realCurrent = navStack.GetCurrent();
			for (int current = realCurrent; current >= 0; current--) {
				navStack.SetCurrent(current);
				NavigationEntry ne = navStack.Current();
				if (ne.getType() == NavigationEntry.EntryType.etDocument) {
					DocumentNavigationEntry dne = (DocumentNavigationEntry) ne;
					DocumentId docid = dne.document_id_;
					DocumentId.DocumentType doctype = docid.GetType();
					if (doctype == DocumentId.DocumentType.dtAlgorithmStep || doctype == DocumentId.DocumentType.dtAlgorithmEnd) {
						score_ += ((DocumentNavigationEntry.AlgorithmDocumentNavigationEntry) dne).score_;
					} else if (doctype == DocumentId.DocumentType.dtAlgorithmStart) {
						break;
					}
				}
			}
			navStack.SetCurrent(realCurrent);
			
			// choose sections that are suitable for this score.
			for (int i = 0; i < numSections; i++) {
				// Keeps each section whose optional bounds contain the score. For example, score 7
				// with section 1 limited to 0..5 and section 2 to 6..10 keeps unlimited section 0
				// and section 2, giving the list [0, 2] and section_ 1.
				RichtextDocument.SectionMinMaxData smmd = rd.minMaxForSection(i);
				boolean good_section = true;
				if (smmd.min_valid && score_ < smmd.min) good_section = false;
				if (smmd.max_valid && score_ > smmd.max) good_section = false;
				
				if (good_section) {
					if (smmd.min_valid || smmd.max_valid) // a section with score limits becomes the current one.
						section_ = canonicalSectionList_.size();
					canonicalSectionList_.add(i);
				}
			}
			// A score outside every section's limits keeps all the sections, in order.
			if (canonicalSectionList_.isEmpty())
				for (int i = 0; i < numSections; i++)
					canonicalSectionList_.add(i);
		} else if (document_id.GetType() == DocumentId.DocumentType.dtAlgorithmStep) {
			// there should only be one section...
			section_ = 0;
			// Step pages show only the document's first section.
			canonicalSectionList_.add(0);
		} else {
			// show all sections.
			for (int i = 0; i < numSections; i++) {
				canonicalSectionList_.add(i);
			}
			
			DocumentNavigationEntry.RichtextDocumentNavigationEntry entry2 = (DocumentNavigationEntry.RichtextDocumentNavigationEntry) navStack.Current();
			
			// A stored section past the end is reset to 0 and written back to the stack, so later
			// reads of the entry agree.
			if (entry2.section_ > numSections - 1) {
				entry2.section_ = 0;
				navStack.Replace(entry2); // just blithely fix it.
			}
			section_ = entry2.section_;

		}
		// From here on, numSections counts displayed sections, and loop indices are positions in
		// canonicalSectionList_.
		numSections = canonicalSectionList_.size();

		// choose title.
		RelativeLayout SectionsLayout = (RelativeLayout) findViewById(R.id.CustomRelativeView01_Document);
		ImageView prevButton = (ImageView) findViewById(R.id.ImageButton03_Document);
		ImageView nextButton = (ImageView) findViewById(R.id.ImageButton04_Document);
		
		// no sections!
		
		prevButton.setVisibility(View.INVISIBLE);
		// Sections are rendered inside the page, so the native previous/next buttons and the
		// section bar are hidden.
		nextButton.setVisibility(View.INVISIBLE);
		SectionsLayout.setVisibility(View.GONE);
		
		setTitle(document_.title());

		String topColour = pelsaTra_2.getInstance().component.sectionGradientStart;
		String bottomColour = pelsaTra_2.getInstance().component.sectionGradientEnd;
		String textColour = pelsaTra_2.getInstance().component.sectionTextColor;
		String openButtonName = pelsaTra_2.getInstance().component.sectionOpenButton;
		String closeButtonName = pelsaTra_2.getInstance().component.sectionCloseButton;

		String bundlePath = "file:///android_res/drawable/";
		String openButtonString   = bundlePath + openButtonName + ".png";
		String closeButtonString   = bundlePath + closeButtonName + ".png";
		
		// Header background is a vertical WebKit gradient between the component's configured
		// colours.
		String bg = "-webkit-gradient(linear, left top, left bottom, from(" + topColour + "), to(" + bottomColour + "))";
		
		StringBuilder html = new StringBuilder(); // used for the return result
		html.append("<html><head>\n<style type=\"text/css\">");

		html.append(".vr2hi{background-color:#ffff80;}\n");   // hi refers to "highlight" with this style.
		
		html.append("ul{padding-left:0.5em;margin-left:1em;}\n");
		html.append("ol{padding-left:0.5em;margin-left:1em;}\n");

        // note, lower-alpha = lower-latin on WebKit, while upper-alpha does seem to work as normal.
        html.append("ol {list-style-type:decimal;}\n");
        html.append("ol ol {list-style-type:lower-latin;}\n");
        html.append("ol ol ol {list-style-type:lower-roman;}\n");		

		// Sizes follow fontSize, with tfoot and h1 at ratios 12/14 and 18/14. setFontSize in the
		// script repeats these ratios so a live zoom keeps the proportions; 14 gives 12 and 18.
		html.append("body{margin:0;padding:0;background-color:white;font-family:Helvetica;font-size:" + (int) fontSize + "px;-webkit-hyphens:auto;-webkit-text-size-adjust: none;}\n");
		
		html.append("table {font-family:Helvetica;font-size:" + (int) fontSize + "px;-webkit-text-size-adjust: none;border:1px solid black;border-collapse:collapse;}\n");
		html.append("tfoot {font-family:Helvetica;font-size:" + (int) (12.0 / 14.0 * fontSize) + "px;-webkit-text-size-adjust: none;}\n");
		html.append("td{border:0;border-left:1px solid #ccc; padding-left: 2px;padding-right: 2px;}\n");

		html.append("tr{vertical-align:top;}\n");
		html.append("tbody tr:nth-child(odd){background:#eee;}\n");
		html.append("tbody tr:nth-child(even){background:#fff;}\n");

		html.append("thead td{border-bottom: 1px solid black;border-left: 1px solid black;}\n");
		html.append("td:nth-child(1){border-left: 0;}\n");
		
		html.append("h1 {padding-top:11px;padding-bottom:11px; padding-left:8px; padding-right:8px; font-family: Helvetica; font-size:" + (int) (18.0 / 14.0 * fontSize) + "px; margin:0; border-top:1px solid rgb(222,222,222); border-bottom:1px solid rgb(112,112,112); }\n");
		
		html.append("h2 {font-family:Helvetica;font-size:14px;display:inline;}\n");
		
		html.append("</style>\n <script type=\"text/javascript\">\n");
		// vr2x(n) toggles the section body vr2s<n> and swaps the header icon vr2i<n> between the
		// open and close images. The loop below generates these ids with the same n.
		html.append("function vr2x(n) {consumeClick(); var e = document.getElementById(\"vr2s\"+n); var t = document.getElementById(\"vr2t\"+n); var i = document.getElementById(\"vr2i\"+n); if (e.style.display == \"none\") { e.style.display = \"block\"; i.src=\"" + closeButtonString + "\"} else { e.style.display = \"none\"; i.src=\"" + openButtonString + "\"} } function toggleBars(){document.location=\"togglebars:\"}\n");
		html.append("function setFontSize(size){var body = document.getElementsByTagName('body')[0];body.style.fontSize= size+'px'; var tables = document.getElementsByTagName('table'); for (var i = 0; i < tables.length; i++){tables[i].style.fontSize = size+'px';} var tfoots = document.getElementsByTagName('tfoot'); for (var i = 0; i < tfoots.length; i++){tfoots[i].style.fontSize = (size*12.0/14.0)+'px';}  var h1s = document.getElementsByTagName('h1'); for (var i = 0; i < h1s.length; i++){h1s[i].style.fontSize = (size*18.0/14.0)+'px';}}\n");
		// consumeClick stops a click from bubbling up to the section body's toggleBars handler.
		// Header toggles and every rewritten link call it first.
		html.append("function consumeClick(){var evt = window.event;evt.cancelBubble = true; if (evt.stopPropagation) evt.stopPropagation();}\n");
		
		html.append("</script>\n<meta name=\"viewport\" content=\"width=device-width\"/></head><body>");
		
		// if there's only one section with the right title, leave out the section header.
		StringBuilder str = new StringBuilder();
		boolean doHeaders = true;
		
		// A single section whose title is empty or equals the document title gets no header.
		if (numSections == 1) {
			String sectionTitle = rd.titleForSection(canonicalSectionList_.get(0));
			if (sectionTitle.length() == 0 || sectionTitle.equals(document_.title())) doHeaders = false;
		}
		
		for(int section = 0; section < numSections; section++) {
			String sect  = rd.section(canonicalSectionList_.get(section)); 
			
	        String display;
	        String buttonPath; 
	        
 			if (showSpecificSection) {
	        	if (section == section_) {
	        		display = "block";
	    			buttonPath = closeButtonString;
	        	} else {
	        		display = "none";
					buttonPath = openButtonString;
	        	}
			} else {
				// Each section starts expanded or collapsed according to the document's own flag
				// for it.
				if (rd.sectionIsInitiallyExpanded(canonicalSectionList_.get(section))) {
					display = "block";
					buttonPath = closeButtonString;
				} else {
					display = "none";
					buttonPath = openButtonString;
				}
			}
	
			if (doHeaders) {
				String title = rd.titleForSection(canonicalSectionList_.get(section));
		
				if (title.length() == 0) title = "&nbsp;"; // must not be blank, apparently.
				// A lone section's header is plain, without the vr2x handler or the toggle icon.
				if (numSections ==1) {
					str.append("<h1 id=\"vr2t"+section+"\" style=\"position:relative;background:" + bg + "; color:" + textColour + ";\" >"+title+"</h1>");	
				} else {
					str.append("<h1 id=\"vr2t"+section+"\" style=\"position:relative;background:" + bg + "; color:" + textColour + ";\" onclick=\"javascript:vr2x(" + section + ");\"><div style=\"padding-right:20px;\">"+title+"</div><img id = \"vr2i"+section+"\" style=\"position:absolute;right:4px;top:16px;height:12px;\" src=\""+buttonPath+"\"/></h1>");
				}
			} else {
				// Without a header there is no control to expand the body, so it is always shown.
				display = "block";
			}
			
			// Taps in a section body toggle the bottom bar through the togglebars: URL.
			str.append("<div style=\"margin:0;padding:0;padding-left:8px;padding-right:8px;display:"+display+"\" id=\"vr2s"+section+"\" onclick=\"javascript:toggleBars();\">"+sect);
			
			str.append("</div>");
		}
		
		html.append(str.toString());
		
		html.append("</body></html>");
		
		String htmlString = html.toString();

		if (document_.documentId().GetType() == DocumentId.DocumentType.dtAlgorithmEnd) {
			// Replaces every literal <score /> tag in the content with the summed score.
			htmlString = htmlString.replace("<score />", Integer.toString(score_)); // for "your score is: " (language independent).
		}
		// Removes both line breaks of a pair separated by a blank line, not just one of them.
		htmlString =  htmlString.replace("<br>\n\n<br>", ""); // collapse

		// forward links
		htmlString = htmlString.replace("<a href=\"", "<a onclick=\"javascript:consumeClick();\" href=\"");
		
		// webview doesn't know how to deal with img links internal to files, 
		// so we correct them.
		// it's tricky since we need to know what the path is!
		String imgStrings[] = htmlString.split("<img src=\"");
		
		// Each piece after the first begins with an img src value, which must be a decimal image
		// id; parseInt throws on anything else. For ids whose top byte is the image type, dir is
		// bits 6 to 19 and file is bits 0 to 5. For example, low bits 0x1C5 give dir 7 and file 5,
		// which yields /images/00007/05.
		for (int i = 1; i < imgStrings.length; i++) {
			String[] number = imgStrings[i].split("\"");
			int imageId = Integer.parseInt(number[0]);
			
			if ((imageId >> 24) == DocumentId.DocumentType.dtImage.i) {
				int dir = (imageId & 0xFFFC0) >> 6;
				int file = imageId & 0x3F;
				
				// replace rewrites every occurrence of this id in one pass, so a repeated id is
				// already rewritten when a later piece reaches it.
				String path = "file://" + pelsaTra_2.getInstance().component.componentPath + String.format("/images/%05x/%02x", dir, file);

				// with hi-res images, limit the width to the screen.
				htmlString = htmlString.replace("<img src=\"" + imageId + "\"", "<img src=\"" + path + "\"" + ((pelsaTra_2.getInstance().component.isHiResImages) ? extraScale(path.substring(7)) : ""));  // 7 = len("file://")
			}
		}
		
		webview_.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
		
	}

	// toggles the bottom bar.
	protected void hideBars() {
		View BottomLayout = (View) findViewById(R.id.TableLayout01_Document);
		// The bar toggles between VISIBLE and GONE. An INVISIBLE bar counts as hidden and becomes
		// visible.
		boolean doHide = false;
		
		if (BottomLayout.getVisibility() == View.VISIBLE)
			doHide = true;
		
		if (doHide) {
			BottomLayout.setVisibility(View.GONE);
		} else {
			BottomLayout.setVisibility(View.VISIBLE);
		}
	}
}
