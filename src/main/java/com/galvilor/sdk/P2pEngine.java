/*
 * Runs a loopback HTTP server that stands between the player and the stream's origin and also
 * answers other engines. parseStreamUrl records the origin and channel, starts an announce to the
 * tracker in the background, and rewrites the URL to point at this server. accept hands each
 * connection to serve, which sends requests carrying the channel header to the segment cache and
 * all other requests to play. play forwards playlists to the origin; for a segment it may wait for
 * the announce, tries peers when the buffer allows, falls back to the origin, caches the result
 * and reports traffic. Per-stream state is volatile and replaced whole, and tasks copy it to
 * locals first.
 */
package com.galvilor.sdk;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.galvilor.core.buffer.BufferedDurationProvider;
import com.galvilor.core.p2p.EngineExceptionListener;
import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.P2pStatisticsListener;
import com.galvilor.core.utils.EngineException;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The P2P streaming engine: a local HTTP server on 127.0.0.1 that gives the player the stream's
 * playlists from the origin and its segments from peers or the origin, and keeps segments for peers.
 */
public class P2pEngine {
    /**
     * A request carrying this header is routed to the cache instead of play, and its value plus
     * the query-free path forms the cache key.
     */
    private static final String PEER_CHANNEL = "X-P2p-Channel";
    private static P2pEngine instance;

    private final String token;
    private final P2pConfig config;
    private final ServerSocket server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final List<P2pStatisticsListener> statisticsListeners = new CopyOnWriteArrayList<>();
    /**
     * A dynamic proxy that forwards each statistics call to every registered listener. The
     * copy-on-write list lets listeners be added while a call iterates, and because every
     * interface method returns void, the handler returns null.
     */
    private final P2pStatisticsListener statistics = (P2pStatisticsListener) Proxy.newProxyInstance(
            P2pStatisticsListener.class.getClassLoader(), new Class<?>[]{P2pStatisticsListener.class},
            (proxy, method, args) -> {
                for (P2pStatisticsListener listener : statisticsListeners) method.invoke(listener, args);
                return null;
            });
    private final BufferedDurationProvider bufferedDurationProvider;
    /**
     * Keyed by channel plus the path without its query, in insertion order.
     */
    private final Map<String, byte[]> segments;
    private EngineExceptionListener exceptionListener;
    private volatile String origin = "", channel = "";
    private volatile List<String> peers = Collections.emptyList();
    /**
     * Starts open (count 0), so play never blocks before the first parseStreamUrl.
     */
    private volatile CountDownLatch announced = new CountDownLatch(0);

    private P2pEngine(String token, P2pConfig config) throws IOException {
        this.token = token;
        this.config = config;
        bufferedDurationProvider = new BufferedDurationProvider(config, statistics, config.logEnabled);
        segments = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
                // Runs after each put. With a limit of 1, putting s0, s1 and s2 leaves only s2.
                return size() > config.memoryCacheCountLimit;
            }
        });
        // Logger is global, so adapters from an earlier engine are removed before this engine's
        // own is added.
        Logger.clearLogAdapters();
        if (config.logEnabled) {
            Logger.addLogAdapter(new AndroidLogAdapter(PrettyFormatStrategy.newBuilder().tag(config.tag).build()) {
                @Override
                public boolean isLoggable(int priority, String tag) {
                    // Drops priorities below logLevel's; logLevel must be non-null whenever
                    // logging is enabled.
                    return priority >= config.logLevel.priority;
                }
            });
        }
        // Binds to loopback only, with a backlog of 50; getLocalPort later reports the actual
        // port, including one chosen by the system.
        server = new ServerSocket(config.localPortHls, 50, InetAddress.getByName("127.0.0.1"));
        threads.execute(this::accept);
    }

    /** Makes a new engine the instance; an earlier one keeps serving its peers. */
    public static void init(Context context, String token, P2pConfig config) throws IOException {
        instance = new P2pEngine(token, config);
    }

    public static P2pEngine getInstance() {
        return instance;
    }

    public void addP2pStatisticsListener(P2pStatisticsListener listener) {
        statisticsListeners.add(listener);
    }

    public void registerExceptionListener(EngineExceptionListener listener) {
        exceptionListener = listener;
    }

    public String parseStreamUrl(String url) {
        return parseStreamUrl(url, null);
    }

    /** Keeps the origin's path, so relative names in a playlist come back here. */
    public String parseStreamUrl(String url, String videoId) {
        String origin = url.substring(0, url.indexOf('/', url.indexOf("://") + 3));
        // Without a videoId, the channel is the URL minus its query, so the same stream with
        // different queries shares a channel.
        String channel = videoId != null ? config.channelIdPrefix + videoId : url.split("\\?")[0];
        // Each stream gets a fresh closed latch. The announce task holds its own reference, so a
        // late announce for an old stream opens only that stream's latch.
        CountDownLatch announced = this.announced = new CountDownLatch(1);
        this.origin = origin;
        this.channel = channel;
        // Cleared so that play does not try the previous stream's peers before the new announce
        // answers.
        peers = Collections.emptyList();
        bufferedDurationProvider.resetDefault();
        threads.execute(() -> announce(channel, announced));
        return "http://127.0.0.1:" + server.getLocalPort() + url.substring(origin.length());
    }

    private void announce(String channel, CountDownLatch announced) {
        try {
            // Reports this engine's own loopback address so the tracker can list it to others.
            String query = "?channel=" + URLEncoder.encode(channel, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8")
                    + "&peer=127.0.0.1:" + server.getLocalPort();
            // The body must be a JSON array of host:port strings; a failed request or parse goes
            // to the catch block.
            peers = JSON.parseArray(new String(fetch(config.announce + query, null, config.downloadTimeout),
                    StandardCharsets.UTF_8), String.class);
            statistics.onServerConnected(true);
            statistics.onPeers(peers);
        } catch (Exception e) {
            statistics.onServerConnected(false);
            if (exceptionListener != null) exceptionListener.onTrackerException(new EngineException(e));
        } finally {
            // Counts down on success and on failure alike, so a play waiting on the latch resumes
            // either way.
            announced.countDown();
        }
    }

    /**
     * Serves until accept throws, for example once the socket is closed.
     */
    private void accept() {
        while (true) {
            try {
                Socket socket = server.accept();
                threads.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers a peer's request (it names a channel) from memory, the player's through play. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            // Index 1 of a request line such as "GET /s0.ts?a=1 HTTP/1.1" is the path with its
            // query. A connection closed before this line makes readLine return null, and the
            // resulting exception is reported below.
            String path = request.readLine().split(" ")[1];
            String peerChannel = null;
            // Reads headers up to the blank line; a stream that ends first also throws and is
            // reported.
            for (String header; !(header = request.readLine()).isEmpty(); ) {
                if (header.startsWith(PEER_CHANNEL + ":")) peerChannel = header.substring(PEER_CHANNEL.length() + 1).trim();
            }
            // The key matches play's put: channel plus the path without its query.
            byte[] body = peerChannel == null ? play(path) : segments.get(peerChannel + path.split("\\?")[0]);
            if (peerChannel != null && body != null) statistics.onP2pUploaded(kb(body));
            OutputStream out = s.getOutputStream();
            // Always sends an exact Content-Length and closes the connection; when nothing is
            // found, it sends a 404 with an empty body.
            out.write(((body != null ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: "
                    + (body != null ? body.length : 0) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            if (body != null) out.write(body);
        } catch (IOException | RuntimeException e) {
            if (exceptionListener != null) exceptionListener.onOtherException(new EngineException(e));
        }
    }

    /** A playlist from the origin; a segment from peers when the player's buffer leaves time, else the origin. */
    private byte[] play(String path) {
        // Snapshots the per-stream fields so a concurrent parseStreamUrl cannot mix two streams
        // within one request.
        String origin = this.origin, channel = this.channel, file = path.split("\\?")[0];
        CountDownLatch announced = this.announced;
        try {
            // Playlists always come fresh from the origin and are neither cached nor asked of
            // peers.
            if (file.endsWith(".m3u8")) return fetch(origin + path, config.httpHeadersForHls, config.downloadTimeout);
            if (config.waitForPeer) {
                // only the first segment waits: later ones find the latch open
                announced.await(config.waitForPeerTimeout, TimeUnit.MILLISECONDS);
                // Opens the latch even after a timed-out wait, so a slow announce delays only one
                // segment.
                announced.countDown();
            }
            byte[] data = null;
            List<String> peers = this.peers;
            // Peers are tried only when the reported buffered duration exceeds dcDownloadTimeout.
            // A reading of 0 sends the segment straight to the origin.
            if (bufferedDurationProvider.getBufferedDuration() > config.dcDownloadTimeout && config.p2pEnabled) {
                // Goes through peers in announce order, up to maxPeerConnections, and stops at the
                // first that answers.
                for (int i = 0; data == null && i < Math.min(peers.size(), config.maxPeerConnections); i++) {
                    try {
                        data = fetch("http://" + peers.get(i) + path, Collections.singletonMap(PEER_CHANNEL, channel),
                                config.dcDownloadTimeout);
                        // The second argument counts the peers tried, including the one that
                        // answered.
                        statistics.onP2pDownloaded(kb(data), i + 1);
                    } catch (IOException e) {
                        // the next peer
                    }
                }
            }
            if (data == null) {
                data = fetch(origin + path, config.httpHeadersForHls, config.downloadTimeout);
                statistics.onHttpDownloaded(kb(data));
            }
            // Whichever source supplied the segment, it is cached for peers under the same key
            // that serve looks up.
            segments.put(channel + file, data);
            return data;
        } catch (IOException | InterruptedException e) {
            if (exceptionListener != null) exceptionListener.onSchedulerException(new EngineException(e));
            // A null result makes serve answer 404.
            return null;
        }
    }

    private static long kb(byte[] data) {
        // Rounds up: 1500 bytes gives (1500+1023)/1024 = 2, 4500 gives 5, and 0 gives 0.
        return (data.length + 1023) / 1024;
    }

    private static byte[] fetch(String url, Map<String, ?> headers, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The same limit applies to connecting and to each read.
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        if (headers != null) {
            for (Map.Entry<String, ?> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
        }
        // For an error status, HttpURLConnection throws here (FileNotFoundException for a 404), so
        // a missing file surfaces as an IOException.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            return body.toByteArray();
        }
    }
}
