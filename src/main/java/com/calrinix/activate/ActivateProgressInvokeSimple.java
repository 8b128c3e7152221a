/*
 * Base callback whose preparation step returns true, letting activation proceed.
 */
package com.calrinix.activate;

public abstract class ActivateProgressInvokeSimple implements ActivateProgressInvoke {
	
	@Override
	public boolean activateBef() {
		return true;
	}

}
