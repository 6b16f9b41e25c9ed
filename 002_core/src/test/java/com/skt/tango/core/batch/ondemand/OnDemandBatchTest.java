package com.skt.tango.core.batch.ondemand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.skt.tango.core.batch.common.BaseBatchConstant;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * OnDemandBatch through the scheduler client that nexcore.properties sets up; the tests'
 * copy of that file names no backup scheduler.
 */
class OnDemandBatchTest {

    @Test
    void callAndStates() {
        String jobInstanceId = OnDemandBatch.callOnDemandBatch("JOB_TEST", new HashMap<String, String>(), "a-caller-id-longer-than-twenty");

        // the scheduler's execution id less its six-digit execution number
        assertTrue(jobInstanceId.matches("JOB_TEST\\d{8}\\d{4}"), jobInstanceId);
        assertEquals(BaseBatchConstant.BATCH_INSTANCE_END_OK, OnDemandBatch.getJobInstanceState(jobInstanceId));
        assertEquals(BaseBatchConstant.BATCH_EXECUTION_ENDED, OnDemandBatch.getJobExecutionState(jobInstanceId + "000001"));

        assertEquals(BaseBatchConstant.BATCH_INSTANCE_END_FAIL, OnDemandBatch.getJobInstanceState("UNKNOWN202601010001"));
        assertEquals(BaseBatchConstant.BATCH_EXECUTION_NOT_EXIST, OnDemandBatch.getJobExecutionState("UNKNOWN202601010001000001"));
    }
}
