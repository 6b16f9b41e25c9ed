/*
 * Integer status codes for batch jobs, in two separate sets: instance states 0 to 9 and execution
 * states 0, 1, 7 and 99. OnDemandBatch maps scheduler replies onto them. The two sets reuse
 * numbers with different meanings, so a value can only be read alongside the method that returned
 * it.
 */
package com.skt.tango.core.batch.common;

public class BaseBatchConstant {
    
    // 배치 내부 상태
    public static final int BATCH_INSTANCE_UNKNOWN       = 0;  // 0x00
    public static final int BATCH_INSTANCE_INIT          = 1;  // 0x01
    public static final int BATCH_INSTANCE_WAIT          = 2;  // 0x02
    public static final int BATCH_INSTANCE_END_OK        = 3;  // 0x03
    public static final int BATCH_INSTANCE_END_FAIL      = 4;  // 0x04
    public static final int BATCH_INSTANCE_RUNNING       = 5;  // 0x05
    public static final int BATCH_INSTANCE_SUSPENDED     = 6;  // 0x06
    public static final int BATCH_INSTANCE_SLEEP_REPEAT  = 7;  // 0x07
    public static final int BATCH_INSTANCE_EXPIRED       = 8;  // 0x08
    public static final int BATCH_INSTANCE_GHOST         = 9;  // 0x09
    
    // 배치에서 사용하는 상태
    public static final int BATCH_EXECUTION_UNKNOWN      = 0;  // 0x00
    public static final int BATCH_EXECUTION_RUNNING      = 1;  // 0x01
    public static final int BATCH_EXECUTION_ENDED        = 7;  // 0x07
    public static final int BATCH_EXECUTION_NOT_EXIST    = 99; // 0x63
}
