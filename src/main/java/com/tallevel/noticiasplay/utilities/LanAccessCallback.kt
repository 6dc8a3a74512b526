/*
 * Turns an OkHttp response into a suspended Boolean result. Each outcome resumes the waiting
 * continuation with true or false, so the awaiting caller never receives an exception.
 */
package com.tallevel.noticiasplay.utilities

import com.tallevel.grdroid.log.Log

import java.io.IOException

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Callback para el método [hasLanAccess]
 * @param tag valor del tag para loguear
 * @param continuation continuación de la función [hasLanAccess]
 */
class LanAccessCallback(
    private val tag: String,
    private val continuation: Continuation<Boolean>
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Log.e(tag, "hasLanAccess()  => onFailure() Exception:${e.message}")
        // A network failure is reported as false, not rethrown.
        continuation.resume(false)
    }

    override fun onResponse(call: Call, response: Response) {
        response.close()
        if (response.isSuccessful) {
            val hasLanAccess = response.headers["Accesolan"]
            Log.d(tag, "hasLanAccess()  => onResponse() Header Accesolan: $hasLanAccess")
            // The header comparison ignores case, so "TRUE" also counts; a missing header gives
            // false.
            continuation.resume(hasLanAccess?.equals("true", true) ?: false)
        } else {
            // A non-2xx status gives false without reading the header.
            continuation.resume(false)
        }
    }

}
