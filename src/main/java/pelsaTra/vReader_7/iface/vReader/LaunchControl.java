/*
 * Holds a launch mode, a document reference and the previous book creator string as public fields.
 */
package pelsaTra.vReader_7.iface.vReader;

public class LaunchControl {
    // Class that maintains parameters for cross book navigation.
 
    public common.LaunchModes launch_mode_;
    public String document_reference_;
    public String previous_book_creator_;
    
    public LaunchControl(common.LaunchModes mode, String document_reference, String previous_book_creator) {
        launch_mode_= mode;
        document_reference_ = document_reference;
        previous_book_creator_ = previous_book_creator;
    }
    
    /**
     * The copy refers to the same mode and string objects as the source.
     */
    public LaunchControl(LaunchControl that) {
        launch_mode_ = that.launch_mode_;
        document_reference_= that.document_reference_;
        previous_book_creator_ = that.previous_book_creator_;
    }
}
