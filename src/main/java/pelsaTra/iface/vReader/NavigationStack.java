/*
 * A single shared history of NavigationEntry objects with a current position. GetInstance creates
 * it lazily and loads a saved stack only while vreader.SuccessfulNavigationFlag is set. Cleanup
 * drops the instance, so the next GetInstance loads again. Push, Pop and IncrementCurrent move
 * current_; NavigateToCurrent opens that entry's screen and sets the flag; saveCurrentState writes
 * the list back. The navigation lock makes Push append without cutting away the entries above
 * current.
 */
package pelsaTra.iface.vReader;

import android.content.Context;
import android.util.Log;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import pelsaTra.vReader.pelsaTra_2;
import pelsaTra.vReader.vreader;

/**
 * The reader's history, bottom entry first. saveCurrentState keeps it in "<BookCreatorID>.navStack";
 * a new stack reads it back when the last navigation of the book succeeded.
 */
public class NavigationStack {

	private static final String key_format = "%s.navStack";

	private static NavigationStack instance_ = null;
	private ArrayList<NavigationEntry> stack_ = new ArrayList<NavigationEntry>();
	private int current_;
	private boolean navigateLocked = false;

	public static NavigationStack GetInstance() {
		if (instance_ == null)
			instance_ = new NavigationStack();
		return instance_;
	}

	public static void Cleanup() {
		instance_ = null;
	}

	private NavigationStack() {
		ObjectInputStream ois = null;
		try {
			if (PersistentState.IsSet(vreader.SuccessfulNavigationFlag)) {
				ois = new ObjectInputStream(context().openFileInput(String.format(key_format, vreader.BookCreatorID)));
				// The file holds the entry count as an int, then that many serialized entries, as
				// saveCurrentState writes them.
				int size = ois.readInt();
				for (int i = 0; i < size; i++)
					stack_.add((NavigationEntry) ois.readObject());
			}
		} catch (Exception e) {
			// Any read or cast failure drops the partly read history, so the stack starts empty
			// rather than half restored.
			stack_.clear();
		} finally {
			if (ois != null)
				try { ois.close(); } catch (Exception e) {}
		}
		// The top entry becomes current; current_ is -1 when the stack is empty.
		current_ = stack_.size() - 1;
	}

	private static Context context() {
		return pelsaTra_2.getInstance().getContext();
	}

	public void saveCurrentState() {
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces the file on each save; a failure is only logged, and the
			// earlier in-memory stack is kept.
			oos = new ObjectOutputStream(context().openFileOutput(String.format(key_format, vreader.BookCreatorID), Context.MODE_PRIVATE));
			oos.writeInt(stack_.size());
			for (NavigationEntry entry : stack_)
				oos.writeObject(entry);
		} catch (Exception e) {
			Log.e("NavigationStack", "saveCurrentState", e);
		} finally {
			if (oos != null)
				try { oos.close(); } catch (Exception e) {}
		}
	}

	public void SetCurrent(int current) {
		// -1 selects the top entry; any other value is stored as given.
		if (current == -1)
			current_ = stack_.size() - 1;
		else
			current_ = current;
	}

	public int GetCurrent() { return current_; }

	public void IncrementCurrent() {
		// Example: with size 3, current 1 moves to 2, the top, which also clears the lock.
		if (current_ + 1 < stack_.size()) {
			current_++;
			if (current_ == stack_.size() - 1)
				navigateLocked = false;
		}
	}

	public NavigationEntry Current() { return stack_.get(current_); }

	/**
	 * Unlocked, drops the entries above the current one and makes the new entry current; locked,
	 * only appends it.
	 */
	public void Push(NavigationEntry entry) {
		// While locked, current_ stays put and entries pile up above it until IncrementCurrent
		// reaches the top.
		if (!navigateLocked) {
			// Example: with size 5 and current 2, entries 4 and 3 are removed, the new entry
			// becomes entry 3, and current becomes 3.
			while (current_ + 1 < stack_.size())
				stack_.remove(stack_.size() - 1);
			stack_.add(entry);
			current_ = stack_.size() - 1;
		} else
			stack_.add(entry);
	}

	public void Replace(NavigationEntry entry) { stack_.set(current_, entry); }

	public void Pop() {
		// Removes the top entry, not the current one; current_ moves down only if it now points
		// past the top. On an empty stack this throws.
		stack_.remove(stack_.size() - 1);
		if (current_ >= stack_.size())
			current_ = stack_.size() - 1;
	}

	public void Clear() {
		stack_.clear();
		// -1 marks empty; Current() throws until the next Push.
		current_ = -1;
	}

	public int Size() { return stack_.size(); }

	public boolean Empty() { return stack_.isEmpty(); }

	public void setNavigationLock(boolean lock) { navigateLocked = lock; }

	public boolean getNavigationLock() { return navigateLocked; }

	/**
	 * Opens the screen of the current entry and marks the navigation as successful.
	 */
	public void NavigateToCurrent() {
		NavigationEntry entry = Current();
		Log.i("NavigateToCurrent", "" + entry.getType());
		switch (entry.getType()) {
		case etModuleList:
			pelsaTra_2.getInstance().displayScreenWithType(pelsaTra_2.ScreenTypes.screenModuleList);
			break;
		case etModule:
			pelsaTra_2.getInstance().displayScreenWithType(pelsaTra_2.ScreenTypes.screenModule);
			break;
		case etDocument:
			pelsaTra_2.getInstance().displayDocumentWithId(((DocumentNavigationEntry) entry).document_id_);
			break;
		default:
			break;
		}
		// The flag is set after the display call, and the constructor restores the saved history
		// only while it is set.
		PersistentState.Set(vreader.SuccessfulNavigationFlag, 1);
	}
}
