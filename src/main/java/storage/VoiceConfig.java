/*
 * Holds app-wide settings: storage folders under the app's external files directory, request paths
 * and service addresses, and a fixed catalogue of speaker voices grouped under named categories.
 * getSpeakersByCategory builds that catalogue and returns one category's list. findVoiceCategory
 * and findSceneCategory scan fixed sets of categories in order and return the first one whose list
 * holds a given voice type. openAgreement picks a title and page address by type and opens
 * UserAgreementActivity with them. The folder strings are computed when the class is first loaded,
 * so VoiceApplication must already have an instance by then.
 */
package storage;

import android.content.Context;
import android.content.Intent;

import com.fentedex.jisbsq.UserAgreementActivity;
import com.fentedex.jisbsq.VoiceApplication;
import com.fentedex.jisbsq.bean.SpeakerBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  公共配置项
 */
public abstract class VoiceConfig {
    /**
     * Computed once at class initialisation, with a trailing separator so a caller can append a
     * file name directly, e.g. tempDir + "a.wav".
     */
    public static final String tempDir = VoiceApplication.getInstance().getExternalFilesDir("") + File.separator + "temporary" + File.separator;
    //保存录音的文件夹
    public static final String recordDir = VoiceApplication.getInstance().getExternalFilesDir("") + File.separator + "saverecord" + File.separator;

    //数据库文件夹
    public static final String dbDir = VoiceApplication.getInstance().getExternalFilesDir("") + File.separator + ".Db" + File.separator;

    //平台标识
    public static String platformWechat = "wechat";
    /**
     * These platform tags and the path and address strings below are static but not final, so any
     * code can reassign them at runtime and every later reader sees the new value.
     */
    public static String platformAli = "ali";

    //获取用户信息
    public static String userInfoPath = "/papp/getuserinfo";

    //商品列表
    public static String goodsListPath = "/papp/listgoodsinfo";

    //创建订单
    public static String addOrderPath = "/papp/addorder";

    //检查code
    public static String checkCodePath = "/papp/checkcode";

    //获取授权码
    public static String authCodePath = "/papp/getauthcode";

    //变声接口
    public static String voiceConversionPath = "/papp/getvoiceconversion";

    //上传用量
    public static String reportUsePath = "/papp/reportusecount";

    //行为上报
    public static String reportEventUrl = "https://report.example/service/reportevent";

    //回调服务地址
    public static String callbackBaseUrl = "https://report.example";
    //获取初始化配置
    public static String initConfigPath = "/service/commonInitConfig";
    //激活应用
    public static String activatePath = "/service/activate";
    //注册上报
    public static String registerReportPath = "/service/registerreport";
    //重要行为上报
    public static String keyActionReportPath = "/service/serkeyactionreport";
    //应用配置
    public static String appSettingsUrl = "https://settings.example/AppSettings.ashx";


    /**
     * Searches only the three voice-conversion categories, in the order 女声专区, 男声专区, 特色专区, and
     * returns the first that lists the type. For example, "VC_BV056_streaming" misses 女声专区 and
     * matches 男声专区. Scene types lack the VC_ prefix, so they match none of these lists.
     */
    public static String findVoiceCategory(String voiceType){
        // getSpeakersByCategory builds a fresh catalogue on each call, so this method builds it up
        // to three times.
        List<SpeakerBean> speakerList = getSpeakersByCategory("女声专区");
        for (int i = 0; i < speakerList.size(); i++)
        {
            if (speakerList.get(i).getVoiceType().equals(voiceType))
            {
                return "女声专区";
            }
        }

        speakerList = getSpeakersByCategory("男声专区");
        for (int i = 0; i < speakerList.size(); i++)
        {
            if (speakerList.get(i).getVoiceType().equals(voiceType))
            {
                return "男声专区";
            }
        }

        speakerList = getSpeakersByCategory("特色专区");
        for (int i = 0; i < speakerList.size(); i++)
        {
            if (speakerList.get(i).getVoiceType().equals(voiceType))
            {
                return "特色专区";
            }
        }
        // An empty string, not null, signals no match, so the result is never null.
        return "";
    }

    /**
     * Runs the same first-match search over the five scene categories, in the order 通用场景, 视频配音,
     * 方言, 英文专区, 日文专区. For example, "BV021_streaming" misses the first two lists and returns 方言.
     * Types with the VC_ prefix appear in none of these lists.
     */
    public static String findSceneCategory(String voiceType){
        List<SpeakerBean> speakerList = getSpeakersByCategory("通用场景");
        for (int i = 0; i < speakerList.size(); i++)
        {
            if (speakerList.get(i).getVoiceType().equals(voiceType))
            {
                return "通用场景";
            }
        }

        speakerList = getSpeakersByCategory("视频配音");
        for (int i = 0; i < speakerList.size(); i++)
        {
            if (speakerList.get(i).getVoiceType().equals(voiceType))
            {
                return "视频配音";
            }
        }

        speakerList = getSpeakersByCategory("方言");
        for (int i = 0; i < speakerList.size(); i++)
        {
            if (speakerList.get(i).getVoiceType().equals(voiceType))
            {
                return "方言";
            }
        }

        speakerList = getSpeakersByCategory("英文专区");
        for (int i = 0; i < speakerList.size(); i++)
        {
            if (speakerList.get(i).getVoiceType().equals(voiceType))
            {
                return "英文专区";
            }
        }

        speakerList = getSpeakersByCategory("日文专区");
        for (int i = 0; i < speakerList.size(); i++)
        {
            if (speakerList.get(i).getVoiceType().equals(voiceType))
            {
                return "日文专区";
            }
        }
        // The type is in no scene list.
        return "";
    }

    /**
     * Returns the list stored under the exact category key, or null for any key other than the
     * eight literal names put below; a trailing space, for instance, gives null. A new map and new
     * lists are built on every call, so changing a returned list does not affect later calls.
     */
    public static List<SpeakerBean> getSpeakersByCategory(String category)
    {
        Map<String, List<SpeakerBean>> mapSpeakers = new HashMap<>();
        if (mapSpeakers.isEmpty())
        {
            List<SpeakerBean> speakerList = new ArrayList<SpeakerBean>();
            // The find methods compare getVoiceType by equals against strings like the second
            // argument here. The third argument is true for the first entry of 通用场景, 视频配音, 方言,
            // 女声专区, 男声专区 and 特色专区, and false everywhere else, including both 英文专区 and both 日文专区
            // entries.
            speakerList.add(new SpeakerBean("通用女声", "BV001_streaming", true));
            speakerList.add(new SpeakerBean("通用男声", "BV002_streaming",false));
            speakerList.add(new SpeakerBean("灿灿", "BV700_streaming",false));
            speakerList.add(new SpeakerBean("炀炀", "BV705_streaming",false));
            speakerList.add(new SpeakerBean("亲切女声", "BV007_streaming",false));
            speakerList.add(new SpeakerBean("温柔小哥", "BV033_streaming",false));
            speakerList.add(new SpeakerBean("知性姐姐", "BV034_streaming",false));
            mapSpeakers.put("通用场景", speakerList);

            speakerList = new ArrayList<SpeakerBean>();
            speakerList.add(new SpeakerBean("活泼女声", "BV005_streaming",true));
            speakerList.add(new SpeakerBean("阳光男声", "BV056_streaming", false));
            speakerList.add(new SpeakerBean("儒雅青年", "BV102_streaming", false));
            speakerList.add(new SpeakerBean("甜宠少御", "BV113_streaming", false));
            speakerList.add(new SpeakerBean("古风少御", "BV115_streaming", false));
            speakerList.add(new SpeakerBean("通用赘婿", "BV119_streaming", false));
            speakerList.add(new SpeakerBean("擎苍", "BV701_streaming", false));
            mapSpeakers.put("视频配音", speakerList);

            speakerList = new ArrayList<SpeakerBean>();
            speakerList.add(new SpeakerBean("重庆小伙", "BV019_streaming", true));
            speakerList.add(new SpeakerBean("东北老铁", "BV021_streaming", false));
            speakerList.add(new SpeakerBean("广西表哥", "BV213_streaming", false));
            speakerList.add(new SpeakerBean("奶气萌娃", "BV051_streaming", false));
            mapSpeakers.put("方言", speakerList);

            speakerList = new ArrayList<SpeakerBean>();
            speakerList.add(new SpeakerBean("Ariana", "BV503_streaming", false));
            speakerList.add(new SpeakerBean("Jackson", "BV504_streaming", false));
            mapSpeakers.put("英文专区", speakerList);

            speakerList = new ArrayList<SpeakerBean>();
            speakerList.add(new SpeakerBean("日语女生", "BV521_streaming", false));
            speakerList.add(new SpeakerBean("日语男生", "BV524_streaming", false));
            mapSpeakers.put("日文专区", speakerList);

            speakerList = new ArrayList<SpeakerBean>();
            // Voice-conversion lists start here and every type carries the VC_ prefix. The same
            // speaker name, such as 灿灿, therefore appears in two categories under different type
            // strings, and the two find methods never match the same type.
            speakerList.add(new SpeakerBean("通用女声", "VC_BV001_streaming", true));
            speakerList.add(new SpeakerBean("灿灿", "VC_BV700_streaming", false));
            speakerList.add(new SpeakerBean("温柔淑女", "VC_BV104_streaming", false));
            speakerList.add(new SpeakerBean("容嬷嬷", "VC_BV430_streaming", false));
            speakerList.add(new SpeakerBean("古风少御", "VC_BV115_streaming", false));
            speakerList.add(new SpeakerBean("知性姐姐", "VC_BV034_streaming", false));
            speakerList.add(new SpeakerBean("超自然音色", "VC_BV407_streaming", false));
            speakerList.add(new SpeakerBean("慵懒女声", "VC_BV511_streaming", false));
            speakerList.add(new SpeakerBean("活泼女声", "VC_BV005_streaming", false));
            speakerList.add(new SpeakerBean("甜宠少御", "VC_BV113_streaming", false));
            speakerList.add(new SpeakerBean("活泼幼教", "VC_BV057_streaming", false));
            speakerList.add(new SpeakerBean("TVB女声", "VC_BV409_streaming", false));
            speakerList.add(new SpeakerBean("西安佟掌柜", "VC_BV210_streaming", false));
            speakerList.add(new SpeakerBean("知性女声", "VC_BV009_streaming", false));
            speakerList.add(new SpeakerBean("新闻女声", "VC_BV011_streaming", false));
            mapSpeakers.put("女声专区", speakerList);

            speakerList = new ArrayList<SpeakerBean>();
            speakerList.add(new SpeakerBean("阳光男声", "VC_BV056_streaming", true));
            speakerList.add(new SpeakerBean("擎苍", "VC_BV701_streaming", false));
            speakerList.add(new SpeakerBean("磁性男声", "VC_BV006_streaming", false));
            speakerList.add(new SpeakerBean("质朴青年", "VC_BV100_streaming", false));
            speakerList.add(new SpeakerBean("阳光青年", "VC_BV123_streaming", false));
            speakerList.add(new SpeakerBean("霸气青叔", "VC_BV107_streaming", false));
            speakerList.add(new SpeakerBean("译制片男声", "VC_BV408_streaming", false));
            speakerList.add(new SpeakerBean("说唱小哥", "VC_BR001_streaming", false));
            speakerList.add(new SpeakerBean("影视解说小帅", "VC_BV411_streaming", false));
            speakerList.add(new SpeakerBean("温柔小哥", "VC_BV033_streaming", false));
            speakerList.add(new SpeakerBean("反卷青年", "VC_BV120_streaming", false));
            speakerList.add(new SpeakerBean("北京小伙儿", "VC_BV222_streaming", false));
            speakerList.add(new SpeakerBean("开朗青年", "VC_BV004_streaming", false));
            speakerList.add(new SpeakerBean("儒雅青年", "VC_BV102_streaming", false));
            mapSpeakers.put("男声专区", speakerList);

            speakerList = new ArrayList<SpeakerBean>();
            speakerList.add(new SpeakerBean("动漫小新", "VC_BV050_streaming", true));
            speakerList.add(new SpeakerBean("奶气萌娃", "VC_BV051_streaming", false));
            speakerList.add(new SpeakerBean("动漫海绵", "VC_BV063_streaming", false));
            speakerList.add(new SpeakerBean("小萝莉", "VC_BV064_streaming", false));
            speakerList.add(new SpeakerBean("天才童声", "VC_BV061_streaming", false));
            speakerList.add(new SpeakerBean("动漫海星", "VC_BV417_streaming", false));
            speakerList.add(new SpeakerBean("天真萌娃", "VC_BV506_streaming", false));
            speakerList.add(new SpeakerBean("超自然音色", "VC_BV406_streaming", false));
            speakerList.add(new SpeakerBean("懒小羊", "VC_BV426_streaming", false));
            speakerList.add(new SpeakerBean("通用赘婿", "VC_BV119_streaming", false));
            speakerList.add(new SpeakerBean("甜美小源", "VC_BV405_streaming", false));
            mapSpeakers.put("特色专区", speakerList);
        }
        // HashMap.get yields null for an unknown key. The find methods pass only keys that exist,
        // so their loops never receive null.
        return mapSpeakers.get(category);
    }

    /**
     * Type 1 selects 隐私政策 and 2 selects 服务协议. Any other value, including 0 or a negative number,
     * selects 会员增值服务协议.
     */
    public static void openAgreement(Context context,int type){
        // Index 0 holds the page title and index 1 its address, and UserAgreementActivity receives
        // them in that order under the AgreementInfo extra.
        String[] agreementInfo = new String[2];
        if(type == 1){
            agreementInfo[0] = "隐私政策";
            // The address embeds the package name, so a package named a.b yields a page ending in
            // privacy_a.b.html, and each package points at its own page.
            agreementInfo[1] = "https://pages.example/about/privacy_"+context.getPackageName()+".html";
        }else if(type == 2){
            agreementInfo[0] = "服务协议";
            agreementInfo[1] = "https://pages.example/about/xieyi_"+context.getPackageName()+".html";
        }else{
            agreementInfo[0] = "会员增值服务协议";
            agreementInfo[1] = "https://pages.example/about/member_"+context.getPackageName()+".html";
        }
        // No new-task flag is added, so the context should be an Activity, because Android
        // generally requires that flag when starting an activity from any other context.
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("AgreementInfo",agreementInfo);
        context.startActivity(intent);
    }

}
