/*
 * Shows the photo library as a list whose order the user picks from four sort buttons, and lets
 * them select photos to save to the camera album, share or delete. Each sort choice builds a fresh
 * AlbumListAdapter and stores its ordinal under "sortedBy" in the "MY_SHARED_PREF" preferences,
 * which onResume reads back to rebuild the list. The isSelectMode flag is shared by the Select
 * button, the sort listener, the delete callback and the lifecycle methods, and showSelectUI
 * mirrors it on screen. Each action reads its photos from whatever adapter the ListView holds at
 * the moment of the click. In the sort bar the active button shows its white icon and the others
 * their green one.
 */
package com.veltazo.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltazo.R;
import com.veltazo.adapter.AlbumListAdapter;
import com.veltazo.db.HelperFactory;
import com.veltazo.model.Photo;
import com.veltazo.util.ImageUtil;
import com.veltazo.util.RemovePhotosCallback;
import com.veltazo.util.ShareUtil;
import com.veltazo.util.Utils;

import java.sql.SQLException;
import java.util.List;

/**
 * Fragment which shows all taken photos
 */

public class AlbumFragment extends Fragment {

    /**
     * Bundle key under which mCurrentImagePosition is saved in onSaveInstanceState and read back
     * in onCreate.
     */
    private static final String CURRENT_POSITION = "current_position";

    private ListView mListView;

    private RelativeLayout mBar, mSelectBar;

    private Button mBtnSelect, mBtnSave;

    TextView mTitle;

    /**
     * Carried across state saves through CURRENT_POSITION.
     */
    int mCurrentImagePosition;

    private ImageButton mBackCamera, shareBtn, mBtnDelete;

    private ImageButton mSortProjectBtn, mSortCityBtn, mSortDateBtn, mSortDistancBtn;

    /**
     * Assigned in onActivityCreated, which runs before onResume reads the stored sort order from
     * it.
     */
    private SharedPreferences sharedPreferences;

    /**
     * True while the user is picking photos; onPause resets it to false, so select mode never
     * survives leaving the screen.
     */
    boolean isSelectMode = false;

    /**
     * Holds whichever confirmation dialog was shown last, for save or for delete; each Cancel
     * button dismisses it, which works because the field is assigned just before that dialog is
     * shown.
     */
    private AlertDialog mAlertDialogDelete;

    int photoPosition;

    //drawable, cached images for sort bar in album fragment

    private Drawable greenIconEmail;
    private Drawable whiteIconEmail;

    private Drawable greenIconCamera;
    private Drawable whiteIconCamera;

    private Drawable greenIconProject;
    private Drawable whiteIconProject;

    private Drawable greenIconCity;
    private Drawable whiteIconCity;

    private Drawable greenIconDate;
    private Drawable whiteIconDate;

    private Drawable greenIconDistance;
    private Drawable whiteIconDistance;

    private ProgressDialog progressDialog;

    private static final String NO_SELECTED_PHOTO = "Please, select photo";


    @Override
    public void onPause() {
        super.onPause();
        // onResume then calls showSelectUI, which hides the select bar to match this reset.
        isSelectMode = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set here, since onResume reads "sortedBy" from this field.
        sharedPreferences = getActivity().getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);

        // Read before the new adapter is built, so an adapter already on the list is kept rather
        // than replaced.
        ListAdapter currentAdapter = mListView.getAdapter();
        mTitle.setText(getString(R.string.photo_library));

        AlbumListAdapter adapter = new AlbumListAdapter(getActivity(), AlbumListAdapter.SortedBy.DATE);
        // Resets the stored sort to DATE each time the activity is created, matching the date
        // button highlighted in onCreateView.
        savePreferences("sortedBy", AlbumListAdapter.SortedBy.DATE.ordinal());

        if (currentAdapter == null) {
            mListView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCurrentImagePosition = savedInstanceState.getInt(CURRENT_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        View view = inflater.inflate(R.layout.fragment_album, null);

        //Delete photos from the database whose files
        //in the cache directory no longer exist.
        checkCachedPhotosExist();

        mListView = (ListView) view.findViewById(R.id.AlbumListView);
        mBtnSelect = (Button) view.findViewById(R.id.btn_select);
        mBar = (RelativeLayout) view.findViewById(R.id.bar);

        mSelectBar = (RelativeLayout) view.findViewById(R.id.select_bar);
        // Hidden at first; showSelectUI shows it only while isSelectMode is true.
        mSelectBar.setVisibility(View.GONE);

        mBtnDelete = (ImageButton) view.findViewById(R.id.btnDelete);

        shareBtn = (ImageButton) view.findViewById(R.id.btn_share);
        whiteIconEmail = ContextCompat.getDrawable(getContext(), R.drawable.ic_mail_outline_white_36dp);
        greenIconEmail = ContextCompat.getDrawable(getContext(), R.drawable.ic_mail_outline_green);

        mBtnSave = (Button) view.findViewById(R.id.btnSave);
        mBackCamera = (ImageButton) view.findViewById(R.id.btnBackCamera);
        whiteIconCamera = ContextCompat.getDrawable(getContext(), R.drawable.ic_camera_alt_white_36dp);
        greenIconCamera = ContextCompat.getDrawable(getContext(), R.drawable.ic_camera_alt_green);

        mSortProjectBtn = (ImageButton) view.findViewById(R.id.album_sort_project_btn);
        mSortCityBtn = (ImageButton) view.findViewById(R.id.album_sort_city_btn);
        mSortDateBtn = (ImageButton) view.findViewById(R.id.album_sort_date_btn);
        mSortDistancBtn = (ImageButton) view.findViewById(R.id.album_sort_distance_btn);

        mSortProjectBtn.setOnClickListener(mOnClickListener);
        mSortDistancBtn.setOnClickListener(mOnClickListener);
        mSortCityBtn.setOnClickListener(mOnClickListener);
        mSortDateBtn.setOnClickListener(mOnClickListener);

        whiteIconDate = ContextCompat.getDrawable(getContext(), R.drawable.ic_date_range_white_36dp);
        greenIconDate = ContextCompat.getDrawable(getContext(), R.drawable.ic_date_range_green);

        whiteIconCity = ContextCompat.getDrawable(getContext(), R.drawable.ic_room_white_36dp);
        greenIconCity = ContextCompat.getDrawable(getContext(), R.drawable.ic_room_green);

        whiteIconDistance = ContextCompat.getDrawable(getContext(), R.drawable.ic_directions_white_36dp);
        greenIconDistance = ContextCompat.getDrawable(getContext(), R.drawable.ic_directions_green);

        whiteIconProject = ContextCompat.getDrawable(getContext(), R.drawable.ic_folder_open_white_36dp);
        greenIconProject = ContextCompat.getDrawable(getContext(), R.drawable.ic_folder_open_green);

        // Date starts as the active sort, so only its button shows the white icon.
        mSortDateBtn.setImageDrawable(whiteIconDate);
        mSortCityBtn.setImageDrawable(greenIconCity);
        mSortDistancBtn.setImageDrawable(greenIconDistance);
        mSortProjectBtn.setImageDrawable(greenIconProject);
        mBackCamera.setImageDrawable(greenIconCamera);

        mTitle = (TextView) view.findViewById(R.id.title);

        mBtnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles, so the same button enters select mode and, showing Cancel, leaves it.
                isSelectMode = !isSelectMode;
                showSelectUI();
                AlbumListAdapter adapter = (AlbumListAdapter) mListView.getAdapter();
                adapter.setSelected(isSelectMode);
                // Redraws the rows so they reflect the new selection state.
                adapter.notifyDataSetChanged();

            }
        });


        mBackCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the white icon briefly as press feedback; the posted task switches back to
                // green after 100 ms.
                mBackCamera.setImageDrawable(whiteIconCamera);//set image
                mBackCamera.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBackCamera.setImageDrawable(greenIconCamera);
                    }
                }, 100);

                getActivity().onBackPressed();
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlbumListAdapter albumListAdapter = (AlbumListAdapter) mListView.getAdapter();
                if (albumListAdapter.hasSelectedItems()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    String text;
                    // Picks the plural or the single-photo title depending on how many photos are
                    // selected.
                    boolean multiSelection = albumListAdapter.hasMultipleSelection();
                    if (multiSelection) {
                        text = getString(R.string.text_save_photo);
                    } else {
                        text = getString(R.string.text_save_solo_photo);
                    }

                    builder.setTitle(text);
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAlertDialogDelete.dismiss();
                        }
                    });

                    builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The copy runs on a background thread, so the toast below appears at
                            // once, before copying has finished.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageUtil.copyImagesToCameraAlbum(albumListAdapter.getSelectedPhotos(), getContext());
                                }
                            }).start();
                            // Checks the selection again when Save is pressed, reading the same
                            // adapter captured when the dialog opened.
                            showMessage(albumListAdapter.hasMultipleSelection() ? "Photos saved." : "Photo saved.");
                        }
                    });
                    mAlertDialogDelete = builder.create();
                    mAlertDialogDelete.show();
                } else {
                    showMessage(NO_SELECTED_PHOTO);
                }
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final AlbumListAdapter albumListAdapter = (AlbumListAdapter) mListView.getAdapter();
                if (!albumListAdapter.hasSelectedItems()) {
                    showMessage(NO_SELECTED_PHOTO);
                } else {
                    // The indexes 0 to 4 handled below follow the order of the entries in
                    // R.array.share_item, so both must change together.
                    builder.setItems(getResources()
                            .getStringArray(R.array.share_item), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ShareUtil shareUtil = new ShareUtil(getActivity());
                            if (which == 0) {
                                // The non-cancelable progress dialog stays up until ShareUtil
                                // reports through emailIntentCreated that the email intent is
                                // built.
                                showProgressDialog();
                                shareUtil.shareViaEmail(albumListAdapter.getSelectedPhotos(), getContext(), new ShareUtil.EmailCallback() {
                                    @Override
                                    public void emailIntentCreated() {
                                        hideProgressDialog();
                                    }
                                });
                            } else if (which == 1) {
                                // Facebook sharing is attempted only with an internet connection;
                                // otherwise the user gets a toast.
                                if (Utils.isInternet(getActivity())) {
                                    // Facebook and Twitter share only the first selected photo;
                                    // email and save take the whole selection.
                                    shareUtil.shareViaFacebook(getActivity(), albumListAdapter.getSelectedPhotos().get(0));
                                } else {
                                    showMessage(getString(R.string.text_no_internet));
                                }
                            } else if (which == 2) {
                                shareUtil.shareViaTwitter(albumListAdapter.getSelectedPhotos().get(0), getActivity());
                            } else if (which == 3) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        ImageUtil.copyImagesToCameraAlbum(albumListAdapter.getSelectedPhotos(), getContext());
                                    }
                                }.start();
                                showMessage("Photo saved.");
                            } else if (which == 4) {
                                dialog.dismiss();
                            }
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumListAdapter albumListAdapter = (AlbumListAdapter) mListView.getAdapter();
                // With no selection a toast is shown instead of the confirmation dialog.
                if (albumListAdapter.hasSelectedItems()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.text_delete_photo));
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAlertDialogDelete.dismiss();
                        }
                    });

                    builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion goes through removeSelectedPhotos, which updates the list
                            // only after Utils.removePhotos reports success.
                            removeSelectedPhotos();
                        }
                    });
                    mAlertDialogDelete = builder.create();
                    mAlertDialogDelete.show();
                } else {
                    showMessage(NO_SELECTED_PHOTO);
                }
            }
        });

        return view;
    }

    /**
     * Runs on a background thread so the database scan does not block view creation. Only photos
     * whose url contains "/cache/" are checked, and those whose file no longer exists are removed
     * from the database. An SQLException stops the scan and is only printed.
     */
    private void checkCachedPhotosExist() {
        new Thread() {
            @Override
            public void run() {
                try {
                    List<Photo> photos = HelperFactory.getHelper().getPhotoDao().queryForAll();
                    for (Photo photo : photos) {
                        if (!photo.getUrl().contains("/cache/")) continue;
                        if (!photo.exists()) {
                            HelperFactory.getHelper().getPhotoDao().delete(photo);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void showProgressDialog() {
        // A new dialog is built each time; hideProgressDialog dismisses only the latest one and
        // only while it is showing.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please, wait");
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shared by the four sort buttons. Each case clears every highlight, marks the tapped button
     * white, installs a new adapter with the matching SortedBy and stores its ordinal.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            AlbumListAdapter newAdapter;
            switch (view.getId()) {
                case R.id.album_sort_city_btn:

                    resetSelectedButton();
                    final ImageButton cityButton = (ImageButton) view;
                    cityButton.setImageDrawable(whiteIconCity);
                    newAdapter = new AlbumListAdapter(getActivity(), AlbumListAdapter.SortedBy.CITY);
                    mListView.setAdapter(newAdapter);
                    savePreferences("sortedBy", AlbumListAdapter.SortedBy.CITY.ordinal());

                    break;

                case R.id.album_sort_date_btn:
                    resetSelectedButton();
                    final ImageButton dateButton = (ImageButton) view;
                    dateButton.setImageDrawable(whiteIconDate);
                    newAdapter = new AlbumListAdapter(getActivity(), AlbumListAdapter.SortedBy.DATE);
                    mListView.setAdapter(newAdapter);
                    savePreferences("sortedBy", AlbumListAdapter.SortedBy.DATE.ordinal());
                    break;

                case R.id.album_sort_distance_btn:
                    resetSelectedButton();
                    final ImageButton distanceButton = (ImageButton) view;
                    distanceButton.setImageDrawable(whiteIconDistance);
                    newAdapter = new AlbumListAdapter(getActivity(), AlbumListAdapter.SortedBy.DISTANCE);
                    mListView.setAdapter(newAdapter);
                    savePreferences("sortedBy", AlbumListAdapter.SortedBy.DISTANCE.ordinal());

                    break;

                case R.id.album_sort_project_btn:
                    resetSelectedButton();
                    final ImageButton projectButton = (ImageButton) view;
                    projectButton.setImageDrawable(whiteIconProject);
                    newAdapter = new AlbumListAdapter(getActivity(), AlbumListAdapter.SortedBy.PROJECT);
                    mListView.setAdapter(newAdapter);
                    savePreferences("sortedBy", AlbumListAdapter.SortedBy.PROJECT.ordinal());
                    break;
            }
            ((AlbumListAdapter) mListView.getAdapter()).setSelected(isSelectMode);

        }

        // Puts all four sort buttons back to their green icons before one of them is marked
        // active.
        private void resetSelectedButton() {

            mSortProjectBtn.setImageDrawable(greenIconProject);
            mSortCityBtn.setImageDrawable(greenIconCity);
            mSortDateBtn.setImageDrawable(greenIconDate);
            mSortDistancBtn.setImageDrawable(greenIconDistance);
        }
    };

    /**
     * Uses apply, so the value is written to disk in the background but is visible at once to
     * later reads, such as the getInt in onResume.
     */
    private void savePreferences(String key, int value) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }


    /*
    * remove photos from album
     */

    private void removeSelectedPhotos() {
        final AlbumListAdapter albumListAdapter = (AlbumListAdapter) mListView.getAdapter();
        // The list is updated only in the success callback, so a failed removal leaves the
        // selection and select mode as they were.
        Utils.removePhotos(getActivity(), albumListAdapter.getSelectedPhotos(), new RemovePhotosCallback() {
            @Override
            public void onDeleted(boolean success) {
                if (!success) return;
                // Toggles select mode, so a successful delete leaves select mode when it was
                // started there.
                isSelectMode = !isSelectMode;
                showSelectUI();
                albumListAdapter.setSelected(isSelectMode);
                // Must run before clearSelected, since it removes the rows named by the current
                // selection.
                albumListAdapter.removePhotos(albumListAdapter.getSelectedPhotos());
                albumListAdapter.clearSelected();
            }
        });
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list each time the fragment resumes, using the stored sort ordinal as an
        // index into SortedBy.values(); the default 1 applies only when nothing has been stored.
        mListView.setAdapter(new AlbumListAdapter(getActivity(), AlbumListAdapter.SortedBy.values()[sharedPreferences.getInt("sortedBy", 1)]));
        showSelectUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_POSITION, mCurrentImagePosition);
    }


    private void showSelectUI() {
        // In select mode the button reads Cancel in white; otherwise it reads Select in app green.
        mBtnSelect.setTextColor(isSelectMode ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.app_green));
        mBtnSelect.setText(!isSelectMode ? getResources().getString(R.string.select) : getResources().getString(R.string.cancel));
        mSelectBar.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
    }


    private void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

}
