/*
 * Base callback keeping a Context in a protected field for subclasses to set.
 */
package com.calrinix.activate.data;

import android.content.Context;

import com.calrinix.activate.ActivateProgressInvokeSimple;

public abstract  class APPActivateProgressInvokeSimple extends ActivateProgressInvokeSimple {
	protected Context context;
}
