/*
 * Eclipse background job with an empty name that runs the given callback each time it is scheduled
 * and reports OK once the call returns.
 */
package brilato.behavior.gui.composite.job;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CallbackJob extends Job {
	
	private ICallback callback;
	
	/**
	 * Exists only so the public constructor can chain the empty job name.
	 */
	@SuppressWarnings("unused")
	private CallbackJob() 
	{
		super("");
	}

	public CallbackJob(ICallback callback) 
	{
		this();
		this.callback = callback;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) 
	{
		callback.call();
		return Status.OK_STATUS;
	}

}
