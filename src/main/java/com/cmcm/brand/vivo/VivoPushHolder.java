/*
 * Pairs a VivoPush instance with the Context given alongside it, in two final fields.
 */
package com.cmcm.brand.vivo;

import android.content.Context;

final class VivoPushHolder {

	final VivoPush vivoPush;
	final Context context;

	VivoPushHolder(VivoPush vivoPush, Context context) {
		this.vivoPush = vivoPush;
		this.context = context;
	}
}
