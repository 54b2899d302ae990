/*
 * Runs the GalviLor module end to end through UniHost, against a TrackerServer started on a
 * temporary folder whose address serves as both the origin and the announce base. Each play call
 * first initialises a new engine, then asks for the stream URL, and the host fetches the playlist
 * and every segment through that URL. A second engine becomes the current instance while the first
 * keeps serving, so the second can take segments from the first engine's cache; this shows up as
 * p2pDownloaded and p2pUploaded events.
 */
package com.galvilor.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import host.UniHost;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tracker.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class GalviLorTest {
    @Rule
    public TemporaryFolder cdn = new TemporaryFolder();
    private final UniHost host = new UniHost();
    private final byte[][] segments = new byte[3][];
    private HttpServer server;
    private String origin;

    @Before
    public void setUp() throws Exception {
        File live = cdn.newFolder("live");
        for (int i = 0; i < segments.length; i++)
            Files.write(new File(live, "s" + i + ".ts").toPath(), segments[i] = ("s" + i).repeat(750 * (i + 1)).getBytes());
        // The playlist names relative files, so the player resolves them back through the engine.
        Files.writeString(new File(live, "index.m3u8").toPath(), "#EXTM3U\n#EXTINF:2,\ns0.ts\ns1.ts\ns2.ts\n");
        server = TrackerServer.start(cdn.getRoot(), 0);
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A new engine, then the player on its URL for path. */
    private void play(String options, String path) throws Exception {
        // The options string closes the announce quote itself: "/announce',waitForPeer:true" makes
        // announce origin+/announce and adds waitForPeer.
        host.call(JSON.parseObject("{module:'GalviLor',method:'init',options:{p2ptoken:'t',announce:'" + origin + options + "}}"));
        host.call(JSON.parseObject("{module:'GalviLor',method:'getP2PUrl',options:{url:'" + origin + path + "',videoId:'v'}}"));
    }

    private List<String> printed(String part) {
        return host.printed.stream().filter(line -> line.contains(part)).toList();
    }

    @Test
    public void initThenGetP2PUrlPlaysThroughTheEngineAndASecondEngineTakesTheLaterSegmentsFromTheFirst() throws Exception {
        play("/announce',waitForPeer:true", "/live/index.m3u8?a=1");
        assertEquals(List.of("callback: {\"msg\":\"success\",\"code\":0}"), printed("callback"));
        for (int i = 0; i < segments.length; i++)
            assertTrue(host.printed.contains("segment s" + i + ".ts: " + segments[i].length + " bytes, md5 " + UniHost.md5(segments[i])));
        assertTrue(host.printed.containsAll(List.of("event statistics: {\"serverConnected\":true}",
                "event statistics: {\"onPeers\":[]}", "event statistics: {\"httpDownloaded\":\"2kb\"}")));
        play("/announce',waitForPeer:true", "/live/index.m3u8?a=2");
        // s0 is absent here: parseStreamUrl's resetDefault makes the first buffered reading 0, so
        // play fetches s0 from the origin. s1 and s2 then come from the first engine.
        assertEquals(List.of("event statistics: {\"p2pDownloaded\":\"3kb\"}", "event statistics: {\"p2pDownloaded\":\"5kb\"}"),
                printed("p2pDownloaded"));
        assertEquals(2, printed("p2pUploaded").size());
    }

    @Test
    public void aPeerKeepsOnlyTheLastSegmentsOfItsCacheLimit() throws Exception {
        // With a limit of 1, the first engine keeps only s2, so the second engine gets only the
        // 5kb segment from a peer.
        play("/announce',waitForPeer:true,memoryCacheCountLimit:1", "/live/index.m3u8");
        play("/announce',waitForPeer:true", "/live/index.m3u8");
        assertEquals(List.of("event statistics: {\"p2pDownloaded\":\"5kb\"}"), printed("p2pDownloaded"));
    }

    @Test
    public void withoutTrackerSegmentsComeOverHttpWithTheHeadersAndAMissingOneFails() throws Exception {
        List<String> tokens = new ArrayList<>();
        // Records each request's X-Token, answers 404 for gone.ts, and otherwise returns a
        // one-byte body or a two-line playlist.
        server.createContext("/h/", exchange -> {
            tokens.add(exchange.getRequestHeaders().getFirst("X-Token"));
            String path = exchange.getRequestURI().getPath();
            TrackerServer.reply(exchange, path.endsWith("gone.ts") ? 404 : 200, path.endsWith(".m3u8") ? "s.ts\ngone.ts\n".getBytes() : new byte[]{1});
        });
        // The /none announce path fails, which makes the test expect serverConnected false and a
        // tracker exception.
        play("/none',httpHeaders:{'X-Token':'k'}", "/h/index.m3u8");
        // The three requests are the playlist, s.ts and gone.ts, and each carries the configured
        // header.
        assertEquals(List.of("k", "k", "k"), tokens);
        assertEquals(List.of("event statistics: {\"serverConnected\":false}"), printed("serverConnected"));
        assertTrue(host.printed.contains("segment s.ts: 1 bytes, md5 " + UniHost.md5(new byte[]{1})));
        // The engine's 404 reaches the host's read as a FileNotFoundException.
        assertEquals(1, printed("segment gone.ts: java.io.FileNotFoundException").size());
        // Exceptions are logged in the order they occur: first the announce, then the missing
        // segment.
        assertEquals(List.of("onTrackerException", "onSchedulerException"),
                ShadowLog.getLogsForTag("zy-P2P-Exception").stream().map(log -> log.msg).toList());
    }
}
