/*
 * Generic backend reply; login code treats code 0 as success and shows desc otherwise.
 */
package com.norvotro.alligator.model;

import java.io.Serializable;

/**
 * 后台返回的数据结构
 */
public class AlligatorResult<T> implements Serializable {

    public int code;
    public String msg;
    public String next_token;
    public String token;
    public String desc;
    public T data;

}
