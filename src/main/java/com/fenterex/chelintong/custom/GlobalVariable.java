/*
 * Holds process-wide static values: cache table names, user-facing messages, request URLs built
 * from one host, SDK app ids, and lazily created SDK clients and share options. HttpHost is read
 * from the system property chelintong.api with a fallback, and each HttpUrl field is concatenated
 * from it once during class initialization. regToWx and initTencent build their client on the
 * first call and return that same instance afterward, and getShareType fills ShareTypes whenever
 * it finds it empty. Every field is public, static and not final, so any caller can reassign it.
 */
package com.fenterex.chelintong.custom;

import android.app.Activity;

import com.fenterex.chelintong.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全局变量/参数
 */
public class GlobalVariable {

    /**
     * 图片集合
     */
    public static ArrayList<HashMap<String, Object>> ShareTypes = new ArrayList<>();

    /**
     * 缓存表
     */
    public static String SearchHistory = "SearchHistory"; //搜索记录
    public static String ChooseHistoryCache = "ChooseHistoryCache";//最近选择缓存表
    public static String HistoryCache = "HistoryCache";//浏览记录缓存表
    public static String CollectCache = "CollectCache";//收藏缓存表
    public static String CarSeriesContrast = "CarSeriesContrast";//车系对比缓存表

    public static String InformationList = "InformationList";//资讯列表
    public static String EvaluatingList = "EvaluatingList";//评测列表
    public static String GuidanceList = "GuidanceList";//导购列表
    public static String NewCarList = "NewCarList";//新车列表
    public static String UseCarList = "UseCarList";//用车列表
    public static String VideoList = "VideoList";//视频列表
    public static String DealerList = "DealerList";//经销商列表
    public static String ChooseBrand = "ChooseBrand";//热门品牌缓存表
    public static String FiltrateBrand = "FiltrateBrand";//筛选品牌缓存表
    public static String QuoteBrand = "QuoteBrand";//报价品牌缓存表
    public static String HomeAll = "HomeAll";//首页所有数据缓存
    public static String ActivityList = "ActivityList";//活动列表
    public static String UserMessage = "UserMessage";//用户详情缓存


    public static String CityList = "CityList";//城市缓存表

    /**
     * 判断值
     */
    public static String IsInitial = "IsInitial";//判断首页有的首字母选项有没有首次加载完成
    public static String IsThrift = "IsThrift";//判断是否有流量模式
    public static int TIME_KEYBOARD = 300;//软键盘与菜单界面的间隔
    public static String CacheDelete = "缓存已清空";


    public static String ContrastNumber = "请至少选择两款车型进行对比";
    public static String ContrastMaxNumber = "最多可添加9款车型";

    /**
     * 无网络
     */
    public static String NotNetwork = "未连接网络，请检查网络设置";
    /**
     * 网络请求失败
     */
    public static String NetworkError = "请求失败，请检查网络设置";

    /**
     * 电话
     */
    public static String tel = "tel:400-000-0000";

    /**
     * 首页列表需要到达的目标Id
     */
    public static String[] HomeListId = {"56", "", "", "4", "2", "49", "17", "", ""};

    /**
     * Http请求地址：协议、主机和端口取自系统属性 chelintong.api（默认即原地址）
     */
    public static String HttpHost = System.getProperty("chelintong.api", "http://api.autoapp.example");
    /**
     * These URLs are fixed when the class initializes, so assigning HttpHost later does not change
     * them. Some paths end with a slash and some do not, which callers must keep in mind when
     * appending to them.
     */
    public static String HttpUrlInfo = HttpHost + "/info/";
    public static String HttpUrlVideo = HttpHost + "/video/";
    public static String HttpUrlDealer = HttpHost + "/dealers/";
    public static String HttpUrlCar = HttpHost + "/car/";
    public static String HttpUrlFind = HttpHost + "/find/";
    public static String HttpUrlIndex = HttpHost + "/index";
    public static String HttpUrlActivity = HttpHost + "/activity";
    public static String HttpUrlMember = HttpHost + "/member/";
    public static String HttpUrlReservePrice = HttpHost + "/reserveprice";


    /**
     * wx注册应用appId
     */
    public static String wxAppId = "YOUR_WX_APP_ID";

    public static IWXAPI iwxapi = null;

    /**
     * Creates the WeChat API client on the first call, using the given activity as context, and
     * registers the app id on it; later calls return that cached client and ignore their activity
     * argument.
     */
    public static IWXAPI regToWx(Activity activity) {
        if (iwxapi == null) {
            //实例化微信的API;
            iwxapi = WXAPIFactory.createWXAPI(activity, wxAppId, true);
            //注册appid;
            iwxapi.registerApp(wxAppId);
        }

        return iwxapi;
    }

    /**
     * qq注册应用appId
     */
    public static String qqAppId = "YOUR_QQ_APP_ID";

    public static Tencent tencent = null;

    /**
     * Same pattern for the QQ client: created once with qqAppId and the first activity passed,
     * then returned unchanged.
     */
    public static Tencent initTencent(Activity activity) {
        if (tencent == null) {
            tencent = Tencent.createInstance(qqAppId, activity);
        }
        return tencent;
    }

    /**
     * The list is filled only while it is empty, so it is built once and reused; because it is
     * public and mutable, clearing it causes a refill on the next call.
     */
    public static ArrayList<HashMap<String, Object>> getShareType() {
        if (ShareTypes.size() <= 0) {
            int[] image = {R.mipmap.ic_share_weixin, R.mipmap.ic_share_pengyouquan, R.mipmap.ic_share_qq, R.mipmap.ic_share_kongjian};
            String[] name = {"微信", "朋友圈", "QQ好友", "QQ空间"};

            // Index i pairs image[i] with name[i], so the first entry holds ic_share_weixin under
            // image and 微信 under name; the loop runs over image.length, so the two arrays must
            // stay the same length.
            for (int i = 0; i < image.length; i++) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("image", image[i]);
                item.put("name", name[i]);
                ShareTypes.add(item);
            }
        }

        return ShareTypes;
    }
}
