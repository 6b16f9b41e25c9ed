/*
 * Sends batch job end notices by email. For each send record it fills an argument array from the
 * job's details, merges it into a fixed subject pattern and into an HTML body template read from
 * disk, and POSTs the result as JSON to a mail endpoint. init must run first, because it sets the
 * scheduler log and the template file. doSend reloads that template whenever the file is newer
 * than the last load. Each record's send state, try count and send time are written back onto it,
 * and doSend returns how many sends were accepted.
 */
package com.skt.tango.nexcore.batch.notify;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.skt.tango.nexcore.batch.notify.model.EmailVO;
import com.skt.tango.tangorest.http.HttpResponse;
import com.skt.tango.tangorest.http.JsonNode;
import com.skt.tango.tangorest.http.Tangorest;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import nexcore.scheduler.entity.JobNotifySendInfo;
import nexcore.scheduler.exception.SchedulerException;
import nexcore.scheduler.log.LogManager;
import nexcore.scheduler.monitor.IJobEndNotifySender;
import nexcore.scheduler.util.DateUtil;
import nexcore.scheduler.util.Util;

import org.apache.commons.logging.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Batch Result Notify를 EMAIL로 전송하기 위한 구현체
 *
 */
public class EmailNotify implements IJobEndNotifySender {
	// 로깅 서비스
	private Log log = null;
	/**
	 * Static SLF4J logger used alongside the scheduler log. The scheduler log stays null until
	 * init, and most messages are written to both.
	 */
	private static Logger logger = LoggerFactory.getLogger(EmailNotify.class);

	// Email 제목
	private String templateSubjectString = "[{0}] 배치 ({1}) 결과 ({15, choice, 0#정상|1#에러|2#LONGRUN}) 통지";
	// Email 본문
	private String templateContentString;

	// Email 템플릿 화일
	private File templateFile;
	// Email 템플릿 화일이 로딩된 시간
	private long templateFileLastLoadedTime;

	/**
	 * Must run before doSend: it sets the log used throughout and fixes the template path. A
	 * missing file fails setup with a SchedulerException carrying the absolute path, rather than
	 * failing at the first send.
	 */
	@Override
	public void init() {
		// Log
		log = LogManager.getSchedulerLog();

		templateFile = new File("/svc/nexcore/scheduler/etc/EmailTemplate.html");
		if(!templateFile.exists()) {
			throw new SchedulerException("main.jobnotify.mail.template.file.error", 
                    new Object[]{templateFile.getAbsolutePath()});
		}
	}

	@Override
	public void destory() {}

	/**
	 * Every record is processed even after earlier failures, and the return value counts only HTTP
	 * 200 replies, so an empty list returns 0. A template read error from the reload check escapes
	 * before any record is touched.
	 */
	@Override
	public int doSend(List<JobNotifySendInfo> sendList) {
		logger.info("=============================DO SEND START=============================");
		
		// 템플릿의 변경 여부를 확인하고 로딩
		checkAndLoadTemplateFile();

		int count = 0;
		// One mapper serves the whole batch, while a fresh EmailVO is created per record, so no
		// recipient or content carries over between records.
		ObjectMapper objectMapper = new ObjectMapper();
		EmailVO emailVO;  // Email VO

		for(JobNotifySendInfo sendInfo : sendList) {
			// Email 객체 생성
			emailVO = new EmailVO();
			
			log.info("RECEIVERNAME >>" + sendInfo.getReceiverName());
			log.info("RECVPOINT >>" + sendInfo.getRecvPoint());
			log.info("SENDINFO >> " + sendInfo.toString());
			logger.info("RECEIVERNAME >>" + sendInfo.getReceiverName());
			logger.info("RECVPOINT >>" + sendInfo.getRecvPoint());
			logger.info("SENDINFO >>" + sendInfo.toString());

			// 발송자 셋팅
			emailVO.setOcltEmailAddr("batch-sender@mail.example");
			emailVO.setEmailOcltNm("배치관리자");

			Long executionTime = null;
			// A non-null first check value is treated as a job still running, so its duration runs
			// to the current time; otherwise it runs from start to end time. The result is in
			// milliseconds, or -1 when a timestamp is missing; for example, a start at 10:00:00
			// and an end at 10:02:30 give 150000.
			if(sendInfo.getCheckValue1() != null) {
				// 체크 값이 있는 경우 현재 시각까지의 수행시간
				executionTime = getExecutionRunningTime(
					DateUtil.getTimestamp(sendInfo.getStartTime()), DateUtil.getCurrentTimestamp());
			} else {
				// 종료 시각까지의 수행시간
				executionTime = getExecutionRunningTime(
					DateUtil.getTimestamp(sendInfo.getStartTime()), DateUtil.getTimestamp(sendInfo.getEndTime()));
			}

			// 배열 생성 - Email 본문 생성을 위해 사용
			Object[] templateDataObject = new Object[] {
				sendInfo.getProcSystemId(),     // 0
				sendInfo.getJobId(),            // 1
				sendInfo.getJobInstanceId(),    // 2
				sendInfo.getJobExecutionId(),   // 3 
				sendInfo.getJobDesc(),          // 4
				sendInfo.getAgentNode(),        // 5
				sendInfo.getJobGroupId(),       // 6
				sendInfo.getOwner(),            // 7
				sendInfo.getOwnerTel(),         // 8
				new Date(DateUtil.getTimestampLong(sendInfo.getStartTime())), // 9
				new Date(DateUtil.getTimestampLong(sendInfo.getEndTime())),   // 10
				executionTime,                  // 11
				sendInfo.getOperatorId(),       // 12
				sendInfo.getOperatorName(),     // 13
				sendInfo.getOperatorIp(),       // 14
				(sendInfo.getCheckValue1() != null ? 2 : (sendInfo.getReturnCode() == 0 ? 0 : 1)),           // 15
				sendInfo.getReturnCode(),       // 16
				Util.nvl(sendInfo.getErrorMsg(), ""),  // 17
				new Date(DateUtil.getTimestampLong(sendInfo.getCreateTime())),// 18
			};

			// 제목 Merge
			String subject = MessageFormat.format(templateSubjectString, templateDataObject);
			// The subject's choice format reads element 15 of the array. That element is 2 when
			// the first check value is set; otherwise it is 0 for return code 0 and 1 for any
			// other code, so return code 3 with no check value selects the second alternative. The
			// body template can use any of elements 0 to 18.
			log.info("제목 >>" + subject);
			System.out.println();
			// 본문 Merge
			String content = MessageFormat.format(templateContentString, templateDataObject);
			System.out.println();

			logger.info("SUBJECT >> {}", subject);

			// Email VO 에 추가
			emailVO.setEmailTitlNm(subject);
			emailVO.setEmailCtt(content);
			
			// 수신자 셋팅
			List<String> rcprNorAddrs = new ArrayList<String>();
			List<String> rcprNorNms = new ArrayList<String>();
			
			// Each message has exactly one recipient: the record's receive point as address and
			// its receiver name, kept at matching positions in the two lists.
			rcprNorAddrs.add(sendInfo.getRecvPoint());
			rcprNorNms.add(sendInfo.getReceiverName());

			emailVO.setRcprNorAddrs(rcprNorAddrs);
			emailVO.setRcprNorNms(rcprNorNms);

			// 기타 Email VO 에 추가
			emailVO.setFrstRegUserId("batchadmin");
			emailVO.setLastChgUserId("batchadmin");

			// The VO is serialized by Jackson into the JSON body. Any status other than 200 is
			// turned into an exception carrying the status, status text and body, so it takes the
			// same failure path as transport or serialization errors.
			try {
				// Email 발송
				HttpResponse<JsonNode> jsonResponse = 
						Tangorest.post("http://msg-gateway.example/transfer/email/send")
						.header("Content-Type", "application/json")
						.body(objectMapper.writeValueAsBytes(emailVO)).asJson();

				int returncode = jsonResponse.getStatus();
				if(returncode != 200) {
					throw new Exception(returncode + ">>" 
						+ jsonResponse.getStatusText() + jsonResponse.getBody());
				}
				// 발송 성공
				sendInfo.setSendState("S");
				count++;
			} catch(Exception e) {
				log.error(e.toString());
				logger.error(e.toString());
				// A failed record is marked F and its try count is raised by one; the success
				// count is left unchanged.
				sendInfo.setSendState("F");
                sendInfo.setTryCount(sendInfo.getTryCount() + 1);
			} finally {
				// The send time is stamped on success and on failure alike.
				sendInfo.setSendTime(DateUtil.getCurrentTimestampString());
			}
		}

		return count;
	}

	/**
	 * Always reports the sender as enabled; no setting switches it off.
	 */
	@Override
	public boolean isEnable() {
		return true;
	}

	/**
	 * 배치 실행시간 계산을 위한 메소드
	 *
	 * @param start
	 * @param end
	 * @return
	 */
	private long getExecutionRunningTime(Timestamp start, Timestamp end) {
		// Returns end minus start in milliseconds, for example 5000 for five seconds; -1 signals
		// that either timestamp was null.
		if(start != null && end != null) {
		    return end.getTime() - start.getTime();
		} else {
		    return -1;
		}
	}

	/**
	 * 템플릿 화일의 변경을 감지하여 변경된 경우만 템플릿 내용을 재로딩한다.
	 */
	private void checkAndLoadTemplateFile() {
		// The load time starts at 0, so the first call loads an existing file. After that, the
		// file is reloaded only when its modification time is later than the last successful load;
		// a failed read leaves the old time in place, so the next call tries again.
		if(templateFileLastLoadedTime < templateFile.lastModified()) {
			log.info("load template");

			// The buffer is sized to the whole file so readFully fills it in one pass, and the
			// bytes are decoded as UTF-8 into the body template.
			byte[] buffer = new byte[(int) templateFile.length()];
			DataInputStream isr = null;

			try {
				isr = new DataInputStream(new FileInputStream(templateFile));
				isr.readFully(buffer);
				templateContentString = new String(buffer, "UTF-8");

				templateFileLastLoadedTime = System.currentTimeMillis();
			} catch(Exception e) {
				throw new SchedulerException("main.jobnotify.mail.template.file.error", e, 
                        new Object[]{templateFile.getAbsolutePath()});
			} finally {
				try {
					// Errors while closing are ignored so they cannot replace the read result or
					// the exception already thrown.
					isr.close();
				} catch(Exception ignore) {}
			}
		}
	}
}
