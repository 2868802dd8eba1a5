/*
 * Wraps a Microsoft Graph client to browse OneDrive folders, list followed sites and joined teams,
 * and create folders. A single shared provider is built in the companion after sign-in, and
 * callers that ask while sign-in is running are queued and handed the same instance. Browsing
 * state is the `path` string, which `loadChildren` overwrites on each navigation and which folder
 * creation and path display then read. Graph listings come back as Rx Singles delivered on the
 * main thread, while folder creation runs on a one-thread executor and reports through callbacks
 * posted to the main looper.
 */
package app.onedrive

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import androidx.activity.ComponentActivity
import app.cloud.CloudFile
import app.onedrive.OneDriveProvider.DriveType.GROUPS
import app.onedrive.OneDriveProvider.DriveType.PERSONAL
import app.onedrive.OneDriveProvider.DriveType.SITES
import com.microsoft.graph.models.extensions.DriveItem
import com.microsoft.graph.models.extensions.Folder
import com.microsoft.graph.models.extensions.IGraphServiceClient
import com.microsoft.graph.models.extensions.Site
import com.microsoft.graph.models.extensions.Team
import com.microsoft.graph.requests.extensions.IDriveItemCollectionPage
import com.veltazo.cloud.CloudStorage
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class OneDriveProvider(
  client: IGraphServiceClient,
  context: Context
): DriveRepository(client, context) {

  enum class DriveType {

    GROUPS, SITES, PERSONAL;

    companion object {

      /**
       * Maps 0, 1 and 2 to GROUPS, SITES and PERSONAL; null or any other number gives null.
       */
      fun fromCode(integer: Int?): DriveType? = when(integer) {

        0 -> GROUPS
        1 -> SITES
        2 -> PERSONAL
        else -> null
      }
    }
  }

  class SimpleDrive(val id: String, val name: String,
    val driveType: DriveType): Parcelable {

    override fun describeContents(): Int {
      return 0
    }

    override fun equals(other: Any?): Boolean {
      if(this === other) {
        return true
      }

      if(other !is SimpleDrive) {
        return false
      }

      if(id != other.id) {
        return false
      }

      if(name != other.name) {
        return false
      }

      return driveType == other.driveType
    }

    override fun hashCode(): Int {
      var result = id.hashCode()
      result = 31 * result + name.hashCode()
      result = 31 * result + driveType.hashCode()
      return result
    }

    override fun toString(): String = "SimpleDrive(id=$id, name=$name, " +
      "driveType=$driveType)"

    /**
     * Writes id, name and the enum's name in that order; `createFromParcel` reads them back in the
     * same order, so the two must change together.
     */
    override fun writeToParcel(out: Parcel, i: Int) {
      out.writeString(id)
      out.writeString(name)
      out.writeString(driveType.name)
    }

    companion object {

      /**
       * Blank id and name with PERSONAL type, for use where a drive is required but none is
       * chosen.
       */
      fun emptyDrive(): SimpleDrive = SimpleDrive("", "", PERSONAL)

      @JvmField
      val CREATOR = object: Parcelable.Creator<SimpleDrive> {

        override fun createFromParcel(parcel: Parcel) = SimpleDrive(parcel.readString()!!,
          parcel.readString()!!, DriveType.valueOf(parcel.readString()!!))

        override fun newArray(i: Int): Array<SimpleDrive?> {
          return arrayOfNulls(i)
        }
      }
    }
  }

  var path = ""
    private set
  /**
   * Core size 0, at most one thread and an unbounded queue: submitted tasks run one at a time in
   * submission order, and the thread is dropped as soon as the queue empties.
   */
  private val executor = ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS,
    LinkedBlockingQueue())

  private fun runInBackground(runnable: Runnable) {
    executor.execute(runnable)
  }

  private fun teamToDrive(team: Team): SimpleDrive {
    return SimpleDrive(team.id?: "", team.displayName?: "", GROUPS)
  }

  private fun siteToDrive(site: Site): SimpleDrive {
    return SimpleDrive(site.id?: "", site.displayName?: "", SITES)
  }

  private fun sitesToDrives(list: List<Site>): List<SimpleDrive> {
    return list.map {
      siteToDrive(it)
    }
  }

  private fun teamsToDrives(list: List<Team>): List<SimpleDrive> {
    return list.map {
      teamToDrive(it)
    }
  }

  /**
   * Fetches sites and teams in parallel on io threads, adds an always-empty PERSONAL entry, and
   * emits a map keyed by type on the main thread; a failure in either fetch fails the whole
   * Single.
   */
  fun loadDrives(): Single<Map<DriveType, List<SimpleDrive>>> {
    return Single.zip(getDrives(SITES).subscribeOn(Schedulers.io()).map { SITES to it },
        getDrives(GROUPS).subscribeOn(Schedulers.io()).map { GROUPS to it },
        Single.create<Pair<DriveType, List<SimpleDrive>>> { it.onSuccess(PERSONAL to emptyList()) }.subscribeOn(Schedulers.io()),
        { sites, groups, personalDrives -> mapOf(sites, groups, personalDrives) }).
      observeOn(AndroidSchedulers.mainThread())
  }

  /**
   * Loads the parent of `path` rather than `path` itself, for example "a/b/c" loads "a/b" and "a"
   * loads the root; because `loadChildren` runs, `path` then points at that parent. Returns null
   * when already at the root.
   */
  fun loadCurrentFolder(): Single<IDriveItemCollectionPage>? {
    return if(path.isNotBlank()) {
      // Parent of the current path; an empty parent means the root
      val id = path.substringBeforeLast("/", "")

      if(id.isNotBlank()) {
          loadChildren(path = id)
      } else {
        loadRoot()
      }
    } else {
      null
    }
  }

  /**
   * Reloads the listing of the folder `path` currently names, without moving.
   */
  fun loadCurrentPath(): Single<IDriveItemCollectionPage> {
    return loadChildren(path)
  }

   /**
    * Only the first page of each Graph collection is converted. PERSONAL throws at call time
    * instead of returning a failing Single.
    */
   fun getDrives(driveType: DriveType): Single<List<SimpleDrive>> {
     return when(driveType) {

       GROUPS -> client.me().joinedTeams().buildRequest().toTeamsSingle().
         map { teamsToDrives(it.currentPage) }
       SITES -> client.me().followedSites().buildRequest().toSitesSingle().
         map { sitesToDrives(it.currentPage) }
       PERSONAL -> throw IllegalArgumentException("There no drives in PERSONAL drive type!")
     }
  }

  fun loadChildren(path: String): Single<IDriveItemCollectionPage> {
    // The opened folder is recorded at once, as Dropbox does, so a folder created while its
    // listing loads lands in it.
    this.path = path
    return service.getItem(path, isPersonal()).children().buildRequest().toDriveItemsSingle().
      subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
  }

  /**
   * For root name "Docs" and path "a/b" this gives "/Docs/a/b"; a blank root name is shown as
   * "MyFiles", and an empty path leaves a trailing slash.
   */
  fun getDisplayPath(): String {
    val rootName = service.loadDrive(isPersonal()).name
    return "/${if(rootName.isBlank()) "MyFiles" else rootName}/$path"
  }

  fun loadRoot(): Single<IDriveItemCollectionPage> {
    return loadChildren(path = "")
  }

  fun restoreDrive() {
    service.cachedDrive?.let {
      updateDrive(it)
    }
  }

  /**
   * The request is built and posted on the serial executor, so it blocks only that thread; the new
   * item carries a Folder facet, which marks it as a folder rather than a file.
   */
  fun createSubFolder(folderName: String, fileName: String, onSuccess: () -> Unit,
    onError: () -> Unit) {
    runInBackground(Runnable {
      try {
        val request = service.getItem(folderName, isPersonal()).children().buildRequest()
        val allocation = DriveItem()
        allocation.name = fileName
        allocation.folder = Folder()
        request.post(allocation)

        Handler(Looper.getMainLooper()).post {
          onSuccess()
        }
      }
      catch(_: Exception) {
        // onError, like onSuccess, is posted to the main looper.
        Handler(Looper.getMainLooper()).post {
          onError()
        }
      }
    })
  }

  /**
   * Creates the folder inside whatever `path` holds when this is called.
   */
  fun createFolder(name: String, onSuccess: () -> Unit, onError: () -> Unit) =
    createSubFolder(path, name, onSuccess, onError)

  companion object {

    @Volatile
    private var instance: OneDriveProvider? = null
    // Set while a sign-in is running, so concurrent requests join the queue instead of starting
    // another sign-in.
    private val initializing = AtomicBoolean(false)
    private val onCreatedListeners = Collections.synchronizedList(LinkedList<
      (OneDriveProvider) -> Unit>())

    // Leaves `initializing` untouched, so a sign-in already running will still set a new instance
    // when it succeeds.
    fun reset() {
      instance = null
      onCreatedListeners.clear()
    }

    private fun initialize(allowInteractive: Boolean, activity: ComponentActivity,
      onCreated: (OneDriveProvider) -> Unit,
      onError: ((Exception) -> Unit)?, onComplete: (() -> Unit)?) {
      // Only the caller that flips the flag from false to true starts sign-in; every caller, this
      // one included, is queued below.
      if(initializing.compareAndSet(false, true)) {
        OneDriveAuth.signIn(allowInteractive, activity, { client ->
          synchronized(OneDriveProvider::class.java) {
            instance = OneDriveProvider(client, activity.applicationContext)

            for(listener in onCreatedListeners) {
              listener(instance!!)
            }

            onCreatedListeners.clear()
            initializing.set(false)
          }
        }, {
          // On failure the queued listeners are dropped without being called, and only this
          // caller's error handler runs.
          initializing.set(false)
          onCreatedListeners.clear()
          onError?.invoke(it)
        }, {
          initializing.set(false)
          onCreatedListeners.clear()
          onComplete?.invoke()
        })
      }

      onCreatedListeners.add(onCreated)
    }

    private fun getItemType(item: DriveItem): CloudFile.FileKind {
      // The folder facet is checked first, so an item with both facets counts as a folder.
      return if(item.folder != null) {
        CloudFile.FileKind.FOLDER
      } else if(item.image != null) {
        CloudFile.FileKind.IMAGE
      } else {
        CloudFile.FileKind.FILE
      }
    }

    // Calls back at once when an instance exists, joins the queue while sign-in runs, and
    // otherwise starts sign-in.
    fun getOrInitialize(allowInteractive: Boolean, activity: ComponentActivity,
      onSuccess: (OneDriveProvider) -> Unit,
      onError: ((Exception) -> Unit)?, onComplete: (() -> Unit)? = null) {
      if(instance != null) {
        onSuccess(instance!!)
      } else if(initializing.get()) {
        onCreatedListeners.add(onSuccess)
      } else {
        initialize(allowInteractive, activity, onSuccess, onError, onComplete)
      }
    }

    private fun toCloudFile(item: DriveItem): CloudFile {
      val result = CloudFile(CloudStorage.ONE_DRIVE, item.name, getItemType(item))
      // The parent path may be null when the item has no parent reference.
      result.path = item.parentReference?.path
      result.name = item.name
      return result
    }

    // Drops everything up to the first colon and the slash after it: parent "/drive/root:/a/b"
    // with name "x.jpg" gives "a/b/x.jpg", and parent "/drive/root:" gives just "x.jpg".
    fun CloudFile.toPathString(): String {
      val file = this
      return StringBuilder().apply {
        file.path.substringAfter(":").let {
          if(it.isBlank()) {
            append(file.name)
          } else {
            append("${it.substring(1)}/${file.name}")
          }
        }
      }.toString()
    }

    fun toFileNames(driveItemsList: List<DriveItem>): List<String> {
      // Sorts newest first by creation time, then keeps only images and plain files and returns
      // their names.
      return driveItemsList.sortedByDescending {
        it.createdDateTime
      }.map {
        toCloudFile(it)
      }.filter {
        it.kind == CloudFile.FileKind.IMAGE || it.kind == CloudFile.FileKind.FILE
      }.map {
        it.name
      }
    }

    fun toFolders(driveItemsList: List<DriveItem>): List<CloudFile> {
      // Same newest-first ordering as `toFileNames`, but keeps only folders and returns them as
      // CloudFile objects.
      return driveItemsList.sortedByDescending {
        it.createdDateTime
      }.map {
        toCloudFile(it)
      }.filter {
        it.kind == CloudFile.FileKind.FOLDER
      }
    }
  }
}
