/*
 * Builds and launches share intents for photos. Email gets an HTML summary of each photo's time,
 * position, altitude and bearing, with attachments. Facebook gets a direct share through its app
 * or opens its store page, and a chooser is limited to apps whose name contains twi. The email
 * path hands the photos to CreatePhotosToEmailSending and finishes in its listener, which attaches
 * the returned URIs, starts the chooser and then calls EmailCallback. Each path that passes file
 * URIs first replaces the StrictMode VM policy with an empty one.
 */
package com.veltazo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.Html;
import android.widget.Toast;

import com.veltazo.R;
import com.veltazo.model.Photo;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ShareUtil {

    private Context mContext;

    /**
     * Cached by checkGPSIconsMod; true selects symbol prefixes instead of text labels in the email
     * body.
     */
    private boolean setGPSIcons;

    public ShareUtil(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Subject and body are built synchronously, but the intent starts only once
     * CreatePhotosToEmailSending reports the attachment URIs. context supplies bearing labels and
     * attachment creation, while mContext supplies strings and starts the chooser.
     */
    public void shareViaEmail(final List<Photo> photoList, final Context context, final EmailCallback callback) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("image/*");
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder stringBuilderSubject = new StringBuilder();
        Set<String> projectNames = new HashSet<>();
        for (int i = 0; i < photoList.size(); i++) {
            projectNames.add(photoList.get(i).getProjectName());
            stringBuilder.append("<p>");
            stringBuilder.append(
                    "<b>" + "Photo " + (i + 1) + ": " +
                            photoList.get(i).getUrl().substring(photoList.get(i).getUrl().lastIndexOf('/') + 1) + "</b>");
            stringBuilder.append("<br/>");
            stringBuilder.append("Date & Time: ");
            // Uses the default locale and time zone, so month names and hours follow the device
            // settings.
            String dateToShare = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss").format(
                    new Date(photoList.get(i).getDate()));
            stringBuilder.append(dateToShare);
            stringBuilder.append("<br/>");
            // Re-read for every photo, so setGPSIcons is current before the lines below use it.
            checkGPSIconsMod();
            // A latitude of exactly 0 is treated as no position and skips this line. Coordinates
            // print as absolute values, each followed by the suffix GPSCoordinateConverter derives
            // from the signed value.
            if (photoList.get(i).getLatitude() != 0) {
                if (setGPSIcons) {
                    stringBuilder.append("◉ ");
                } else {
                    stringBuilder.append("POS: ");
                }
                stringBuilder.append(Math.abs(photoList.get(i).getLatitude()));
                stringBuilder.append(GPSCoordinateConverter.getDirectionLatitude(photoList.get(i).getLatitude())).append(" ");
                stringBuilder.append(Math.abs(photoList.get(i).getLongitude()));
                stringBuilder.append(GPSCoordinateConverter.getDirectionLongitude(photoList.get(i).getLongitude())).append(" ");
                stringBuilder.append("±");
                stringBuilder.append(photoList.get(i).getAccuracy());
                stringBuilder.append(photoList.get(i).getUnitOfMesure());
                stringBuilder.append("<br/>");
            }
            // Altitude, and bearing below, are likewise left out when exactly 0.
            if (photoList.get(i).getAltitude() != 0) {
                if (setGPSIcons) {
                    stringBuilder.append("▲ ");
                } else {
                    stringBuilder.append("ALT: ");
                }
                stringBuilder.append(photoList.get(i).getAltitude());
                stringBuilder.append(" ");
                stringBuilder.append(photoList.get(i).getUnitOfMesure());
                stringBuilder.append("<br/>");
            }
            stringBuilder.append("DATUM: WGS-84");
            stringBuilder.append("<br/>");
            if (photoList.get(i).getBearing() != 0) {
                if (setGPSIcons) {
                    stringBuilder.append("❂ ");
                } else {
                    stringBuilder.append("BRG: ");
                }
                stringBuilder.append(photoList.get(i).getBearing());
                stringBuilder.append("°");
                stringBuilder.append(getBearing(context, photoList.get(i).getBearing()));
                stringBuilder.append(photoList.get(i).isTrueNorth() ? " (T)" : "");
                stringBuilder.append("<br/>");
            }
                        stringBuilder.append("MAPS: ");
                        // The maps link is added even when the position line was skipped for a
                        // zero latitude.
                        stringBuilder.append("<a href =\"http://maps.google.com/maps?&z=9&q=" +
                                photoList.get(i).getLatitude() + "+" + photoList.get(i).getLongitude() +
                                "\">http://maps.google.com/maps?&z=9&q=" + photoList.get(i).getLatitude() +
                                "+" + photoList.get(i).getLongitude() + "</a>");
                         stringBuilder.append("<br>");
                        stringBuilder.append("<br>");
            stringBuilder.append("</p>");
            // A project name enters the subject only if it is not empty, not a single space, does
            // not contain image and is not already a substring of the subject, e.g. Farm is
            // skipped once Farmhouse is there. Each photo's project name must be non-null.
            if (!photoList.get(i).getProjectName().isEmpty()
                    && !photoList.get(i).getProjectName().equals(" ")
                    && !photoList.get(i).getProjectName().contains("image")
                    && !stringBuilderSubject.toString().contains(photoList.get(i).getProjectName())) {
                stringBuilderSubject.append(photoList.get(i).getProjectName());
                stringBuilderSubject.append(", ");
            }
        }
        // Drops the trailing ", " after the last name, e.g. "A, B, " becomes "A, B".
        if (!stringBuilderSubject.toString().isEmpty()) {
            stringBuilderSubject.delete(stringBuilderSubject.length() - 2,
                    stringBuilderSubject.length());
        }
        if (!stringBuilderSubject.toString().isEmpty()) {
            // Plural wording follows the number of photos, not the number of project names.
            if (photoList.size() > 1) {
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        mContext.getString(R.string.text_photo_taken_for_plural) + " "
                                + stringBuilderSubject.toString());
            } else {
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        mContext.getString(R.string.text_photo_taken_for) + " "
                                + stringBuilderSubject.toString());
            }
        } else {
            if (photoList.size() > 1) {
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        mContext.getString(R.string.text_photo_taken_with_veltazo_plural));
            } else {
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        mContext.getString(R.string.text_photo_taken_with_veltazo));
            }
        }
        stringBuilder.append("<br>");
        stringBuilder.append("Find out more at ");
        stringBuilder.append("<a href =\"http://www.geophoto.example\">www.geophoto.example</a>");
        stringBuilder.append("<br>");
        // Html.fromHtml turns the markup into styled text, so the mail app receives formatting
        // rather than raw tags.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(stringBuilder.toString()));
        new CreatePhotosToEmailSending(photoList, context, new CreatePhotosToEmailSending.OnPhotosCreatedListener() {
            @Override
            public void onPhotosCreated(List<Uri> uriList) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // The cast requires the listener to deliver an ArrayList; any other List type
                // throws ClassCastException.
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        (ArrayList<? extends Parcelable>) uriList);
                mContext.startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.text_send_mail)));
                callback.emailIntentCreated();
            }
        });
    }

    /**
     * Reads btnShowGPSWithIcon from MY_SHARED_PREF, defaulting to true when unset.
     */
    private void checkGPSIconsMod() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        setGPSIcons = sharedPref.getBoolean("btnShowGPSWithIcon", true);
    }

    /**
     * Maps degrees to one of eight compass labels, each range 45° wide, with N spanning 348.75
     * through 0 to 33.75; e.g. 100 falls in 78.75-123.75 and gives E. As bearing is an int, every
     * value matches exactly one range: negatives and values of 360 or more fall under N, and the
     * 303.75/303.76 gap holds no integer.
     */
    public String getBearing(Context context, int bearing) {
        StringBuilder sb = new StringBuilder();

        if (bearing >= 348.75 || bearing < 33.75)
            sb.append(context.getResources().getString(R.string.text_N));
        if (bearing >= 33.75 && bearing < 78.75)
            sb.append(context.getResources().getString(R.string.text_NE));
        if (bearing >= 78.75 && bearing < 123.75)
            sb.append(context.getResources().getString(R.string.text_E));
        if (bearing >= 123.75 && bearing < 168.75)
            sb.append(context.getResources().getString(R.string.text_SE));
        if (bearing >= 168.75 && bearing < 213.75)
            sb.append(context.getResources().getString(R.string.text_S));
        if (bearing >= 213.75 && bearing < 258.75)
            sb.append(context.getResources().getString(R.string.text_SW));
        if (bearing >= 258.75 && bearing < 303.75)
            sb.append(context.getResources().getString(R.string.text_W));
        if (bearing >= 303.76 && bearing < 348.75)
            sb.append(context.getResources().getString(R.string.text_NW));

        return sb.toString();
    }

    /**
     * Shares one photo to the first resolved activity whose class name contains facebook; a
     * missing local file shows a toast, and if no activity matches nothing starts.
     */
    public void shareViaFacebookApp(Photo photo) {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent facebookIntent = new Intent(Intent.ACTION_SEND);
        facebookIntent.setType("image/*");
        Uri uri = Uri.parse(photo.getUrl());
        // The photo URL must be a file URI; its path part locates the local file checked below.
        File localFile = new File(URI.create(uri.toString()).getPath());
        if (!localFile.exists()) {
            Toast.makeText(mContext, "File does not exist", Toast.LENGTH_LONG).show();
        } else {
            facebookIntent.putExtra(Intent.EXTRA_STREAM, uri);
            List<ResolveInfo> activityList = mContext.getPackageManager().queryIntentActivities(
                    facebookIntent, 0);
            for (int i = 0; i < activityList.size(); i++) {
                if (activityList.get(i).activityInfo.name.contains("facebook")) {

                    ActivityInfo activity = activityList.get(i).activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                            activity.name);

                    // FLAG_ACTIVITY_NEW_TASK lets the intent start from mContext even when it is
                    // not an Activity.
                    facebookIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    facebookIntent.setComponent(name);
                    mContext.startActivity(facebookIntent);
                    break;
                }
            }
        }
    }

    /**
     * Offers a chooser of image/jpeg handlers whose package or activity name contains twi,
     * ignoring case. If handlers exist but none match, the store URL from resources opens through
     * activity; if none exist, nothing happens.
     */
    public void shareViaTwitter(Photo photo, Activity activity) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.parse(photo.getUrl());
        File localFile = new File(URI.create(uri.toString()).getPath());
        // A missing file leaves out the attachment, but the share still proceeds.
        if (localFile.exists()) {
            System.out.println("uri " + uri);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(localFile));
        }
        List<Intent> targets = new ArrayList<>();
        Intent template = new Intent(Intent.ACTION_SEND);
        template.setType("image/jpeg");
        List<ResolveInfo> candidates = mContext.getPackageManager()
                .queryIntentActivities(template, 0);
        if (!candidates.isEmpty()) {
            for (ResolveInfo candidate : candidates) {
                intent.setType("image/jpeg");
                if (!(candidate.activityInfo.packageName.toLowerCase().contains("twi")) &&
                        !(candidate.activityInfo.name.toLowerCase().contains("twi"))) {
                    continue;
                }
                // Each target copies the intent and pins it to one package, so every matching app
                // gets its own entry.
                intent.putExtra(Intent.EXTRA_TEXT, "");
                Intent target = new Intent(intent);
                target.setPackage(candidate.activityInfo.packageName);
                targets.add(target);
            }
            if (targets.size() > 0) {
                // The first target becomes the chooser's main intent and the rest are passed as
                // initial intents, so each matching app appears once.
                Intent mainIntent = targets.remove(0);
                Intent chooserIntent = Intent.createChooser(mainIntent,
                        mContext.getString(R.string.text_select_application));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[] {}));
                mContext.startActivity(chooserIntent);
            } else {
                String url = mContext.getString(R.string.google_lay_twitter_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
            }
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the Facebook app package is not
     * installed.
     */
    private boolean checkFacebook(Activity activity) {
        try {
            activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareViaFacebook(Activity activity, Photo photo) {
        if (checkFacebook(activity)) {
            shareViaFacebookApp(photo);
        } else {
            faceBookInPlayMarket(activity);
        }
    }

    /**
     * Tries the store app first by pinning its package, then any app that can view the https link,
     * and shows a toast when neither starts. String.format has no arguments here, so it returns
     * the link unchanged.
     */
    public void faceBookInPlayMarket(Activity activity) {
        final String uriText = String.format(Locale.getDefault(),
                "https://play.google.com/store/apps/details?id=com.facebook.katana");

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriText));
        intent.setPackage("com.android.vending");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriText)));
            } catch (ActivityNotFoundException ignore) {
                Toast.makeText(activity, "Facebook app is not installed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Notified after the email chooser has been started with the attachments in place.
     */
    public interface EmailCallback {

        void emailIntentCreated();

    }

}
