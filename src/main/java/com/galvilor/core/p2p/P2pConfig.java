/*
 * Holds the engine's settings as public mutable fields, filled through a fluent Builder. Each
 * Builder method writes one field of the single P2pConfig that the Builder created, then returns
 * the Builder. build() hands back that same object rather than a copy, so later Builder calls
 * still change it. Any field left unset keeps its Java default: false, 0 or null.
 */
package com.galvilor.core.p2p;

import com.galvilor.core.utils.LogLevel;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The engine's settings; times in milliseconds. Those that the engine does not use yet are kept.
 */
public class P2pConfig {
    /**
     * waitForPeer makes the engine hold the first segment until the tracker answers; p2pEnabled
     * gates every peer download; logEnabled decides whether a Logger adapter is installed.
     */
    public boolean logEnabled, p2pEnabled, wifiOnly, useHttpRange, isSetTopBox, waitForPeer;
    public LogLevel logLevel;
    public String tag, announce, wsSignalerAddr, channelIdPrefix;
    /**
     * downloadTimeout governs origin and tracker requests, and dcDownloadTimeout governs peer
     * requests; dcDownloadTimeout is also the buffered duration the player must exceed before
     * peers are tried.
     */
    public int downloadTimeout, dcDownloadTimeout, waitForPeerTimeout, httpLoadTime, maxPeerConnections, memoryCacheCountLimit;
    public int localPortHls, localPortMp4, localPortDash, pieceLengthForMp4, pieceLengthForFile;
    public long diskCacheLimit;
    public Object webRTCConfig;
    public File fileCacheDirectory;
    public Map<String, Object> httpHeadersForHls, httpHeadersForMp4, httpHeadersForDash, httpHeadersForFile;

    public static class Builder {
        /**
         * The one instance every setter writes into directly.
         */
        private final P2pConfig config = new P2pConfig();

        public Builder logEnabled(boolean enabled) { config.logEnabled = enabled; return this; }
        public Builder logLevel(LogLevel level) { config.logLevel = level; return this; }
        public Builder withTag(String tag) { config.tag = tag; return this; }
        public Builder announce(String url) { config.announce = url; return this; }
        public Builder wsSignalerAddr(String url) { config.wsSignalerAddr = url; return this; }
        public Builder channelIdPrefix(String prefix) { config.channelIdPrefix = prefix; return this; }
        /**
         * unit.toMillis converts first, so 10 SECONDS becomes 10000. A result above
         * Integer.MAX_VALUE does not fit, and the cast keeps only its low 32 bits.
         */
        public Builder downloadTimeout(int timeout, TimeUnit unit) { config.downloadTimeout = (int) unit.toMillis(timeout); return this; }
        public Builder dcDownloadTimeout(int timeout, TimeUnit unit) { config.dcDownloadTimeout = (int) unit.toMillis(timeout); return this; }
        /**
         * The engine binds its loopback server to this port; 0 lets the system choose a free one.
         */
        public Builder localPortHls(int port) { config.localPortHls = port; return this; }
        public Builder localPortMp4(int port) { config.localPortMp4 = port; return this; }
        public Builder localPortDash(int port) { config.localPortDash = port; return this; }
        public Builder diskCacheLimit(long limit) { config.diskCacheLimit = limit; return this; }
        /**
         * The engine's segment cache drops its oldest entry once its size exceeds this count.
         */
        public Builder memoryCacheCountLimit(int limit) { config.memoryCacheCountLimit = limit; return this; }
        public Builder p2pEnabled(boolean enabled) { config.p2pEnabled = enabled; return this; }
        public Builder wifiOnly(boolean wifiOnly) { config.wifiOnly = wifiOnly; return this; }
        public Builder webRTCConfig(Object webRTCConfig) { config.webRTCConfig = webRTCConfig; return this; }
        /**
         * Caps how many of the announced peers are tried, one after another, for each segment.
         */
        public Builder maxPeerConnections(int max) { config.maxPeerConnections = max; return this; }
        public Builder useHttpRange(boolean use) { config.useHttpRange = use; return this; }
        /**
         * Sent with both playlist and origin segment requests; each value is turned into a header
         * string with String.valueOf.
         */
        public Builder httpHeadersForHls(Map<String, Object> headers) { config.httpHeadersForHls = headers; return this; }
        public Builder httpHeadersForMp4(Map<String, Object> headers) { config.httpHeadersForMp4 = headers; return this; }
        public Builder httpHeadersForDash(Map<String, Object> headers) { config.httpHeadersForDash = headers; return this; }
        public Builder httpHeadersForFile(Map<String, Object> headers) { config.httpHeadersForFile = headers; return this; }
        public Builder isSetTopBox(boolean setTopBox) { config.isSetTopBox = setTopBox; return this; }
        public Builder fileCacheDirectory(File directory) { config.fileCacheDirectory = directory; return this; }
        public Builder pieceLengthForMp4(int length) { config.pieceLengthForMp4 = length; return this; }
        public Builder pieceLengthForFile(int length) { config.pieceLengthForFile = length; return this; }
        public Builder waitForPeer(boolean wait) { config.waitForPeer = wait; return this; }
        /**
         * Taken as raw milliseconds with no TimeUnit, unlike the two download timeouts.
         */
        public Builder waitForPeerTimeout(int timeout) { config.waitForPeerTimeout = timeout; return this; }
        public Builder httpLoadTime(int time) { config.httpLoadTime = time; return this; }
        /**
         * Returns the Builder's own instance.
         */
        public P2pConfig build() { return config; }
    }
}
