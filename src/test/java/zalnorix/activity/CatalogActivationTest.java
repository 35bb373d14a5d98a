/*
 * Drives ActivationActivity's keypad. Digits fill a key shown as two groups of eight, and the send
 * button reads "(Incomplete Key)" and ignores clicks until all sixteen are typed. A key the server
 * refuses brings up an alert and resets the key to zeros. keypadButton finds keys by their label.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zalnorix.bll.ApplicationPDB;
import zalnorix.cpha.activity.R;

/** J7: a serial key typed on the keypad and sent; the licence server refuses it. */
@RunWith(RobolectricTestRunner.class)
public class CatalogActivationTest extends CatalogTestSupport {

	@Test
	public void sentKeyIsRefusedAndTheKeypadStartsOver() throws Exception {
		// The static is cleared before the screen is built, so the screen starts with accounts
		// turned off.
		ApplicationPDB.allowAccountInSystem = false;
		ActivationActivity screen = Robolectric.buildActivity(ActivationActivity.class).setup().get();
		TextView key = (TextView) screen.findViewById(R.id.TextViewKey);
		Button send = (Button) screen.findViewById(R.id.ButtonIncompliteKey1);
		Button one = keypadButton(screen.findViewById(android.R.id.content), "1");
		Button two = keypadButton(screen.findViewById(android.R.id.content), "2");

		// Eight ones and seven twos make fifteen digits, one short, so sending is still blocked.
		for (int i = 0; i < 8; i++)
			one.performClick();
		for (int i = 0; i < 7; i++)
			two.performClick();
		assertEquals("(Incomplete Key)", send.getText().toString());
		assertFalse(send.isClickable());
		two.performClick();
		// The seventeenth press leaves the key at sixteen digits: "11111111-22222222".
		two.performClick();
		assertEquals("11111111-22222222", key.getText().toString());
		assertEquals("Submit Subscription Key", send.getText().toString());
		assertTrue(send.isClickable());

		send.performClick();
		AlertDialog refusal = waitForAlert(null);
		assertEquals("A problem with Purchase. The serial number is not valid.", message(refusal));
		// After the refusal the key is back to all zeros and sending is blocked again.
		assertEquals("00000000-00000000", key.getText().toString());
		assertEquals("(Incomplete Key)", send.getText().toString());
	}

	/** The keypad key showing the given symbol. */
	static Button keypadButton(View view, String symbol) {
		// Labels are trimmed, so padding around a digit does not hide the key.
		if (view instanceof Button && ((Button) view).getText().toString().trim().equals(symbol))
			return (Button) view;
		// Depth-first over children in order; the first match wins, and null means no key shows
		// that symbol.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = keypadButton(((ViewGroup) view).getChildAt(i), symbol);
			if (found != null)
				return found;
		}
		return null;
	}
}
