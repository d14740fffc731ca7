/*
 * Holds two int constants, one for create mode and one for open mode.
 */
package de.brimelia.meine2testimme;

public class SelectionMode {
	public SelectionMode() {
	}
	
	public static final int MODE_CREATE=0;
	
	public static final int MODE_OPEN=1;

}
