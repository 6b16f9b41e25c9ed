/*
 * Sends batch job end notices as MMS. For each send record it builds a short text, a title chosen
 * by the job's outcome, and the recipient's name and number, then POSTs them as JSON to a message
 * endpoint. One request object with a single receiver entry is built before the loop and
 * overwritten for each record, so every request carries only the current recipient. Each record's
 * state, try count and send time are written back, and the count of HTTP 200 replies is returned.
 * init must run first to set the scheduler log.
 */
package com.skt.tango.nexcore.batch.notify;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.skt.tango.nexcore.batch.notify.model.MmsVO;
import com.skt.tango.nexcore.batch.notify.model.ReceiverVO;
import com.skt.tango.tangorest.http.HttpResponse;
import com.skt.tango.tangorest.http.JsonNode;
import com.skt.tango.tangorest.http.Tangorest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nexcore.scheduler.entity.JobNotifySendInfo;
import nexcore.scheduler.log.LogManager;
import nexcore.scheduler.monitor.IJobEndNotifySender;
import nexcore.scheduler.util.DateUtil;
import nexcore.scheduler.util.Util;

import org.apache.commons.logging.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  MMS 전송을 위한 클래스
 */
public class MmsNotify implements IJobEndNotifySender {
	// 로깅 서비스
	private Log log = null;
	private static Logger logger = LoggerFactory.getLogger(MmsNotify.class);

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

		// The sender number and name are fixed for every message in the batch.
		MmsVO mmsVO = new MmsVO();
		mmsVO.setMsgOgTlno("010-0000-0000");
		mmsVO.setMsgOcltNm("배치관리자");

		List<ReceiverVO> receiverList = new ArrayList<ReceiverVO>();
		// The receiver list holds only this one entry, and its fields are reassigned for each
		// record below.
		ReceiverVO receiverVO = new ReceiverVO();
		receiverList.add(receiverVO);

		mmsVO.setRcprList(receiverList);

		for(JobNotifySendInfo sendInfo : sendList) {
			// 수신자 셋팅
			log.info(sendInfo.getReceiverName());
			log.info(sendInfo.getRecvPoint());

			logger.info(sendInfo.getReceiverName());
			logger.info(sendInfo.getRecvPoint());

			receiverVO.setMsgRcprNm(sendInfo.getReceiverName());
			receiverVO.setMsgRcprTlno(sendInfo.getRecvPoint());

			StringBuffer mmsStr = new StringBuffer();
			// Each message carries one content entry, built fresh per record; it replaces the
			// previous list on the shared request object.
			List<Map<String, String>> ogMsgCttcList = new ArrayList<Map<String ,String>>();
			Map<String, String> mmsContentVO = new HashMap<String, String>();

			// 메시지 본문 타입 입력
			mmsContentVO.put("msgCttCntntsDivCd", "1");

			// The long-run case needs all three check values set. Otherwise the return code
			// chooses the error text (non-zero) or the normal text (zero), and each branch sets
			// its own title.
			if (sendInfo.getCheckValue1() != null &&
				sendInfo.getCheckValue2() != null &&
				sendInfo.getCheckValue3() != null) {
				// 장기 수행 중
				mmsVO.setSmsMmsOgTitlNm("[TANGO] BATCH LONG RUN");
				mmsStr.append("[BATCH LONGRUN]");
				mmsStr.append(sendInfo.getJobInstanceId());

				// Whole minutes from start to now by integer division: for example, 7,380,000 ms /
				// 1000 / 60 = 123. A missing start gives -1, which divides down to 0.
				Long executionTime = getExecutionRunningTime(DateUtil.getTimestamp(sendInfo.getStartTime()), DateUtil.getCurrentTimestamp())/1000/60;

				log.info("배치 수행시간 > "+ executionTime + "분");
				logger.info("배치 수행시간 > "+ executionTime + "분");

				mmsStr.append("배치 ");
				mmsStr.append(String.valueOf(executionTime));
				mmsStr.append("분 초과 수행 중");
			} else {
				if(sendInfo.getReturnCode() != 0) {
					// 에러
					mmsVO.setSmsMmsOgTitlNm("[TANGO] BATCH END FAIL");
					mmsStr.append("[배치에러]");
					mmsStr.append(sendInfo.getJobId());
					mmsStr.append(Util.fitLength(sendInfo.getJobDesc(), 40));
					mmsStr.append(sendInfo.getErrorMsg());
				} else {
					// 정상
					mmsVO.setSmsMmsOgTitlNm("[TANGO] BATCH END OK");
					mmsStr.append("[배치정상]");
					mmsStr.append(sendInfo.getJobId());
					mmsStr.append(sendInfo.getJobDesc());
				}
			}

			log.info(mmsStr.toString());
			logger.info(mmsStr.toString());
			mmsContentVO.put("ogMsgCttc", mmsStr.toString());

			ogMsgCttcList.add(mmsContentVO);
			mmsVO.setOgMsgCttcList(ogMsgCttcList);

			log.info(mmsVO.getRcprList().get(0).getMsgRcprNm());
			log.info(mmsVO.getRcprList().get(0).getMsgRcprTlno());

			logger.info(mmsVO.getRcprList().get(0).getMsgRcprNm());
			logger.info(mmsVO.getRcprList().get(0).getMsgRcprTlno());
			logger.info(mmsVO.toString());

			try {
				// Both client timeouts are set to 10 * 1000 = 10,000 ms before every post.
				Tangorest.setTimeouts(10 * 1000L, 10 * 1000L);
				HttpResponse<JsonNode> jsonResponse = 
						Tangorest.post("http://msg-gateway.example/modules/mms")
						.header("Content-Type", "application/json")
						.body(objectMapper.writeValueAsBytes(mmsVO)).asJson();

				int returncode = jsonResponse.getStatus();
				// Any status other than 200 becomes an exception, so it shares the failure path:
				// state F and the try count raised by one.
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
				// The send time is stamped whether the post succeeded or failed.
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
	public String validatePhone(String phone) {
		// Removes every dash, then regroups the digits. More than 10 digits keeps the first 11 as
		// 3-4-4, so 01012345678 becomes 010-1234-5678. Exactly 10 digits become 3-3-4, so
		// 0311234567 becomes 031-123-4567. Fewer than 10 throws IllegalArgumentException.
		String number = phone;
		number = number.replaceAll("-", "");

		if(number.length() > 10) {
			number = number.substring(0, 3) + "-"
					+ number.substring(3, 7) + "-"
					+ number.substring(7, 11);
		} else if (number.length()==10) {
			number = number.substring(0, 3) + "-"
					+ number.substring(3, 6) + "-"
					+ number.substring(6, 10);
		} else {
			throw new IllegalArgumentException("잘못된 전화번호");
		}
		return number;
	}

	/**
	 * 배치 실행시간 계산을 위한 메소드
	 *
	 * @param start
	 * @param end
	 * @return
	 */
	private long getExecutionRunningTime(Timestamp start, Timestamp end) {
		// Returns -1 when either timestamp is null, otherwise end minus start in milliseconds.
		if(start != null && end != null) {
			return end.getTime() - start.getTime();
		} else {
			return -1;
		}
	}
}
