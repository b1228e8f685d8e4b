/*
 * Returns the activity's ViewModelStore, read at call time rather than at construction.
 */
package com.ixrivia.cigarmonitor.ui

class DefaultStoreProducer(
    private val activity: androidx.activity.ComponentActivity,
) : () -> androidx.lifecycle.ViewModelStore {
    override fun invoke(): androidx.lifecycle.ViewModelStore {
        return activity.viewModelStore
    }
}
