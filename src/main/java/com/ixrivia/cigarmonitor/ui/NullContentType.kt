package com.ixrivia.cigarmonitor.ui

// 列表项的默认 contentType：一律为 null。
private object NullContentType : (Any) -> Any? { override fun invoke(item: Any): Any? = null }
