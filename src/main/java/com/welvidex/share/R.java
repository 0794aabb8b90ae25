package com.welvidex.share;

public final class R {

    public static final class drawable {
        public static final int ic_sina_logo = 2130837769;
    }

    public static final class id {
        public static final int shareToQQFriends = 2131428126;
        public static final int shareToQQZone = 2131428127;
        public static final int shareToSina = 2131428125;
        public static final int shareToWeixinFriends = 2131428128;
        public static final int shareToWeixinMoments = 2131428129;
        public static final int share_to_btn = 2131427385;
    }

    public static final class layout {
        public static final int activity_share = 2130903044;
        public static final int share_activity = 2130903246;
        public static final int wbrespose_activity = 2130903256;
    }

    public static final class string {
        public static final int qq_app_id = 2131558588;
        public static final int sina_app_id = 2131558669;
        public static final int weibosdk_demo_app_url = 2131558835;
        public static final int weibosdk_demo_not_support_api_hint = 2131558874;
        public static final int weibosdk_demo_share_text_template = 2131558901;
        public static final int weibosdk_demo_share_webpage_demo = 2131558916;
        public static final int weibosdk_demo_share_webpage_template = 2131558918;
        public static final int weibosdk_demo_toast_share_response_args_failed = 2131558940;
        public static final int weibosdk_demo_toast_share_response_args_success = 2131558941;
        public static final int weixin_app_id = 2131558949;
    }
}
