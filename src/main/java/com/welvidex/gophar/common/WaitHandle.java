/*
 * A gate: await() blocks until set(), which wakes one waiter; it stays open until reset().
 */
package com.welvidex.gophar.common;

public class WaitHandle {
	private boolean set = false;
	public WaitHandle(boolean set)
	{
		this.set = set;
	}
	public synchronized void set() {
		this.set = true;
		this.notify();
	}
	
	public synchronized void reset()
	{
		this.set = false;
	}

	public synchronized void await() throws InterruptedException {
		while (!set) {
			this.wait();
		}
	}
	
	
}
