/*
 * Contract for objects that supply an activation request's URL and body.
 */
package com.calrinix.activate;

public interface ActivateDataAdapter {
	public String generatePostData();
	public String generateUrl();
}
