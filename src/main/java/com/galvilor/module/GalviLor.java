/*
 * Exposes a P2P streaming engine to uni-app JavaScript as a module with two calls. init reads
 * optional settings from the JS options object, fills in defaults, builds one P2pConfig and
 * initializes the engine with a token. It then attaches listeners that forward transfer statistics
 * to JS as global "statistics" events, and reports its result through a callback. getP2PUrl asks
 * the engine's shared instance to rewrite a media URL and returns the result synchronously.
 * Because that instance is the one init creates, init with a token comes first.
 */
package com.galvilor.module;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.galvilor.core.p2p.EngineExceptionListener;
import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.P2pStatisticsListener;
import com.galvilor.core.utils.EngineException;
import com.galvilor.core.utils.LogLevel;
import com.galvilor.sdk.P2pEngine;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Methods marked with UniJSMethod are callable from the JS side; mUniSDKInstance, inherited from
 * UniModule, supplies both the Android context and the global event channel used below.
 */
public class GalviLor extends UniModule {

    String TAG = "GalviLor";

    /**
     * Runs on the UI thread. The reply object starts with code 0; any exception thrown in the try
     * block, including the one from a null options object, turns it into code -1 with the
     * exception message.
     */
    @UniJSMethod(uiThread = true)
    public void init(JSONObject options, UniJSCallback callback) {
        JSONObject jsonObject = new JSONObject();//返回给前端的消息
        jsonObject.put("code", 0);
        try {
            Log.e("zy-p2ptoken", "" + options.getString("p2ptoken"));
            //获取参数，设置默认值

            String announce = "https://tracker.galvilor.com/v1";
            // Each string option falls back to its default when the key is missing, since
            // getString yields null for absent keys.
            if (options.getString("announce") != null) {
                announce = options.getString("announce");
            }
            String channelIdPrefix = "myp2p";
            if (options.getString("channelIdPrefix") != null) {
                channelIdPrefix = options.getString("channelIdPrefix");
            }
            String wsSignalerAddr = "wss://signal.galvilor.com";
            if (options.getString("wsSignalerAddr") != null) {
                wsSignalerAddr = options.getString("wsSignalerAddr");
            }
            int downloadTimeout = 3000;
            // fastjson's getIntValue returns 0 for a missing key, so 0 means "use the default":
            // passing downloadTimeout 0 still gives 3000 ms. None of these numeric options can be
            // set to zero from JS, and the same holds for getLongValue below.
            if (options.getIntValue("downloadTimeout") != 0) {
                downloadTimeout = options.getIntValue("downloadTimeout");
            }
            int dcDownloadTimeout = 6000;
            if (options.getIntValue("dcDownloadTimeout") != 0) {
                dcDownloadTimeout = options.getIntValue("dcDownloadTimeout");
            }
            // 1024*1024*1024 is 1073741824, which still fits in int before widening to long, so
            // the default is exactly 1 GiB.
            long diskCacheLimit = 1024*1024*1024;//默认1G
            if (options.getLongValue("diskCacheLimit") != 0) {
                diskCacheLimit = options.getLongValue("diskCacheLimit");
            }
            int memoryCacheCountLimit = 30;
            if (options.getIntValue("memoryCacheCountLimit") != 0) {
                memoryCacheCountLimit = options.getIntValue("memoryCacheCountLimit");
            }
            Map<String,Object> httpHeaders;
            // The JSON object is converted to a Map. When it is absent, null goes to all four
            // header setters; when present, the same map serves HLS, MP4, DASH and file requests.
            if (options.getObject("httpHeaders", Map.class) != null) {
                httpHeaders = options.getObject("httpHeaders", Map.class);
            } else {
                httpHeaders = null;
            }
            boolean waitForPeer = false;
            // Only a true value is copied, so a missing or false waitForPeer both end as false.
            if (options.getBooleanValue("waitForPeer")) {
                waitForPeer = options.getBooleanValue("waitForPeer");
            }
            int waitForPeerTimeout = 4500;
            if (options.getIntValue("waitForPeerTimeout") != 0) {
                waitForPeerTimeout = options.getIntValue("waitForPeerTimeout");
            }
            int httpLoadTime = 2000;
            if (options.getIntValue("httpLoadTime") != 0) {
                httpLoadTime = options.getIntValue("httpLoadTime");
            }
            /**
             * 传入P2pConfig配置参数
             */
            P2pConfig config = new P2pConfig.Builder()
                    .logEnabled(true)
                    .logLevel(LogLevel.VERBOSE)
                    .announce(announce)
                    .wsSignalerAddr(wsSignalerAddr)
                    .downloadTimeout(downloadTimeout, TimeUnit.MILLISECONDS)
                    .dcDownloadTimeout(dcDownloadTimeout, TimeUnit.MILLISECONDS)
                    .localPortHls(0)
                    .localPortMp4(0)
                    .localPortDash(0)
                    .diskCacheLimit(diskCacheLimit)
                    .memoryCacheCountLimit(memoryCacheCountLimit)
                    .p2pEnabled(true)
                    .wifiOnly(false)
                    .withTag("XTF")
                    .webRTCConfig(null)
                    .maxPeerConnections(20)
                    .useHttpRange(true) // M3U8是否支持HTTP Range
                    .httpHeadersForHls(httpHeaders)
                    .httpHeadersForMp4(httpHeaders)
                    .httpHeadersForDash(httpHeaders)
                    .httpHeadersForFile(httpHeaders)
                    .channelIdPrefix(channelIdPrefix)
                    .isSetTopBox(false)
                    .fileCacheDirectory(null) // 设置mp4文件缓存路径
                    .pieceLengthForMp4(512 * 1024) // 设置mp4文件分片大小为512kb
                    .pieceLengthForFile(1024 * 1024) // 设置通用文件分片大小为1mb
                    .waitForPeer(waitForPeer)
                    .waitForPeerTimeout(waitForPeerTimeout)
                    .httpLoadTime(httpLoadTime)
                    .build();

            // Without a token the engine is neither initialized nor given listeners, yet the reply
            // still reports code 0 and "success". The listeners are added after init because they
            // attach to the instance that init creates.
            if (options.getString("p2ptoken") != null) {
                P2pEngine.init(mUniSDKInstance.getContext(), options.getString("p2ptoken"), config);
                Log.e("zy-P2pEngine", P2pEngine.getInstance().toString());
                // Each statistic is sent as its own "statistics" event whose map holds a single
                // key, so JS tells them apart by key name. Byte counts arrive as strings, e.g.
                // 2048 becomes "2048kb".
                P2pEngine.getInstance().addP2pStatisticsListener(new P2pStatisticsListener() {//监听P2P加速数据
                    @Override
                    public void onHttpDownloaded(long bytes) {//http下载量
                        Log.e("zy-P2P-HttpDownloaded",bytes + "kb");
                        Map<String,Object> params = new HashMap<>();
                        params.put("httpDownloaded", bytes + "kb");
                        mUniSDKInstance.fireGlobalEventCallback("statistics", params);

                    }

                    @Override
                    public void onP2pDownloaded(long bytes, int peers) {//p2p下载量
                        Log.e("zy-P2P-P2pDownloaded",bytes + "kb");
                        Map<String,Object> params = new HashMap<>();
                        params.put("p2pDownloaded", bytes + "kb");
                        mUniSDKInstance.fireGlobalEventCallback("statistics", params);

                    }

                    @Override
                    public void onP2pUploaded(long bytes) {//上传量
                        Log.e("zy-P2P-P2pUploaded",bytes + "kb");
                        Map<String,Object> params = new HashMap<>();
                        params.put("p2pUploaded", bytes + "kb");
                        mUniSDKInstance.fireGlobalEventCallback("statistics", params);

                    }

                    @Override
                    public void onPeers(List<String> list) {//连接peerid列表
                        Log.e("zy-P2P-OnPeers",list.toString());
                        Map<String,Object> params = new HashMap<>();
                        params.put("onPeers", list);
                        mUniSDKInstance.fireGlobalEventCallback("statistics", params);
                    }

                    @Override
                    public void onServerConnected(boolean isConnected) {//服务器连接状态
                        Log.e("zy-P2P-ServerConnected",isConnected?"已连接":"已断开");
                        Map<String,Object> params = new HashMap<>();
                        params.put("serverConnected", isConnected);
                        mUniSDKInstance.fireGlobalEventCallback("statistics", params);
                    }
                });

                // Each engine failure category is only logged by name; the EngineException itself
                // is dropped and nothing reaches JS.
                P2pEngine.getInstance().registerExceptionListener(new EngineExceptionListener() {
                            @Override
                            public void onTrackerException(EngineException e) {
                                Log.e("zy-P2P-Exception","onTrackerException");
                            }
                            @Override
                            public void onSignalException(EngineException e) {
                                Log.e("zy-P2P-Exception","onSignalException");
                            }
                            @Override
                            public void onSchedulerException(EngineException e) {
                                Log.e("zy-P2P-Exception","onSchedulerException");
                            }
                            @Override
                            public void onOtherException(EngineException e) {
                                Log.e("zy-P2P-Exception","onOtherException");
                            }
                        }

                );
            }
            jsonObject.put("msg","success");
        } catch (Exception e) {
            jsonObject.put("code",-1);
            jsonObject.put("msg",e.getMessage());
        }
        // The callback is optional; without it the outcome is still computed but not reported.
        if (callback != null) {
            //返回给前端的数据
            callback.invoke(jsonObject);
        }
    }

    /**
     * uiThread = false makes this a synchronous call whose return value goes straight back to JS.
     * A present videoId selects the two-argument parseStreamUrl, which receives it together with
     * the original URL; otherwise the URL alone is parsed. Both the original and the rewritten URL
     * are logged.
     */
    @UniJSMethod(uiThread = false)
    public String getP2PUrl(JSONObject options){
        String url = options.getString("url");
        Log.e("zy-old-url", url);
        Log.e("zy-P2pEngine", P2pEngine.getInstance().toString());
        if (options.getString("videoId") != null) {
            String videoId = options.getString("videoId");
            url = P2pEngine.getInstance().parseStreamUrl(options.getString("url"), videoId);
        } else {
            url = P2pEngine.getInstance().parseStreamUrl(options.getString("url"));
        }
        Log.e("zy-p2purl",url);
        return url;

    }

}
