/*
 * Gives every test one shared panel URL, starting the Python script at most once.
 */
package com.zenbenex.wickedtvprotvboxapp

import java.net.ServerSocket
import java.net.URL

/**
 * Starts stubs/panel/panel.py (the IPTV panel stand-in) once per JVM on a free port and stops it at exit.
 * `url` is "http://127.0.0.1:PORT/"; `GET url + "last_user_agent"` gives the last User-Agent it saw.
 */
object PanelStandIn {
    /**
     * The URL is kept in the panel.url system property, so any later load of this object in the
     * same JVM reuses the running process.
     */
    val url: String by lazy {
        System.getProperty("panel.url") ?: run {
            val port = ServerSocket(0).use { it.localPort }
            val p = ProcessBuilder("python3", "stubs/panel/panel.py", "$port").inheritIO().start()
            Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
            val u = "http://127.0.0.1:$port/"
            // Polls up to 100 times, 100 ms apart (about 10 seconds), until last_user_agent
            // answers.
            repeat(100) {
                if (runCatching { URL(u + "last_user_agent").readText() }.isSuccess) return@run u
                Thread.sleep(100)
            }
            error("panel stand-in did not start")
        }.also { System.setProperty("panel.url", it) }
    }
}
