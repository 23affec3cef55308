/*
 * Exercises the repos of the running DocketApp against the stub server that AppTest starts. It
 * covers registration and login; create, update, list and delete of products, suppliers and
 * customers; server error messages; and token handling around login and logout. Most tests call
 * signIn first, which registers a new account and stores its token. Every repo call then carries
 * that account's authorization.
 */
package com.teldanix.docket

import com.teldanix.docket.data.api.ApiResp
import com.teldanix.docket.data.api.CustomerReq
import com.teldanix.docket.data.api.ProductReq
import com.teldanix.docket.data.api.RegisterReq
import com.teldanix.docket.data.api.SupplierReq
import com.teldanix.docket.data.api.Stats
import com.teldanix.docket.data.repo.ApiException
import com.teldanix.docket.data.repo.unwrap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 26: the data API through the app's own repos, on the stub server. */
class ApiTest : AppTest() {
    /**
     * A getter, so each use reaches the current DocketApp instance rather than one captured when
     * the test object was built.
     */
    private val app get() = DocketApp.instance

    /**
     * register works outside the app; saving its token makes the app's repos act as that account.
     */
    private fun signIn(): Account = register().also { runBlocking { app.tokenStore.save(it.token) } }

    @Test
    fun registerThenLoginStoresTheToken() = runBlocking {
        // nanoTime digits keep the phone unlikely to repeat on the shared stub; nanoTime ending in
        // 1234 gives 13300001234.
        val phone = "1330000${System.nanoTime() % 10000}"
        app.api.register(RegisterReq("注册公司", phone, "pw-123", "孙老板"))
        val data = app.authRepo.login(phone, "pw-123")
        // Login must have stored exactly the token it returned.
        assertEquals(data.token, token())
        assertEquals("注册公司", app.authRepo.me().company.name)
    }

    @Test
    fun productsSuppliersAndCustomersUpdateAndDelete() = runBlocking {
        signIn()
        val p = app.productRepo.create(ProductReq("旧名", unit_price = "1"))
        // Reading unit_price from update's result shows the repo returns the product as updated,
        // not as created.
        assertEquals("9.90", app.productRepo.update(p.id, ProductReq("新名", unit_price = "9.90")).unit_price)
        // The list holds only 新名 because signIn registers a fresh company with no other products.
        assertEquals(listOf("新名"), app.productRepo.list().items.map { it.name })
        app.productRepo.delete(p.id)
        assertTrue(app.productRepo.list().items.isEmpty())

        val s = app.supplierRepo.create(SupplierReq("旧供应商"))
        app.supplierRepo.update(s.id, SupplierReq("新供应商", payment_term = "月结"))
        // The q filter "新" must find exactly the renamed supplier, with its new payment term.
        assertEquals("月结", app.supplierRepo.list(q = "新").items.single().payment_term)
        app.supplierRepo.delete(s.id)
        assertEquals(0L, app.supplierRepo.list().total)

        val c = app.customerRepo.create(CustomerReq("order", "旧客户"))
        app.customerRepo.update(c.id, CustomerReq("order", "新客户", contact_phone = "13900000009"))
        assertEquals("13900000009", app.customerRepo.list(type = "order").items.single().contact_phone)
        app.customerRepo.delete(c.id)
        assertEquals(0L, app.customerRepo.list().total)
    }

    @Test
    fun errorsCarryTheServersMessage() = runBlocking {
        signIn()
        // A blank name is refused by the server. The repo turns that refusal into an ApiException
        // carrying the server's message and a non-zero code.
        val refused = assertThrows(ApiException::class.java) { runBlocking { app.productRepo.create(ProductReq(" ", unit_price = "1")) } }
        assertEquals("产品名称不能为空", refused.message)
        assertTrue(refused.code != 0)
        // unwrap also throws on a success code when data is null.
        val empty = assertThrows(ApiException::class.java) { ApiResp<Stats>(0, "ok", null).unwrap() }
        assertEquals("数据为空", empty.message)
    }

    @Test
    fun failedLoginKeepsTheTokenAndLogoutAlwaysClearsIt() = runBlocking {
        val account = signIn()
        // A wrong password throws, and the token stored earlier must be left as it was.
        assertThrows(ApiException::class.java) { runBlocking { app.authRepo.login(account.phone, "wrong") } }
        assertEquals(account.token, token())
        // The stub fails the next logout request, yet the token must still be gone afterwards.
        stub.failNext("api/v1/auth/logout")
        app.authRepo.logout()
        assertNull(token())
    }
}
