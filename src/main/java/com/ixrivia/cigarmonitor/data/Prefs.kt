package com.ixrivia.cigarmonitor.data

import android.content.Context
import android.content.SharedPreferences

/** Tiny store for the pairing + the event cursor (resume point). */
class Prefs(ctx: Context) {
    /**
     * Each setter below uses apply(): the write goes to disk asynchronously, but a read right
     * after already sees the new value.
     */
    private val sp = ctx.getSharedPreferences("cigar", Context.MODE_PRIVATE)

    var baseUrl: String?
        get() = sp.getString("baseUrl", null); set(v) = sp.edit().putString("baseUrl", v).apply()
    var token: String?
        get() = sp.getString("token", null); set(v) = sp.edit().putString("token", v).apply()
    var hosts: String?
        get() = sp.getString("hosts", null); set(v) = sp.edit().putString("hosts", v).apply()
    var port: Int
        get() = sp.getInt("port", 47821); set(v) = sp.edit().putInt("port", v).apply()
    var serverName: String?
        get() = sp.getString("serverName", null); set(v) = sp.edit().putString("serverName", v).apply()
    var deviceId: String?
        get() = sp.getString("deviceId", null); set(v) = sp.edit().putString("deviceId", v).apply()
    // when paired; 0 = never
    var pairedAt: Long
        get() = sp.getLong("pairedAt", 0L); set(v) = sp.edit().putLong("pairedAt", v).apply()
    // last seen event id (resume cursor); 0 = never synced
    var lastEventId: Long
        get() = sp.getLong("lastEventId", 0L); set(v) = sp.edit().putLong("lastEventId", v).apply()

    // foreground service enabled
    var serviceEnabled: Boolean
        get() = sp.getBoolean("svc", true); set(v) = sp.edit().putBoolean("svc", v).apply()

    // also alert on site errors and the desktop going offline — default OFF
    var alertAll: Boolean
        get() = sp.getBoolean("alertAll", false); set(v) = sp.edit().putBoolean("alertAll", v).apply()

    /**
     * Both values must be non-blank; an empty or whitespace token still counts as unpaired.
     */
    val paired get() = !baseUrl.isNullOrBlank() && !token.isNullOrBlank()

    /** Clear only the pairing (baseUrl/token/serverName/deviceId, lastEventId); keep serviceEnabled & hosts. */
    fun clearPairing() {
        // Removing lastEventId makes it read 0 again, so the next sync resumes from the start;
        // pairedAt, port and alertAll are kept too.
        sp.edit()
            .remove("baseUrl").remove("token").remove("serverName")
            .remove("deviceId").remove("lastEventId")
            .apply()
    }
}
