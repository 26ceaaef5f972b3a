/*
 * Callback for a finished request: eventResult is one of the four constants, copied from MyEvent
 * so their values always match, and response is a string-keyed map.
 */
package com.BraroVex.FAMImobile.api.event;

import java.util.HashMap;

public interface ExecuteListener {
	public static final int EVENT_RESULT_OK = MyEvent.EVENT_RESULT_OK;
	public static final int EVENT_RESULT_ERROR = MyEvent.EVENT_RESULT_ERROR;
	public static final int EVENT_RESULT_JSON_PARSING_ERROR = MyEvent.EVENT_RESULT_JSON_PARSING_ERROR;
	public static final int EVENT_RESULT_NO_JSON_DATA_ERROR = MyEvent.EVENT_RESULT_NO_JSON_DATA_ERROR;

	public void executeFinished(int eventResult, HashMap<String, Object> response);
}
