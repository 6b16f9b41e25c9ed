/*
 * Stand-in for the batch scheduler's API (the scheduler is not part of this project and is
 * not rebuilt here): only the members that this project calls.
 */
package nexcore.scheduler.entity;

/**
 * One job-end notice for one receiver, filled by the scheduler. Times are yyyyMMddHHmmss text.
 */
public class JobNotifySendInfo {
    private String receiverName;
    private String recvPoint;
    private String checkValue1;
    private String checkValue2;
    private String checkValue3;
    private String jobId;
    private String jobInstanceId;
    private String jobExecutionId;
    private String jobDesc;
    private String jobGroupId;
    private String procSystemId;
    private String agentNode;
    private String owner;
    private String ownerTel;
    private String operatorId;
    private String operatorName;
    private String operatorIp;
    private String startTime;
    private String endTime;
    private String createTime;
    private int returnCode;
    private String errorMsg;
    private String sendState;
    private int tryCount;
    private String sendTime;

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getRecvPoint() {
        return recvPoint;
    }

    public void setRecvPoint(String recvPoint) {
        this.recvPoint = recvPoint;
    }

    public String getCheckValue1() {
        return checkValue1;
    }

    public void setCheckValue1(String checkValue1) {
        this.checkValue1 = checkValue1;
    }

    public String getCheckValue2() {
        return checkValue2;
    }

    public void setCheckValue2(String checkValue2) {
        this.checkValue2 = checkValue2;
    }

    public String getCheckValue3() {
        return checkValue3;
    }

    public void setCheckValue3(String checkValue3) {
        this.checkValue3 = checkValue3;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobInstanceId() {
        return jobInstanceId;
    }

    public void setJobInstanceId(String jobInstanceId) {
        this.jobInstanceId = jobInstanceId;
    }

    public String getJobExecutionId() {
        return jobExecutionId;
    }

    public void setJobExecutionId(String jobExecutionId) {
        this.jobExecutionId = jobExecutionId;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public void setJobDesc(String jobDesc) {
        this.jobDesc = jobDesc;
    }

    public String getJobGroupId() {
        return jobGroupId;
    }

    public void setJobGroupId(String jobGroupId) {
        this.jobGroupId = jobGroupId;
    }

    public String getProcSystemId() {
        return procSystemId;
    }

    public void setProcSystemId(String procSystemId) {
        this.procSystemId = procSystemId;
    }

    public String getAgentNode() {
        return agentNode;
    }

    public void setAgentNode(String agentNode) {
        this.agentNode = agentNode;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerTel() {
        return ownerTel;
    }

    public void setOwnerTel(String ownerTel) {
        this.ownerTel = ownerTel;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorIp() {
        return operatorIp;
    }

    public void setOperatorIp(String operatorIp) {
        this.operatorIp = operatorIp;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getSendState() {
        return sendState;
    }

    public void setSendState(String sendState) {
        this.sendState = sendState;
    }

    public int getTryCount() {
        return tryCount;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    @Override
    public String toString() {
        return "JobNotifySendInfo ["
                + "receiverName=" + receiverName
                + ", recvPoint=" + recvPoint
                + ", checkValue1=" + checkValue1
                + ", checkValue2=" + checkValue2
                + ", checkValue3=" + checkValue3
                + ", jobId=" + jobId
                + ", jobInstanceId=" + jobInstanceId
                + ", jobExecutionId=" + jobExecutionId
                + ", jobDesc=" + jobDesc
                + ", jobGroupId=" + jobGroupId
                + ", procSystemId=" + procSystemId
                + ", agentNode=" + agentNode
                + ", owner=" + owner
                + ", ownerTel=" + ownerTel
                + ", operatorId=" + operatorId
                + ", operatorName=" + operatorName
                + ", operatorIp=" + operatorIp
                + ", startTime=" + startTime
                + ", endTime=" + endTime
                + ", createTime=" + createTime
                + ", returnCode=" + returnCode
                + ", errorMsg=" + errorMsg
                + ", sendState=" + sendState
                + ", tryCount=" + tryCount
                + ", sendTime=" + sendTime + "]";
    }
}
