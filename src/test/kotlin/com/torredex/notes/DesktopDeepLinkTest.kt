/*
 * Checks desktop deep links: DesktopSyncDeepLink.parse accepts only pair and connect links of the
 * app's scheme, in any letter case. DesktopDeepLinks passes a link from a second launch, received
 * through DesktopSingleInstance, to every collector. It also keeps a link emitted before anyone
 * listens.
 */
package com.torredex.notes

import com.torredex.notes.sync.DesktopDeepLinks
import com.torredex.notes.sync.DesktopSingleInstance
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class DesktopDeepLinkTest {
    @Test
    fun pairAndConnectLinksAreParsedAndOthersAreNot() {
        val pair = DesktopSyncDeepLink.parse("ralsara://pair?code=42")
        assertEquals(DesktopSyncDeepLinkType.PAIR, pair?.type)
        assertEquals("42", pair?.parameters?.get("code"))
        assertEquals(DesktopSyncDeepLinkType.CONNECT, DesktopSyncDeepLink.parse("RALSARA://Connect")?.type)
        // Same scheme but neither pair nor connect gives null, and an https URL is refused even
        // with the pair host.
        assertNull(DesktopSyncDeepLink.parse("ralsara://auth-callback?code=1"))
        assertNull(DesktopSyncDeepLink.parse("https://pair"))
    }

    @Test
    fun aSecondLaunchHandsItsLinkToEveryCollectorOfTheRunningInstance() = runBlocking {
        check(DesktopSingleInstance.acquire(emptyArray(), DesktopDeepLinks::emit))
        val signIn = async { DesktopDeepLinks.links.first() }
        val notices = async { DesktopDeepLinks.links.first() }
        // Lets both collectors start before the link is sent.
        repeat(10) { yield() }
        // The second acquire returns false and forwards only the link argument, not --flag.
        assertFalse(DesktopSingleInstance.acquire(arrayOf("--flag", "ralsara://connect?x=1"), DesktopDeepLinks::emit))
        withTimeout(5_000) {
            assertEquals("ralsara://connect?x=1", signIn.await())
            assertEquals("ralsara://connect?x=1", notices.await())
        }
    }

    @Test
    fun aLinkGivenBeforeAnythingListensReachesTheFirstCollector() = runBlocking {
        DesktopDeepLinks.emit("ralsara://pair?early=1")
        assertEquals("ralsara://pair?early=1", withTimeout(5_000) { DesktopDeepLinks.links.first() })
    }
}
