package com.BraroVex.FAMImobile.api.event;

import java.util.HashMap;

public interface ExecuteListener {
	public void executeFinished(int eventResult, HashMap<String, Object> response);
}
