/*
 * Hosts the Compose UI and wires it to MainViewModel. Pairing starts either from a QR scan parsed
 * by PairingParser or from the manual dialog, and both paths end in vm.pair. Messages from the
 * view model's toast flow are shown as Android toasts, and the battery-whitelist flag is refreshed
 * on each resume. AppRoot keeps the screen's UI state (tab, open group, dialog flags, switches) in
 * remembered state. It passes that state, with flows collected from the view model and
 * MonitorService, to the scaffold's bar, button and content.
 */
package com.ixrivia.cigarmonitor.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.ixrivia.cigarmonitor.data.ItemGroup
import com.ixrivia.cigarmonitor.data.PairPayload
import com.ixrivia.cigarmonitor.data.PairingParser
import com.ixrivia.cigarmonitor.service.MonitorService
import com.ixrivia.cigarmonitor.service.PowerGuide
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * Resolved lazily on first access through ViewModelLazy, using store, factory and extras
     * producers built from this activity.
     */
    val vm: MainViewModel by ViewModelLazy(
        MainViewModel::class, DefaultStoreProducer(this), DefaultFactoryProducer(this), DefaultExtrasProducer(null, this),
    )

    /** Whether the app is on the battery whitelist; read again whenever the activity resumes. */
    val battery = mutableStateOf(false)

    // The scanner's text is a pairing payload; text that doesn't parse is refused.
    private val scanner = registerForActivityResult(ScanContract()) { r ->
        val text = r.contents ?: return@registerForActivityResult
        // A scan with no contents, such as a cancelled one, has already returned above, so it
        // shows no toast.
        val payload = PairingParser.parse(text)
        if (payload == null) toast("无法识别的配对二维码") else vm.pair(payload, ScanIgnore)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 33 and above, posting notifications needs a runtime permission, and it is
        // requested on every create.
        if (Build.VERSION.SDK_INT >= 33) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        // Collected in lifecycleScope, so collection stops when the activity is destroyed.
        lifecycleScope.launch { vm.toast.collect { toast(it) } }
        setContent { CigarTheme { OnCreateContent(this)() } }
    }

    override fun onResume() {
        super.onResume()
        // Reading this on resume rather than once in onCreate lets a return from the system
        // battery settings update the UI.
        battery.value = PowerGuide.ignoringBattery(this)
    }

    fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    fun openUrl(url: String) {
        // runCatching absorbs failures such as no app able to view the URL, so a bad link does
        // nothing.
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

    /**
     * The scan result is delivered to the scanner callback declared above.
     */
    fun startScan() = scanner.launch(
        ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE).setPrompt("扫描电脑端的配对二维码")
            .setBeepEnabled(false).setOrientationLocked(false)
    )

    @Composable
    fun AppRoot() {
        // detailKey holds the key of the open group, or null when no detail view is shown; both
        // start from AppRootTab and AppRootDetailKey.
        val tab = remember(calculation = AppRootTab)
        val detailKey = remember(calculation = AppRootDetailKey)
        val showAdd = remember { mutableStateOf(false) }
        val showManual = remember { mutableStateOf(false) }
        val addBusy = remember { mutableStateOf(false) }
        // svcOn and alertAll are seeded once from prefs and are not re-read while AppRoot stays
        // composed.
        val svcOn = remember { mutableStateOf(vm.prefs.serviceEnabled) }
        val alertAll = remember { mutableStateOf(vm.prefs.alertAll) }
        val status = vm.status.collectAsState()
        val paired = vm.paired.collectAsState()
        val conn = MonitorService.state.collectAsState()
        val error = vm.error.collectAsState()
        val events = vm.events.collectAsState()
        // The open group is looked up by key in the current status, so it follows every refresh.
        val group = detailKey.value?.let { k ->
            ItemGroup.from(status.value?.items.orEmpty()).firstOrNull { it.key == k }
        }
        // Back closes the detail view only while a group is open; otherwise the default back
        // behavior applies.
        BackHandler(group != null) { detailKey.value = null }
        Scaffold(
            containerColor = C.bg,
            bottomBar = { AppRootNavigationBar(group, tab) },
            floatingActionButton = { AppRootFab(group, tab, showAdd) },
        ) { pad ->
            AppRootContent(group, this, detailKey, status, tab, paired, conn, error, events, svcOn, alertAll, showManual)(pad)
        }
        // addBusy is set before addWatch runs and is passed to the dialog. AppRootAddResult
        // receives it and showAdd with the activity.
        if (showAdd.value) AddWatchDialog(addBusy.value, AppRootDismissAdd(showAdd)) { input, spec, max ->
            addBusy.value = true
            vm.addWatch(input, spec, max, AppRootAddResult(this, addBusy, showAdd))
        }
        // The host is trimmed and sent as a one-element list. The dialog closes only when pairing
        // succeeds, so on failure it stays open for another try.
        if (showManual.value) ManualPairDialog(AppRootDismissManual(showManual)) { host, port, code ->
            vm.pair(PairPayload(listOf(host.trim()), port, code = code)) { ok -> if (ok) AppRootDismissManual(showManual)() }
        }
    }
}

/**
 * Converts an Int to Dp by value, as a function call rather than the dp property.
 */
private fun Int.dp(): Dp = Dp(this.toFloat())
