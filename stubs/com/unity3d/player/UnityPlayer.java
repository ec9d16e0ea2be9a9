// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): a message to the
// Unity side is logged as one line under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
