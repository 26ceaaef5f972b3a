/*
 * The push service's part (JPush itself is not rebuilt): it hands a pushed message to the app as
 * the JPush client would, as the broadcast that PushReceiver's manifest entry takes, with the
 * content type (PMF memo, PEF event, PTF to-do, PFF file), the message and the extra
 * {"fid": board, "nid": the item's id, "time": epoch seconds}.
 */
package host;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import org.robolectric.RuntimeEnvironment;

public final class Push {

	public static void deliver(String type, String message, String fid, int nid) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		intent.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, type);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		intent.putExtra(JPushInterface.EXTRA_EXTRA,
				"{\"fid\":\"" + fid + "\",\"nid\":" + nid + ",\"time\":\"" + System.currentTimeMillis() / 1000 + "\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}
}
