/*
 * Suspends on ApiServer.INSTANCE.isBoxOnLine with the given map and returns its result.
 */
package com.jalveno.iez2.http

suspend fun boxOnLineRequest(
    map: HashMap<String, Any>,
) =
    ApiServer.INSTANCE.isBoxOnLine(map)
