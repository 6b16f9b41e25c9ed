/*
 * Carries one LMS/MMS send request, made up of a sender number and name, a list of ReceiverVO
 * recipients, a title, and message content as a list of string maps. Values are set and read only
 * through accessors, and the lists are kept and returned as the same objects. toString joins all
 * five fields for logging.
 */
package com.skt.tango.nexcore.batch.notify.model;

import java.util.List;
import java.util.Map;

/**
 * LMS/MMS 메시지 발송 데이터
 * 1:1 또는 1:N
 * 
 */
public class MmsVO {
	private String msgOgTlno = null; // 발신 전화번호
	private String msgOcltNm = null; // 발신자명
	/**
	 * The recipient list is held by reference, and this class does not check it for null,
	 * emptiness or duplicates.
	 */
	private List<ReceiverVO> rcprList = null; // 수신인 리스트
	private String smsMmsOgTitlNm = null; // SMS / MMS 제목 명
	/**
	 * The map keys that each content entry uses are not defined here, so producer and consumer
	 * must agree on them.
	 */
	private List<Map<String, String>> ogMsgCttcList = null; // 원문 메시지 내용 리스트
	
	public MmsVO() {}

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

	public String getSmsMmsOgTitlNm() {
		return smsMmsOgTitlNm;
	}

	public void setSmsMmsOgTitlNm(String smsMmsOgTitlNm) {
		this.smsMmsOgTitlNm = smsMmsOgTitlNm;
	}

	public List<Map<String, String>> getOgMsgCttcList() {
		return ogMsgCttcList;
	}

	public void setOgMsgCttcList(List<Map<String, String>> ogMsgCttcList) {
		this.ogMsgCttcList = ogMsgCttcList;
	}

	@Override
	public String toString() {
		return "MmsVO [msgOgTlno=" + msgOgTlno + ", msgOcltNm=" + msgOcltNm + ", rcprList=" + rcprList
				+ ", smsMmsOgTitlNm=" + smsMmsOgTitlNm + ", ogMsgCttcList=" + ogMsgCttcList + "]";
	}
}
