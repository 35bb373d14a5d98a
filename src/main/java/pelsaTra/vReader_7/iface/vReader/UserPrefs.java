/*
 * Serializable set of launch, link and disclaimer preferences, created with defaults or copied
 * field by field from another instance.
 */
package pelsaTra.vReader_7.iface.vReader;

import java.io.Serializable;

public class UserPrefs implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable as long as this value stays the
	 * same.
	 */
	private static final long serialVersionUID = -5330350616277347793L;

    public UserPrefs(){
		// Fields not set here start false by Java defaults; -1 means no saved navigation entry,
		// which do_normal_launch treats as nothing to restore.
		display_multiple_index_alert_ = true;
		use_navstack_on_master_launch_ = true;
		last_used_navstack_entry_ = -1;
	}
	
	//Copy constructor
	public UserPrefs(UserPrefs anotherPrefs){
		// All eight fields are copied, so a new field has to be added here too.
		disable_epocrates_links_ = anotherPrefs.disable_epocrates_links_;
		launch_preference_set_ = anotherPrefs.launch_preference_set_;
		disable_http_links_ = anotherPrefs.disable_http_links_;
		display_multiple_index_alert_ = anotherPrefs.display_multiple_index_alert_;
		use_navstack_on_master_launch_ = anotherPrefs.use_navstack_on_master_launch_;
		last_used_navstack_entry_ = anotherPrefs.last_used_navstack_entry_;
		display_disclaimer_at_launch_ = anotherPrefs.display_disclaimer_at_launch_;
		display_license_at_launch_ = anotherPrefs.display_license_at_launch_;
	}
	
    public boolean disable_epocrates_links_;    
    public boolean launch_preference_set_;    
    public boolean disable_http_links_;    
    public boolean display_multiple_index_alert_;    
    public boolean use_navstack_on_master_launch_;    
    public int last_used_navstack_entry_; 
	public boolean display_disclaimer_at_launch_;
	public boolean display_license_at_launch_;

}
