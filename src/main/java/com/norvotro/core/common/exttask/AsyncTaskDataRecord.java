/*
 * Serializable record of timing figures for asynchronous task execution, with accessors, value
 * equality, a hash and a text form. Fields start at sentinel values: -1 for the times and totals,
 * and Long.MAX_VALUE for the pool start time and the minimum, which any real reading is below.
 */
package com.norvotro.core.common.exttask;

import java.io.Serializable;

/**
 * 任务执行统计信息
 */
public class AsyncTaskDataRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    private long threadPoolStartTime = Long.MAX_VALUE;
    private long taskExecuteTime = -1;
    private long totalResumeTime = -1;
    private long maxExecuteTime = -1;
    private long minExecuteTime = Long.MAX_VALUE;
    private long totalExecuteTime = -1;

    public AsyncTaskDataRecord() {
    }


    public long getThreadPoolStartTime() {
        return threadPoolStartTime;
    }


    public void setThreadPoolStartTime(long threadPoolStartTime) {
        this.threadPoolStartTime = threadPoolStartTime;
    }

    public long getTaskExecuteTime() {
        return taskExecuteTime;
    }

    public void setTaskExecuteTime(long taskExecuteTime) {
        this.taskExecuteTime = taskExecuteTime;
    }

    public long getTotalResumeTime() {
        return totalResumeTime;
    }

    public void setTotalResumeTime(long totalResumeTime) {
        this.totalResumeTime = totalResumeTime;
    }

    public long getMaxExecuteTime() {
        return maxExecuteTime;
    }

    public void setMaxExecuteTime(long maxExecuteTime) {
        this.maxExecuteTime = maxExecuteTime;
    }

    public long getMinExecuteTime() {
        return minExecuteTime;
    }

    public void setMinExecuteTime(long minExecuteTime) {
        this.minExecuteTime = minExecuteTime;
    }

    public long getTotalExecuteTime() {
        return totalExecuteTime;
    }

    public void setTotalExecuteTime(long totalExecuteTime) {
        this.totalExecuteTime = totalExecuteTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        AsyncTaskDataRecord other = (AsyncTaskDataRecord) obj;

        if (this.taskExecuteTime != other.taskExecuteTime)
            return false;

        if (this.totalResumeTime != other.totalResumeTime)
            return false;

        if (this.maxExecuteTime != other.maxExecuteTime)
            return false;

        if (this.minExecuteTime != other.minExecuteTime)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // intValue keeps the low 32 bits, so both -1 and Long.MAX_VALUE become -1. A fresh record
        // therefore hashes as 31 + -1 = 30, then 929, then 28798, and finally 892737.
        int result = 31 + ((Long) taskExecuteTime).intValue();
        result = 31 * result + ((Long) totalResumeTime).intValue();
        result = 31 * result + ((Long) maxExecuteTime).intValue();
        result = 31 * result + ((Long) minExecuteTime).intValue();

        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AsynTaskRecord Information [");
        // Labels and values pair as written: MaxThreadNum shows taskExecuteTime and
        // TotalExecuteTime shows totalResumeTime. threadPoolStartTime and totalExecuteTime are not
        // printed.
        sb.append("MaxThreadNum=")
                .append(taskExecuteTime).append("ms, TotalExecuteTime=")
                .append(totalResumeTime)
                .append("ms, MaxExecuteTime=").append(maxExecuteTime)
                .append("ms, MinExecuteTime=").append(minExecuteTime);

        sb.append("]");

        return sb.toString();
    }
}
