package options;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/** One row of the export or mail option list: an output type, its label and whether it is on. */
public class ExportOption {

    public enum ExportType {PHOTOS, PHOTO_DETAILS, SINGLE_MAP, MULTI_MAP, KML, KMZ, CSV}

    private final ExportType type;
    private final CharSequence label;
    private boolean checked;

    /** The label shows the title, then the subtitle on a second line in smaller grey text. */
    public ExportOption(ExportType type, String title, String subtitle, boolean checked, Context context) {
        this.type = type;
        this.checked = checked;
        if (TextUtils.isEmpty(subtitle)) {
            this.label = title;
        } else {
            SpannableString text = new SpannableString(title + "\n" + subtitle);
            text.setSpan(new ForegroundColorSpan(Color.GRAY), title.length(), text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new RelativeSizeSpan(0.7f), title.length(), text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.label = text;
        }
    }

    public ExportType getType() {
        return type;
    }

    public CharSequence getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
