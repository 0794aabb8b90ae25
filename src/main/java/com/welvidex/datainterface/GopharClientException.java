/*
 * Service error codes and their user-facing Chinese messages, wrapped in a checked exception. The
 * constructor takes only a code and asks errorToString for the message, so getError returns the
 * code and getMessage the matching text. Every constant has its own case in errorToString; any
 * other value falls to the default message.
 */
package com.welvidex.datainterface;

public class GopharClientException extends DataClientException {
	/**
	 * Codes run from -1 down to -41 with gaps at -15, -17 and -32 to -34, plus SUCC at 0 and ERROR
	 * at -999. Each value must stay distinct, since two equal constants would give duplicate case
	 * labels in errorToString and fail to compile.
	 */
	public final static int HAS_COMMENT = -41; // 该笔业务已评价
	public final static int HAS_CANCLE_FAV = -40; // 已被取消关注
	public final static int HAS_FAV = -39; // 已被关注
	public final static int SAME_DISEASE = -38; // 添加病例重复
	public final static int HAVE_OTC = -37; // 处方药不能购买
	public final static int MEASURE_FAIL = -36; // 测量数据无效
	public final static int CONTRACT_VALID = -35; // 合约在有效期不能删除
	public final static int DOCTOR_CONTRACT = -31; // 用户有该医生合约
	public final static int CONTRACT_OVER = -30; // 合约失效
	public final static int UNIT_REG = -29; // 该设备已被注册
	public final static int FRIEND_REPEAT = -28; // 该好友已被添加
	public final static int SAME_PHONE_NUM = -27; // 不能添加自己为好友
	public final static int SOLD_OUT = -26; // 订单中一件或多件商品已下架
	public final static int AMOUNT_FAIL = -25; // 订单中商品总额不能小于等于0
	public final static int STORE_END = -24; // 药店被禁用
	public final static int ACTIVITY_END = -23; // 活动已经结束
	public final static int NO_AUTH = -22; // 用户没有登录或权限
	public final static int USER_DISABLE = -21; // 该账户已被禁用
	public final static int PHONE_NOT_REG = -19; // 该用户未注册
	public final static int USER_BIND = -18; // 用户已被绑定
	public final static int TOO_OFTEN2 = -16; // 验证码一小时内重发次数过多
	public final static int ORDER_AFFIRM_FAIL = -14; // 确认订单失败
	public final static int ORDER_BACK_FAIL = -13; // 当前订单不能取消
	public final static int ORDER_MISMATCHING = -20; // 订单状态已改变，请刷新
	public final static int WAIT_60_SECONDS = -12; // 验证码发送太频繁，60秒后再尝试发送
	public final static int TOO_OFTEN = -11; // 验证码发送太频繁
	public final static int IMEI_NUM_EXIST = -10; // 该手机不能重复注册
	public final static int PHONE_NUM_EXIST = -9;  // 手机号已经注册
	public final static int IS_NULL = -8;         // "没有查到信息"
	public final static int NO_LOGIN = -7;        // "没有登陆"
	public final static int WRONG_PASS = -6;      // "用户名或密码错误"
	public final static int LONG_TIME = -5;       // "验证码时间超时"
	public final static int NO_CODE = -4;         // "校验码错误"
	public final static int NO_PARAM = -3;        // "缺少参数"
	public final static int NO_REG = -2;          // "没有注册"
	public final static int FAIL = -1;            // "失败"
	public final static int SUCC = 0;             // "成功"
	public final static int ERROR = -999;         // "系统错误"

	/**
	 * new GopharClientException(NO_AUTH) holds -22 with the message "您还没有登录，请登录使用..."; SUCC is
	 * accepted too and gives "成功".
	 */
	public GopharClientException(int error) {
		super(error, errorToString(error));
	}

	/**
	 * Static so callers can get a code's text without throwing. The text returned here, not the
	 * comment beside each constant, becomes the message; the cases follow no numeric order.
	 */
	public static String errorToString(int error) {
		String errorStr;
		switch (error) {
			case NO_PARAM:
				errorStr = "缺少参数";
				break;
			case NO_REG:
				errorStr = "没有注册";
				break;
			case NO_CODE:
				errorStr = "校验码错误";
				break;
			case ORDER_AFFIRM_FAIL:
				errorStr = "确认订单失败";
				break;
			case ORDER_BACK_FAIL:
				errorStr = "当前订单不能取消";
				break;
			case PHONE_NUM_EXIST:
				errorStr = "手机号已经注册";
				break;
			case TOO_OFTEN2:
				errorStr = "验证码一小时内重发次数超过3次";
				break;
			case USER_DISABLE:
				errorStr = "该账户已被禁用";
				break;
			case USER_BIND:
				errorStr = "用户已被绑定";
				break;
			case PHONE_NOT_REG:
				errorStr = "该用户未注册";
				break;
			case NO_AUTH:
				errorStr = "您还没有登录，请登录使用...";
				break;
			case ACTIVITY_END:
				errorStr = "活动结束";
				break;
			case STORE_END:
				errorStr = "药店已被禁用";
				break;
			case AMOUNT_FAIL:
				errorStr = "订单金额不能小于等于0";
				break;
			case SOLD_OUT:
				errorStr = "订单中一件或多件商品已下架";
				break;
			case SAME_PHONE_NUM:
				errorStr = "不能将自己添加为好友";
				break;
			case FRIEND_REPEAT:
				errorStr = "好友已被添加";
				break;
			case UNIT_REG:
				errorStr = "设备已注册";
				break;
			case CONTRACT_OVER:
				errorStr = "合约失效";
				break;
			case DOCTOR_CONTRACT:
				errorStr = "用户有该医生合约";
				break;
			case CONTRACT_VALID:
				errorStr = "合约在有效期不能删除";
				break;
			case MEASURE_FAIL:
				errorStr = "测量数据无效";
				break;
			case HAVE_OTC:
				errorStr = "处方药不能购买";
				break;
			case SAME_DISEASE:
				errorStr = "添加病例重复";
				break;
			case HAS_FAV:
				errorStr = "已被关注";
				break;
			case HAS_CANCLE_FAV:
				errorStr = "已被取消关注";
				break;
			case HAS_COMMENT:
				errorStr = "该笔业务已评价";
				break;
			case FAIL:
				errorStr = "失败";
				break;
			case WRONG_PASS:
				errorStr = "用户名或密码错误";
				break;
			case LONG_TIME:
				errorStr = "验证码时间超时";
				break;
			case TOO_OFTEN:
				errorStr = "验证码发送太频繁";
				break;
			case WAIT_60_SECONDS:
				errorStr = "验证码发送太频繁，60秒后再尝试发送";
				break;
			case IMEI_NUM_EXIST:
				errorStr = "该手机不能重复注册";
				break;
			case ERROR:
				errorStr = "系统错误";
				break;
			case SUCC:
				errorStr = "成功";
				break;
			case IS_NULL:
				errorStr = "没有查到信息";
				break;
			case NO_LOGIN:
				errorStr = "没有登陆";
				break;
			case ORDER_MISMATCHING:
				errorStr = "订单状态已改变，请刷新";
				break;
			// Codes with no case, such as -15 or a new constant whose case was not added above,
			// become "其他错误".
			default:
				errorStr = "其他错误";
				break;
		}
		return errorStr;
	}

}
