package com.prirara.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ThreadPoolManager private constructor() {
    /**
     * Background work such as node pings; one thread per core.
     */
    val fixedThreadPool: ExecutorService =
        Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())

    companion object {
        private val instance = ThreadPoolManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
