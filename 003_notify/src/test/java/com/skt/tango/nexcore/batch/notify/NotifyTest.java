package com.skt.tango.nexcore.batch.notify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nexcore.scheduler.entity.JobNotifySendInfo;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;
import standin.StandInServer.Message;

/**
 * The notifiers as the scheduler calls them, against the message gateway stand-in that
 * rest.properties maps msg-gateway.example to. EmailNotify needs the template installed at
 * /svc/nexcore/scheduler/etc/EmailTemplate.html (the README's test command does it).
 */
class NotifyTest {

    /**
     * Shared by all tests, since it is started once in start.
     */
    static StandInServer gateway;

    @BeforeAll
    static void start() throws Exception {
        gateway = StandInServer.start(18090);
    }

    @AfterAll
    static void stop() {
        gateway.stop();
    }

    @BeforeEach
    void clear() {
        // Without this, outbox.get(0) would return a message left by an earlier test.
        gateway.outbox().clear();
    }

    private static String time(long millis) {
        // The same yyyyMMddHHmmss text the entries' time fields hold.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
    }

    /**
     * The instance id is the job id plus a fixed "202612170001", so expected texts can name it. An
     * error message is set only for a non-zero return code.
     */
    private static JobNotifySendInfo entry(String recvPoint, String jobId, int returnCode) {
        long now = System.currentTimeMillis();
        JobNotifySendInfo info = new JobNotifySendInfo();
        info.setReceiverName("홍길동");
        info.setRecvPoint(recvPoint);
        info.setJobId(jobId);
        info.setJobInstanceId(jobId + "202612170001");
        info.setJobDesc("desc");
        info.setProcSystemId("SYS");
        info.setReturnCode(returnCode);
        info.setErrorMsg(returnCode == 0 ? null : "boom");
        // The start is 150000 ms before the end, and the email test looks for "150000" in its
        // text.
        info.setStartTime(time(now - 150000));
        info.setEndTime(time(now));
        info.setCreateTime(time(now));
        return info;
    }

    /** Ended normally, ended with an error, running 125 minutes, and one without a receiver. */
    private static List<JobNotifySendInfo> entries(String receiver) {
        JobNotifySendInfo longRun = entry(receiver, "JOB3", 0);
        // (125 * 60 + 30) * 1000 = 7530000 ms back, which is past 125 minutes but short of 126, so
        // the long-run text reads 125분.
        longRun.setStartTime(time(System.currentTimeMillis() - (125 * 60 + 30) * 1000L));
        // With no end time and the three check values set, this entry is expected to be reported
        // as a long run.
        longRun.setEndTime(null);
        longRun.setCheckValue1("1");
        longRun.setCheckValue2("2");
        longRun.setCheckValue3("3");
        // The order matters: assertStates reads indexes 0 and 1 and treats the last entry, which
        // has no receiver, as the failed one.
        return Arrays.asList(entry(receiver, "JOB1", 0), entry(receiver, "JOB2", 1), longRun, entry(null, "JOB4", 0));
    }

    private static void assertStates(List<JobNotifySendInfo> sent) {
        for (JobNotifySendInfo info : sent) {
            // Every entry gets a send time, the failed one included.
            assertNotNull(info.getSendTime());
        }
        assertEquals("S", sent.get(0).getSendState());
        assertEquals("S", sent.get(1).getSendState());
        // A sent entry keeps try count 0, while the one without a receiver ends with state F and
        // try count 1.
        assertEquals(0, sent.get(1).getTryCount());
        assertEquals("F", sent.get(sent.size() - 1).getSendState());
        assertEquals(1, sent.get(sent.size() - 1).getTryCount());
    }

    /**
     * "JOB2desc" and "boom" are separated by exactly 36 spaces, and the SMS and MMS texts must
     * both match this.
     */
    private static final String ERROR_TEXT = "[배치에러]JOB2desc" + " ".repeat(36) + "boom";

    @Test
    void smsPerEntry() {
        SmsNotify sms = new SmsNotify();
        sms.init();
        List<JobNotifySendInfo> sent = entries("010-1234-5678");

        // Three of the four entries are sent; the one without a receiver is not counted.
        assertEquals(3, sms.doSend(sent));

        assertStates(sent);
        assertEquals("S", sent.get(2).getSendState());
        List<String> texts = gateway.outbox().stream().map(Message::text).toList();
        // The long-run text names the instance id, not the bare job id.
        assertEquals(List.of("[배치정상]JOB1desc", ERROR_TEXT, "[BATCH LONGRUN]JOB3202612170001배치 125분 초과 수행 중"), texts);
        assertEquals("010-1234-5678", gateway.outbox().get(0).receiver());
    }

    @Test
    void mmsPerEntry() {
        MmsNotify mms = new MmsNotify();
        mms.init();
        List<JobNotifySendInfo> sent = entries("01012345678");

        assertEquals(3, mms.doSend(sent));

        assertStates(sent);
        List<Message> outbox = gateway.outbox();
        assertEquals("[TANGO] BATCH END OK", outbox.get(0).title());
        assertEquals("[배치정상]JOB1desc", outbox.get(0).text());
        assertEquals("[TANGO] BATCH END FAIL", outbox.get(1).title());
        assertEquals(ERROR_TEXT, outbox.get(1).text());
        assertEquals("[TANGO] BATCH LONG RUN", outbox.get(2).title());
        // The entry without a receiver produced no message.
        assertEquals(3, outbox.size());
    }

    @Test
    void emailPerEntry() {
        EmailNotify email = new EmailNotify();
        email.init();
        // No long-run entry here, so two of the three entries are expected to be sent.
        List<JobNotifySendInfo> sent = Arrays.asList(entry("hong@mail.example", "JOB1", 0),
                entry("hong@mail.example", "JOB2", 1), entry(null, "JOB4", 0));

        assertEquals(2, email.doSend(sent));

        assertStates(sent);
        List<Message> outbox = gateway.outbox();
        assertEquals("hong@mail.example", outbox.get(0).receiver());
        // The title is built from the system id and the job id, with 정상 or 에러 chosen by the return
        // code.
        assertEquals("[SYS] 배치 (JOB1) 결과 (정상) 통지", outbox.get(0).title());
        assertEquals("[SYS] 배치 (JOB2) 결과 (에러) 통지", outbox.get(1).title());
        assertTrue(outbox.get(1).text().contains("JOB2202612170001"), outbox.get(1).text());
        assertTrue(outbox.get(1).text().contains("150000"), outbox.get(1).text());
        assertTrue(outbox.get(1).text().contains("boom"), outbox.get(1).text());
    }

    @Test
    void validatePhone() {
        SmsNotify sms = new SmsNotify();
        // SMS adds hyphens: 11 digits become 3-4-4 and 10 digits become 3-3-4. Too few digits
        // throw IllegalArgumentException.
        assertEquals("010-1234-5678", sms.validatePhone("01012345678"));
        assertEquals("021-234-5678", sms.validatePhone("0212345678"));
        assertThrows(IllegalArgumentException.class, () -> sms.validatePhone("12345"));
        MmsNotify mms = new MmsNotify();
        // MMS accepts a number that already has hyphens and throws on one too short.
        assertEquals("010-1234-5678", mms.validatePhone("010-1234-5678"));
        assertEquals("031-123-4567", mms.validatePhone("031-123-4567"));
        assertThrows(IllegalArgumentException.class, () -> mms.validatePhone("010-123"));
    }
}
