/*
 * Stores integer states in a private preferences file named from vreader.BookCreatorID. The key is
 * the state id in decimal, so state 7 is stored under "7". IsSet tests only whether the key is
 * present, not its value.
 */
package pelsaTra.iface.vReader;

import android.content.Context;
import android.content.SharedPreferences;

import pelsaTra.vReader.pelsaTra_2;
import pelsaTra.vReader.vreader;

/**
 * Integer states of the open book, kept under "<BookCreatorID>.persistentState".
 */
public class PersistentState {

	private static SharedPreferences preferences() {
		return pelsaTra_2.getInstance().getContext().getSharedPreferences(vreader.BookCreatorID + ".persistentState", Context.MODE_PRIVATE);
	}

	public static boolean IsSet(int stateid) {
		return preferences().contains(String.valueOf(stateid));
	}

	public static void Set(int stateid, int value) {
		// commit writes synchronously, so a later IsSet on any thread already sees the change.
		preferences().edit().putInt(String.valueOf(stateid), value).commit();
	}

	public static void Clear(int stateid) {
		preferences().edit().remove(String.valueOf(stateid)).commit();
	}
}
