/*
 * Holds one search hit: text() returns the document title, detailText() returns the snippet, and
 * docRef() returns the reference navigateToDocument looks up. The parent component is set
 * separately.
 */
package pelsaTra.vReader;

import zalnorix.bll.lancher.Component;

public class vReaderSearchResult {

	Component parentComponent;
	
	private String docRef_;
	private String docName_;
	private String text_;

	public vReaderSearchResult(String docName, String text, String docRef) {
		docRef_ = docRef;
		docName_ = docName;
		text_ = text;
	}

	public String text() {
		return docName_;
	}

	public String detailText() {
		return text_;
	}

	public String docRef() {
		return docRef_;
	}
	
	public Component getParentComponent() {
		return parentComponent;
	}

	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}
}
