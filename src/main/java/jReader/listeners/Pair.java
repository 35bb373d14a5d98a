/*
 * Carries an issue's uid and its download size in Kb as a view tag for the download button.
 */
package jReader.listeners;

public class Pair {
	private String uid;
	private int size;
	
	public Pair(String uid, int size) {
		this.uid=uid;
		this.size=size;
	}
	
	public String getUid() {
		return uid;
	}
	
	public int getSize() {
		return size;
	}
}
