package com.zalvovan.unity;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import net.zalvovan.crash.CrashReportConfiguration;
import net.zalvovan.crash.CrashReporter;
import net.zalvovan.crash.impl.CrashReporterImpl;

/**
 * Base activity of the game: starts the crash reporter with the game code and zone that the
 * manifest's meta-data gives.
 */
public class NMGUnityPlayerActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		CrashReportConfiguration configuration = CrashReporter.getConfiguration(this);
		CrashReporterImpl.getInstance().init(this, configuration.getGameCode(), configuration.getZone(), null);
	}
}
