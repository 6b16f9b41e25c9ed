/*
 * Stand-in for the batch scheduler's API (the scheduler is not part of this project and is
 * not rebuilt here): only the members that this project calls.
 */
package nexcore.scheduler.exception;

import java.util.Arrays;

public class SchedulerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SchedulerException(String key, Object[] args) {
        super(key + " " + Arrays.toString(args));
    }

    public SchedulerException(String key, Throwable cause, Object[] args) {
        super(key + " " + Arrays.toString(args), cause);
    }
}
