package com.skt.tango.tangorest.http.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TangoRestLoggingSupport {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(TangoRestLoggingSupport.class);

    // not thread-safe, so it is used only inside the synchronized transcation methods
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA);

    private static final String DELIMITER = "|";

    private static final String DEFAULT_NULL_VALUE = "-";

    /**
     * Writes one pipe-delimited transaction line of ten fields, in the order of the inline
     * comments. gap is end minus start in milliseconds: start 1500 and end 1750 give "250".
     * requestUri must not be null, because the encoder splits it.
     */
    public static synchronized void transcation(String origin, String target, String requestUri, long startTimeMillis, long endTimeMillis, int status, String exceptionClass, String message) {

        logging(FORMAT.format(new Date(System.currentTimeMillis())),    /* at: 로그 남긴 시간 */
                origin,                                                 /* orig: origin contextPath */
                target,                                                 /* tgt: target contextPath */
                URLPathEncoder.encode(requestUri),                      /* reqUri: request uri */
                FORMAT.format(new Date(startTimeMillis)),               /* reqTs: 요청 시간 */
                FORMAT.format(new Date(endTimeMillis)),                 /* respTs: 응답 시간 */
                String.valueOf(endTimeMillis-startTimeMillis),          /* gap: 요청시간과 응답시간의 차 */
                exceptionClass,                                         /* gw_err: gateway server 에러 */
                String.valueOf(status),                                 /* ext_err: agent server 에러 */
                message);                                               /* status: 부가설명 */
    }


    /**
     * Same line with an eleventh field, the HTTP method, added last. Anything splitting these
     * lines on "|" must accept both ten and eleven fields.
     */
    public static synchronized void transcation(String origin, String target, String requestUri, long startTimeMillis, long endTimeMillis, int status, String exceptionClass, String message, String httpMethod) {

        logging(FORMAT.format(new Date(System.currentTimeMillis())),    /* at: 로그 남긴 시간 */
                origin,                                                 /* orig: origin contextPath */
                target,                                                 /* tgt: target contextPath */
                URLPathEncoder.encode(requestUri),                      /* reqUri: request uri */
                FORMAT.format(new Date(startTimeMillis)),               /* reqTs: 요청 시간 */
                FORMAT.format(new Date(endTimeMillis)),                 /* respTs: 응답 시간 */
                String.valueOf(endTimeMillis-startTimeMillis),          /* gap: 요청시간과 응답시간의 차 */
                exceptionClass,                                         /* gw_err: gateway server 에러 */
                String.valueOf(status),                                 /* ext_err: agent server 에러 */
                message,                                                /* status: 부가설명 */
                httpMethod);                                            /* method: http method */
    }


    /**
     * Null or empty params become "-" so every field keeps its position. For example ("a", null,
     * "") is logged as "a|-|-". The delimiter goes only between fields, never after the last one.
     */
    private static void logging(final String ... params){
        StringBuffer buffer = new StringBuffer();

        int count = 0;
        for(String param : params) {
            count++;
            buffer.append(param != null && !param.equals("") ? param : DEFAULT_NULL_VALUE);
            if(count < params.length){
                buffer.append(DELIMITER);
            }
        }

        // Logged at info level, so the line is dropped when the logger threshold is above info.
        S_LOGGER.info(buffer.toString());
    }

}
