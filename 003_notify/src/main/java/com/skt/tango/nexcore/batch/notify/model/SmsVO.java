/*
 * Carries one SMS send request: a sender number and name, a ReceiverVO recipient list, and a
 * single message text instead of the title and content maps that MmsVO uses. The recipient list is
 * stored by reference, and since toString is not overridden, printing the object does not show its
 * fields.
 */
package com.skt.tango.nexcore.batch.notify.model;

import java.util.List;

/**
 * SMS 메시지 발송 데이터
 * 1:1 또는 1:N
 * 
 */
public class SmsVO {
	private String msgOgTlno = null; // 발신 전화번호
	private String msgOcltNm = null; // 발신자명
	private List<ReceiverVO> rcprList = null; // 수신인 리스트
	private String ogMsgCttc = null; // 원문 메시지 내용
	
	public SmsVO() {}

	public String getMsgOgTlno() {
		return msgOgTlno;
	}

	public void setMsgOgTlno(String msgOgTlno) {
		this.msgOgTlno = msgOgTlno;
	}

	public String getMsgOcltNm() {
		return msgOcltNm;
	}

	public void setMsgOcltNm(String msgOcltNm) {
		this.msgOcltNm = msgOcltNm;
	}

	public List<ReceiverVO> getRcprList() {
		return rcprList;
	}

	public void setRcprList(List<ReceiverVO> rcprList) {
		this.rcprList = rcprList;
	}

	public String getOgMsgCttc() {
		return ogMsgCttc;
	}

	public void setOgMsgCttc(String ogMsgCttc) {
		this.ogMsgCttc = ogMsgCttc;
	}
}
