package com.norvotro.resdownloadv3.core;

import java.util.concurrent.Executor;

/**
 *  获取线程池
 */
public interface ExecutorSupplier {
    /**
     * 用于左右下载（适用于需要快速返回的网络请求)
     */
    AgExecutor forImmediateNetWorkTasks();

    /**
     * 网络线程池，用于下载任务
     */
    AgExecutor forNormalNetWorkTasks();

    /**
     * 执行自定义Runnable
     */
    Executor forCustomTasks();

    /**
     * 主线程执行
     */
    Executor forMainThreadTasks();
}
