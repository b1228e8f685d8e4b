/*
 * Error carrying the HTTP status and server error code; status 401 is treated as an authorization
 * failure.
 */
package com.ixrivia.cigarmonitor.data

import java.io.IOException

/** 带错误码的 API 异常 */
class ApiException(val http: Int, val code: String, message: String) : IOException(message) {
    val isAuth get() = http == 401
}
