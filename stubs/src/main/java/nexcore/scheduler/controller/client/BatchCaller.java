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

    private final Map<String, Integer> sequences = new HashMap<String, Integer>();
    private final Set<String> executionIds = new HashSet<String>();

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
        Integer seq = sequences.merge(prefix, 1, Integer::sum);
        String executionId = String.format("%s%04d%06d", prefix, seq, 1);
        executionIds.add(executionId);
        return executionId;
    }

    /**
     * "O" (ended) for a called instance, null for an unknown one.
     */
    public synchronized String getJobInstanceState(String jobInstanceId) {
        for (String executionId : executionIds) {
            if (executionId.length() == jobInstanceId.length() + 6 && executionId.startsWith(jobInstanceId)) {
                return "O";
            }
        }
        return null;
    }

    /**
     * 7 (ended) for a called execution, 99 for an unknown one.
     */
    public synchronized int getJobExecutionState(String jobExecutionId) {
        return executionIds.contains(jobExecutionId) ? 7 : 99;
    }

    public boolean isAlive() {
        return true;
    }
}
