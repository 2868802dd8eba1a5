/*
 * Shows the photo library as a list of category rows, grouped by project, city, shooting day or
 * distance from the device, each row holding a title and a grid of that group's photos. The
 * constructor loads every photo from the database into a PhotoSort, which supplies one
 * representative photo per category and, later, the photos of a single category for each row's
 * GridAdapter. In selection mode the row checkbox and grid taps flag photos and collect them in
 * one list shared by all rows. setSelected and removePhotos change what is shown, but rows only
 * pick up a change when getView runs again.
 */
package com.veltazo.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import androidx.core.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltazo.R;
import com.veltazo.activity.PhotoProfileActivity;
import com.veltazo.db.HelperFactory;
import com.veltazo.model.Photo;
import com.veltazo.util.PhotoSort;
import com.veltazo.util.Utils;
import com.veltazo.widget.NonScrollableGridView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * List adapter whose rows each hold a nested grid; the grouping key is fixed by sortedBy at
 * construction.
 */
public class AlbumListAdapter extends BaseAdapter {
    /**
     * One representative Photo per category, in display order; position i here is row i.
     */
    public List<Photo> categoriesList = new ArrayList<Photo>();
    /**
     * Photos currently chosen across all rows; the checkbox click handlers add and remove entries,
     * and callers read it through getSelectedPhotos.
     */
    ArrayList<Photo> mapOfSelected = new ArrayList<Photo>();
    Context ctx;
    PhotoSort ps;
    /**
     * Selection mode flag; it controls row checkbox visibility and is handed to each new
     * GridAdapter, so it reaches the grids only when rows are rebound.
     */
    boolean isSelected = false;
    public SortedBy sortedBy = SortedBy.DATE;

    /**
     * The sortedBy argument replaces the DATE default before the category list is built, so
     * categories follow the requested grouping.
     */
    public AlbumListAdapter(Context ctx, SortedBy sortedBy) {
        this.ctx = ctx;
        this.sortedBy = sortedBy;

        try {
            // Reads every stored photo in one query; on SQLException the trace is printed and
            // construction goes on.
            ps = new PhotoSort(HelperFactory.getHelper().getPhotoDao().queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Builds and sorts categoriesList for the chosen grouping.
        setCategoriesList();
    }

    @Override
    public int getCount() {
        return categoriesList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoriesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids because categories have no stable key of their own.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflate and cache the child views only for a fresh row; recycled rows reuse the holder
        // stored in the tag.
        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.list_item, viewGroup, false);
            AlbumListViewHolder holder = new AlbumListViewHolder();
            holder.title = (TextView) view.findViewById(R.id.grid_title);
            holder.check = (ImageView) view.findViewById(R.id.title_check);
            holder.grid = (NonScrollableGridView) view.findViewById(R.id.grid);
            view.setTag(holder);
        }

        final Photo item = (Photo) getItem(i);

        if (item != null) {
            final AlbumListViewHolder holder = (AlbumListViewHolder) view.getTag();
            holder.item = item;
            // The title text depends on sortedBy; see getTitle.
            holder.title.setText(getTitle(holder.item));

            // The row checkbox selects or clears every photo in the row's grid at once.
            if (isSelected) {
                holder.check.setVisibility(View.VISIBLE);
                if (item.isChecked())
                    holder.check.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_check_box_on));
                else
                    holder.check.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_check_box_off));
                // A new listener is set on each bind so it closes over this row's item and holder
                // rather than a recycled row's.
                holder.check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isChecked())
                        {
                            // Unchecking clears the flag on each grid photo and removes each of
                            // them from the shared selection.
                            holder.check.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_check_box_off));
                            item.setChecked(false);
                            ((GridAdapter) holder.grid.getAdapter()).checkedAll(false);

                            for (Photo p : ((GridAdapter) holder.grid.getAdapter()).getPhotos()){
                                mapOfSelected.remove(p);
                            }

                        }
                        else
                        {
                            // Checking first removes the row's photos and then adds them again, so
                            // a photo picked earlier by a grid tap does not end up in the list
                            // twice.
                            holder.check.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_check_box_on));
                            item.setChecked(true);
                            ((GridAdapter) holder.grid.getAdapter()).checkedAll(true);

                            mapOfSelected.removeAll(((GridAdapter) holder.grid.getAdapter()).getPhotos());
                            for (Photo p : ((GridAdapter) holder.grid.getAdapter()).getPhotos()){
                                mapOfSelected.add(p);
                            }


                        }
                    }
                });

            } else {
                // INVISIBLE rather than GONE keeps the title layout from shifting when selection
                // mode toggles.
                holder.check.setVisibility(View.INVISIBLE);
            }

            // A new GridAdapter is built on every bind, carrying the current isSelected value.
            holder.grid.setAdapter(getGridAdapter(item));
            // Outside selection mode a tap opens the photo; inside it a tap toggles that photo's
            // selection.
            holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GridAdapter.ViewHolder tag = (GridAdapter.ViewHolder) view.getTag();

                    // Both selection branches simply flip the cell's isCheck; the split only
                    // separates them from the browse case.
                    if (isSelected() && !tag.isCheck) {
                        tag.isCheck = !tag.isCheck;
                        view.setTag(tag);
                    } else if (isSelected() && tag.isCheck) {
                        tag.isCheck = !tag.isCheck;
                        view.setTag(tag);
                    } else {
                        // Opens the detail screen with the photo id as the "photoId" extra and
                        // returns without touching the selection.
                        Intent i = new Intent(ctx, PhotoProfileActivity.class);
                        i.putExtra("photoId", tag.photo.getId());
                        ctx.startActivity(i);
                        return;
                    }

                    // The photo is added only if the tapped cell is now marked and the photo is
                    // not flagged yet; every other case removes and unflags it. For example, if a
                    // row check flagged the photo while the cell's isCheck was still false, one
                    // tap sets isCheck to true, the first test fails because the photo is already
                    // flagged, and the else branch removes it.
                    if (tag.isCheck && !tag.photo.isChecked()){
                        mapOfSelected.add(tag.photo);
                        tag.photo.setChecked(true);
                    }
                    else {
                        mapOfSelected.remove(tag.photo);
                        tag.photo.setChecked(false);
                    }

                    // Redraws only the tapped cell's checkbox from the photo's flag, without
                    // rebinding the grid.
                    tag.checkImg.setImageDrawable(tag.photo.isChecked() ? ctx.getResources().getDrawable(R.drawable.ic_check_box_on) : ctx.getResources().getDrawable(R.drawable.ic_check_box_off));
                }
            });

        }
        return view;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect the adapter's
     * selection.
     */
    public ArrayList<Photo> getSelectedPhotos(){
        return mapOfSelected;
    }

    public boolean hasSelectedItems(){
        return mapOfSelected != null && !mapOfSelected.isEmpty();
    }

    public boolean hasMultipleSelection(){
        // True only when at least two photos are selected.
        return mapOfSelected.size() > 1;
    }


    /**
     * Removes the photos from the in-memory PhotoSort, rebuilds and re-sorts the categories, then
     * redraws; the selection list is left as it is, and clearSelected empties it.
     */
    public void removePhotos(ArrayList<Photo> removeablePhoto){
        ps.removePhotos(removeablePhoto);
        setCategoriesList();
        this.notifyDataSetChanged();
    }

    public void clearSelected() {
        mapOfSelected.clear();
    }

    /**
     * Collects the photos sharing the row's key (project name, city, date or coordinates) and
     * wraps them in a grid adapter that has the current selection mode.
     */
    public GridAdapter getGridAdapter(Photo item) {
        // Placeholder adapter; each of the four SortedBy cases replaces it.
        GridAdapter ga = new GridAdapter(ctx, new ArrayList<Photo>());
        switch (sortedBy) {
            case PROJECT:
                ArrayList<Photo> listofProjects = ps.getListDistinctPhotoesByProjects(item.getProjectName());
                ga = new GridAdapter(ctx, listofProjects);
                ga.setSelected(isSelected);
                break;
            case CITY:
                ArrayList<Photo> listofPhotoesByCities = ps.getListDistinctPhotoesByCities(item.getCity());
                ga = new GridAdapter(ctx, listofPhotoesByCities);
                ga.setSelected(isSelected);
                break;
            case DATE:
                ArrayList<Photo> listDistinctPhotosByDate = ps.getListDistinctPhotosByDate(item.getDate());
                ga = new GridAdapter(ctx, listDistinctPhotosByDate);
                ga.setSelected(isSelected);
                break;
            case DISTANCE:
                // The DISTANCE lookup also receives the device's current location.
                ArrayList<Photo> listDistinctPhotosByCoordinates = ps.getListDistinctPhotoesByCoordinates(item.getLatitude(), item.getLongitude(), getLastGPSLocation());
                ga = new GridAdapter(ctx, listDistinctPhotosByCoordinates);
                ga.setSelected(isSelected);
                break;
        }

        return ga;
    }

    /**
     * Builds the row heading from the representative photo's key for the active grouping.
     */
    private String getTitle(Photo item) {
        String res = "";
        switch (sortedBy) {
            case PROJECT:
                res = item.getProjectName();

                // A null or empty project name is shown as the localized unknown-project text.
                if (res == null || res.equals(""))
                    res = ctx.getResources().getString(R.string.unkn_project_name);
                break;
            case CITY:
                res = item.getCity();
                break;
            case DATE:
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(item.getDate());
                // The day is formatted with the UK locale, whatever the device language.
                res = Utils.formatDate(cal, Locale.UK);
                break;
            case DISTANCE:
                Location lastLocation = getLastGPSLocation();
                // distanceBetween writes the distance in metres to d[0]; the array only needs one
                // element.
                float[] d = new float[5];
                Log.d("AlbumListAdapter", "Latitude " + item.getLatitude() + " Longitude " + item.getLongitude());
                // With no known fix the origin is a new Location at latitude 0 and longitude 0, so
                // distances are measured from that point.
                Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), item.getLatitude(), item.getLongitude(), d);
                // The "btnUseMetricUnits" preference is read from app preferences and defaults to
                // false, so miles are shown unless it is set.
                boolean useMetricUnits = Utils.getPreferences(ctx).getBoolean("btnUseMetricUnits", false);
                if (useMetricUnits)
                    res = Utils.formatKilometers(d[0]);
                else
                    res = Utils.formatMiles(d[0]);
                break;
        }
        return res;
    }

    /**
     * Fills categoriesList with one photo per distinct key and sorts it for the active grouping.
     */
    private void setCategoriesList() {

        switch (sortedBy) {
            case PROJECT:
                categoriesList = ps.getListDistinctProjects();
                // Null project names count as empty strings, and the comparison ignores case, so
                // unnamed projects come first.
                Collections.sort(categoriesList, new Comparator<Photo>() {
                    @Override
                    public int compare(Photo p1, Photo p2) {
                        String n1 = p1.getProjectName() == null ? "" : p1.getProjectName();
                        String n2 = p2.getProjectName() == null ? "" : p2.getProjectName();
                        return n1.compareToIgnoreCase(n2);
                    }
                });
                break;
            case CITY:
                categoriesList = ps.getListDistinctCities();
                Collections.sort(categoriesList, new Comparator<Photo>() {
                    @Override
                    public int compare(Photo ce1, Photo ce2) {
                        return ce1.getCity().compareToIgnoreCase(ce2.getCity());
                    }
                });
                break;
            case DATE:
                categoriesList = ps.getListDistinctDates();
                // Orders by calendar day with the newest first; time of day is ignored.
                Collections.sort(categoriesList, new Comparator<Photo>() {
                    @Override
                    public int compare(Photo p1, Photo p2) {
                        Calendar item1Cal = Calendar.getInstance();
                        item1Cal.setTimeInMillis(p1.getDate());
                        Calendar item2Cal = Calendar.getInstance();
                        item2Cal.setTimeInMillis(p2.getDate());
                        // True when p1's year, month and day are on or before p2's; the nested
                        // test checks on or after, so both true means the same day and returns 0.
                        // If p1 is in year Y and p2 in year Y+1, only the outer test holds, the
                        // result is 1, and p1 is placed after p2.
                        if (item1Cal.get(Calendar.YEAR) <= item2Cal.get(Calendar.YEAR)
                                && (item1Cal.get(Calendar.YEAR) != item2Cal.get(Calendar.YEAR) || item1Cal.get(Calendar.MONTH) <= item2Cal.get(Calendar.MONTH))
                                && (item1Cal.get(Calendar.YEAR) != item2Cal.get(Calendar.YEAR) || item1Cal.get(Calendar.MONTH) != item2Cal.get(Calendar.MONTH) || item1Cal.get(Calendar.DAY_OF_MONTH) <= item2Cal.get(Calendar.DAY_OF_MONTH))) {
                            if (item1Cal.get(Calendar.YEAR) >= item2Cal.get(Calendar.YEAR)
                                    && (item1Cal.get(Calendar.YEAR) != item2Cal.get(Calendar.YEAR) || item1Cal.get(Calendar.MONTH) >= item2Cal.get(Calendar.MONTH))
                                    && (item1Cal.get(Calendar.YEAR) != item2Cal.get(Calendar.YEAR) || item1Cal.get(Calendar.MONTH) != item2Cal.get(Calendar.MONTH) || item1Cal.get(Calendar.DAY_OF_MONTH) >= item2Cal.get(Calendar.DAY_OF_MONTH))) {

                                return 0;
                            } else
                                return 1;
                        } else {
                            return -1;
                        }

                    }
                });
                break;
            case DISTANCE:
                // The device's location is passed in so PhotoSort can build the distinct
                // coordinate list against it.
                categoriesList = ps.getListDistinctCoordinates(getLastGPSLocation());
                // Orders by ascending distance in metres from the device; each comparison queries
                // the location service again.
                Collections.sort(categoriesList, new Comparator<Photo>() {
                    @Override
                    public int compare(Photo p1, Photo p2) {
                        Location lastLocation = getLastGPSLocation();
                        float[] res1 = new float[5];
                        Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), p1.getLatitude(), p1.getLongitude(), res1);
                        float[] res2 = new float[5];
                        Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), p2.getLatitude(), p2.getLongitude(), res2);

                        if (res1[0] > res2[0])
                            return 1;
                        else if (res1[0] < res2[0])
                            return -1;
                        else
                            return 0;
                    }
                });
                break;
        }
    }


    /**
     * Returns the last known location, preferring the GPS provider, then the network provider,
     * then an empty Location with coordinates 0,0, so it never returns null.
     */
    private Location getLastGPSLocation() {

        Location gpsLocation = null;
        Location networkLocation = null;
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // Both fine and coarse permission are required; if either is missing no provider is
        // queried and the fallback is used.
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if (gpsLocation != null) {

            Log.d("AlbumListAdapter", "getLastKnownLocation GPS_PROVIDER "
                    + gpsLocation.getLatitude() + " " + gpsLocation.getLongitude());
            return gpsLocation;
        } else if (networkLocation != null) {

            Log.d("AlbumListAdapter", "getLastKnownLocation NETWORK_PROVIDER "
                    + networkLocation.getLatitude() + " " + networkLocation.getLongitude());
            return networkLocation;
        } else {
            return new Location(LocationManager.GPS_PROVIDER);
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only stores the flag; callers must trigger a redraw so rows and their rebuilt grids show or
     * hide checkboxes.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Grouping keys; each value has a matching branch in setCategoriesList, getTitle and
     * getGridAdapter.
     */
    public enum SortedBy {
        PROJECT, CITY, DISTANCE, DATE
    }

    /**
     * Cached child views of one row, plus the representative photo currently bound to it.
     */
    public static class AlbumListViewHolder {
        public Photo item;
        public TextView title;
        public NonScrollableGridView grid;
        public ImageView check;
    }
}
