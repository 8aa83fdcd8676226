/*
 * Goes through BaseHttp.apiService.apiMultiIuOuCtrl, not ApiServer.INSTANCE like the other request
 * functions shown.
 */
package com.jalveno.iez2.http

suspend fun oneKeyControlRequest(
    param: HashMap<String, Any>,
) = BaseHttp.apiService.apiMultiIuOuCtrl(param)
