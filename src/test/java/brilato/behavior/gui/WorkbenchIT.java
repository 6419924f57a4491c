package brilato.behavior.gui;

import org.junit.runner.RunWith;
import org.junit.runners.Suite.SuiteClasses;

/**
 * The jobs, run in the started program (StartJobs first: it sees the window as the start leaves it).
 */
@RunWith(WorkbenchRunner.class)
@SuiteClasses({ StartJobs.class, MainWindowJobs.class, DialogJobs.class })
public class WorkbenchIT {
}
