/*
 * Collects result listeners and hands one result to each of them in queue order, with at most one
 * thread draining at a time.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

import java.util.ArrayDeque;
import java.util.Queue;

public final class ListenerQueue<ResultT> 
{
	public final Object lock = new Object();
	public Queue<ResultTask<ResultT>> pending;
	public boolean running;

	public final void enqueue(ResultTask<ResultT> task)
	{
		synchronized (lock)
		{
			if (pending == null) 
			{
				pending = new ArrayDeque<>();
			}
			
			pending.add(task);
		}
	}
	
	public final void drain(Task<ResultT> result)
	{
		synchronized (lock)
		{
			// A drain already in progress also delivers tasks queued now, because it keeps polling
			// until the queue is empty.
			if (pending == null || running) 
			{
				return;
			}
			
			running = true;
		}

		for (;;)
		{
			ResultTask<ResultT> listener;
			synchronized (lock)
			{
				listener = pending.poll();
				if (listener == null)
				{
					running = false;
					return;
				}
			}
			
			listener.onComplete(result);
		}
	}
}
