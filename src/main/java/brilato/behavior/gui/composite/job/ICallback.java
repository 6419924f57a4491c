/*
 * One no-argument action, run by CallbackJob when the job executes.
 */
package brilato.behavior.gui.composite.job;

public interface ICallback {
	
	void call();

}
