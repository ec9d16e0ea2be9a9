package com.zalvovan.sdkforeclipse;

public final class Manifest
{
	public static final class permission
	{
		/**
		 * Same string as in com.zalvovan.ghost, so both classes resolve to one permission.
		 */
		public static final String C2D_MESSAGE = "com.zalvovan.ghost.permission.C2D_MESSAGE";
	}
}
