/*
 * Stand-in for the batch scheduler's API (the scheduler is not part of this project and is
 * not rebuilt here): only the members that this project calls. Nothing runs jobs here: the
 * calls are kept in memory, and a called job instance reports that it has ended.
 */
package nexcore.scheduler.controller.client;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BatchCaller {

    /** Nothing runs again here, so every instance has one execution, numbered 000001. */
    private static final String EXECUTION_NUMBER = "000001";

    private final Map<String, Integer> sequences = new HashMap<String, Integer>();
    private final Set<String> instanceIds = new HashSet<String>();

    public BatchCaller(String ip, int port) {
    }

    public BatchCaller(String ip, int port, String backupIp, int backupPort) {
    }

    /**
     * @return the execution id: the instance id (job id, yyyyMMdd and a four-digit sequence)
     *         followed by a six-digit execution number
     */
    public synchronized String callBatchJob(String jobId, Map<String, String> params, String callerId) {
        String prefix = jobId + new SimpleDateFormat("yyyyMMdd").format(new Date());
        String instanceId = String.format("%s%04d", prefix, sequences.merge(prefix, 1, Integer::sum));
        instanceIds.add(instanceId);
        return instanceId + EXECUTION_NUMBER;
    }

    /**
     * "O" (ended) for a called instance, null for an unknown one.
     */
    public synchronized String getJobInstanceState(String jobInstanceId) {
        return instanceIds.contains(jobInstanceId) ? "O" : null;
    }

    /**
     * 7 (ended) for a called execution, 99 for an unknown one.
     */
    public synchronized int getJobExecutionState(String jobExecutionId) {
        boolean called = jobExecutionId.endsWith(EXECUTION_NUMBER)
                && instanceIds.contains(jobExecutionId.substring(0, jobExecutionId.length() - EXECUTION_NUMBER.length()));
        return called ? 7 : 99;
    }

    public boolean isAlive() {
        return true;
    }
}
