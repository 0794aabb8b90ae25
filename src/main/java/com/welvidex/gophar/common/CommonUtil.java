package com.welvidex.gophar.common;

/**
 * 通用工具类
 */
public class CommonUtil {
}
