/*
 * Builds a KML document for a list of geotagged photos and writes it to a .kml file, and in KMZ
 * mode also writes the overlay and photo images it refers to. writeKml drives the whole run: it
 * points one shared XmlSerializer at an in-memory buffer, and every helper appends tags to that
 * serializer, so elements nest in the order the helpers are called. In KMZ mode a "Directions"
 * folder of fan ground overlays, grouped by compass label, comes first. A "Placemarks" folder
 * follows, whose descriptions embed the images and sizes that saveImages produced. The buffered
 * XML is then split so adjacent tags sit on separate lines and written out as UTF-8.
 */
package com.veltazo.util

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.util.Pair
import android.util.Xml
import com.veltazo.R
import com.veltazo.cameraUtils.CameraMode
import com.veltazo.model.Photo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.xmlpull.v1.XmlSerializer
import app.photo.PhotoHelper

class KmlWriter(private val context: Context, private val sharedPreferences: SharedPreferences) {
    /**
     * The only serializer, shared by every write method. writeKml re-targets it to a fresh
     * StringWriter on each call, so helpers must only run inside a writeKml call.
     */
    private val serializer: XmlSerializer

    /**
     * Orders by the formatted direction label as plain text, not by the numeric bearing, so equal
     * labels end up next to each other.
     */
    class BearingComparator : Comparator<PhotoDirection> {
        override fun compare(o1: PhotoDirection, o2: PhotoDirection): Int {
            return o1.direction.compareTo(o2.direction)
        }
    }

    /**
     * Pairs a photo with its bearing label so sorting and grouping can work on the label while
     * keeping the photo.
     */
    class PhotoDirection(val photo: Photo, val direction: String)

    init {
        serializer = Xml.newSerializer()
    }

    private fun startTag(serializer: XmlSerializer, name: String): XmlSerializer {
        return serializer.startTag(null, name)
    }

    private fun endTag(serializer: XmlSerializer, name: String): XmlSerializer {
        return serializer.endTag(null, name)
    }

    /**
     * STREET and BUILDING photos show their address, or "-" when it is empty. COMPASS photos show
     * the numeric bearing with a degree sign and its label, but only when the accelerometer
     * preference is true; otherwise they show a fixed notice.
     */
    private fun buildCameraInfo(photo: Photo): String {
        val accelerometerSensorAvailable =
            sharedPreferences.getBoolean("FEATURE_SENSOR_ACCELEROMETER", false)
        val col: String
        when (photo.cameraMode) {
            CameraMode.STREET, CameraMode.BUILDING ->
                col = if (photo.isAddressEmpty) "-" else photo.address
            CameraMode.COMPASS ->
                col = if (accelerometerSensorAvailable) ("Bearing: " + photo.bearing + "\u00b0 " + BearingFormatter.format(
                    photo.bearing
                )) else "Compass not detected"
        }
        return col
    }

    /**
     * The src path matches the Image{index}.jpg names that saveImages writes, so index must be the
     * photo's position in the input list. The description is HTML-encoded because it follows raw
     * HTML markup.
     */
    private fun buildImageDescription(photo: Photo, index: Int, width: Int, height: Int): String {
        return if (!TextUtils.isEmpty(photo.description)) {
            "<img width=\"$width\" height=\"$height\" src=\"images/Image$index.jpg\"/><br><br>" + TextUtils.htmlEncode(photo.description)
        } else {
            "<img width=\"$width\" height=\"$height\" src=\"images/Image$index.jpg\"/>"
        }
    }

    /**
     * Maps preference index 0, 1 or 3 to a target short side of 360, 480 or 720 pixels; index 2
     * (the default) and any other value keep scale 1. Example: a 3000x4000 bitmap at index 1 gives
     * 480/3000 = 0.16, so 480x640.
     */
    private fun computeScaleFactor(bitmap: Bitmap): Float {
        val customPhotoResolutionIndex =
            sharedPreferences.getInt("custom_kmz_photo_size", 2)
        val min = Math.min(bitmap.width, bitmap.height)
        return when (customPhotoResolutionIndex) {
            0 -> 360 / min.toFloat()
            1 -> 480 / min.toFloat()
            3 -> 720 / min.toFloat()
            else -> 1.0f
        }
    }

    private fun writeElement(serializer: XmlSerializer, name: String, block: () -> Unit) {
        startTag(serializer, name)
        block()
        endTag(serializer, name)
    }

    /**
     * The content lambda runs after the start tag is written and before the end tag. The
     * serializer returned by startTag is passed back to the caller.
     */
    private fun writeTextElement(
        serializer: XmlSerializer, name: String,
        content: () -> String
    ): XmlSerializer {
        return startTag(serializer, name).also {
            it.text(content())
        }.also {
            endTag(serializer, name)
        }
    }

    private fun writeCdataElement(serializer: XmlSerializer, name: String, content: () -> String) {
        startTag(serializer, name)
        serializer.cdsect(content())
        endTag(serializer, name)
    }

    /**
     * Placemarks only get an address and an HTML image description when withCameraInfo is true.
     * dimensions is read only in that case, which is why non-KMZ callers can pass (0, 0).
     */
    private fun writePlacemark(
        photo: Photo, counter: Int, withCameraInfo: Boolean,
        dimensions: Pair<Int, Int>
    ) {
        writeElement(serializer, "Placemark") {
            writeTextElement(serializer, "name") {
                Utils.buildPinTitle(context, photo, counter)
            }
            if (withCameraInfo) {
                writeTextElement(serializer, "address") {
                    buildCameraInfo(photo)
                }
                writeCdataElement(serializer, "description") {
                    buildImageDescription(photo, counter, dimensions.first, dimensions.second)
                }
            } else {
                val description: String = photo.description
                if (description.isNotEmpty()) {
                    writeTextElement(serializer, "description") {
                        description
                    }
                }
            }

            writeElement(serializer, "LookAt") {
                writeElement(serializer, "TimeStamp") {
                    writeTextElement(serializer, "when") {
                        // With three y's SimpleDateFormat still prints the full year.
                        // Locale.ENGLISH keeps the digits ASCII. The "Z" suffix means UTC.
                        val dateformat1: SimpleDateFormat = SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH)
                        val dateformat2: SimpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
                        dateformat1.timeZone = TimeZone.getTimeZone("UTC")
                        dateformat2.timeZone = TimeZone.getTimeZone("UTC")
                        dateformat1.format(photo.date) + "T" + dateformat2.format(photo.date) + "Z"
                    }
                }
                writeTextElement(serializer, "longitude") {
                    photo.longitude.toString()
                }
                writeTextElement(serializer, "latitude") {
                    photo.latitude.toString()
                }
                // The camera view distance is fixed for every placemark.
                writeTextElement(serializer, "range") {
                    "150.000000"
                }
            }
            writeElement(serializer, "Point") {
                writeTextElement(serializer, "coordinates") {
                    // KML coordinates are ordered longitude, latitude, altitude, with altitude
                    // fixed at zero.
                    photo.longitude.toString() + "," + photo.latitude + ",0.000000"
                }
            }
        }
    }

    /**
     * Uses six decimals and Locale.ENGLISH so the decimal separator is always a dot. For example,
     * 10.0004 becomes "10.000400".
     */
    private fun formatCoordinate(valueProducer: () -> Double): String {
        val lat1 = valueProducer()
        return String.format(Locale.ENGLISH, "%.6f", lat1)
    }

    private fun writeGroundOverlay(photo: Photo, counter: Int) {
        writeElement(serializer, "GroundOverlay") {
            writeTextElement(serializer, "name") {
                Utils.buildPinTitle(context, photo, counter)
            }
            writeTextElement(serializer, "drawOrder") {
                "1"
            }
            writeElement(serializer, "Icon") {
                writeTextElement(serializer, "href") {
                    "images/fan.png"
                }
                writeTextElement(serializer, "refreshInterval") {
                    "0.000000"
                }
                writeTextElement(serializer, "viewRefreshTime") {
                    "0.000000"
                }
                writeTextElement(serializer, "viewBoundScale") {
                    "0.000000"
                }
            }
            // The box extends 0.0004 degrees on each side of the photo's position. Latitude 10.0
            // gives north "10.000400" and south "9.999600".
            writeElement(serializer, "LatLonBox") {
                writeTextElement(serializer, "north") {
                    formatCoordinate { photo.latitude + 0.0004 }
                }

                writeTextElement(serializer, "south") {
                    formatCoordinate { photo.latitude - 0.0004 }
                }

                writeTextElement(serializer, "east") {
                    formatCoordinate { photo.longitude + 0.0004 }
                }

                writeTextElement(serializer, "west") {
                    formatCoordinate { photo.longitude - 0.0004 }
                }

                // The rotation is 360 minus the bearing, with a six-zero fraction appended, so a
                // bearing of 90 gives 270.000000.
                writeTextElement(serializer, "rotation") {
                    "${360 - photo.bearing}.000000"
                }
            }
        }
    }

    /**
     * Writes the fan overlay image and one scaled JPEG per photo into the given folder
     * and returns the display size computed for each written photo.
     */
    private fun saveImages(
        photoList: List<Photo>, imagesFolderPath: String,
        quality: Int, resources: Resources
    ): List<Pair<Int, Int>> {
        // There is exactly one entry per photo, in input order, so writeKml can index this list by
        // the placemark counter.
        val dimensions: MutableList<Pair<Int, Int>> = java.util.ArrayList()
        try {
            val fanFile = File(imagesFolderPath, "fan.png")
            if (!fanFile.exists()) {
                fanFile.createNewFile()
            }
            // If fan.png cannot be written, the IOException is only logged and the photos are
            // still saved.
            val fanBitmap = BitmapFactory.decodeResource(resources, R.drawable.img_fan)
            val fanStream = FileOutputStream(fanFile)
            try {
                fanBitmap.compress(Bitmap.CompressFormat.PNG, 100, fanStream)
                fanStream.flush()
            } finally {
                fanStream.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Each photo is written as Image{index}.jpg. An existing file is overwritten because
        // FileOutputStream truncates it.
        photoList.forEachIndexed { index, _ ->
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            options.inMutable = true
            // On failure this size lets the catch block tell whether the dimensions entry was
            // already added. A late failure, such as during compress or the EXIF step, therefore
            // does not add a second entry, and an early failure adds (0, 0).
            val sizesBefore = dimensions.size
            try {
                val bitmap: Bitmap = PhotoHelper.getInstance().storage.buildBitmap(photoList[index], context)
                val fileName = "Image$index.jpg"
                val file = File(imagesFolderPath, fileName)
                if (!file.exists()) {
                    file.createNewFile()
                }
                val stream = FileOutputStream(file)
                // The scale only changes the width and height reported for the HTML description.
                // The JPEG is compressed from the bitmap as it was decoded.
                val scale = computeScaleFactor(bitmap)
                val width = (bitmap.width * scale).toInt()
                val height = (bitmap.height * scale).toInt()
                dimensions.add(Pair(width, height))
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
                    stream.flush()
                } finally {
                    stream.close()
                }
                val uri = Uri.fromFile(file)
                // EXIF data is written after the JPEG stream is closed, through a read-write
                // descriptor on the finished file.
                val descriptor = context.contentResolver.openFileDescriptor(uri, "rw")
                try {
                    ImageUtil.writeExifToDescriptor(descriptor?.fileDescriptor, photoList[index], context)
                } finally {
                    descriptor?.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (dimensions.size == sizesBefore) {
                    dimensions.add(Pair(0, 0))
                }
            }
        }
        return dimensions
    }

    /**
     * The sort is stable, so photos that share a label keep their input order. writeFolders
     * depends on equal labels being adjacent.
     */
    private fun sortPhotosByBearing(photos: List<Photo>): List<PhotoDirection> {
        val directions: MutableList<PhotoDirection> = java.util.ArrayList()
        for (photo in photos) {
            val direction = BearingFormatter.format(photo.bearing)
            directions.add(PhotoDirection(photo, direction))
        }

        // Sorting zero or one element would change nothing, so it is skipped.
        if (directions.size > 1) {
            directions.sortWith(BearingComparator())
        }

        return directions
    }

    fun writeKml(
        root: String, name: String,
        photos: List<Photo>, isKmz: Boolean,
        imagesFolderPath: String
    ) {
        // createNewFile only makes sure the file exists; the FileOutputStream opened later
        // replaces any old content.
        val file = File(root, "$name.kml")
        if (!file.exists()) {
            file.createNewFile()
        }

        val writer = StringWriter()
        serializer.setOutput(writer)
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true)
        serializer.startDocument("UTF-8", true)
        // Tags written by the helpers below nest inside kml and Document because they run inside
        // these lambdas.
        writeElement(serializer, "kml") {
            serializer.attribute(null, "xmlns", "http://www.opengis.net/kml/2.2")

            writeElement(serializer, "Document") {
                if (isKmz) {
                    // Writes the overlay folders before saveImages runs; the overlays only
                    // reference images/fan.png by path, so the file does not need to exist yet.
                    writeFolders(photos)
                    writeElement(serializer, "Folder") {
                        writeTextElement(serializer, "name") {
                            "Placemarks"
                        }
                        val resources = context.resources
                        // Images are saved to disk while the serializer is still in the middle of
                        // the document, with JPEG quality fixed at 75.
                        val dimensions = saveImages(photos, imagesFolderPath, 75, resources)
                        photos.forEachIndexed { counter, photo ->
                            writePlacemark(photo, counter, isKmz, dimensions[counter])
                        }
                    }
                } else {
                    // isKmz doubles as withCameraInfo, so these placemarks carry only the plain
                    // description and the (0, 0) size is never read.
                    photos.forEachIndexed { counter, photo ->
                        writePlacemark(photo, counter, isKmz, Pair(0, 0))
                    }
                }
            }
        }

        serializer.endDocument()
        serializer.flush()
        // Put each tag on its own line
        val formattedKml = writer.toString()
            .replace(("><").toRegex(), ">\n<")

        val fileOutputStream = FileOutputStream(file)
        val bytes = formattedKml.toByteArray(Charsets.UTF_8)
        try {
            fileOutputStream.write(bytes)
            fileOutputStream.flush()
        } finally {
            fileOutputStream.close()
        }
    }

    /**
     * Groups the fan overlays into one sub-folder per direction label. Labels sorted as E, N, N
     * produce folder E with one overlay, then folder N with two. Each open folder is closed when
     * the next label differs, and the last one is closed after the final element.
     */
    private fun writeFolders(photos: List<Photo>) {
        writeElement(serializer, "Folder") {
            // Opens a direction folder; it is closed when the direction changes or at the end
            fun writeFolder(serializer: XmlSerializer, direction: String) {
                startTag(serializer, "Folder")
                writeTextElement(serializer, "name") {
                    direction
                }
            }

            writeTextElement(serializer, "name") {
                "Directions"
            }

            val photoDirections = sortPhotosByBearing(photos)

            if (photos.size > 1) {
                for (index in photoDirections.indices) {
                    if (index == 0) {
                        writeFolder(serializer, photoDirections[index].direction)
                        // The counter is the photo's position in the input list, as on its
                        // placemark, not its position after sorting.
                        writeGroundOverlay(photoDirections[index].photo, photos.indexOf(photoDirections[index].photo))
                    } else {
                        if (photoDirections[index].direction != photoDirections[index - 1].direction) {
                            endTag(serializer, "Folder")
                            writeFolder(serializer, photoDirections[index].direction)
                        }
                        writeGroundOverlay(photoDirections[index].photo, photos.indexOf(photoDirections[index].photo))
                        if (index == photoDirections.size - 1) {
                            endTag(serializer, "Folder")
                        }
                    }
                }
            } else {
                // With one photo there is a single folder, and its counter is 0 because the photo
                // is first in the input list.
                writeFolder(serializer, photoDirections.first().direction)
                writeGroundOverlay(photoDirections.first().photo, 0)
                endTag(serializer, "Folder")
            }
        }
    }
}
