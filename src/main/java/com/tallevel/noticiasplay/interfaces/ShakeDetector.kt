/*
 * Detects shakes of the device from the accelerometer. A shake is a reading whose force exceeds
 * SHAKE_THRESHOLD_GRAVITY g; readings closer than SHAKE_SLOP_TIME_MS are one shake, and the count
 * of shakes starts again after SHAKE_COUNT_RESET_TIME_MS without one. Each shake calls the
 * listener with the current count.
 */
package com.tallevel.noticiasplay.interfaces

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

class ShakeDetector : SensorEventListener {

    fun interface OnShakeListener {
        fun onShake(count: Int)
    }

    private var listener: OnShakeListener? = null
    private var shakeTimestamp = 0L
    private var shakeCount = 0

    fun setOnShakeListener(listener: OnShakeListener?) {
        this.listener = listener
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    override fun onSensorChanged(event: SensorEvent) {
        val shakeListener = listener ?: return
        val gX = event.values[0] / SensorManager.GRAVITY_EARTH
        val gY = event.values[1] / SensorManager.GRAVITY_EARTH
        val gZ = event.values[2] / SensorManager.GRAVITY_EARTH
        val gForce = sqrt(gX * gX + gY * gY + gZ * gZ)
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            val now = System.currentTimeMillis()
            if (shakeTimestamp + SHAKE_SLOP_TIME_MS > now) return
            if (shakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) shakeCount = 0
            shakeTimestamp = now
            shakeCount++
            shakeListener.onShake(shakeCount)
        }
    }

    companion object {
        private const val SHAKE_THRESHOLD_GRAVITY = 2.7f
        private const val SHAKE_SLOP_TIME_MS = 500
        private const val SHAKE_COUNT_RESET_TIME_MS = 3000
    }
}
