package com.zalvovan.ghost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each broadcast that its filter lets through to the listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver
{
	public interface IabBroadcastListener
	{
		void receivedBroadcast();
	}

	private final IabBroadcastListener m_listener;

	public IabBroadcastReceiver(IabBroadcastListener listener)
	{
		m_listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		m_listener.receivedBroadcast();
	}
}
