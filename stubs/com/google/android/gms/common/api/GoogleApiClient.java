// Stand-in for Google Play services' GoogleApiClient (not served): it connects at once and holds no session.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient
{
	public static final class Builder
	{
		public Builder(Context context)
		{
		}

		public Builder addApi(Object api)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient();
		}
	}

	public void connect()
	{
	}
}
