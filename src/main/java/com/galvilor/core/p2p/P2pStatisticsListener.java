package com.galvilor.core.p2p;

import java.util.List;

/**
 * Told of every statistic of the engine; sizes are in kb.
 */
public interface P2pStatisticsListener {
    /**
     * Values are kb rounded up: 1 byte gives 1, and 1025 bytes give 2.
     */
    void onHttpDownloaded(long bytes);

    void onP2pDownloaded(long bytes, int peers);

    void onP2pUploaded(long bytes);

    void onPeers(List<String> peers);

    void onServerConnected(boolean isConnected);
}
