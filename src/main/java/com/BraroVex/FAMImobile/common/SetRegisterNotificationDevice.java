/*
 * Listener for the push-device registration reply. event becomes true only on code 1 with
 * ResultCode 1; codes 2, 4 and 5 are logged by name, and any other code is ignored without a log.
 */
package com.BraroVex.FAMImobile.common;

import android.util.Log;

import com.BraroVex.FAMImobile.api.event.ExecuteListener;

import java.util.HashMap;

class SetRegisterNotificationDevice implements ExecuteListener
{
	private boolean event = false;

	@Override
	public void executeFinished(int eventCode, HashMap<String, Object> result) 
	{
		if (eventCode == 1) 
		{
			Log.i(BenQUser.TAG,"SetRegisterNotificationDevice = EVENT_RESULT_OK");
		
			if (result != null &&
		    (Integer)result.get("ResultCode") == 1)
		    	{
					event = true;
		    	}
		} 
		else if (eventCode == 2) 
		{
			Log.i(BenQUser.TAG,"SetRegisterNotificationDevice = EVENT_RESULT_ERROR");
		} 
		else if (eventCode == 4) 
		{
			Log.i(BenQUser.TAG,"SetRegisterNotificationDevice = EVENT_RESULT_JSON_PARSING_ERROR");
		} 
		else if (eventCode == 5) 
		{
			Log.i(BenQUser.TAG,"SetRegisterNotificationDevice = EVENT_RESULT_NO_JSON_DATA_ERROR");
		}

		
	}
	public boolean getEventCode() {
		return event;
	}
}
