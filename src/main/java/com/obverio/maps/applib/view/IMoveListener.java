/*
 * Callback contract with one call for a detected move and one for a zoom.
 */
package com.obverio.maps.applib.view;

public interface IMoveListener {
	public void onMoveDetected();
	public void onZoomDetected();
}
