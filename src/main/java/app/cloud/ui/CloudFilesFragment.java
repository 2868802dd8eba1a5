/*
 * Lets the user sign in to Dropbox, Google Drive or OneDrive, browse folders, create folders and
 * pick a destination folder, which is returned to the hosting activity as its result. The service
 * is an integer read from the fragment arguments into cloudType, and the save, open-folder, back,
 * new-folder, logout and resume paths branch on it. Sign-in restarts from onResume, so each
 * provider guards against repeating it: Dropbox by a non-empty adapter and dropboxRequested,
 * Google by signingIn, OneDrive by a null oneDriveSource. Each provider's non-null listing is
 * passed to adapter.setItems and hides the progress bar, while folderStack only drives the title
 * text.
 */
package app.cloud.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.databinding.DestinationChooserDialogBinding;
import app.databinding.FilesFragmentBinding;
import app.dropbox.DropboxManager;
import kotlin.Unit;
import app.onedrive.OneDriveAuth;
import app.onedrive.OneDriveProvider;

import io.reactivex.rxjava3.core.Single;

import com.dropbox.core.android.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.microsoft.graph.requests.extensions.IDriveItemCollectionPage;
import com.veltazo.R;
import com.veltazo.cloud.CloudStorage;
import com.veltazo.util.BackPressHandler;
import com.veltazo.util.DisposableLifecycleKt;
import com.veltazo.util.OneDriveAccountType;

import io.reactivex.rxjava3.disposables.Disposable;

import drivesync.DriveSync;

import com.dropbox.core.oauth.DbxCredential;

import com.dropbox.core.json.JsonReadException;

import app.cloud.CloudFile;
import filelist.CloudFileViewHolder;
import filelist.CloudFilesAdapter;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import com.google.api.client.http.javanet.NetHttpTransport;

import com.google.api.client.json.gson.GsonFactory;

import com.dropbox.core.v2.files.ListFolderResult;

import com.veltazo.cloud.CloudEndpoints;

import org.jetbrains.annotations.NotNull;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.regex.Pattern;

/**
 * Passed as the listener to the adapter and as the callback to DropboxManager calls, so the
 * overridden callbacks below run for row clicks and Dropbox results.
 */
public class CloudFilesFragment extends Fragment implements CloudFileViewHolder.Listener, DropboxManager.FolderCallback, BackPressHandler {

    /**
     * Private preferences holding the saved Dropbox credential string and the Google account
     * email; CloudEndpoints.driveRootUrl also reads from it.
     */
    SharedPreferences prefs;

    private FilesFragmentBinding binding;

    /**
     * Created with the fragment, so it survives view recreation; startDropboxSignIn treats a
     * non-empty adapter as proof that Dropbox is already listed.
     */
    private CloudFilesAdapter adapter = new CloudFilesAdapter();

    /**
     * Boxed so it can hold null; parsed from the onedrive_is_personal argument, passed to
     * OneDriveProvider, and used in onDriveReady to show or hide the drive chooser row.
     */
    private Boolean isPersonal;
    /**
     * Stays NONE when no argument sets it, which makes resumeSignIn finish the activity.
     */
    private int cloudType = CloudStorage.NONE.getValue();
    /**
     * Set in onAttach, which the fragment lifecycle calls before onCreate, so onCreate can read
     * preferences through it.
     */
    private Context context;

    /**
     * Marks that the Dropbox OAuth screen was launched, so the next onResume reads the returned
     * credential instead of launching it again.
     */
    private boolean dropboxRequested = false;
    /**
     * Set once a Google account arrives so later resumes do not relaunch the sign-in intent.
     */
    private boolean signingIn = false;
    /**
     * Null until OneDrive sign-in succeeds; resumeSignIn uses null to decide whether to sign in,
     * and every OneDrive listing, folder and drive call goes through it.
     */
    private OneDriveProvider oneDriveSource;
    /**
     * Passed to the provider's setPersonal and forwarded unchanged to DriveListFragment.
     */
    private boolean originalCloudOpened;
    /**
     * Names of folders opened from rows, newest on top; only updateTitle reads it, so it does not
     * affect which folder is loaded.
     */
    private Stack<String> folderStack = new Stack<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = context.getSharedPreferences(
                "MY_SHARED_PREF", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding lives from here until onDestroyView sets it to null; every view access in
        // this class goes through it.
        binding = FilesFragmentBinding.inflate(inflater, container, false);
        binding.newFolderContainer.setOnClickListener(this::onNewFolderClicked);
        binding.filesFab.setOnClickListener(this::onSaveClicked);
        binding.viewFooterBackground.setOnClickListener(this::onLogoutClicked);
        return binding.getRoot();
    }

    private void onNewFolderClicked(View v) {
        showNewFolderDialog();
    }

    private void onSaveClicked(View view) {
        String chosenPath;
        String chosenPathForDisplay;
        // Any value other than Dropbox or Google lands in the last branch, so oneDriveSource must
        // already be set when save is pressed.
        if (cloudType == CloudStorage.DROPBOX.getValue()) {
            chosenPath = DropboxManager.getInstance().getCurrentPath();
            chosenPathForDisplay = DropboxManager.getInstance().getCurrentPath();
        } else if (cloudType == CloudStorage.GOOGLE_DRIVE.getValue()) {
            // Google Drive gives two forms of the location: an id path that is returned for saving
            // and a name path for display.
            chosenPath = DriveSync.getInstance().getIdPath();
            chosenPathForDisplay = DriveSync.getInstance().getNamePath();
        } else {
            chosenPath = oneDriveSource.getPath();
            chosenPathForDisplay = oneDriveSource.getDisplayPath();
            // The drive is restored before the path is handed back and the activity finishes.
            oneDriveSource.restoreDrive();
        }
        returnChosenPath(chosenPath, chosenPathForDisplay);
    }

    private void onLogoutClicked(View v) {
        showLogoutDialog();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        Bundle arguments = getArguments();
        if (arguments != null) {
            cloudType = arguments.getInt("cloud_storage_needs_to_open_key");
            isPersonal = OneDriveAccountType.fromValue(arguments.getString("onedrive_is_personal", null));
            originalCloudOpened = arguments.getBoolean("is_original_cloud_opened");
        } else {
            // Without arguments there is no cloud type to open, so the host activity is closed.
            Objects.requireNonNull(requireActivity()).finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the Google sign-in activity and the
        // Dropbox OAuth screen, which is how both flows continue.
        resumeSignIn();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Google sign-in request started in startGoogleSignIn is handled; on cancel the
        // activity finishes with RESULT_CANCELED, and other result codes for that request are
        // ignored.
        switch (requestCode) {
            case 9241:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        handleGoogleSignInIntent(data);
                        break;
                    case Activity.RESULT_CANCELED:
                        Activity activity = getActivity();
                        activity.setResult(Activity.RESULT_CANCELED, null);
                        if (data == null) {
                            Log.e("ERROR", "ERROR");
                        } else {
                            Log.e("ERROR", String.valueOf(data.getData()));
                        }
                        activity.finish();
                        break;
                }
        }
    }

    private void setupRecyclerView() {
        binding.rvFiles.setLayoutManager(new LinearLayoutManager(context));
        binding.rvFiles.setAdapter(adapter);
        adapter.setListener(this);
    }

    /**
     * Requests the email and the full Drive scope; sign-in and sign-out build the client from the
     * same options.
     */
    private GoogleSignInOptions buildGoogleSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
                .build();
    }

    private void startGoogleSignIn() {
        if (!signingIn) {
            GoogleSignInClient client = GoogleSignIn.getClient(requireContext(), buildGoogleSignInOptions());
            // The outcome comes back through onActivityResult under the same request code.
            startActivityForResult(client.getSignInIntent(), 9241);
        }
    }

    private void googleSignOut() {
        GoogleSignIn.getClient(requireContext(), buildGoogleSignInOptions()).signOut();
    }

    private void handleGoogleSignInIntent(Intent intent) {
        // The failure listener is registered with the activity, so Play services removes it when
        // that activity stops.
        GoogleSignIn.getSignedInAccountFromIntent(intent)
                .addOnSuccessListener(this::onGoogleAccount)
                .addOnFailureListener(requireActivity(), CloudFilesFragment::logGoogleError);
    }

    private void onGoogleAccount(GoogleSignInAccount account) {
        // Set before anything else so a resume during the Drive setup does not start another
        // sign-in.
        signingIn = true;
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(requireContext(), Collections.singleton("https://www.googleapis.com/auth/drive"));
        credential.setSelectedAccount(account.getAccount());
        prefs.edit().putString("google_auth_email", account.getEmail()).apply();
        // The Drive client is stored on the DriveSync singleton, and all later Google listing and
        // folder calls use it.
        DriveSync.getInstance().drive = new Drive.Builder(
                new NetHttpTransport(),
                GsonFactory.getDefaultInstance(),
                credential)
                .setRootUrl(CloudEndpoints.driveRootUrl(prefs))
                .setApplicationName(requireActivity().getPackageName())
                .build();
        loadGoogleRoot();
    }

    private static void logGoogleError(@NonNull Exception e) {
        Log.e("ERROR", e.toString());
    }

    /**
     * Lists the root through openPath("root/"); showGraphPage receives the completed task, success
     * or failure.
     */
    private void loadGoogleRoot() {
        if (DriveSync.getInstance() != null) {
            setProgressVisibility(View.VISIBLE);
            DriveSync.getInstance()
                    .openPath("root/")
                    .addOnCompleteListener(this::showGraphPage);
        }
    }

    /**
     * Ignores its string argument and reloads via loadGoogleFiles with empty id and name, the same
     * call onBackPressed uses after navigateUp; used as the success callback after folder
     * creation.
     */
    private void reloadRoot(String s) {
        loadGoogleFiles("", "");
    }

    private void loadGoogleFiles(String path, String displayPath) {
        if (DriveSync.getInstance() != null) {
            // Posting to the main looper lets showDriveError touch views and show a toast.
            setProgressVisibility(View.VISIBLE);
            // A failed listing is reported on the listing thread.
            DriveSync.getInstance().pushPath(path, displayPath, this::showDriveFiles,
                    () -> new Handler(Looper.getMainLooper()).post(this::showDriveError));
        }
    }

    private void showDriveError() {
        setProgressVisibility(View.GONE);
        onError(context.getString(R.string.something_went_wrong));
    }

    /**
     * The listing is passed through DriveSync.filterFolders before it reaches the adapter.
     */
    private void showDriveFiles(FileList files) {
        List<File> items = files.getFiles();
        adapter.setItems(DriveSync.getInstance().filterFolders(items));
        setProgressVisibility(View.GONE);
    }

    /**
     * The progress bar shown here is hidden in onDriveReady; error or cancel closes the activity
     * instead.
     */
    private void startOneDriveSignIn() {
        setProgressVisibility(View.VISIBLE);
        OneDriveProvider.Companion.getOrInitialize(
                isPersonal,
                requireActivity(),
                this::onOneDriveReady,
                this::onOneDriveError,
                this::onOneDriveCancelled);
    }

    private void showGraphPage(Task<?> task) {
        // A failed task shows the exception text as a toast through onFailure and leaves the list
        // unchanged.
        if (!task.isSuccessful()) {
            onFailure(String.valueOf(task.getException()));
            return;
        }
        // The task's result is cast to FileList, so it must come from a Drive listing.
        List<File> files = ((FileList) task.getResult()).getFiles();
        adapter.setItems(DriveSync.getInstance().filterFolders(files));
        setProgressVisibility(View.GONE);
    }

    /**
     * Kotlin callback, hence the Unit return.
     */
    private Unit onOneDriveReady(OneDriveProvider oneDriveProvider) {
        oneDriveSource = oneDriveProvider;
        oneDriveSource.setPersonal(originalCloudOpened);

        // Read before setDrive, so without a chosen-drive argument the title uses the provider's
        // current drive even though the drive is then set to null.
        OneDriveProvider.SimpleDrive chosenDrive = oneDriveProvider.getDrive();
        if (getArguments().getParcelable("onedrive_chosen_drive") != null) {
            chosenDrive = getArguments().getParcelable("onedrive_chosen_drive");
            oneDriveSource.setDrive(chosenDrive);
        } else {
            oneDriveSource.setDrive(null);
        }

        OneDriveProvider.SimpleDrive finalChosenDrive = chosenDrive;
        // View updates are posted through runOnUiThread; loadFiles(true) then lists the root of
        // the selected drive.
        requireActivity().runOnUiThread(() -> onDriveReady(finalChosenDrive));

        loadFiles(true);
        return Unit.INSTANCE;
    }

    private void onDriveReady(OneDriveProvider.SimpleDrive drive) {
        setProgressVisibility(View.GONE);
        // The flag is negated, so the chooser row shows only when isPersonal is false.
        setVisibilityFlag(binding.containerChooseDestination, !isPersonal);
        updateTitle(drive);
        binding.containerChooseDestination.setOnClickListener(this::onRefreshClicked);
    }

    private Unit onOneDriveError(Exception exception) {
        requireActivity().finish();
        return Unit.INSTANCE;
    }

    private Unit onOneDriveCancelled() {
        requireActivity().finish();
        return Unit.INSTANCE;
    }

    /**
     * Only a non-null true makes the view visible; false and null both hide it.
     */
    private void setVisibilityFlag(@NonNull View v, Boolean isPersonal) {
        if (isPersonal != null && isPersonal) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Shared error path for the Google task and Rx failures: hides the progress bar and shows the
     * message.
     */
    @Override
    public void onFailure(@NotNull String error) {
        setProgressVisibility(View.GONE);
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreated(@NotNull String path) {
        // After a Dropbox folder is created, the current folder is reloaded and the new listing
        // arrives in onListed.
        DropboxManager.getInstance().reload(this);
    }

    @Override
    public void onFolderOpened(@NonNull CloudFile item) {
        setProgressVisibility(View.VISIBLE);
        if (cloudType == CloudStorage.DROPBOX.getValue()) {
            DropboxManager.getInstance().openFolder(item.getPath(), this);
        } else if (cloudType == CloudStorage.GOOGLE_DRIVE.getValue()) {
            loadGoogleFiles(item.getId(), item.getName());
        } else if (cloudType == CloudStorage.ONE_DRIVE.getValue()) {
            // OneDrive is addressed by a path string built from the item by toPathString, not by
            // id.
            searchOneDrive(OneDriveProvider.Companion.toPathString(item));
        }
        // The name is pushed right after the load starts, so the title changes before the listing
        // arrives.
        folderStack.push(item.getName());
        updateTitle();
    }

    @Override
    public boolean onBackPressed() {
        // Each branch below either starts a reload that hides this progress bar or leaves the
        // screen.
        setProgressVisibility(View.VISIBLE);
        if (!folderStack.isEmpty()) {
            // The title is updated first; the provider then moves up on its own state.
            folderStack.pop();
            updateTitle();
        }
        if (cloudType == CloudStorage.DROPBOX.getValue()) {
            return DropboxManager.getInstance().navigateUp(this);
        } else if (cloudType == CloudStorage.GOOGLE_DRIVE.getValue()) {
            // When navigateUp moves up, the new folder is reloaded and the press is consumed;
            // otherwise this fragment is popped from the back stack and false is returned.
            if (DriveSync.getInstance().navigateUp()) {
                loadGoogleFiles("", "");
                return true;
            } else {
                getFragmentManager().popBackStack();
            }
        } else if (cloudType == CloudStorage.ONE_DRIVE.getValue()) {
            return goBackOneDrive();
        }
        return false;
    }

    /**
     * A null Single from loadCurrentFolder, or no provider yet, pops the fragment back stack and
     * returns false; otherwise the folder is reloaded and the press is consumed.
     */
    private boolean goBackOneDrive() {
        if (oneDriveSource != null) {
            Single<IDriveItemCollectionPage> currentFolder = oneDriveSource.loadCurrentFolder();
            if (currentFolder != null) {
                addSubscription(currentFolder
                        .subscribe(this::showPageFromBack, throwable -> onFailure(throwable.toString())));
                return true;
            }
        }
        getFragmentManager().popBackStack();
        return false;
    }

    /**
     * The subscription is tied to the view lifecycle, and errors show as a toast.
     */
    private void searchOneDrive(String path) {
        addSubscription(oneDriveSource.loadChildren(path).
                subscribe(this::showSearchPage, throwable -> onFailure(throwable.toString())));
    }

    private void showSearchPage(IDriveItemCollectionPage page) {
        if (page != null) {
            adapter.setItems(OneDriveProvider.Companion.toFolders(page.getCurrentPage()));
        }
        setProgressVisibility(View.GONE);
    }

    @Override
    public void onListed(@NonNull ListFolderResult result) {
        List<CloudFile> list = DropboxManager.getInstance().toCloudItems(result);
        // The order from toCloudItems is reversed before it is shown.
        Collections.reverse(list);
        adapter.setItems(list);
        setProgressVisibility(View.GONE);
    }

    private void showPageFromBack(IDriveItemCollectionPage page) {
        if (page != null) {
            adapter.setItems(OneDriveProvider.Companion.toFolders(page.getCurrentPage()));
        }
        setProgressVisibility(View.GONE);
    }

    @Override
    public void onError(CloudFile item) {
        Toast.makeText(context, item.getName(), Toast.LENGTH_LONG).show();
    }

    /**
     * Calls OneDriveAuth.signOut; both callbacks ignore the outcome.
     */
    private void signInOneDrive() {
        OneDriveAuth.INSTANCE.signOut(context, CloudFilesFragment::returnUnit, CloudFilesFragment::returnUnit);
    }

    /**
     * Kotlin function types need a Unit return; the two overloads fit the no-argument and
     * exception callbacks.
     */
    private static Unit returnUnit() {
        return Unit.INSTANCE;
    }

    private static Unit returnUnit(Exception ex) {
        return Unit.INSTANCE;
    }

    @Override
    public void onError(String error) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }

    private void showNewFolderDialog() {
        final Dialog dialog = new Dialog(context, R.style.FormDialogTheme);
        @SuppressLint("InflateParams") final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_new_folder, null, false);

        final EditText etNewFolder = dialogView.findViewById(R.id.etFolderName);
        dialogView.findViewById(R.id.btnCreateFolder).setOnClickListener(v -> CloudFilesFragment.this.createFolder(etNewFolder, dialog, v));

        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        // Opens the soft keyboard together with the dialog.
        Objects.requireNonNull(window).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    private void createFolder(EditText et, Dialog dialog, View v) {
        // Only the trimmed name is checked and used.
        String name = et.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            // An empty name leaves the dialog open.
            Toast.makeText(context, getString(R.string.folder_name_required), Toast.LENGTH_SHORT).show();
        } else {
            // Rejects backslash, slash, pipe, colon, asterisk, question mark, double quote, angle
            // brackets and hash.
            final Pattern regex = Pattern.compile("[\\\\/|:*?\"<>#]");
            if (regex.matcher(name).find()) {
                Toast.makeText(context, R.string.not_accepted_symbols_warning, Toast.LENGTH_LONG).show();
                // The bad characters are stripped and the dialog stays open, so the user must
                // confirm again; for example a/b#c becomes abc with the cursor at the end.
                et.setText(name.replaceAll("[\\\\/|:*?\"<>#]", ""));
                et.setSelection(et.length());
            } else {
                if (cloudType == CloudStorage.DROPBOX.getValue()) {
                    DropboxManager.getInstance().loadFolderAsync(name, this);
                } else if (cloudType == CloudStorage.GOOGLE_DRIVE.getValue()) {
                    // Only for Google, the name is compared case-sensitively with the rows in the
                    // adapter; on an exact match the dialog closes and nothing is created.
                    for (CloudFile item : adapter.getItems()) {
                        if (item.getName().equals(name)) {
                            Toast.makeText(context, name + " is exist", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            return;
                        }
                    }
                    try {
                        // Creates inside the current folder; success reloads through reloadRoot,
                        // failure posts showDriveError. An IOException is only printed, and the
                        // dialog still closes.
                        DriveSync.getInstance().createFolder(name, DriveSync.getInstance().currentFolderId(), this::reloadRoot, this::showDriveError);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (cloudType == CloudStorage.ONE_DRIVE.getValue()) {
                        createOneDriveFolder(name);
                    }
                }
                // Reached after the request for any provider has started; the result arrives later
                // through that provider's callback.
                dialog.dismiss();
            }
        }
    }

    /**
     * Needs a live view binding, which is null after onDestroyView.
     */
    private void setProgressVisibility(int visibility) {
        binding.progressBarFiles.setVisibility(visibility);
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.logout_confirmation_title);
        builder.setMessage(R.string.logout_confirmation_message);

        // Yes runs signOut; No only dismisses.
        builder.setPositiveButton(R.string.yes, CloudFilesFragment.this::onLogoutConfirmed);
        builder.setNegativeButton(R.string.no, CloudFilesFragment::onLogoutCancelled);

        builder.show();
    }

    private void createOneDriveFolder(String name) {
        // On success the current OneDrive path is reloaded through onRetryLoad; on failure a
        // generic error toast is shown.
        oneDriveSource.createFolder(name, this::onRetryLoad, () -> {
            onError(context.getString(R.string.something_went_wrong));
            return Unit.INSTANCE;
        });
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        signOut();
    }

    private static void onLogoutCancelled(@NotNull DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void signOut() {
        if (cloudType == CloudStorage.DROPBOX.getValue()) {
            // Removing the stored credential makes a later startDropboxSignIn launch OAuth again.
            prefs.edit().remove("dropbox_auth_token").apply();
            DropboxManager.getInstance().logout();
        } else if (cloudType == CloudStorage.GOOGLE_DRIVE.getValue()) {
            googleSignOut();
        } else if (cloudType == CloudStorage.ONE_DRIVE.getValue()) {
            signInOneDrive();
        }
        // Whatever the provider, the activity finishes with RESULT_OK, a sign_out_intention flag
        // and the cloud type, so the caller can tell a sign-out from a chosen path.
        Activity activity = getActivity();
        Intent intent = new Intent();
        intent.putExtra("sign_out_intention", true);
        intent.putExtra("opened_cloud", cloudType);
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Returns the saving path, the display path and the cloud type under fixed keys, then finishes
     * the activity.
     */
    private void returnChosenPath(String chosenPath, String chosenPathForDisplay) {
        Activity activity = getActivity();
        Intent intent = new Intent();
        intent.putExtra("chosen_path_for_saving_activity_result_key", chosenPath);
        intent.putExtra("chosen_path_for_display_activity_result_key", chosenPathForDisplay);
        intent.putExtra("chosen_path_cloud_activity_result_key", cloudType);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void onRefreshClicked(View v) {
        loadDrives();
    }

    /**
     * Loads the drives grouped by type and opens the chooser sheet; errors show as a toast.
     */
    private void loadDrives() {
        setProgressVisibility(View.VISIBLE);
        addSubscription(oneDriveSource.loadDrives().
                subscribe(this::showDriveChoices, throwable -> onFailure(throwable.toString())));
    }

    private void showDriveChoices(Map<OneDriveProvider.DriveType, List<OneDriveProvider.SimpleDrive>> drives) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        DestinationChooserDialogBinding dialogBinding = DestinationChooserDialogBinding.inflate(LayoutInflater.from(context), null, false);
        List<OneDriveProvider.SimpleDrive> teams = drives.get(OneDriveProvider.DriveType.GROUPS);
        List<OneDriveProvider.SimpleDrive> sites = drives.get(OneDriveProvider.DriveType.SITES);
        // A missing or empty list hides the row and its divider, so only non-empty groups are
        // offered.
        if (teams == null || teams.isEmpty()) {
            dialogBinding.containerMyTeams.setVisibility(View.GONE);
            dialogBinding.dContainerMyTeamsBottom.setVisibility(View.GONE);
        }
        if (sites == null || sites.isEmpty()) {
            dialogBinding.containerSites.setVisibility(View.GONE);
            dialogBinding.dContainerSitesBottom.setVisibility(View.GONE);
        }
        dialogBinding.containerMyTeams.setOnClickListener(view -> openGroups(bottomSheetDialog, view));
        dialogBinding.containerSites.setOnClickListener(view -> openSites(bottomSheetDialog, view));
        dialogBinding.containerMyFiles.setOnClickListener(view -> CloudFilesFragment.this.onCreateDriveClicked(bottomSheetDialog, view));
        dialogBinding.containerCancel.setOnClickListener(view -> onCancelClicked(bottomSheetDialog, view));

        setProgressVisibility(View.GONE);

        bottomSheetDialog.setContentView(dialogBinding.getRoot());
        bottomSheetDialog.show();
    }

    /**
     * Selects the drive from SimpleDrive.emptyDrive() for the My files row, updates the title and
     * lists that drive's root.
     */
    private void onCreateDriveClicked(BottomSheetDialog bottomSheetDialog, View view) {
        final OneDriveProvider.SimpleDrive drive = OneDriveProvider.SimpleDrive.Companion.emptyDrive();
        oneDriveSource.setDrive(drive);

        updateTitle(drive);
        bottomSheetDialog.cancel();
        loadFiles(true);
    }

    private static void onCancelClicked(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.cancel();
    }

    private void openGroups(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.cancel();
        // Replaces this fragment in filesContainer with a DriveListFragment for group drives; the
        // type is passed as its enum ordinal, so both sides must use the same DriveType order.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        DriveListFragment fragment = new DriveListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("onedrive_drive_type", OneDriveProvider.DriveType.GROUPS.ordinal());
        bundle.putBoolean("is_original_cloud_opened", originalCloudOpened);
        fragment.setArguments(bundle);

        transaction.replace(R.id.filesContainer, fragment);
        transaction.commit();
    }

    private void openSites(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.cancel();
        // Same as openGroups but for SITES drives.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        DriveListFragment fragment = new DriveListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("onedrive_drive_type", OneDriveProvider.DriveType.SITES.ordinal());
        bundle.putBoolean("is_original_cloud_opened", originalCloudOpened);
        fragment.setArguments(bundle);

        transaction.replace(R.id.filesContainer, fragment);
        transaction.commit();
    }

    private void resumeSignIn() {
        if (cloudType == CloudStorage.DROPBOX.getValue()) {
            startDropboxSignIn();
        } else if (cloudType == CloudStorage.GOOGLE_DRIVE.getValue()) {
            startGoogleSignIn();
        } else if (cloudType == CloudStorage.ONE_DRIVE.getValue()) {
            // Once OneDrive is signed in, resumes do nothing, so the current folder is kept.
            if (oneDriveSource == null) {
                startOneDriveSignIn();
            }
        } else {
            // NONE or any unknown value closes the activity.
            Objects.requireNonNull(requireActivity()).finish();
        }
    }

    /**
     * true lists the drive root and false reloads the current path; errors are only logged.
     */
    private void loadFiles(boolean loadDrive) {
        setProgressVisibility(View.VISIBLE);
        addSubscription((loadDrive ? oneDriveSource.loadRoot() : oneDriveSource.loadCurrentPath())
                .subscribe(this::showPage, CloudFilesFragment::logError));
    }

    private Unit onRetryLoad() {
        loadFiles(false);
        return Unit.INSTANCE;
    }

    /**
     * A null page leaves the list as it was but still hides the progress bar.
     */
    private void showPage(IDriveItemCollectionPage driveItems) {
        if (driveItems != null) {
            adapter.setItems(OneDriveProvider.Companion.toFolders(driveItems.getCurrentPage()));
        }
        setProgressVisibility(View.GONE);
    }

    private static void logError(Throwable throwable) {
        Log.d("CloudFilesFragment", throwable.toString());
    }

    private void startDropboxSignIn() {
        // Returning to a fragment that already lists Dropbox items skips sign-in.
        if (adapter.getItemCount() > 0) return;

        final String accessToken = prefs.getString("dropbox_auth_token", null);

        DbxCredential credential = Auth.getDbxCredential();
        // Flow across resumes: first resume with no stored token launches OAuth; the resume after
        // OAuth either closes the activity when no credential came back or stores it and signs in;
        // later resumes parse the stored token.
        if (accessToken == null) {
            if (!dropboxRequested) {
                dropboxRequested = true;
                DropboxManager.getInstance().startOAuth(context, getString(R.string.dropbox_app_key));
            } else if (credential == null) {
                // The user came back from the Dropbox sign-in without signing in.
                requireActivity().finish();
            } else {
                // credential.toString() is stored so the branch below can parse it back with
                // DbxCredential.Reader.
                prefs.edit()
                        .putString("dropbox_auth_token", credential.toString())
                        .apply();
                signInDropbox(credential);
            }
        } else {
            try {
                credential = DbxCredential.Reader.readFully(accessToken);
            } catch (JsonReadException exception) {
                // A stored string that cannot be parsed stops with an IllegalStateException
                // instead of starting OAuth again.
                throw new IllegalStateException("Credential data corrupted: " + exception.getMessage());
            }
            signInDropbox(credential);
        }
    }

    /**
     * init must come before loadRoot; the root listing arrives in onListed.
     */
    private void signInDropbox(DbxCredential credential) {
        DropboxManager.getInstance().init(context, credential);
        DropboxManager.getInstance().loadRoot(this);
    }

    private void updateTitle(OneDriveProvider.SimpleDrive drive) {
        // Site and group drives show their own name and a personal drive shows a fixed string; any
        // other type leaves the text unchanged.
        switch (drive.getDriveType()) {
            case SITES:
            case GROUPS:
                ((TextView) binding.getRoot().findViewById(R.id.selectFolderBtn)).setText(drive.getName());
                break;
            case PERSONAL:
                ((TextView) binding.getRoot().findViewById(R.id.selectFolderBtn)).setText(R.string.my_onedrive_files);
                break;
        }
    }

    private void updateTitle() {
        // Shows the innermost opened folder name, or empty text at the top level.
        if (!folderStack.empty()) {
            binding.tvChooseDestination.setText(folderStack.peek());
        } else {
            binding.tvChooseDestination.setText("");
        }
    }

    private void addSubscription(Disposable cancellable) {
        // Binds the subscription to the view lifecycle owner, so it ends with the view;
        // getViewLifecycleOwner throws if called while no view exists.
        DisposableLifecycleKt.bindToLifecycle(cancellable, getViewLifecycleOwner());
    }

    @Override
    public void onDestroyView() {
        if (oneDriveSource != null) {
            // Clears the chosen drive on the shared provider before the view goes away.
            oneDriveSource.setDrive(null);
        }
        binding = null;
        super.onDestroyView();
    }
}
