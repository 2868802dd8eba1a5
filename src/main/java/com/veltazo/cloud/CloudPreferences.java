/*
 * Reads and writes cloud export settings in a caller-supplied SharedPreferences, in two parallel
 * sets keyed "original" and "stamped". Each set holds a storage choice and a subfolder mode stored
 * as enum integer codes, plus a path and a separate display path, and the label methods turn these
 * into localized text. The singleton holds no state of its own, so every call works only on the
 * preferences passed in.
 */
package com.veltazo.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltazo.R;

public class CloudPreferences {

    /**
     * Created lazily on the first getInstance call.
     */
    private static CloudPreferences instance;

    /**
     * Subfolder modes persisted by integer code; NONE is 0, matching the default used when no
     * value is stored.
     */
    public enum Subfolder{
        PROJECT_NAME(1),DATE(2),NONE(0);

        private final int value;

        Subfolder(int i) {
            this.value=i;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps 1 to PROJECT_NAME and 2 to DATE; any other code falls back to NONE.
         */
        public static Subfolder fromValue(int subfolderValue){
            if(subfolderValue==PROJECT_NAME.getValue()) return PROJECT_NAME;
            if(subfolderValue==DATE.getValue()) return DATE;
            return NONE;
        }

    }

    private CloudPreferences(){}

    public static CloudPreferences getInstance(){
        if(instance==null){
            instance=new CloudPreferences();
        }
        return instance;
    }

    /**
     * An absent key yields code 0, which fromValue turns into NONE.
     */
    public CloudStorage getOriginalCloud(SharedPreferences sp){
        int cloudValue=sp.getInt("chosen_cloud_for_original_key",CloudStorage.NONE.getValue());
        return CloudStorage.fromValue(cloudValue);
    }

    public CloudStorage getStampedCloud(SharedPreferences sp){
        int cloudValue=sp.getInt("chosen_cloud_for_stamped_key",CloudStorage.NONE.getValue());
        return CloudStorage.fromValue(cloudValue);
    }

    /**
     * NONE returns the not-selected text alone; otherwise the storage name is followed directly by
     * the display path with no separator, so a display path of /Photos is appended straight after
     * the Dropbox text.
     */
    public String getOriginalCloudLabel(SharedPreferences sp, Context context){
        StringBuilder cloudSetup=new StringBuilder();
        CloudStorage cloudForOriginals=CloudStorage.fromValue(sp.getInt("chosen_cloud_for_original_key",CloudStorage.NONE.getValue()));
        if(cloudForOriginals==CloudStorage.NONE){
            return context.getString(R.string.not_selected);
        }
        switch (cloudForOriginals){
            case DROPBOX:
                cloudSetup.append(context.getString(R.string.dropbox_string));
                break;
            case GOOGLE_DRIVE:
                cloudSetup.append(context.getString(R.string.google_drive_string));
                break;
            case ONE_DRIVE:
                cloudSetup.append(context.getString(R.string.one_drive_string));
                break;
            default:
                cloudSetup.append(context.getString(R.string.not_selected));
        }
        return cloudSetup.append(getOriginalDisplayPath(sp)).toString();
    }

    /**
     * Same construction as the original label, reading the stamped keys instead.
     */
    public String getStampedCloudLabel(SharedPreferences sp, Context context){
        StringBuilder cloudSetup=new StringBuilder();
        CloudStorage cloudForStamped=CloudStorage.fromValue(sp.getInt("chosen_cloud_for_stamped_key",CloudStorage.NONE.getValue()));
        if(cloudForStamped==CloudStorage.NONE){
            return context.getString(R.string.not_selected);
        }
        switch (cloudForStamped){
            case DROPBOX:
                cloudSetup.append(context.getString(R.string.dropbox_string));
                break;
            case GOOGLE_DRIVE:
                cloudSetup.append(context.getString(R.string.google_drive_string));
                break;
            case ONE_DRIVE:
                cloudSetup.append(context.getString(R.string.one_drive_string));
                break;
            default:
                cloudSetup.append(context.getString(R.string.not_selected));
        }
        return cloudSetup.append(getStampedDisplayPath(sp)).toString();
    }

    /**
     * The display path and the real path are separate keys, both defaulting to an empty string
     * when unset.
     */
    public String getOriginalDisplayPath(SharedPreferences sp){
        return sp.getString("chosen_path_for_display_original","");
    }

    public String getStampedDisplayPath(SharedPreferences sp){
        return sp.getString("chosen_path_for_display_stamped","");
    }

    public String getOriginalPath(SharedPreferences sp){
        return sp.getString("chosen_path_for_original_key","");
    }

    public String getStampedPath(SharedPreferences sp){
        return sp.getString("chosen_path_for_stamped_key","");
    }

    /**
     * Missing or unknown codes read as NONE, as with the cloud getters.
     */
    public Subfolder getOriginalSubfolder(SharedPreferences sp) {
        int subfolderNumber=sp.getInt("chosen_subfolder_for_original_key",Subfolder.NONE.getValue());
        return Subfolder.fromValue(subfolderNumber);
    }

    public Subfolder getStampedSubfolder(SharedPreferences sp) {
        int subfolderNumber=sp.getInt("chosen_subfolder_for_stamped_key",Subfolder.NONE.getValue());
        return Subfolder.fromValue(subfolderNumber);
    }

    /**
     * Unknown or missing codes fall to the default branch and show the none text.
     */
    public String getOriginalSubfolderLabel(SharedPreferences sp, Context context){
        int subfolderNumber=sp.getInt("chosen_subfolder_for_original_key",Subfolder.NONE.getValue());
        Subfolder subfolder=Subfolder.fromValue(subfolderNumber);
        switch (subfolder){
            case PROJECT_NAME:
                return context.getString(R.string.project_name_export_property);
            case DATE:
                return context.getString(R.string.date_export_property);
            default:
                return context.getString(R.string.none_string);
        }
    }

    public String getStampedSubfolderLabel(SharedPreferences sp, Context context){
        int subfolderNumber=sp.getInt("chosen_subfolder_for_stamped_key",Subfolder.NONE.getValue());
        Subfolder subfolder=Subfolder.fromValue(subfolderNumber);
        switch (subfolder){
            case PROJECT_NAME:
                return context.getString(R.string.project_name_export_property);
            case DATE:
                return context.getString(R.string.date_export_property);
            default:
                return context.getString(R.string.none_string);
        }
    }

    /**
     * Resets cloud, path and display path but leaves the subfolder setting untouched; each of the
     * three setters applies its own edit.
     */
    public void clearOriginal(SharedPreferences sp){
        setOriginalPath(sp,"");
        setOriginalDisplayPath(sp,"");
        setOriginalCloud(sp,CloudStorage.NONE);
    }

    public void clearStamped(SharedPreferences sp){
        setStampedPath(sp,"");
        setStampedDisplayPath(sp,"");
        setStampedCloud(sp,CloudStorage.NONE);
    }

    /**
     * Each setter uses apply, which updates the in-memory values at once and writes to disk
     * asynchronously; the key literals must match the getters exactly.
     */
    public void setOriginalCloud(SharedPreferences sp, CloudStorage cloudStorage) {
        sp.edit().putInt("chosen_cloud_for_original_key",cloudStorage.getValue()).apply();
    }

    public void setStampedCloud(SharedPreferences sp, CloudStorage cloudStorage) {
        sp.edit().putInt("chosen_cloud_for_stamped_key",cloudStorage.getValue()).apply();
    }

    /**
     * Display path keys lack the _key suffix used by the other keys, and the getters use the same
     * literals.
     */
    public void setOriginalDisplayPath(SharedPreferences sp, String chosenPath) {
        sp.edit().putString("chosen_path_for_display_original",chosenPath).apply();
    }

    public void setStampedDisplayPath(SharedPreferences sp, String chosenPath) {
        sp.edit().putString("chosen_path_for_display_stamped",chosenPath).apply();
    }

    public void setOriginalPath(SharedPreferences sp, String chosenPath) {
        sp.edit().putString("chosen_path_for_original_key",chosenPath).apply();
    }

    public void setStampedPath(SharedPreferences sp, String chosenPath) {
        sp.edit().putString("chosen_path_for_stamped_key",chosenPath).apply();
    }

    /**
     * Stored by code, so PROJECT_NAME writes 1 and DATE writes 2.
     */
    public void setOriginalSubfolder(SharedPreferences sp,Subfolder subfolder) {
        sp.edit().putInt("chosen_subfolder_for_original_key",subfolder.getValue()).apply();
    }

    public void setStampedSubfolder(SharedPreferences sp,Subfolder subfolder) {
        sp.edit().putInt("chosen_subfolder_for_stamped_key",subfolder.getValue()).apply();
    }
}
