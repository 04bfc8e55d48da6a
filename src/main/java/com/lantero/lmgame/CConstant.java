/*
 * Holds app-wide settings as public static fields that are not final: ad and app ids, the start
 * page address, platform switches and channel ids. Any code can reassign them at runtime.
 */
package com.lantero.lmgame;

public class CConstant {
       //广告位配置
        public static String ToutiaoAdAppid = "YOUR_TOUTIAO_AD_APP_ID";
        public static String KS_APPID = "YOUR_KS_APP_ID";
        public static String KuaiShowAppName = "quanminlumao";
        public  static String TouTiaoAppId = "YOUR_TOUTIAO_APP_ID";
       //***************正式区和CDN***********
        public static String url = "https://zch5-update.studio.example/wulinguaishou/lantero/clean/res/index.html";
   //***************小游戏渠道号和wxAppid***********
        public static Boolean isKuaishou = false;
        public static Boolean isTouTiao = false;
        public static Boolean isUm = false;
        /**
         * Sent as channel_identify or combine_channel_identify in AppExt's server requests.
         */
        public static String Channel = "YOUR_CHANNEL_ID";
        public static String WxAppid = "YOUR_WX_APP_ID";
        public static String UMId = "";
}
