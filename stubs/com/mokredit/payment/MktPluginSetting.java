/* Stand-in for the MO9 payment settings, which no registry serves: the payment page it travels with. */
package com.mokredit.payment;

import java.io.Serializable;

public class MktPluginSetting implements Serializable
{
	public final String mUrl;

	public MktPluginSetting(String url)
	{
		mUrl = url;
	}
}
