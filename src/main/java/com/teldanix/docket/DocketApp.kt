/*
 * Builds the app-wide services once per process and keeps a crash report on disk. onCreate creates
 * the TokenStore and passes it to the OkHttp client builder. It then builds one Retrofit
 * ApiService and hands it to every repository, and AuthRepo also receives the TokenStore. Other
 * code reaches these through the companion instance, which is assigned only in onCreate. The crash
 * handler is installed earlier, in attachBaseContext, and it writes a report before passing the
 * crash to the previous handler; popLastCrash reads that report and clears it.
 */
package com.teldanix.docket

import android.app.Application
import android.util.Log
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.teldanix.docket.data.api.ApiService
import com.teldanix.docket.data.api.NetworkModule
import com.teldanix.docket.data.auth.TokenStore
import com.teldanix.docket.data.repo.AuthRepo
import com.teldanix.docket.data.repo.CompanyRepo
import com.teldanix.docket.data.repo.CustomerRepo
import com.teldanix.docket.data.repo.EmployeeRepo
import com.teldanix.docket.data.repo.OrderRepo
import com.teldanix.docket.data.repo.ProductRepo
import com.teldanix.docket.data.repo.PurchaseRepo
import com.teldanix.docket.data.repo.SupplierRepo
import com.teldanix.docket.data.repo.TemplateRepo
import java.io.File

class DocketApp : Application() {

    // 全局服务（极简手工 DI）
    lateinit var tokenStore: TokenStore
    lateinit var api: ApiService
    lateinit var authRepo: AuthRepo
    lateinit var wxApi: IWXAPI
        private set
    lateinit var companyRepo: CompanyRepo
    lateinit var productRepo: ProductRepo
    lateinit var orderRepo: OrderRepo
    lateinit var customerRepo: CustomerRepo
    lateinit var supplierRepo: SupplierRepo
    lateinit var employeeRepo: EmployeeRepo
    lateinit var purchaseRepo: PurchaseRepo
    lateinit var templateRepo: TemplateRepo

    // 极早装崩溃日志（在 super.onCreate 之前就生效，覆盖一切启动期异常）
    override fun attachBaseContext(base: android.content.Context) {
        super.attachBaseContext(base)
        installCrashLogger()
    }

    override fun onCreate() {
        super.onCreate()
        // Reading instance before this assignment throws UninitializedPropertyAccessException.
        instance = this
        tokenStore = TokenStore(this)
        val moshi = NetworkModule.moshi()
        val okhttp = NetworkModule.okhttp(tokenStore)
        // Every repository below shares this single ApiService and therefore the same OkHttp
        // client.
        api = NetworkModule.retrofit(okhttp, moshi).create(ApiService::class.java)
        authRepo = AuthRepo(api, tokenStore)
        companyRepo = CompanyRepo(api)
        productRepo = ProductRepo(api)
        orderRepo = OrderRepo(api)
        customerRepo = CustomerRepo(api)
        supplierRepo = SupplierRepo(api)
        employeeRepo = EmployeeRepo(api)
        purchaseRepo = PurchaseRepo(api)
        templateRepo = TemplateRepo(api)
        // 注册微信 AppID
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true)
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER")
    }

    // 记录未捕获异常到本地文件
    private fun installCrashLogger() {
        // The existing handler is captured before it is replaced, so it still runs afterwards and
        // the crash still terminates the process normally.
        val default = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            try { writeCrash(thread, e) } catch (_: Throwable) {}
            Log.e("DocketCrash", "uncaught", e)
            default?.uncaughtException(thread, e)
        }
    }
    private fun writeCrash(thread: Thread, e: Throwable) {
        // Locale.US keeps the timestamp in ASCII digits whatever the device locale is.
        val ts = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
            .format(java.util.Date())
        val sw = java.io.StringWriter()
        java.io.PrintWriter(sw).use { pw ->
            pw.println("[$ts] thread=${thread.name}")
            pw.println("device=${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL} sdk=${android.os.Build.VERSION.SDK_INT}")
            pw.println("version=1.1 (2)")
            e.printStackTrace(pw)
        }
        val text = sw.toString()
        // 双写：内部私有目录 + 外部应用目录
        try { File(filesDir, "crash.log").writeText(text) } catch (_: Throwable) {}
        try { getExternalFilesDir(null)?.let { File(it, "crash.log").writeText(text) } } catch (_: Throwable) {}
    }

    /**
     * Returns the internal copy's text, or null if the file is missing or unreadable; when the
     * file exists, both copies are deleted, so a report is returned at most once.
     */
    fun popLastCrash(): String? {
        val f = File(filesDir, "crash.log")
        if (!f.exists()) return null
        val text = try { f.readText() } catch (_: Throwable) { null }
        try { f.delete() } catch (_: Throwable) {}
        try { getExternalFilesDir(null)?.let { File(it, "crash.log").delete() } } catch (_: Throwable) {}
        return text
    }
    companion object {
        lateinit var instance: DocketApp
            private set
    }
}
