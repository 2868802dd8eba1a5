/*
 * Shows a swipeable pager of photos and lets the user delete, deselect, map, edit, share or export
 * the photo on the visible page. The photos come either from a preselected list in the launching
 * intent or from the shared sorted list's asynchronous sort, and in both cases they arrive through
 * photoLoadCallback, which posts setupPager. The fields photos, position, currentPhoto and
 * scrollPhotoId are shared state: the page listener and the delete and deselect handlers keep them
 * in step. Share-sheet callbacks reset the exporter, put the current photo into selectedPhotos,
 * and then either open PhotoExportFragment, whose ExportCallback starts the export, or start the
 * export directly. onActivityResult tears the export down when the chooser returns. The call order
 * matters: onAttach sets context, onCreate reads selectionMode, onCreateView builds the pager and
 * loads the list, and onViewCreated creates the exporter, selectedPhotos and the edit helper.
 */
package app.export;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapters.PhotoPagerAdapter;
import app.databinding.ProfileFragmentBinding;
import kotlin.Unit;
import app.photo.BatchListener;
import app.photo.PhotoHelper;
import billing.BillingManager;

import com.android.billingclient.api.BillingResult;
import com.veltazo.R;
import com.veltazo.model.ItemPhoto;
import com.veltazo.model.Photo;
import com.veltazo.ui.mapping.MappingActivity;
import com.veltazo.util.BackPressHandler;
import com.veltazo.util.Utils;
import com.veltazo.util.PageTransformer;
import com.veltazo.util.PhotoExporter;
import com.veltazo.util.PhotoListListener;
import com.veltazo.util.SingletonSortedList;
import com.veltazo.util.SlideAnimations;
import com.veltazo.widget.ShareBottomSheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoDetailFragment extends Fragment implements ShareBottomSheet.ShareListener, BackPressHandler {

    /**
     * Created in onViewCreated with markEdited as its change callback; setProjectForPhoto hands it
     * the current photo.
     */
    private WatermarkEditHelper photoActions;
    /**
     * Backing list of the pager, rebuilt each time onPhotosLoaded runs. Delete and deselect remove
     * from it in place, and buildResultIntent returns it as the selection.
     */
    private ArrayList<Photo> photos;
    /**
     * Set in onAttach; the dialogs, exporters and animations created later all use it.
     */
    Context context;
    ProfileFragmentBinding binding;
    /**
     * Holds just the current photo before each email or file export. It is created in
     * onViewCreated, so the share callbacks rely on the view having been created.
     */
    List<Photo> selectedPhotos;
    /**
     * Replaced by a fresh instance at the start of each share action, so interrupt and the
     * intent-building calls act on the latest export.
     */
    PhotoExporter exporter;
    /**
     * Null when no dialog exists. showProgress reuses an existing dialog and dismissProgress
     * clears the field.
     */
    private ProgressDialog progressDialog;
    /**
     * Photo on the visible page. Every delete, deselect, map, edit and share action works on this
     * photo alone.
     */
    private Photo currentPhoto;

    /**
     * Read from the launching intent in onCreate. When true, leaving the screen returns the
     * remaining photos instead of a plain result code.
     */
    private boolean selectionMode = false;
    /**
     * Set only by markEdited in selection mode, and reported back in the result intent.
     */
    private boolean photosEdited = false;

    private PhotoPagerAdapter pagerAdapter;

    /**
     * Index of the visible page. It is restored from saved state and kept as the page when the
     * requested photo is not found.
     */
    private int position = 0;
    /**
     * Id of the last selected page, saved across recreation. A nonzero value overrides the photoId
     * extra in setupPager; zero means none.
     */
    private int scrollPhotoId = 0;


    /**
     * Export progress stages may arrive off the UI thread, and showProgress touches a dialog, so
     * the call is posted to the main looper.
     */
    void showProgressAsync(String text) {
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    showProgress(text);
                });
    }

    /**
     * Receives the loaded list, either synchronously from loadPhotoList when photos are
     * preselected, or from the sorted list's asynchronous sort.
     */
    PhotoListListener photoLoadCallback = new PhotoListListener() {

        private void setupPagerOnMain() {
            setupPager();
        }

        @Override
        public void onPhotosLoaded(List<ItemPhoto> photos) {
            // Unwraps each ItemPhoto into a fresh list that replaces whatever list the pager had.
            PhotoDetailFragment.this.photos = new ArrayList<>();
            for (ItemPhoto photo : photos) {
                PhotoDetailFragment.this.photos.add(photo.getPhoto());
            }

            // Posted rather than called directly because the sort may deliver off the main thread;
            // posting also defers pager setup until after onCreateView has returned.
            new Handler(Looper.getMainLooper()).post(() -> setupPagerOnMain());
        }


    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code (1111, 2222, 3333, 4444 or 5555): once a chooser returns, the
        // sheet is closed, progress is hidden and the exporter's work is stopped.
        binding.profileShareSheet.closeSheet();
        dismissProgress();
        exporter.interrupt();
    }

    @Override
    public boolean onBackPressed() {
        // The binding is null after onDestroyView, and then the press is not consumed. In
        // selection mode the result is set before the sheet decides whether it consumes the press.
        if (binding != null) {
            if (selectionMode) setResultWithPhotos();
            return binding.profileShareSheet.onBackPressed();
        }
        return false;
    }

    /**
     * Added last in setupPager. It keeps position, currentPhoto, scrollPhotoId and the title in
     * step with the visible page.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // The title is one-based: page index 2 of 5 photos reads "3 of 5".
            String pagerTitle = (i + 1) +
                    " of " + photos.size();
            binding.profileTitle.setText(pagerTitle);
            position = i;
            currentPhoto = photos.get(position);
            scrollPhotoId = photos.get(position)
                    .getId();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };



    /**
     * One handler serves every bar button, branching on the view id. The dialog field holds
     * whichever delete or deselect confirmation was opened last.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        private AlertDialog dialog;

        private void dismissCurrentDialog(DialogInterface dialogInterface, int i) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        // Called with the outcome of Utils.deletePhotos; nothing changes unless the deletion
        // happened.
        private void onDeleteConfirmed(List deletedPhotos, boolean deleted) {
            if (!deleted) {
                return;
            }


            // Removing the only photo leaves nothing to page through. The shared sorted list is
            // updated, result code 3752 is set and the activity finishes.
            if (photos.size() == 1) {
                photos.remove(position);
                pagerAdapter.notifyDataSetChanged();

                SingletonSortedList.Companion.getInstance().removePhotos(deletedPhotos);
                getActivity().setResult(3752);
                getActivity().finish();
                return;
            } else if ((photos.size() - 1) == position) {
                photos.remove(position);
                currentPhoto = photos.get(position - 1);
                pagerAdapter.notifyDataSetChanged();
            } else {
                photos.remove(position);
                currentPhoto = photos.get(position);
                pagerAdapter.notifyDataSetChanged();
            }
            scrollPhotoId = photos.get(position).getId();

            // Recomputed because the removal changes the total: position 1 of 4 photos becomes "2
            // of 3".
            String pagerTitle = (position + 1) + " of " + photos.size();
            binding.profileTitle.setText(pagerTitle);

            // Deleted photos are also dropped from the shared sorted list, so other users of that
            // list no longer see them.
            SingletonSortedList.Companion.getInstance().removePhotos(deletedPhotos);
            getActivity().setResult(3752);
        }

        // The same one-item list goes to the delete call and, afterwards, to removePhotos.
        private void onDeleteClick(DialogInterface dialogInterface, int i) {
            List<Photo> list = new ArrayList<>();
            list.add(currentPhoto);


            Utils.deletePhotos(getActivity(), list, (deleted) -> {
                onDeleteConfirmed(list, deleted);
            });
        }

        private void dismissCancelDialog(DialogInterface dialogInterface, int i) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        // Follows the same page-removal rules as deletion, but the photo only leaves this screen's
        // list. Instead of touching the shared list, the remaining list is returned through
        // setResultWithPhotos; removing the last photo finishes the activity with an empty list as
        // the result.
        private void onDeselectConfirmed(DialogInterface dialogInterface, int i) {
            if (photos.size() == 1) {
                photos.remove(position);
                pagerAdapter.notifyDataSetChanged();

                setResultWithPhotos();
                requireActivity().finish();
                return;
            } else if ((photos.size() - 1) == position) {
                photos.remove(position);
                currentPhoto = photos.get(position - 1);
                pagerAdapter.notifyDataSetChanged();
            } else {
                photos.remove(position);
                currentPhoto = photos.get(position);
                pagerAdapter.notifyDataSetChanged();
            }
            scrollPhotoId = photos.get(position).getId();

            String pagerTitle = (position + 1) + " of " + photos.size();
            binding.profileTitle.setText(pagerTitle);

            setResultWithPhotos();
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Back returns code 4269 normally, or the remaining selection with code 7532 in
            // selection mode.
            if (id == R.id.profile_btn_back) {
                if (!selectionMode) {
                    getActivity().setResult(4269);
                } else {
                    setResultWithPhotos();
                }
                getActivity().finish();
            } else if (id == R.id.profile_btnBackCamera) {
                getActivity().setResult(2385);
                getActivity().finish();
            } else if (id == R.id.profile_btnDeletePhoto) {
                // Reset before building, so the field only refers to the dialog about to be shown.
                dialog = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(
                        getResources().getString(R.string.text_delete_photo));
                builder.setNegativeButton(
                        getResources().getString(R.string.cancel),
                        (dialogInterface, i) -> {
                            dismissCurrentDialog(dialogInterface, i);
                        });
                builder.setPositiveButton(
                        getResources().getString(R.string.delete),
                        (dialogInterface, i) -> {

                            onDeleteClick(dialogInterface, i);
                        });

                dialog = builder.create();
                dialog.show();
            } else if (id == R.id.profile_btnSetProject) {
                setProjectForPhoto();
            } else if (id == R.id.profile_btnShowOnMap) {
                showPhotoOnMap();
            } else if (id == R.id.profile_btn_share) {
                binding.profileShareSheet.showSheet();
            } else if (id == R.id.profile_btnCancelPhoto) {
                dialog = null;
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                builder2.setTitle(
                        getResources().getString(R.string.text_deselect_photo));
                builder2.setNegativeButton(
                        getResources().getString(R.string.cancel),
                        (dialogInterface, i) -> {
                            dismissCancelDialog(dialogInterface, i);
                        });
                builder2.setPositiveButton(
                        getResources().getString(R.string.ok),
                        (dialogInterface, i) -> {
                            onDeselectConfirmed(dialogInterface, i);
                        });

                dialog = builder2.create();
                dialog.show();
            }
        }
    };

    /**
     * Publishes the current photo as the activity's single photo, then replaces the container with
     * an OverlayEditFragment on the back stack so that back returns here. The activity must
     * implement PhotoListSource, or the cast throws ClassCastException.
     */
    private void showProfileFragment() {
        ((PhotoListSource) requireActivity()).setPhotos(Collections.singletonList(currentPhoto));
        final OverlayEditFragment overlayEditFragment = new OverlayEditFragment();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.frg_profile_container, overlayEditFragment)
                .addToBackStack(null)
                .commit();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ProfileFragmentBinding.inflate(inflater, container, false);
        // Created before startAnimations, which installs the adapter's listener.
        pagerAdapter = new PhotoPagerAdapter(getFragmentManager());
        // Keeps two pages on either side of the visible one alive.
        binding.profileViewPager.setOffscreenPageLimit(2);
        // This listener only asks the adapter to refresh the current page; the listener that
        // tracks position is added later in setupPager.
        binding.profileViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pagerAdapter.refreshCurrent();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);

        // These restored values let setupPager reopen on the page shown before recreation.
        if (savedInstanceState != null) {
            scrollPhotoId = savedInstanceState.getInt("scrollPhotoId");
            position = savedInstanceState.getInt("position");
        }

        // startAnimations needs pagerAdapter to exist, and updateEmptyState reads the intent
        // extras to choose between the delete and deselect buttons.
        startAnimations();
        loadPhotoList();
        updateEmptyState();

        binding.profileShareSheet.setListener(this);

        binding.profileBar.deletePhotoButton.setOnClickListener(clickListener);
        binding.profileBar.cancelPhotoButton.setOnClickListener(clickListener);
        binding.profileBar.setProjectButton.setOnClickListener(clickListener);
        binding.profileBar.backCameraButton.setOnClickListener(clickListener);
        binding.profileBar.showOnMapButton.setOnClickListener(clickListener);
        binding.profileBtnShare.setOnClickListener(clickListener);
        binding.profileBtnBack.setOnClickListener(clickListener);

        return binding.getRoot();
    }



    /**
     * Passes the current photo alone to the edit helper, with two callbacks: one starts the
     * purchase flow, the other opens overlay editing.
     */
    private void setProjectForPhoto() {
        List<Photo> selectedPhoto = new ArrayList<>();
        selectedPhoto.add(currentPhoto);

        photoActions.requestEdit(
                selectedPhoto,
                this::shareFromDialog,
                this::openProfileFromDialog
        );
    }

    /**
     * Returns Unit so it can be passed where a Kotlin function is expected.
     */
    private Unit shareFromDialog() {
        launchPurchaseFlow();
        return Unit.INSTANCE;
    }

    private Unit openProfileFromDialog() {
        showProfileFragment();
        return Unit.INSTANCE;
    }

    /**
     * Sends a one-item list under the same extra key that is used for selections.
     */
    private void showPhotoOnMap() {
        final ArrayList<Photo> photos = new ArrayList<>();
        photos.add(currentPhoto);

        Intent intent = new Intent(getActivity(), MappingActivity.class);
        intent.putParcelableArrayListExtra("extra_selected_photos_key", photos);
        getActivity().startActivity(intent);
    }

    /**
     * Sets result code 7532 with the current list and the edited flag. It is called on each exit
     * path in selection mode and after each deselection, so the latest state is kept.
     */
    private void setResultWithPhotos() {
        requireActivity().setResult(
                7532,
                buildResultIntent()
        );
    }

    /**
     * Callback from the edit helper. It refreshes the pages so edits show, and records the edit
     * only in selection mode, where it is returned to the caller.
     */
    private Unit markEdited() {
        if (selectionMode) {
            photosEdited = true;
        }
        pagerAdapter.notifyDataSetChanged();
        return Unit.INSTANCE;
    }

    /**
     * Pairs each slide animation with one visibility action on the bar or the header; the
     * adapter's listener then plays them in toggling pairs.
     */
    private void startAnimations() {

        SlideAnimations animator = new SlideAnimations(context);

        final Animation slideUpBottom =
                animator.attachListener(this::showPagerOverlay, null, animator.getSlideUpBottom());
        final Animation slideDownBottom =
                animator.attachListener(null, this::hidePagerOverlay, animator.getSlideDownBottom());

        final Animation slideUpTop =
                animator.attachListener(null, this::hideBottomBar, animator.getSlideUpTop());
        final Animation slideDownTop =
                animator.attachListener(this::showBottomBar, null, animator.getSlideDownTop());


        pagerAdapter.setListener(() -> playToggleAnimation(slideUpBottom, slideDownTop, slideUpTop, slideDownBottom));


    }

    private Unit showPagerOverlay() {
        binding.profileBar
                .getRoot()
                .setVisibility(View.VISIBLE);
        return null;
    }

    private Unit hidePagerOverlay() {
        binding.profileBar
                .getRoot()
                .setVisibility(View.GONE);
        return null;
    }

    private Unit hideBottomBar() {
        binding.profileHeader
                .setVisibility(View.GONE);
        return null;
    }

    private Unit showBottomBar() {
        binding.profileHeader
                .setVisibility(View.VISIBLE);
        return null;
    }

    // Without preselected photos the delete button is shown, otherwise the deselect button
    private void updateEmptyState() {
        if (getSelectedPhotos().isEmpty()) {
            binding.profileBar
                    .deletePhotoButton
                    .setVisibility(View.VISIBLE);
            binding.profileBar
                    .cancelPhotoButton
                    .setVisibility(View.GONE);
        } else {
            binding.profileBar
                    .deletePhotoButton
                    .setVisibility(View.GONE);
            binding.profileBar
                    .cancelPhotoButton
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts true, so the first toggle flips it to false and hides the header and the bar; the
     * next toggle shows them again.
     */
    private boolean animationToggle = true;

    // Alternately shows and hides the bar and the header on each tap
    private void playToggleAnimation(Animation slideUpBottom, Animation slideDownTop,
                                     Animation slideUpTop, Animation slideDownBottom) {
        animationToggle = !animationToggle;
        if (animationToggle) {
            binding.profileBar
                    .getRoot()
                    .startAnimation(slideUpBottom);
            binding.profileHeader
                    .startAnimation(slideDownTop);
        } else {
            binding.profileHeader
                    .startAnimation(slideUpTop);
            binding.profileBar
                    .getRoot()
                    .startAnimation(slideDownBottom);
        }
    }

    /**
     * Opens the export settings screen with selectedPhotos and exportCallback. fromMainScreen is
     * true for the email path and false for file export.
     */
    private void showExportFragment(boolean fromMainScreen) {
        final PhotoExportFragment photoExportFragment = new PhotoExportFragment();
        photoExportFragment.setExportCallback(exportCallback);
        photoExportFragment.setFromMainScreen(fromMainScreen);
        photoExportFragment.setPhotos(selectedPhotos);

        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.profileExportFragment, photoExportFragment)
                .commit();
    }

    private void launchEmailChooser() {
        final Intent emailIntent = exporter.createEmailIntent(selectedPhotos);
        startActivityForResult(
                Intent.createChooser(
                        emailIntent,
                        getString(R.string.share_via_email_string)
                ),
                2222
        );
    }

    /**
     * An empty text falls back to the default wait message. One non-cancelable dialog is created
     * and then reused, with only its message updated on later calls.
     */
    private void showProgress(String text) {
        if (text.isEmpty()) {
            text = getString(R.string.please_wait_text);
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(text);
            progressDialog.show();
        } else {
            progressDialog.setMessage(text);
        }
    }

    /**
     * A static nested class holding an explicit reference to this fragment, shared by every export
     * screen this fragment opens.
     */
    private final PhotoExportFragment.ExportCallback exportCallback = new ExportCallback(this);

    /**
     * The ready flag is ignored, and the email chooser (request 2222) is posted to the main thread
     * in every case.
     */
    private void postEmailChooser(boolean ready) {
        new Handler(Looper.getMainLooper())
                .post(this::launchEmailChooser);
    }

    /**
     * Does nothing if the fragment is no longer attached when the posted call runs.
     */
    private void setupPager() {
        if (getActivity() == null) return;

        final Intent intent = getActivity().getIntent();
        int photoId = intent.getIntExtra("photoId", -1);
        if (photoId == -1) {
            getActivity().setResult(4269);
            getActivity().finish();
        }

        // A nonzero saved id wins over the intent's photoId, so after recreation the pager reopens
        // on the last viewed photo.
        if (scrollPhotoId != 0) photoId = scrollPhotoId;

        pagerAdapter.setPhotos(photos);
        binding.profileViewPager.setAdapter(pagerAdapter);

        // If no photo matches, findPhotoById yields null, contains is false, and position keeps
        // its restored or default value.
        currentPhoto = findPhotoById(photoId);
        if (photos.contains(currentPhoto)) {
            position = photos.indexOf(currentPhoto);
        }

        binding.profileViewPager.setCurrentItem(position == -1 ? 0 : position);
        binding.profileViewPager.setPageTransformer(true, new PageTransformer());
        String pagerTitle = (position + 1) + " of " + photos.size();
        binding.profileTitle.setText(pagerTitle);

        binding.profileViewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Uses the same extra key as the incoming selection, so the caller can read it back the same
     * way.
     */
    private Intent buildResultIntent() {
        final Intent intent = new Intent();
        intent.putParcelableArrayListExtra("extra_selected_photos_key", photos);
        intent.putExtra("photos_were_edited_flag", photosEdited);
        return intent;
    }

    /**
     * A missing bundle, a missing key, or any failure while reading the parcelable list all yield
     * an empty list, which callers treat as "no preselection".
     */
    private List<Photo> getSelectedPhotos() {
        try {
            Bundle data = requireActivity().getIntent().getExtras();
            if (data == null) {
                return Collections.emptyList();
            }

            ArrayList<Photo> photos = data.getParcelableArrayList("extra_selected_photos_key");
            if (photos == null) {
                return Collections.emptyList();
            }
            return photos;
        } catch (Throwable th) {
            th.printStackTrace();
            return Collections.emptyList();
        }
    }

    /**
     * Clears the field so the next showProgress creates a new dialog. A dialog that exists but is
     * not showing is left in place.
     */
    void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Progress listener for exports started through ExportCallback. Stage texts go to the progress
     * dialog, and on completion it opens a chooser for the share intent under request code 5555.
     */
    private static final class ExportListener implements PhotoExporter.ProgressListener {
        final ExportCallback callback;

        private ExportListener(ExportCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onStage(String text) {
            callback.detail.showProgressAsync(text);
        }

        @Override
        public void onFinished() {
            final Intent shareIntent = callback.detail.exporter.createShareIntent();
            callback.detail.startActivityForResult(
                    Intent.createChooser(
                            shareIntent,
                            callback.detail.getString(R.string.export_via_string)
                    ),
                    5555
            );
        }
    }




    /**
     * Receives the outcome of PhotoExportFragment. On success it starts the matching export from
     * the main thread; on failure it closes the sheet, stops the exporter, hides progress and
     * shows the error text as a long toast.
     */
    private static final class ExportCallback implements PhotoExportFragment.ExportCallback {
        final PhotoDetailFragment detail;

        ExportCallback(PhotoDetailFragment detail) {
            this.detail = detail;
        }

        @Override
        public void onExportFinished(boolean email, boolean success, String errorText, List<Photo> exportedPhotos) {
            if (success) {
                new Handler(Looper.getMainLooper())
                        .post(() -> handleExportResult(email));
            } else {
                detail.binding.profileShareSheet.closeSheet();
                detail.exporter.interrupt();
                detail.dismissProgress();

                Toast.makeText(
                        detail.context,
                        errorText,
                        Toast.LENGTH_LONG
                ).show();
            }
        }

        /**
         * Email builds a zip and then opens an email chooser (4444); otherwise a plain export
         * runs, whose listener opens a share chooser (5555).
         */
        private void handleExportResult(boolean email) {
            if (email) {
                detail.exporter.prepareZipExport(detail.selectedPhotos, this::shareEmail).start();
            } else {
                detail.exporter.prepareExport(detail.selectedPhotos, new ExportListener(this)).start();
            }
        }

        private void shareEmail(boolean ready) {
            final Intent emailIntent = detail.exporter.createEmailIntent(detail.selectedPhotos);
            detail.startActivityForResult(
                    Intent.createChooser(
                            emailIntent,
                            detail.getString(R.string.share_via_email_string)
                    ),
                    4444
            );
        }
    }

    private static Unit onPurchaseUpdate(BillingResult billingResult) {
        return null;
    }

    /**
     * Obtains the billing manager from the application context, registers a success listener that
     * does nothing, and starts the purchase flow on this activity.
     */
    public void launchPurchaseFlow() {
        BillingManager billingManager = BillingManager.Companion.obtain(getActivity().getApplicationContext());
        billingManager.setPurchaseSuccessfulListener(PhotoDetailFragment::onPurchaseUpdate);
        billingManager.launchPurchaseFlow(getActivity());
    }


    /**
     * Uses the preselected photos from the intent when there are any. Otherwise it asks the shared
     * sorted list to sort asynchronously, in the SortBy order whose index is stored under
     * "sortedBy" (default 3); a stored index outside the enum throws
     * ArrayIndexOutOfBoundsException.
     */
    public void loadPhotoList() {
        final List<Photo> photos = getSelectedPhotos();
        if (photos.isEmpty()) {
            SingletonSortedList.Companion.getInstance().sortAlbumItemsAsync(
                    SingletonSortedList.SortBy.values()[Utils.getPreferences(getContext()).getInt("sortedBy", 3)],
                    photoLoadCallback);
        } else {
            List<ItemPhoto> itemPhotos = new ArrayList<>();
            for (Photo photo : photos) {
                itemPhotos.add(new ItemPhoto(photo));
            }
            photoLoadCallback.onPhotosLoaded(itemPhotos);
        }
    }


    /**
     * Linear search that returns the first photo with the id, or null.
     */
    public Photo findPhotoById(int id) {
        for (Photo photo : photos) {
            if (photo.getId() == id) {
                return photo;
            }
        }
        return null;
    }

    /**
     * Shows a non-cancelable custom dialog with the given text. Cancel only dismisses it; Buy
     * starts the purchase flow and then dismisses it.
     */
    public void showIndustryPackDialog(String content) {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);

        ViewGroup parent = getActivity().findViewById(R.id.frg_profile_container);

        // The container only supplies layout parameters; attachToRoot is false, so the view is not
        // added to it.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_industry_pack, parent, false);

        dialogBuilder.setView(dialogView);

        TextView textView = dialogView.findViewById(R.id.industry_pack_text);
        textView.setText(content);

        final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
        if (alertDialog.getWindow() != null) {
            // A transparent window background lets the custom layout's own shape show.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialogView.findViewById(R.id.btn_cancel).setOnClickListener((v) -> dismissDialog(alertDialog, v));
        dialogView.findViewById(R.id.btn_buy).setOnClickListener((v) -> buyIndustryPack(alertDialog, v));

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private static void dismissDialog(androidx.appcompat.app.AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private void buyIndustryPack(androidx.appcompat.app.AlertDialog dialog, View view) {
        launchPurchaseFlow();
        dialog.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, because back handling and result building depend on it.
        selectionMode = requireActivity().getIntent().getBooleanExtra(
                "open_profile_for_selection_key",
                false
        );
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here rather than in onCreateView, so share and edit callbacks must not run
        // before the view exists.
        exporter = new PhotoExporter(context);
        selectedPhotos = new ArrayList<>();

        photoActions = new WatermarkEditHelper(requireContext(), this::markEdited);
    }

    @Override
    public void onDestroyView() {
        // onBackPressed checks binding for null after this point.
        binding = null;
        pagerAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("scrollPhotoId", scrollPhotoId);
        outState.putInt("position", position);
    }

    /**
     * Email share starts with a fresh exporter with cleared folders and the current photo as the
     * only selection. If data output is set, the export screen is shown first; otherwise a zip is
     * built and the email chooser is posted.
     */
    @Override
    public void onEmailClick() {
        showProgress(getString(R.string.share_by_email_dialog_title));
        exporter = new PhotoExporter(context);
        exporter.clearExportFolders();

        selectedPhotos.clear();
        selectedPhotos.add(currentPhoto);

        if (exporter.hasDataOutput()) {
            showProgress(getString(R.string.preparing_map_msg));
            showExportFragment(true);
        } else {
            exporter.prepareZipExport(selectedPhotos, this::postEmailChooser).start();
        }
    }

    @Override
    public void onShowOnMapClick() {
        showPhotoOnMap();
    }

    /**
     * Without access, the sheet is closed and the industry pack dialog is shown; with access,
     * nothing happens here.
     */
    @Override
    public void onEditClick() {
        if (!Utils.hasAccess(context)) {
            binding.profileShareSheet.onBackPressed();
            showIndustryPackDialog(getString(R.string.dialog_industry_pack_export_string));
        }
    }

    @Override
    public void onExportClick() {
        if (!Utils.hasAccess(context)) {
            binding.profileShareSheet.onBackPressed();
            showIndustryPackDialog(getString(R.string.dialog_industry_pack_export_string));

        } else {
            // An empty text shows the default wait message until the export reports its stages.
            showProgress("");
            exporter = new PhotoExporter(context);
            exporter.clearExportFolders();

            selectedPhotos.clear();
            selectedPhotos.add(currentPhoto);

            // If map output is set, the export screen runs first and exportCallback finishes the
            // job; otherwise the export starts directly and opens a share chooser (3333).
            if (exporter.hasMapOutput()) {
                showProgress(getString(R.string.preparing_map_msg));
                showExportFragment(false);
            } else {
                exporter.prepareExport(selectedPhotos,new PhotoExporter.ProgressListener() {
                    @Override
                    public void onStage(java.lang.String text) {
                        showProgressAsync(text);
                    }

                    @Override
                    public void onFinished() {
                        // Posted because onFinished may run on the export's worker thread, while
                        // the chooser must be started from the main thread.
                        new android.os.Handler(android.os.Looper.getMainLooper())
                                .post(() -> {
                                    android.content.Intent shareIntent = exporter.createShareIntent();
                                    startActivityForResult(
                                            android.content.Intent.createChooser(
                                                    shareIntent,
                                                    getString(R.string.export_via_string)
                                            ),
                                            3333
                                    );
                                });
                    }
                }).start();
            }
        }
    }

    /**
     * Shows progress, then opens a chooser for the single photo (1111); onActivityResult dismisses
     * the progress when the chooser returns.
     */
    @Override
    public void onPhotoClick() {
        showProgress("");
        exporter = new PhotoExporter(context);
        Intent photoShareIntent = exporter.createSinglePhotoShareIntent(currentPhoto, context);
        startActivityForResult(
                Intent.createChooser(
                        photoShareIntent,
                        getString(R.string.share_photo_intent_string)
                ),
                1111
        );
    }

    /**
     * Exports only the current photo through the shared processor. Per-item progress is ignored,
     * and completion shows a toast from the main thread.
     */
    @Override
    public void onSaveToAlbum() {
        List<Photo> photos = new ArrayList<>();
        photos.add(currentPhoto);

        PhotoHelper.getInstance().getProcessor().exportBatch(photos,
                context,
                new BatchListener() {
                    @Override
                    public void onProgress(int current, int total) {

                    }

                    @Override
                    public void onComplete() {
                        new Handler(Looper.getMainLooper())
                                .post(() -> {
                                    Toast.makeText(
                                            getActivity(),
                                            getString(R.string.photo_saved_msg),
                                            Toast.LENGTH_LONG
                                    ).show();
                                });
                    }
                }
        , null);

    }
}
