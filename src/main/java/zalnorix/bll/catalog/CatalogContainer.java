/*
 * Holds the catalog in memory as raw JSON arrays of categories, category groups and products, and
 * answers lookups and filters over them with linear scans. Most lookups catch JSONException, print
 * it and return whatever they had built, so a miss or a malformed entry gives an empty array, an
 * empty string or null rather than an exception. Purchase and auto-renew requests go through
 * Client and, like the login in AccountClass, hand the parsed reply to a caller's Handler from a
 * new thread. Static helpers build the login, error, success and web-content dialogs, and
 * CategoryAdapter shows a category JSON array in a list.
 */
package zalnorix.bll.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.activity.AccountCPHAActivity;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.Client;
import zalnorix.bll.NetProccess;
import zalnorix.bll.ResponseListener;
import zalnorix.cpha.activity.R;

public class CatalogContainer {
	public  String Name;
	public String Description;
	/**
	 * As read below, each category has id, name and an int browseable; each group has id, name and
	 * a categories array of ids; each product has id, pdav-uniqueid, icon and a categories array
	 * of ids.
	 */
	public JSONArray CategoryArray;
	public JSONArray CategoryGroupsArray;
	public JSONArray ProductsArray;
	
	public static CatalogContainer mInstance=null;
	
	/**
	 * Lazily creates the shared instance; the constructors are public, so other instances can
	 * exist beside it.
	 */
	public static synchronized CatalogContainer getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CatalogContainer();
        }
        
        return mInstance;
    }
	
	
	public CatalogContainer(){
	}
	
	public CatalogContainer(String Name, 
			                String Description, 
			                JSONArray CategoryArray,
			                JSONArray CategoryGroupsArray,
			                JSONArray ProductsArray)throws JSONException
	{
		// Keeps the arrays as given, without copying or checking them.
		this.Name=Name;
		this.Description=Description;
		this.CategoryArray=CategoryArray;
		this.CategoryGroupsArray=CategoryGroupsArray;
		this.ProductsArray=ProductsArray;
	}
	
	 public void GetListOfCategries()throws JSONException
	    {
	    	JSONObject json_Categories;
	    	 // Throws JSONException if any element of CategoryArray is not an object.
	    	 for(int i=0;i<CategoryArray.length();i++)
	         {
	            	json_Categories = CategoryArray.getJSONObject(i);
	            	
	            	JSONArray array_Categories = json_Categories.names();
	            	json_Categories.toJSONArray(array_Categories); 
	         }
	    }
	    
	    public void GetListOfProducts()throws JSONException
	    {
	    	JSONObject json_Chields;
	    	// Throws JSONException if any element of ProductsArray is not an object.
	    	for(int i=0;i<ProductsArray.length();i++)
            {
           	json_Chields = ProductsArray.getJSONObject(i);
           	
           	JSONArray Chiledslist = json_Chields.names();
           	json_Chields.toJSONArray(Chiledslist); 
            }
	    }
	    
	    public JSONArray getProductsCurrentID(String CategoryID)
	    {
	    	JSONObject product;
	    	// Collects every product whose categories array holds CategoryID, compared as strings;
	    	// the id All, which getCategories puts first, selects every product. Example: products
	    	// A with categories ["3","7"] and B with ["5"] give [A] for "3" and [A, B] for "All".
	    	// A product without a categories key ends the scan, returning the matches gathered so
	    	// far.
	    	JSONArray arrayprod= new JSONArray();
	    	try
	    	{
	    		for(int i=0;i<ProductsArray.length();i++)
	    		{
	    			product = ProductsArray.getJSONObject(i);
	    			
	    			if(CategoryID.equals("All"))
	    			{
	    				arrayprod.put(product);
	    			}
	    			
	    			JSONArray categoriProd = product.getJSONArray("categories");
	    			for(int k=0;k<categoriProd.length();k++)
	    			{
	    				if(categoriProd.getString(k).equals(CategoryID))
	    				{
	    					arrayprod.put(product);
	    					break;
	    				}
	    			}
	    		}
	    	}catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	    	return arrayprod;
	    }
	    
	    /**
	     * 
	     * @param Visible 0-не явный,1-явный
	     */
	    public JSONArray getCategories(int Visible)
	    {
	    	// The result starts with a built-in entry named All Titles with id All, then the
	    	// categories whose browseable equals Visible, then every group unfiltered. Example:
	    	// Visible 1 over categories with browseable 1 and 0 plus one group yields three
	    	// entries: All, the first category and the group.
	    	JSONArray arrayCateg= new JSONArray();
	    	try
	    	{
	    		try
	    		{
	    			JSONObject View_AllItems = new JSONObject();
		    		View_AllItems.put("name", "All Titles");
		    		View_AllItems.put("id", "All");
		    		arrayCateg.put(View_AllItems);
	    		}
	    		catch (Exception e) {
					e.printStackTrace();
				}
	    		
	    		if(CategoryArray!=null){
	    			for(int i=0;i<CategoryArray.length();i++)
	    			{
	    				JSONObject category = CategoryArray.getJSONObject(i);
	    				// getInt throws when browseable is missing, which ends both loops, so the
	    				// groups are then left out.
	    				if (category.getInt("browseable")==Visible)
	    				{
	    					arrayCateg.put(category);
	    				}
	    			}
	    		}
	    		
	    		if(CategoryGroupsArray!=null){
	    			for(int i=0;i<CategoryGroupsArray.length();i++)
	    			{
	    				JSONObject category = CategoryGroupsArray.getJSONObject(i);
	    				arrayCateg.put(category);
	    			}
	    		}
	    			
	    	}catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	    	return arrayCateg;
	    }
	    
	    /**
	     * Получает все категории в группе
	     */
	    public JSONArray getCategoriesByGroupID(JSONObject group)
	    {
	    	// Resolves each id in the group's categories array through getCategoryByID, keeping
	    	// hits in order and dropping misses; since that lookup also searches groups, an id
	    	// naming a group adds the group object. A group without a categories key gives an
	    	// empty array.
	    	JSONArray categories= new JSONArray();
	    	try
	    	{
	    		JSONArray catIdsArray=group.getJSONArray("categories");
	    		
	    		for(int i=0;i<catIdsArray.length();i++)
	    		{
	    			JSONObject cat = getCategoryByID(catIdsArray.getString(i));
	    			if(cat!=null)
	    				categories.put(cat);
	    		}
	    		
	    	} catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	    	return categories;
	    }
	    
	    /**
	     * возвращает категории по томному id, если browseable=1
	     */
	    public JSONArray getCategoriesByID(JSONArray categories_ID)
	    {
	    	// Resolves each id as getCategoriesByGroupID does but keeps only matches whose
	    	// browseable is 1; a null array gives an empty result. A matched group without
	    	// browseable makes getInt throw and ends the scan with what was collected.
	    	JSONArray categories = new JSONArray();
	    	if(categories_ID!=null)
	    		try
	    		{
	    			for(int i=0;i<categories_ID.length();i++)
	    			{
	    				JSONObject cat = getCategoryByID(categories_ID.getString(i));
	    				if(cat!=null && cat.getInt("browseable")==1)
	    					categories.put(cat);
	    			}
	    				
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    		}
	    	
	    	return categories;
	    }
	    
	    public String GetCategoryTitle(String CategoryID)
	    {
	    	// Gives the name of the category or group with this id, or an empty string when there
	    	// is none or it has no name.
	    	String CategoryTitle="";
	    	
	    	try
	    	{
	    		JSONObject category = getCategoryByID(CategoryID);
	    		
	    		if(category!=null && category.getString("id").equals(CategoryID))
	    		{
	    			CategoryTitle=category.getString("name");
	    		}
	    		
	    	}catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	    	return CategoryTitle;
	    }
	    
	    public JSONObject getProductByID(String ProductID)
	    {
	    	// Returns the first product whose id equals ProductID, or null when none matches; with
	    	// an empty ProductsArray the loop never runs, so the fresh empty object built here is
	    	// returned instead of null.
	    	JSONObject product= new JSONObject();
	    	try
	    	{
	    		for(int i=0;i<ProductsArray.length();i++)
	    		{
	    			product = ProductsArray.getJSONObject(i);
	    			
	    			if(product.getString("id").equals(ProductID))
	    			{
	    				return product;
	    			}
	    				
	    			product=null;
	    		}
	    		
	    		
	    	}catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	    	return product;
	    }
	    
	    public JSONObject getProductByUnikID(String uID)
	    {
	    	// Same search keyed on pdav-uniqueid, with the same empty-array result.
	    	JSONObject product= new JSONObject();
	    	try
	    	{
	    		for(int i=0;i<ProductsArray.length();i++)
	    		{
	    			product = ProductsArray.getJSONObject(i);
	    			
	    			if(product.getString("pdav-uniqueid").equals(uID))
	    			{
	    				return product;
	    			}
	    				
	    			product=null;
	    		}
	    		
	    		
	    	}catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	    	return product;
	    }
	    
	    
	    
	    public JSONObject getCategoryByID(String CategoryID)
	    {
	    	// Searches categories before groups, so a category wins when both share an id; returns
	    	// null when neither matches.
	    	JSONObject category=null;
	    	
	    	try
	    	{
	    		for(int i=0;i<CategoryArray.length();i++)
	    		{
	    			category = CategoryArray.getJSONObject(i);
	    			
	    			if(category.getString("id").equals(CategoryID))
	    				break;
	    				
	    			// Clearing each round leaves null after the loop when nothing matched, and
	    			// that null is what starts the group search; the break keeps the matching
	    			// category.
	    			category=null;
	    		}
	    		
	    		if(category==null)
				{
					for(int i=0;i<CategoryGroupsArray.length();i++)
					{
						category=CategoryGroupsArray.getJSONObject(i);
						if(category.getString("id").equals(CategoryID))
						{
							return category;
						}
						category=null;
					}
				}
	    		
	    	}catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	    	return category;
	    }
	    
	    public void buyProduct(final String productID,final Handler getHandlerReponse)
		{
			// Sends the purchase request; the reply is parsed by NetProccess.GetJsonRezault on a
			// new thread and sent to the Handler as a Message with the JSON in obj and arg1 left
			// at 0, which IsSucuses can test.
			Client.sendRequest(NetProccess.BuyProduct(productID), new ResponseListener() {
				@Override
					public void onResponseReceived(final HttpResponse response) {
					new Thread(new Runnable() {
						@Override
						public void run() {
								JSONObject buyResault = NetProccess.GetJsonRezault(response);
								Message msg = new Message();
								msg.obj = buyResault;
								getHandlerReponse.sendMessage(msg);
						}
					}).start();
				}
			});
		}
	    
	    public void autrenewSetProduct(final String productID,final boolean autorenew,final Handler getHandlerReponse)
		{
			// Same flow as buyProduct, sending the product id together with the autorenew flag;
			// the Handler gets the parsed reply in obj.
			Client.sendRequest(NetProccess.Auto_renewProduct(productID, autorenew), new ResponseListener() {
				@Override
					public void onResponseReceived(final HttpResponse response) {
					new Thread(new Runnable() {
						@Override
						public void run() {
								JSONObject autorenewResault = NetProccess.GetJsonRezault(response);
								Message msg = new Message();
								msg.obj = autorenewResault;
								getHandlerReponse.sendMessage(msg);
						}
					}).start();
				}
			});
		}
	    
	    public static void buyProductBySerial(final String productSerial,final Handler getHandlerReponse)
		{
			// Static form of the purchase flow keyed by a serial instead of a product id; reply
			// handling matches buyProduct.
			Client.sendRequest(NetProccess.BuyProductbySerial(productSerial), new ResponseListener() {
				@Override
					public void onResponseReceived(final HttpResponse response) {
					new Thread(new Runnable() {
						@Override
						public void run() {
								JSONObject buyResault = NetProccess.GetJsonRezault(response);
								Message msg = new Message();
								msg.obj = buyResault;
								getHandlerReponse.sendMessage(msg);
						}
					}).start();
				}
			});
		}
	    
	    
	    public void GetProductsImages()throws JSONException
	    {
	    	JSONObject product;
	    	// Downloads each product's icon URL in turn on the calling thread, so the call blocks
	    	// for every download, then decodes the body as a Drawable and stores it on the product
	    	// under iconFilePath. A JSONException, such as a product without icon, escapes to the
	    	// caller and stops the loop.
	    	for(int i=0;i<ProductsArray.length();i++)
            {
           	product = ProductsArray.getJSONObject(i);
           	InputStream is = null;
            try {
                is=fetch(product.getString("icon"));
               
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
           	
            Drawable image = Drawable.createFromStream(is, "src");
         	product.put("iconFilePath", image);
            }
	    }
	    private static InputStream fetch(String urlString) throws MalformedURLException, IOException {
			// Uses a new DefaultHttpClient per call and returns the body stream still open, so
			// closing it is left to the caller.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlString);
			HttpResponse response = httpClient.execute(request);
			return response.getEntity().getContent();
		}
	    public String saveIcon(URL url, File path, String fileName){

	        // Streams the GET body from url into fileName under path in 1024-byte chunks and
	        // returns the written file's path, or an empty string if opening, connecting or
	        // writing throws; an existing file of that name is overwritten.
	        String retPath = "";

	        try {
	            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	            urlConnection.setRequestMethod("GET");
	            urlConnection.setDoOutput(false);
	            urlConnection.connect();
	            File file = new File(path, fileName);
	            file.createNewFile();
	            FileOutputStream fileOutput = new FileOutputStream(file);
	            InputStream inputStream = urlConnection.getInputStream();

	            int downloadedSize = 0;
	            byte[] buffer = new byte[1024];
	            int bufferLength = 0;

	            while ( (bufferLength = inputStream.read(buffer) ) > 0 ) {
	                fileOutput.write(buffer, 0, bufferLength);
	                downloadedSize += bufferLength;
	            }

	            fileOutput.close();

	            retPath = file.getPath();

	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        
	        

	        return retPath;
	    }
	public static void hideVirtualKayBord(View v,Context mContext)
	{
		// mContext must be an Activity or the cast throws ClassCastException; HIDE_NOT_ALWAYS
		// leaves open a keyboard the user opened explicitly.
		InputMethodManager in = (InputMethodManager) ((Activity) mContext).getSystemService(Activity.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Вылинает окно для аутентификации
	 * @param handlergetResponse
	 */
	public static void showAuthenticateWindow(final Context mContext,String email,final Handler handlergetResponse,final ProgressDialog dialogProgress)
	{
		// Builds a login dialog with the login field prefilled from email. A submit with both
		// fields filled starts AccountClass.getAuthentication with the caller's handler, closes
		// the dialog and then shows dialogProgress. The create-account button opens
		// AccountCPHAActivity and sends an empty message to the same handler; its arg1 is 0 and
		// obj null, so by arg1 alone it looks like a failed login.
		final Dialog dialogBox = new Dialog(mContext);
		dialogBox.setContentView(R.layout.login_view);
		dialogBox.setTitle(ApplicationPDB.getApplicationName()+" Account");
	    
	    final Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
    	
    	final EditText login = (EditText) dialogBox.findViewById(R.id.loginView_EditText_Login);
    	final EditText password = (EditText) dialogBox.findViewById(R.id.loginView_EditText_Password);
	    
    	login.setHint("E-Mail Address");
    	// email must not be null, since length() is called on it.
    	login.setText(email.length()>0?email:"");
    	
    	password.setHint("Password");
    	
    	
		Button button = (Button) dialogBox.findViewById(R.id.loginView_Buttonlogin);
    	final Context context=mContext;
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				CatalogContainer.hideVirtualKayBord(v,context);
				
				String loginText=login.getText().toString();
				String passwordText=password.getText().toString();
	    		
				 // With any field empty nothing is sent; only the first empty field, login before
				 // password, shakes.
				 if(loginText.length()==0 || passwordText.length()==0)
				 {
					 if(loginText.length()==0)
					 {
						 login.startAnimation(shake);
					 }
					 else if(passwordText.length()==0)
					 {
						 password.startAnimation(shake);
					 }
				 }
				 else if(loginText.length()!=0 && passwordText.length()!=0)
				 {
					 AccountClass.getInstance().getAuthentication(loginText, passwordText,handlergetResponse);
					 
					 dialogBox.dismiss();
					 dialogProgress.show();
				 } 
			}

		});
		
		final Context Parentc=mContext;
		Button buttonCreateAccount = (Button) dialogBox.findViewById(R.id.loginView_ButtonNeedAccount);
		buttonCreateAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Parentc,AccountCPHAActivity.class);
				Parentc.startActivity(intent);
				handlergetResponse.sendEmptyMessage(0);
				dialogBox.dismiss();
			}
		});
		
		dialogBox.show();
		dialogBox.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}
	public static void showErrorWindow(String msg,Context mContext)
	{
		 // Shows a plain error alert whose Close button only dismisses it.
		 AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext)
         .setMessage(msg).setTitle("Error");
         alertBuilder.setNegativeButton("Close", null);

         AlertDialog errorAlert = alertBuilder.create();
         errorAlert.show();
	}
	
	public static void  showErrorWithRetryWindow(String msg,Context mContext,final Handler callBackHandler)
	{
		 AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext)
         .setMessage(msg).setTitle("Error");
		 
        // Retry sends an empty message to callBackHandler when it is not null, then closes; Close
        // only dismisses without notifying anyone.
        alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				if(callBackHandler!=null)
 				callBackHandler.sendEmptyMessage(0);
 				dialog.dismiss();
 			}
 		});

         alertBuilder.setNegativeButton("Close", null);

         AlertDialog errorAlert = alertBuilder.create();
         errorAlert.show();
	}
	
	public static void  showErrorWindow(String title,String msg,Context mContext,final Handler callbackHandler)
	{
		 // An empty title falls back to Error, and title itself must not be null; Close always
		 // sends an empty message, so callbackHandler must not be null.
		 AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext)
         .setMessage(msg).setTitle(title.length()>0?title:"Error");
		 
        alertBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callbackHandler.sendEmptyMessage(0);
				dialog.dismiss();
			}
		});

         AlertDialog errorAlert = alertBuilder.create();
         errorAlert.show();
	}
	
	public static void  showErrorAuthenTokenExpired(String title,String msg,Context mContext,final Handler callbackHandler)
	{
		 // Same as the callback error window but with an Ok button; callbackHandler must not be
		 // null here either.
		 AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext)
         .setMessage(msg).setTitle(title.length()>0?title:"Error");
		 
        alertBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callbackHandler.sendEmptyMessage(0);
				dialog.dismiss();
			}
		});

         AlertDialog errorAlert = alertBuilder.create();
         errorAlert.show();
	}
	
	public static void showSucesesBay(Context mContext,final Handler callbackHandler)
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext).setMessage("Would you like to enter another key?").setTitle("Activation Successful");
		
		// Yes sends an empty message to callbackHandler before closing; No only closes, so the
		// handler hears only about Yes.
		alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callbackHandler.sendEmptyMessage(0);
				dialog.dismiss();
			}
		});
		alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog successAlert = alertBuilder.create();
		successAlert.show();
		
		
	}
	
	public static void ShowContentInDialogBox(String urlContent,String title,Context mContext)
	{
		// Shows urlContent loaded in a WebView inside a cancelable dialog under the given title.
		final Dialog dialogBox = new Dialog(mContext);
		dialogBox.setContentView(R.layout.web_view_custom_dialog);
		dialogBox.setTitle(title);
		dialogBox.setCancelable(true);
		
		WebView descriptionView = (WebView) dialogBox.findViewById(R.id.webViewCustomDealog);
		descriptionView.loadUrl(urlContent);
		
		final Button ok = (Button)dialogBox.findViewById(R.id.ButtonCustomDialogOk);
		// The OK button takes no space. The dialog closes through the custom
		// close button, or through Back since it is cancelable.
		ok.setVisibility(View.GONE);
		
		
		Button customCloseButton = (Button)dialogBox.findViewById(R.id.customCloseButton);
		customCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBox.dismiss();
			}
		});

		dialogBox.show();
		
	}
	
	
	public static boolean IsSucuses(JSONObject respose)
	{
		try {
			// True only when success is present and reads as the int 1; getInt also accepts
			// numeric strings, so "1" passes too, while null, a missing key or a non-numeric value
			// gives false.
			if (respose!=null && respose.has("success") && respose.getInt("success")==1)
			{
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static String getErrorMessageOfBay(JSONObject error)
	{
		String typeError= "";
		String ErrorDescription="";
		// Reads type, details and description in that order inside one try, so a missing type or
		// details leaves the description empty. Example: type card-declined with description
		// Declined but no details returns an empty string. A null error throws
		// NullPointerException.
		try {
			typeError=error.getString("type");
			error.getString("details");
			ErrorDescription=error.getString("description");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Of all the types, only an expired token changes state: it clears the shared token in
		// AccountClass.
		if(typeError.equals("authen-token-expired"))
		{
			AccountClass.getInstance().authen_token="";
		}
		else if(typeError.equals("authen-token-expired"))
		{
			
		}
		else if(typeError.equals("card-expired"))
		{
			
		}
		else if(typeError.equals("card-declined"))
		{
			
		}
		else if(typeError.equals("invalid-serial-number-token"))
		{
			
		}
		else if(typeError.equals("unknown-product"))
		{
			
		}
		else if(typeError.equals("system"))
		{
			
		}
		return ErrorDescription;
	}
	
	/**
	 * Lists a JSONArray of category or group objects, one black text row per entry showing its
	 * name.
	 */
	public static class CategoryAdapter extends BaseAdapter{
		JSONArray CategorisJson;
		private LayoutInflater mInflater;

		public CategoryAdapter(Context context, JSONArray arrayJson) {
			this.mInflater = LayoutInflater.from(context);

			CategorisJson = arrayJson;
		}
		
		@Override
		public int getCount() {
			return CategorisJson.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject item=null;
			
			try {
				item=CategorisJson.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return item;
		}
		
		/**
		 * Gives the id at position, or an empty string when the entry or its id is missing.
		 */
		public String getCategoryId(int position) {
			String item="";
			
			try {
				 item=CategorisJson.getJSONObject(position).getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			// The list position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			JSONObject item=null;
			try {
				 item=CategorisJson.getJSONObject(position);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// Rows are reused through convertView with a ViewHolder tag, so findViewById runs once
			// per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_category_text, null);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.textCategory);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				holder.text.setTextColor(Color.BLACK);
				holder.text.setText(item.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		
		
		/**
		 * Created along with the adapter, so it runs on the Looper of the thread that built the
		 * adapter. On a message it stores msg.obj under the key icon of the item at position
		 * msg.arg1, replacing what was there; returning false lets Handler.handleMessage run as
		 * well.
		 */
		public Handler handlerGetImage = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				JSONObject product=(JSONObject)CategoryAdapter.this.getItem(msg.arg1);
				try {
					product.put("icon", msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		
		static class ViewHolder {
			TextView text;
			}
		}
	
	}
