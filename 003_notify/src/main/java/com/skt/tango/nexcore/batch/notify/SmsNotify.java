/*
 * Sends batch job end notices as SMS, following the same flow as the MMS sender, but the text goes
 * into one content field and no title is set. One request with one receiver entry is reused across
 * records. Each record's text comes from its long-run, error or normal case and is POSTed as JSON,
 * after which the record's state, try count and send time are updated. The count of HTTP 200
 * replies is returned, and init must run first.
 */
package com.skt.tango.nexcore.batch.notify;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.skt.tango.nexcore.batch.notify.model.ReceiverVO;
import com.skt.tango.nexcore.batch.notify.model.SmsVO;
import com.skt.tango.tangorest.http.HttpResponse;
import com.skt.tango.tangorest.http.JsonNode;
import com.skt.tango.tangorest.http.Tangorest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import nexcore.scheduler.entity.JobNotifySendInfo;
import nexcore.scheduler.log.LogManager;
import nexcore.scheduler.monitor.IJobEndNotifySender;
import nexcore.scheduler.util.DateUtil;
import nexcore.scheduler.util.Util;

import org.apache.commons.logging.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SMS 전송을 위한 클래스
 *
 */
public class SmsNotify implements IJobEndNotifySender {
	// 로깅 서비스
	private Log log = null;
	private static Logger logger = LoggerFactory.getLogger(SmsNotify.class);

	@Override
	public void init() {
		log = LogManager.getSchedulerLog();
	}

	@Override
	public void destory() {}

	@Override
	public int doSend(List<JobNotifySendInfo> sendList) {
		int count = 0;
		ObjectMapper objectMapper = new ObjectMapper();

		// The sender number and name stay the same for every message sent in this call.
		SmsVO sms = new SmsVO();
		sms.setMsgOgTlno("010-0000-0000");
		sms.setMsgOcltNm("배치관리자");

		List<ReceiverVO> receiverList = new ArrayList<ReceiverVO>();
		// This single receiver is overwritten per record, so each request names only the current
		// recipient.
		ReceiverVO receiver = new ReceiverVO();
		receiverList.add(receiver);

		sms.setRcprList(receiverList);

		for(JobNotifySendInfo sendInfo : sendList){
			// 수신자 셋팅
			log.info(sendInfo.getReceiverName());
			log.info(sendInfo.getRecvPoint());

			logger.info(sendInfo.getReceiverName());
			logger.info(sendInfo.getRecvPoint());

			receiver.setMsgRcprNm(sendInfo.getReceiverName());
			receiver.setMsgRcprTlno(sendInfo.getRecvPoint());

			StringBuffer smsStr = new StringBuffer();

			// Long-run needs all three check values present; otherwise a non-zero return code
			// gives the error text and zero gives the normal text.
			if(sendInfo.getCheckValue1() != null &&
				sendInfo.getCheckValue2() != null &&
				sendInfo.getCheckValue3() != null){
				// 장기 수행 중
				smsStr.append("[BATCH LONGRUN]");
				smsStr.append(sendInfo.getJobInstanceId());

				// Elapsed minutes truncated by integer division; for example, 3,599,999 ms gives
				// 59. A missing start time yields -1, which becomes 0.
				Long executionTime = getExecutionRunningTime(DateUtil.getTimestamp(sendInfo.getStartTime()), DateUtil.getCurrentTimestamp())/1000/60;

				log.info("배치 수행시간 > "+ executionTime + "분");
				logger.info("배치 수행시간 > "+ executionTime + "분");

				smsStr.append("배치 ");
				smsStr.append(String.valueOf(executionTime));
				smsStr.append("분 초과 수행 중");
			}else{
				if(sendInfo.getReturnCode() != 0) {
					// 에러
					smsStr.append("[배치에러]");
					smsStr.append(sendInfo.getJobId());
					smsStr.append(Util.fitLength(sendInfo.getJobDesc(), 40));
					smsStr.append(sendInfo.getErrorMsg());
				} else {
					// 정상
					smsStr.append("[배치정상]");
					smsStr.append(sendInfo.getJobId());
					smsStr.append(sendInfo.getJobDesc());
				}
			}

			log.info(smsStr.toString());
			logger.info(smsStr.toString());
			// The text replaces the previous record's content on the shared request.
			sms.setOgMsgCttc(smsStr.toString());

			log.info(sms.getRcprList().get(0).getMsgRcprNm());
			log.info(sms.getRcprList().get(0).getMsgRcprTlno());

			logger.info(sms.getRcprList().get(0).getMsgRcprNm());
			logger.info(sms.getRcprList().get(0).getMsgRcprTlno());

			try {
				// Connection and read timeouts are both 10,000 ms, reapplied before each post.
				Tangorest.setTimeouts(10 * 1000L, 10 * 1000L);
				HttpResponse<JsonNode> jsonResponse = 
						Tangorest.post("http://msg-gateway.example/modules/sms")
						.header("Content-Type", "application/json")
						.body(objectMapper.writeValueAsBytes(sms)).asJson();

				int returncode = jsonResponse.getStatus();
				// A non-200 status is raised as an exception so it is recorded like a transport
				// failure.
				if(returncode != 200) {
					throw new Exception(returncode + ">>" + jsonResponse.getStatusText() + jsonResponse.getBody());
				}
				// 발송 성공
				sendInfo.setSendState("S");
				count++;
			} catch (Exception e) {
				log.error(e.toString());
				logger.error(e.toString());

				sendInfo.setSendState("F");
				sendInfo.setTryCount(sendInfo.getTryCount() + 1);
			} finally {
				// The send time is written after both success and failure.
				sendInfo.setSendTime(DateUtil.getCurrentTimestampString());
			}
		}

		return count;
	}

	@Override
	public boolean isEnable() {
		return true;
	}

	/**
	 * 전화번호에 "-" 삽입
	 *
	 * @param phone
	 * @return
	 */
	public String validatePhone(String phone){
		// Dashes are removed before counting digits. Eleven or more digits format as 3-4-4 from
		// the first 11, and ten digits as 3-3-4; shorter input is rejected with
		// IllegalArgumentException.
		String number = phone;
		number = number.replaceAll("-", "");

		if(number.length() > 10){
			number = number.substring(0, 3) + "-"
					+ number.substring(3, 7) + "-"
					+ number.substring(7, 11);
		}else if(number.length()==10){
			number = number.substring(0, 3) + "-"
					+ number.substring(3, 6) + "-"
					+ number.substring(6, 10);
		}else{
			throw new IllegalArgumentException("잘못된 전화번호");
		}

		return number;
	}

	/**
	 * 배치 수행 시간 계산을 위한 메소드
	 *
	 * @param start
	 * @param end
	 * @return
	 */
	private long getExecutionRunningTime(Timestamp start, Timestamp end) {
		// Returns the millisecond gap, or -1 if either timestamp is null.
		if(start != null && end != null) {
			return end.getTime() - start.getTime();
		} else {
			return -1;
		}
	}
}
