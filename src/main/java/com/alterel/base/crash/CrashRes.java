/*
 * Mirrors layout and view ids under nested classes named like the resource types, so package code
 * writes CrashRes.layout.main or CrashRes.id.loglist.
 */
package com.alterel.base.crash;

import com.weldeto.call.R;

/**
 * The crash module's resource ids, taken from the app's R.
 */
final class CrashRes {
	static final class layout {
		static final int main = R.layout.main;
		static final int item = R.layout.item;
	}

	static final class id {
		static final int nodata = R.id.nodata;
		static final int loglist = R.id.loglist;
		static final int log_text = R.id.log_text;
		static final int bt_item = R.id.bt_item;
		static final int bt_send = R.id.bt_send;
		static final int title = R.id.title;
		static final int des = R.id.des;
	}
}
