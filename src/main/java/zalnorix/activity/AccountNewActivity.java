/*
 * Shows the account menu layout, and each public method taking a View starts one account-related
 * screen with a plain startActivity, which matches the signature Android uses for layout onClick
 * bindings.
 */
package zalnorix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import zalnorix.cpha.activity.R;

public class AccountNewActivity extends BaseLancherActivity {

	public AccountNewActivity() {
		// Set in the constructor so the base class can choose the options menu and launch search
		// for this screen.
		mContext = this;
		currentClass = AccountNewActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_new_layout);
	}
	
	public void ManageProducts(View v) {
		Intent i=new Intent(this, ProductManageActivity.class);
		startActivity(i);
	}
	
	public void openAccountInfo(View v) {
		Intent i=new Intent(this, AccountCPHAActivity.class);
		startActivity(i);
	}
	
	public void openSoftwareActivation(View v) {
		Intent i=new Intent(this, ActivationActivity.class);
		startActivity(i);
	}
	
	public void openDeviceInformation(View v) {
		Intent i=new Intent(this, DeviceInformationActivity.class);
		startActivity(i);
	}
}
