package com.welvidex.gophar.common;

import java.text.DecimalFormat;

/**
 * 格式化工具
 */
public class FormatUtil {

    /**
     * 价格格式化：人民币符号加两位小数，例如 12.5 显示为 "￥12.50"
     *
     * @param price 价格
     * @return 格式化后的价格文本
     */
    public static String priceFormat(double price) {
        DecimalFormat format = new DecimalFormat("0.00");
        return "￥" + format.format(price);
    }
}
