/*
 * Base class for the app's Robolectric tests. It points the app at one shared stub server, clears
 * the token store before each test, and launches MainActivity in an ActivityScenario that a rule
 * closes afterwards. Helpers register accounts on the stub through a separately built ApiService.
 * Waiting for the UI works by idling the main looper and the effect dispatcher in a loop until a
 * condition holds. Subclasses usually register or launch first, then drive screens with
 * waitForText, pick and openMenu, and check results through token, previewHtml or clipboardText.
 */
package com.teldanix.docket

import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.teldanix.docket.data.api.ApiService
import com.teldanix.docket.data.api.LoginReq
import com.teldanix.docket.data.api.NetworkModule
import com.teldanix.docket.data.api.RegisterReq
import com.teldanix.docket.stub.StubServer
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import okhttp3.OkHttpClient
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Runs the app under Robolectric against the stub server: one stub per test JVM, the app's
 * base-URL setting pointed at it, a fresh token store for each test.
 */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = DocketApp::class)
abstract class AppTest {
    /**
     * Effects run on a standard test dispatcher, driven from the main thread as on a device (the
     * default unconfined one went on in whatever thread resumed an effect: DataStore's, OkHttp's).
     */
    private val effects = StandardTestDispatcher()

    /**
     * Order 1 puts this rule inside closeApp (order 0), so the activity is closed only after the
     * compose rule has finished.
     */
    @get:Rule(order = 1)
    val rule = createEmptyComposeRule(effects)
    /**
     * Set by launch and closed by closeApp; it stays null until the first launch.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /** Closes the app once the compose rule is done with it. */
    @get:Rule(order = 0)
    val closeApp = TestRule { base, _ ->
        object : Statement() {
            // The finally block closes the scenario even when the test fails.
            override fun evaluate() = try { base.evaluate() } finally { scenario?.close() }
        }
    }

    /** A company admin registered on the stub, with the app's own ApiService for putting data in. */
    class Account(val phone: String, val password: String, val token: String) {
        /**
         * Built with this account's token, so calls through it act as that account.
         */
        val api: ApiService = api(token)
    }

    @Before
    fun freshState() {
        // Resets the stub's release and the app's token, so nothing from an earlier test carries
        // over.
        stub.release = null
        runBlocking { DocketApp.instance.tokenStore.clear() }
    }

    /** Starts MainActivity as the launcher would; a second call is the next start of the app. */
    fun launch() {
        // Closing the previous scenario first keeps two activities from running at once.
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun <T> onActivity(block: (MainActivity) -> T): T {
        // The scenario runs the block on the main thread and the result is passed out through this
        // variable. The unchecked cast returns whatever the block gave, null included.
        var result: T? = null
        scenario!!.onActivity { result = block(it) }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** The preview's WebView, once it is on screen. */
    fun previewWebView(): WebView? = onActivity { activity ->
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The search walks the view tree depth-first from the decor view and returns the first
        // WebView found, or null.
        find(activity.window.decorView)
    }

    /** The HTML the preview's WebView was given. */
    fun previewHtml(): String? = previewWebView()?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }

    /** Stores the token in the app, as a login would, and starts it. */
    fun launchWith(token: String) {
        // runBlocking makes sure the token is saved before the activity starts and reads it.
        runBlocking { DocketApp.instance.tokenStore.save(token) }
        launch()
    }

    /** Registers a new company admin, stores its token in the app and starts it. */
    fun launchAsAdmin(companyName: String = "测试公司"): Account = register(companyName).also { launchWith(it.token) }

    /** Waits for the condition while running what background work handed to the main thread. */
    fun await(timeout: Long = 10_000, condition: () -> Boolean) = rule.waitUntil(timeout) {
        // On each poll, queued main-thread messages are drained and effects due now are run, since
        // neither runs by itself under the test. Without this step the condition might never
        // become true.
        shadowOf(Looper.getMainLooper()).idle()
        effects.scheduler.runCurrent()
        condition()
    }

    fun waitForText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        // substring = true also matches longer texts containing the given one; the first match is
        // returned.
        await { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        return rule.onAllNodesWithText(text, substring)[0]
    }

    /** Scrolls the screen's scrolling column to its end; performScrollTo hangs under Robolectric. */
    fun scrollToEnd() {
        // Scrolling by an offset far past the content stops at the end, so this does not depend on
        // the content's height.
        rule.onAllNodes(hasScrollAction()).onFirst().performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 100_000f) }
    }

    /** Opens an entry of the home screen's menu, the last card of that screen. */
    fun openMenu(entry: String) {
        waitForText("常用功能")
        scrollToEnd()
        // After scrolling, the first node with the entry's text is clicked.
        rule.onAllNodesWithText(entry)[0].performClick()
    }

    /** Opens a drop-down by its placeholder and picks an item of its menu. */
    fun pick(field: String, item: String) {
        waitForText(field).performClick()
        waitForText(item)
        // The last node with the item text is clicked, taken to be the entry in the opened menu.
        rule.onAllNodesWithText(item).onLast().performClick()
    }

    fun waitGone(text: String) = await { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Reads the first item of the primary clip; with nothing copied, the !! throws a
     * NullPointerException.
     */
    fun clipboardText(): String =
        DocketApp.instance.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()

    fun token(): String? = runBlocking { DocketApp.instance.tokenStore.current() }

    companion object {
        /**
         * Lazy, so the server starts on first use and every test then shares the same instance.
         */
        val stub: StubServer by lazy { StubServer().start() }
        /**
         * Added to the nanoTime digits so two registrations within the same tick still get
         * different phones.
         */
        private var counter = 0

        /** Before any app of the class is created, since DocketApp builds its client at start. */
        @JvmStatic
        @BeforeClass
        fun pointAtStub() {
            System.setProperty("docket.base_url", stub.baseUrl)
        }

        fun api(token: String?): ApiService {
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val req = chain.request().newBuilder()
                // The bearer header is added only when a token is given; api(null) calls go
                // without it, as register and login need.
                if (token != null) req.header("Authorization", "Bearer $token")
                chain.proceed(req.build())
            }.build()
            return NetworkModule.retrofit(client, NetworkModule.moshi()).create(ApiService::class.java)
        }

        fun register(companyName: String = "测试公司", name: String = "张经理"): Account {
            // 139 followed by eight digits; nanoTime % 100_000_000 = 12345678 with counter 0 gives
            // 13912345678.
            val phone = "139%08d".format(System.nanoTime() % 100_000_000 + counter++)
            val anon = api(null)
            return runBlocking {
                anon.register(RegisterReq(companyName, phone, "secret1", name))
                // The login response must carry data, or !! throws; its token becomes the
                // account's.
                Account(phone, "secret1", anon.login(LoginReq(phone, "secret1")).data!!.token)
            }
        }
    }
}
