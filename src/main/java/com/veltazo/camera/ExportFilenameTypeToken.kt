/*
 * Captures ArrayList<ExportFilenameProperty> as a full generic type so Gson builds
 * ExportFilenameProperty elements.
 */
package com.veltazo.camera

import com.google.gson.reflect.TypeToken
import com.veltazo.model.ExportFilenameProperty

import java.util.ArrayList

class ExportFilenameTypeToken: TypeToken<ArrayList<ExportFilenameProperty>>()
