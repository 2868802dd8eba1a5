/*
 * Keeps one shared in-memory copy of the photo table and turns it into album lists grouped by
 * date, project, city or distance from the device. Each grouping first picks one representative
 * photo per group with Linq4j distinct and an EqualityComparer, then sorts those representatives.
 * It then emits a header built from each representative, followed by every photo that matches it.
 * The public entry points run this pipeline on the IO dispatcher or on a single album thread,
 * always under one Mutex, and report back through AlbumListener or PhotoListListener.
 * loadAlbumItems fills the shared lists first; the sort and update calls work on whatever that
 * load left behind.
 */
package com.veltazo.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LifecycleCoroutineScope
import app.upload.UploadError
import com.veltazo.R
import com.veltazo.cloud.CloudStorage
import com.veltazo.model.ItemAlbum
import com.veltazo.model.ItemHeader
import com.veltazo.model.ItemPhoto
import com.veltazo.model.Photo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.apache.calcite.linq4j.Linq4j
import org.apache.calcite.linq4j.function.EqualityComparer
import com.veltazo.db.HelperFactory
import java.sql.SQLException
import java.util.ArrayList
import java.util.Calendar
import java.util.Comparator
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Only reachable through getInstance, so every caller shares the same photo lists, selection and
 * sort mode.
 */
class SingletonSortedList private constructor() {
    private var useMetricUnits = false
    private var locationManager: LocationManager? = null
    /**
     * Holds one representative photo per group, in display order; sortPhotos replaces it on every
     * load, sort or status update.
     */
    private var sortedPhotos: MutableList<Photo> = ArrayList()
    /**
     * Full set of photos read from photoDao. Every group lookup filters this list, so sorting
     * yields nothing until a load has filled it.
     */
    private var allPhotos: MutableList<Photo> = ArrayList()
    var selectedIds: HashSet<Int>? = null
    /**
     * Rebuilt by applyUploadStatus with the photos whose original or stamped upload reports an
     * error other than UploadError.NONE.
     */
    var changedPhotos: MutableList<Photo> = ArrayList()
        private set
    var refreshing = false
    private var sortBy: SortBy? = null
    /**
     * Shared by loading, sorting, status updates and clearing, so only one of them reads or
     * replaces the lists at a time.
     */
    private val mutex = Mutex()
    /**
     * One worker thread with an unbounded queue, so runnables passed to runOnAlbumThread run one
     * after another in submission order.
     */
    private var executor: ExecutorService = ThreadPoolExecutor(
        1, 1, 0, TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(),
        AlbumThreadFactory()
    )

    /**
     * Creates a fresh single-thread executor when the current one has terminated, then queues the
     * runnable on it.
     */
    private fun runOnAlbumThread(runnable: Runnable) {
        if (executor.isTerminated) {
            executor = ThreadPoolExecutor(
                1, 1, 0, TimeUnit.MILLISECONDS,
                LinkedBlockingQueue(),
                AlbumThreadFactory()
            )
        }
        executor.execute(runnable)
    }

    /**
     * Prefers the last GPS fix, then the last network fix. With neither, or with no
     * LocationManager yet, it returns an empty Location whose coordinates are 0,0. Each call
     * queries the manager again.
     */
    @SuppressLint("MissingPermission")
    private fun getBestLocation(): Location {
        val lastKnownGPSLoc =
            if (locationManager != null) locationManager!!.getLastKnownLocation(
                LocationManager.GPS_PROVIDER
            ) else null
        val lastKnownNetworkLoc =
            if (locationManager != null) locationManager!!.getLastKnownLocation(
                LocationManager.NETWORK_PROVIDER
            ) else null
        val bestLocation = when {
            lastKnownGPSLoc != null -> {
                lastKnownGPSLoc
            }
            lastKnownNetworkLoc != null -> {
                lastKnownNetworkLoc
            }
            else -> {
                Location(LocationManager.GPS_PROVIDER)
            }
        }
        return bestLocation
    }

    /**
     * Expands a representative into every photo of its group, using the filter that matches the
     * current sortBy; with sortBy null the group is empty. For DISTANCE the group is each photo
     * whose rounded distance from the current location equals the representative's.
     */
    private fun getGroupPhotos(photo: Photo): ArrayList<Photo> {
        return when (sortBy) {
            SortBy.DATE -> {
                ArrayList(getPhotosOnDate(photo.date.toLong()))
            }
            SortBy.PROJECT -> {
                ArrayList(getPhotosInProject(photo.projectName))
            }
            SortBy.CITY -> {
                ArrayList(getPhotosInCity(photo.city))
            }
            SortBy.DISTANCE -> {
                ArrayList(
                    getPhotosNear(
                        photo.latitude.toDouble(),
                        photo.longitude.toDouble(),
                        getBestLocation()
                    )
                )
            }
            else -> {
                ArrayList()
            }
        }
    }

    /**
     * Flattens the groups into a header followed by that group's photos, then attaches upload
     * flags; changedPhotos is refreshed as a side effect.
     */
    private fun buildAlbumItems(context: Context): List<ItemAlbum> {
        val newList = ArrayList<ItemAlbum>()
        sortPhotos()
        for (photo in sortedPhotos) {
            val relatedPhotos = getGroupPhotos(photo)
            newList.add(ItemHeader(getHeaderTitle(photo, context)))
            for (item in relatedPhotos) {
                newList.add(ItemPhoto(item))
            }
        }
        return applyUploadStatus(newList)
    }

    /**
     * Replaces sortedPhotos with fresh representatives for the current sortBy and orders them.
     * With sortBy null the previous list is left untouched.
     */
    private fun sortPhotos() {
        when (sortBy) {
            SortBy.DATE -> {
                sortedPhotos = getDateGroups()
                if (sortedPhotos.size > 1) {
                    sortedPhotos.sortWith(DateComparator())
                }
            }
            SortBy.PROJECT -> {
                sortedPhotos = getProjectGroups()
                // Project and city names are ordered ignoring case, but grouping compares them
                // exactly, so "Berlin" and "berlin" sort next to each other yet still form two
                // groups.
                sortedPhotos.sortWith { a, b -> compareProjects(a, b) }
            }
            SortBy.CITY -> {
                sortedPhotos = getCityGroups()
                sortedPhotos.sortWith { a, b -> compareCities(a, b) }
            }
            SortBy.DISTANCE -> {
                // Grouping uses the location fetched here, while the comparator below asks for the
                // location again on every comparison.
                sortedPhotos = getNearbyPhotos(getBestLocation())
                sortedPhotos.sortWith { a, b -> compareDistance(a, b) }
            }
            null -> {}
        }
    }

    /**
     * Orders two photos by straight-line distance in metres from the current best location,
     * nearest first.
     */
    private fun compareDistance(a: Photo, b: Photo): Int {
        val bestLocation = getBestLocation()
        // distanceBetween writes the distance in metres into results[0]; further slots only
        // receive bearings.
        var results = FloatArray(5)
        Location.distanceBetween(
            bestLocation.latitude, bestLocation.longitude,
            a.latitude.toDouble(), a.longitude.toDouble(), results
        )
        val da = results[0]

        results = FloatArray(5)
        Location.distanceBetween(
            bestLocation.latitude, bestLocation.longitude,
            b.latitude.toDouble(), b.longitude.toDouble(), results
        )
        val db = results[0]

        return da.compareTo(db)
    }

    /**
     * Same grouping as buildAlbumItems but without headers or upload flags. It appends to the
     * caller's list and hands that list to the listener on the current thread.
     */
    private fun fillAlbumItems(
        albumItemsList: ArrayList<ItemPhoto>,
        listenerProfile: PhotoListListener
    ) {
        sortPhotos()
        for (photo in sortedPhotos) {
            val relatedPhotos: List<Photo> = getGroupPhotos(photo)
            for (item in relatedPhotos) {
                albumItemsList.add(
                    ItemPhoto(
                        item
                    )
                )
            }
        }
        listenerProfile.onPhotosLoaded(albumItemsList)
    }

    /**
     * Headers pass through unchanged; each ItemPhoto is rebuilt with upload flags, and any photo
     * with an upload error is collected into changedPhotos.
     */
    private fun applyUploadStatus(list: List<ItemAlbum>): List<ItemAlbum> {
        val result = mutableListOf<ItemAlbum>()
        // Cleared first, so changedPhotos reflects only the list being built now.
        changedPhotos.clear()
        for (albumItem in list) {
            if (albumItem is ItemPhoto) {
                val updatedItem = withUploadStatus(albumItem.photo)
                result.add(updatedItem)
                if (updatedItem.photo.originalPhotoUploadingError != UploadError.NONE ||
                    updatedItem.photo.stampedPhotoUploadingError != UploadError.NONE
                ) changedPhotos.add(updatedItem.photo)
            } else {
                result.add(albumItem)
            }
        }
        return result
    }

    /**
     * A side counts as not uploading when its cloud is NONE and it is not uploaded, or when a
     * cloud is set and it is uploaded. In every other state it is uploading only while its error
     * is NONE. For example, cloud set, not yet uploaded and error NONE gives uploading true; the
     * same state with an error gives false.
     */
    private fun withUploadStatus(photo: Photo): ItemPhoto {
        val item = ItemPhoto(photo)
        when {
            (CloudStorage.fromValue(
                item.photo.originalPhotoCloud
            ) == CloudStorage.NONE && !item.photo.isOriginalPhotoUploaded) || (CloudStorage.fromValue(
                item.photo.originalPhotoCloud
            ) != CloudStorage.NONE && item.photo.isOriginalPhotoUploaded)
            -> item.isOriginalPhotoUploading = false
            else -> item.isOriginalPhotoUploading =
                photo.originalPhotoUploadingError == UploadError.NONE
        }
        when {
            (CloudStorage.fromValue(
                item.photo.stampedPhotoCloud
            ) == CloudStorage.NONE && !item.photo.isStampedPhotoUploaded) || (CloudStorage.fromValue(
                item.photo.stampedPhotoCloud
            ) != CloudStorage.NONE && item.photo.isStampedPhotoUploaded)
            -> item.isStampedPhotoUploading = false
            else -> item.isStampedPhotoUploading =
                photo.stampedPhotoUploadingError == UploadError.NONE
        }
        return item
    }

    /**
     * Reads the sort mode, unit choice and LocationManager that sorting, grouping and header
     * titles rely on. It must run before any of them.
     */
    private fun loadPreferences(context: Context) {
        val sp = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE)
        // The stored int indexes SortBy by declaration order, so the default 3 selects DATE. Any
        // stored value outside 0..3 throws here.
        sortBy = SortBy.values()[sp.getInt("sortedBy", 3)]
        useMetricUnits = sp.getBoolean("btnUseMetricUnits", true)
        locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * onComplete fires at once, before the load has run. The database read, grouping and
     * onAlbumsAdded then happen on the IO dispatcher inside the mutex, so the listener is called
     * off the main thread.
     */
    fun loadAlbumItems(
        context: Context, lifecycleScope: LifecycleCoroutineScope,
        listener: AlbumListener?
    ) {
        listener?.onComplete()
        lifecycleScope.launch(Dispatchers.IO) {
            mutex.withLock {

                loadPreferences(context)
                val newList = ArrayList<ItemAlbum>()
                var relatedPhotos: List<Photo>

                try {
                    // allPhotos is replaced only if queryForAll returns. On SQLException the old
                    // list stays and no albums are delivered.
                    allPhotos = HelperFactory.getHelper().photoDao.queryForAll()
                    sortPhotos()
                    for (photo in sortedPhotos) {
                        relatedPhotos = getGroupPhotos(photo)
                        newList.add(ItemHeader(getHeaderTitle(photo, context)))
                        for (item in relatedPhotos) {
                            newList.add(ItemPhoto(item))
                        }
                    }
                    listener?.onAlbumsAdded(applyUploadStatus(newList))
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Uses the calendar day in the default time zone, so photos on the same date but different
     * times all match.
     */
    fun getPhotosOnDate(milliseconds: Long): ArrayList<Photo> {
        val dayPhotos = ArrayList<Photo>()

        Linq4j.asEnumerable(allPhotos)
            .where { photo: Photo -> isSameDay(milliseconds, photo) }
            .into(dayPhotos)
        return dayPhotos
    }

    /**
     * Keeps one photo per calendar day; these become the DATE headers.
     */
    fun getDateGroups(): ArrayList<Photo> {
        val datePhotos = ArrayList<Photo>()
        Linq4j.asEnumerable(allPhotos).distinct(SameDateEquality()).into(datePhotos)
        return datePhotos
    }


    /**
     * A null location yields an empty list, so no DISTANCE groups are built.
     */
    fun getNearbyPhotos(bestLocation: Location?): ArrayList<Photo> {

        val nearPhotos = ArrayList<Photo>()
        if (bestLocation == null) return nearPhotos

        Linq4j.asEnumerable(allPhotos)
            .distinct(DistanceEquality(bestLocation))
            .into(nearPhotos)
        return nearPhotos
    }

    fun getProjectGroups(): ArrayList<Photo> {

        val projectPhotos = ArrayList<Photo>()
        Linq4j.asEnumerable(allPhotos).distinct(ProjectEquality()).into(projectPhotos)
        return projectPhotos
    }

    fun getCityGroups(): ArrayList<Photo> {
        val cityPhotos = ArrayList<Photo>()
        Linq4j.asEnumerable(allPhotos).distinct(CityEquality()).into(cityPhotos)
        return cityPhotos
    }

    /**
     * Exact, case-sensitive match on the city field.
     */
    fun getPhotosInCity(city: String): ArrayList<Photo> {

        val cityPhotos = ArrayList<Photo>()
        Linq4j.asEnumerable(allPhotos)
            .where { photo: Photo ->
                matchesCity(
                    city,
                    photo
                )
            }
            .into(cityPhotos)
        return cityPhotos
    }

    /**
     * place_lat and place_lng come from the group's representative, and each photo joins when its
     * rounded distance from location equals the representative's.
     */
    fun getPhotosNear(place_lat: Double, place_lng: Double, location: Location?): ArrayList<Photo> {
        val groupPhotos = ArrayList<Photo>()
        if (location == null) return groupPhotos
        Linq4j.asEnumerable(allPhotos)
            .where { photo: Photo ->
                isWithinRange(
                    location,
                    place_lat,
                    place_lng,
                    photo
                )
            }
            .into(groupPhotos)
        return groupPhotos
    }

    /**
     * Exact match on projectName, so names differing only in case land in different groups.
     */
    fun getPhotosInProject(project: String): ArrayList<Photo> {

        val projectPhotos = ArrayList<Photo>()
        Linq4j.asEnumerable(allPhotos).where { photo: Photo ->
            matchesProject(
                project,
                photo
            )
        }
            .into(projectPhotos)
        return projectPhotos
    }

    /**
     * Builds the header text from the representative photo according to sortBy. An empty project
     * or city falls back to a localized placeholder, and sortBy null gives an empty string.
     */
    fun getHeaderTitle(photo: Photo, context: Context): String {
        val title: String = when (sortBy) {
            SortBy.DATE -> {
                val cal = Calendar.getInstance()
                cal.timeInMillis = photo.date.toLong()
                val sp = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE)
                // The locale is read from preferences on each call, defaulting to "en", and only
                // affects how the date is formatted.
                val locale = Locale(sp.getString("application_locale", "en")!!)
                Utils.formatDate(cal, locale)
            }
            SortBy.PROJECT -> {
                if (TextUtils.isEmpty(photo.projectName)) {
                    context.getString(R.string.unknown_project_name_string)
                } else photo.projectName
            }
            SortBy.CITY -> {
                if (TextUtils.isEmpty(photo.city)) {
                    context.getString(R.string.no_data)
                } else photo.city
            }
            SortBy.DISTANCE -> {
                val bestLocation = getBestLocation()
                val results = FloatArray(5)
                Location.distanceBetween(
                    bestLocation.latitude, bestLocation.longitude,
                    photo.latitude.toDouble(), photo.longitude.toDouble(), results
                )
                val d = results[0]
                // d is in metres; the formatters receive that raw value and useMetricUnits chooses
                // between them.
                val value = if (useMetricUnits) Utils.formatKilometers(d) else Utils.formatMiles(d)
                value
            }
            else -> {
                ""
            }
        }
        return title
    }

    /**
     * Returns false when selectedIds is null or empty.
     */
    fun hasSelection(): Boolean {
        return selectedIds?.size?.let {
            if (it > 0) true else false
        } ?: false
    }

    /**
     * Throws on null. It only shrinks allPhotos; groups change at the next sort or load.
     */
    fun removePhotos(photos: List<Photo>?) {
        allPhotos.removeAll(photos!!)
    }

    /**
     * Reuses the photos already in allPhotos without reading the database, regroups them under the
     * new mode, and delivers the result through onAlbumsRemoved from the IO dispatcher.
     */
    fun sortAlbumItems(
        context: Context,
        lifecycleScope: LifecycleCoroutineScope,
        _sortBy: SortBy?,
        listener: AlbumListener?
    ) {
        listener?.onComplete()
        lifecycleScope.launch(Dispatchers.IO) {
            mutex.withLock {
                sortBy = _sortBy
                val newList = ArrayList<ItemAlbum>()
                sortPhotos()
                var relatedPhotos: List<Photo>
                for (photo in sortedPhotos) {
                    relatedPhotos = getGroupPhotos(photo)
                    newList.add(
                        ItemHeader(
                            getHeaderTitle(
                                photo,
                                context
                            )
                        )
                    )
                    for (item in relatedPhotos) {
                        newList.add(
                            ItemPhoto(
                                item
                            )
                        )
                    }
                }
                listener?.onAlbumsRemoved(applyUploadStatus(newList))
            }
        }
    }

    /**
     * Builds a header-free photo list on the album thread and delivers it to listenerProfile from
     * that thread.
     */
    fun sortAlbumItemsAsync(_sortBy: SortBy?, listenerProfile: PhotoListListener) {
        listenerProfile?.let {
            val albumItemsList = ArrayList<ItemPhoto>()
            runOnAlbumThread(Runnable {
                // runBlocking lets this plain executor thread wait on the coroutine mutex, so the
                // work cannot overlap a load, sort or update running on the IO dispatcher.
                runBlocking {
                    mutex.withLock {
                        sortBy = _sortBy
                        fillAlbumItems(albumItemsList, listenerProfile)
                    }
                }
            })
        }
    }

    /**
     * Positions are taken from the list built before the stored photo is replaced. Every position
     * holding that photo's id then gets its own main-thread callback with freshly computed upload
     * flags.
     */
    fun updateUploadStatus(context: Context, photo: Photo, lifecycleScope: LifecycleCoroutineScope, listener: AlbumListener) {
        lifecycleScope.launch(Dispatchers.IO) {
            mutex.withLock {

                val albumItems = buildAlbumItems(context)
                for (i in allPhotos.indices) {
                    if (allPhotos[i].id == photo.id) {
                        allPhotos[i] = photo
                        break
                    }
                }
                for (i in albumItems.indices) {
                    if (albumItems[i] !is ItemPhoto) continue
                    if ((albumItems[i] as ItemPhoto).photo.id != photo.id) continue
                    val finalI = i
                    // Posting to the main Looper makes onAlbumUpdated run on the UI thread;
                    // withUploadStatus is evaluated there when the post runs.
                    Handler(Looper.getMainLooper()).post {
                        listener.onAlbumUpdated(withUploadStatus(photo), finalI)
                    }
                }
            }
        }
    }

    /**
     * Empties every shared list under the mutex, so it waits for any running load or sort to
     * finish first.
     */
    fun clearList(lifecycleScope: LifecycleCoroutineScope) {
        lifecycleScope.launch(Dispatchers.IO) {
            mutex.withLock {
                changedPhotos.clear()
                allPhotos.clear()
                sortedPhotos.clear()
            }
        }
    }

    /**
     * Does nothing when no selection set has been assigned.
     */
    fun clearSelection() {
        selectedIds?.clear()
    }

    /**
     * Names album threads, gives them maximum priority and logs any uncaught exception under TAG.
     */
    private inner class AlbumThreadFactory : ThreadFactory {
        override fun newThread(runnable: Runnable): Thread {
            val thread = Thread(runnable)
            thread.name = "VeltazoAlbumThread"
            thread.priority = Thread.MAX_PRIORITY
            // Only the thread name and exception message are logged; the stack trace is not.
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler {
                    t: Thread?, e: Throwable ->
                logUncaughtError(t!!, e)
            }
            return thread
        }

        private fun logUncaughtError(th: Thread, ex: Throwable) {
            Log.e(TAG, th.name + " Error: " + ex.message)
        }
    }

    /**
     * Sorts by descending date, so later dates come first.
     */
    class DateComparator : Comparator<Photo> {
        override fun compare(o1: Photo, o2: Photo): Int {
            return compareValues(o2.date, o1.date)
        }
    }

    /**
     * Two photos are equal when their distances from location, rounded to one decimal kilometre,
     * match.
     */
    private class DistanceEquality(val location: Location) : EqualityComparer<Photo> {
        override fun equal(o1: Photo, o2: Photo): Boolean {
            var results = FloatArray(5)
            Location.distanceBetween(
                location.latitude, location.longitude,
                o1.latitude.toDouble(), o1.longitude.toDouble(), results
            )
            var min = results[0]
            // For example, 1234 m becomes 12.34, rounds to 12 and gives 1.2, while 1260 m becomes
            // 12.6, rounds to 13 and gives 1.3. Those two photos therefore fall into different
            // groups.
            min = Math.round(min / 100f) / 10f
            results = FloatArray(5)
            Location.distanceBetween(
                location.latitude, location.longitude,
                o2.latitude.toDouble(), o2.longitude.toDouble(), results
            )
            val max = results[0]
            return min == Math.round(max / 100f) / 10f
        }

        /**
         * Every photo hashes to the same value, so distinct relies entirely on equal() to decide
         * grouping.
         */
        override fun hashCode(o: Photo): Int {
            return 0
        }
    }

    /**
     * Declaration order fixes the int stored under "sortedBy": PROJECT 0, CITY 1, DISTANCE 2, DATE
     * 3.
     */
    enum class SortBy {
        PROJECT, CITY, DISTANCE, DATE
    }

    /**
     * Same calendar year, month and day in the default time zone; like the other comparers it
     * returns a constant hash.
     */
    private class SameDateEquality : EqualityComparer<Photo> {
        override fun equal(o1: Photo, o2: Photo): Boolean {
            val cal1 = Calendar.getInstance()
            cal1.timeInMillis = o1.date.toLong()
            val cal2 = Calendar.getInstance()
            cal2.timeInMillis = o2.date.toLong()
            return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] &&
                    cal1[Calendar.MONTH] == cal2[Calendar.MONTH] &&
                    cal1[Calendar.DAY_OF_MONTH] == cal2[Calendar.DAY_OF_MONTH]
        }

        override fun hashCode(o: Photo): Int {
            return 0
        }
    }

    private class ProjectEquality : EqualityComparer<Photo> {
        override fun equal(o1: Photo, o2: Photo): Boolean {
            // A photo with a null project name is never equal to another, so each such photo
            // becomes its own group.
            return if (o1.projectName == null) false else o1.projectName == o2.projectName
        }

        override fun hashCode(o: Photo): Int {
            return 0
        }
    }

    private class CityEquality : EqualityComparer<Photo> {
        override fun equal(o1: Photo, o2: Photo): Boolean {
            // Exact comparison, so a null city only equals another null city.
            return o1.city == o2.city
        }

        override fun hashCode(o: Photo): Int {
            return 0
        }
    }

    companion object {

        /**
         * Used as the log tag for errors raised on album threads.
         */
        private val TAG = SingletonSortedList::class.java.simpleName
        @Volatile
        private var instance: SingletonSortedList? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside the lock stops two threads from both creating one.
         */
        fun getInstance(): SingletonSortedList {
            return instance ?: synchronized(this) {
                instance ?: SingletonSortedList().also { instance = it }
            }
        }

        /**
         * Case-sensitive equality, matching the grouping done by CityEquality.
         */
        private fun matchesCity(city: String, photo: Photo): Boolean {
            return photo.city == city
        }

        // Same distance from the location, rounded to tenths of a kilometre
        private fun isWithinRange(
            location: Location, place_lat: Double,
            place_lng: Double, photo: Photo
        ): Boolean {
            var results = FloatArray(5)
            Location.distanceBetween(
                location.latitude, location.longitude,
                photo.latitude.toDouble(), photo.longitude.toDouble(), results
            )
            // For example, a photo at 2049 m gives 20.49, rounds to 20 and yields 2.0, and a place
            // at 1950 m gives 19.5, rounds to 20 and also yields 2.0, so the two count as in
            // range.
            val low = Math.round(results[0] / 100f) / 10f
            results = FloatArray(5)
            Location.distanceBetween(
                location.latitude, location.longitude,
                place_lat, place_lng, results
            )
            val step = Math.round(results[0] / 100f) / 10f
            return low == step
        }

        /**
         * Compares calendar fields rather than elapsed time, so 23:59 and 00:01 on consecutive
         * days do not match.
         */
        private fun isSameDay(millis: Long, photo: Photo): Boolean {
            val cal1 = Calendar.getInstance()
            cal1.timeInMillis = photo.date.toLong()
            val today = Calendar.getInstance()
            today.timeInMillis = millis
            return cal1[Calendar.YEAR] == today[Calendar.YEAR] &&
                    cal1[Calendar.MONTH] == today[Calendar.MONTH] &&
                    cal1[Calendar.DAY_OF_MONTH] == today[Calendar.DAY_OF_MONTH]
        }

        private fun matchesProject(project: String, photo: Photo): Boolean {
            return photo.projectName == project
        }

        /**
         * Case-insensitive ordering of project names, used only for sorting the groups.
         */
        private fun compareProjects(a: Photo, b: Photo): Int {
            return a.projectName.compareTo(
                b.projectName,
                true
            )
        }

        /**
         * Case-insensitive ordering of city names, used only for sorting the groups.
         */
        private fun compareCities(a: Photo, b: Photo): Int {
            return a.city.compareTo(
                b.city,
                true
            )
        }
    }
}
