/*
 * Stand-in for the JPush Android client's InstrumentedActivity (the JPush client is not served by
 * any registry). It adds nothing to Activity: the push service it reports to is not rebuilt here.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
