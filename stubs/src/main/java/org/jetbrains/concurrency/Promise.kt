// Stand-in for the host IDE's promises: an action run on a pooled thread.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class Promise<T>(private val future: CompletableFuture<T>) {
  fun blockingGet(timeout: Int, unit: TimeUnit): T? = future.get(timeout.toLong(), unit)
}

fun <T> runAsync(action: () -> T): Promise<T> = Promise(CompletableFuture.supplyAsync(action))
