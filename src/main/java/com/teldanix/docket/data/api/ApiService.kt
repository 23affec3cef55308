/*
 * Declares the Retrofit endpoints for auth, company, employees, orders, templates, suppliers,
 * products, purchase orders, stats and customers as suspend functions. Every JSON endpoint wraps
 * its payload in ApiResp, so the status code and optional message arrive alongside the typed data.
 * The two html endpoints instead return the raw OkHttp body. Paths have no leading slash, so
 * Retrofit appends them to the base URL's path.
 */
package com.teldanix.docket.data.api

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    // auth
    @POST("api/v1/auth/register") suspend fun register(@Body req: RegisterReq): ApiResp<Any>
    @POST("api/v1/auth/login") suspend fun login(@Body req: LoginReq): ApiResp<LoginData>
    @POST("api/v1/auth/wechat/login") suspend fun loginWechat(@Body req: WechatLoginReq): ApiResp<WechatLoginData>
    @GET("api/v1/auth/me") suspend fun me(): ApiResp<MeData>
    @POST("api/v1/auth/logout") suspend fun logout(): ApiResp<Any>
    // company
    @GET("api/v1/company") suspend fun company(): ApiResp<Company>
    /**
     * Create and update share the company path and differ only by HTTP method and request type.
     * Both decode the resulting Company.
     */
    @POST("api/v1/company") suspend fun createCompany(@Body req: CompanyCreateReq): ApiResp<Company>
    @PUT("api/v1/company") suspend fun updateCompany(@Body req: CompanyUpdateReq): ApiResp<Company>
    // employees
    @GET("api/v1/employees") suspend fun employees(): ApiResp<EmployeesData>
    @POST("api/v1/employees") suspend fun createEmployee(@Body req: EmployeeCreateReq): ApiResp<EmployeeCreateResp>
    /**
     * With ApiResp<Any>, data is untyped: Moshi decodes whatever arrives into maps, lists or
     * primitives, so only code and msg are strongly typed.
     */
    @PUT("api/v1/employees/{id}") suspend fun updateEmployee(@Path("id") id: Long, @Body req: EmployeeUpdateReq): ApiResp<Any>
    // orders
    @POST("api/v1/orders") suspend fun createOrder(@Body req: OrderReq): ApiResp<Order>
    /**
     * Retrofit leaves null query arguments out of the URL. For example, orders(q = "abc") requests
     * api/v1/orders?q=abc&page=1&size=20 with no status filter, and page and size are always sent.
     */
    @GET("api/v1/orders") suspend fun orders(
        @Query("q") q: String? = null, @Query("status") status: String? = null,
        @Query("page") page: Int = 1, @Query("size") size: Int = 20
    ): ApiResp<PagedOrders>
    /**
     * The id is substituted into the path, so order(42) requests api/v1/orders/42.
     */
    @GET("api/v1/orders/{id}") suspend fun order(@Path("id") id: Long): ApiResp<Order>
    @PUT("api/v1/orders/{id}/status") suspend fun updateOrderStatus(
        @Path("id") id: Long, @Body req: OrderStatusReq
    ): ApiResp<Any>
    /**
     * No JSON decoding happens here. The caller must read and close the body to release the
     * connection.
     */
    @GET("api/v1/orders/{id}/html") suspend fun orderHtml(@Path("id") id: Long): ResponseBody
    // templates
    @GET("api/v1/templates") suspend fun templates(@Query("doc_type") docType: String? = null): ApiResp<TemplatesData>
    // suppliers
    @POST("api/v1/suppliers") suspend fun createSupplier(@Body req: SupplierReq): ApiResp<Supplier>
    /**
     * Suppliers, products and customers default to 50 per page, while orders and purchase orders
     * default to 20.
     */
    @GET("api/v1/suppliers") suspend fun suppliers(
        @Query("q") q: String? = null, @Query("page") page: Int = 1, @Query("size") size: Int = 50
    ): ApiResp<PagedSuppliers>
    @PUT("api/v1/suppliers/{id}") suspend fun updateSupplier(@Path("id") id: Long, @Body req: SupplierReq): ApiResp<Any>
    @DELETE("api/v1/suppliers/{id}") suspend fun deleteSupplier(@Path("id") id: Long): ApiResp<Any>
    // products
    @POST("api/v1/products") suspend fun createProduct(@Body req: ProductReq): ApiResp<Product>
    @GET("api/v1/products") suspend fun products(
        @Query("q") q: String? = null, @Query("page") page: Int = 1, @Query("size") size: Int = 50
    ): ApiResp<PagedProducts>
    /**
     * Unlike the supplier and customer updates, this one decodes the saved Product into data.
     */
    @PUT("api/v1/products/{id}") suspend fun updateProduct(@Path("id") id: Long, @Body req: ProductReq): ApiResp<Product>
    @DELETE("api/v1/products/{id}") suspend fun deleteProduct(@Path("id") id: Long): ApiResp<Any>
    // purchase
    @POST("api/v1/purchase-orders") suspend fun createPurchase(@Body req: PurchaseReq): ApiResp<PurchaseOrder>
    /**
     * Only a text filter is offered here; unlike orders, there is no status parameter.
     */
    @GET("api/v1/purchase-orders") suspend fun purchases(
        @Query("q") q: String? = null, @Query("page") page: Int = 1, @Query("size") size: Int = 20
    ): ApiResp<PagedPurchases>
    @GET("api/v1/purchase-orders/{id}") suspend fun purchase(@Path("id") id: Long): ApiResp<PurchaseOrder>
    /**
     * Like orderHtml, this returns an unparsed body that must be closed after reading.
     */
    @GET("api/v1/purchase-orders/{id}/html") suspend fun purchaseHtml(@Path("id") id: Long): ResponseBody
    // stats
    @GET("api/v1/company/stats") suspend fun stats(): ApiResp<Stats>
    // customers
    @POST("api/v1/customers") suspend fun createCustomer(@Body req: CustomerReq): ApiResp<Customer>
    /**
     * type and q are independent optional filters. When both are null, only page and size reach
     * the query string.
     */
    @GET("api/v1/customers") suspend fun customers(
        @Query("type") type: String? = null, @Query("q") q: String? = null,
        @Query("page") page: Int = 1, @Query("size") size: Int = 50
    ): ApiResp<PagedCustomers>
    @PUT("api/v1/customers/{id}") suspend fun updateCustomer(@Path("id") id: Long, @Body req: CustomerReq): ApiResp<Any>
    @DELETE("api/v1/customers/{id}") suspend fun deleteCustomer(@Path("id") id: Long): ApiResp<Any>
}
