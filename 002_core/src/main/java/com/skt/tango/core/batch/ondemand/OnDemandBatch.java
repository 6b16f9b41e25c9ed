package com.skt.tango.core.batch.ondemand;

import com.skt.tango.core.batch.common.BaseBatchConstant;
import com.skt.tango.core.batch.config.BaseBatchConfig;

import java.util.Calendar;
import java.util.Map;

import nexcore.scheduler.controller.client.BatchCaller;
import nexcore.scheduler.exception.SchedulerException;

public class OnDemandBatch {

    private static OnDemandBatch instance = null;
    
    private BatchCaller batchCaller = null;
    
    private OnDemandBatch() {
        initBatchCaller();
    }

    private void initBatchCaller() {
        BaseBatchConfig batchConfig = new BaseBatchConfig();
        // IP 가 0.0.0.0 이면 해당 스케줄러를 사용하지 않음
        if("00".equals(batchConfig.getSchedulerIp().replace(".0.0.", ""))) {
            batchCaller = null;
        } else {
            // The backup address is passed only when it is set and not 0.0.0.0.
            if(batchConfig.getSchedulerIpBack() == null || "00".equals(batchConfig.getSchedulerIpBack().replace(".0.0.", ""))) {
                batchCaller = new BatchCaller(batchConfig.getSchedulerIp(), batchConfig.getSchedulerPort());
            } else {
                batchCaller = new BatchCaller(batchConfig.getSchedulerIp(), batchConfig.getSchedulerPort(),
                        batchConfig.getSchedulerIpBack(), batchConfig.getSchedulerPortBack());
            }
        }
    }
    /**
     * Reached only from the synchronized static methods, directly or through getBatchCaller, so
     * the class lock guards the lazy creation.
     */
    private static OnDemandBatch getInstance() {
        if(instance == null) {
            instance = new OnDemandBatch();
        }
        return instance;     
    }

    public synchronized static String callOnDemandBatch(String jobId, Map<String, String> mapParam, String callerId) throws SchedulerException {
        // The caller id is cut to its first 20 characters.
        if(callerId.length() > 20) {
            callerId = callerId.substring(0, 20);
        }
        BatchCaller caller = getInstance().getBatchCaller();
        if (caller == null) {
            // Without a client, a placeholder instance id is built: the job id, then the date as
            // yyyyMMdd (Calendar months count from 0, hence the +1), then 0001.
            Calendar calendar = Calendar.getInstance();
            return String.format("%s%04d%02d%02d0001", jobId, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        }
        
        synchronized(caller) {
            return getJobInstanceId(caller.callBatchJob(jobId, mapParam, callerId));
        }
    }

    public synchronized static int getJobInstanceState(String jobInstanceId) throws SchedulerException {
        BatchCaller caller = getInstance().getBatchCaller();
        if (caller == null) {
            return BaseBatchConstant.BATCH_INSTANCE_END_OK;
        }
        
        String status = "F";
        synchronized(caller) {
            status = caller.getJobInstanceState(jobInstanceId);
        }
        // O is success; I, W, R, P and S count as still running; any other letter or null is a
        // failure.
        if ("O".equals(status)) {
            return BaseBatchConstant.BATCH_INSTANCE_END_OK;
        } else if ("I".equals(status) || "W".equals(status) || "R".equals(status) || "P".equals(status) || "S".equals(status)) {
            return BaseBatchConstant.BATCH_INSTANCE_RUNNING;
        }
        return BaseBatchConstant.BATCH_INSTANCE_END_FAIL;
    }

    public synchronized static int getJobExecutionState(String jobExecutionId) throws SchedulerException {
        BatchCaller caller = getInstance().getBatchCaller();
        if (caller == null) {
            return BaseBatchConstant.BATCH_EXECUTION_ENDED;
        }
        
        int status = BaseBatchConstant.BATCH_EXECUTION_NOT_EXIST;
        synchronized(caller) {
            status = caller.getJobExecutionState(jobExecutionId);
        }
        // Codes 1 to 6 collapse to RUNNING, 7 to ENDED and 99 to NOT_EXIST; 0, 8 to 98 and
        // anything else become UNKNOWN.
        if(status >= BaseBatchConstant.BATCH_EXECUTION_RUNNING && status <= BaseBatchConstant.BATCH_INSTANCE_SUSPENDED) {
            return BaseBatchConstant.BATCH_EXECUTION_RUNNING;
        } else if (status == BaseBatchConstant.BATCH_EXECUTION_ENDED) {
            return BaseBatchConstant.BATCH_EXECUTION_ENDED;
        } else if (status == BaseBatchConstant.BATCH_EXECUTION_NOT_EXIST) {
            return BaseBatchConstant.BATCH_EXECUTION_NOT_EXIST;
        }
        return BaseBatchConstant.BATCH_EXECUTION_UNKNOWN;
    }

    public static String getJobInstanceId(String jobExecutionId) {
        // The id must be at least six characters long: a 16-character id yields its first 10, and
        // a shorter one throws StringIndexOutOfBoundsException.
        return jobExecutionId.substring(0, jobExecutionId.length()-6);
    }
    
    private BatchCaller getBatchCaller() {
        // A dead client is replaced by reading the properties again; a null client stays null, so
        // a disabled scheduler is never retried.
        if(batchCaller != null && !batchCaller.isAlive()) {
            getInstance().initBatchCaller();
        }
        return batchCaller;
    }
}
