/*
 * Supplies CreationExtras: the result of the optional producer when it exists and returns
 * non-null, otherwise the activity's default extras.
 */
package com.ixrivia.cigarmonitor.ui

class DefaultExtrasProducer(
    private val extrasProducer: (() -> androidx.lifecycle.viewmodel.CreationExtras?)?,
    private val activity: androidx.activity.ComponentActivity,
) : () -> androidx.lifecycle.viewmodel.CreationExtras {
    override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
