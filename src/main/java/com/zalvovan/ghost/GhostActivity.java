/*
 * A Unity player activity that connects the game to several native services: NmssSa security
 * checks, Google Play Games achievements and leaderboards, Facebook app-event logging, and a store
 * purchase-update broadcast. Results go back to Unity through UnitySendMessage, addressed to the
 * "(singleton) ServiceManager" object with a method name and a string argument. onCreate registers
 * the broadcast receiver and initializes NmssSa before the Unity superclass starts, and onDestroy
 * undoes the registration. NmssSa is paused and resumed along with the activity. The Facebook
 * logger is created only in onResume, so the Facebook logging methods need a resume to have
 * happened first.
 */
package com.zalvovan.ghost;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.LoggingBehavior;
import com.facebook.Settings;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.zalvovan.unity.NMGUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import net.zalvovan.GooglePlus;

import nmss.app.NmssSa;

import org.json.JSONException;
import org.json.JSONObject;

public class GhostActivity extends NMGUnityPlayerActivity
{
	/**
	 * Request codes for startActivityForResult, so onActivityResult can tell the two Play Games
	 * screens apart from other results.
	 */
	public final static int REQUEST_ACHIEVEMENTS = 1;
	public final static int REQUEST_LEADERBOARD = 2;
	
	/**
	 * Replaced with a new logger on every onResume and null before the first one.
	 */
	private AppEventsLogger m_fbLogger;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it forwards broadcasts to
	 * m_googlePromoListener.
	 */
	private IabBroadcastReceiver m_googlePromoReceiver;
    
    // NMSS

    NmssSa.DetectCallBack NmssDetectCallBack = new NmssSa.DetectCallBack() {
        // Sends each detection code to Unity as a decimal string; strExtraInfo is not passed on.
        @Override
        public void onDetectNotify(int nDetectionCode, String strExtraInfo) {
            // 탐지 발생시 처리되는 영역입니다.
    		UnityPlayer.UnitySendMessage("(singleton) ServiceManager", "SetNmssDetectCode", String.valueOf(nDetectionCode));
        }
    };
    

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Unity Promotion BroadcastReceiver 등록
		m_googlePromoReceiver = new IabBroadcastReceiver(m_googlePromoListener);
		// The receiver listens only for this purchase-update action, and it is registered before
		// super.onCreate runs.
		IntentFilter promoFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		registerReceiver(m_googlePromoReceiver, promoFilter);

        // NMSS
        NmssSa.getInstObj().init(this, NmssDetectCallBack);

		super.onCreate(savedInstanceState);
	}

	
	@Override
	protected void onPause()
	{
        // NMSS
        NmssSa.getInstObj().onPause();

        super.onPause();
	}
	
	
	@Override
	protected void onResume()
	{
        // NMSS
        NmssSa.getInstObj().onResume();

        super.onResume();
        // Every resume reactivates Facebook app events and turns on global debug logging of app
        // events through Settings.
        AppEventsLogger.activateApp(getApplicationContext(), "YOUR_FACEBOOK_APP_ID");
        m_fbLogger = AppEventsLogger.newLogger(this);
        Settings.setIsDebugEnabled(true);
        Settings.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
	}

	
	@Override
	protected void onDestroy()
	{
		// Remove BroadcastReceiver
		unregisterReceiver(m_googlePromoReceiver);
		// The receiver is unregistered before super.onDestroy; this call must stay paired with
		// registerReceiver in onCreate, because unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		super.onDestroy();
	}
	
	


    // NMSS
    
    public void RunSecurity(String PID){
    	// Passes the id straight to the NmssSa singleton, which init in onCreate has already set
    	// up.
    	NmssSa.getInstObj().run(PID);
    }
    
    public String GetCertValue(String key){
    	return NmssSa.getInstObj().getCertValue(key);
    }
    
    /**
     * Both flags are handed on unchanged.
     */
    public void DetectApkIntgError(boolean nar, boolean fin){
    	NmssSa.getInstObj().detectApkIntgError(nar,fin);
    }
    

    // Game Services

    public void ShowAchievements()
    {
    	GoogleApiClient gc = GooglePlus.getGoogleAPIClient();
    	// The result of the achievements screen comes back in onActivityResult under
    	// REQUEST_ACHIEVEMENTS.
    	startActivityForResult(Games.Achievements.getAchievementsIntent(gc), REQUEST_ACHIEVEMENTS);
    }

    
    public void UnlockAchievement(String id)
    {
    	GoogleApiClient gc = GooglePlus.getGoogleAPIClient();
    	// Unlocks without waiting for a result, so Unity gets no confirmation.
    	Games.Achievements.unlock(gc, id);
    }
    
    
    public void ShowLeaderBoard(String id)
    {
    	GoogleApiClient gc = GooglePlus.getGoogleAPIClient();
    	// The result of the leaderboard screen comes back in onActivityResult under
    	// REQUEST_LEADERBOARD.
    	startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gc, id), REQUEST_LEADERBOARD);
    }
	
	
    public void SumitLeaderBoardScore(String id, long score)
    {
    	GoogleApiClient gc = GooglePlus.getGoogleAPIClient();
    	// Submits without a result callback, so failures are not reported to Unity.
    	Games.Leaderboards.submitScore(gc, id, score);
    }
    
    
    public void SyncLeaderBoardScore(String id)
    {
    	GoogleApiClient gc = GooglePlus.getGoogleAPIClient();
    	// With no client, this returns silently and Unity gets no callback at all.
    	if(gc == null)
    		return;
    	
        // Loads the current player's all-time score on the public leaderboard; the result arrives
        // later in onResult.
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(gc, id, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>()
        															{
        																@Override
        																public void onResult(final Leaderboards.LoadPlayerScoreResult result)
        																{
        																	// Unity gets the raw score as a decimal string only
        																	// when the load succeeds and the score is present
        																	// and valid; every other outcome sends nothing.
        																	if( result.getStatus().isSuccess() )
        																	{
        																		LeaderboardScore ls = result.getScore();
        																		if(ls != null && ls.isDataValid())
        																		{
        																			UnityPlayer.UnitySendMessage("(singleton) ServiceManager", "LeaderBoardScoreCallback", Long.toString(ls.getRawScore()));
        																		}
        																	}
        																}
        															});
    }
    
    
    public void FacebookAppEventLog(String event)
    {
    	// Throws if onResume has not yet created m_fbLogger.
    	m_fbLogger.logEvent(event);
    }
    
    public void FacebookAppEventLogWithParameter(String event, String parameter)
    {
		// The parameter must be JSON object text, and each value is coerced to a string; for
		// example, {"level":3,"mode":"hard"} becomes a Bundle with level="3" and mode="hard". Any
		// JSONException drops the whole event without logging anything.
		JSONObject json;
		try
		{
			json = this.toJsonObject(parameter);
			Bundle params = new Bundle();
			
			Iterator<String> keys = json.keys();
	        while( keys.hasNext() )
	        {
	            String key = keys.next();
	            String value = json.getString(key);
	            params.putString(key, value);
	        }
	        
	        m_fbLogger.logEvent(event, params);
	        
		} catch (JSONException e) { }
    }

    public void LetItCrash() 
    {
    	// Integer division by zero throws ArithmeticException, so the print is never reached and
    	// the exception propagates to the caller, or to the thread's uncaught-exception handler if
    	// nothing catches it.
    	int num = 1/0;
    	System.out.print(num);
    }

    /**
     * Throws JSONException when strData is not valid JSON object text.
     */
    public JSONObject toJsonObject(String strData) throws JSONException
    {
        return new JSONObject(strData);
    }


    // Unity Promotion

	// Asks Unity to restore purchases when the store reports updated purchases
    private IabBroadcastReceiver.IabBroadcastListener m_googlePromoListener = new IabBroadcastReceiver.IabBroadcastListener() {
        @Override
        public void receivedBroadcast() {
        	UnityPlayer.UnitySendMessage("(singleton) ServiceManager", "RestoreTransactionsViaIAP", "");
        }
    };
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // The superclass gets every result first; only the two Play Games request codes are
	    // inspected here.
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    if( requestCode == REQUEST_LEADERBOARD || requestCode == REQUEST_ACHIEVEMENTS )
	    {
	    	// 10001: the player signed out from the games UI
	    	if( resultCode == 10001 )
	    	{
	    		// Tells Unity to treat the player as signed out of the games services.
	    		UnityPlayer.UnitySendMessage("(singleton) ServiceManager", "SignOutFromLeaderBoard", "");
	    	}
	    }
	}
}
