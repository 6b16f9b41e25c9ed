package com.skt.tango.nexcore.batch.notify.model;

/**
 * LMS/MMS 메시지 발송 수신인 리스트 데이터 VO
 * 
 */
public class ReceiverVO {
	/**
	 * No equals or hashCode, so two receivers with the same number stay distinct in lists and
	 * sets.
	 */
	private String msgRcprTlno = null; // 메시지 수신자 전화번호
	private String msgRcprNm = null; // 메시지 수신자 명
	
	public ReceiverVO() {}

	public String getMsgRcprTlno() {
		return msgRcprTlno;
	}

	public void setMsgRcprTlno(String msgRcprTlno) {
		this.msgRcprTlno = msgRcprTlno;
	}

	public String getMsgRcprNm() {
		return msgRcprNm;
	}

	public void setMsgRcprNm(String msgRcprNm) {
		this.msgRcprNm = msgRcprNm;
	}
}
