/*
 * Callbacks the coordinates presenter invokes with angles in degrees computed by ModelCoordinates.
 */
package com.veltazo.coordinates;

import com.veltazo.architecture.ViewInterface;

public interface ViewCoordinates extends ViewInterface {

    void showAngle(float a);

    void redrawLineView(float x);

    void redrawCompas(float lastAngle);

}
