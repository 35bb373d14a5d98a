/*
 * Shows one product from the shared catalog: its name, its icon loaded through ImageLoader, and
 * its description page in a WebView. When CatalogContainer.mInstance is null, for example after a
 * failed load cleared it, the activity opens the catalog screen and finishes instead. The product
 * is looked up by the ProductID extra, and showDetailOnClick passes the same ID on to
 * DetailBayActivity.
 */
package zalnorix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.ImageLoader;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.cpha.activity.R;

public class ProductDetailActivity extends BaseLancherActivity  {

	JSONObject product = null;
	Context mContext = this;
	

	
	/**
	 * Sets the inherited mContext; the field declared in this class is initialized separately and
	 * is the one onCreate reads.
	 */
	public ProductDetailActivity(){
		super.mContext = this;
	    currentClass = ProductDetailActivity.class;
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_detail);
        // The extras are expected to hold the ProductID used in the lookup below.
        Bundle b = getIntent().getExtras();
        // With no shared catalog there is nothing to look up, so the user is sent to the catalog
        // screen and this activity finishes.
        if (CatalogContainer.mInstance == null) {
		 	Intent intent = new Intent(mContext,CatalogView.class);
    	    startActivity(intent);
    	    finish();       	
        }
        else {
        	product = CatalogContainer.mInstance.getProductByID(b.getString("ProductID"));
    	    WebView descriptionView = (WebView) findViewById(R.id.webViewDescription); 
    	    // The views are filled only when the catalog has a category array; otherwise the
    	    // screen stays blank.
    	    if(CatalogContainer.mInstance.CategoryArray!=null) {
			    try {
			    	TextView textProductName = (TextView) findViewById(R.id.textProductName);
			    	textProductName.setText(product.getString("name"));
	
			    	ImageView iconProducr = (ImageView) findViewById(R.id.iconProducr);
			    	ImageLoader imageLoader = new ImageLoader(this);
		            iconProducr.setTag(product.getString("icon")); 
		            imageLoader.DisplayImage(product.getString("icon"), this, iconProducr);
	
		            String url = product.getString("description");
		            // A description path starting with "/netupdate3/" is prefixed with the server
		            // domain. Example: "/netupdate3/p.html" becomes the domain followed by
		            // "/netupdate3/p.html". Any other value is loaded as given.
		            if(url.startsWith("/netupdate3/"))
		            	url = ApplicationPDB.getSeverDomain() + url;
		            // JavaScript must be enabled for the javascript: URL that MyWebViewClient
		            // loads after each page.
		            descriptionView.getSettings().setJavaScriptEnabled(true);
		            descriptionView.setWebViewClient(new MyWebViewClient());
		       	 	descriptionView.loadUrl(url);
		   		
			      } catch (JSONException e) {
			    	  e.printStackTrace();
			      }
		   	 }
        }
	 }
	        	 
    // Hides the last paragraph of the description when it is a "Please note" block
    private class MyWebViewClient extends WebViewClient {
        /**
         * Runs after each page load. The script takes the last <p> element and hides it only when
         * its HTML contains the bold "Please note:" marker.
         */
        public void onPageFinished(WebView view, String url)
        {
        	view.loadUrl("javascript:(function() {"
                    + "  var count=document.getElementsByTagName('p').length; var element1=document.getElementsByTagName('p')[count-1]; if(element1.innerHTML.indexOf('<b>Please note:</b>')>-1){ "
                    + " element1.style.display='none'; }})()");
         }
    }
    
	/**
	 * Opens DetailBayActivity for the same product, then finishes this activity so it is not left
	 * on the back stack.
	 */
	public void showDetailOnClick(View view)
	{			
		Intent intent = new Intent(this,DetailBayActivity.class);
	    try {
			intent.putExtra("ProductID", product.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    startActivity(intent);
		// Called right after startActivity so the fade and hold animations apply to that
		// transition.
		overridePendingTransition(R.anim.fade, R.anim.hold);
	    finish();
	}
}
