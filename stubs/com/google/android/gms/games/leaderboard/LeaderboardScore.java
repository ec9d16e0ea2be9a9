// Stand-in for Google Play games services' LeaderboardScore (not served).
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore
{
	private final long rawScore;

	public LeaderboardScore(long rawScore)
	{
		this.rawScore = rawScore;
	}

	public long getRawScore()
	{
		return rawScore;
	}

	public boolean isDataValid()
	{
		return true;
	}
}
