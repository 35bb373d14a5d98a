/*
 * Shows the app version, the subscription ID and the part of the first Google account name before
 * "@", and lets the user email a problem report or feedback to the service address. onCreate fills
 * the three labels and caches the service address that sendEmail later puts in the recipient
 * field. Both click handlers go through sendEmail, differing only in subject and body.
 */
package zalnorix.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import zalnorix.bll.ApplicationPDB;
import zalnorix.cpha.activity.R;

public class DeviceInformationActivity extends BaseLancherActivity {

    private String emailService;

    /**
     * Sets the inherited mContext and currentClass fields.
     */
    public DeviceInformationActivity(){
    	mContext = this;
   	 		currentClass = DeviceInformationActivity.class; 
    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_information_layout);
        
        // Shown as the version when the package lookup fails.
        String version = "1";
        
        // Read once here; sendEmail depends on onCreate having run first.
        emailService = ApplicationPDB.getServiceEmail();
        
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
	    TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
	    textViewVersion.setText("Version: "+version);  
	    
	    TextView textViewDeviceID = (TextView) findViewById(R.id.textViewDeviceID);
	    textViewDeviceID.setText("Device: " + ApplicationPDB.getSubscriptionId());
	    
	    String accName = "no account";
	    // Only accounts of type com.google are considered, and the label reads "no account" when
	    // there are none.
	    Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		if (accounts.length > 0) {
			String possibleEmail = accounts[0].name;
			accName = accounts[0].name;
			// Keeps the text before the first "@". A name without "@" splits into a single part
			// and is shown whole.
			String[] parts = accName.split("@");
			if(parts.length > 0 && parts[0] != null)
				accName = parts[0];
		}
		
	    TextView textViewNameofDevice = (TextView) findViewById(R.id.NameofDevice);
	    textViewNameofDevice.setText(accName);
    }
    
    public void onClickSendDebugLog(View v) {        
    	sendEmail(ApplicationPDB.getApplicationName() + " Problem Report", "Please provide a description of the problem and send this email along with the debugging information below. \n\n\r" + "Sent from my Android.");
    }
    
    public void onClickSendFeedback(View v) {         
    	sendEmail(ApplicationPDB.getApplicationName() + " Feedback", "\n\n\r" + "Sent from my Android.");
    }
    
    /**
     * Subject and body come from the callers.
     */
    public void sendEmail(String title, String msg) {
    	Log.i("Log", "" + title);
        Intent emailIntent = new Intent();
        // The intent names Gmail's compose activity explicitly instead of offering a chooser, so
        // it opens only where that component is installed.
        emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
        		emailService
        });

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
        startActivity(emailIntent);
    }
}
