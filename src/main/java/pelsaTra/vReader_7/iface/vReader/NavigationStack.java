package pelsaTra.vReader_7.iface.vReader;

import android.util.Log;

import pelsaTra.vReader_7.iface.vReader.Impl.NavigationStackImpl;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

// Non-template class for navigation defines common interface

public class NavigationStack {

	private static NavigationStack instance_ = null;
    private NavigationStackImpl  impl_;
    private int current_;
    private boolean navigateLocked = false;

	/**
	 * Created lazily on first call.
	 */
	public static NavigationStack GetInstance () {
		if (instance_ == null)
			instance_ = new NavigationStack();
		return instance_;
	}

	/**
	 * The next GetInstance builds a new stack from a fresh impl.
	 */
	public static void Cleanup () {
		instance_ = null;
	}

    // Constructor
	
	private NavigationStack () {
        impl_ = ObjectFactory.GetInstance().CreateNavigationStack();
        // -1 when the stored stack is empty.
        current_ = impl_.Size() - 1;
    }
    
    // Accessors
    public void SetCurrent(int current) { 
    	// -1 means the top of the stack.
    	if (current==-1) {
    		current_=impl_.Size()-1;
    	}
    	else {
    		current_=current;
    	}
     }
    public int GetCurrent() {return current_;}
    /**
     * Stops at the top. Reaching the top clears the navigation lock.
     */
    public void IncrementCurrent() { if (current_+1 < impl_.Size()) { current_++; if (AtTop()) {
    	navigateLocked = false; } } } 
    /**
     * Stops at element 0.
     */
    public void DecrementCurrent() { if (current_ != 0) current_--;}
    public NavigationEntry Current() { return impl_.Peek(current_);}
    
    // Definition:  At bottom of stack at element 0
    public boolean AtBottom() { return current_ == 0;} 
    // Definition:  at top of stack at top element 
    public boolean AtTop() { return current_ == (impl_.Size()-1);} 

    /**
     * When unlocked, drops forward history, appends, and moves to the new top. When locked,
     * appends but leaves current_ where it was.
     */
    public void Push(NavigationEntry entry) {
    	if (!navigateLocked)
    	{
	        // Erase all elements beyond the current
	        while ((current_ + 1) < impl_.Size()) impl_.Pop();
	        
	        // Add new entry
	        impl_.Push(entry);
	        current_ = impl_.Size() - 1;
    	}
    	else
    		//Cross book navigation implies tracking history so don't toss old history just record a freeze in time.
    		impl_.Push(entry); 
    }
    public void Replace(NavigationEntry entry) { impl_.Replace(current_, entry);}
    /**
     * Clamps current_ so it never points past the new top.
     */
    public void Pop() { 
        impl_.Pop();
        // If he popped the current entry then move his current record down.
        if (current_ >= impl_.Size()) current_ = impl_.Size() - 1;
    }
    /**
     * -1 marks "no current entry".
     */
    public void Clear() { impl_.Clear(); current_ = -1;}

    // Returns size of whole stack
    public int Size() { return impl_.Size(); }
    // Utility function for referencing if backward navigation possible
    public boolean Empty() { return Size() == 0; }

    // Lock & Unlock current entry (used for cross book navigation navigation).
    public void setNavigationLock(boolean lock){ navigateLocked=lock;}
    //Determine if navigation is locked.
    public boolean getNavigationLock(){ return navigateLocked;}

    // Return location user as page back too...navigate.
    public void NavigateToCurrent() {
    // The entry's type must match its class, or the casts below fail.
    NavigationEntry entry = impl_.Peek(current_);
    Log.i(" NavigateToCurrent()",""+entry.getType());
    switch (entry.getType()) {
    case etModule:
        vReaderApp.getInstance().DisplayScreen(vReaderApp.ScreenTypes.screenModule);
        break;
    case etDocument:
        vReaderApp.getInstance().DisplayDocument(((DocumentNavigationEntry)entry).document_id_);
        break;
    case etOtherBook:
        vReaderApp.getInstance().LaunchPreviousBook( ((BookNavigationEntry)entry).book_creator_);
        break;
    case etModuleList:
        vReaderApp.getInstance().DisplayScreen(vReaderApp.ScreenTypes.screenModuleList);
        break;
    default:
        break;
    }
    // State id 7146274 is set to 1 after every call, even for types that display nothing.
    PersistentState persistent_state=new PersistentState();
    persistent_state.Set(vreader.SuccessfulNavigationFlag,1);
}

}
