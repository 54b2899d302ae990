/*
 * Pins down the provider's fallback rules. With no player it reports 10000, and resetDefault makes
 * the next reading 0, for that one reading only. A player's answer is used as is, and a negative
 * answer falls back to 10000.
 */
package com.galvilor.core.buffer;

import static org.junit.Assert.assertEquals;

import com.galvilor.core.p2p.P2pConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BufferedDurationProviderTest {
    @Test
    public void givesThePlayersAnswerElseTheDefaultThatAResetZeroesOnce() {
        BufferedDurationProvider provider = new BufferedDurationProvider(new P2pConfig.Builder().build(), null, false);
        assertEquals(10000, provider.getBufferedDuration());
        provider.resetDefault();
        assertEquals(0, provider.getBufferedDuration());
        assertEquals(10000, provider.getBufferedDuration());
        PlayerHolder.setPlayerInteractor(() -> 3000);
        assertEquals(3000, provider.getBufferedDuration());
        PlayerHolder.setPlayerInteractor(() -> -1);
        assertEquals(10000, provider.getBufferedDuration());
        // Clears the static holder so later tests in the same JVM see no player.
        PlayerHolder.setPlayerInteractor(null);
    }
}
