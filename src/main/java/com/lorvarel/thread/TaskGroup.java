package com.lorvarel.thread;

import java.util.ArrayList;

public class TaskGroup {
	public final ArrayList<Task> tasks = new ArrayList<Task>();
	private Thread mainLoop;
	/**
	 * Returns at once. A background loop starts tasks in list order, each on its own thread, while
	 * fewer than `threads` are LIVE. onComplete runs on that loop thread.
	 */
	public void start(final int threads,final Runnable onComplete) {
		mainLoop = new Thread(new Runnable() {
			public void run(){
				int i = 0;
				// poll until every task is done, starting a new one whenever fewer than `threads` are running
				while(true) {
					// With no tasks this is true at once, so onComplete runs right away.
					if(tasks.size() == getDoneTask().size()) { 
						break;
					}
					if(getTask(Task.STATUE_LIVE).size() < threads) {
						if(i < tasks.size()) {
							final int index = i;
							i++;
							Runnable runTask = new Runnable(){
								public void run() {
									tasks.get(index).start();
								}
							};
							Thread subThread = new Thread(runTask);
							// Counted as LIVE from here, or the next pass could start one more than `threads`.
							tasks.get(index).statue = Task.STATUE_LIVE;
							subThread.start();
						}
					}
				}
				onComplete.run();
			}
		});
		mainLoop.start();
	}
	
	/**
	 * Returns a new list of the tasks whose statue equals the given value.
	 */
	public ArrayList<Task> getTask(int statue){
		ArrayList<Task> targets = new ArrayList<Task>();
		for(Task task : tasks) {
			if(task.statue == statue) targets.add(task);
		}
		return targets;
	}
	
	public ArrayList<Task> getDoneTask(){
		ArrayList<Task> targets = new ArrayList<Task>();
		for(Task task : tasks) {
			if(task.done) targets.add(task);
		}
		return targets;
	}
}
