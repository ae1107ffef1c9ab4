package com.lib.common;

import com.taobao.weex.bridge.JSCallback;

/**
 * The page's JS callback and the options TXVideoModule hands to the short-video screens.
 */
public class SingletonCallBack {

    private static SingletonCallBack instance;

    private JSCallback callBack;

    public String  musicAddress;        //!< 背景音乐地址
    public boolean showMusicOption;     //!< 是否显示音乐选项
    public boolean showRatio;           //!< 是否显示比例选项
    public boolean showBeauty;          //!< 是否显示美颜选项
    public boolean showAudioEffect;     //!< 是否显示音效选项
    public boolean showSpeed;           //!< 是否显示变速选项
    public boolean showDelete;          //!< 是否显示删除按钮
    public boolean saveAlert;           //!< 是否弹提示框
    public boolean isEnterprise;        //!< 是否企业定制版本
    public int     maxDuration;         //!< 编辑视频最大时长
    public int     pickerMinDuration;   //!< 选择视频最小时长
    public int     pickerMaxDuration;   //!< 选择视频最大时长

    public static synchronized SingletonCallBack getInstance() {
        if (instance == null) {
            instance = new SingletonCallBack();
        }
        return instance;
    }

    public JSCallback getCallBack() {
        return callBack;
    }

    public void setCallBack(JSCallback callBack) {
        this.callBack = callBack;
    }
}
