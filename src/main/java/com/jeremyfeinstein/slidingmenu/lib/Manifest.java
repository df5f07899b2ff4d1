package com.jeremyfeinstein.slidingmenu.lib;

public final class Manifest {
	/**
	 * Constant for the JPush message permission name, scoped under the app package.
	 */
	public static final class permission {
		/**
		 * Permission required to receive JPush messages.
		 */
		public static final String JPUSH_MESSAGE = "com.privivio.juba.permission.JPUSH_MESSAGE";
	}

}
