/*
 * Holds one search hit: the document name, a text snippet and a document reference, plus a parent
 * component that can be set after construction.
 */
package pelsaTra.vReader_7.zalnorix.vReader;

import zalnorix.bll.lancher.Component;

public class vReaderSearchResult {

private String docName_, text_, docRef_;
	private Component component_;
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
	
	public void setParentComponent(Component component) {
		component_ = component;
	}
	
	public Component getParentComponent() {
		return component_;
	}
}
