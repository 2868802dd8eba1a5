/*
 * Shows one photo with its project name and description. The host passes the photo and listener
 * through setPhoto and setListener, and onCreateView then inflates the binding, wires the tap
 * handling and renders the photo. Photos whose photoVersion equals PhotoVersion.NEW.version are
 * decoded by the PhotoHelper processor in an IO coroutine, and its ResultCallback goes back to the
 * main dispatcher to hide the spinner and then draw the bitmap or show the error message. Other
 * photos are loaded by Glide from a file path and also get the project bar. The binding exists
 * only between onCreateView and onDestroyView.
 */
package app.export

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.adapters.PhotoPagerAdapter
import app.databinding.PhotoFragmentBinding
import app.photo.PhotoHelper
import app.photo.PhotoUtils
import app.photo.ResultCallback
import com.bumptech.glide.Glide
import com.veltazo.model.Photo
import com.veltazo.model.PhotoVersion
import com.veltazo.util.DialogUtils
import com.veltazo.util.ImageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Фрагмент просмотра одной фотографии с названием проекта и описанием.
 */
class PhotoFragment : Fragment() {

    private var photo: Photo? = null

    /** Обработчик действий со стороны фрагмента. */
    private var listener: PhotoPagerAdapter? = null

    /**
     * Shadows the fragment's own context. It is assigned only in onAttach, is not cleared on
     * detach, and is what the isContextActive checks receive.
     */
    private var context: Context? = null

    private var _binding: PhotoFragmentBinding? = null

    /**
     * Throws a NullPointerException when used before onCreateView or after onDestroyView, so code
     * that may run outside that window must read _binding instead.
     */
    private val binding: PhotoFragmentBinding
        get() = _binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PhotoFragmentBinding.inflate(inflater, container, false)
        setupGestures()
        // The photo is rendered only if setPhoto was called before the view was created. A photo
        // set later appears only when the view is created again.
        photo?.let(::showPhoto)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding throws, which is why resetZoom goes through the nullable _binding.
        _binding = null
    }

    /**
     * Одиночное нажатие на фото передаётся обработчику.
     */
    private fun setupGestures() {
        binding.photo.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                listener?.notifyListener()
                // Returning false reports the tap as not consumed after the listener has been
                // notified.
                return false
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                return false
            }

            override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                return false
            }
        })
    }

    private fun showPhoto(photo: Photo) {

        DialogUtils.show(binding.loadingProgressBar)

        if (photo.photoVersion == PhotoVersion.NEW.version) {
            // New-version photos hide the project bar, and showProjectNotes is not called for
            // them.
            with(binding.profileProjectBar) { DialogUtils.hide(root) }

            // Running in the view lifecycle scope ties the load to the view's lifetime, and the IO
            // dispatcher keeps loadBitmap off the main thread.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val callback = object : ResultCallback<Bitmap> {

                    override fun onSuccess(result: Bitmap?) {
                        // The launch resolves to the enclosing coroutine's scope, so the view work
                        // runs on the main dispatcher.
                        launch(Dispatchers.Main) {
                            DialogUtils.hide(binding.loadingProgressBar)

                            // Checks the stored context first, because requireContext throws once
                            // the fragment is detached.
                            if (ImageUtil.isContextActive(context)) {
                                Glide.with(requireContext())
                                    .load(result)
                                    .into(binding.photo)
                            }
                        }
                    }

                    override fun onError(error: Exception?) {
                        // The spinner is hidden and the error message shown for any error, null
                        // or not.
                        launch(Dispatchers.Main) {
                            DialogUtils.hide(binding.loadingProgressBar)
                            DialogUtils.show(binding.loadingErrorMessage)
                        }
                    }
                }

                PhotoHelper.getInstance().processor.loadBitmap(
                    photo,
                    requireContext(),
                    callback
                )
            }
        } else {
            if (ImageUtil.isContextActive(context)) {
                Glide.with(requireContext())
                    .load(PhotoUtils.toFilePath(photo.url))
                    .into(binding.photo)
            }

            showProjectNotes(photo)
        }
    }

    private fun showProjectNotes(photo: Photo) {
        val projectBar = binding.profileProjectBar

        // Панель скрывается, если нет ни названия проекта, ни описания.
        if (photo.projectName.isEmpty() && photo.description.isEmpty()) {
            DialogUtils.hide(projectBar.root)
            return
        }

        // Both texts are set even when one is empty. For example, a name "A" with an empty
        // description shows the bar with a blank description line.
        projectBar.projectName.text = photo.projectName
        projectBar.description.text = photo.description

        DialogUtils.show(projectBar.root)
    }

    /**
     * Does nothing while the fragment has no view.
     */
    fun resetZoom() {
        _binding?.photo?.resetZoom()
    }

    fun setListener(listener: PhotoPagerAdapter?) {
        this.listener = listener
    }

    /**
     * Only stores the photo. An already created view is not redrawn.
     */
    fun setPhoto(photo: Photo?) {
        this.photo = photo
    }
}
