// Stand-in for the NMSS security module (not served): it detects nothing by itself; after run(pid)
// getCertValue gives a token computed from the PID and the key.
package nmss.app;

import android.app.Activity;

import java.util.Objects;

public class NmssSa
{
	public interface DetectCallBack
	{
		void onDetectNotify(int nDetectionCode, String strExtraInfo);
	}

	private static final NmssSa instance = new NmssSa();
	private String pid;

	public static NmssSa getInstObj()
	{
		return instance;
	}

	public void init(Activity activity, DetectCallBack callBack)
	{
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public void run(String pid)
	{
		this.pid = pid;
	}

	public String getCertValue(String key)
	{
		return pid == null ? null : Integer.toHexString(Objects.hash(pid, key));
	}

	public void detectApkIntgError(boolean nar, boolean fin)
	{
	}
}
