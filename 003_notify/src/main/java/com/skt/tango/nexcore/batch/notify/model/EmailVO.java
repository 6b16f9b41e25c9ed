/*
 * Holds one email-send record as a mutable bean: sender, title, body, delivery flags and count,
 * audit fields, and recipients both as single strings and as per-kind lists, plus search criteria
 * and display-only recipient strings. Every field starts null or 0 and changes only through its
 * own setter, and no method checks or links fields to each other, so callers must keep related
 * values consistent, such as an address list and its name list. The upload serial array is copied
 * on both set and get, while the recipient lists are stored and returned as the same List objects.
 * toString prints every field, using Arrays.toString for the array.
 */
package com.skt.tango.nexcore.batch.notify.model;

import java.util.Arrays;
import java.util.List;

/**
 * 이메일 발송 데이터
 * 
 */
public class EmailVO {
	private String emailSndSrno = null; // 이메일 송신 일련번호
	private String emailSndAcepDt = null; // 이메일 송신 접수 일자
	private String emailSndAcepNo = null; // 이메일 송신 접수 번호
	private String ocltEmailAddr = null; // 발신 이메일 주소
	private String emailTitlNm = null; // 이메일 제목 명
	/**
	 * Date and time values here and in the other date fields are plain Strings, and no format is
	 * checked or converted by this class.
	 */
	private String emailSndDtm = null; // 이메일 송신 일시
	/**
	 * Flag fields such as this one accept any String, and nothing here restricts them to a fixed
	 * set of values.
	 */
	private String emailSndYn = null; // 이메일 송신 여부
	private String frstRegDate = null; // 최초 등록 일자
	private String frstRegUserId = null; // 최초 등록 사용자 ID
	private String lastChgDate = null; // 최종 변경 일자
	private String lastChgUserId = null; // 최종 변경 사용자 ID
	private String emailOcltNm = null; // 이메일 발신자 명
	private String emailCtt = null; // 이메일 내용
	private String atflEyn = null; // 첨부 파일 여부
	private String emailDlivryDtm = null; // 이메일 배달 일시
	private String emailDlivryYn = null; // 이메일 배달 여부
	/**
	 * The count is whatever the caller last set, 0 by default; it is not derived from the
	 * recipient lists or the address strings.
	 */
	private int emailDlivryNcnt = 0; // 이메일 배달건수
	/**
	 * The single-string recipient fields and the list fields below are independent, and setting
	 * one never updates the other.
	 */
	private String rcprNorAddr = null; // 수신자 일반 주소
	private String rcprRefAddr = null; // 수신자 참조 주소
	private String rcprHrefAddr = null; // 수신자 비밀참조 주소
	private String rcprNorNm = null; // 수신자 일반 명
	private String rcprRefNm = null; // 수신자 참조명
	private String rcprHrefNm = null; // 수신자 비밀참조 명
	private String uladFileNm = null; // 업로드 파일 명
	/**
	 * The array is never handed out or taken in directly: the getter and the setter both copy it
	 * element by element.
	 */
	private String[] fileUladSrno = null; // 파일 업로드 일련번호
	/**
	 * The recipient lists are kept by reference, so a caller that changes a list after setting it,
	 * or after getting it, also changes what this object holds.
	 */
	private List<String> rcprNorAddrs = null; // Excel 수신자 일반 주소 리스트
	private List<String> rcprNorNms = null; // Excel 수신자 일반명 리스트
	private List<String> rcprRefAddrs = null; // Excel 수신자 참조 주소 리스트
	private List<String> rcprRefNms = null; // Excel 수신자 참조 명 리스트
	private List<String> rcprHrefAddrs = null; // Excel 수신자 비밀참조 주소 리스트
	private List<String> rcprHrefNms = null; // Excel 수신자 비밀참조 명 리스트
	/**
	 * Plain int that defaults to 0; nothing in this class computes it.
	 */
	private int rownumber = 0; // 이력 수
	/**
	 * The search fields only carry values for callers; no method here filters or validates with
	 * them.
	 */
	private String keywords = null; // 검색용
	private String startDt = null; // 검색용
	private String endDt = null; // 검색용
	/**
	 * The display fields are filled only through their setters and are not built from the
	 * recipient fields above.
	 */
	private String showRcprNorNm = null; // 결과 일반 수신자 명
	private String showRcprRefNm = null; // 결과 참조 수신자 명
	private String showRcprNorAddr = null; // 결과 일반 수신자 주소
	private String showRcprRefAddr = null; // 결과 참조 수신자 주소
	
	/**
	 * No-arg constructor only, so every value is filled in afterwards with setters.
	 */
	public EmailVO() {}

	public String getEmailSndSrno() {
		return emailSndSrno;
	}

	public void setEmailSndSrno(String emailSndSrno) {
		this.emailSndSrno = emailSndSrno;
	}

	public String getEmailSndAcepDt() {
		return emailSndAcepDt;
	}

	public void setEmailSndAcepDt(String emailSndAcepDt) {
		this.emailSndAcepDt = emailSndAcepDt;
	}

	public String getEmailSndAcepNo() {
		return emailSndAcepNo;
	}

	public void setEmailSndAcepNo(String emailSndAcepNo) {
		this.emailSndAcepNo = emailSndAcepNo;
	}

	public String getOcltEmailAddr() {
		return ocltEmailAddr;
	}

	public void setOcltEmailAddr(String ocltEmailAddr) {
		this.ocltEmailAddr = ocltEmailAddr;
	}

	public String getEmailTitlNm() {
		return emailTitlNm;
	}

	public void setEmailTitlNm(String emailTitlNm) {
		this.emailTitlNm = emailTitlNm;
	}

	public String getEmailSndDtm() {
		return emailSndDtm;
	}

	public void setEmailSndDtm(String emailSndDtm) {
		this.emailSndDtm = emailSndDtm;
	}

	public String getEmailSndYn() {
		return emailSndYn;
	}

	public void setEmailSndYn(String emailSndYn) {
		this.emailSndYn = emailSndYn;
	}

	public String getFrstRegDate() {
		return frstRegDate;
	}

	public void setFrstRegDate(String frstRegDate) {
		this.frstRegDate = frstRegDate;
	}

	public String getFrstRegUserId() {
		return frstRegUserId;
	}

	public void setFrstRegUserId(String frstRegUserId) {
		this.frstRegUserId = frstRegUserId;
	}

	public String getLastChgDate() {
		return lastChgDate;
	}

	public void setLastChgDate(String lastChgDate) {
		this.lastChgDate = lastChgDate;
	}

	public String getLastChgUserId() {
		return lastChgUserId;
	}

	public void setLastChgUserId(String lastChgUserId) {
		this.lastChgUserId = lastChgUserId;
	}

	public String getEmailOcltNm() {
		return emailOcltNm;
	}

	public void setEmailOcltNm(String emailOcltNm) {
		this.emailOcltNm = emailOcltNm;
	}

	public String getEmailCtt() {
		return emailCtt;
	}

	public void setEmailCtt(String emailCtt) {
		this.emailCtt = emailCtt;
	}

	public String getAtflEyn() {
		return atflEyn;
	}

	public void setAtflEyn(String atflEyn) {
		this.atflEyn = atflEyn;
	}

	public String getEmailDlivryDtm() {
		return emailDlivryDtm;
	}

	public void setEmailDlivryDtm(String emailDlivryDtm) {
		this.emailDlivryDtm = emailDlivryDtm;
	}

	public String getEmailDlivryYn() {
		return emailDlivryYn;
	}

	public void setEmailDlivryYn(String emailDlivryYn) {
		this.emailDlivryYn = emailDlivryYn;
	}

	public int getEmailDlivryNcnt() {
		return emailDlivryNcnt;
	}

	public void setEmailDlivryNcnt(int emailDlivryNcnt) {
		this.emailDlivryNcnt = emailDlivryNcnt;
	}

	public String getRcprNorAddr() {
		return rcprNorAddr;
	}

	public void setRcprNorAddr(String rcprNorAddr) {
		this.rcprNorAddr = rcprNorAddr;
	}

	public String getRcprRefAddr() {
		return rcprRefAddr;
	}

	public void setRcprRefAddr(String rcprRefAddr) {
		this.rcprRefAddr = rcprRefAddr;
	}

	public String getRcprHrefAddr() {
		return rcprHrefAddr;
	}

	public void setRcprHrefAddr(String rcprHrefAddr) {
		this.rcprHrefAddr = rcprHrefAddr;
	}

	public String getRcprNorNm() {
		return rcprNorNm;
	}

	public void setRcprNorNm(String rcprNorNm) {
		this.rcprNorNm = rcprNorNm;
	}

	public String getRcprRefNm() {
		return rcprRefNm;
	}

	public void setRcprRefNm(String rcprRefNm) {
		this.rcprRefNm = rcprRefNm;
	}

	public String getRcprHrefNm() {
		return rcprHrefNm;
	}

	public void setRcprHrefNm(String rcprHrefNm) {
		this.rcprHrefNm = rcprHrefNm;
	}

	public int getRownumber() {
		return rownumber;
	}

	public void setRownumber(int rownumber) {
		this.rownumber = rownumber;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getStartDt() {
		return startDt;
	}

	public void setStartDt(String startDt) {
		this.startDt = startDt;
	}

	public String getEndDt() {
		return endDt;
	}

	public void setEndDt(String endDt) {
		this.endDt = endDt;
	}

	public String getShowRcprNorNm() {
		return showRcprNorNm;
	}

	public void setShowRcprNorNm(String showRcprNorNm) {
		this.showRcprNorNm = showRcprNorNm;
	}

	public String getShowRcprRefNm() {
		return showRcprRefNm;
	}

	public void setShowRcprRefNm(String showRcprRefNm) {
		this.showRcprRefNm = showRcprRefNm;
	}

	public String getShowRcprNorAddr() {
		return showRcprNorAddr;
	}

	public void setShowRcprNorAddr(String showRcprNorAddr) {
		this.showRcprNorAddr = showRcprNorAddr;
	}

	public String getShowRcprRefAddr() {
		return showRcprRefAddr;
	}

	public void setShowRcprRefAddr(String showRcprRefAddr) {
		this.showRcprRefAddr = showRcprRefAddr;
	}

	public String getUladFileNm() {
		return uladFileNm;
	}

	public void setUladFileNm(String uladFileNm) {
		this.uladFileNm = uladFileNm;
	}

	/**
	 * Returns a new array of the same length holding the same String references, so writing to the
	 * returned array leaves this object unchanged. For example, a stored {"A","B"} returns a
	 * separate length-2 array {"A","B"}. It returns null if the array was never set, and a new
	 * empty array if an empty one was stored.
	 */
	public String[] getFileUladSrno() {
		String[] ret = null;
		if(this.fileUladSrno != null) {
			ret = new String[this.fileUladSrno.length];
			for(int i = 0; i < this.fileUladSrno.length; i++) {
				ret[i] = this.fileUladSrno[i];
			}
		}
		return ret;
	}

	/**
	 * Stores a fresh copy of the argument, so later changes to the caller's array do not reach
	 * this object. A null argument skips the copy and keeps whatever array was stored before, and
	 * an empty array is stored as a new length-0 array.
	 */
	public void setFileUladSrno(String[] fileUladSrno) {
		if(fileUladSrno != null) {
			this.fileUladSrno = new String[fileUladSrno.length];
			for(int i = 0; i < fileUladSrno.length; i++) {
				this.fileUladSrno[i] = fileUladSrno[i];
			}
		}
	}

	/**
	 * Returns the stored list itself, or null if it was never set.
	 */
	public List<String> getRcprNorAddrs() {
		return rcprNorAddrs;
	}

	/**
	 * Stores the given reference as is, including null, without copying.
	 */
	public void setRcprNorAddrs(List<String> rcprNorAddrs) {
		this.rcprNorAddrs = rcprNorAddrs;
	}

	public List<String> getRcprNorNms() {
		return rcprNorNms;
	}

	public void setRcprNorNms(List<String> rcprNorNms) {
		this.rcprNorNms = rcprNorNms;
	}

	public List<String> getRcprRefAddrs() {
		return rcprRefAddrs;
	}

	public void setRcprRefAddrs(List<String> rcprRefAddrs) {
		this.rcprRefAddrs = rcprRefAddrs;
	}

	public List<String> getRcprRefNms() {
		return rcprRefNms;
	}

	public void setRcprRefNms(List<String> rcprRefNms) {
		this.rcprRefNms = rcprRefNms;
	}

	public List<String> getRcprHrefAddrs() {
		return rcprHrefAddrs;
	}

	public void setRcprHrefAddrs(List<String> rcprHrefAddrs) {
		this.rcprHrefAddrs = rcprHrefAddrs;
	}

	public List<String> getRcprHrefNms() {
		return rcprHrefNms;
	}

	public void setRcprHrefNms(List<String> rcprHrefNms) {
		this.rcprHrefNms = rcprHrefNms;
	}

	/**
	 * Null fields print as "null". The lists print through their own toString, and the body text
	 * is included in full.
	 */
	@Override
	public String toString() {
		return "EmailVO [emailSndSrno=" + emailSndSrno + ", emailSndAcepDt=" + emailSndAcepDt + ", emailSndAcepNo="
				+ emailSndAcepNo + ", ocltEmailAddr=" + ocltEmailAddr + ", emailTitlNm=" + emailTitlNm
				+ ", emailSndDtm=" + emailSndDtm + ", emailSndYn=" + emailSndYn + ", frstRegDate=" + frstRegDate
				+ ", frstRegUserId=" + frstRegUserId + ", lastChgDate=" + lastChgDate + ", lastChgUserId="
				+ lastChgUserId + ", emailOcltNm=" + emailOcltNm + ", emailCtt=" + emailCtt + ", atflEyn=" + atflEyn
				+ ", emailDlivryDtm=" + emailDlivryDtm + ", emailDlivryYn=" + emailDlivryYn + ", emailDlivryNcnt="
				+ emailDlivryNcnt + ", rcprNorAddr=" + rcprNorAddr + ", rcprRefAddr=" + rcprRefAddr + ", rcprHrefAddr="
				+ rcprHrefAddr + ", rcprNorNm=" + rcprNorNm + ", rcprRefNm=" + rcprRefNm + ", rcprHrefNm=" + rcprHrefNm
				+ ", uladFileNm=" + uladFileNm + ", fileUladSrno=" + Arrays.toString(fileUladSrno) + ", rcprNorAddrs="
				+ rcprNorAddrs + ", rcprNorNms=" + rcprNorNms + ", rcprRefAddrs=" + rcprRefAddrs + ", rcprRefNms="
				+ rcprRefNms + ", rcprHrefAddrs=" + rcprHrefAddrs + ", rcprHrefNms=" + rcprHrefNms + ", rownumber="
				+ rownumber + ", keywords=" + keywords + ", startDt=" + startDt + ", endDt=" + endDt
				+ ", showRcprNorNm=" + showRcprNorNm + ", showRcprRefNm=" + showRcprRefNm + ", showRcprNorAddr="
				+ showRcprNorAddr + ", showRcprRefAddr=" + showRcprRefAddr + "]";
	}
}
