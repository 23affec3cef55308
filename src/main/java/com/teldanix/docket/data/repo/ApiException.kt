package com.teldanix.docket.data.repo

/** 业务错误，携带 code 与 message。 */
class ApiException(val code: Int, override val message: String) : RuntimeException(message)
