/*
 * Shared constants for the task code: Business selects which thread pool runs a task, Priority
 * ranks tasks, and AsyncTag names pools by string. ConcurrentManager keeps one pool per Business
 * value and does not use the tag arguments it accepts.
 */
package com.norvotro.core.common.exttask;

import java.io.Serializable;

/**
 *
 * AsyncUtils 定义了异步相关的类型,如任务调用优先级
 */
public class AsyncUtils {
    public static enum Business implements Serializable {
        CPU, // 用于CPU任务
        HIGH_IO, // 高IO的任务
        LOW_IO;// 低IO的任务
    }

    // 任务所处优先级
    public static enum Priority implements Serializable {

        /**
         * Declared order is NORM, MIN, MAX, so ordinal or compareTo order does not follow priority
         * strength.
         */
        NORM_PRIORITY,

        MIN_PRIORITY,

        MAX_PRIORITY

    }

    /**
     * 定义线程池标签
     */
    public static class AsyncTag {
        /**
         * 消息分组线程池标签
         */
        public static final String ASYNC_CHAT_GROUP_TAG = "message_group";

        /**
         * 发送图片消息的线程池标签
         */
        public static final String ASYNC_CHAT_SEND_IMG_MSG = "send_img_msg";
        /**
         * 表情资源异步下载标签
         */
        public static final String ASYNC_EMOTION_RESOURCE = "emotion_resource";

        /**
         * 微博图片异步任务
         */
        public static final String MBLOG_PICTURE_TAG = "mblog_picture";

        /**
         *
         * 卡片异步任务
         */
        public static final String ASYNC_CARD_TAG = "async_card";

        /**
         *
         * 搜索广告异步任务
         */
        public static final String ASYNC_SEARCH_AD = "search_ad";

        /**
         * 默认线程池标签
         */
        public static final String DEFALUT_THREADPOOL_TAG = "default";
    }
}
