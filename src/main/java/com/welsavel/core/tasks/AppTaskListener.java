/*
 * Callbacks a calling Context implements; the tasks shown invoke only onTaskError and
 * onTaskComplete.
 */
package com.welsavel.core.tasks;

public interface AppTaskListener {

	abstract public void onTaskStarted(String taskName, Object paramObject);

	abstract public void onTaskComplete(String taskName, Object paramObject);

	abstract public void onTaskProgressMade(String taskName, Object paramObject, int progress);
	
	abstract public void onTaskError(String taskName, Object paramObject);

}
