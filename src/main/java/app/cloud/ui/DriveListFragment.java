/*
 * Lets the user pick one OneDrive drive and hands the pick back to the folder chooser.
 * onViewCreated reads the arguments, obtains a OneDriveProvider for the stored account type, then
 * loads the drives on an io thread and shows them on the main thread. DrivesAdapter keeps the list
 * and the tapped drive. The choose button and back both end in openFiles, which swaps this
 * fragment for a new CloudFilesFragment. binding is null once the view is gone, so the
 * asynchronous callbacks that touch the view test it first.
 */
package app.cloud.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltazo.R;
import com.veltazo.cloud.CloudStorage;
import com.veltazo.util.BackPressHandler;
import com.veltazo.util.DisposableLifecycleKt;
import com.veltazo.util.OneDriveAccountType;

import java.util.ArrayList;
import java.util.List;

import app.databinding.DrivesFragmentBinding;
import app.databinding.ItemDriveBinding;
import app.onedrive.OneDriveProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import kotlin.Unit;

/**
 * Lists the OneDrive drives of one kind, the user's teams or followed sites (argument
 * "onedrive_drive_type", a DriveType ordinal), to choose where the folder chooser browses. The
 * chosen drive goes to a new CloudFilesFragment in the argument "onedrive_chosen_drive"; back
 * returns to the folder chooser without a choice.
 */
public class DriveListFragment extends Fragment implements BackPressHandler {

    /**
     * Set in onCreateView and cleared in onDestroyView; provider and drive-list results can arrive
     * after that, which is why loadDrives and onError check it for null.
     */
    private DrivesFragmentBinding binding;
    private final DrivesAdapter adapter = new DrivesAdapter();
    /**
     * Read from the arguments and handed back unchanged to CloudFilesFragment, so the flag
     * survives the trip through this screen.
     */
    private boolean originalCloudOpened;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DrivesFragmentBinding.inflate(inflater, container, false);
        binding.chooseDriveBtn.setOnClickListener(v -> onChooseClicked());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.rvDrives.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.rvDrives.setAdapter(adapter);
        Bundle arguments = requireArguments();
        originalCloudOpened = arguments.getBoolean("is_original_cloud_opened");
        // The stored int indexes DriveType.values(). A missing argument reads as 0, the first
        // constant, and an int past the last constant throws ArrayIndexOutOfBoundsException.
        OneDriveProvider.DriveType driveType = OneDriveProvider.DriveType.values()[arguments.getInt("onedrive_drive_type")];
        // The progress bar stays up until either showDrives or onError hides it.
        binding.loadingProgressBar.setVisibility(View.VISIBLE);
        OneDriveProvider.Companion.getOrInitialize(isPersonal(), requireActivity(),
                provider -> loadDrives(provider, driveType), this::onError, null);
    }

    /**
     * Returns Unit because it is passed as a Kotlin function to getOrInitialize. If the view is
     * already gone when the provider arrives, no request is made. The subscription is handed to
     * bindToLifecycle with the view's lifecycle owner, not the fragment's.
     */
    private Unit loadDrives(OneDriveProvider provider, OneDriveProvider.DriveType driveType) {
        if (binding != null) {
            DisposableLifecycleKt.bindToLifecycle(provider.getDrives(driveType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showDrives, this::onError), getViewLifecycleOwner());
        }
        return Unit.INSTANCE;
    }

    private void showDrives(List<OneDriveProvider.SimpleDrive> drives) {
        adapter.setDrives(drives);
        binding.loadingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Serves both a failed provider setup and a failed drive request. A null message is shown as
     * the text "null", since String.valueOf turns a null reference into that string.
     */
    private Unit onError(Throwable error) {
        if (binding != null) {
            binding.loadingProgressBar.setVisibility(View.GONE);
            Toast.makeText(requireContext(), String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
        }
        return Unit.INSTANCE;
    }

    /**
     * Nothing happens until a row has been tapped.
     */
    private void onChooseClicked() {
        if (adapter.selected != null) {
            openFiles(adapter.selected);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Reopens the folder chooser with no drive argument.
        openFiles(null);
        return true;
    }

    /**
     * The raw stored value, possibly null; it is forwarded as is to CloudFilesFragment and turned
     * into a boolean only by isPersonal.
     */
    private String personalValue() {
        return requireContext().getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE)
                .getString("onedrive_is_personal", null);
    }

    private boolean isPersonal() {
        // Boolean.TRUE.equals makes any result other than TRUE, null included, count as not
        // personal.
        return Boolean.TRUE.equals(OneDriveAccountType.fromValue(personalValue()));
    }

    /**
     * The folder chooser again, on the chosen drive (null keeps the drive it had).
     */
    private void openFiles(OneDriveProvider.SimpleDrive drive) {
        Bundle args = new Bundle();
        args.putInt("cloud_storage_needs_to_open_key", CloudStorage.ONE_DRIVE.getValue());
        args.putString("onedrive_is_personal", personalValue());
        args.putBoolean("is_original_cloud_opened", originalCloudOpened);
        if (drive != null) {
            // Without a drive the key is absent.
            args.putParcelable("onedrive_chosen_drive", drive);
        }
        CloudFilesFragment fragment = new CloudFilesFragment();
        fragment.setArguments(args);
        // replace removes this fragment from filesContainer, and no back stack entry is added, so
        // the folder chooser does not return here on back.
        getParentFragmentManager().beginTransaction().replace(R.id.filesContainer, fragment).commit();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    /**
     * The drives by name; a tap marks one as chosen.
     */
    private static class DrivesAdapter extends RecyclerView.Adapter<DrivesAdapter.DriveViewHolder> {

        private final List<OneDriveProvider.SimpleDrive> drives = new ArrayList<>();
        /**
         * Null until the first tap; the outer fragment reads it directly in onChooseClicked.
         */
        private OneDriveProvider.SimpleDrive selected;

        /**
         * Copies the items into the adapter's own list, so later changes to the caller's list do
         * not reach the rows.
         */
        void setDrives(List<OneDriveProvider.SimpleDrive> newDrives) {
            drives.clear();
            drives.addAll(newDrives);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public DriveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DriveViewHolder(ItemDriveBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DriveViewHolder holder, int position) {
            OneDriveProvider.SimpleDrive drive = drives.get(position);
            holder.binding.driveName.setText(drive.getName());
            // INVISIBLE rather than GONE keeps the check mark's space on rows that are not chosen.
            holder.binding.checked.setVisibility(drive.equals(selected) ? View.VISIBLE : View.INVISIBLE);
            // The tap stores the drive and rebinds every row, which moves the check mark from the
            // old choice to the new one.
            holder.itemView.setOnClickListener(v -> {
                selected = drive;
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return drives.size();
        }

        static class DriveViewHolder extends RecyclerView.ViewHolder {
            final ItemDriveBinding binding;

            DriveViewHolder(ItemDriveBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
