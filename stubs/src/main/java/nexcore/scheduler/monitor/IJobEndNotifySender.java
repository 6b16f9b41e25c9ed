/*
 * Stand-in for the batch scheduler's API (the scheduler is not part of this project and is
 * not rebuilt here): only the members that this project calls.
 */
package nexcore.scheduler.monitor;

import java.util.List;

import nexcore.scheduler.entity.JobNotifySendInfo;

/**
 * A job-end notifier that the scheduler loads as a plug-in.
 */
public interface IJobEndNotifySender {

    void init();

    void destory();

    /**
     * @return how many entries were sent
     */
    int doSend(List<JobNotifySendInfo> sendList);

    boolean isEnable();
}
