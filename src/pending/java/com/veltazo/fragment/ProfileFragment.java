/*
 * Shows every album photo in a swipeable full-screen pager, opened at the photo whose id arrives
 * in the activity's intent. Over it sit a bar with the project name and description and buttons to
 * delete, edit the project, return to the camera, show the photo on a map and share it.
 * onCreateView builds the list with getListForViewPager, finds the starting photo with getPhoto
 * and wires all listeners. The fields photo and position track the current page and are read and
 * changed by the page listener, the click handler and the dialogs. Editing a project renames the
 * image file through changePhotoProjectName and replaceInFileName, then writes the photo back
 * through the DAO.
 */
package com.veltazo.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltazo.R;
import com.veltazo.activity.ChooseCoordinatesActivity;
import com.veltazo.adapter.AlbumListAdapter;
import com.veltazo.adapter.GridAdapter;
import com.veltazo.adapter.PhotoFragmentAdapter;
import com.veltazo.camera.CameraActivity;
import com.veltazo.db.HelperFactory;
import com.veltazo.model.Photo;
import com.veltazo.util.ImageUtil;
import com.veltazo.util.RemovePhotosCallback;
import com.veltazo.util.ShareUtil;
import com.veltazo.util.Utils;
import com.veltazo.util.ZoomOutPageTransformer;
import com.veltazo.widget.ProjectDialog;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Keeps the pager, the current Photo and its index so the button handlers always act on the page
 * the user is looking at.
 */
public class ProfileFragment extends Fragment {

    ViewPager pager;
    PhotoFragmentAdapter adapter;
    TextView title;
    Photo photo;
    /**
     * Index into photos of the page on screen; the page listener and the delete callback keep it
     * in step with photo.
     */
    int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm");
        View view = inflater.inflate(R.layout.fragment_profile, parent, false);

        // The project bar starts as shown; the tap handler flips this flag.
        visibleProjectBar = true;

        // -1 is the default when no "photoId" extra was sent. finish() only asks the activity to
        // close, so the rest of this method still runs.
        int selectedPhotoId = getActivity().getIntent().getIntExtra("photoId",-1);

        if (selectedPhotoId == -1)
        {
            getActivity().finish();
        }

        pager = (ViewPager) view.findViewById(R.id.profile_viewPager);
        adapter = new PhotoFragmentAdapter(getActivity(), getFragmentManager());
        // Fills photos before the adapter gets them, so getPhoto below can search a complete list.
        getListForViewPager();
        adapter.setPhotos(photos);
        pager.setAdapter(adapter);

        photo = getPhoto(selectedPhotoId);

        // indexOf gives -1 when getPhoto returned null, and the next line then opens the pager at
        // the first page.
        position = photos.indexOf(photo);

        pager.setCurrentItem(position == -1 ? 0 : position);

        pager.setPageTransformer(true, new ZoomOutPageTransformer());

        title = (TextView) view.findViewById(R.id.profile_title);
        title.setText((position + 1) + " of " + photos.size() );
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Titles are 1-based: page index 2 of a 7-photo list reads "3 of 7".
                title.setText((position + 1) + " of " + photos.size() );

                ProfileFragment.this.position = position;
                // Reading the photo from the list keeps photo and position matched for the delete,
                // edit, map and share handlers.
                photo = photos.get(ProfileFragment.this.position);

                projectView.setText(photo.getProjectName());
                descriptionView.setText(photo.getDescription());

                // TextUtils.isEmpty treats null and "" alike, so the bar is hidden only when both
                // texts are missing.
                if (!TextUtils.isEmpty(photo.getProjectName()) || !TextUtils.isEmpty(photo.getDescription())) {
                    profileProjectBar.setVisibility(View.VISIBLE);
                }else {
                    profileProjectBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pager.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the finger-up of a tap toggles the bar. Returning false hands every event
                // on to the pager so swiping still works.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if (photo == null)
                        return false;

                    // Example: bar shown and name "Roof" gives INVISIBLE and the flag false; the
                    // next tap shows it again. If both texts are "", hiding only clears the flag
                    // and showing does nothing.
                    if (visibleProjectBar)
                    {
                        if (!"".equals(photo.getProjectName()) || !"".equals(photo.getDescription()))
                            profileProjectBar.setVisibility(View.INVISIBLE);

                        visibleProjectBar = false;
                    }else
                    {
                        if (!"".equals(photo.getProjectName()) || !"".equals(photo.getDescription())) {
                            profileProjectBar.setVisibility(View.VISIBLE);
                            visibleProjectBar = true;
                        }
                    }
                }
                return false;
            }
        });

        // These views are looked up after the listeners are registered; this is fine because the
        // listeners run only on later user events.
        profileProjectBar = view.findViewById(R.id.profile_project_bar);
        projectView = (TextView) view.findViewById(R.id.project_name);
        descriptionView = (TextView) view.findViewById(R.id.description);

        if (photo != null) {
            projectView.setText(photo.getProjectName());
            descriptionView.setText(photo.getDescription());

            // A photo with neither a project nor a description opens with its bar hidden and the
            // tap state set to match.
            if ("".equals(photo.getProjectName()) && "".equals(photo.getDescription())) {
                profileProjectBar.setVisibility(View.INVISIBLE);
                visibleProjectBar = false;
            }
        }

        deletePhotoBtn = (ImageButton) view.findViewById(R.id.profile_btnDeletePhoto);
        setProjectBtn = (ImageButton) view.findViewById(R.id.profile_btnSetProject);
        backCameraBtn = (ImageButton) view.findViewById(R.id.profile_btnBackCamera);
        showMapBtn = (ImageButton) view.findViewById(R.id.profile_btnShowOnMap);
        shareBtn = (ImageButton) view.findViewById(R.id.profile_btn_share);

        backBtn = (LinearLayout) view.findViewById(R.id.profile_btn_back);

        whiteIconDelete = ContextCompat.getDrawable(getContext(),R.drawable.ic_delete_white_36dp);
        greenIconDelete = ContextCompat.getDrawable(getContext(),R.drawable.ic_delete_green);
        whiteIconEdit = ContextCompat.getDrawable(getContext(),R.drawable.ic_edit_white_36dp);
        greenIconEdit = ContextCompat.getDrawable(getContext(),R.drawable.ic_edit_green);
        whiteIconMap = ContextCompat.getDrawable(getContext(),R.drawable.ic_map_white_36dp);
        greenIconMap = ContextCompat.getDrawable(getContext(),R.drawable.ic_map_green);
        whiteIconCamera = ContextCompat.getDrawable(getContext(),R.drawable.ic_camera_alt_white_36dp);
        greenIconCamera = ContextCompat.getDrawable(getContext(),R.drawable.ic_camera_alt_green);
        whiteIconShare = ContextCompat.getDrawable(getContext(),R.drawable.ic_share_white_36dp);
        greenIconShare = ContextCompat.getDrawable(getContext(),R.drawable.ic_share_green);

        whiteBackIcon = ContextCompat.getDrawable(getContext(),R.drawable.ic_arrow_back_white_36dp);
        greenBackIcon = ContextCompat.getDrawable(getContext(),R.drawable.ic_arrow_back_white_36dp);

        // Buttons rest with the green icons; each click flashes the white one for 100 ms.
        deletePhotoBtn.setImageDrawable(greenIconDelete);
        setProjectBtn.setImageDrawable(greenIconEdit);
        backCameraBtn.setImageDrawable(greenIconCamera);
        showMapBtn.setImageDrawable(greenIconMap);
        shareBtn.setImageDrawable(greenIconShare);

        ((ImageView) view.findViewById(R.id.back_arrow)).setImageDrawable(greenBackIcon);

        // One shared listener serves all six controls and tells them apart by view id.
        deletePhotoBtn.setOnClickListener(mOnClickListener);
        setProjectBtn.setOnClickListener(mOnClickListener);
        backCameraBtn.setOnClickListener(mOnClickListener);
        backBtn.setOnClickListener(mOnClickListener);
        showMapBtn.setOnClickListener(mOnClickListener);
        shareBtn.setOnClickListener(mOnClickListener);

        return view;
    }

    /**
     * Field initializer, so the listener exists before onCreateView attaches it to the buttons.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        // Holds the delete confirmation currently on screen so its Cancel button can dismiss it.
        private AlertDialog mAlertDialogDelete;

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.profile_btnDeletePhoto:{

                    deletePhotoBtn.setImageDrawable(whiteIconDelete);
                    deletePhotoBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deletePhotoBtn.setImageDrawable(greenIconDelete);
                        }
                    }, 100);

                    // Cleared before a new dialog is built, so a Cancel press refers only to the
                    // dialog created below.
                    mAlertDialogDelete = null;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.text_delete_photo));
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mAlertDialogDelete != null) {
                                mAlertDialogDelete.dismiss();
                            }
                        }
                    });



                    builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Utils.removePhotos takes a list, so the single current photo is
                            // wrapped in one.
                            ArrayList<Photo> photosToDelete = new ArrayList<>();
                            photosToDelete.add(photo);
                            Utils.removePhotos(getActivity(), photosToDelete, new RemovePhotosCallback() {
                                @Override
                                public void onDeleted(boolean result) {
                                    // When removal reports failure, the list, page and title stay
                                    // as they were.
                                    if (!result) {
                                        return;
                                    }

                                    // Deleting the only photo leaves nothing to show, so the
                                    // screen closes.
                                    if (photos.size() == 1)
                                    {
                                        photos.remove(position);

                                        adapter.notifyDataSetChanged();
                                        getActivity().finish();
                                        return;
                                    }else if (photos.size() - 1 == position)
                                    {
                                        photos.remove(position);
                                        photo = photos.get(--position);

                                        adapter.notifyDataSetChanged();
                                    }else
                                    {
                                        // Otherwise the next photo slides into the same index:
                                        // deleting index 1 of 5 makes the former index 2 current,
                                        // titled "2 of 4".
                                        photos.remove(position);
                                        photo = photos.get(position);

                                        adapter.notifyDataSetChanged();
                                    }

                                    title.setText((position + 1) + " of " + photos.size());



                                }
                            });
                        }
                    });

                    mAlertDialogDelete = builder.create();
                    mAlertDialogDelete.show();
                    break;

                }
                case R.id.profile_btnSetProject:{
                    setProjectBtn.setImageDrawable(whiteIconEdit);
                    setProjectBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setProjectBtn.setImageDrawable(greenIconEdit);
                        }
                    }, 100);

                    // Editing the project is allowed only for trial or bought versions; other
                    // users get the pack message instead.
                    if (!Utils.isTrialOrBoughtVersion(getActivity())) {
                        showPackDialog(getResources().getString(R.string.dialog_pack_message));
                    } else {
                        showProjectDialog();
                    }
                    break;
                }

                case R.id.profile_btn_back: {
                    getActivity().finish();
                    break;
                }

                case R.id.profile_btnBackCamera: {
                    backCameraBtn.setImageDrawable(whiteIconCamera);
                    backCameraBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backCameraBtn.setImageDrawable(greenIconCamera);
                        }
                    }, 100);

                    Intent intent = new Intent(getActivity(), CameraActivity.class);
                    // REORDER_TO_FRONT brings an existing CameraActivity in the task to the front
                    // instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    getActivity().startActivity(intent);
                    break;
                }

                case R.id.profile_btnShowOnMap: {
                    showMapBtn.setImageDrawable(whiteIconMap);
                    showMapBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMapBtn.setImageDrawable(greenIconMap);
                        }
                    }, 100);
                    Intent intent = new Intent(getActivity(), ChooseCoordinatesActivity.class);
                    // The map screen gets only the id, under the same "photoId" key this screen
                    // reads.
                    intent.putExtra("photoId", photo.getId());
                    getActivity().startActivity(intent);
                    break;
                }

                case R.id.profile_btn_share: {
                    shareBtn.setImageDrawable(whiteIconShare);
                    shareBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareBtn.setImageDrawable(greenIconShare);
                        }
                    }, 100);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // add a list
                    String[] shareItems = getResources().getStringArray(R.array.share_item_with_map);
                    builder.setItems(shareItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ShareUtil util = new ShareUtil(getActivity());
                            switch (which) {

                                case 0:
                                    // Email
                                    List<Photo> list = new ArrayList<Photo>();
                                    list.add(photo);
                                    // The progress dialog stays up until ShareUtil reports that
                                    // the email intent was created.
                                    showProgressDialog();
                                    util.shareViaEmail(list, getContext(), new ShareUtil.EmailCallback() {
                                        @Override
                                        public void emailIntentCreated() {
                                            hideProgressDialog();
                                        }
                                    });
                                    break;
                                case 1:
                                    // Facebook
                                    if (Utils.isInternet(getActivity())) {
                                        util.shareViaFacebook(getActivity(), photo);
                                    } else {
                                        Toast.makeText(
                                                getActivity(),
                                                getResources().getString(
                                                        R.string.text_no_internet), Toast.LENGTH_LONG)
                                                .show();
                                    }
                                    break;
                                case 2:
                                    // Twitter
                                    util.shareViaTwitter(photo, getActivity());

                                    break;
                                case 3:
                                    // Save
                                    ArrayList<Photo> photosToSave = new ArrayList<>();
                                    photosToSave.add(photo);
                                    // The toast follows the copy call without checking its
                                    // outcome.
                                    ImageUtil.copyImagesToCameraAlbum(photosToSave, getContext());
                                    Toast.makeText(getActivity(),
                                            "Photo saved.",
                                            Toast.LENGTH_LONG)
                                            .show();
                                    break;
                                case 4:
                                    // Show on map
                                    Intent intent = new Intent(getActivity(), ChooseCoordinatesActivity.class);
                                    intent.putExtra("photoId", photo.getId());
                                    getActivity().startActivity(intent);
                                    break;
                            }
                        }
                    });
                    // create and show the alert dialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;
                }
            }
        }


    };


    /**
     * Linear search by id over the loaded list; returns null when no photo matches, and the caller
     * then falls back to the first page.
     */
    public Photo getPhoto(int photoId) {
        for (Photo photo : photos)
            if (photo.getId() == photoId) {
                return photo;
            }
        return null;
    }

    /**
     * The stored "sortedBy" value, default 1, is used as an ordinal into SortedBy.values(), so it
     * must be a valid index or the array access throws.
     */
    public void getListForViewPager() {
        AlbumListAdapter albumListAdapter = new AlbumListAdapter(getActivity(),
                AlbumListAdapter.SortedBy.values()[Utils.getSharedPreferences(getActivity())
                        .getInt("sortedBy", 1)]);
        photos = new ArrayList<>();
        // Photos are concatenated category by category, so the pager follows the album's grouping
        // and sort order.
        for (Photo category : albumListAdapter.categoriesList) {
            GridAdapter gridAdapter = albumListAdapter.getGridAdapter(category);
            photos.addAll(gridAdapter.getPhotos());
        }
    }

    /**
     * The dialog view is built and pre-filled below; the positive listener reads the same view
     * back through getProjectDialogView.
     */
    public void showProjectDialog() {
        final ProjectDialog pd = new ProjectDialog(getActivity());
        pd.setNegativeBtnName("Cancel");
        pd.setPositiveBtnName("Ok");

        pd.setPositiveListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText txtProjectName = (EditText) pd.getProjectDialogView().findViewById(
                        R.id.dialog_edit1);
                EditText txtDescription = (EditText) pd.getProjectDialogView().findViewById(
                        R.id.dialog_edit2);

                // Called before setProjectName overwrites the old name, which the rename needs to
                // find the text to replace in the file name.
                changePhotoProjectName(photo.getProjectName(),
                        txtProjectName.getText().toString().replaceAll("/", "_"), photo);

                photo.setProjectName(txtProjectName.getText().toString().replaceAll("/", "_"));
                photo.setDescription(txtDescription.getText().toString());
                photo.createUserComment();
                projectView.setText(photo.getProjectName());
                descriptionView.setText(photo.getDescription());

                // Same rule as on first display: the bar hides only when both fields are empty
                // strings.
                profileProjectBar.setVisibility(("".equals(photo.getProjectName()) && "".equals(photo
                        .getDescription())) ? View.INVISIBLE : View.VISIBLE);

                // A failed update is only printed, so the on-screen and in-memory changes remain
                // even when the database keeps the old values.
                try {
                    HelperFactory.getHelper().getPhotoDao().update(photo);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        });

        pd.setNegativeListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View mView = inflater.inflate(R.layout.two_dialog_edit, null);
        EditText txtProjectName = (EditText) mView.findViewById(R.id.dialog_edit1);
        EditText txtDescription = (EditText) mView.findViewById(R.id.dialog_edit2);

        txtProjectName.setText(photo.getProjectName());
        txtDescription.setText(photo.getDescription());

        pd.setProjectDialogView(mView);

        pd.showDialog("Enter your project", null);
    }

    // Renames the photo file so that its name follows the new project name ("image" when none)
    private void changePhotoProjectName(String oldProjectName, String newProjectName, Photo photo){
        // An unchanged name needs no rename.
        if (oldProjectName.equals(newProjectName)) {
            return;
        }

        if (oldProjectName.equals(Pattern.quote(newProjectName))) {
            return;
        }

        // An empty or single-space name counts as no project, and the file name part takes "image"
        // instead.
        if (newProjectName.isEmpty() || newProjectName.equals(" ")) {
            String albumDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + File.separator + "Veltazo";

            File oldProjectFile = new File(photo.getUrl().replaceFirst("file://", ""));
            // Only the file name part of the path is changed. Directories stay as they are.
            File newProjectFile = new File(replaceInFileName(photo.getUrl().replaceFirst("file://", ""),
                    oldProjectName, "image"));

            if (oldProjectFile.exists()) {
                // The URL and database change only when the rename succeeds, so a failed rename
                // leaves the record pointing at the file that still exists.
                if (oldProjectFile.renameTo(newProjectFile)) {
                    oldProjectFile.delete();
                    photo.setUrl(replaceInFileName(photo.getUrl(), oldProjectName, "image"));
                    try {
                        HelperFactory.getHelper().getPhotoDao().update(photo);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }

        String albumDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator + "Veltazo";

        File oldProjectFile = new File(photo.getUrl().replace("file://", ""));

        // A file renamed to "image" earlier no longer contains the old project name, so "image"
        // becomes the text to replace. The check looks at the whole URL, directories included.
        if (photo.getUrl().contains("image")){
            oldProjectName = "image";
        }

        // Example: /image_12.jpg with new name Deck becomes /Deck_12.jpg.
        File newProjectFile = new File(replaceInFileName(photo.getUrl().replaceFirst("file://", ""),
                oldProjectName, newProjectName));

        if (oldProjectFile.exists()) {
            if (oldProjectFile.renameTo(newProjectFile)) {
                oldProjectFile.delete();
                // The URL is changed only after the file on disk was renamed, keeping the record
                // and the file in step.
                photo.setUrl(replaceInFileName(photo.getUrl(), oldProjectName, newProjectName));
                try {
                    HelperFactory.getHelper().getPhotoDao().update(photo);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Replaces every occurrence of target, but only after the last '/', so folder names with the
     * same text stay as they are.
     */
    private static String replaceInFileName(String path, String target, String replacement) {
        // With no '/' this is 0, and the whole string is treated as the file name.
        int nameStart = path.lastIndexOf('/') + 1;
        // Example: "/a/Roof/Roof_1.jpg", Roof to Deck, gives "/a/Roof/Deck_1.jpg".
        return path.substring(0, nameStart) + path.substring(nameStart).replace(target, replacement);
    }

    /**
     * White and green icon pairs; the white one flashes for 100 ms on a press before the green one
     * returns.
     */
    Drawable whiteIconDelete;
    Drawable greenIconDelete;
    Drawable whiteIconEdit;
    Drawable greenIconEdit;
    Drawable whiteIconMap;
    Drawable greenIconMap;
    Drawable whiteIconCamera;
    Drawable greenIconCamera;
    Drawable whiteIconShare;
    Drawable greenIconShare;
    Drawable whiteBackIcon;
    Drawable greenBackIcon;

    ImageButton deletePhotoBtn;
    ImageButton setProjectBtn;
    ImageButton backCameraBtn;
    ImageButton showMapBtn;
    ImageButton shareBtn;


    LinearLayout backBtn;


    private TextView projectView;

    private TextView descriptionView;

    /**
     * Holds the project and description views; the tap handler, the page listener and the edit
     * dialog change its visibility.
     */
    View profileProjectBar;

    /**
     * The pager's photo list, built by getListForViewPager; the delete callback removes items from
     * it in place.
     */
    ArrayList<Photo> photos;
    SimpleDateFormat simpleDateFormat;

    /**
     * Tracks whether the project bar is meant to be shown, so taps on the pager can toggle it.
     */
    boolean visibleProjectBar;

    private void showPackDialog(String message) {
        // Uses the support AlertDialog, unlike the platform dialogs elsewhere in this class.
        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
                getContext());
        // This root only supplies layout parameters; with attach false the view is not added to
        // it, and a null root is also accepted.
        ViewGroup root = (ViewGroup) getActivity().findViewById(R.id.camera_fragment);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_industry_pack_one_button,
                root, false);

        alertDialogBuilder.setView(view);
        TextView setting = (TextView) view.findViewById(R.id.industry_pack_text);
        setting.setText(message);
        final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        if (alertDialog.getWindow() != null) {
            // A transparent window background lets the inflated layout's own background show as
            // the dialog's shape.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        view.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The buy button only closes the dialog.
                alertDialog.dismiss();
            }
        });

        // Back and outside touches are ignored, so the button above is the only way to close it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Set by each showProgressDialog call and closed by hideProgressDialog from the email
     * callback.
     */
    private ProgressDialog progressDialog;

    private void showProgressDialog() {
        // A new dialog is created on each call and replaces the field's reference to any earlier
        // one.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please, wait");
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // Guards a callback that arrives before any dialog was created or after it was closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
