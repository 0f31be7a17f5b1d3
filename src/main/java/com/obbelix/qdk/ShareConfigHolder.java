/*
 * Holds the one ShareConfig, created when this holder class initializes.
 */
package com.obbelix.qdk;

final class ShareConfigHolder 
{
	final static ShareConfig instance = new ShareConfig();

	private ShareConfigHolder()
	{
	}
}
