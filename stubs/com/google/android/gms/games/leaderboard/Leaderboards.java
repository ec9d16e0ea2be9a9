// Stand-in for Google Play games services' Leaderboards (not served): the player's best score per
// leaderboard is kept in memory, and a leaderboard screen is an Intent.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards
{
	public interface LoadPlayerScoreResult
	{
		Status getStatus();

		LeaderboardScore getScore();
	}

	private final Map<String, Long> best = new HashMap<String, Long>();

	public void submitScore(GoogleApiClient client, String id, long score)
	{
		best.merge(id, score, Math::max);
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String id)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboard_id", id);
	}

	/** Only all-time public scores are kept, so timeSpan and collection are not looked at. */
	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String id, int timeSpan, int collection)
	{
		final Long score = best.get(id);
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult()
		{
			@Override
			public Status getStatus()
			{
				return new Status(0);
			}

			@Override
			public LeaderboardScore getScore()
			{
				return score == null ? null : new LeaderboardScore(score);
			}
		});
	}
}
