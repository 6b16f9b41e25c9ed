/*
 * Builds one job-end notice from the command line and stamps every time field with the current
 * time. It picks a notifier by the first argument, sends the notice, and prints the count sent
 * plus the state the notifier wrote back into the notice. Any first argument other than sms or mms
 * selects email.
 */
package com.skt.tango.examples;

import com.skt.tango.nexcore.batch.notify.EmailNotify;
import com.skt.tango.nexcore.batch.notify.MmsNotify;
import com.skt.tango.nexcore.batch.notify.SmsNotify;

import java.util.Collections;
import java.util.List;

import nexcore.scheduler.entity.JobNotifySendInfo;
import nexcore.scheduler.monitor.IJobEndNotifySender;
import nexcore.scheduler.util.DateUtil;

/**
 * The batch scheduler's part for 003_notify: fills a job-end notice and hands it to a notifier.
 *   sms|mms|email RECEIVER_NAME PHONE_OR_ADDRESS JOBID RETURN_CODE
 */
public class NotifyExample {

    public static void main(String[] args) {
        String now = DateUtil.getCurrentTimestampString();
        JobNotifySendInfo info = new JobNotifySendInfo();
        info.setReceiverName(args[1]);
        info.setRecvPoint(args[2]);
        info.setJobId(args[3]);
        info.setReturnCode(Integer.parseInt(args[4]));
        // The instance id is the job id, the first eight characters (yyyyMMdd) of the current
        // timestamp and "0001". The execution id appends "000001" to it, the same shape the
        // scheduler's ids take.
        info.setJobInstanceId(args[3] + now.substring(0, 8) + "0001");
        info.setJobExecutionId(info.getJobInstanceId() + "000001");
        info.setJobDesc("example job");
        info.setProcSystemId("TANGO");
        info.setAgentNode("agent01");
        info.setStartTime(now);
        info.setEndTime(now);
        info.setCreateTime(now);
        // Only a failing return code gets an error message, for example "exit code 3" for 3.
        if (info.getReturnCode() != 0) {
            info.setErrorMsg("exit code " + info.getReturnCode());
        }

        IJobEndNotifySender sender = "sms".equals(args[0]) ? new SmsNotify()
                : "mms".equals(args[0]) ? new MmsNotify() : new EmailNotify();
        // init runs before doSend, in the order the tests also use.
        sender.init();
        List<JobNotifySendInfo> sendList = Collections.singletonList(info);
        int count = sender.doSend(sendList);
        // These fields are read back from the notice itself, because doSend records its result
        // there as well as in the count.
        System.out.println("state " + info.getSendState() + ", tryCount " + info.getTryCount() + ", sendTime " + info.getSendTime());
        System.out.println("sent " + count);
        System.exit(0);
    }
}
