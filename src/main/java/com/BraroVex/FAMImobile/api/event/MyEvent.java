/*
 * Integer result codes 1 to 6; ExecuteListener re-exports four of them, so INVALID and
 * UNEXCEPTED_EXCEPTION exist only here.
 */
package com.BraroVex.FAMImobile.api.event;

public class MyEvent{
	// ##############EVENT_RESULT#############
	/* EVENT_RESULT */
	public static final int EVENT_RESULT_OK = 1;
	public static final int EVENT_RESULT_ERROR = 2;
	public static final int EVENT_RESULT_INVALID = 3;
	public static final int EVENT_RESULT_JSON_PARSING_ERROR = 4;
	public static final int EVENT_RESULT_NO_JSON_DATA_ERROR = 5;
	public static final int EVENT_UNEXCEPTED_EXCEPTION = 6;
}
