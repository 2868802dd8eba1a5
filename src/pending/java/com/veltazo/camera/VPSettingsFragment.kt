/*
 * A settings screen fragment that mirrors SharedPreferences, a CameraSettings object and the
 * shared CameraViewModel into its views, and writes every change back. onCreate builds
 * CameraSettings from sharedPreferences, so that property must already be set; onCreateView then
 * inflates the binding and runs initViews, which restores each control and registers this fragment
 * as the click, checked and triple-button listener. The three dispatch methods route on view id,
 * store the new value and then notify the optional CameraListener. Cloud destinations are picked
 * in bottom sheets that start CloudActivity with request code 8743 or 8744, and onActivityResult
 * writes the returned paths through CloudPathManager. Features gated by Utils.hasAccess show a
 * purchase dialog, and purchases run through BillingManager with a 300 ms delayed UI refresh.
 */
package com.veltazo.camera

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import billing.BillingManager
import cameramode.CameraMode
import cloudstorage.CloudPathManager
import cloudstorage.CloudProvider
import com.android.billingclient.api.BillingResult
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.veltazo.R
import com.veltazo.activity.ExportFilenameActivity
import com.veltazo.cloud.CloudActivity
import com.veltazo.model.ExportFilenameProperty
import com.veltazo.splash.SplashActivity
import com.veltazo.util.DateSampleProvider
import com.veltazo.util.LocationTracker
import com.veltazo.util.OneDriveAccountType
import com.veltazo.util.PermissionUtils
import com.veltazo.util.SettingsHelper
import com.veltazo.util.Utils
import com.veltazo.util.applyButtonStyle
import com.veltazo.viewPager.ViewPagerActivity
import com.veltazo.widget.TripleToggleButton
import databinding.DialogCloudChooserBinding
import databinding.DialogOneDriveTypeBinding
import databinding.VpSettingsBinding
import dialogs.NamingOptionDialog
import dialogs.PackNameDialog
import dialogs.ValuePickerDialog
import onedrive.OneDrive
import stamp.CameraSettings
import java.util.Calendar

/**
 * One listener object serves many views: onClick, onCheckedChanged and onTripleButtonClick each
 * switch on the view id, so a view wired with setOnClickListener(this) or
 * setOnCheckedChangeListener(this) needs a matching branch there, or its events do nothing.
 */
class VPSettingsFragment : BaseVPSettingsFragment(),
    View.OnClickListener,
    TripleToggleButton.OnTripleButtonClickListener,
    CompoundButton.OnCheckedChangeListener {

    companion object {
        private val TAG: String = VPSettingsFragment::class.java.simpleName
    }

    /**
     * Set to true by the touch listener on btnShowCaptureModes and reset in onCheckedChanged. Only
     * a checked change that follows a touch is handled, so setting isChecked from code, as
     * enableCaptureModesToggle does, stores nothing and starts no animation.
     */
    private var captureModesTouched: Boolean = false
    /**
     * Assigned in onAttach. Many dialogs dereference it with !!, so they must only run while the
     * fragment is attached.
     */
    private var mContext: Context? = null
    /**
     * Created in onCreate, which the fragment lifecycle runs before onCreateView. The stamp
     * controls built in initViews read and write its properties directly through settings!!.
     */
    private var settings: CameraSettings? = null
    private var preferenceHelper: PreferenceHelper? = null
    /**
     * Set through setCameraListener and may be null. Most calls use ?. and are skipped when it is
     * null, but the radius, units and location-position handlers use !!, so a listener must be set
     * before those controls are touched.
     */
    private var cameraListener: CameraListener? = null
    private var _binding: VpSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Outside that window _binding is null and
     * every access throws, which covers the public refresh methods too.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in onCreateView after initViews has run. startPurchase, restorePurchases and the
     * reset dialog dereference it with !!.
     */
    private var cameraActivity: CameraActivity? = null
    /**
     * Never assigned in this class, yet read in onCreate. Reading a lateinit property before it is
     * set throws, so it must be set before onCreate.
     */
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Scoped to the hosting activity, so the camera list, selected camera, resolution, flash mode
     * and zoom flag are shared with everything else using the same activity-scoped
     * CameraViewModel.
     */
    val viewModel: CameraViewModel by activityViewModels()
    /**
     * true until the first camera-mode refresh has finished. While it is true, a stored street
     * mode does not expand the menu panel; later refreshes do. The access-denied street branch
     * returns early and leaves it true.
     */
    private var isInitialCameraMode: Boolean = true

    /**
     * A plain dialog whose single positive button only dismisses it; nothing is stored.
     */
    private fun showDisclaimerDialog() {
        val alert = AlertDialog.Builder(mContext, R.style.MyDialogTheme)
            .setTitle(R.string.disclaimer_dialog_title)
            .setMessage(resources.getString(R.string.disclaimer_message))
            .setPositiveButton(android.R.string.yes) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
        alert.create()
        alert.show()
    }

    /**
     * Stores both the chosen label and its index. The index is written under the same key the
     * English dialog uses, so updateDistanceText can show the matching entry from the other unit
     * list when units are switched. Example: picking index 2 here and then turning metric units
     * off shows entry 2 of the English array.
     */
    private fun showDistanceMetricsDialog() {
        val builder = AlertDialog.Builder(mContext, R.style.MyDialogTheme)
        builder.setTitle(R.string.distance_dialog_title)
        val distances = resources.getStringArray(R.array.gps_updating_distance_metrics)
        // The adapter and the click handler share the same distances array, so `which` indexes the
        // label that was tapped.
        builder.setAdapter(
            ArrayAdapter(mContext!!, R.layout.alert_dialog_item, distances)
        ) { dialog: DialogInterface, which: Int ->
            val selected = distances[which]
            putStringPref("updating_distance_metrics", selected)
            putIntPref("updating_distance_index", which)
            binding.menuCameraMode.tvUpdatingDistance.text = distances[which]
            dialog.dismiss()
        }
        builder.create()
        builder.show()
    }

    /**
     * Copies the save path, display path and cloud code returned by CloudActivity into either the
     * original-photo slot (isAutosave true, request 8743) or the stamped-photo slot (false, 8744).
     * A null bundle only shows a toast, and the stored paths stay unchanged.
     */
    private fun applyCloudResultPaths(extras: Bundle?, isAutosave: Boolean) {
        if (extras != null) {
            val savePath = extras.getString("chosen_path_for_saving_activity_result_key")
            val displayPath = extras.getString("chosen_path_for_display_activity_result_key")
            // Bundle.getInt returns 0 when the key is missing, so CloudProvider.fromCode receives
            // 0 in that case.
            val cloudIndex = extras.getInt("chosen_path_cloud_activity_result_key")
            if (isAutosave) {
                CloudPathManager.get().setOriginalCloud(sharedPreferences, CloudProvider.fromCode(cloudIndex))
                CloudPathManager.get().setOriginalSavePath(sharedPreferences, savePath)
                CloudPathManager.get().setOriginalDisplayPath(sharedPreferences, displayPath)
            } else {
                CloudPathManager.get().setStampedCloud(sharedPreferences, CloudProvider.fromCode(cloudIndex))
                CloudPathManager.get().setStampedSavePath(sharedPreferences, savePath)
                CloudPathManager.get().setStampedDisplayPath(sharedPreferences, displayPath)
            }
            // Labels are refreshed only after all three values are written, so the titles and
            // subfolder visibility read the new cloud.
            refreshSavePathLabels()
        } else {
            Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Applies the purchased state to the views: the buy and try buttons are disabled with the
     * disabled background, and the trial flags are stored.
     */
    private fun onIndustryPackPurchased() {
        binding.settingsLocationPackBuy.text = getString(R.string.buy_pack)
        binding.settingsLocationPackBuy.isEnabled = false
        binding.settingsLocationPackBuy.setBackgroundResource(R.drawable.btn_disabled)
        // is_btnTry_used is also read by updateTryButton and updateSecondTryButton, so setting it
        // keeps both buttons disabled on later refreshes.
        sharedPreferences.edit().putBoolean("is_btnTry_used", true).apply()
        sharedPreferences.edit().putBoolean("project_btn_turn", true).apply()
        binding.settingsLocationPackTry.isEnabled = false
        binding.settingsLocationPackTry.setBackgroundResource(R.drawable.btn_disabled)
        binding.stampSettings.watermarkEditText.isFocusable = true
        // Rebinding swaps the cloud rows' purchase-dialog listeners for the real handlers, since
        // hasAccess is checked again inside.
        bindCloudSwitches()
    }

    /**
     * Each row waits 300 ms, then cancels the sheet and opens OneDrive with the account type from
     * OneDriveAccountType.toValue: true for the personal row, false for the business row. Cancel
     * only closes the sheet.
     */
    private fun showOneDriveAccountTypeChooser(requestCode: Int, isOriginal: Boolean) {
        val dialog = BottomSheetDialog(mContext!!)
        val sheet = DialogOneDriveTypeBinding.inflate(LayoutInflater.from(mContext), null, false)
        sheet.personalRow.setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                dialog.cancel()
                openOneDrive(requestCode, isOriginal, OneDriveAccountType.toValue(true))
            }, 300)
        }
        sheet.businessRow.setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                dialog.cancel()
                openOneDrive(requestCode, isOriginal, OneDriveAccountType.toValue(false))
            }, 300)
        }
        sheet.cancelButton.setOnClickListener { dialog.cancel() }
        dialog.setContentView(sheet.root)
        dialog.show()
    }

    /**
     * The result comes back to onActivityResult with the same requestCode. That code, not the
     * is_original_cloud_opened extra, decides which slot applyCloudResultPaths fills.
     */
    private fun openOneDrive(requestCode: Int, isOriginal: Boolean, accountType: String?) {
        val intent = Intent(mContext, CloudActivity::class.java)
        intent.putExtra("is_original_cloud_opened", isOriginal)
        intent.putExtra("cloud_storage_needs_to_open_key", CloudProvider.ONE_DRIVE.code)
        intent.putExtra("onedrive_is_personal", accountType)
        @Suppress("DEPRECATION")
        startActivityForResult(intent, requestCode)
    }

    /**
     * The try button is enabled only while is_btnTry_used is unset, and its background follows the
     * same flag.
     */
    private fun updateTryButton() {
        binding.settingsLocationPackTry.isEnabled =
            !sharedPreferences.getBoolean("is_btnTry_used", false)
        binding.settingsLocationPackTry.setBackgroundResource(
            if (sharedPreferences.getBoolean("is_btnTry_used", false)
            ) R.drawable.btn_disabled else R.drawable.bg_shoot_button)
    }

    /**
     * Measures the panel at its current exact width with an unspecified height, giving the height
     * its content needs, then animates the height from that value down to 0 over 200 ms. Example:
     * content measuring 240 px passes through values between 240 and 0. The final height of 0 is
     * what expandCaptureModesPanel checks before it will animate open.
     */
    private fun collapseCaptureModesPanel() {
        val captureModes = binding.menuCameraMode.layoutCaptureModes
        val matchParentWidth = View.MeasureSpec.makeMeasureSpec(
            captureModes.width, View.MeasureSpec.EXACTLY
        )
        val wrapContentHeight = View.MeasureSpec.makeMeasureSpec(
            0, View.MeasureSpec.UNSPECIFIED
        )
        captureModes.measure(matchParentWidth, wrapContentHeight)

        val valueAnimator = ValueAnimator.ofInt(captureModes.measuredHeight, 0)
        valueAnimator.duration = 200
        valueAnimator.addUpdateListener { animation ->
            val intValue = animation.animatedValue as Int
            // A new LinearLayout.LayoutParams is assigned on every frame, which forces a relayout
            // at the animated height. This assumes the panel's parent is a LinearLayout.
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, intValue
            )
            binding.menuCameraMode.layoutCaptureModes.layoutParams = layoutParams
        }
        valueAnimator.start()
    }

    /**
     * Rebuilds all four cloud labels from CloudPathManager. A subfolder row is shown only when its
     * cloud is set, so disconnecting a cloud (NONE) hides that slot's subfolder row.
     */
    private fun refreshSavePathLabels() {
        binding.cloudSettings.tvOriginalCloudPath.text =
            CloudPathManager.get().getOriginalCloudTitle(sharedPreferences, mContext)
        binding.cloudSettings.tvOriginalSubfolder.text =
            CloudPathManager.get().getOriginalSubfolderTitle(sharedPreferences, mContext)
        binding.cloudSettings.tvStampedCloudPath.text =
            CloudPathManager.get().getStampedCloudTitle(sharedPreferences, mContext)
        binding.cloudSettings.tvStampedSubfolder.text =
            CloudPathManager.get().getStampedSubfolderTitle(sharedPreferences, mContext)
        if (CloudPathManager.get().getOriginalCloud(sharedPreferences) == CloudProvider.NONE) {
            binding.cloudSettings.layoutOriginalSubfolder.visibility = View.GONE
        } else {
            binding.cloudSettings.layoutOriginalSubfolder.visibility = View.VISIBLE
        }
        if (CloudPathManager.get().getStampedCloud(sharedPreferences) == CloudProvider.NONE) {
            binding.cloudSettings.layoutStampedSubfolder.visibility = View.GONE
        } else {
            binding.cloudSettings.layoutStampedSubfolder.visibility = View.VISIBLE
        }
    }

    /**
     * Same approach as collapseCaptureModesPanel, but the animation starts from the panel's
     * current laid-out height rather than the measured one, and ends at 0 so expandMenuPanel will
     * open it again.
     */
    private fun collapseMenuPanel() {
        val menuOptions = binding.menuCameraMode.layoutMenuOptions
        val matchParentWidth = View.MeasureSpec.makeMeasureSpec(
            menuOptions.width, View.MeasureSpec.EXACTLY
        )
        val wrapContentHeight = View.MeasureSpec.makeMeasureSpec(
            0, View.MeasureSpec.UNSPECIFIED
        )
        menuOptions.measure(matchParentWidth, wrapContentHeight)

        val valueAnimator = ValueAnimator.ofInt(menuOptions.height, 0)
        valueAnimator.duration = 200
        valueAnimator.addUpdateListener { animation ->
            val intValue = animation.animatedValue as Int
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, intValue
            )
            binding.menuCameraMode.layoutMenuOptions.layoutParams = layoutParams
        }
        valueAnimator.start()
    }

    /**
     * Shows the stored export filename pattern on the button with the user-defined part in bold
     * and the highlight colour. That part is the displayedText of the active property whose
     * preferencesText is ExportOptionsUserDefined. If the stored format is empty, the button text
     * is left as it was.
     */
    private fun updateExportFilenameHint() {
        val exportFilenameFormat = sharedPreferences.getString("custom_export_filename_format", "")
        val exportFilenameSettings =
            sharedPreferences.getString("custom_export_filename_settings", "")
        var userDefinedPropertyDisplayedText = ""
        var exportFilenameProperties: ArrayList<ExportFilenameProperty>? = ArrayList()
        if (!TextUtils.isEmpty(exportFilenameSettings)) {
            // Gson may return null for the stored JSON, and the null check below skips the loop in
            // that case.
            exportFilenameProperties = Gson().fromJson(exportFilenameSettings,
                object : TypeToken<ArrayList<ExportFilenameProperty>>() {}.type)
        }

        if (exportFilenameProperties != null && exportFilenameProperties.size > 0) {
            // Every match overwrites the previous one, so when several active user-defined
            // properties exist, the last one in the list is highlighted.
            for (property in exportFilenameProperties) {
                if (property.preferencesText == "ExportOptionsUserDefined"
                    && property.isActive
                ) userDefinedPropertyDisplayedText = property.displayedText
            }
        }

        if (!TextUtils.isEmpty(exportFilenameFormat)) {
            // A leading "-" is removed before display. Example: "-Date_Project_Custom" becomes
            // "Date_Project_Custom"; with displayedText "Custom" the span runs from index 13 to
            // 19.
            @Suppress("NAME_SHADOWING") val exportFilenameFormat =
                if (exportFilenameFormat!!.startsWith("-")) exportFilenameFormat.substring(1)
                else exportFilenameFormat
            val userFieldIndexStart = exportFilenameFormat.indexOf(
                userDefinedPropertyDisplayedText)
            val userFieldIndexEnd = exportFilenameFormat.indexOf(
                userDefinedPropertyDisplayedText) + userDefinedPropertyDisplayedText.length
            val spannableExportFilename: Spannable = SpannableString(exportFilenameFormat)
            val highlightColor = ContextCompat.getColor(mContext!!, R.color.export_filename_user_defined_highlight)
            spannableExportFilename.setSpan(
                ForegroundColorSpan(highlightColor),
                userFieldIndexStart, userFieldIndexEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableExportFilename.setSpan(StyleSpan(Typeface.BOLD),
                userFieldIndexStart, userFieldIndexEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // This check sees the stripped value. A stored format of just "-" becomes empty here,
            // and the plain custom_filename string is shown. The same plain label is shown when
            // hasAccess is false.
            if (Utils.hasAccess(context)
                && !TextUtils.isEmpty(exportFilenameFormat)
            ) binding.btnCustomFilename.setText(spannableExportFilename,
                TextView.BufferType.SPANNABLE)
            else binding.btnCustomFilename.text = getString(R.string.custom_filename)
        }
    }

    /**
     * An unset quality falls back to 100, the same default used by onExportQualityClick.
     */
    private fun updateExportQualityLabel() {
        val quality = sharedPreferences.getInt(
            "export_quality_option",
            100
        ).toString()
        binding.settingsExportQuality.text = getString(R.string.export_quality_value, quality)
    }

    /**
     * With access, restores the Wi-Fi-only switch and wires the two cloud rows and two subfolder
     * rows to their real handlers. Without access, the section root and both cloud rows open the
     * purchase dialog, and the subfolder rows get no listener here. Calling it again after a
     * purchase replaces the row listeners.
     */
    private fun bindCloudSwitches() {
        if (Utils.hasAccess(context)) {
            binding.cloudSettings.switchUploadingWifiOnly.isChecked =
                sharedPreferences.getBoolean("uploading_wifi_only_key", false)
            binding.cloudSettings.switchUploadingWifiOnly.setOnCheckedChangeListener(this)
            binding.cloudSettings.layoutOriginalCloud.setOnClickListener { onOriginalCloudClick() }
            binding.cloudSettings.layoutOriginalSubfolder.setOnClickListener { showSubfolderChooser() }
            binding.cloudSettings.layoutStampedCloud.setOnClickListener { onStampedCloudClick() }
            binding.cloudSettings.layoutStampedSubfolder.setOnClickListener { showAltSubfolderChooser() }
        } else {
            binding.cloudSettings.root.setOnClickListener {
                showIndustryPackDialog(getString(R.string.industry_pack_needed))
            }
            binding.cloudSettings.layoutOriginalCloud.setOnClickListener {
                showIndustryPackDialog(getString(R.string.industry_pack_needed))
            }
            binding.cloudSettings.layoutStampedCloud.setOnClickListener {
                showIndustryPackDialog(getString(R.string.industry_pack_needed))
            }
        }
    }

    // Asks for the notification permission first when it is missing
    private fun onOriginalCloudClick() {
        // 8743 marks the original-photo slot. onActivityResult and the disconnect row in
        // showCloudChooser compare against this same literal, so all three must change together.
        val openCloudChooser = {
            showCloudChooser(8743, CloudPathManager.get().getOriginalCloud(sharedPreferences), true)
        }
        if (!PermissionUtils.hasNotificationPermission(requireContext())) {
            // The chooser is passed in as a callback, so it opens only on the path that completes
            // the permission request.
            requestNotificationPermission(openCloudChooser)
        } else {
            openCloudChooser()
        }
    }

    /**
     * Mirror of onOriginalCloudClick for the stamped-photo slot, using request code 8744 and
     * isOriginal false.
     */
    private fun onStampedCloudClick() {
        val openCloudChooser = {
            showCloudChooser(8744, CloudPathManager.get().getStampedCloud(sharedPreferences), false)
        }
        if (!PermissionUtils.hasNotificationPermission(requireContext())) {
            requestNotificationPermission(openCloudChooser)
        } else {
            openCloudChooser()
        }
    }

    /**
     * The two checks are independent. When both premium and trial are active, the trial block runs
     * second, so its price label replaces the plain buy text. When neither is active, no view is
     * changed.
     */
    private fun updatePackButtons() {
        val removeAds = Utils.isPremium(mContext)
        val isTrialActive = Utils.isTrialActive(mContext)
        if (removeAds) {
            binding.settingsLocationPackBuy.text = getString(R.string.buy_pack)
            // Inside this branch removeAds is always true, so the buy button ends up disabled with
            // the disabled background.
            binding.settingsLocationPackBuy.isEnabled = !removeAds
            binding.settingsLocationPackBuy.setBackgroundResource(
                if (removeAds) R.drawable.btn_disabled else R.drawable.bg_shoot_button)
            binding.settingsLocationPackTry.isEnabled = false
            binding.settingsLocationPackTry.setBackgroundResource(R.drawable.btn_disabled)
            binding.stampSettings.watermarkEditText.isFocusable = true
            binding.btnRestorePurchase.isEnabled = false
            binding.btnRestorePurchase.setBackgroundResource(R.drawable.btn_disabled)
        }
        if (isTrialActive) {
            // The price comes from BillingManager, so the label shows whatever formatted price it
            // returns at this moment.
            val billingDataManager = BillingManager.getInstance(requireContext())
            val price = billingDataManager.getFormattedPrice()
            binding.settingsLocationPackBuy.text =
                getString(R.string.buy_pack_with_price, price)
            binding.settingsLocationPackTry.isEnabled = !isTrialActive
            binding.settingsLocationPackTry.setBackgroundResource(
                if (isTrialActive) R.drawable.btn_disabled else R.drawable.bg_shoot_button)
            binding.stampSettings.watermarkEditText.isFocusable = true
        }
    }

    /**
     * Picks the subfolder type for the original-photo cloud. Each choice is stored and the labels
     * are refreshed at once; the sheet closes 300 ms later. When the stored type is already NONE,
     * the None row, its divider and its icon are hidden, so only the other two options can be
     * picked.
     */
    private fun showSubfolderChooser() {
        val dialog = BottomSheetDialog(mContext!!)
        val sheet = LayoutInflater.from(mContext).inflate(R.layout.dialog_subfolder_chooser, null)
        val handler = Handler(Looper.getMainLooper())
        sheet.findViewById<View>(R.id.tvProjectNameTitle).setOnClickListener {
            setSavePathType(CloudPathManager.Option.PROJECT_NAME)
            refreshSavePathLabels()
            handler.postDelayed({ dialog.cancel() }, 300)
        }
        sheet.findViewById<View>(R.id.tvDateTitle).setOnClickListener {
            setSavePathType(CloudPathManager.Option.DATE)
            refreshSavePathLabels()
            handler.postDelayed({ dialog.cancel() }, 300)
        }
        sheet.findViewById<View>(R.id.tvNoneTitle).setOnClickListener {
            setSavePathType(CloudPathManager.Option.NONE)
            refreshSavePathLabels()
            handler.postDelayed({ dialog.cancel() }, 300)
        }
        if (CloudPathManager.get().getOriginalSubfolderType(sharedPreferences) == CloudPathManager.Option.NONE) {
            sheet.findViewById<View>(R.id.tvNoneTitle).visibility = View.GONE
            sheet.findViewById<View>(R.id.viewNone).visibility = View.GONE
            sheet.findViewById<View>(R.id.ivNoneIcon).visibility = View.GONE
        }
        dialog.setContentView(sheet)
        dialog.show()
    }

    /**
     * The restore-purchase button is driven by the same is_btnTry_used flag as the try button.
     */
    private fun updateSecondTryButton() {
        binding.btnRestorePurchase.isEnabled =
            !sharedPreferences.getBoolean("is_btnTry_used", false)
        binding.btnRestorePurchase.setBackgroundResource(
            if (sharedPreferences.getBoolean("is_btnTry_used", false)
            ) R.drawable.btn_disabled else R.drawable.bg_shoot_button)
    }

    /**
     * Called from refreshAllSettingsViews. It both grants and removes focusability according to
     * the current hasAccess result.
     */
    private fun updateWatermarkFocusable() {
        binding.stampSettings.watermarkEditText.isFocusable = Utils.hasAccess(mContext)
    }

    /**
     * Runs once per view creation. For most switches isChecked is set before the listener is
     * attached, so restoring a stored value neither writes it back nor notifies the camera. Where
     * the listener is attached first (self timer, stamp included, show location), restoring a
     * value that differs from the layout's checked state runs the handler.
     */
    private fun initViews() {
        bindCloudSwitches()
        binding.btnConfigureSavePath.setOnClickListener {
            SettingsHelper.openConfiguration(requireContext())
        }
        binding.settingsHelp.setOnClickListener { SettingsHelper.showHelp() }
        binding.btnExportQuality.applyButtonStyle()
        binding.exportQualityContainer.setOnClickListener { onExportQualityClick() }
        binding.settingsCameraIcon.setOnClickListener(this)
        binding.btnCustomFilenameExport.setOnClickListener(this)

        // Triple buttons
        binding.menuCameraMode.settingsCameraModeBtn.setAllButtonLabels(
            getString(R.string.camera_mode_compass),
            getString(R.string.camera_mode_building),
            getString(R.string.camera_mode_street))
        binding.menuCameraMode.settingsCameraModeBtn.setOnTripleButtonClickListener(this)
        // The first call sees isInitialCameraMode true, so a stored street mode selects button 2
        // without expanding the menu panel.
        refreshCameraModeButtons(binding.menuCameraMode.settingsCameraModeBtn)
        binding.settingsFlashBtn.setAllButtonLabels(
            getString(R.string.flash_auto),
            getString(R.string.flash_on),
            getString(R.string.flash_off))
        binding.settingsFlashBtn.setOnTripleButtonClickListener(this)
        // refreshCameraModeButtons also handles the flash and update-frequency buttons by view id,
        // even though its name mentions camera mode only.
        refreshCameraModeButtons(binding.settingsFlashBtn)
        binding.settingsUpdateFrequency.setAllButtonLabels(
            getString(R.string.quality_low),
            getString(R.string.quality_medium),
            getString(R.string.quality_high))
        binding.settingsUpdateFrequency.setOnTripleButtonClickListener(this)
        refreshCameraModeButtons(binding.settingsUpdateFrequency)

        // Switches
        binding.btnShowGPS.isChecked = sharedPreferences.getBoolean("btnShowGPS", true)
        binding.btnShowGPS.setOnCheckedChangeListener(this)
        binding.btnBRG.isChecked = sharedPreferences.getBoolean("btnBRG", true)
        binding.btnBRG.setOnCheckedChangeListener(this)
        binding.btnLatLon.isChecked = sharedPreferences.getBoolean("btnLatLon", true)
        binding.btnLatLon.setOnCheckedChangeListener(this)
        // Restored before the listener and without a touch, so captureModesTouched stays false and
        // nothing is handled here.
        binding.menuCameraMode.btnShowCaptureModes.isChecked =
            sharedPreferences.getBoolean("btnShowCaptureModes", true)
        binding.menuCameraMode.btnShowCaptureModes.setOnCheckedChangeListener(this)
        // Returning false lets the switch still handle the touch and toggle; the flag only records
        // that the next checked change came from the user.
        binding.menuCameraMode.btnShowCaptureModes.setOnTouchListener { _: View?, _: MotionEvent? ->
            captureModesTouched = true
            false
        }
        binding.menuCameraMode.btnSwitchCaptureModes.isChecked =
            sharedPreferences.getBoolean("btnSwitchCaptureModes", true)
        binding.menuCameraMode.btnSwitchCaptureModes.setOnCheckedChangeListener(this)
        binding.btnTrueNorth.isChecked = sharedPreferences.getBoolean("btnTrueNorth", true)
        binding.btnTrueNorth.setOnCheckedChangeListener(this)
        binding.btnUseMetricUnits.isChecked = sharedPreferences.getBoolean("btnUseMetricUnits", true)
        binding.btnUseMetricUnits.setOnCheckedChangeListener(this)
        binding.btnShowGPSWithIcon.isChecked = sharedPreferences.getBoolean("btnShowGPSWithIcon", true)
        binding.btnShowGPSWithIcon.setOnCheckedChangeListener(this)
        binding.btnGPSAlert.isChecked = sharedPreferences.getBoolean("btnGPSAlert", true)
        binding.btnGPSAlert.setOnCheckedChangeListener(this)
        // Stored under btnLandscapeModeBlocked, the same key onCheckedChanged writes for this
        // switch.
        binding.btnLandscapeMode.isChecked = sharedPreferences.getBoolean("btnLandscapeModeBlocked", false)
        binding.btnLandscapeMode.setOnCheckedChangeListener(this)
        binding.btnSwitchCameraMode.isChecked = sharedPreferences.getBoolean("btnSwitchCameraMode", true)
        binding.btnSwitchCameraMode.setOnCheckedChangeListener(this)
        binding.btnPlayShutterSound.isChecked = sharedPreferences.getBoolean("play_shutter_sound_sp", true)
        binding.btnPlayShutterSound.setOnCheckedChangeListener(this)
        binding.btnAutosaveOriginalPhoto.isChecked =
            sharedPreferences.getBoolean("btnAutosaveOriginalPhoto", true)
        binding.btnAutosaveOriginalPhoto.setOnCheckedChangeListener(this)
        binding.btnAutosaveStampedPhoto.isChecked =
            sharedPreferences.getBoolean("btnAutosaveStampedPhoto", true)
        binding.btnAutosaveStampedPhoto.setOnCheckedChangeListener(this)
        binding.btnAltitude.isChecked = sharedPreferences.getBoolean("btnAltitude", true)
        binding.btnAltitude.setOnCheckedChangeListener(this)
        binding.switchExportArchive.isChecked = sharedPreferences.getBoolean("export_files_as_zip_sp", true)
        binding.switchExportArchive.setOnCheckedChangeListener(this)
        binding.switchMailArchive.isChecked = sharedPreferences.getBoolean("mail_files_as_zip_sp", true)
        binding.switchMailArchive.setOnCheckedChangeListener(this)
        binding.btnAccuracy.isChecked = sharedPreferences.getBoolean("btnAccuracy", true)
        binding.btnAccuracy.setOnCheckedChangeListener(this)
        binding.btnShowPlumbIndicator.isChecked = sharedPreferences.getBoolean("plumbIndicator", true)
        binding.btnShowPlumbIndicator.setOnCheckedChangeListener(this)
        val versionNumber = resources.getString(R.string.app_name) + " 2.5.9"
        binding.versionNumber.visibility = View.VISIBLE
        binding.versionNumber.text = versionNumber
        binding.cameraChoose.root.setOnClickListener(this)
        // The title is a fixed string and is not read from resources.
        binding.cameraChoose.title.text = "Camera"
        // The resolution label first shows the stored notes font size name (default "12pt").
        // refreshResolutionLabel below replaces it only when the view model has a selected
        // resolution.
        binding.settingsCameraResolution.resolutionCameraName.text =
            sharedPreferences.getString("notes_font_size_name", "12pt")
        binding.settingsCameraResolution.root.setOnClickListener(this)
        binding.settingsBtnInfoHelp.setOnClickListener(this)
        binding.settingsBtnRateVeltazo.setOnClickListener(this)
        binding.settingsBtnFeedback.setOnClickListener(this)
        binding.settingsLocationPackBuy.setOnClickListener(this)
        val price = BillingManager.getInstance(requireContext()).getFormattedPrice()
        // initViews labels the buy button with "- " before the price; updatePackButtons may
        // replace this label right after, in onCreateView.
        binding.settingsLocationPackBuy.text = getString(R.string.buy_pack_with_price, "- $price")
        binding.settingsBtnDisclaimer.setOnClickListener(this)
        binding.settingsBtnResetSettings.setOnClickListener(this)
        binding.settingsBtnGetAddresses.setOnClickListener(this)
        binding.btnCoordinateFormat.setOnClickListener(this)
        refreshCoordinateLabel()
        binding.settingsLocationPackTry.setOnClickListener(this)
        updateTryButton()
        binding.btnRestorePurchase.setOnClickListener(this)
        updateSecondTryButton()
        onSetupHook()
        binding.settingsCameraResolution.btnChoosePictureSize.setOnClickListener(this)
        refreshResolutionLabel()
        updateCameraLabel()
        binding.menuCameraMode.btnUpdatingDistance.setOnClickListener(this)
        // Runs after the three detail switches are restored, so btnShowGPS is brought in line with
        // them: on when any of BRG, lat/lon or altitude is on.
        updateGpsToggles()
        // The listener is attached before the stored value is set, so restoring a value that
        // differs from the switch's current state writes SELF_TIMER_SP again and calls
        // onSelfTimerChanged.
        binding.switchSelfTimer.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            sharedPreferences
                .edit()
                .putBoolean("SELF_TIMER_SP", isChecked)
                .apply()
            cameraListener?.onSelfTimerChanged()
        }
        binding.switchSelfTimer.isChecked = sharedPreferences.getBoolean("SELF_TIMER_SP", true)
        // Shows the stored label for the current unit system, defaulting to "5m" for metric and
        // "20ft" otherwise.
        if (sharedPreferences.getBoolean("btnUseMetricUnits", true)) binding.menuCameraMode.tvUpdatingDistance.text =
            sharedPreferences.getString("updating_distance_metrics", "5m")
        else binding.menuCameraMode.tvUpdatingDistance.text = sharedPreferences.getString(
                "updating_distance_english",
                "20ft")

        // Feature availability
        if (!sharedPreferences.getBoolean("FEATURE_SENSOR_ACCELEROMETER", false)) {
            // Unless FEATURE_SENSOR_ACCELEROMETER is stored as true, bearing and true north are
            // disabled and stored as false. btnBRG already has its listener, so unchecking it here
            // also runs onCheckedChanged, which stores false again and re-evaluates the GPS master
            // switch.
            binding.btnBRG.isEnabled = false
            binding.btnBRG.isChecked = false
            binding.btnTrueNorth.isEnabled = false
            putBooleanPref("btnTrueNorth", false)
            putBooleanPref("btnBRG", false)
        }

        // Stamp settings
        val stamp = binding.stampSettings
        // Hiding stampFields is tied to the checkbox state, and the isChecked call just below runs
        // this handler when the stored value differs from the view's current state.
        stamp.stampIncludedCB.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            settings!!.isStampIncluded = isChecked
            binding.stampSettings.stampFields.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        stamp.stampIncludedCB.isChecked = settings!!.isStampIncluded
        stamp.dateFormatBtn.setAllButtonLabels(
            CameraSettings.DateFormat.LocalDateTime.getFormattedSample(requireContext()),
            CameraSettings.DateFormat.LocalDate.getFormattedSample(requireContext()),
            CameraSettings.DateFormat.UTCDate.getFormattedSample(requireContext()))
        // Button index and DateFormat ordinal are treated as the same value: index 0 is
        // LocalDateTime, matching the label order above.
        stamp.dateFormatBtn.setSelectedButton(settings!!.dateFormat.ordinal)
        // The time zone row is shown only for LocalDateTime; the click handler below applies the
        // same rule on each change.
        if (settings!!.dateFormat != CameraSettings.DateFormat.LocalDateTime) stamp.timeZoneRowContainer.visibility =
            View.GONE
        stamp.dateFormatBtn.setOnTripleButtonClickListener { _, focusedButton, _ ->
            if (focusedButton != 0) binding.stampSettings.timeZoneRowContainer.visibility = View.GONE
            else binding.stampSettings.timeZoneRowContainer.visibility = View.VISIBLE
            settings!!.dateFormat = CameraSettings.DateFormat.fromOrdinal(focusedButton)
        }
        stamp.dateFormatBtn.setTextSize(14f)
        // The raw title is shown first; onResume replaces it with the DateSampleProvider sample
        // text.
        stamp.stampNamingTV.text = settings!!.namingOption.title
        stamp.stampNamingTV.setOnClickListener {
            // The dialog's callback refreshes the label after the naming option has been changed.
            NamingOptionDialog.show(requireContext(), {
                binding.stampSettings.stampNamingTV.text =
                    DateSampleProvider.text(settings!!.namingOption.title, settings!!.showPlaceholder)
            })
        }
        val namingOptions = CameraSettings.getNamingOptions()
        // Computed once here: the time zone container is visible only when the naming title
        // contains "-" and the stamp is included. Later changes to either do not update it in this
        // method.
        stamp.timeZoneContainer.visibility = if (settings!!.namingOption.title.contains("-")
            && settings!!.isStampIncluded
        ) View.VISIBLE
        else View.GONE
        // Uses indexes 0 to 2, so getNamingOptions must return at least three entries; the same
        // holds for the distance, unit and position lists below.
        stamp.namingOptionBtn.setAllButtonLabels(
            namingOptions[0], namingOptions[1], namingOptions[2])
        stamp.namingOptionBtn.setSelectedButton(settings!!.namingExtra)
        stamp.namingOptionBtn.setOnTripleButtonClickListener { _, focusedButton, _ ->
            settings!!.setNamingOption(CameraSettings.getNamingOptions()[focusedButton])
            binding.stampSettings.stampNamingTV.text =
                DateSampleProvider.text(settings!!.namingOption.title, settings!!.showPlaceholder)
        }
        stamp.showTimestamp2.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            settings!!.showTimestamp = isChecked
        }
        stamp.showTimestamp2.isChecked = settings!!.showTimestamp
        stamp.showLocation2.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            settings!!.showLocation = isChecked
            binding.stampSettings.locationSettingsTG.visibility = if (isChecked) View.VISIBLE else View.GONE
            cameraListener?.onLocationVisibilityChanged()
        }
        stamp.showLocation2.isChecked = settings!!.showLocation
        val modes = CameraSettings.getLocationModes()
        // Location modes supply two labels, and the third button gets null.
        stamp.locationMode.setAllButtonLabels(modes[0], modes[1], null)
        // Index 1 means true for each of these two-way toggles, and any other index stores false.
        stamp.locationMode.setSelectedButton(if (settings!!.isAngleMode) 1 else 0)
        stamp.locationMode.setOnTripleButtonClickListener { _, focusedButton, _ ->
            settings!!.isAngleMode = focusedButton == 1
        }
        stamp.locationTripleToggleButton.setAllButtonLabels(modes[0], modes[1], null)
        stamp.locationTripleToggleButton.setSelectedButton(if (settings!!.isCaptureFlagsShown) 1 else 0)
        stamp.locationTripleToggleButton.setOnTripleButtonClickListener { _, focusedButton, _ ->
            settings!!.isCaptureFlagsShown = focusedButton == 1
        }
        stamp.locationModeTwo.setAllButtonLabels(modes[0], modes[1], null)
        stamp.locationModeTwo.setSelectedButton(if (settings!!.isSwitchOriginal) 1 else 0)
        stamp.locationModeTwo.setOnTripleButtonClickListener { _, focusedButton, _ ->
            settings!!.isSwitchOriginal = focusedButton == 1
        }
        val distances = CameraSettings.getDistanceOptions()
        stamp.radius.setAllButtonLabels(distances[0], distances[1], distances[2])
        stamp.radius.setSelectedButton(settings!!.radiusOption)
        // The selected label is looked up again by index and passed to setRadiusOption, then the
        // listener is notified through !!.
        stamp.radius.setOnTripleButtonClickListener { _, focusedButton, _ ->
            settings!!.setRadiusOption(CameraSettings.getDistanceOptions()[focusedButton])
            cameraListener!!.onRadiusChanged()
        }
        val units = CameraSettings.getUnitOptions()
        stamp.unitsTG.setAllButtonLabels(units[0], units[1], units[2])
        stamp.unitsTG.setSelectedButton(settings!!.unitOption)
        stamp.unitsTG.setOnTripleButtonClickListener { _, focusedButton, _ ->
            settings!!.setUnitOption(CameraSettings.getUnitOptions()[focusedButton])
            cameraListener!!.onUnitsChanged()
        }
        stamp.topPositionSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            settings!!.isTopPositionLocation = isChecked
        }
        stamp.topPositionSwitch.isChecked = settings!!.isTopPositionLocation
        val positions = CameraSettings.getPositionOptions()
        stamp.locationPositionTG.setAllButtonLabels(positions[0], positions[1], positions[2])
        stamp.locationPositionTG.setSelectedButton(settings!!.locationPosition)
        stamp.locationPositionTG.setOnTripleButtonClickListener { _, focusedButton, _ ->
            settings!!.setLocationPosition(CameraSettings.getPositionOptions()[focusedButton])
            cameraListener!!.onLocationPositionChanged()
        }
        // The clicked view is ignored; the label, its value and its arrow all open the same 0 to
        // 100 picker, and a chosen value is stored in settings and shown as "N %". Example:
        // picking 40 shows "40 %".
        val showGradientDialog: (View) -> Unit = {
            val dialog = ValuePickerDialog(requireContext(), { value ->
                settings!!.backgroundOpacity = value
                binding.stampSettings.backgroundOpacityTV.text = "$value %"
            })
            dialog.setTitle("Background gradient")
            dialog.setValue(settings!!.backgroundOpacity)
            dialog.setRange(0f, 100f)
            dialog.show()
        }
        stamp.backgroundGradientTV.setOnClickListener { showGradientDialog(it) }
        stamp.backgroundOpacityTV.setOnClickListener { showGradientDialog(it) }
        stamp.backgroundGradientArrow.setOnClickListener { showGradientDialog(it) }
        binding.stampSettings.backgroundOpacityTV.text = settings!!.backgroundOpacity.toString() + " %"
        // The text is filled before the watcher is attached, so restoring it does not write the
        // watermark back into settings.
        binding.stampSettings.watermarkEditText.setText(settings!!.watermark)
        binding.stampSettings.watermarkEditText.addTextChangedListener(object : TextWatcher {
            // Every keystroke is copied into settings.watermark.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                settings!!.watermark = charSequence.toString()
            }

            override fun afterTextChanged(editable: Editable) {}

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }
        })
        binding.stampSettings.watermarkEditText.setOnClickListener { onWatermarkClick() }
        // PackNameDialog's callback rereads the pack name title, so the label follows whatever
        // that dialog stored.
        binding.stampSettings.packNameTV.text = settings!!.packName.title
        binding.stampSettings.packNameTV.setOnClickListener {
            PackNameDialog.show(requireContext(), {
                binding.stampSettings.packNameTV.text = settings!!.packName.title
            })
        }

        // Copyright
        val year = Calendar.getInstance().get(Calendar.YEAR).toString()
        // The year comes from the device clock each time the view is created.
        binding.copyrightTv.text =
            getString(R.string.splash_screen_rights_reserved, year)
        binding.settingsBtnPrivacyPolicy.setOnClickListener(this)
        // The one-argument Html.fromHtml is deprecated, hence the suppression; setting
        // LinkMovementMethod below makes the anchor in this text clickable.
        @Suppress("DEPRECATION")
        binding.tvLibInfo.text =
            Html.fromHtml(
                "<p> If you have previously purchased the Industry Pack " +
                    "and not able to restore your purchase, please refer to  " +
                    "<a href=\"" + "https://fieldcam.example/article/how-to-restore-the-industry-pack-for-android-app/" +
                    "\">" +
                    "\"How to restore the Industry Pack\"" +
                    "</a> article on the Fieldcam website, to resolve the issue.</p>")
        binding.tvLibInfo.movementMethod = LinkMovementMethod.getInstance()
        refreshSavePathLabels()
        // This flag lives in the view model, not in sharedPreferences, and onCheckedChanged writes
        // it back through setRememberZoomLevel.
        binding.btnRememberZoomLevel.isChecked = viewModel.isRememberZoomLevel()
        binding.btnRememberZoomLevel.setOnCheckedChangeListener(this)
        binding.btnShowPlaceholderText.isChecked = sharedPreferences.getBoolean("placeholderText", true)
        binding.btnShowPlaceholderText.setOnCheckedChangeListener(this)
        binding.btnExportQualityForOriginal.isChecked =
            sharedPreferences.getBoolean("apply_export_quality_for_original", false)
        // This switch has its own lambda rather than this, so onCheckedChanged has no branch for
        // it.
        binding.btnExportQualityForOriginal.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            onApplyQualityChecked(isChecked)
        }
    }

    /**
     * Stores whether the export quality also applies to original photos.
     */
    private fun onApplyQualityChecked(checked: Boolean) {
        val e = sharedPreferences.edit()
        e.putBoolean("apply_export_quality_for_original", checked)
        e.apply()
    }

    /**
     * The picker starts at the stored quality (default 100). A chosen value is stored and the
     * label refreshed inside the callback, so cancelling leaves both unchanged.
     */
    private fun onExportQualityClick() {
        val dialog = ValuePickerDialog(requireContext(), { quality ->
            sharedPreferences.edit().putInt("export_quality_option", quality).apply()
            updateExportQualityLabel()
        })
        dialog.setTitle("Export quality")
        dialog.setValue(sharedPreferences.getInt("export_quality_option", 100))
        dialog.show()
    }

    /**
     * Without access the edit text is not made focusable and the purchase dialog opens instead;
     * with access both focus flags are enabled so the field can be edited.
     */
    private fun onWatermarkClick() {
        if (!Utils.hasAccess(mContext)) {
            val resource = resources.getString(R.string.dialog_pack_alert_for_watermark)
            showIndustryPackDialog(resource)
        } else {
            binding.stampSettings.watermarkEditText.isFocusable = true
            binding.stampSettings.watermarkEditText.isFocusableInTouchMode = true
        }
    }

    /**
     * Same sheet as showSubfolderChooser, but it reads and writes the stamped-photo subfolder
     * type.
     */
    private fun showAltSubfolderChooser() {
        val dialog = BottomSheetDialog(mContext!!)
        val sheet = LayoutInflater.from(mContext).inflate(R.layout.dialog_subfolder_chooser, null)
        val handler = Handler(Looper.getMainLooper())
        sheet.findViewById<View>(R.id.tvProjectNameTitle).setOnClickListener {
            setSubfolderType(CloudPathManager.Option.PROJECT_NAME)
            refreshSavePathLabels()
            handler.postDelayed({ dialog.cancel() }, 300)
        }
        sheet.findViewById<View>(R.id.tvDateTitle).setOnClickListener {
            setSubfolderType(CloudPathManager.Option.DATE)
            refreshSavePathLabels()
            handler.postDelayed({ dialog.cancel() }, 300)
        }
        sheet.findViewById<View>(R.id.tvNoneTitle).setOnClickListener {
            setSubfolderType(CloudPathManager.Option.NONE)
            refreshSavePathLabels()
            handler.postDelayed({ dialog.cancel() }, 300)
        }
        if (CloudPathManager.get().getStampedSubfolderType(sharedPreferences) == CloudPathManager.Option.NONE) {
            sheet.findViewById<View>(R.id.tvNoneTitle).visibility = View.GONE
            sheet.findViewById<View>(R.id.viewNone).visibility = View.GONE
            sheet.findViewById<View>(R.id.ivNoneIcon).visibility = View.GONE
        }
        dialog.setContentView(sheet)
        dialog.show()
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after sees the new value.
     */
    private fun putBooleanPref(key: String?, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    private fun putIntPref(key: String?, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    private fun putStringPref(key: String?, value: String?) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    /**
     * Despite its name, this sets the subfolder type of the original-photo cloud.
     */
    private fun setSavePathType(subfolderType: CloudPathManager.Option) {
        CloudPathManager.get().setOriginalSubfolderType(sharedPreferences, subfolderType)
    }

    /**
     * Sets the subfolder type of the stamped-photo cloud.
     */
    private fun setSubfolderType(subfolderType: CloudPathManager.Option) {
        CloudPathManager.get().setStampedSubfolderType(sharedPreferences, subfolderType)
    }

    /**
     * Syncs the triple buttons with stored values by view id. For camera mode it also writes the
     * mode back as a CameraMode value and collapses or expands the menu panel. Flash defaults to
     * index 0 and update frequency to 2; a stored value outside 0 to 2 selects nothing.
     */
    private fun refreshCameraModeButtons(btn: View) {
        val id = btn.id
        if (id == R.id.settings_camera_mode_btn) {
            when (sharedPreferences.getInt("camera_mode", 0)) {
                0 -> {
                    binding.menuCameraMode.settingsCameraModeBtn.setSelectedButton(0)
                    putIntPref("camera_mode", CameraMode.COMPASS.value)
                    collapseMenuPanel()
                }

                1 -> {
                    binding.menuCameraMode.settingsCameraModeBtn.setSelectedButton(1)
                    putIntPref("camera_mode", CameraMode.BUILDING.value)
                    collapseMenuPanel()
                }

                2 -> {
                    // A stored street mode without access falls back to showing compass and tells
                    // the listener to use compass. The stored camera_mode value is not changed,
                    // and the early return skips clearing isInitialCameraMode.
                    if (!Utils.hasAccess(mContext)) {
                        binding.menuCameraMode.settingsCameraModeBtn.setSelectedButton(0)
                        val resource = resources.getString(R.string.dialog_pack_alert_for_street_mode)
                        showIndustryPackDialog(resource)
                        cameraListener?.setCameraMode(CameraMode.COMPASS)
                        return
                    }
                    binding.menuCameraMode.settingsCameraModeBtn.setSelectedButton(2)
                    putIntPref("camera_mode", CameraMode.STREET.value)
                    // Expanding is skipped on the first refresh, which happens during initViews.
                    if (!isInitialCameraMode) {
                        expandMenuPanel()
                    }
                }
            }
            isInitialCameraMode = false
        } else if (id == R.id.settings_flash_btn) {
            when (sharedPreferences.getInt("Flash", 0)) {
                0 -> binding.settingsFlashBtn.setSelectedButton(0)
                1 -> binding.settingsFlashBtn.setSelectedButton(1)
                2 -> binding.settingsFlashBtn.setSelectedButton(2)
            }
        } else if (id == R.id.settings_update_frequency) {
            when (sharedPreferences.getInt("location_update_frequency", 2)) {
                0 -> binding.settingsUpdateFrequency.setSelectedButton(0)
                1 -> binding.settingsUpdateFrequency.setSelectedButton(1)
                2 -> binding.settingsUpdateFrequency.setSelectedButton(2)
            }
        }
    }

    /**
     * Keeps the master GPS switch on exactly when at least one of BRG, lat/lon or altitude is on.
     * Changing btnShowGPS.isChecked runs its onCheckedChanged branch. Example: with BRG and
     * lat/lon off, turning altitude off stores btnShowGPS false and unchecks it, which unchecks
     * the three detail switches, which are already off.
     */
    private fun updateGpsToggles() {
        if (!binding.btnBRG.isChecked && !binding.btnLatLon.isChecked && !binding.btnAltitude.isChecked) {
            putBooleanPref("btnShowGPS", false)
            if (binding.btnShowGPS.isChecked) {
                binding.btnShowGPS.isChecked = false
            }
        } else {
            putBooleanPref("btnShowGPS", true)
            if (!binding.btnShowGPS.isChecked) {
                binding.btnShowGPS.isChecked = true
            }
        }
    }

    /**
     * The list shows each camera's toString(). The initial index is -1 when the selected id is not
     * among the cameras. A choice stores the camera id in the view model and refreshes both the
     * camera and resolution labels.
     */
    private fun showCameraPicker() {
        val cameras = viewModel.getCameras()
        val chosenCameraIndex = cameras.indexOfFirst { it.id == viewModel.getSelectedCameraId() }
        val builder = m6.b_2(requireContext()).q("Camera")
        val options = cameras.map { it.toString() }.toTypedArray<CharSequence>()
        builder.I(options, chosenCameraIndex) { dialog: DialogInterface, which: Int ->
            viewModel.setSelectedCameraId(cameras[which].id)
            updateCameraLabel()
            refreshResolutionLabel()
            dialog.dismiss()
        }.s()
    }

    /**
     * Starts from the stored index (default 0). Both branches store the label and index together
     * and finish by calling refreshOverlay.
     */
    private fun showCoordinateFormatDialog() {
        val index = sharedPreferences.getInt("coordinate_formates_index", 0)
        val coordinateFormats = requireContext().resources.getStringArray(R.array.coordinateFormates)
        m6.b_2(requireContext())
            .q(mContext!!.getString(R.string.text_choose_format))
            .I(coordinateFormats as Array<CharSequence>, index) { dialog: DialogInterface, which: Int ->
                // Some formats are only available with the Industry Pack
                if (!Utils.hasAccess(mContext) && (which == 11 || which == 12 || which == 13)) {
                    // Example: choosing index 12 without access stores the first format and index
                    // 0, shows it, then opens the purchase dialog.
                    putStringPref("coordinate_formates", coordinateFormats[0])
                    putIntPref("coordinate_formates_index", 0)
                    binding.tvCoordinateFormat.text = coordinateFormats[0]
                    dialog.dismiss()
                    showIndustryPackDialog(mContext!!.getString(R.string.dialog_pack_alert_for_coordinate_format))
                } else {
                    putStringPref("coordinate_formates", coordinateFormats[which])
                    putIntPref("coordinate_formates_index", which)
                    binding.tvCoordinateFormat.text = coordinateFormats[which]
                    dialog.dismiss()
                }
                cameraListener?.refreshOverlay()
            }.s()
    }

    /**
     * The stored name under notes_font_size_name is also what initViews shows first in the
     * resolution label.
     */
    private fun showFontSizeDialog() {
        val builder = AlertDialog.Builder(mContext, R.style.MyDialogTheme)
        builder.setTitle(getString(R.string.font_size_picker_dialog_title))
        val fontSizes = resources.getStringArray(R.array.notes_overlay_text_sizes)
        builder.setAdapter(
            ArrayAdapter(mContext!!, R.layout.alert_dialog_item, fontSizes)
        ) { dialog: DialogInterface, which: Int ->
            putIntPref("notes_font_size_index", which)
            putStringPref("notes_font_size_name", fontSizes[which])
            dialog.dismiss()
            cameraListener?.onFontSizeChanged()
        }
        builder.create()
        builder.show()
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so only cancel or buy close it. Buy
     * starts the purchase before dismissing.
     */
    private fun showIndustryPackDialog(s: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(mContext!!)
        val viewInflated = LayoutInflater.from(mContext)
            .inflate(R.layout.dialog_industry_pack, null)
        builder.setView(viewInflated)
        viewInflated.findViewById<TextView>(R.id.industry_pack_text).text = s
        val alertDialog = builder.create()
        if (alertDialog.window != null) {
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        }
        viewInflated.findViewById<View>(R.id.btn_cancel).setOnClickListener { alertDialog.dismiss() }
        viewInflated.findViewById<View>(R.id.btn_buy).setOnClickListener {
            startPurchase()
            alertDialog.dismiss()
        }
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    private fun onSetupHook() {}

    /**
     * Shows the rationale first. Proceed runs requestPermission, which builds a request for
     * POST_NOTIFICATIONS and passes onGranted into it. Cancel runs showExplanation, which never
     * calls onGranted, so the cloud chooser does not open on that path.
     */
    private fun requestNotificationPermission(onGranted: () -> Unit) {
        val requestPermission = {
            val permissionRequest = c4.c_2.a(this, "android.permission.POST_NOTIFICATIONS").a()
            permissionRequest.b { onGranted() }
            permissionRequest.send()
        }
        val showExplanation = {
            m6.b_2(requireContext(), R.style.MaterialAlertDialog_Rounded)
                .q(getString(R.string.notifications_permission_first_dialog_title))
                .A(getString(R.string.notifications_permission_explanation))
                .d(true)
                .G("OK") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                .s()
            Unit
        }
        showNotificationRationale(requestPermission, showExplanation)
    }

    /**
     * The lambda paired with the "Proceed" label calls onProceedClick and the one paired with
     * "Cancel" calls onCancelClick.
     */
    private fun showNotificationRationale(
        onProceedClick: () -> Unit,
        onCancelClick: () -> Unit
    ) {
        m6.b_2(requireContext(), R.style.MaterialAlertDialog_Rounded)
            .q(getString(R.string.notifications_permission_first_dialog_title))
            .A(getString(R.string.notifications_permission_first_dialog_message))
            .d(false)
            .C("Cancel") { _: DialogInterface?, _: Int -> onCancelClick() }
            .G("Proceed") { _: DialogInterface?, _: Int -> onProceedClick() }
            .s()
    }

    /**
     * Tries the store app's market URI first; if no activity handles it, tries the store's web
     * page for the same package; if that also fails, only a toast is shown.
     */
    private fun rateApp() {
        try {
            requireActivity().startActivity(
                Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + requireActivity().packageName)))
        } catch (e1: ActivityNotFoundException) {
            try {
                requireActivity().startActivity(
                    Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + requireActivity().packageName)))
            } catch (e2: ActivityNotFoundException) {
                Toast.makeText(mContext, getString(R.string.app_is_missed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Highlights the current provider's title, and hides the disconnect row when no cloud is set.
     * Provider rows close the sheet after 300 ms and start CloudActivity with requestCode, so
     * onActivityResult knows which slot to fill.
     */
    private fun showCloudChooser(requestCode: Int, currentCloud: CloudProvider, isOriginal: Boolean) {
        val dialog = BottomSheetDialog(mContext!!)
        val sheet = DialogCloudChooserBinding.inflate(LayoutInflater.from(mContext), null, false)
        val highlightColor = ContextCompat.getColor(mContext!!, R.color.cornflower_blue)
        when (currentCloud) {
            CloudProvider.DROPBOX -> sheet.dropboxTitle.setTextColor(highlightColor)
            CloudProvider.ONE_DRIVE -> sheet.oneDriveTitle.setTextColor(highlightColor)
            CloudProvider.GOOGLE_DRIVE -> sheet.googleDriveTitle.setTextColor(highlightColor)
            else -> {}
        }
        if (currentCloud == CloudProvider.NONE) {
            sheet.disconnectRow.visibility = View.GONE
            sheet.disconnectDivider.visibility = View.GONE
            sheet.disconnectIcon.visibility = View.GONE
        }
        sheet.dropboxRow.setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                dialog.cancel()
                val intent = Intent(mContext, CloudActivity::class.java)
                intent.putExtra("cloud_storage_needs_to_open_key", CloudProvider.DROPBOX.code)
                @Suppress("DEPRECATION")
                startActivityForResult(intent, requestCode)
            }, 300)
        }
        sheet.googleDriveRow.setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                dialog.cancel()
                val intent = Intent(mContext, CloudActivity::class.java)
                intent.putExtra("cloud_storage_needs_to_open_key", CloudProvider.GOOGLE_DRIVE.code)
                @Suppress("DEPRECATION")
                startActivityForResult(intent, requestCode)
            }, 300)
        }
        sheet.oneDriveRow.setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                dialog.cancel()
                // OneDrive asks for the account type only when no valid stored value exists;
                // otherwise the stored value is reused.
                val accountType = sharedPreferences.getString("onedrive_is_personal", null)
                if (OneDriveAccountType.fromValue(accountType) == null) {
                    showOneDriveAccountTypeChooser(requestCode, isOriginal)
                } else {
                    openOneDrive(requestCode, isOriginal, accountType)
                }
            }, 300)
        }
        sheet.disconnectRow.setOnClickListener {
            // Disconnect clears the slot matching the request code and refreshes labels at once;
            // only the sheet's closing is delayed.
            if (requestCode == 8743) {
                CloudPathManager.get().clearOriginalCloud(sharedPreferences)
            } else if (requestCode == 8744) {
                CloudPathManager.get().clearStampedCloud(sharedPreferences)
            }
            refreshSavePathLabels()
            Handler(Looper.getMainLooper()).postDelayed({ dialog.cancel() }, 300)
        }
        dialog.setContentView(sheet.root)
        dialog.show()
    }

    /**
     * Picks the label at the shared stored index from the English or metric array, so both arrays
     * need at least as many entries as the larger index can reach. Example: index 1 with isChecked
     * false shows English entry 1.
     */
    private fun updateDistanceText(isChecked: Boolean) {
        val index = sharedPreferences.getInt("updating_distance_index", 0)
        if (!isChecked) {
            val measureValuesEnglish = resources.getStringArray(R.array.gps_updating_distance_english)
            binding.menuCameraMode.tvUpdatingDistance.text = measureValuesEnglish[index]
        } else {
            val measureValuesMetrics = resources.getStringArray(R.array.gps_updating_distance_metrics)
            binding.menuCameraMode.tvUpdatingDistance.text = measureValuesMetrics[index]
        }
    }

    private fun showImageResolutionDialog() {
        val resolutions = viewModel.getResolutions()
        // When the view model has no selected resolution the dialog is not shown.
        val selectedResolution: ImageResolution = viewModel.getSelectedResolution() ?: return
        val selectedResolutionId = resolutions.indexOf(selectedResolution)
        val resolutionNames = resolutions.map {
            // Each entry reads like "4000x3000 (4:3)", built from the resolution's width, height
            // and ratio fields.
            it.width.toString() + "x" + it.height + " (" + it.ratioWidth + ":" + it.ratioHeight + ")"
        }.toTypedArray<CharSequence>()
        m6.b_2(requireContext()).q("Image resolution")
            .I(resolutionNames, selectedResolutionId) { dialog: DialogInterface, which: Int ->
                viewModel.setSelectedResolution(resolutions[which])
                refreshResolutionLabel()
                dialog.dismiss()
            }.s()
    }

    /**
     * Yes handles OneDrive first, then clears every key in sharedPreferences, opens SplashActivity
     * and finishes the camera activity.
     */
    private fun showResetSettingsDialog() {
        val alert = AlertDialog.Builder(mContext)
        alert.setTitle(R.string.reset_settings_dialog_title)
        alert.setMessage(R.string.reset_settings_dialog_message)
        alert.setPositiveButton(android.R.string.yes) { _: DialogInterface?, _: Int ->
            // Sign out of Microsoft
            if (sharedPreferences.getString("onedrive_authority", null) != null) {
                OneDrive.saveAuthorityInSharedPreferences(requireContext(), {}, {})
            }
            // Clearing also removes trial, cloud and camera-mode keys, so every read afterwards
            // falls back to its default.
            sharedPreferences.edit().clear().apply()
            // Return to splash screen after clearing settings.
            startActivity(Intent(activity, SplashActivity::class.java))
            cameraActivity!!.finish()
        }
        alert.setNegativeButton(android.R.string.no) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        }
        alert.show()
    }

    /**
     * Measures the natural content height at the current width and animates from 0 up to it over
     * 200 ms. If the panel is not at height 0 it does nothing, so calling it on an open panel
     * leaves the panel as it is.
     */
    private fun expandCaptureModesPanel() {
        val captureModes = binding.menuCameraMode.layoutCaptureModes
        val matchParentWidth = View.MeasureSpec.makeMeasureSpec(
            captureModes.width, View.MeasureSpec.EXACTLY
        )
        val wrapContentHeight = View.MeasureSpec.makeMeasureSpec(
            0, View.MeasureSpec.UNSPECIFIED
        )
        captureModes.measure(matchParentWidth, wrapContentHeight)
        val targetHeight = captureModes.measuredHeight

        if (captureModes.height == 0) {
            val valueAnimator = ValueAnimator.ofInt(0, targetHeight)
            valueAnimator.duration = 200
            valueAnimator.addUpdateListener { animation ->
                val intValue = animation.animatedValue as Int
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, intValue
                )
                binding.menuCameraMode.layoutCaptureModes.layoutParams = layoutParams
            }
            valueAnimator.start()
        }
    }

    /**
     * Same as expandCaptureModesPanel, applied to the menu options panel.
     */
    private fun expandMenuPanel() {
        val menuOptions = binding.menuCameraMode.layoutMenuOptions
        val matchParentWidth = View.MeasureSpec.makeMeasureSpec(
            menuOptions.width, View.MeasureSpec.EXACTLY
        )
        val wrapContentHeight = View.MeasureSpec.makeMeasureSpec(
            0, View.MeasureSpec.UNSPECIFIED
        )
        menuOptions.measure(matchParentWidth, wrapContentHeight)
        val targetHeight = menuOptions.measuredHeight

        if (menuOptions.height == 0) {
            val valueAnimator = ValueAnimator.ofInt(0, targetHeight)
            valueAnimator.duration = 200
            valueAnimator.addUpdateListener { animation ->
                val intValue = animation.animatedValue as Int
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, intValue
                )
                binding.menuCameraMode.layoutMenuOptions.layoutParams = layoutParams
            }
            valueAnimator.start()
        }
    }

    /**
     * Mirror of showDistanceMetricsDialog for the English list; it writes the same shared index.
     */
    private fun showDistanceEnglishDialog() {
        val builder = AlertDialog.Builder(mContext, R.style.MyDialogTheme)
        builder.setTitle(R.string.distance_dialog_title)
        val distances = resources.getStringArray(R.array.gps_updating_distance_english)
        builder.setAdapter(
            ArrayAdapter(mContext!!, R.layout.alert_dialog_item, distances)
        ) { dialog: DialogInterface, which: Int ->
            val selected = distances[which]
            putStringPref("updating_distance_english", selected)
            putIntPref("updating_distance_index", which)
            binding.menuCameraMode.tvUpdatingDistance.text = distances[which]
            dialog.dismiss()
        }
        builder.create()
        builder.show()
    }

    /**
     * Handles user taps on the three settings triple buttons by view id; the stamp triple buttons
     * have their own lambdas in initViews.
     */
    override fun onTripleButtonClick(button: TripleToggleButton, focusedButton: Int, position: Int) {
        when (button.id) {
            R.id.settings_camera_mode_btn -> when (focusedButton) {
                0 -> {
                    collapseMenuPanel()
                    putIntPref("camera_mode", CameraMode.COMPASS.value)
                    cameraListener?.setCameraMode(CameraMode.COMPASS)
                }

                1 -> {
                    collapseMenuPanel()
                    putIntPref("camera_mode", CameraMode.BUILDING.value)
                    cameraListener?.setCameraMode(CameraMode.BUILDING)
                }

                // Without access, street mode is refused: the selection returns to button 0,
                // camera_mode is stored as 0 and the listener switches to compass.
                2 -> if (!Utils.hasAccess(mContext)) {
                    binding.menuCameraMode.settingsCameraModeBtn.setSelectedButton(0)
                    val resource = resources.getString(R.string.dialog_pack_alert_for_street_mode)
                    showIndustryPackDialog(resource)
                    putIntPref("camera_mode", 0)
                    cameraListener?.setCameraMode(CameraMode.COMPASS)
                } else {
                    putIntPref("camera_mode", 2)
                    expandMenuPanel()
                    cameraListener?.setCameraMode(CameraMode.STREET)
                }
            }

            // The button index is stored under Flash and also passed to the view model.
            R.id.settings_flash_btn -> {
                when (focusedButton) {
                    0 -> putIntPref("Flash", 0)
                    1 -> putIntPref("Flash", 1)
                    2 -> putIntPref("Flash", 2)
                }
                viewModel.setFlashMode(focusedButton)
            }

            // Without location permission only a toast is shown, and the stored frequency is not
            // changed.
            R.id.settings_update_frequency -> if (PermissionUtils.hasLocationPermission(mContext!!)) {
                when (focusedButton) {
                    0 -> putIntPref("location_update_frequency", 0)
                    1 -> putIntPref("location_update_frequency", 1)
                    2 -> putIntPref("location_update_frequency", 2)
                }
                // Location updates are restarted after the new frequency is stored.
                LocationTracker.restartUpdates()
            } else Toast.makeText(mContext, R.string.location_permission_not_available,
                Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Public entry point that refreshes only the camera mode button.
     */
    fun refreshCameraModeButtons() {
        refreshCameraModeButtons(binding.menuCameraMode.settingsCameraModeBtn)
    }

    /**
     * Shows "WxH", for example "4000x3000"; when no resolution is selected the label keeps its
     * previous text.
     */
    fun refreshResolutionLabel() {
        val currentResolution = viewModel.getSelectedResolution()
        if (currentResolution != null) {
            binding.settingsCameraResolution.resolutionCameraName.text =
                currentResolution.width.toString() + "x" + currentResolution.height
        }
    }

    /**
     * The label keeps its old text when the selected id matches no camera.
     */
    fun updateCameraLabel() {
        val camera = viewModel.getCameras().firstOrNull { it.id == viewModel.getSelectedCameraId() }
        if (camera != null) {
            binding.cameraChoose.value.text = camera.toString()
        }
    }

    fun refreshSettings() {}

    /**
     * With access only a toast is shown. Otherwise the fetch listener is registered before
     * fetchPurchases is called, and its result is handled 300 ms later on the main looper: success
     * applies the purchased state, failure appends the fetch message to the error text.
     */
    fun restorePurchases() {
        if (Utils.hasAccess(mContext)) {
            Toast.makeText(mContext, getString(R.string.purchase_already_owned), Toast.LENGTH_LONG)
                .show()
        } else {
            val billingManager = BillingManager.getInstance(cameraActivity!!.applicationContext)
            billingManager.setOnPurchasesFetchedListener { purchaseFetchResult: BillingManager.PurchaseFetchResult ->
                Handler(Looper.getMainLooper()).postDelayed({
                    if (purchaseFetchResult.isSuccess) {
                        onIndustryPackPurchased()
                        Toast.makeText(mContext, getString(R.string.purchase_restore_success),
                            Toast.LENGTH_LONG).show()
                    } else {
                        val message = getString(R.string.purchase_restore_failed) + purchaseFetchResult.message
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show()
                    }
                }, 300)
            }
            billingManager.fetchPurchases()
        }
    }

    /**
     * Shows the stored coordinate format label, defaulting to "LAT/LON".
     */
    fun refreshCoordinateLabel() {
        binding.tvCoordinateFormat.text =
            sharedPreferences.getString("coordinate_formates", "LAT/LON")
    }

    fun setCameraListener(cameraListener: CameraListener?) {
        this.cameraListener = cameraListener
    }

    /**
     * Any result code other than -1 is ignored, and checkNotNull throws if data is null. A
     * sign-out result clears every slot whose cloud code equals opened_cloud, both slots if both
     * use that cloud, and stops. Otherwise the request code picks the handling: 1111 for the trial
     * screen, 8743 and 8744 for the two cloud slots.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != -1) return
        checkNotNull(data)
        val isSignOutIntent = data.getBooleanExtra("sign_out_intention", false)
        if (isSignOutIntent) {
            val openedCloud = data.getIntExtra("opened_cloud", -1)
            val cloudPathManager = CloudPathManager.get()
            val originalCloudCode = cloudPathManager.getOriginalCloud(sharedPreferences).code
            val stampedCloudCode = cloudPathManager.getStampedCloud(sharedPreferences).code
            if (openedCloud == originalCloudCode) cloudPathManager.clearOriginalCloud(sharedPreferences)
            if (openedCloud == stampedCloudCode) cloudPathManager.clearStampedCloud(sharedPreferences)
            refreshSavePathLabels()
            return
        }
        val extras = data.extras
        when (requestCode) {
            1111 -> {
                if (data.getBooleanExtra("isTrialUsed", false)) {
                    updateTryButton()
                }
                // Cloud listeners are rebound after returning from the trial screen, since
                // hasAccess may have changed.
                bindCloudSwitches()
            }

            8743 -> applyCloudResultPaths(extras, true)
            8744 -> applyCloudResultPaths(extras, false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Stores each switch under its preference key; switches that affect the camera view also
     * notify the listener.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.btnAccuracy -> {
                putBooleanPref("btnAccuracy", isChecked)
                cameraListener?.refreshOverlay()
            }

            R.id.btnAltitude -> {
                putBooleanPref("btnAltitude", isChecked)
                // updateGpsToggles reads the switches, which already hold the new state, and may
                // flip btnShowGPS, running that branch too.
                updateGpsToggles()
                cameraListener?.refreshOverlay()
            }

            R.id.btnAutosaveOriginalPhoto -> putBooleanPref("btnAutosaveOriginalPhoto", isChecked)
            R.id.btnAutosaveStampedPhoto -> putBooleanPref("btnAutosaveStampedPhoto", isChecked)
            R.id.btnBRG -> {
                putBooleanPref("btnBRG", isChecked)
                updateGpsToggles()
                cameraListener?.refreshOverlay()
            }

            R.id.btnGPSAlert -> putBooleanPref("btnGPSAlert", isChecked)
            R.id.btnLandscapeMode -> {
                putBooleanPref("btnLandscapeModeBlocked", isChecked)
                if (cameraListener != null) {
                    if (isChecked) cameraListener!!.lockLandscape()
                    else cameraListener!!.unlockLandscape()
                }
            }

            R.id.btnLatLon -> {
                putBooleanPref("btnLatLon", isChecked)
                updateGpsToggles()
                cameraListener?.refreshOverlay()
            }

            R.id.btnPlayShutterSound -> putBooleanPref("play_shutter_sound_sp", isChecked)
            R.id.btnRememberZoomLevel -> viewModel.setRememberZoomLevel(isChecked)
            R.id.btnShowCaptureModes -> {
                // Only react to changes made by the user's touch
                if (captureModesTouched) {
                    captureModesTouched = false
                    // captureModesTouched is cleared before isChecked is forced back to true, so
                    // that programmatic change re-enters this branch and does nothing.
                    if (!Utils.hasAccess(mContext)) {
                        val resource = resources.getString(R.string.dialog_pack_alert_for_capture_modes)
                        showIndustryPackDialog(resource)
                        putBooleanPref("btnShowCaptureModes", true)
                        binding.menuCameraMode.btnShowCaptureModes.isChecked = true
                    } else if (binding.menuCameraMode.btnShowCaptureModes.isChecked) {
                        putBooleanPref("btnShowCaptureModes", true)
                        expandCaptureModesPanel()
                    } else {
                        putBooleanPref("btnShowCaptureModes", false)
                        collapseCaptureModesPanel()
                    }
                    cameraListener?.onCaptureModesVisibilityChanged()
                }
            }

            // Turning the master off unchecks the three detail switches one at a time, and each
            // runs updateGpsToggles. While some are still on, btnShowGPS can be switched back on
            // briefly, but it ends off once all three are off. Turning it on with all three off
            // checks lat/lon, altitude and, when the sensor flag is set, BRG.
            R.id.btnShowGPS -> {
                putBooleanPref("btnShowGPS", isChecked)
                cameraListener?.onGpsVisibilityChanged()
                if (!isChecked) {
                    binding.btnBRG.isChecked = false
                    binding.btnLatLon.isChecked = false
                    binding.btnAltitude.isChecked = false
                } else if (!binding.btnBRG.isChecked && !binding.btnLatLon.isChecked && !binding.btnAltitude.isChecked) {
                    if (sharedPreferences.getBoolean("FEATURE_SENSOR_ACCELEROMETER", false)) {
                        binding.btnBRG.isChecked = true
                    }
                    binding.btnLatLon.isChecked = true
                    binding.btnAltitude.isChecked = true
                }
            }

            R.id.btnShowGPSWithIcon -> {
                putBooleanPref("btnShowGPSWithIcon", isChecked)
                cameraListener?.refreshOverlay()
            }

            R.id.btnShowPlaceholderText -> {
                putBooleanPref("placeholderText", isChecked)
                cameraListener?.onPlaceholderTextChanged()
            }

            R.id.btnShowPlumbIndicator -> {
                putBooleanPref("plumbIndicator", isChecked)
                cameraListener?.setPlumbIndicatorVisible(isChecked)
            }

            R.id.btnSwitchCameraMode -> {
                putBooleanPref("btnSwitchCameraMode", isChecked)
                cameraListener?.onSwitchCameraModeChanged()
            }

            R.id.btnSwitchCaptureModes -> putBooleanPref("btnSwitchCaptureModes", isChecked)
            R.id.btnTrueNorth -> {
                putBooleanPref("btnTrueNorth", isChecked)
                cameraListener?.setTrueNorth(isChecked)
            }

            R.id.btnUseMetricUnits -> {
                putBooleanPref("btnUseMetricUnits", isChecked)
                updateDistanceText(isChecked)
                cameraListener?.refreshOverlay()
            }

            R.id.switchExportArchive -> putBooleanPref("export_files_as_zip_sp", isChecked)
            R.id.switchMailArchive -> putBooleanPref("mail_files_as_zip_sp", isChecked)
            R.id.switchUploadingWifiOnly -> putBooleanPref("uploading_wifi_only_key", isChecked)
        }
    }

    /**
     * Both menu_choose_photo_size and btn_choose_picture_size open the resolution dialog. The try
     * button starts ViewPagerActivity for result with 1111, which onActivityResult handles.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCoordinateFormat -> showCoordinateFormatDialog()
            R.id.btn_updating_distance -> if (sharedPreferences.getBoolean("btnUseMetricUnits", true)
            ) showDistanceMetricsDialog()
            else showDistanceEnglishDialog()

            R.id.camera_choose -> showCameraPicker()
            R.id.menu_choose_photo_size -> showImageResolutionDialog()
            R.id.btn_choose_font_size -> showFontSizeDialog()
            R.id.btn_choose_picture_size -> showImageResolutionDialog()
            // Without access, the purchase dialog opens instead of the filename editor.
            R.id.btn_custom_filename_export -> if (Utils.hasAccess(context)) {
                startActivity(Intent(activity, ExportFilenameActivity::class.java))
            } else {
                val industryPackNeeded = getString(R.string.industry_pack_needed)
                showIndustryPackDialog(industryPackNeeded)
            }

            R.id.settings_btn_buy -> startPurchase()
            R.id.settings_btn_disclaimer -> showDisclaimerDialog()
            R.id.settings_btn_feedback -> sendFeedback()
            R.id.settings_btn_get_addresses -> getAddresses()
            R.id.settings_btn_info_help -> openHelp()
            R.id.settings_btn_privacy_policy -> openPrivacyPolicy()
            R.id.settings_btn_rate_veltazo -> rateApp()
            R.id.settings_btn_reset_settings -> showResetSettingsDialog()
            R.id.settings_btn_restore_purchase -> restorePurchases()
            R.id.settings_btn_try -> {
                @Suppress("DEPRECATION")
                startActivityForResult(Intent(mContext, ViewPagerActivity::class.java), 1111)
            }

            R.id.settings_camera_icon -> cameraListener?.scrollToPage(1)
        }
    }

    /**
     * The selector limits the chooser to apps that handle mailto, while the ACTION_SEND intent
     * carries the recipient, subject and a body listing the device maker, model, SDK level and OS
     * release.
     */
    private fun sendFeedback() {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val apiLevel = Build.VERSION.SDK_INT
        val androidVersion = Build.VERSION.RELEASE
        val selectorIntent = Intent(Intent.ACTION_SENDTO)
        selectorIntent.data = Uri.parse("mailto:")
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@fieldcam.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fieldcam Android app (" + "2.5.9" + ") Feedback")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Manufacturer: " + manufacturer + "\n" +
                "Model: " + model + "\n" +
                "SDK: " + apiLevel + "\n" +
                "OS version: " + androidVersion)
        emailIntent.selector = selectorIntent
        startActivity(Intent.createChooser(emailIntent, "Send email..."))
    }

    private fun getAddresses() {
        Log.d(TAG, "onClick: settings_btn_get_addresses")
    }

    private fun openHelp() {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("http://fieldcam.example/help-centre/"))
        requireActivity().startActivity(i)
    }

    private fun openPrivacyPolicy() {
        val i =
            Intent(Intent.ACTION_VIEW, Uri.parse("http://fieldcam.example/privacy-policy-android/"))
        requireActivity().startActivity(i)
    }

    /**
     * Builds settings and the helper from sharedPreferences, before onCreateView runs initViews,
     * which dereferences settings.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settings = CameraSettings(sharedPreferences)
        preferenceHelper = PreferenceHelper(sharedPreferences)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // initViews runs before cameraActivity is assigned, so nothing it calls directly may
        // dereference cameraActivity.
        _binding = VpSettingsBinding.inflate(inflater, container, false)
        initViews()
        cameraActivity = activity as CameraActivity?
        updatePackButtons()
        return binding.root
    }

    override fun onDestroyView() {
        // The binding is cleared before super, so binding-based calls after this throw until the
        // view is recreated.
        _binding = null
        super.onDestroyView()
    }

    /**
     * Recomputed on every resume, so the export filename, quality and naming labels show the
     * preference values current at that time.
     */
    override fun onResume() {
        super.onResume()
        updateExportFilenameHint()
        updateExportQualityLabel()
        binding.stampSettings.stampNamingTV.text =
            DateSampleProvider.text(settings!!.namingOption.title, settings!!.showPlaceholder)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.stampSettings.root.isNestedScrollingEnabled = false
        // When capture modes are hidden, the panel starts at width -1 (MATCH_PARENT) and height 0.
        // That zero height is what expandCaptureModesPanel requires before animating open.
        if (!sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
            val h = LinearLayout.LayoutParams(-1, 0)
            binding.menuCameraMode.layoutCaptureModes.layoutParams = h
        }
    }

    /**
     * The finish listener is set before the flow is launched. Only a response code of 0 applies
     * the purchased state, 300 ms later on the main looper, followed by updatePackButtons.
     */
    fun startPurchase() {
        val billingManager = BillingManager.getInstance(cameraActivity!!.applicationContext)
        billingManager.setOnPurchaseFinishedListener { billingResult: BillingResult ->
            if (billingResult.responseCode == 0) {
                Handler(Looper.getMainLooper()).postDelayed({
                    onIndustryPackPurchased()
                    updatePackButtons()
                }, 300)
            }
        }
        billingManager.launchPurchaseFlow(cameraActivity!!)
    }

    /**
     * Clears both cloud slots and refreshes the labels, so both subfolder rows are hidden.
     */
    fun resetCloudPaths() {
        CloudPathManager.get().clearOriginalCloud(sharedPreferences)
        CloudPathManager.get().clearStampedCloud(sharedPreferences)
        refreshSavePathLabels()
    }

    /**
     * Refreshes purchase, resolution, camera and cloud state. Only the flash triple button is
     * refreshed here; the camera mode button is not.
     */
    fun refreshAllSettingsViews() {
        updatePackButtons()
        refreshResolutionLabel()
        updateCameraLabel()
        updateWatermarkFocusable()
        bindCloudSwitches()
        binding.stampSettings.watermarkEditText.clearFocus()
        refreshCameraModeButtons(binding.settingsFlashBtn)
    }

    fun enableCaptureModesToggle() {
        // The change comes from code, not a touch, so onCheckedChanged ignores it: no preference
        // is written and the panel is not animated.
        binding.menuCameraMode.btnShowCaptureModes.isChecked = true
    }
}
