/*
 * Wraps a Runnable with a status code and a done flag, both volatile so other threads can read
 * them. start runs the work on the calling thread, marks COMPLETE or EXCEPTION, and then runs the
 * matching callback.
 */
package com.lorvarel.thread;

public class Task {
	public final static int STATUE_COMPLETE = -1;
	public final static int STATUE_LIVE = -2;
	public final static int STATUE_EXCEPTION = -3;
	public final static int STATUE_RAW = -4;
	public volatile int statue = STATUE_RAW;
	public volatile boolean done = false;
	public Runnable onDone;
	public Runnable onException;
	public Object tag;
	private Runnable todo;
	public Task(Runnable run) {
		todo = run;
	}
	public void start() {
		try{
			statue = Task.STATUE_LIVE;
			todo.run();
			statue = Task.STATUE_COMPLETE;
			done = true;
			if(onDone != null)
				onDone.run();
		}
		catch(Exception e){
			statue = Task.STATUE_EXCEPTION;
			done = true;
			if(onException != null) onException.run();
		}
	}
}
