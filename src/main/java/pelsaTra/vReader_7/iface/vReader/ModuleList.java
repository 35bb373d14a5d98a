/*
 * Exposes a list of module ids from an implementation object that ObjectFactory creates. IsNull
 * reports that no implementation exists, while IsValid also requires the implementation to report
 * itself valid.
 */
package pelsaTra.vReader_7.iface.vReader;

import pelsaTra.vReader_7.iface.vReader.Impl.ModuleListImpl;

public class ModuleList {
	private ModuleListImpl impl_;

	public ModuleList() {
		if(ObjectFactory.GetInstance() != null)
			impl_ = ObjectFactory.GetInstance().CreateModuleList();		
	}

	public boolean IsValid ()
	{
		return impl_ != null && impl_.IsValid();
	}
	
	public boolean IsNull ()
	{
		return impl_ == null;
	}

	public int Size() { return impl_.Size(); }
	public ModuleId Get(int index) { return impl_.Get(index); }
	
	
}
