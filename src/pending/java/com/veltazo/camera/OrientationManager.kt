/*
 * Turns accelerometer and magnetometer readings into smoothed orientation angles in degrees,
 * exposed as LiveData. Sensor callbacks store the latest readings in state flows. Combining those
 * readings with a quadrant derived from the display rotation gives a remapped rotation matrix,
 * then azimuth, pitch and roll. A low-pass filter whose state persists between emissions smooths
 * each set, and only a rounded copy is emitted. Instances come from create, which passes each one
 * to lifecycle.a; c registers the sensor listeners and f removes them.
 */
package com.veltazo.camera

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.WindowManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import bc.z0_2
import com.veltazo.util.RoundingUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

class OrientationManager private constructor(
    context: Context,
): DefaultLifecycleObserver, SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    init {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    private val accelerometerFlow: MutableStateFlow<FloatArray> = MutableStateFlow(floatArrayOf(0f, 0f, 0f))
    private val magnetometerFlow: MutableStateFlow<FloatArray> = MutableStateFlow(floatArrayOf(0f, 0f, 0f))
    private val displayRotation: MutableStateFlow<Int> = MutableStateFlow(0)

    private val quadrantFlow = QuadrantFlow(displayRotation)

    private var orientationAngles = floatArrayOf(0f, 0f, 0f)

    /**
     * Reruns whenever any of the three flows changes, so every sensor event or rotation change
     * gives a new angle set.
     */
    private val anglesFlow: Flow<FloatArray> = combine(accelerometerFlow, magnetometerFlow, quadrantFlow) { accelerometerValues, magnetometerValues, quadrant ->

        val rotationMatrix = FloatArray(9)
        val remappedMatrix = FloatArray(9)
        val orientation = FloatArray(3)

        // Axes to remap to, depending on the display quadrant
        val (x,y) = when (quadrant) {
            // Each quadrant turns the previous quadrant's pair (a, b) into (-b, a), a quarter
            // turn; unexpected values reuse quadrant 0's pair.
            0 -> Pair(SensorManager.AXIS_X, SensorManager.AXIS_Z)
            1 -> Pair(SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_X)
            2 -> Pair(SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Z)
            3 -> Pair(SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X)
            else -> Pair(SensorManager.AXIS_X, SensorManager.AXIS_Z)
        }

        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
        SensorManager.remapCoordinateSystem(rotationMatrix, x, y, remappedMatrix);
        SensorManager.getOrientation(remappedMatrix, orientation);
        // Converts radians to degrees and flips the sign of pitch (index 1) only.
        val orientationDegrees = orientation
            .mapIndexed { i, r -> if (i == 1) -Math.toDegrees(r.toDouble()) else Math.toDegrees(r.toDouble()) }
            .map(Double::toFloat)
            .toFloatArray()


        // lowPass updates the array in place and returns it, so the filter state carries over to
        // the next emission.
        orientationAngles = lowPass(orientationDegrees, orientationAngles);
        // Round only the emitted values; the filter state keeps full precision
        orientationAngles.map { RoundingUtils.round(it, 1) }.toFloatArray()
    }

    /**
     * Moves each axis 5% of the way toward the input by the shorter way round, then wraps the
     * result into -180..180. For example, with output 179.9 and input -170, the delta of -349.9
     * becomes 10.1, and the value 180.405 wraps to -179.595; without the wrapping it would drop to
     * 162.405.
     */
    private fun lowPass(input: FloatArray, output: FloatArray): FloatArray {
        val aFactor = 0.05f
        for (i in input.indices) {
            var delta = input[i] - output[i]
            if (delta > 180f) delta -= 360f else if (delta < -180f) delta += 360f
            var value = output[i] + aFactor * delta
            if (value > 180f) value -= 360f else if (value < -180f) value += 360f
            output[i] = value
        }
        return output
    }

    /**
     * asLiveData collects the flow only while the LiveData has active observers, plus its stop
     * timeout.
     */
    private val anglesLiveData = anglesFlow.asLiveData(z0_2.b())

    fun getAnglesLiveData(): LiveData<FloatArray> = anglesLiveData

    /**
     * The StateFlow ignores a value equal to the current one, so it triggers no recompute.
     */
    fun setDisplayRotation(surfaceRotation: Int) {
        displayRotation.value = surfaceRotation
    }

    // Registers the accelerometer and magnetometer listeners
    override fun c(owner: LifecycleOwner) {
        // A missing sensor is skipped, and its flow then keeps its initial zero values.
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        val magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetometer != null) sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    // unregisterListener
    override fun f(owner: LifecycleOwner) {
        sensorManager.unregisterListener(this);
    }

    override fun onAccuracyChanged(sensor: Sensor, i: Int) {

    }

    override fun onSensorChanged(event: SensorEvent) {
        // The values are cloned because the framework may reuse the event's array; a fresh array
        // also never equals the stored one by identity, so the StateFlow emits on every event.
        if (event.sensor.type === Sensor.TYPE_ACCELEROMETER) accelerometerFlow.value = event.values.clone();
        else if (event.sensor.type === Sensor.TYPE_MAGNETIC_FIELD) magnetometerFlow.value = event.values.clone();
    }

    companion object{

        // Adds the OrientationManager .. as a lifecycleObserver
        fun create(lifecycle: Lifecycle, context: Context): OrientationManager {
            return OrientationManager(context)
                .also {

                    // REGISTER YOURSELF AS A LIFECYCLE OBSERVER
                    lifecycle.a(it)
                }
        }

    }

    private class QuadrantFlow(private val rotationFlow: Flow<Int>): Flow<Int> {
        override suspend fun collect(collector: FlowCollector<Int>) {
            rotationFlow.collect(QuadrantCollector(collector))
        }
    }

    // Maps a rotation in degrees to a quadrant index 0..3
    private class QuadrantCollector(private val collector: FlowCollector<Int>): FlowCollector<Int> {
        override suspend fun emit(rotation: Int) {
            // For example, 90 gives 1, 270 gives 3, and 30, 315 or -10 give 0.
            val angle = rotation
            val quadrant =
                when (angle) {
                    in 45..134 -> 1
                    in 135..224 -> 2
                    in 225..314 -> 3
                    else -> 0
                }
            collector.emit(quadrant)
        }
    }

}
