/*
 * Static, process-wide helper that the rest of the app reaches through class fields and methods
 * rather than instances. It lazily reads branding, server and path strings from resources via
 * mContext and builds storage paths under the internal files dir and external storage. It keeps
 * the first-load, update-call and last-server-date flags in a SharedPreferences file named after
 * the brand. It runs connectivity and hello checks on background threads that report back through
 * Handler messages, and copies bundled assets into internal storage once. It also chains the
 * first-run dialogs, from welcome to terms of service to the optional login prompt. mContext must
 * be set before any call, and initApplicationInformation must run before the preference writers,
 * since it sets the preferences file name they use.
 */
package zalnorix.bll;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import zalnorix.activity.AccountCPHAActivity;
import zalnorix.activity.BaseLancherActivity;
import zalnorix.activity.BaseLancherListActivity;
import zalnorix.bll.netUpdate.UpdateMenager;
import zalnorix.bll.netUpdate.Updater;
import zalnorix.cpha.activity.R;

public class ApplicationPDB {
	
	/**
	 * Built once by getComponenFilePath and then reused, so the components directory keeps the
	 * brand path it had on first use.
	 */
	private static File internalStorageComponents;
	/**
	 * Holds the computed device identifier; an empty value means getSubscriptionId has not
	 * computed it yet in this process.
	 */
	private static String	DeviceId				= "";
	/**
	 * Written from the background thread in IsEvalibleInterNetConnection.
	 */
	public static boolean internetAvaleble = true;
	public static boolean applicationFirstLoad = true;
	/**
	 * Loaded from preferences in initApplicationInformation; when true, sendHelloRequest reports
	 * success without contacting the server.
	 */
	public static boolean applicationUpdateWasCall = false;
	private static int	vReaderVersion			= 8;
	
	private static String DeviceSoftwareVersion = "";
	/**
	 * Set to the brand name plus "_Preferences" by initApplicationInformation; every preference
	 * read and write in this class opens the file with this name.
	 */
	public static String SHARE_PPREFERENSE_NAME =	"";
	/**
	 * Must be set before any getter is used; the dialog and hello handlers also cast it to
	 * Activity or pass it to isActivityRunning.
	 */
	public static Context mContext;
	private static ImageLoader imageLoaderClass;
	private static String brandName = "";
	private static String app_name = "";
	public static float windowScale;
	public static int widthIcon;
	public static Date serverDate;
	public static boolean isSLSConnection = false;
	public static boolean allowAccountInSystem = false;
	public static int libTextColor = 0xFFFFFF;
	private static String profileName = "";
	private static String serverDomain = "";
	private static String serverHost = "";
	
	/**
	 * The Handler(Callback) constructor binds to the Looper of the thread that initializes this
	 * class, so the class must first be touched on a thread with a Looper, normally the main
	 * thread.
	 */
	public static Handler handlerUpdateHelloSend = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// arg1 of 1 means the hello succeeded or was already done and is persisted as true;
			// any other value persists false, so the next sendHelloRequest tries the network
			// again.
			if(msg.arg1 == 1) {
				ApplicationPDB.setUpdateWasCall((Activity) ApplicationPDB.mContext, true);
			} else {
				ApplicationPDB.setUpdateWasCall((Activity) ApplicationPDB.mContext, false);
			}		
			return false;
		}
	});
	
	/**
	 * ErrorID is a direct index into the application_errors array, so a value outside the array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String getError(int ErrorID) {
		String[] errorsArray = mContext.getResources().getStringArray(R.array.application_errors);
		return errorsArray[ErrorID];
	}
	
	public static String getApplicationBrendName() {
		// Reads the resource only while the cached value is empty, so later calls skip the
		// resource lookup.
		if(brandName.length() == 0) {
			brandName = mContext.getString(R.string.Brand_Name);
		}		
		return brandName;
	}
	
	public static String getSeverHost() {
		if(serverHost.length() == 0) {
			serverHost = mContext.getString(R.string.ServerHost);
		}		
		return serverHost;
	}
	
	public static String getSeverDomain() {
		if(serverDomain.length() == 0) {
			serverDomain = mContext.getString(R.string.ServerDomain);
		}		
		return serverDomain;
	}
	
	public static String getServiceEmail(){
		return mContext.getString(R.string.serviceEmail);
	}
	
	public static String getApplicationName() {
		if(app_name.length() == 0) {
			app_name = mContext.getString(R.string.app_name);
		}
		return app_name;
	}
	
	public static String getCatalogHost() {
		// With host H and profile P this yields "H/catalog/P"; getUpdaterHost follows the same
		// pattern with "/server/".
		return getSeverHost() + "/catalog/" + getProfileName();
	}
	
	public static String getUpdaterHost() {
		return getSeverHost() + "/server/" + getProfileName();
	}
	
	public static String getProfileName() {
		if(profileName.length() == 0) {
			profileName = mContext.getString(R.string.serverProfileName);
		}
		
		return profileName;
	}
	
	public static String getTestSeverHost() {
		return mContext.getString(R.string.testConnectToServerHost);
	}

	public static String getPropertFileName() {
		return mContext.getString(R.string.ProperyFileName);
	}
	
	public static String getComponenLicenses() {
		return getInternalStorageAbsolutePath() + "/" + mContext.getString(R.string.LicensesPath);
	}
	
	public static String getInternalStorageAbsolutePath() {
		return mContext.getFilesDir().getAbsolutePath();
	}

	public static String getNetUpdateVersion() {
		return mContext.getResources().getString(R.string.NETUPDATE_VERSION);
	}
	
	
	/**
	 * Return path to installed components
	 */
	public static File getComponenFilePath() {
		// Built on the first call only, so the external storage directory is created at most once
		// through this path.
		if(internalStorageComponents == null) {
			internalStorageComponents = new File(getSDCardAbsolutePath() + "/" + mContext.getString(R.string.ComponentsPath)); 
		}
		return internalStorageComponents;
	}
	
	/**
	 * Get path to storage in SD card 
	 */
	public static String getSDCardAbsolutePath() {
		// For brand X this gives the external storage root followed by "/zalnoRix/.X/", with a
		// trailing slash.
		String pathToStorage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zalnoRix/." + getApplicationBrendName() + "/";
		if(!new File(pathToStorage).exists()) {
			// mkdirs also creates the zalnoRix parent on a first run.
			new File(pathToStorage).mkdirs();
		}
		
		return pathToStorage;
	}
	
	/**
	 * The path to basic local components of our application 
	 */
	public static String GetBasicComponentsPath() {
		return ApplicationPDB.getInternalStorageAbsolutePath()+ "/basicComponents"; 
	}
	
	/**
	 * The path to basic local files of our application 
	 */
	public static String GetBasicFilesPath() {
		return ApplicationPDB.getInternalStorageAbsolutePath() + "/files"; 
	}
	
	/**
	 * URL of the local terms of service page
	 */
	public static String getPathToTermOfService(){
		return "file://" + GetBasicFilesPath() + "/tos.html";
	}
	
	public static String getPathToWhatNew(){
		return "file://" + GetBasicFilesPath() + "/whatsnew.html";
	}
	
	/**
	 * Test or components exists
	 * @param context
	 * @return true if any basic component is missing
	 */
	public static boolean IsFirstLoad(Context context) {
		// Returns true as soon as one listed component directory is missing; an empty
		// DirrectComponents array gives false.
		String[] componentsName = context.getResources().getStringArray(R.array.DirrectComponents);
		for (String componentName : componentsName) {
			if(!new File(ApplicationPDB.GetBasicComponentsPath() + "/" + componentName).exists()) {
				return true;
			}
		}
		return false;
	}
	
	public static File getCacheSDStorageAbsolutePath() {
		return new File(ApplicationPDB.getSDCardAbsolutePath() + "/ProductsImages/");
	}
	
	public static boolean isActivityRunning(Context context) {
		// Only the two launcher base classes report a running state; any other context counts as
		// not running, and handlerShowWelcomeScreen then shows nothing.
		if(context instanceof BaseLancherActivity) {
			return ((BaseLancherActivity)context).isRunning();
		} else if ( context instanceof BaseLancherListActivity ) {
			return ((BaseLancherListActivity)context).isRunning();
		} else {
			return false;
		}
	}
	
	public static void initApplicationInformation(Activity activity) {
		// Sets the preferences file name that setFirstLoad, setUpdateWasCall and setServerDate
		// reuse, which is why this method has to run before them.
		SHARE_PPREFERENSE_NAME = ApplicationPDB.getApplicationBrendName() + "_Preferences";
		SharedPreferences pref = mContext.getSharedPreferences(SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		applicationFirstLoad = pref.getBoolean("firstLoad", true);
		applicationUpdateWasCall = pref.getBoolean("updateCall", false);
		// When no server date was stored, the current local time string is parsed instead, and
		// convertDateFromServer falls back to now if parsing fails.
		serverDate = ApplicationPDB.convertDateFromServer(pref.getString("lastServerDate", new Date().toLocaleString()));
		isSLSConnection = Boolean.parseBoolean(activity.getString(R.string.isSLSConnection));
		allowAccountInSystem  = Boolean.parseBoolean(activity.getString(R.string.allowAccountInSystem));
		libTextColor = activity.getResources().getColor(R.color.libTextColor);

		Display display = activity.getWindowManager().getDefaultDisplay();
		int widthDisply = display.getWidth();
		windowScale = activity.getResources().getDisplayMetrics().density;
		// Uses the shorter side of the display, so the icon grid is sized the same in portrait and
		// landscape.
		if(display.getWidth() > display.getHeight()){
			widthDisply = display.getHeight();
		} else {
			widthDisply = display.getWidth();
		}

		// Subtracts 20 pixels and splits the rest into four columns; for a 480x800 display this
		// gives (480 - 20) / 4 = 115.
		widthIcon = (widthDisply - (5*4)) / 4;

		// At density 1.5 or more the width is fixed at 112; otherwise it is capped at 114, so the
		// 115 above becomes 114, while a 320-wide display keeps (320 - 20) / 4 = 75.
		if(windowScale >= 1.5){
			widthIcon = 112;
		} else {
			if(widthIcon > 114){
				widthIcon = 114;
			}
		}
		
	}
	
	public static void setFirstLoad(Activity activity, boolean isFirstLoad)  {
		// Updates the in-memory flag and writes it to preferences synchronously with commit, so
		// the value survives a restart straight away.
		applicationFirstLoad = isFirstLoad;
		SharedPreferences pref = mContext.getSharedPreferences(SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("firstLoad", isFirstLoad);
		editor.commit();		
	}

	public static ImageLoader getImageLoader(Context mContext) {
		// Only the first call creates the loader with the given context; later calls ignore the
		// argument and call CleanPhotoQ on the existing instance instead.
		if(imageLoaderClass == null) {						
			imageLoaderClass = new ImageLoader(mContext);
		} else {
			imageLoaderClass.CleanPhotoQ(); 
		}
		return imageLoaderClass;
	}
	
	
	public static void sendHelloRequest() {
		sendHelloRequest(handlerUpdateHelloSend);
	}
	
	public static void sendHelloRequest(final Handler callbackHandler) {		
		// Contacts the server only while no hello has succeeded; the network call runs on a new
		// thread and its result reaches callbackHandler as a message.
		if(!applicationUpdateWasCall) {
			new Thread(new Runnable() {				
				@Override
				public void run() {
					Updater updater = new Updater();
					updater.setIsDryRun(false);
					Message msg = new Message();
					// arg1 is 1 when sendHelloFirstTime returns true, otherwise 0; with the
					// default handler this value is persisted as the updateCall flag.
					msg.arg1 = updater.sendHelloFirstTime() == true ? 1 : 0;
					callbackHandler.sendMessage(msg);				
				}
			}).start();			
		} else {
			// A hello already marked as done is reported as success right away, without a thread
			// or a network call.
			Message msg = new Message();
			msg.arg1 = 1;
			callbackHandler.sendMessage(msg);
		}
	}
	
	public static String getTestsubscriptionId() {
		return getSubscriptionId();
	}
	
	public static void setUpdateWasCall(Activity activity, boolean isUpdateWasCall)  {
		applicationUpdateWasCall = isUpdateWasCall;
		SharedPreferences pref = mContext.getSharedPreferences(SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("updateCall", isUpdateWasCall);
		editor.commit();		
	}
	
	public static void SetVReaderVersion(int version) {
		vReaderVersion = version;   	
	}
	
	public static int GetVReaderVersion() {
		return vReaderVersion;		
	}
	
	/**
	 * Test InterNet Conection
	 * Sends arg1 = 1 to the handler if InterNet can be used, -1 otherwise
	 */
	public static void IsEvalibleInterNetConnection(final Handler internetCheckHandler) {
		
    	// The check runs on its own thread because it performs a blocking HTTP request, which
    	// Android rejects on the main thread.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
	    		Message msg = new Message();
	    		// arg1 starts at 1 and is changed to -1 only by the failing branches below, each
	    		// of which also sets a text reason in obj.
	    		msg.arg1 = 1;
	    		
		    	if(mContext != null) {	    
		    		
			    	ConnectivityManager ConMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			    	if(ConMgr != null) {
			    		NetworkInfo netInfo = ConMgr.getActiveNetworkInfo();
			    		// Proceeds only when an active network is present, connected and
			    		// available; otherwise the no-connection branch reports -1.
			    		if(netInfo != null && netInfo.isConnected() && ConMgr.getActiveNetworkInfo() != null && ConMgr.getActiveNetworkInfo().isAvailable() && ConMgr.getActiveNetworkInfo().isConnected()) {
			    			HttpGet getReq = new HttpGet(ApplicationPDB.getTestSeverHost());
			    			DefaultHttpClient httpClient = new DefaultHttpClient();
			    			HttpResponse response = null;
			    			try {
			    				// Any exception from the request, such as an unreachable host,
			    				// reports -1 and clears internetAvaleble.
			    				response = httpClient.execute(getReq);
			    			} catch (Exception e) {
			    				internetAvaleble = false;
			    				msg.arg1 = -1;	
			    				msg.obj = "Not available connect to server.";
			    				
			    			}
			    			if(response != null) {
			    				/**
			    				 * Set server datestamp
			    				 */
			    	            try {
			    	            	// The HTTP Date header of the response becomes the stored
			    	            	// server date; if the header is missing, the exception is
			    	            	// swallowed and internetAvaleble is left unchanged.
			    	            	ApplicationPDB.setServerDate(response.getFirstHeader("Date").getValue());
			    	            	internetAvaleble = true;
			    	            } catch (Exception e) {
			    	            }
			    			}
			    		} else {
			    			msg.arg1 = -1;
		    				msg.obj = "No internet connection.";
			    			internetAvaleble = false;
			    		}
			    	}
		    	}
		    	// A null handler is allowed; the check then only updates internetAvaleble and the
		    	// server date.
		    	if(internetCheckHandler != null) {
		    		internetCheckHandler.sendMessage(msg);
		    	}
			}
		}).start();
	}
	
	public static String getSubscriptionId() {
        // Computed once per process and then returned from the cache.
        if (DeviceId.length() == 0) {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

            // The "" + prefix turns a null MAC address into the text "null", so the hashCode call
            // below cannot fail on null.
            String wfID = "" + wm.getConnectionInfo().getMacAddress();
            String tmDevice = "null";
            try {
                tmDevice = "" + telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                // Newer SDKs refuse the device id to ordinary apps; it then counts as null.
            }
            // An empty model name is replaced with "emulator" before hashing.
            String tmSerial = Build.MODEL.length() == 0 ? "emulator" : Build.MODEL;
            String androidId = "" + Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Packs four string hashes into the two 64-bit halves of a UUID, so the same device
            // inputs always give the same upper-case identifier string.
            UUID deviceUuid = new UUID(((long) androidId.hashCode() << 32) | wfID.hashCode(), ((long) tmDevice.hashCode() << 32)
                    | tmSerial.hashCode());
            
            DeviceId = deviceUuid.toString().toUpperCase();
        }
        return DeviceId;		
	}
	
	 public static String getDeviceSoftwareVersion() {
		 // Caches the Android release string from Build.VERSION.RELEASE on the first call.
		 if(DeviceSoftwareVersion.length() == 0) {
	         TelephonyManager systemService = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	         DeviceSoftwareVersion = android.os.Build.VERSION.RELEASE;
	        
		 }	 
		 return DeviceSoftwareVersion;
	 }

	 public static void cleanInternalStorage() {
		 // Recursively removes the components directory under external storage together with all
		 // of its contents.
		 deleteFiles(getComponenFilePath());
	 }
	 
	 /**
	  * Copy component from aplication asets to internal storage 
	  * @param componentName
	  */
		public static void copyFromAssetsToFileSystem(String componentName) {
			AssetManager aManager = mContext.getAssets();
			File fileDir = new File(ApplicationPDB.GetBasicComponentsPath() +"/" + componentName);
			// Because the directory is created before copying, its presence alone marks the
			// component as installed on later calls, so each component is copied at most once.
			if(fileDir.exists()){return;} //if path exists exit from method
			fileDir.mkdirs();
			
			try {
				String assetsPath = "components/" + componentName;
				String[] filesName = aManager.list(assetsPath);
				for (String fileName : filesName) {
					// AssetManager.list returns no entries for a plain file, so an entry that has
					// children is treated as a directory and copied recursively.
					if(aManager.list(assetsPath + "/" + fileName) != null &&  aManager.list(assetsPath + "/" + fileName).length > 0) {
						copyFromDirectoryToDir(aManager, assetsPath + "/" + fileName, fileDir.getAbsolutePath() + "/" + fileName);
					} else {
						InputStream inputFile = aManager.open(assetsPath + "/" + fileName);
						FileOutputStream outputFile = new FileOutputStream(new File(fileDir.getAbsolutePath() + "/" + fileName));
						saveFile(inputFile, outputFile);
						
						// After it is copied, Info.plist is also converted into a property file in
						// the same directory, with the base name "Info".
						if(fileName.equals("Info.plist")){
							UpdateMenager.convertFromPlistToProperty(fileDir.getAbsolutePath(), fileName.replace(".plist", ""));
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Convert property file to property class
		 * @param pathToPropery
		 * @return new object type of Properti class
		 */
		public static Properties loadComponentProperty(String pathToPropery) {
			// A missing file or a load error yields an empty Properties object rather than an
			// exception; loadFromXML expects the XML properties format.
			Properties componentProperty =  new Properties();
			try {
				if(new File(pathToPropery).exists()){
					componentProperty.loadFromXML(new FileInputStream(pathToPropery));		
				}
			} catch (InvalidPropertiesFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return componentProperty;
		}
		
		public static void copyFilesFromAssetsToFileSystem() {
			AssetManager aManager = mContext.getAssets();
			File fileDir = new File(GetBasicFilesPath());
			// Same one-time rule as for components: if the files directory already exists, nothing
			// is copied.
			if(fileDir.exists()) return;
			fileDir.mkdirs();
			
			try {
				String assetsPath = "files";
				String[] filesName = aManager.list(assetsPath);
				for (String fileName : filesName) {
					if(aManager.list(assetsPath + "/" + fileName) != null &&  aManager.list(assetsPath + "/" + fileName).length > 0) {
						copyFromDirectoryToDir(aManager, assetsPath + "/" + fileName, fileDir.getAbsolutePath() + "/" + fileName);
					} else {
						InputStream inputFile = aManager.open(assetsPath + "/" + fileName);
						FileOutputStream outputFile = new FileOutputStream(new File(fileDir.getAbsolutePath() + "/" + fileName));
						saveFile(inputFile, outputFile);
						// Unlike the component copy, any file ending in .plist here is converted,
						// not only Info.plist.
						if(fileName.endsWith(".plist")){
				            UpdateMenager.convertFromPlistToProperty(fileDir.getAbsolutePath(), fileName.replace(".plist", ""));
				        }
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * outputPath is the asset path read from and inputFolder is the destination on disk; the
		 * destination is created first, so an empty asset directory still appears on disk.
		 */
		private static void copyFromDirectoryToDir(AssetManager aManager, String outputPath, String inputFolder) {
			File Dir = new File(inputFolder);
			Dir.mkdirs();
			
			try {
				String[] filesName = aManager.list(outputPath);
				for (String fileName : filesName) {
					if(aManager.list(outputPath + "/"+ fileName) != null && aManager.list(outputPath + "/"+ fileName).length > 0) {
						copyFromDirectoryToDir(aManager, outputPath + "/" + fileName, Dir.getAbsolutePath() + "/" + fileName);
					} else {
						InputStream inputFile = aManager.open(outputPath + "/" + fileName);
						FileOutputStream outputFile = new FileOutputStream(new File(Dir.getAbsolutePath() + "/" + fileName));
						saveFile(inputFile, outputFile);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		public static void saveFile(InputStream inputFile, FileOutputStream outputFile) {
			if (inputFile != null) {
				int bufferLength = 0;
				// Copies in 5120-byte chunks.
				final byte[] buffer = new byte[0x1400];
				try {
					// read returns -1 at end of stream; the loop also stops on a zero-length read.
					while ((bufferLength = inputFile.read(buffer)) > 0) {
						outputFile.write(buffer, 0, bufferLength);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The output stream is closed in finally even when a read or write fails, so a
					// partly written file is still released.
					try {
						outputFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}	
		
		// Delete directory and all filess
		public static void deleteFiles(File dirOfFiles){
			// Deletes depth-first; a path that does not exist is ignored, and a plain file is
			// simply deleted.
			if(dirOfFiles.exists()){
				if(dirOfFiles.isDirectory()){
					for (File file : dirOfFiles.listFiles()) {
						if (!file.isDirectory()) {
							file.delete();
						} else {
							// Empty subdirectories skip the recursive call and are deleted
							// directly.
							if (file.list().length > 0) {
								deleteFiles(file);
							}
							file.delete();
						}
					}
					// The directory itself is removed only after its contents, because File.delete
					// fails on a non-empty directory.
					dirOfFiles.delete();
				} else {
					dirOfFiles.delete();
				}
			}
		}
		
		/**
		 * Number of days from dateFrom to dateTo, counting a started day, or -1 if dateTo is not later
		 */
		public static int getDaysDistenition(Date dateFrom, Date dateTo) {
			int difDays = -1;
			// diff is dateTo minus dateFrom in milliseconds; for 36 hours, 36 / 24 gives 1, plus 1
			// gives 2, and even 1 millisecond counts as 1 day.
			long diff = -(dateFrom.getTime() - dateTo.getTime()); 
			if(diff > 0){
				difDays = (int) (diff / (1000*60*60*24)) + 1;
			}			
			return difDays;
		}
		
		/** setServerDate
		 * 
		 * @param serverDateString
		 */
		public static void setServerDate(String serverDateString) {
			try {
				// The deprecated Date(String) parser throws on an unreadable string; the catch
				// then leaves both serverDate and the stored value unchanged.
				serverDate = new Date(serverDateString);
				SharedPreferences.Editor edit = mContext.getSharedPreferences(SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE).edit();
		        edit.putString("lastServerDate", serverDateString);
		        edit.commit();
			} catch (Exception e) {
				
			}
		}
		
		/**
		 * convert String date to Date object
		 * @param dateString
		 */
		public static Date convertDateFromServer(String dateString){
			// Starts with the current time so that a string that cannot be parsed still returns a
			// usable date.
			Date rezDate = new Date();
			try{ 
				rezDate = new Date(dateString);
			}catch (Exception e){
				
			}
			return rezDate;
		}
		
		/**
		 * Set while a welcome dialog is showing, so repeated calls to showWelcomeFirst do not
		 * stack dialogs.
		 */
		public static boolean isDialogTOSShow = false;
		/**
		 * Show dialog terms of service
		 * @param mContext
		 */
		public static void showTermOfService(final Context mContext) {
			final Dialog dialogBox = new Dialog(mContext);
			dialogBox.setContentView(R.layout.web_view_custom_dialog);
			dialogBox.setTitle("Terms of Service");
			// The dialog cannot be cancelled, so only the two buttons below can close it.
			dialogBox.setCancelable(false);
			
			WebView descriptionView = (WebView) dialogBox.findViewById(R.id.webViewCustomDealog);
			descriptionView.loadUrl(ApplicationPDB.getPathToTermOfService());		
			
			Button button = (Button) dialogBox.findViewById(R.id.customCloseButton);
			button.setText("I Do not agree");
			button.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Disagreeing keeps first-load set to true and returns the user to the welcome
					// dialog.
					dialogBox.dismiss();
					isDialogTOSShow = false;
					setFirstLoad((Activity)mContext, true);
					showWelcomeFirst(mContext);
				}
			});
			
			Button buttonAgree = (Button) dialogBox.findViewById(R.id.ButtonCustomDialogOk);
			buttonAgree.setText("I Agree");
			buttonAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Agreeing clears first-load; allowAccountInSystem then chooses between the
					// login prompt and the welcome screen.
					setFirstLoad((Activity)mContext, false);
					isDialogTOSShow = false;
					if(allowAccountInSystem) {
						showPruposeLoginDialog(mContext, createLoginHandler);
					} else {
						handlerShowWelcomeScreen.sendEmptyMessage(0);
					}
					dialogBox.dismiss();
				}
			});
	
			dialogBox.show();
		}
		
		/**
		 * Receives the login prompt result: arg1 of 1 with the context in obj opens the account
		 * activity, and any other value shows the welcome screen instead.
		 */
		public static Handler createLoginHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.arg1 == 1) {
					Context mContext = (Context)msg.obj;
					Intent accountIntent = new Intent(mContext, AccountCPHAActivity.class);
					mContext.startActivity(accountIntent);
				} else {
					ApplicationPDB.handlerShowWelcomeScreen.sendEmptyMessage(0);
				}
			};
		};
		
		/**
		 * Show welcome screen first time
		 */
		public static void showWelcomeFirst(final Context mContext) {
			
			String msg = "Before running application, you must read and agree to the Terms of Service. If you do not " +
    		"agree to the Terms of Service, please exit the application by pressing the Back Button.";
			
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext)
    	    .setMessage(msg)
    	    .setTitle("WELCOME");
    	    // Cancelling, for example with the Back button, runs the listener below, which ends
    	    // the whole process with System.exit.
    	    alertBuilder.setCancelable(true);
    	    
    	    alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {					
					@Override
					public void onCancel(DialogInterface dialog) {
						isDialogTOSShow = false;
						System.exit(0);
					}
				});
    	    
    	    alertBuilder.setPositiveButton("Display the Terms of Service", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
	    		  	showTermOfService(mContext);
				}
			});
    	    
    	    // Shows the dialog only when none is marked as showing; the flag is reset by cancel
    	    // and by both buttons of the terms dialog.
    	    if(!isDialogTOSShow) {
    	    	isDialogTOSShow = true;
    	    	alertBuilder.show();
    	    }
    	    
		}
		
		/**
		 * Show message to login qustom
		 * @param mContext
		 * @param calbackHandler
		 */
		public static void showPruposeLoginDialog(final Context mContext, final Handler calbackHandler) {
			
			String messageText = 	"This application contains material designed for medical professionals.\n" +
									"To enable full access to these resources, including content updates, please create or login to your account.";
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext)
			.setMessage(messageText)
			.setTitle("No Account");
			
			alertBuilder.setPositiveButton("Create/Login", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = mContext;
					if(calbackHandler != null) {
						calbackHandler.sendMessage(msg);
					}
					
					dialog.dismiss();
				}
			});
			
			alertBuilder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Message msg = new Message();
					msg.arg1 = -1;
					msg.obj = mContext;
					if(calbackHandler != null) {
						calbackHandler.sendMessage(msg);
					}
					
					dialog.dismiss();
				}
			});
			
			alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {					
				@Override
				public void onCancel(DialogInterface dialog) {
					Message msg = new Message();
					msg.arg1 = -1;
					msg.obj = mContext;
					if(calbackHandler != null) {
						calbackHandler.sendMessage(msg);
					}
					
					dialog.dismiss();
				}
			});
			
			alertBuilder.show();
		}
		
		/**
		 * Shows the welcome alert only if mContext is one of the launcher activities and reports
		 * itself as running; otherwise the message is ignored.
		 */
		public static Handler handlerShowWelcomeScreen = new Handler() {
			public void handleMessage(Message msg) {
				if(ApplicationPDB.isActivityRunning(ApplicationPDB.mContext)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationPDB.mContext);
		    		builder.setTitle("Welcome to " + ApplicationPDB.getApplicationName());
		    		builder.setMessage("Tap the menu button on your device and then the update icon to update the app.");
		    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		           @Override
		    		           public void onClick(DialogInterface dialog, int id) {
		    		                dialog.cancel();
		    		           }
		    		       });
		    		builder.show();
		    	}
			}
		};

}
