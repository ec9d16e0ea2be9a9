package net.zalvovan;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Holds the app's one GoogleApiClient. The Unity side signs in through signIn; until then
 * getGoogleAPIClient returns null.
 */
public class GooglePlus
{
	private static GoogleApiClient s_client;

	public static void signIn(Activity activity)
	{
		if( s_client == null )
		{
			s_client = new GoogleApiClient.Builder(activity).addApi(Games.API).build();
		}
		s_client.connect();
	}

	public static GoogleApiClient getGoogleAPIClient()
	{
		return s_client;
	}
}
