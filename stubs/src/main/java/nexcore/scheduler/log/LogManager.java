/*
 * Stand-in for the batch scheduler's API (the scheduler is not part of this project and is
 * not rebuilt here): only the members that this project calls.
 */
package nexcore.scheduler.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogManager {

    public static Log getSchedulerLog() {
        return LogFactory.getLog("scheduler");
    }
}
