package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState
import com.ixrivia.cigarmonitor.service.MonitorService

internal class ServiceToggle(private val activity: MainActivity, private val serviceOn: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        serviceOn.value = enabled; activity.vm.prefs.serviceEnabled = enabled
        // The service starts or stops only after the UI state and the preference already hold the new value.
        if (enabled) MonitorService.start(activity) else MonitorService.stop(activity)
    }
}
