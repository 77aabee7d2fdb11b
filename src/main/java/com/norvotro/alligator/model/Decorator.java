package com.norvotro.alligator.model;

/**
 * 内部装饰器接口
 */
interface Decorator {

    /**
     * 内容的解析
     */
    void decorateContent();

}
