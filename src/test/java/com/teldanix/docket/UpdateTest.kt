/*
 * Runs the app against the stub server to test the update prompt, the installer hand-off and the
 * crash-log dialog. Each update test sets the release with `stub.setRelease` before `launch()`, so
 * the first version check already sees it. The tests show that version code 3 counts as newer and
 * version code 2 does not.
 */
package com.teldanix.docket

import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 24-25: the update check and installer, and the crash log. */
class UpdateTest : AppTest() {
    /**
     * Collects all matching nodes instead of asserting on one, so an absent text gives false
     * instead of throwing.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun newerReleaseShowsItsNotesAndLaterCloses() {
        stub.setRelease(3, "1.2", "修复开单合计", force = false, apk = byteArrayOf(1))
        launch()
        waitForText("发现新版本 v1.2")
        waitForText("修复开单合计")
        rule.onNodeWithText("稍后").performClick()
        waitGone("发现新版本 v1.2")
    }

    @Test
    fun forcedReleaseDownloadsAndStartsTheInstaller() {
        stub.setRelease(3, "1.2", null, force = true, apk = "APK-BYTES".toByteArray())
        launch()
        waitForText("发现新版本 v1.2")
        // A forced release offers no way to postpone.
        assertTrue(!shown("稍后"))
        rule.onNodeWithText("立即升级").performClick()
        val app = shadowOf(DocketApp.instance)
        // The download and the installer start happen after the click, so poll until an activity
        // has been started.
        await { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The APK is shared through the file provider rather than as a file path, which is why the
        // intent must grant read permission.
        assertEquals("content://com.teldanix.docket.fileprovider/update/update.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("APK-BYTES", File(DocketApp.instance.cacheDir, "update/update.apk").readText())
    }

    @Test
    fun releaseThatIsNotNewerShowsNothing() {
        stub.setRelease(2, "1.1", null, force = true, apk = byteArrayOf(1))
        launch()
        waitForText("微信登录")
        // Wait long enough for the version check to answer; otherwise the absence check would pass
        // before any dialog could appear.
        Thread.sleep(1_000)
        await { true }
        assertTrue(!shown("发现新版本 v1.1"))
    }

    @Test
    fun failedDownloadToastsAndReenables() {
        // With no APK bytes the stub answers the download with HTTP 404, and the toast must quote
        // that status.
        stub.setRelease(3, "1.2", null, force = false, apk = null)
        launch()
        waitForText("立即升级").performClick()
        await { ShadowToast.getTextOfLatestToast()?.contains("HTTP 404") == true }
        waitForText("立即升级").assertIsEnabled()
    }

    @Test
    fun crashLogIsShownOnceOnTheNextStart() {
        // Calls the installed default handler directly, so `crash.log` is written before any
        // launch.
        runCatching {
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("开单崩溃"))
        }
        assertTrue(File(DocketApp.instance.filesDir, "crash.log").readText().contains("开单崩溃"))
        launch()
        waitForText("上次启动崩溃")
        rule.onNodeWithText("复制并关闭").performClick()
        waitGone("上次启动崩溃")
        assertTrue(clipboardText().contains("开单崩溃"))
        // A second launch shows no dialog, so the log is offered only once.
        launch()
        waitForText("微信登录")
        assertTrue(!shown("上次启动崩溃"))
    }
}
