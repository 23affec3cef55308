package com.teldanix.docket

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.teldanix.docket.data.api.ApiService
import com.teldanix.docket.data.api.LoginReq
import com.teldanix.docket.data.api.NetworkModule
import com.teldanix.docket.data.api.RegisterReq
import com.teldanix.docket.stub.StubServer
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Runs the app under Robolectric against the stub server: one stub per test JVM, the app's
 * base-URL setting pointed at it, a fresh token store for each test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DocketApp::class)
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    /** A company admin registered on the stub, with the app's own ApiService for putting data in. */
    class Account(val phone: String, val password: String, val token: String) {
        val api: ApiService = api(token)
    }

    @Before
    fun pointAtStub() {
        System.setProperty("docket.base_url", stub.baseUrl)
        runBlocking { DocketApp.instance.tokenStore.clear() }
    }

    @After
    fun closeApp() {
        scenario?.close()
    }

    /** Starts MainActivity as the launcher would. */
    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Registers a new company admin, stores its token in the app and starts it. */
    fun launchAsAdmin(companyName: String = "测试公司"): Account = register(companyName).also {
        runBlocking { DocketApp.instance.tokenStore.save(it.token) }
        launch()
    }

    fun waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000): SemanticsNodeInteraction {
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        return rule.onAllNodesWithText(text, substring)[0]
    }

    fun waitGone(text: String, timeout: Long = 10_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    fun token(): String? = runBlocking { DocketApp.instance.tokenStore.current() }

    companion object {
        val stub: StubServer by lazy { StubServer().start() }
        private var counter = 0

        fun api(token: String?): ApiService {
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val req = chain.request().newBuilder()
                if (token != null) req.header("Authorization", "Bearer $token")
                chain.proceed(req.build())
            }.build()
            return NetworkModule.retrofit(client, NetworkModule.moshi()).create(ApiService::class.java)
        }

        fun register(companyName: String = "测试公司", name: String = "张经理"): Account {
            System.setProperty("docket.base_url", stub.baseUrl)
            val phone = "139%08d".format(System.nanoTime() % 100_000_000 + counter++)
            val anon = api(null)
            return runBlocking {
                anon.register(RegisterReq(companyName, phone, "secret1", name))
                Account(phone, "secret1", anon.login(LoginReq(phone, "secret1")).data!!.token)
            }
        }
    }
}
