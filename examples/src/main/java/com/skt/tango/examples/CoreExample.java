package com.skt.tango.examples;

import com.skt.tango.core.batch.ondemand.OnDemandBatch;
import com.skt.tango.core.mask.MaskUtil;

import java.util.HashMap;

/**
 * 002_core by use:
 *   TYPE=TEXT ...   masks each text with MaskUtil (NAME, IMSI, MINMDN, EMAIL, SOCIALNUM, ADDRESS)
 *   batch JOBID     calls the job through OnDemandBatch and prints the instance id and its states
 */
public class CoreExample {

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && "batch".equals(args[0])) {
            String jobInstanceId = OnDemandBatch.callOnDemandBatch(args[1], new HashMap<String, String>(), "core-example");
            // the scheduler numbers the executions of an instance from 000001
            String jobExecutionId = jobInstanceId + "000001";
            System.out.println("job instance id       : " + jobInstanceId);
            System.out.println("job instance state    : " + OnDemandBatch.getJobInstanceState(jobInstanceId));
            System.out.println("job execution state   : " + OnDemandBatch.getJobExecutionState(jobExecutionId));
            return;
        }
        for (String arg : args) {
            String[] typeAndText = arg.split("=", 2);
            System.out.println(typeAndText[0] + " " + typeAndText[1] + " -> " + MaskUtil.getMaskedData(typeAndText[0], typeAndText[1]));
        }
    }
}
