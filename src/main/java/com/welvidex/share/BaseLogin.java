package com.welvidex.share;

/**
 * 第三方登录基类
 */
public abstract class BaseLogin {

    /**
     * 登录
     */
    public abstract void login();

    /**
     * 注销
     */
    public abstract void logout();
}
