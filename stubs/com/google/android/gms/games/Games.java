// Stand-in for Google Play games services' Games entry points (not served): achievements and
// scores are kept in memory, and a games screen is an Intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;

public final class Games
{
	public static final Object API = new Object();
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static final class AchievementsApi
	{
		private final ArrayList<String> unlocked = new ArrayList<String>();

		public void unlock(GoogleApiClient client, String id)
		{
			if (!unlocked.contains(id))
				unlocked.add(id);
		}

		/** The screen lists the unlocked achievements in the extra "unlocked". */
		public Intent getAchievementsIntent(GoogleApiClient client)
		{
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").putStringArrayListExtra("unlocked", new ArrayList<String>(unlocked));
		}
	}
}
