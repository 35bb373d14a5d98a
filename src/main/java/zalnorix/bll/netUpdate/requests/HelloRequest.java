/*
 * Writes the hello request XML as a hello element carrying profile, language and dry-run
 * attributes. Inside it are three sections: a session section with subscription, token and
 * reader-version property, a handheld section describing the Android device, and a desktop section
 * with updater, profile and OS versions. Device values are read once at the top and reused below.
 * Each start tag is paired with a close tag after the braced block that follows it, so the nesting
 * of the output follows the braces.
 */
package zalnorix.bll.netUpdate.requests;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.Device;
import zalnorix.bll.netUpdate.UpdateProfile;

public class HelloRequest extends BaseRequest {
 	  
	public void _generateXML() throws IOException {
		String deviceID = ApplicationPDB.getSubscriptionId(); // device sent to server is the subscription id
		// The device name is also the subscription id, so uniqueIdentifier and name carry the same
		// value.
		String deviceName = ApplicationPDB.getSubscriptionId();
		String deviceSystemName = "Android OS";
		String deviceSystemVersion = ApplicationPDB.getDeviceSoftwareVersion();
		String deviceModel = Build.MODEL;
		String NETUPDATE_VERSION = ApplicationPDB.getNetUpdateVersion();
		
		xmlWriter.writeXMLHead("ISO-8859-1");	
		
		List<String[]> helloAttributes = new ArrayList<String[]>();
		helloAttributes.add(new String[] {"profile-name", "android-qa"});
		helloAttributes.add(new String[] {"language", "en_US"});
		helloAttributes.add(DRYRUN_ATTR());
		xmlWriter.writeStartTag("hello",helloAttributes);
		{
			xmlWriter.writeStartTag("session");
			
			{
				List<String[]> subscriptionAttributes = new ArrayList<String[]>();
				// This subscription id comes from Device, not from ApplicationPDB as deviceID does
				// above.
				subscriptionAttributes.add(new String[] {"id", Device.subscriptionId()});
				subscriptionAttributes.add(new String[] {"source", "soft"});
				xmlWriter.writeEmptyTag("subscription", subscriptionAttributes);
				
				// The update token is the fixed number 5, written as the string "5".
				xmlWriter.writeEmptyTag("update-token", new String[] { "token", Integer.toString(5) });
				
				xmlWriter.writeStartTag("properties");
				
				{
					List<String[]> propertyAttributes = new ArrayList<String[]>();
					propertyAttributes.add(new String[] {"key", "vreader-version"});
					Log.v("V reader version"," v: " + ApplicationPDB.GetVReaderVersion());
					// String.valueOf turns the reader version into attribute text, whatever type
					// it has.
					propertyAttributes.add(new String[] {"value", String.valueOf(ApplicationPDB.GetVReaderVersion())});
					xmlWriter.writeEmptyTag("property", propertyAttributes);
				}
				xmlWriter.writeCloseTag("properties");
			}
			xmlWriter.writeCloseTag("session");
			
			xmlWriter.writeStartTag("handheld");
			{
				xmlWriter.writeStartTag("osdata", new String[] { "ostype", "androidos"});
				{
					
					List<String[]> androidDataAttributes = new ArrayList<String[]>();
					androidDataAttributes.add(new String[] {"uniqueIdentifier", deviceID});
					androidDataAttributes.add(new String[] {"name", deviceName});
					androidDataAttributes.add(new String[] {"systemName", deviceSystemName });
					androidDataAttributes.add(new String[] {"systemVersion", deviceSystemVersion });
					androidDataAttributes.add(new String[] {"model", deviceModel });
					xmlWriter.writeEmptyTag("android-data", androidDataAttributes);
				}
				xmlWriter.writeCloseTag("osdata");
			}
			xmlWriter.writeCloseTag("handheld");
			
			xmlWriter.writeStartTag("desktop");
			{
				List<String[]> updaterVersionAttributes = new ArrayList<String[]>();
				updaterVersionAttributes.add(new String[]{ "version", NETUPDATE_VERSION });
				// ignore-server-version gets the same value as version.
				updaterVersionAttributes.add(new String[]{ "ignore-server-version", NETUPDATE_VERSION });
				xmlWriter.writeEmptyTag("updater-version", updaterVersionAttributes); 
					
				List<String[]> profileVersionAttributes = new ArrayList<String[]>();
				// profile version is always sent as "1"
				UpdateProfile.getSharedUpdateProfile();
				profileVersionAttributes.add(new String[] { "version", "1"});
				UpdateProfile.getSharedUpdateProfile();
				profileVersionAttributes.add(new String[] { "ignore-server-version", "1"});					            
				xmlWriter.writeEmptyTag("profile-version",profileVersionAttributes);
				
				// The os value joins the system name and version with a slash; for example, a
				// version of 4.4 gives "Android OS/4.4".
				xmlWriter.writeEmptyTag("operating-system", new String[] { "os", deviceSystemName + "/" +  deviceSystemVersion });
			}
			xmlWriter.writeCloseTag("desktop");
		}
		xmlWriter.writeCloseTag("hello");
	}
	
}
