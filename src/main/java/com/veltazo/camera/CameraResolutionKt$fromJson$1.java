/*
 * An empty Gson TypeToken subclass, typed to Object, for code that parses JSON into a captured
 * type.
 */
package com.veltazo.camera;

import com.google.gson.reflect.TypeToken;

public final class CameraResolutionKt$fromJson$1 extends TypeToken<Object> {
}
