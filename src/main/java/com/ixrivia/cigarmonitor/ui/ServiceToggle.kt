package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState
import com.ixrivia.cigarmonitor.service.MonitorService

internal class ServiceToggle(private val activity: MainActivity, private val serviceOn: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        serviceOn.value = p1; activity.vm.prefs.serviceEnabled = p1
        // The service starts or stops only after the UI state and the preference already hold p1.
        if (p1) MonitorService.start(activity) else MonitorService.stop(activity)
    }
}
