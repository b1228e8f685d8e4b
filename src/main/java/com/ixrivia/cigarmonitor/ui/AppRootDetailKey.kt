/*
 * Each call returns a fresh MutableState that holds a null detail key.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.mutableStateOf

internal object AppRootDetailKey : () -> androidx.compose.runtime.MutableState<String?> {
    override fun invoke(): androidx.compose.runtime.MutableState<String?> = mutableStateOf<String?>(null)
}
