/*
 * Android activity that, on creation, opens the "Test Parameter" database under the DataMgr root,
 * reads record 0 and shows an empty text view.
 */
package palmPP;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class vReader extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Super Test", "super test");
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		Database database = new Database();
		database.CreateDatabase("Test Parameter", 111);
		// Returns null when the file failed to open or has no records.
		database.QueryRecord(0);
		setContentView(tv);
	}
	
}
