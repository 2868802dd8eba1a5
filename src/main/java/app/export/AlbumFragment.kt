/*
 * Shows the photo library as a grid of albums and photos, lets the user enter a selection mode,
 * and runs actions on the selected photos: delete, edit, mapping, save to album, email, share and
 * export. Album data comes from the SingletonSortedList instance, which loads, sorts and updates
 * items and answers through AlbumListener callbacks that post back to the main thread and fill
 * AlbumAdapter. Selection state is split between the adapter, the selectionMode flag and the
 * singleton's refreshing flag and selectedIds, which together let a selection survive onPause,
 * onResume and reloads. Exports go through a PhotoExporter created per action, sometimes via a
 * PhotoExportFragment, and end in a chooser whose result in onActivityResult closes the share
 * sheet, dismisses progress, unlocks orientation and interrupts the exporter. An upload broadcast
 * receiver, registered in onViewCreated and unregistered in onDestroy, refreshes the upload status
 * of single items.
 */
package app.export

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

import common.hide

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltazo.R
import com.veltazo.activity.PhotoProfileActivity
import com.veltazo.camera.CameraActivity
import com.veltazo.model.ItemAlbum
import com.veltazo.model.ItemPhoto
import com.veltazo.model.Photo
import com.veltazo.ui.mapping.MappingActivity
import com.veltazo.util.AlbumListener
import com.veltazo.util.BackPressHandler
import com.veltazo.util.LocationPermissionHelper
import com.veltazo.util.Utils
import com.veltazo.util.NetworkUtils
import com.veltazo.util.PhotoExporter
import com.veltazo.util.SingletonSortedList
import com.veltazo.widget.ShareBottomSheet

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult

import app.adapters.AlbumAdapter
import app.databinding.AlbumFragmentBinding
import app.photo.BatchListener
import app.photo.PhotoHelper
import app.upload.UploadError
import app.upload.UploadManager
import com.veltazo.db.HelperFactory

import billing.BillingManager

import java.sql.SQLException
import java.text.DecimalFormat

/**
 * Implements the share sheet listener, back press handling and both album callback interfaces, so
 * the singleton, the adapter and the sheet all call back into this one instance.
 */
class AlbumFragment : Fragment(), ShareBottomSheet.ShareListener, BackPressHandler, AlbumAdapter.AlbumListener,
    AlbumListener {

    /**
     * These are result codes, not request codes: onActivityResult compares them with resultCode,
     * so the screen that returns decides which branch runs.
     */
    private val EXPORT_FRAGMENT_CLOSED = 3752
    private val PHOTO_PROFILE_RESULT_CODE = 4269

    /**
     * True while the select bar is shown. It is flipped by toggleSelectionMode and after a
     * successful delete, forced to false in onResume, and set to true again in populateAlbums when
     * the singleton's refreshing flag is set.
     */
    private var selectionMode = false
    private var albumAdapter: AlbumAdapter? =null
    private var deleteDialog: AlertDialog? =null

    private val MY_SHARED_PREF = "MY_SHARED_PREF"
    private val EXTRA_SELECTED_PHOTOS_KEY = "extra_selected_photos_key"
    private val PHOTO_ID_UPLOADED_KEY = "photo_id_uploaded_key"
    private val PHOTO_ID_UPLOADING_KEY = "photo_id_uploading_key"

    /**
     * CAMERA_BUTTON_IS_PRESSED is another result code read in onActivityResult. The codes below it
     * are request codes handed to startActivityForResult; onActivityResult never branches on
     * requestCode, so all of them get the same cleanup.
     */
    private val CAMERA_BUTTON_IS_PRESSED = 2385
    private val EMAIL_SHARE_REQUEST_CODE = 2222
    private val MAPS_EXPORT_REQUEST_CODE = 3333
    private val EXPORT_REQUEST_CODE = 4444
    private val SHARE_REQUEST_CODE = 5555
    private val PHOTO_SHARE_REQUEST_CODE = 6666

    private var binding: AlbumFragmentBinding? =null
    /**
     * Throws if read before onCreateView sets binding; the code in this class never sets it back
     * to null.
     */
    private val viewBinding: AlbumFragmentBinding
        get() = binding!!
    /**
     * Shadows Fragment.getContext inside this class: every plain use of context reads this field,
     * which is set in onAttach and never cleared. withContext checks getContext and isAdded
     * instead.
     */
    private var context: Context? =null
    private var uploadReceiver: BroadcastReceiver? =null
    private var progressDialog: ProgressDialog? =null
    /**
     * Replaced with a fresh instance by each email, photo and export action. interrupt is called
     * on it after any activity result and on export errors.
     */
    private var exporter: PhotoExporter? =null
    private var prefs: SharedPreferences? =null
    private var compressionSheet : BottomSheetDialog?= null
    /**
     * Snapshot of the adapter's selection, taken when an email or export starts. openAlbumExport,
     * the zip export and the email intents built later read this list, so a selection change after
     * the action started does not alter what is sent.
     */
    private val selectedPhotos: MutableList<Photo> = mutableListOf()
    private lateinit var editManager: WatermarkEditHelper
    /**
     * Guards onPhotoClicked against opening the profile screen twice; it is reset only by the
     * EXPORT_FRAGMENT_CLOSED and PHOTO_PROFILE_RESULT_CODE results.
     */
    private var profileOpening = false

    /**
     * Compared with the mapping screen's result code and never used as a request code. Only that
     * result code makes mappingLauncher apply the returned selection.
     */
    private val EDIT_REQUEST_CODE = 7532

    /**
     * Registered as a property initializer because activity result launchers must be registered
     * before the fragment reaches the created state. Only the select bar's mapping button uses it;
     * onGroupSelected starts the same activity without it, so that result is ignored.
     */
    private val mappingLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == EDIT_REQUEST_CODE) {
            val intent = result.data ?: return@registerForActivityResult
            val selectedPhotos  = intent.getParcelableArrayListExtra<Photo>(EXTRA_SELECTED_PHOTOS_KEY)
            albumAdapter?.setSelectedPhotos(selectedPhotos)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // prefs is later read in onCreateView with a non-null assertion, which relies on onCreate
        // running first. unlockOrientation then clears any orientation lock that an unfinished
        // export left on the host activity.
        prefs = requireContext().getSharedPreferences(MY_SHARED_PREF, Context.MODE_PRIVATE)
        unlockOrientation()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = AlbumFragmentBinding.inflate(inflater, container, false)
        // The sheet delivers email, photo, export, save and edit clicks to this fragment through
        // ShareListener.
        viewBinding.shareBottomSheet.setListener(this)

        updateToolbarState()

        // All four sort buttons share one listener, which branches on the view id.
        viewBinding.bar.albumSortProjectButton.setOnClickListener(sortClickListener)
        viewBinding.bar.albumSortDistanceButton.setOnClickListener(sortClickListener)
        viewBinding.bar.albumSortCityButton.setOnClickListener(sortClickListener)
        viewBinding.bar.albumSortDateButton.setOnClickListener(sortClickListener)

        viewBinding.select.setOnClickListener {
            toggleSelectionMode()
        }

        // The stored int is a SortBy ordinal written by saveSortOrder, with 3 as the default when
        // nothing is saved. Reordering the enum changes which sort a saved value selects, and a
        // value outside its range makes the index throw. Only the saved button gets its white icon
        // here; the others keep their layout icons.
        val sortBy = SingletonSortedList.SortBy.values()[prefs!!.getInt("sortedBy", 3)]
        when (sortBy) {
            SingletonSortedList.SortBy.DATE -> viewBinding.bar.albumSortDateButton.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_date_range_white_36dp)
            )
            SingletonSortedList.SortBy.DISTANCE -> viewBinding.bar.albumSortDistanceButton.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_directions_white_36dp)
            )
            SingletonSortedList.SortBy.CITY -> viewBinding.bar.albumSortCityButton.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_room_white_36dp)
            )
            SingletonSortedList.SortBy.PROJECT -> viewBinding.bar.albumSortProjectButton.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_folder_open_white_36dp)
            )
            else -> {}
        }

        // When the view is recreated while selectionMode is still true, the title is rebuilt from
        // the adapter's checked count instead of showing the library title.
        if (!selectionMode) {
            viewBinding.title.text = getString(R.string.photo_library)
        } else {
            albumAdapter?.let { onSelectionCountChanged(it.getCheckedCount()) }
        }

        viewBinding.bar.btnBackCamera.setOnClickListener {
            requireActivity().onBackPressed()
        }

        // getSelectedPhotos returns null only when there is no adapter, so an empty selection
        // still reaches requestEdit. editManager is the lateinit set in onViewCreated, which runs
        // before the user can tap.
        viewBinding.selectBar.editButton.setOnClickListener {
            val photos = albumAdapter?.getSelectedPhotos()
            if (photos != null) {
                editManager.requestEdit(
                    photos,
                    onNoAccess = { startBilling() },
                    onAccessGranted = { openPhotoFragment() }
                )
            } else {
                showToast(getString(R.string.select_at_least_one_photo))
            }
        }

        viewBinding.selectBar.shareButton.setOnClickListener {
            // withSelectedPhotos only ensures that an adapter exists; the checked-photo test here
            // is what stops an empty share.
            withSelectedPhotos { adapter ->
                if (!adapter.hasCheckedPhotos()) {
                    showToast(getString(R.string.select_at_least_one_photo))
                } else {
                    viewBinding.shareBottomSheet.setCountOfSelectedPhotos(adapter.getSelectedPhotos().size)
                    viewBinding.shareBottomSheet.setSharePhotoItemVisible(true)
                    viewBinding.shareBottomSheet.showSheet()
                }
            }
        }

        viewBinding.selectBar.deleteButton.setOnClickListener {
            // The positive button runs togglePhotoFlag. The negative button dismisses through the
            // deleteDialog field, which holds the dialog built here.
            if (albumAdapter != null && albumAdapter!!.hasCheckedPhotos()) {
                val builder1: AlertDialog.Builder = AlertDialog.Builder(context)
                builder1.setTitle(context!!.getResources().getString(R.string.text_delete_photo))
                builder1.setNegativeButton(
                    context!!.getResources()
                        .getString(R.string.cancel),
                    DialogInterface.OnClickListener { dialog, id -> deleteDialog!!.dismiss() })
                builder1.setPositiveButton(
                    context!!.getResources()
                        .getString(R.string.delete),
                    DialogInterface.OnClickListener { dialog, id -> togglePhotoFlag() })
                deleteDialog = builder1.create()
                deleteDialog?.show()
            }
            else {
                showToast(getString(R.string.select_at_least_one_photo))
            }
        }

        viewBinding.selectBar.mappingButton.setOnClickListener{
            // Without access the industry pack dialog is shown instead; updateToolbarState has
            // already tinted this button as disabled.
            if (!Utils.hasAccess(activity)) {
                showIndustryPackDialog(
                    resources.getString(R.string.dialog_pack_track_feature_message)
                )
            }
            else {
                // The selected photos travel as a parcelable list under EXTRA_SELECTED_PHOTOS_KEY,
                // the same key mappingLauncher reads the returned selection from.
                val intent = Intent(context, MappingActivity::class.java).apply {
                    val photos = albumAdapter!!.getSelectedPhotos()
                    putParcelableArrayListExtra(EXTRA_SELECTED_PHOTOS_KEY, ArrayList(photos))
                }
                mappingLauncher.launch(intent)
            }
        }

        viewBinding.bar.btnCloudReupload.setOnClickListener {
            showReuploadDialog()
        }

        return viewBinding.root
    }

    /**
     * Deletes the selected photos through Utils.deletePhotos and updates the UI only when its
     * callback reports success. The delete button sits on the select bar, which is visible only in
     * selection mode, so flipping selectionMode normally leaves that mode. refreshing is set to
     * match and the stored selection is cleared, which keeps the next reload from restoring
     * removed items.
     */
    private fun togglePhotoFlag() {
        withSelectedPhotos { adapter ->
            val selected = adapter.getSelectedPhotos()

            Utils.deletePhotos(context, selected) { deleted ->
                if (deleted) {
                    selectionMode = !selectionMode
                    updateSelectionUi()
                    albumAdapter!!.deleteSelected()

                    val singleton = SingletonSortedList.getInstance()
                    singleton.refreshing = selectionMode
                    if (!selectionMode) {
                        singleton.clearSelection()
                    }
                }
            }
        }
    }

    /**
     * Each branch first shows the progress overlay. onAlbumsAdded or onAlbumsRemoved hides it when
     * the singleton reports the sorted items, so a branch that starts no sort must hide it itself.
     */
    private val sortClickListener = View.OnClickListener {view ->
        viewBinding.progressBarAlbum.visibility = View.VISIBLE
        viewBinding.progressBarBackground.visibility = View.VISIBLE

        when (view.id) {

            // Every sort that starts resets all four icons to green, marks the tapped button
            // white, sorts through the singleton with this fragment as listener, and stores the
            // ordinal for the next onCreateView.
            R.id.album_sort_project_btn -> {
                updateSortIcons()
                (view as ImageButton).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_folder_open_white_36dp
                    )
                )
                SingletonSortedList.getInstance().sortAlbumItems(requireContext(), lifecycleScope, SingletonSortedList.SortBy.PROJECT, this)
                saveSortOrder("sortedBy", SingletonSortedList.SortBy.PROJECT.ordinal)
            }

            R.id.album_sort_distance_btn -> {
                // Without location permission no sort starts, so no callback will hide the
                // overlay. It is hidden here, and the icons and the saved order stay as they were.
                if (LocationPermissionHelper.hasLocationPermission(requireContext())) {
                    updateSortIcons()
                    (view as ImageButton).setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_directions_white_36dp
                        )
                    )
                    SingletonSortedList.getInstance().sortAlbumItems(requireContext(), lifecycleScope, SingletonSortedList.SortBy.DISTANCE, this)
                    saveSortOrder("sortedBy", SingletonSortedList.SortBy.DISTANCE.ordinal)
                } else {
                    viewBinding.progressBarAlbum.hide()
                    viewBinding.progressBarBackground.hide()
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.location_permission_not_available),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            R.id.album_sort_city_btn -> {
                updateSortIcons()
                (view as ImageButton).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_room_white_36dp
                    )
                )
                SingletonSortedList.getInstance().sortAlbumItems(requireContext(), lifecycleScope, SingletonSortedList.SortBy.CITY, this)
                saveSortOrder("sortedBy", SingletonSortedList.SortBy.CITY.ordinal)
            }

            R.id.album_sort_date_btn -> {
                updateSortIcons()
                (view as ImageButton).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_date_range_white_36dp
                    )
                )
                SingletonSortedList.getInstance().sortAlbumItems(requireContext(), lifecycleScope, SingletonSortedList.SortBy.DATE, this)
                saveSortOrder("sortedBy", SingletonSortedList.SortBy.DATE.ordinal)
            }
        }
    }

    /**
     * Puts all four sort buttons back to their green icons; the caller then sets the chosen one to
     * white. Does nothing when the fragment is not attached.
     */
    private fun updateSortIcons() {
        withContext { ctx ->
            viewBinding.bar.albumSortProjectButton.setImageDrawable(
                ContextCompat.getDrawable(
                    ctx,
                    R.drawable.ic_folder_open_green
                )
            )
            viewBinding.bar.albumSortCityButton.setImageDrawable(
                ContextCompat.getDrawable(
                    ctx,
                    R.drawable.ic_room_green
                )
            )
            viewBinding.bar.albumSortDateButton.setImageDrawable(
                ContextCompat.getDrawable(
                    ctx,
                    R.drawable.ic_date_range_green
                )
            )
            viewBinding.bar.albumSortDistanceButton.setImageDrawable(
                ContextCompat.getDrawable(
                    ctx,
                    R.drawable.ic_directions_green
                )
            )
        }
    }

    /**
     * Hands the selection to the host activity, which must implement PhotoListSource or the cast
     * throws. It then swaps in OverlayEditFragment on the back stack, so pressing back returns to
     * this album.
     */
    private fun openPhotoFragment() {
        withSelectedPhotos { adapter ->
            (requireActivity() as PhotoListSource)
                .photos = adapter.getSelectedPhotos()

            fragmentManager
            requireFragmentManager().beginTransaction()
                .replace(R.id.container, OverlayEditFragment())
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * The singleton answers through onAlbumsAdded, with this fragment as listener.
     */
    private fun loadAlbums() {
        SingletonSortedList.getInstance().loadAlbumItems(requireContext(), lifecycleScope, this)
    }

    private fun saveSortOrder(sortedPref: String, sortedByValue: Int) {
        prefs?.edit()?.putInt(sortedPref, sortedByValue)?.apply()
    }

    /**
     * Starts with the select bar hidden to match selectionMode false. The disabled tint on the
     * mapping button only marks it; its click handler checks access again.
     */
    private fun updateToolbarState() {
        viewBinding.selectBar.root.visibility = View.GONE
        if (!Utils.hasAccess(context)) {
            viewBinding.selectBar.mappingButton.getDrawable().setTint(resources.getColor(R.color.disable_color))
        }
    }

    /**
     * Branches on resultCode, not requestCode. Whichever screen returns, the share sheet is
     * closed, progress is dismissed, orientation is unlocked and the current exporter is
     * interrupted, which ends any export, share or save flow started before the chooser opened.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            // The profile screen answers this code after deleting a photo, so photo taps open it
            // again as after PHOTO_PROFILE_RESULT_CODE.
            EXPORT_FRAGMENT_CLOSED -> { loadAlbums(); profileOpening = false }
            // Opens the camera and finishes the host activity, so the album is not left beneath
            // it.
            CAMERA_BUTTON_IS_PRESSED -> {
                startActivity(Intent(activity, CameraActivity::class.java));
                requireActivity().finish();
            }
            PHOTO_PROFILE_RESULT_CODE -> profileOpening = false
        }

        viewBinding.shareBottomSheet.closeSheet()
        dismissProgress()
        unlockOrientation()
        exporter?.interrupt()
    }

    /**
     * The layout is inflated with the container as parent only for its layout params and is not
     * attached. The transparent window background leaves only the layout's own background visible.
     * The dialog cannot be cancelled, so only its cancel and buy buttons close it, and buy starts
     * the billing flow first.
     */
    private fun showIndustryPackDialog(industryPackDes: String) {
        val builder = AlertDialog.Builder(requireContext())
        val parent = requireActivity().findViewById<ViewGroup>(R.id.container)
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_industry_pack, parent, false)
        builder.setView(view)
        view.findViewById<TextView>(R.id.industry_pack_text)!!.text = industryPackDes
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<View>(R.id.btn_cancel)!!.setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.btn_buy)!!.setOnClickListener { startBilling(); dialog.dismiss() }

        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * The export fragment receives exportCallback, the fromMainScreen flag it passes back, and the
     * selectedPhotos snapshot. It replaces whatever is in albumExportFragment without adding a
     * back stack entry.
     */
    private fun openAlbumExport(fromMainScreen: Boolean) {
        val export = PhotoExportFragment()

        export.setExportCallback(exportCallback)
        export.setFromMainScreen(fromMainScreen)
        export.setPhotos(selectedPhotos)

        requireActivity()
            .supportFragmentManager
            .beginTransaction()
            .replace(R.id.albumExportFragment, export)
            .commit()
    }

    /**
     * Yes uploads the photos listed as changed and closes the dialog; Try later only closes it.
     */
    private fun showReuploadDialog() {
        val dialog = Dialog(requireContext(), R.style.FormDialogTheme)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_reupload_all_photos, null, false)

        dialogView.findViewById<View>(R.id.btnYes)!!.setOnClickListener {
            uploadSelectedPhotos()
            dialog.dismiss()
        }

        dialogView.findViewById<View>(R.id.btnTryLater)!!.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setContentView(dialogView)
        dialog.show()
    }

    /**
     * Offline, only a toast is shown and changedPhotos is kept for a later try. Online, the list
     * is handed to UploadManager and then cleared. The reupload button stays hidden until
     * onAlbumsAdded finds changed photos again or onAlbumUpdated sees an upload error.
     */
    private fun uploadSelectedPhotos() {
        if (NetworkUtils.isConnectedToNetwork(context)) {
            val singletonSortedList = SingletonSortedList.getInstance()
            UploadManager.getInstance().startUploading(context, singletonSortedList.changedPhotos, null)
            singletonSortedList.changedPhotos.clear()
            viewBinding.bar.btnCloudReupload.visibility = View.GONE
        } else {
            Toast.makeText(context, R.string.please_check_internet_connection, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Only one ProgressDialog exists at a time; a later call just replaces the message. An empty
     * text falls back to the generic please-wait string, which onPhotoClick and onExportClick rely
     * on when they pass an empty string.
     */
    private fun showProgress(text: String) {
        progressDialog?.let {
            it.setMessage(text.ifEmpty { getString(R.string.please_wait_text) }) // No need to show it again
        } ?: run {
            progressDialog = ProgressDialog(context)
            progressDialog?.setMessage(text.ifEmpty { getString(R.string.please_wait_text) })
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        }
    }

    /**
     * The field is nulled only when the dialog was showing, so the next showProgress builds and
     * shows a new one.
     */
    private fun dismissProgress() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    /**
     * Offers three estimated sizes derived from the zip size, plus the actual size. With sizeMb 20
     * the buttons read 2, 8.6 and 15.4, formatted with at most two fraction digits. The sheet is
     * kept in compressionSheet so the click listener and zipCallback can close it.
     */
    private fun showCompressionSheet(sizeMb: Float) {
        compressionSheet = BottomSheetDialog(context!!, R.style.SheetDialog)

        compressionSheet!!.setContentView(R.layout.layout_zip_compress)

        val df = DecimalFormat()
        df.setMaximumFractionDigits(2)

        val small = sizeMb * 0.1f
        val medium = sizeMb * 0.43f
        val large = sizeMb * 0.77f

        val message = compressionSheet!!.findViewById<Button>(R.id.warningMsg)!!
        val smallBtn = compressionSheet!!.findViewById<Button>(R.id.btnZipSmallSize)!!
        val mediumBtn = compressionSheet!!.findViewById<Button>(R.id.btnZipMediumSize)!!
        val largeBtn = compressionSheet!!.findViewById<Button>(R.id.btnZipLargeSize)!!
        val actualSizeBtn = compressionSheet!!.findViewById<Button>(R.id.btnZipActualSize)!!
        val cancelBtn = compressionSheet!!.findViewById<Button>(R.id.btnCancelConversion)!!

        message.text = getString(R.string.compression_warning_msg, df.format(sizeMb))
        smallBtn.text = getString(R.string.compression_option_small, df.format(small))
        mediumBtn.text = getString(R.string.compression_option_medium, df.format(medium))
        largeBtn.text =getString(R.string.compression_option_large,df.format(large))
        actualSizeBtn.text = getString(R.string.compression_option_actual, df.format(sizeMb))

        smallBtn.setOnClickListener(compressionClickListener)
        mediumBtn.setOnClickListener(compressionClickListener)
        largeBtn.setOnClickListener(compressionClickListener)
        actualSizeBtn.setOnClickListener(compressionClickListener)
        cancelBtn.setOnClickListener(compressionClickListener)

        compressionSheet!!.show()
    }

    /**
     * Small, medium and large pass 60, 94 and 98 to recompressPhotos, with zipCallback for
     * completion. Actual size and cancel close the sheet and return early, so only the three
     * recompress choices reach the delayed progress dialog at the end. Actual size opens the email
     * chooser at once with the existing export.
     */
    private val compressionClickListener: View.OnClickListener? = View.OnClickListener {
        when (it.id) {
            R.id.btnZipSmallSize -> exporter?.recompressPhotos(60, zipCallback)
            R.id.btnZipMediumSize -> exporter?.recompressPhotos(94, zipCallback)
            R.id.btnZipLargeSize -> exporter?.recompressPhotos(98, zipCallback)
            R.id.btnZipActualSize -> {
                compressionSheet?.cancel()
                startActivityForResult(
                    Intent.createChooser(
                        exporter?.createEmailIntent(selectedPhotos), getString(R.string.share_via_email_string)),
                    EMAIL_SHARE_REQUEST_CODE
                )
                return@OnClickListener
            }
            R.id.btnCancelConversion -> {
                compressionSheet?.cancel()
                return@OnClickListener
            }
        }

        // The progress dialog appears 300 ms after the recompress starts. It is posted on the
        // handler of the current thread, which is the main thread for a click.
        Handler().postDelayed({
            showProgress(getString(R.string.compression_dialog))
        }, 300)
    }

    /**
     * Runs when recompression completes: opens the email chooser for the snapshot, then dismisses
     * progress and closes the sheet. The chooser's result comes back through onActivityResult,
     * which unlocks orientation.
     */
    private val zipCallback = PhotoExporter.CompletionListener {
        startActivityForResult(
            Intent.createChooser(
                exporter?.createEmailIntent(selectedPhotos), getString(R.string.share_via_email_string)),
            EMAIL_SHARE_REQUEST_CODE
        )
        dismissProgress()
        compressionSheet!!.cancel()
    }

    /**
     * If obtain returns null, the purchase is skipped silently. The empty success listener means
     * nothing here reacts to a completed purchase.
     */
    private fun startBilling() {
        val billingManager = BillingManager.obtain(requireActivity().applicationContext)
        billingManager?.setPurchaseSuccessfulListener { }
        billingManager?.launchPurchaseFlow(requireActivity())
    }

    /**
     * While selection mode is on, saves the adapter's selected positions into the singleton, so
     * populateAlbums can restore them after the reload that onResume starts.
     */
    override fun onPause() {
        super.onPause()
        if (selectionMode) {
            withSelectedPhotos(SelectionPersister)
        }
    }

    /**
     * Resets the fragment's own selection UI, then reloads. If the singleton's refreshing flag is
     * still set, populateAlbums turns selection mode back on and restores the saved positions, so
     * a selection survives leaving and returning to the screen.
     */
    override fun onResume() {
        super.onResume()
        if (albumAdapter != null) {
            selectionMode = false
            updateSelectionUi()
            albumAdapter?.setSelectionMode(false)
        }
        SingletonSortedList.getInstance().loadAlbumItems(requireContext(), lifecycleScope, this)
    }

    /**
     * The receiver is registered before the adapter exists; its updates go through the singleton,
     * and onAlbumUpdated tolerates a null adapter. A new adapter is built for each created view,
     * with this fragment as its listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerUploadReceiver()

        withContext { ctx ->
            albumAdapter = AlbumAdapter(ctx)
            albumAdapter?.setListener(this)

            // When the edit helper invokes this lambda, it turns on selection mode and reloads the
            // albums.
            editManager = WatermarkEditHelper(ctx) {
                onSelectionStarted()
                loadAlbums()
            }
        }
    }

    /**
     * Posting to the main looper lets export and batch callbacks call this from any thread.
     */
    private fun postProgressMessage(msg: String) {
        Handler(Looper.getMainLooper()).post {
            showProgress(msg)
        }
    }

    /**
     * PhotoExportFragment calls this. On success the work continues on the main thread:
     * fromMainScreen true repeats the email zip path of onEmailClick but uses EXPORT_REQUEST_CODE,
     * and false runs the full export of onExportClick and opens a share chooser with
     * SHARE_REQUEST_CODE. On failure, orientation is unlocked, the sheet closed, the exporter
     * interrupted, progress dismissed and errorMessage shown.
     */
    private val exportCallback = PhotoExportFragment.ExportCallback { fromMainScreen, isErrorLogicWorkCorrect, errorMessage, exportSubdir ->
        if (isErrorLogicWorkCorrect) {
            Handler(Looper.getMainLooper()).post {
                if (fromMainScreen) {
                    exporter?.apply {
                        // The flag from prepareZipExport chooses between the compression sheet,
                        // sized by zipSizeMb, and mailing the files as prepared.
                        prepareZipExport(selectedPhotos) { compressed ->
                            Handler(Looper.getMainLooper()).post {
                                if (compressed) {
                                    showCompressionSheet(zipSizeMb)
                                    dismissProgress()
                                    viewBinding.shareBottomSheet.closeSheet()
                                } else {
                                    startActivityForResult(
                                        Intent.createChooser(
                                            createEmailIntent(selectedPhotos),
                                            getString(R.string.share_via_email_string)
                                        ),
                                        EXPORT_REQUEST_CODE
                                    )
                                }
                            }
                        }.start()
                    }
                }
                else {
                    exporter?.apply {
                        prepareExport(selectedPhotos, object : PhotoExporter.ProgressListener {
                            override fun onStage(stage: String) {
                                postProgressMessage(stage)
                            }

                            override fun onFinished() {
                                val shareIntent = createShareIntent()
                                startActivityForResult(
                                    Intent.createChooser(
                                        shareIntent,
                                        getString(R.string.export_via_string)
                                    ),
                                    SHARE_REQUEST_CODE
                                )
                            }
                        }).start()
                    }
                }
            }
        } else {
            unlockOrientation()
            viewBinding.shareBottomSheet.closeSheet()
            exporter?.interrupt()
            dismissProgress()
            showToast(errorMessage)
        }
    }

    /**
     * Multi-map is checked first, so when both settings are on, the multiple-maps message wins.
     * With neither set, the progress text stays as onExportClick left it.
     */
    private fun showPreparingMaps() {
        if (exporter?.getSettings()?.isExportMultiMap() == true) {
            showProgress(getString(R.string.preparing_multiple_maps))
        } else if (exporter?.getSettings()?.isExportSingleMap() == true) {
            showProgress(getString(R.string.preparing_single_maps))
        }
    }

    /**
     * Pairs with registerUploadReceiver in onViewCreated, then asks the singleton to clear its
     * list within this fragment's lifecycleScope.
     */
    override fun onDestroy() {
        super.onDestroy()

        requireContext().unregisterReceiver(uploadReceiver)
        SingletonSortedList.getInstance().clearList(lifecycleScope)
    }

    /**
     * Orientation stays locked and the dialog stays up until onComplete posts the unlock. The
     * message first shows the title followed by the selected count, such as 4 for four photos.
     * onProgress then rewrites it as current/total, such as 3/4.
     */
    override fun onSaveToAlbum() {
        lockCurrentOrientation()
        showProgress(getString(R.string.saving_photos_dialog_title) + albumAdapter!!.getSelectedPhotos().size)

        PhotoHelper.getInstance().getProcessor().exportBatch(
            albumAdapter?.getSelectedPhotos(),
            context,
            object : BatchListener {
                override fun onProgress(current: Int, total: Int) {
                    postProgressMessage(getString(R.string.progress) + current + "/" + total)
                }
                override fun onComplete() {
                    Handler(Looper.getMainLooper()).post {
                        unlockOrientation()
                        dismissProgress()
                        showToast(getString(R.string.done))
                    }
                }
            },
            null

        )
    }

    /**
     * Clears the exporter's folders and snapshots the selection into selectedPhotos. When the
     * exporter has data output, the export fragment collects it first and the flow continues
     * through exportCallback. Otherwise the zip is prepared here, followed by either the
     * compression sheet or the email chooser.
     */
    override fun onEmailClick() {
        lockCurrentOrientation()
        showProgress(getString(R.string.share_by_email_dialog_title))

        exporter = PhotoExporter(context).apply { clearExportFolders() }
        selectedPhotos.clear()
        selectedPhotos.addAll(albumAdapter!!.getSelectedPhotos())

        if (exporter?.hasDataOutput() == true) {
            openAlbumExport(true)
        } else {
            exporter?.apply {
                prepareZipExport(selectedPhotos) { compressed ->
                    Handler(Looper.getMainLooper()).post {
                        if (compressed) {
                            showCompressionSheet(zipSizeMb)
                            dismissProgress()
                            viewBinding.shareBottomSheet.closeSheet()
                        } else {
                            startActivityForResult(
                                Intent.createChooser(
                                    createEmailIntent(selectedPhotos),
                                    getString(R.string.share_via_email_string)
                                ),
                                EMAIL_SHARE_REQUEST_CODE
                            )
                        }
                    }
                }.start()
            }
        }
    }

    /**
     * Shares the adapter's current selection directly, without the selectedPhotos snapshot. If
     * shareAsync hands back a null intent, a toast is shown instead of a chooser.
     */
    override fun onPhotoClick() {
        lockCurrentOrientation()
        showProgress("")

        exporter = PhotoExporter(context).apply { clearExportFolders() }
        withSelectedPhotos { adapter ->
            exporter?.shareAsync(adapter.getSelectedPhotos(), context) { intent ->
                Handler(Looper.getMainLooper()).post {
                    if (intent != null) {
                        startActivityForResult(
                            Intent.createChooser(
                                intent,
                                getString(R.string.export_via_string)
                            ),
                            PHOTO_SHARE_REQUEST_CODE
                        )
                    } else {
                        Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Requires access. With map output, the export fragment shows first and the flow continues
     * through exportCallback with fromMainScreen false; otherwise the export runs here and the
     * chooser uses MAPS_EXPORT_REQUEST_CODE. Without access, the sheet is closed through its back
     * handling and the industry pack dialog is offered, with no lock or progress started.
     */
    override fun onExportClick() {
        if (Utils.hasAccess(context)) {
            lockCurrentOrientation()
            showProgress("")
            exporter = PhotoExporter(context).apply { clearExportFolders() }
            selectedPhotos.clear()
            selectedPhotos.addAll(albumAdapter?.getSelectedPhotos() ?: emptyList())

            if (exporter?.hasMapOutput() == true) {
                showPreparingMaps()
                openAlbumExport(false)
            } else {
                exporter?.apply {
                    prepareExport(selectedPhotos, object : PhotoExporter.ProgressListener {
                        override fun onStage(stage: String) {
                            postProgressMessage(stage)
                        }

                        override fun onFinished() {
                            Handler(Looper.getMainLooper()).post {
                                val shareIntent = createShareIntent()
                                startActivityForResult(
                                    Intent.createChooser(
                                        shareIntent,
                                        getString(R.string.export_via_string)
                                    ),
                                    MAPS_EXPORT_REQUEST_CODE
                                )
                            }
                        }
                    }).start()
                }
            }
        } else {
            viewBinding.shareBottomSheet.onBackPressed()
            showIndustryPackDialog(
                getString(R.string.dialog_industry_pack_export_string)
            )
        }
    }

    /**
     * Uses the same access check and extras as the mapping button, but starts the activity with
     * startActivity, so the returned selection is not applied.
     */
    override fun onGroupSelected() {
        if (!Utils.hasAccess(activity)) {
            showIndustryPackDialog(resources.getString(R.string.dialog_pack_track_feature_message))
        }
        else {
            val intent = Intent(context, MappingActivity::class.java).apply {
                val photos = albumAdapter?.getSelectedPhotos() ?: emptyList()
                putParcelableArrayListExtra(EXTRA_SELECTED_PHOTOS_KEY, ArrayList(photos))
            }
            requireActivity().startActivity(intent)
        }
    }

    /**
     * Any earlier receiver is unregistered first, so at most one receiver from this fragment is
     * registered. A broadcast may carry an id under either key or both, and -1 means the key is
     * absent. Each id found is looked up in the database and passed to the singleton, which
     * reports back through onAlbumUpdated; a database error is printed and that id skipped.
     */
    private fun registerUploadReceiver() {
        uploadReceiver?.let { requireContext().unregisterReceiver(it) }
        uploadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val photoIdOriginalPhoto = intent.getIntExtra(PHOTO_ID_UPLOADED_KEY, -1)
                if (photoIdOriginalPhoto != -1) {
                    try {
                        val photoOriginal = HelperFactory.getHelper().getPhotoDao().queryForId(photoIdOriginalPhoto)
                        SingletonSortedList.getInstance().updateUploadStatus(requireContext(), photoOriginal, this@AlbumFragment.lifecycleScope, this@AlbumFragment)
                    } catch (e: SQLException) {
                        e.printStackTrace()
                    }
                }

                val photoIdStampedPhoto = intent.getIntExtra(PHOTO_ID_UPLOADING_KEY, -1)
                if (photoIdStampedPhoto != -1) {
                    try {
                        val photoStamped = HelperFactory.getHelper().getPhotoDao().queryForId(photoIdStampedPhoto)
                        SingletonSortedList.getInstance().updateUploadStatus(requireContext(), photoStamped, this@AlbumFragment.lifecycleScope, this@AlbumFragment)
                    } catch (e: SQLException) {
                        e.printStackTrace()
                    }
                }

            }
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(requireContext(), uploadReceiver, UploadManager.createIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Posting to the main looper lets the singleton call this from any thread. It also removes the
     * overlay shown by a sort and sets the reupload button's visibility from the changed-photo
     * count.
     */
    override fun onAlbumsAdded(albumItems: List<ItemAlbum>) {
        Handler(Looper.getMainLooper()).post {
            populateAlbums(albumItems)

            viewBinding.progressBarAlbum.visibility = View.GONE
            viewBinding.progressBarBackground.visibility = View.GONE
            if (SingletonSortedList.getInstance().changedPhotos.size > 0) {
                viewBinding.bar.btnCloudReupload.visibility = View.VISIBLE
            }
            else {
                viewBinding.bar.btnCloudReupload.visibility = View.GONE
            }
        }
    }

    /**
     * Rebuilds the grid each time albums arrive. Portrait always uses three columns. In landscape
     * a column is a third of the screen height wide, so a 1920 by 1080 screen gives 1080 / 3 = 360
     * and floor(1920 / 360) = 5 columns.
     */
    private fun populateAlbums(albumList: List<ItemAlbum>) {
        withContext {ctx ->
            val displayMetrics = requireContext().getResources().getDisplayMetrics()
            val spanCount: Int
            if (requireContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val columns = displayMetrics.heightPixels / 3
                spanCount = Math.floor(displayMetrics.widthPixels.toDouble() / columns).toInt()
            } else {
                spanCount = 3 // three columns unless in landscape
            }
            val gridLayoutManager = GridLayoutManager(context, spanCount)
            // Items of view type 1 and the trailing positions span the whole row
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val adapter = albumAdapter ?: return 1
                    return if (position >= adapter.getItemCount()) spanCount else if (adapter.getItemViewType(position) ==
                        1
                    ) spanCount else 1
                }
            }

            viewBinding.AlbumListView.setLayoutManager(gridLayoutManager)
            viewBinding.AlbumListView.setAdapter(albumAdapter)
            albumAdapter?.setItems(albumList)

            // A set refreshing flag means selection mode was on when this load started, so the
            // mode is restored; the saved ids come from SelectionPersister in onPause.
            val singletonSortedList = SingletonSortedList.getInstance()
            if (singletonSortedList.refreshing) {
                selectionMode = true
                updateSelectionUi()
                albumAdapter?.setSelectionMode(selectionMode)

                if (singletonSortedList.hasSelection()) {
                    albumAdapter?.restoreSelection(singletonSortedList.selectedIds)
                }
            }
        }
    }

    /**
     * Leaving selection mode also clears the selection stored in the singleton and the adapter's
     * positions, so it is neither restored on the next load nor part of the next selection.
     */
    private fun toggleSelectionMode() {
        selectionMode = !selectionMode
        updateSelectionUi()
        albumAdapter?.setSelectionMode(selectionMode)

        val singletonSortedList = SingletonSortedList.getInstance()
        // refreshing mirrors selectionMode, so populateAlbums knows after a reload whether to
        // re-enter selection mode.
        singletonSortedList.refreshing = selectionMode

        if (selectionMode) {
            viewBinding.title.text = getString(R.string.select_photos)
        } else {
            viewBinding.title.text = getString(R.string.photo_library)
        }

        if (!selectionMode) {
            singletonSortedList.clearSelection()
            albumAdapter?.getSelectedPositions()?.clear()
        }
    }

    /**
     * In selection mode, shows the select bar and relabels the select button as cancel; the title
     * text is set elsewhere.
     */
    private fun updateSelectionUi() {
        viewBinding.selectBar.root.visibility = if (selectionMode) View.VISIBLE else View.GONE
        if (selectionMode) {
            viewBinding.select.setText(R.string.cancel)
        } else {
            viewBinding.select.setText(R.string.select)
        }
    }

    /**
     * Outside selection mode the count is ignored and the library title is shown. Zero uses the
     * select-photos prompt with no argument. One and above pass the count as text, so 5 fills the
     * several-photos string with "5".
     */
    override fun onSelectionCountChanged(count: Int) {
        if (!selectionMode) {
            viewBinding.title.text = getString(R.string.photo_library)
            return
        }

        val msgResId = when (count) {
            0 -> R.string.select_photos
            1 -> R.string.one_photo_selected_string
            else -> R.string.several_photos_selected_string
        }

        val message = if (msgResId == R.string.select_photos)
            getString(msgResId)
        else
            getString(msgResId, count.toString())

        viewBinding.title.text = message
    }

    /**
     * Shows the reupload button when either upload error of a photo item is not NONE; nothing here
     * hides it again. The item is then replaced at the given position on the main thread.
     */
    override fun onAlbumUpdated(itemAlbum: ItemAlbum, position: Int) {
        Handler(Looper.getMainLooper()).post {
            if (itemAlbum is ItemPhoto) {
                if (itemAlbum.getPhoto().getOriginalPhotoUploadingError() !== UploadError.NONE || itemAlbum.getPhoto()
                        .getStampedPhotoUploadingError() !== UploadError.NONE
                ) {
                    viewBinding.bar.btnCloudReupload.visibility = View.VISIBLE
                }
            }

            albumAdapter?.replaceItem(itemAlbum, position)
        }
    }

    /**
     * Replaces all adapter items with the remaining list and hides the overlay.
     */
    override fun onAlbumsRemoved(itemAlbumList: List<ItemAlbum>) {
        Handler(Looper.getMainLooper()).post {
            albumAdapter?.setItems(itemAlbumList)

            viewBinding.progressBarAlbum.visibility = View.GONE
            viewBinding.progressBarBackground.visibility = View.GONE
        }
    }

    /**
     * The share sheet gets the first chance to consume the press. Next, selection mode is left and
     * the press consumed. Otherwise the sheet's answer is returned to the host.
     */
    override fun onBackPressed() : Boolean {
        return if (viewBinding.shareBottomSheet.onBackPressed()) {
            true
        } else if (selectionMode) {
            toggleSelectionMode()
            true
        } else viewBinding.shareBottomSheet.onBackPressed()
    }

    fun onSheetDismissed() {

    }

    /**
     * With access this does nothing here; without it, the sheet is closed and the industry pack
     * dialog offered.
     */
    override fun onEditClick() {
        if (!Utils.hasAccess(context)) {
            viewBinding.shareBottomSheet.onBackPressed()
            showIndustryPackDialog(
                getString(R.string.dialog_industry_pack_export_string)
            )
        }
    }

    override fun onSelectionStarted() {
        toggleSelectionMode()
    }

    /**
     * Shows the loading overlay, which stays until onAlbumsAdded or onAlbumsRemoved hides it.
     */
    override fun onComplete() {
        viewBinding.progressBarAlbum.visibility = View.VISIBLE
        viewBinding.progressBarBackground.visibility = View.VISIBLE
    }

    /**
     * Request code 2 is not compared anywhere; the profile screen's result code decides what
     * onActivityResult does.
     */
    override fun onPhotoClicked(photoId: Int) {
        if (profileOpening) return
        val intent = Intent(context, PhotoProfileActivity::class.java)
        intent.putExtra("photoId", photoId)
        profileOpening = true
        startActivityForResult(intent, 2)
    }

    /**
     * Lets the sensor choose the orientation again. It is skipped when the fragment has no
     * activity, since requireActivity would throw.
     */
    private fun unlockOrientation() {
        if (activity != null) {
            requireActivity().setRequestedOrientation(SCREEN_ORIENTATION_SENSOR)
        }
    }

    /**
     * Holds the current portrait or landscape orientation during long operations until
     * unlockOrientation runs. Any other configuration value returns without changing the request.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun lockCurrentOrientation() {
        val currentOrientation = context!!.resources.configuration.orientation
        activity?.requestedOrientation = when (currentOrientation) {
            Configuration.ORIENTATION_PORTRAIT -> SCREEN_ORIENTATION_PORTRAIT
            Configuration.ORIENTATION_LANDSCAPE -> SCREEN_ORIENTATION_LANDSCAPE
            else -> return
        }
    }

    /**
     * Checks only that the adapter exists, not that anything is selected. With no adapter, a
     * select-at-least-one toast is shown and block does not run.
     */
    private fun withSelectedPhotos(block: (AlbumAdapter) -> Unit) {
        val adapter = albumAdapter
        if (adapter == null) {
            showToast(getString(R.string.select_at_least_one_photo))
            return
        }

        block(adapter)
    }

    /**
     * Passed by onPause to withSelectedPhotos. It writes the selected positions into the
     * singleton's selectedIds only when some exist, so an empty selection leaves earlier saved ids
     * as they were.
     */
    private object SelectionPersister : Function1<AlbumAdapter, Unit> {
        override fun invoke(adapter: AlbumAdapter) {
            if (adapter.hasSelectedPositions()) {
                val singletonSortedList = SingletonSortedList.getInstance()
                singletonSortedList.selectedIds = adapter.getSelectedPositions()
            }
        }
    }

    /**
     * Runs block only while the fragment is added and has a context, so UI helpers called from
     * late callbacks do nothing after detach.
     */
    private fun withContext(block: (Context) -> Unit) {
        if (!isAdded || getContext() == null) return
        block(requireContext())
    }

}
