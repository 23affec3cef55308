/*
 * Holds the navigation route strings as constants. Each destination that takes a parameter pairs a
 * template with an {id} placeholder and a function that builds the concrete route from a Long id.
 */
package com.teldanix.docket.ui.nav

// 导航路由常量；登录后的主界面用 MAIN。
object Routes {
    const val SPLASH = "splash"
    const val LOGIN = "login"
    const val ONBOARDING = "onboarding"
    const val MAIN = "main"
    const val ORDER_LIST = "order" // 销售单
    const val PURCHASE_LIST = "purchase-list" // 采购单列表
    const val SUPPLY = "supply"
    const val EXPORT = "export"
    const val COMPANY = "company"
    const val EMPLOYEE = "employee"
    const val PRODUCT = "product"
    const val CUSTOMER = "customer"
    const val SUPPLIER = "supplier"
    const val TEMPLATE = "template" // 模板设置

    // 带参目的地：路由模板 + 构造实际路由的函数
    const val ORDER_DETAIL = "order-detail/{id}"

    /**
     * orderDetail(42) yields "order-detail/42", which fits the ORDER_DETAIL template. The prefix
     * here must stay identical to the one in that template, and the same holds for the other
     * builders.
     */
    fun orderDetail(id: Long) = "order-detail/$id"

    const val PURCHASE_DETAIL = "purchase-detail/{id}"

    fun purchaseDetail(id: Long) = "purchase-detail/$id"

    // 预览页：id 与配套 detail 一样为 Long。
    const val PREVIEW_ORDER = "preview/order/{id}"

    fun previewOrder(id: Long) = "preview/order/$id"

    const val PREVIEW_PURCHASE = "preview/purchase/{id}"

    fun previewPurchase(id: Long) = "preview/purchase/$id"
}
