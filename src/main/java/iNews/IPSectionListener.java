/*
 * Callback that IPSection calls on each observer after its articles change.
 */
package iNews;

public interface IPSectionListener {
	public void IPSectionChanged();
}
