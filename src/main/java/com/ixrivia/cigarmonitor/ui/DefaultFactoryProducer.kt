/*
 * Returns the activity's default ViewModelProvider.Factory, read when invoked rather than at
 * construction.
 */
package com.ixrivia.cigarmonitor.ui

class DefaultFactoryProducer(
    private val activity: androidx.activity.ComponentActivity,
) : () -> androidx.lifecycle.ViewModelProvider.Factory {
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
