// A stand-in for the Docket REST server (which is not part of this repository): a small working
// replacement, kept in memory, serving every route of data/api/ApiService.kt plus the update check
// and APK download. Tests start it in-process; `mvn -q test-compile exec:java -Dstub.port=8765`
// runs it on its own.
package com.teldanix.docket.stub

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

typealias Row = MutableMap<String, Any?>

/** A business error: HTTP 200 with this code and msg in the envelope. */
class Refused(val code: Int, msg: String) : RuntimeException(msg)

class StubServer(port: Int = 0) {
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private var nextId = 1L
    private val companies = mutableListOf<Row>()
    private val users = mutableListOf<Row>()
    private val tokens = mutableMapOf<String, Row>()
    private val customers = mutableListOf<Row>()
    private val suppliers = mutableListOf<Row>()
    private val products = mutableListOf<Row>()
    private val orders = mutableListOf<Row>()
    private val purchases = mutableListOf<Row>()
    private val templates = mutableListOf<Row>()
    private val failing = mutableListOf<String>()
    private val served = mutableMapOf<String, Int>()
    private val held = mutableMapOf<String, CountDownLatch>()

    /** The newest release the update check answers with, and the APK its download_url names. */
    var release: Row? = null
    var apk: ByteArray? = null

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/docket/"

    init {
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/docket/") { ex ->
            synchronized(this) { held.remove(ex.requestURI.rawPath.removePrefix("/docket/")) }?.await(10, TimeUnit.SECONDS)
            synchronized(this) { serve(ex) }
        }
    }

    fun start(): StubServer = apply { server.start() }
    fun stop() = server.stop(0)

    /** Offers a release; its download_url points at this server's copy of [apk]. */
    fun setRelease(versionCode: Int, versionName: String, notes: String?, force: Boolean, apk: ByteArray?) {
        release = mutableMapOf(
            "version_code" to versionCode, "version_name" to versionName, "notes" to notes,
            "force" to force, "download_url" to "${baseUrl}app/docket-$versionName.apk",
        )
        this.apk = apk
    }

    /** The next request to this path (e.g. "api/v1/company/stats") fails with HTTP 500; each call adds one failure. */
    fun failNext(path: String) { synchronized(this) { failing += path } }

    /** How many requests to this path have been answered so far, failed ones included. */
    fun served(path: String): Int = synchronized(this) { served[path] ?: 0 }

    /** The next request to this path waits until the returned latch opens; other requests go on. */
    fun holdNext(path: String): CountDownLatch = CountDownLatch(1).also { synchronized(this) { held[path] = it } }

    // ---- HTTP plumbing ----

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.removePrefix("/docket/")
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val text = ex.requestBody.readBytes().decodeToString()
        @Suppress("UNCHECKED_CAST")
        val body = (if (text.isBlank()) null else json.fromJson(text) as? Map<String, Any?>) ?: emptyMap()
        served[path] = (served[path] ?: 0) + 1
        try {
            if (failing.remove(path)) return send(ex, 500, "text/plain", "服务器内部错误".toByteArray())
            when {
                path.startsWith("app/") && ex.requestMethod == "GET" -> {
                    val bytes = apk ?: return send(ex, 404, "text/plain", "not found".toByteArray())
                    send(ex, 200, "application/vnd.android.package-archive", bytes)
                }
                path.endsWith("/html") && ex.requestMethod == "GET" -> {
                    val user = auth(ex) ?: return unauthorized(ex)
                    // A raw page has no envelope: an unknown document is an HTTP 404.
                    val page = try { html(user, path) } catch (e: Refused) { return send(ex, 404, "text/plain; charset=utf-8", (e.message ?: "").toByteArray()) }
                    send(ex, 200, "text/html; charset=utf-8", page.toByteArray())
                }
                else -> {
                    val data = route(ex, ex.requestMethod, path, query, body) ?: return unauthorized(ex)
                    envelope(ex, 0, "ok", data.value)
                }
            }
        } catch (e: Refused) {
            envelope(ex, e.code, e.message ?: "请求失败", null)
        } catch (e: Exception) {
            envelope(ex, 400, "请求有误：${e.message}", null)
        }
    }

    private class Data(val value: Any?)

    private fun envelope(ex: HttpExchange, code: Int, msg: String, data: Any?) =
        send(ex, 200, "application/json; charset=utf-8", json.toJson(mapOf("code" to code, "msg" to msg, "data" to data)).toByteArray())

    private fun unauthorized(ex: HttpExchange) =
        send(ex, 401, "application/json; charset=utf-8", json.toJson(mapOf("code" to 401, "msg" to "未登录或登录已过期")).toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun auth(ex: HttpExchange): Row? =
        ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }

    // ---- routes ----

    /** Null means the caller is not logged in (HTTP 401). */
    private fun route(ex: HttpExchange, method: String, path: String, q: Map<String, String>, b: Map<String, Any?>): Data? {
        when ("$method $path") {
            "POST api/v1/auth/register" -> return Data(register(b))
            "POST api/v1/auth/login" -> return Data(login(b))
            "POST api/v1/auth/wechat/login" -> return Data(wechatLogin(b))
            "GET api/v1/app/version" -> return Data(release ?: throw Refused(404, "暂无新版本"))
        }
        val user = auth(ex) ?: return null
        val companyId = user["company_id"] as Long
        val parts = path.split('/')
        val id = parts.getOrNull(3)?.toLongOrNull()
        val key = "$method " + parts.mapIndexed { i, p -> if (i == 3 && id != null) "{id}" else p }.joinToString("/")
        return Data(when (key) {
            "GET api/v1/auth/me" -> mapOf("user" to publicUser(user), "company" to (companyOf(user) ?: mapOf("id" to 0L, "name" to "")))
            "POST api/v1/auth/logout" -> { tokens.values.removeAll { it === user }; null }
            "GET api/v1/company" -> companyOf(user) ?: throw Refused(404, "尚未创建公司")
            "POST api/v1/company" -> createCompany(user, b)
            "PUT api/v1/company" -> (companyOf(admin(user)) ?: throw Refused(404, "尚未创建公司")).also { c ->
                if (b["name"] != null && str(b, "name").isBlank()) throw Refused(400, "公司名称不能为空")
                b.forEach { (k, v) -> if (v != null && k in companyFields) c[k] = v }
            }
            "GET api/v1/company/stats" -> stats(companyId)
            "GET api/v1/employees" -> users.filter { it["company_id"] == companyId && companyId != 0L }.map(::publicUser).let { mapOf("items" to it, "total" to it.size) }
            "POST api/v1/employees" -> createEmployee(admin(user), b)
            "PUT api/v1/employees/{id}" -> {
                admin(user)
                val e = users.find { it["id"] == id && it["company_id"] == companyId } ?: throw Refused(404, "员工不存在")
                listOf("name", "role").forEach { k -> b[k]?.let { e[k] = it } }
                (b["status"] as Number?)?.let { e["status"] = it.toInt() }
                publicUser(e)
            }
            "POST api/v1/orders" -> createDoc(orders, user, b, purchase = false)
            "GET api/v1/orders" -> page(orders.filter { o ->
                o["company_id"] == companyId && (q["status"] == null || o["status"] == q["status"]) &&
                    matches(q["q"], o["customer_company"], *itemNames(o))
            }, q)
            "GET api/v1/orders/{id}" -> find(orders, id, companyId, "订单不存在")
            "PUT api/v1/orders/{id}/status" -> setStatus(find(orders, id, companyId, "订单不存在"), str(b, "status"))
            "GET api/v1/purchase-orders" -> page(purchases.filter { p ->
                p["company_id"] == companyId && matches(q["q"], p["supplier_name"], *itemNames(p))
            }, q)
            "POST api/v1/purchase-orders" -> createDoc(purchases, user, b, purchase = true)
            "GET api/v1/purchase-orders/{id}" -> find(purchases, id, companyId, "进货单不存在")
            "GET api/v1/templates" -> templates.filter { it["company_id"] == companyId && (q["doc_type"] == null || it["doc_type"] == q["doc_type"]) }
                .let { mapOf("items" to it, "total" to it.size) }
            "POST api/v1/customers" -> add(customers, companyId, b, customerFields, "客户名称不能为空")
            "GET api/v1/customers" -> page(customers.filter { c ->
                c["company_id"] == companyId && (q["type"] == null || c["type"] == q["type"]) &&
                    matches(q["q"], c["name"], c["contact_name"], c["contact_phone"])
            }, q, 50)
            "PUT api/v1/customers/{id}" -> edit(find(customers, id, companyId, "客户不存在"), b, customerFields, "客户名称不能为空")
            "DELETE api/v1/customers/{id}" -> { customers.remove(find(customers, id, companyId, "客户不存在")); null }
            "POST api/v1/suppliers" -> add(suppliers, companyId, b, supplierFields, "供应商名称不能为空")
            "GET api/v1/suppliers" -> page(suppliers.filter { s ->
                s["company_id"] == companyId && matches(q["q"], s["name"], s["contact_name"], s["supply_products"])
            }, q, 50)
            "PUT api/v1/suppliers/{id}" -> edit(find(suppliers, id, companyId, "供应商不存在"), b, supplierFields, "供应商名称不能为空")
            "DELETE api/v1/suppliers/{id}" -> { suppliers.remove(find(suppliers, id, companyId, "供应商不存在")); null }
            "POST api/v1/products" -> add(products, companyId, b, productFields, "产品名称不能为空")
            "GET api/v1/products" -> page(products.filter { p ->
                p["company_id"] == companyId && matches(q["q"], p["name"], p["model"])
            }, q, 50)
            "PUT api/v1/products/{id}" -> edit(find(products, id, companyId, "产品不存在"), b, productFields, "产品名称不能为空")
            "DELETE api/v1/products/{id}" -> { products.remove(find(products, id, companyId, "产品不存在")); null }
            else -> throw Refused(404, "接口不存在：$method $path")
        })
    }

    // ---- auth, company, employees ----

    private fun register(b: Map<String, Any?>): Any {
        val phone = str(b, "phone")
        if (phone.isBlank() || str(b, "password").isBlank()) throw Refused(400, "手机号和密码必填")
        if (users.any { it["phone"] == phone }) throw Refused(409, "该手机号已注册")
        val user = newUser(phone, str(b, "name"), "admin", str(b, "password"))
        createCompany(user, mapOf("name" to str(b, "company_name")))
        return publicUser(user)
    }

    private fun login(b: Map<String, Any?>): Any {
        val user = users.find { it["phone"] == str(b, "phone") && it["password"] == str(b, "password") }
            ?: throw Refused(401, "手机号或密码错误")
        if (user["status"] != 1) throw Refused(403, "账号已停用，请联系管理员")
        return session(user)
    }

    /** The code stands for the WeChat user; a new one has no company yet. */
    private fun wechatLogin(b: Map<String, Any?>): Any {
        val code = str(b, "code")
        if (code.isBlank()) throw Refused(400, "code 不能为空")
        val user = users.find { it["wechat"] == code } ?: newUser("", "微信用户", "admin", null).also { it["wechat"] = code }
        return session(user) + ("need_company" to (user["company_id"] == 0L))
    }

    private fun session(user: Row): Map<String, Any?> {
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        user["last_login_at"] = now()
        return mapOf("token" to token, "expires_at" to LocalDateTime.now().plusDays(30).format(stamp), "user" to publicUser(user))
    }

    private fun newUser(phone: String, name: String, role: String, password: String?): Row =
        mutableMapOf<String, Any?>("id" to nextId++, "company_id" to 0L, "phone" to phone, "name" to name,
            "role" to role, "status" to 1, "password" to password, "last_login_at" to null).also { users += it }

    private fun publicUser(u: Row) = u.filterKeys { it != "password" && it != "wechat" }

    private fun companyOf(user: Row) = companies.find { it["id"] == user["company_id"] }

    private fun admin(user: Row): Row = user.also { if (it["role"] != "admin") throw Refused(403, "仅管理员可操作") }

    /** The caller becomes the new company's admin; the company gets its default templates. */
    private fun createCompany(user: Row, b: Map<String, Any?>): Row {
        if (companyOf(user) != null) throw Refused(409, "您已加入公司")
        if (str(b, "name").isBlank()) throw Refused(400, "公司名称不能为空")
        val c: Row = mutableMapOf("id" to nextId++)
        companyFields.forEach { c[it] = b[it] }
        companies += c
        user["company_id"] = c["id"]; user["role"] = "admin"
        listOf(Triple("标准销售单", "order", 1), Triple("简洁销售单", "order", 0), Triple("标准进货单", "purchase", 1)).forEach { (n, t, d) ->
            templates += mutableMapOf("id" to nextId++, "company_id" to c["id"], "name" to n, "doc_type" to t, "is_default" to d)
        }
        return c
    }

    private fun createEmployee(admin: Row, b: Map<String, Any?>): Any {
        val phone = str(b, "phone")
        if (phone.isBlank() || str(b, "name").isBlank()) throw Refused(400, "手机号和姓名必填")
        if (users.any { it["phone"] == phone }) throw Refused(409, "该手机号已被使用")
        val password = (1..8).map { "23456789abcdefghjkmnpqrstuvwxyz".random() }.joinToString("")
        val e = newUser(phone, str(b, "name"), str(b, "role").ifBlank { "sales" }, password)
        e["company_id"] = admin["company_id"]
        return mapOf("user" to publicUser(e), "initial_password" to password)
    }

    private fun stats(companyId: Long): Any {
        val today = LocalDate.now().toString()
        val month = today.take(7)
        fun sum(rows: List<Row>, date: String, prefix: String) = rows
            .filter { it["company_id"] == companyId && it["status"] != "void" && (it[date] as String).startsWith(prefix) }
            .fold(BigDecimal.ZERO) { acc, r -> acc + BigDecimal(r["total_amount"] as String) }
        val monthOrders = sum(orders, "order_date", month)
        return mapOf(
            "today_amount" to money(sum(orders, "order_date", today)),
            "month_order_amount" to money(monthOrders),
            "month_profit" to money(monthOrders - sum(purchases, "purchase_date", month)),
            "product_count" to products.count { it["company_id"] == companyId },
            "customer_count" to customers.count { it["company_id"] == companyId },
            "supplier_count" to suppliers.count { it["company_id"] == companyId },
        )
    }

    // ---- orders and purchases ----

    /** Numbers the document, computes each subtotal and the total; items keep their order. */
    private fun createDoc(rows: MutableList<Row>, user: Row, b: Map<String, Any?>, purchase: Boolean): Row {
        val companyId = user["company_id"] as Long
        @Suppress("UNCHECKED_CAST")
        val items = (b["items"] as? List<Map<String, Any?>>).orEmpty()
        if (items.isEmpty()) throw Refused(400, "至少需要一条明细")
        val doc: Row = mutableMapOf("id" to nextId++, "company_id" to companyId)
        if (purchase) {
            val supplierId = (b["supplier_id"] as Number?)?.toLong()
            val supplier = suppliers.find { it["id"] == supplierId && it["company_id"] == companyId } ?: throw Refused(404, "供应商不存在")
            doc += mapOf("purchase_no" to number("PO", rows), "supplier_id" to supplierId, "supplier_name" to supplier["name"],
                "purchase_date" to str(b, "purchase_date").ifBlank { LocalDate.now().toString() })
        } else {
            if (str(b, "customer_company").isBlank()) throw Refused(400, "客户公司不能为空")
            doc += mapOf("order_no" to number("SO", rows), "customer_id" to (b["customer_id"] as Number?)?.toLong(),
                "customer_company" to b["customer_company"], "customer_contact" to b["customer_contact"],
                "customer_phone" to b["customer_phone"], "order_date" to str(b, "order_date").ifBlank { LocalDate.now().toString() },
                "status" to "pending", "template_id" to (b["template_id"] as Number?)?.toLong())
        }
        var total = BigDecimal.ZERO
        val kept = items.mapIndexed { i, it ->
            if (str(it, "product_name").isBlank()) throw Refused(400, "产品名称不能为空")
            val subtotal = BigDecimal(str(it, "quantity")).multiply(BigDecimal(str(it, "unit_price"))).setScale(2, RoundingMode.HALF_UP)
            total += subtotal
            mutableMapOf<String, Any?>("id" to nextId++, (if (purchase) "purchase_order_id" else "order_id") to doc["id"],
                "product_id" to (it["product_id"] as Number?)?.toLong(), "product_name" to it["product_name"],
                "product_model" to it["product_model"], "spec" to it["spec"], "unit" to (it["unit"] ?: "台"),
                "quantity" to str(it, "quantity"), "unit_price" to str(it, "unit_price"),
                "subtotal" to money(subtotal), "sort_order" to i)
        }
        doc += mapOf("tax_inclusive" to ((b["tax_inclusive"] as Number?)?.toInt() ?: 1), "total_amount" to money(total),
            "note" to b["note"], "created_by_user_id" to user["id"], "created_at" to now(), "updated_at" to now(), "items" to kept)
        rows += doc
        return doc
    }

    private fun setStatus(order: Row, status: String): Any? {
        if (status !in listOf("pending", "shipped", "completed", "void")) throw Refused(400, "未知状态：$status")
        when (order["status"]) {
            "void" -> throw Refused(409, "订单已作废，不能再变更状态")
            "completed" -> if (status != "void") throw Refused(409, "订单已完成")
        }
        order["status"] = status
        order["updated_at"] = now()
        return null
    }

    private fun html(user: Row, path: String): String {
        val id = path.split('/')[3].toLongOrNull()
        val purchase = path.startsWith("api/v1/purchase-orders/")
        val doc = find(if (purchase) purchases else orders, id, user["company_id"] as Long, "单据不存在")
        val company = companyOf(user)?.get("name") ?: ""
        @Suppress("UNCHECKED_CAST")
        val rows = (doc["items"] as List<Row>).joinToString("") {
            "<tr><td>${esc(it["product_name"])}</td><td>${esc(it["product_model"])}</td><td>${esc(it["quantity"])} ${esc(it["unit"])}</td>" +
                "<td>${esc(it["unit_price"])}</td><td>${esc(it["subtotal"])}</td></tr>"
        }
        val (title, no, party, date) = if (purchase) listOf("进货单", doc["purchase_no"], doc["supplier_name"], doc["purchase_date"])
        else listOf("销售单", doc["order_no"], doc["customer_company"], doc["order_date"])
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${esc(title)} ${esc(no)}</title></head><body>" +
            "<h2>${esc(company)} ${esc(title)}</h2><p>单号：${esc(no)}　日期：${esc(date)}</p><p>${if (purchase) "供应商" else "客户"}：${esc(party)}</p>" +
            "<table border=\"1\"><tr><th>产品</th><th>型号</th><th>数量</th><th>单价</th><th>小计</th></tr>$rows</table>" +
            "<p>合计：¥${esc(doc["total_amount"])}</p><p>${esc(doc["note"])}</p></body></html>"
    }

    // ---- customers, suppliers, products ----

    private fun add(rows: MutableList<Row>, companyId: Long, b: Map<String, Any?>, fields: Map<String, Any?>, nameError: String): Row {
        val row: Row = mutableMapOf("id" to nextId++, "company_id" to companyId, "status" to 1)
        edit(row, b, fields, nameError)
        rows += row
        return row
    }

    /** Writes every field of the request body, absent ones back to their defaults. */
    private fun edit(row: Row, b: Map<String, Any?>, fields: Map<String, Any?>, nameError: String): Row {
        if (str(b, "name").isBlank()) throw Refused(400, nameError)
        fields.forEach { (k, default) ->
            row[k] = when (val v = b[k] ?: default) { is Double -> v.toInt(); else -> v }
        }
        return row
    }

    // ---- helpers ----

    private fun find(rows: List<Row>, id: Long?, companyId: Long, notFound: String) =
        rows.find { it["id"] == id && it["company_id"] == companyId } ?: throw Refused(404, notFound)

    private fun page(rows: List<Row>, q: Map<String, String>, defaultSize: Int = 20): Any {
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = q["size"]?.toIntOrNull()?.coerceAtLeast(1) ?: defaultSize
        val sorted = rows.sortedByDescending { it["id"] as Long }
        return mapOf("items" to sorted.drop((page - 1) * size).take(size), "total" to rows.size, "page" to page, "size" to size)
    }

    private fun matches(q: String?, vararg fields: Any?) = q.isNullOrBlank() || fields.any { (it as? String)?.contains(q.trim()) == true }

    @Suppress("UNCHECKED_CAST")
    private fun itemNames(doc: Row) = (doc["items"] as List<Row>).map { it["product_name"] }.toTypedArray()

    private fun number(prefix: String, rows: List<Row>) =
        prefix + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "%03d".format(rows.size + 1)

    private fun str(b: Map<String, Any?>, k: String) = when (val v = b[k]) {
        null -> ""
        is Double -> BigDecimal.valueOf(v).stripTrailingZeros().toPlainString()
        else -> v.toString()
    }

    private fun money(v: BigDecimal) = v.setScale(2, RoundingMode.HALF_UP).toPlainString()
    private fun now() = LocalDateTime.now().format(stamp)
    private fun esc(v: Any?) = (v ?: "").toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private companion object {
        val stamp: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val companyFields = listOf("name", "credit_code", "province", "city", "district", "address", "postcode",
            "tax_id", "bank_name", "bank_account", "contact_phone", "logo_url")
        val customerFields = mapOf("type" to "order", "name" to null, "contact_name" to null, "contact_phone" to null,
            "product_summary" to null, "expected_price" to null, "inquiry_status" to null, "inquiry_date" to null, "note" to null)
        val supplierFields = mapOf("name" to null, "contact_name" to null, "contact_phone" to null, "supply_products" to null,
            "payment_term" to null, "tax_inclusive" to 1, "note" to null)
        val productFields = mapOf("name" to null, "model" to null, "spec" to null, "unit_price" to "0", "tax_inclusive" to 1, "unit" to "台")
    }
}

/**
 * Runs the stub on its own: `port [versionCode versionName apkFile [force]]`; the optional release
 * is what the update check then offers.
 */
fun main(args: Array<String>) {
    val stub = StubServer(args.getOrNull(0)?.toIntOrNull() ?: 8765)
    if (args.size >= 4) {
        stub.setRelease(args[1].toInt(), args[2], null, args.getOrNull(4) == "force", java.io.File(args[3]).readBytes())
    }
    stub.start()
    println("Docket stub server: ${stub.baseUrl}")
}
