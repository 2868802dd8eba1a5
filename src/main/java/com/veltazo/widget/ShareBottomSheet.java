/*
 * Shows a share sheet that slides up over a dimming view; its rows pass taps on to a ShareListener
 * or MapListener, and with full access the edit row opens a chooser leading to panels for mail,
 * export and KML settings. The constructor reads XML flags that decide which rows exist, then
 * builds and wires the views, and showSheet must be called to display anything. SheetState records
 * which panel is on screen and drives the back, done and outside-tap handling. OptionMode records
 * whether the options panel edits mail or export settings, which picks the preference keys for the
 * zip switch, sort type and sort order. Each settings change is written to SharedPreferences or
 * ExportSettings, then refreshOptions redraws the summaries and row labels.
 */
package com.veltazo.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltazo.R;
import com.veltazo.StyleableAttrIds;
import com.veltazo.model.ExportFilenameProperty;
import com.veltazo.util.ExportSettings;
import com.veltazo.util.Utils;

import app.adapters.ExportFilenameAdapter;
import app.adapters.ExportOptionsAdapter;

import kotlin.Unit;

import options.ExportOption;

import app.ui.options.SortType;
import app.ui.options.TypeSortSheet;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * One onClick handles every row and every chooser and panel button, told apart by view id, while
 * onCheckedChanged handles only the archive (zip) switch.
 */
public class ShareBottomSheet extends ConstraintLayout
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set true whenever a show animation starts or ends and false when the close slide starts or
     * ends.
     */
    private boolean isExpanded;
    /**
     * The show flags come from XML in readAttributes, defaulting to true; hasFullAccess is read in
     * init and read again on every showSheet.
     */
    private boolean showEditOption, showPhotoOption, showEmailOption, showExportOption, showSaveToAlbum, showOnMap, showOpenOnMap, showEmailKml, hasFullAccess;
    private SharedPreferences prefs;
    /**
     * Number of rows currently shown, used only by updateScrollHeight to size the list in
     * landscape at 50dp per row.
     */
    private int visibleOptionCount = 0;
    /**
     * Keeps the photo row from being counted twice, because updatePhotoVisibility runs once from
     * findViews and again on every showSheet.
     */
    private boolean photoRowCounted = false;
    /**
     * Starts at 1, so the singular photo label is used until the host reports more than one
     * selected photo.
     */
    private int selectedPhotoCount = 1;
    private DisplayMetrics displayMetrics;

    private View dimView;
    private ScrollView scrollView;
    ConstraintLayout sheetLayout, chooserLayout, optionsLayout;
    private TextView editOptionText, photoText, emailText, exportText, kmlTitleView, mailOptionsText, exportOptionsText;
    private ImageView editIcon, emailIcon, exportIcon;
    private TextView optionsHeader;
    /**
     * May stay null; every call through it is guarded, so rows then do nothing beyond closing the
     * sheet where that applies.
     */
    ShareListener listener;
    MapListener mapListener;

    private ExportOptionsAdapter optionsAdapter;
    private RecyclerView optionsRecycler;
    private String exportHeader, mailHeader;
    private ExportSettings shareSettings;

    private RelativeLayout archivingLayout;
    private TextView archiveSwitcherText;
    private SwitchCompat archiveSwitcher;

    private ExportFilenameAdapter sortAdapter;
    private ItemTouchHelper itemTouchHelper;

    private TextView sortLabel;
    private TripleToggleButton sortOrderButton, kmzPhotoSizeButton;
    private ImageView sortArrow;
    private View shadowView;
    /**
     * These four instances are loaded once and reused, and closeSheet and showSheet replace their
     * listeners on each call, so older callbacks do not pile up. hideView and showView load a new
     * animation on each call instead.
     */
    Animation slideDownAnimation, hideAnimation, slideUpAnimation, showAnimation;

    /**
     * CLOSED means nothing is shown, SHEET the row list, CHOOSER the list of setting groups, and
     * OPTIONS one settings panel on top of the chooser.
     */
    private enum SheetState {
        CLOSED,
        SHEET,
        OPTIONS,
        CHOOSER
    }

    /**
     * Set only by showEmailOptions and showExportOptions. Every preference write from the zip
     * switch, sort type and sort order branches on it, and no key is written while it is CLOSED.
     */
    private enum OptionMode {
        CLOSED,
        EMAIL,
        EXPORT_SHARE
    }

    /**
     * Callbacks for the sheet rows; each one is invoked only when that row was enabled by its XML
     * flag, because hidden rows get no click listener.
     */
    public interface ShareListener {
        void onEditClick();

        void onSaveToAlbum();

        void onExportClick();

        void onPhotoClick();

        // Hosts without a show-on-map row need not handle it.
        default void onShowOnMapClick() {
        }

        void onEmailClick();
    }

    /**
     * Separate callbacks for the two map rows, set through setOnMapButtonCLickListener.
     */
    public interface MapListener {
        void onShowInDefaultMap();

        void onEmailKml();
    }

    /**
     * Field initializers like this one run before the constructor body, so the state is already
     * CLOSED when init wires the views.
     */
    private SheetState sheetState = SheetState.CLOSED;
    private OptionMode optionMode = OptionMode.CLOSED;
    private ConstraintLayout sortSetupLayout;
    /**
     * Stays null until a non-zip sort section is loaded or a type is picked; it is passed to
     * TypeSortSheet as the current choice.
     */
    private SortType sortType = null;
    private ConstraintLayout kmzPhotoSizeLayout;

    /**
     * readAttributes has to run before init, because findViews inside init reads the show flags to
     * decide which rows to hide and count.
     */
    public ShareBottomSheet(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
        init(context);
    }

    /**
     * The order matters: shareSettings and hasFullAccess are set before findViews, because
     * findViews ends in updateShareButtons, which reads both. kmlTitleView is found before the
     * final updateKmlTitle call.
     */
    private void init(Context context) {
        prefs = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.layout_share_bottom_sheet, this, true);
        }
        displayMetrics = getResources().getDisplayMetrics();
        shareSettings = new ExportSettings(context);
        hasFullAccess = Utils.hasAccess(getContext());
        scrollView = findViewById(R.id.shareScrollView);
        shadowView = findViewById(R.id.shadow_view);
        sheetLayout = findViewById(R.id.share_sheet);
        chooserLayout = findViewById(R.id.customOptionChooser);
        optionsLayout = findViewById(R.id.chooseOptionsContainer);
        dimView = findViewById(R.id.share_recolor_view);
        optionsHeader = findViewById(R.id.optionsHeader);
        mailOptionsText = findViewById(R.id.mail_options_list);
        // Filled now from the stored settings; refreshOptions rewrites it after every change.
        mailOptionsText.setText(shareSettings.describeMail(getContext()));
        exportOptionsText = findViewById(R.id.export_options_list);
        exportOptionsText.setText(shareSettings.describeExport(getContext()));
        exportHeader = context.getString(com.veltazo.R.string.header_export_options);
        mailHeader = context.getString(com.veltazo.R.string.header_mail_options);
        optionsRecycler = findViewById(R.id.rvOptionsChooser);
        optionsRecycler.setLayoutManager(new LinearLayoutManager(context));
        optionsAdapter = new ExportOptionsAdapter();
        // The listener writes each toggle into shareSettings and then redraws all summaries.
        optionsAdapter.setListener(optionsListener);
        findViews();
        findViewById(R.id.share_cancel).setOnClickListener(this);
        findViewById(R.id.share_recolor_view).setOnClickListener(this);
        findViewById(R.id.email_option_selector).setOnClickListener(this);
        findViewById(R.id.export_option_selector).setOnClickListener(this);
        findViewById(R.id.kml_option_selector).setOnClickListener(this);
        findViewById(R.id.share_btn_done).setOnClickListener(this);
        slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_down_bottom);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_view);
        slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_up_bottom);
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_view);
        archivingLayout = findViewById(R.id.archivingOptionsLayout);
        kmzPhotoSizeLayout = findViewById(R.id.kmzPhotoSizeOptionLayout);
        kmzPhotoSizeButton = findViewById(R.id.kmzPhotoSizeTripleButton);
        archiveSwitcherText = findViewById(R.id.archiveSwitcherText);
        archiveSwitcher = findViewById(R.id.archiveSwitcher);
        archiveSwitcher.setOnCheckedChangeListener(this);
        // Only filled when the KML panel opens; it is then swapped into the same RecyclerView used
        // for the mail and export options.
        sortAdapter = new ExportFilenameAdapter(context, 1);
        kmlTitleView = findViewById(R.id.export_kml_pin_title_format);
        sortSetupLayout = findViewById(R.id.sortSetupContainer);
        sortLabel = findViewById(R.id.chosenSortOptionLabel);
        sortOrderButton = findViewById(R.id.sortOrderButton);
        sortArrow = findViewById(R.id.sortTypeSettingsArrow);
        // The three-way toggle is used as a two-way control here. Index 0 means ascending and
        // index 1 descending, which matches how onSortOrderChanged and setupSortOrderButton read
        // it.
        sortOrderButton.setLabels("Ascending", "Descending", "");
        updateKmlTitle(getContext());
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by id, so any view registered with this listener that has an
        // id not listed here is ignored.
        int id = v.getId();
        // With full access the edit row opens the chooser inside the sheet; without it the tap
        // goes to the host.
        if (id == R.id.share_edit_options) {
            if (hasFullAccess) {
                openChooser();
            } else if (listener != null) {
                listener.onEditClick();
            }
        } else if (id == R.id.share_photo) {
            if (listener != null) {
                listener.onPhotoClick();
            }
        } else if (id == R.id.share_email) {
            if (listener != null) {
                listener.onEmailClick();
            }
        } else if (id == R.id.share_export) {
            if (listener != null) {
                listener.onExportClick();
            }
        } else if (id == R.id.share_save_to_album) {
            if (listener != null) {
                listener.onSaveToAlbum();
            }
            closeSheet();
        } else if (id == R.id.share_show_on_map) {
            if (listener != null) {
                listener.onShowOnMapClick();
            }
            closeSheet();
        } else if (id == R.id.share_open_on_map) {
            if (mapListener != null) {
                mapListener.onShowInDefaultMap();
            }
        } else if (id == R.id.share_email_kml_file) {
            if (mapListener != null) {
                mapListener.onEmailKml();
            }
        } else if (id == R.id.share_cancel) {
            closeSheet();
        } else if (id == R.id.share_recolor_view) {
            onDimViewClicked();
        } else if (id == R.id.share_btn_done) {
            // The options panel sits over the chooser, so leaving from OPTIONS must also fade out
            // the options layout, which returnToSheet does not touch. The state is captured before
            // anything changes and is set to SHEET last.
            boolean fromOptions = sheetState == SheetState.OPTIONS;
            returnToSheet();
            if (fromOptions) {
                hideView(optionsLayout);
            }
            sheetState = SheetState.SHEET;
        } else if (id == R.id.email_option_selector) {
            showEmailOptions();
        } else if (id == R.id.export_option_selector) {
            showExportOptions();
        } else if (id == R.id.kml_option_selector) {
            showKmlOptions(v.getContext());
        }
    }

    /**
     * Used for outside taps while the chooser or options panel is up, when the row list is already
     * gone. When the fade ends, both the panel and the whole component are set to GONE.
     */
    private void hideViewAndSheet(View view) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), com.veltazo.R.anim.anim_hide_view);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(GONE);
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Cancels any transition still running on the three panels before a new one starts, so two
     * animations never fight over the same view.
     */
    private void clearAnimations() {
        sheetLayout.clearAnimation();
        chooserLayout.clearAnimation();
        optionsLayout.clearAnimation();
    }

    /**
     * The dim view fades while the row list slides down. The component itself is hidden only when
     * the slide ends, so the slide stays visible while it runs.
     */
    public void closeSheet() {
        clearAnimations();
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                sheetLayout.setVisibility(VISIBLE);
                isExpanded = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sheetLayout.setVisibility(GONE);
                setVisibility(GONE);
                isExpanded = false;
                sheetState = SheetState.CLOSED;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dimView.setVisibility(GONE);
                sheetState = SheetState.CLOSED;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dimView.startAnimation(hideAnimation);
        sheetLayout.startAnimation(slideDownAnimation);
    }

    public void showSheet() {
        // Paid or trial access is checked again on every open, so the edit and export rows follow
        // the current entitlement.
        hasFullAccess = Utils.hasAccess(getContext());
        // These refresh steps run before the component becomes visible. updatePhotoVisibility has
        // to come before updateScrollHeight, because it can change visibleOptionCount, which sets
        // the landscape height.
        updatePhotoVisibility();
        updatePhotoText();
        updateShareButtons();
        updateScrollHeight();
        setVisibility(VISIBLE);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                sheetLayout.setVisibility(VISIBLE);
                // The dim view ignores taps while the sheet slides in, so an early outside tap
                // cannot start a close halfway through the show; the end callback turns the taps
                // back on.
                dimView.setClickable(false);
                isExpanded = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dimView.setClickable(true);
                isExpanded = true;
                sheetState = SheetState.SHEET;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dimView.setVisibility(VISIBLE);
                isExpanded = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isExpanded = true;
                sheetState = SheetState.SHEET;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dimView.startAnimation(showAnimation);
        sheetLayout.startAnimation(slideUpAnimation);
    }

    /**
     * Moves back one level (options to chooser, chooser to sheet, sheet to closed) and returns
     * true. It returns false only when already closed, so the host can handle back itself.
     */
    public boolean onBackPressed() {
        if (sheetState == SheetState.OPTIONS) {
            clearAnimations();
            hideView(optionsLayout);
            showView(chooserLayout);
            sheetState = SheetState.CHOOSER;
            return true;
        }
        if (sheetState == SheetState.CHOOSER) {
            returnToSheet();
            sheetState = SheetState.SHEET;
            return true;
        }
        if (sheetState == SheetState.SHEET) {
            closeSheet();
            return true;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (optionMode == OptionMode.EMAIL) {
            saveBoolean("mail_files_as_zip_sp", b);
            shareSettings.isMailZip();
        } else if (optionMode == OptionMode.EXPORT_SHARE) {
            saveBoolean("export_files_as_zip_sp", b);
            shareSettings.isExportZip();
            // The photo row label depends on the export zip flag, so it is rebuilt here. The mail
            // branch needs no such step.
            updatePhotoText();
        }
        // Switching zip on locks the sort controls on filename ascending; switching it off
        // restores the stored choice for the current mode.
        setupSortOrderButton(b);
        setupSortSection(b);
        refreshOptions();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    private void saveBoolean(String key, Boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void showEmailOptions() {
        optionsAdapter.clear();
        optionsAdapter.setOptions(shareSettings.getMailOptions(), true);
        // The drag helper is attached only while the KML panel is open. Detaching it here keeps
        // mail option rows from being dragged.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        optionsRecycler.setAdapter(optionsAdapter);
        optionsHeader.setText(mailHeader);
        hideView(chooserLayout);
        showView(optionsLayout);
        sheetState = SheetState.OPTIONS;
        // optionMode must be set before the switch is set below, because the change callback uses
        // it to pick the preference key.
        optionMode = OptionMode.EMAIL;
        archivingLayout.setVisibility(VISIBLE);
        sortSetupLayout.setVisibility(VISIBLE);
        kmzPhotoSizeLayout.setVisibility(GONE);
        archiveSwitcherText.setText(com.veltazo.R.string.mail_as_zip);
        // Zip defaults to on when nothing is stored yet.
        archiveSwitcher.setChecked(prefs.getBoolean("mail_files_as_zip_sp", true));
        setupSortSection(shareSettings.isMailZip());
        setupSortOrderButton(shareSettings.isMailZip());
    }

    private void showExportOptions() {
        optionsAdapter.clear();
        optionsAdapter.setOptions(shareSettings.getExportOptions(), false);
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        optionsRecycler.setAdapter(optionsAdapter);
        optionsHeader.setText(exportHeader);
        hideView(chooserLayout);
        showView(optionsLayout);
        sheetState = SheetState.OPTIONS;
        // Set before setChecked so a switch change caused by opening this panel writes the export
        // key, not the mail key.
        optionMode = OptionMode.EXPORT_SHARE;
        archivingLayout.setVisibility(VISIBLE);
        sortSetupLayout.setVisibility(VISIBLE);
        kmzPhotoSizeLayout.setVisibility(GONE);
        archiveSwitcherText.setText(com.veltazo.R.string.export_as_zip);
        archiveSwitcher.setChecked(prefs.getBoolean("export_files_as_zip_sp", true));
        setupSortSection(shareSettings.isExportZip());
        setupSortOrderButton(shareSettings.isExportZip());
    }

    /**
     * With zip off, the stored sort type for the current mode is loaded (code 0 when none is
     * stored), and the picker and order toggle are rebound. With zip on, both listeners are
     * cleared so the locked controls do nothing.
     */
    private void setupSortSection(boolean zip) {
        if (zip) {
            // Zip archives are always sorted by filename, so the sort controls are locked
            sortLabel.setText(SortType.FILENAME.getLabel());
            sortSetupLayout.setOnClickListener(null);
            sortOrderButton.setOnTripleButtonClickListener(null);
            sortOrderButton.setViewEnabled(false);
            sortArrow.setVisibility(INVISIBLE);
            sortLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
        } else {
            sortOrderButton.setViewEnabled(true);
            sortArrow.setVisibility(VISIBLE);
            sortLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            if (optionMode == OptionMode.EMAIL) {
                // The stored int is turned back into a SortType by its code, the same code that
                // onSortSelected writes.
                SortType type = SortType.Companion.fromCode(prefs.getInt("mail_export_sort_type", 0));
                sortLabel.setText(type.getLabel());
                sortType = type;
            } else if (optionMode == OptionMode.EXPORT_SHARE) {
                SortType type = SortType.Companion.fromCode(prefs.getInt("share_export_sort_type", 0));
                sortLabel.setText(type.getLabel());
                sortType = type;
            }
            sortSetupLayout.setOnClickListener(this::showSortTypeChooser);
            sortOrderButton.setOnTripleButtonClickListener(this::onSortOrderChanged);
        }
    }

    /**
     * Opens the sort type picker with the current type preselected; the picked type comes back
     * through onSortSelected.
     */
    private void showSortTypeChooser(View view) {
        TypeSortSheet.show(getContext(), sortType, type -> onSortSelected(type));
    }

    /**
     * Called from the Kotlin picker callback. It stores the code under the key for the current
     * mode, updates the label and cached type, and then reloads settings so refreshOptions builds
     * the summaries after the change is stored.
     */
    private Unit onSortSelected(SortType sortType) {
        if (optionMode == OptionMode.EMAIL) {
            prefs.edit().putInt("mail_export_sort_type", sortType.getCode()).apply();
        } else if (optionMode == OptionMode.EXPORT_SHARE) {
            prefs.edit().putInt("share_export_sort_type", sortType.getCode()).apply();
        }
        sortLabel.setText(sortType.getLabel());
        this.sortType = sortType;
        shareSettings.reload();
        refreshOptions();
        return null;
    }

    /**
     * Any index other than 0 counts as descending; for example, index 1 stores true under the key
     * of the current mode. The settings are then reloaded and all summaries are redrawn.
     */
    private void onSortOrderChanged(TripleToggleButton button, int selectedIndex, int buttonCount) {
        boolean descending = selectedIndex != 0;
        if (optionMode == OptionMode.EMAIL) {
            prefs.edit().putBoolean("is_mail_export_sort_descending", descending).apply();
        } else if (optionMode == OptionMode.EXPORT_SHARE) {
            prefs.edit().putBoolean("is_share_export_sort_descending", descending).apply();
        }
        shareSettings.reload();
        refreshOptions();
    }

    /**
     * With zip on, the toggle only shows ascending and nothing is written. Otherwise it shows the
     * stored direction, for example true maps to index 1, and 0 when no mode is set.
     */
    private void setupSortOrderButton(boolean zip) {
        int selected = 0;
        if (zip) {
            sortOrderButton.setSelectedButton(0);
        } else {
            if (optionMode == OptionMode.EMAIL) {
                selected = prefs.getBoolean("is_mail_export_sort_descending", false) ? 1 : 0;
            } else if (optionMode == OptionMode.EXPORT_SHARE) {
                selected = prefs.getBoolean("is_share_export_sort_descending", false) ? 1 : 0;
            }
            sortOrderButton.setSelectedButton(selected);
        }
    }

    /**
     * Opens the KML pin title panel from the JSON list saved under custom_kml_pin_title_settings.
     * With nothing saved, the panel is not opened and onBackPressed steps back one level from the
     * current state instead.
     */
    private void showKmlOptions(Context context) {
        ArrayList<ExportFilenameProperty> savedProperties = new ArrayList<>();
        String customKmlPinTitleSettings = prefs.getString("custom_kml_pin_title_settings", "");
        if (!TextUtils.isEmpty(customKmlPinTitleSettings)) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ExportFilenameProperty>>() {
            }.getType();
            savedProperties = gson.fromJson(customKmlPinTitleSettings, type);
        } else {
            onBackPressed();
            return;
        }
        sortAdapter.clearItems();
        sortAdapter.addProperties(savedProperties);
        sortAdapter.saveSettings();
        optionsRecycler.setAdapter(sortAdapter);
        // One helper is created the first time and then reused; it is attached to the shared
        // RecyclerView here and detached again when the mail or export panel opens.
        if (itemTouchHelper == null) {
            itemTouchHelper = new ItemTouchHelper(dragCallback);
        }
        sortAdapter.setItemTouchHelper(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(optionsRecycler);
        sheetState = SheetState.OPTIONS;
        optionsHeader.setText(com.veltazo.R.string.kml_marker_options_choose_title);
        hideView(chooserLayout);
        showView(optionsLayout);
        // The zip and sort sections do not apply to KML, so only the KMZ photo size control is
        // shown.
        archivingLayout.setVisibility(GONE);
        sortSetupLayout.setVisibility(GONE);
        kmzPhotoSizeLayout.setVisibility(VISIBLE);
        kmzPhotoSizeButton.setLabelsWithAdditional(
                context.getString(com.veltazo.R.string.string_360p),
                context.getString(com.veltazo.R.string.string_480p),
                context.getString(com.veltazo.R.string.original),
                context.getString(com.veltazo.R.string.string_720p)
        );
        // The size toggle gets four labels, and the stored index defaults to 2 when no size has
        // been saved.
        kmzPhotoSizeButton.setSelectedButton(prefs.getInt("custom_kmz_photo_size", 2));
        kmzPhotoSizeButton.setOnTripleButtonClickListener(this::onPhotoSizeChanged);
        // Reordering the title parts redraws the KML summary line right away.
        sortAdapter.setChangeListener(this::refreshKmlTitle);
    }

    /**
     * Stores the chosen index as is, then reloads settings so the KML summary shows the new size.
     */
    private void onPhotoSizeChanged(TripleToggleButton tripleToggleButton, int index, int buttonCount) {
        prefs.edit().putInt("custom_kmz_photo_size", index).apply();
        shareSettings.reload();
        refreshOptions();
    }

    /**
     * Only vertical drags are allowed, and the swipe mask of 0 turns swiping off. Dragged rows
     * turn grey while held and get their light background back in clearView.
     */
    ItemTouchHelper.SimpleCallback dragCallback = new ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP | ItemTouchHelper.DOWN,
            0) {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);

            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey));
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
        }

        // Each drag step moves the item in the adapter and saves the new order at once. Returning
        // false tells ItemTouchHelper not to call onMoved.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            sortAdapter.moveItem(fromPosition, toPosition);
            sortAdapter.saveSettings();
            return false;
        }

        @Override
        public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Not used
        }
    };

    /**
     * Loads a new animation on each call so that several panels can fade at once without sharing a
     * listener. The view goes GONE only when the fade ends, so the fade stays visible.
     */
    private void hideView(View view) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), com.veltazo.R.anim.anim_hide_view);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * The view is made visible when the animation starts; otherwise a GONE view would fade in
     * without being seen.
     */
    private void showView(View view) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), com.veltazo.R.anim.anim_show_view);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Cancels running panel animations, then swaps the chooser back for the row list. It leaves
     * sheetState to the caller.
     */
    private void returnToSheet() {
        clearAnimations();
        hideView(chooserLayout);
        showView(sheetLayout);
    }

    /**
     * The row list fades out while the chooser fades in, and the state becomes CHOOSER at once
     * instead of when the fade ends.
     */
    private void openChooser() {
        hideView(sheetLayout);
        showView(chooserLayout);
        sheetState = SheetState.CHOOSER;
    }

    /**
     * Handles a tap on the dimmed area. From a panel, that panel fades and the component is
     * hidden; from the row list, the full close runs. The state is set to CLOSED at once in every
     * case, even from CLOSED.
     */
    private void onDimViewClicked() {
        if (sheetState == SheetState.OPTIONS) {
            hideViewAndSheet(optionsLayout);
        } else if (sheetState == SheetState.CHOOSER) {
            hideViewAndSheet(chooserLayout);
        } else if (sheetState == SheetState.SHEET) {
            closeSheet();
        }
        sheetState = SheetState.CLOSED;
    }

    /**
     * In portrait the list wraps its content. In landscape it is 50dp per visible row, capped at
     * the screen height minus 50dp; for example, 7 rows at density 2.0 want 700px, and on a
     * 720px-high screen the cap is 620px, so 620px is used. The cast requires the scroll view's
     * parent to be a ConstraintLayout.
     */
    private void updateScrollHeight() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) scrollView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            scrollView.setLayoutParams(layoutParams);
            shadowView.setVisibility(GONE);
        } else {
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) scrollView.getLayoutParams();
            // Each visible option row is 50dp high, limited by the available screen space
            float contentHeight = visibleOptionCount * 50;
            float density = displayMetrics.density;
            int wantedHeight = (int) (contentHeight * density);
            int maxHeight = (int) (displayMetrics.heightPixels - 50.0F * density);
            layoutParams.height = wantedHeight > maxHeight ? maxHeight : wantedHeight;
            scrollView.setLayoutParams(layoutParams);
            shadowView.setVisibility(VISIBLE);
        }
    }

    /**
     * A no-argument form of updateKmlTitle, so it can be passed as the adapter's change listener.
     */
    private void refreshKmlTitle() {
        updateKmlTitle(getContext());
    }

    /**
     * Called after every settings change. It redraws the mail, export and KML summaries and then
     * the row labels and enablement that depend on them.
     */
    private void refreshOptions() {
        mailOptionsText.setText(shareSettings.describeMail(getContext()));
        exportOptionsText.setText(shareSettings.describeExport(getContext()));
        updateKmlTitle(getContext());
        updateShareButtons();
    }

    /**
     * Two or more selected photos use the plural label, with " (zip)" added when export zip is on;
     * for example, 3 photos with zip on show the plural label plus " (zip)". A count of 1 or less
     * uses the singular label.
     */
    private void updatePhotoText() {
        if (selectedPhotoCount > 1) {
            if (shareSettings.isExportZip()) {
                String text = getContext().getString(R.string.share_photos_string) + " (zip)";
                photoText.setText(text);
            } else {
                photoText.setText(getContext().getString(R.string.share_photos_string));
            }
        } else {
            photoText.setText(getContext().getString(R.string.share_photo_string));
        }
    }

    /**
     * Called once from init, so each row enabled by its flag is counted into visibleOptionCount
     * once and gets this as its click listener. Disabled rows hide both text and icon and get no
     * listener, so they can never reach onClick. The photo row is handled by updatePhotoVisibility
     * because it can change later.
     */
    private void findViews() {
        emailText = findViewById(R.id.share_email);
        exportText = findViewById(R.id.share_export);
        photoText = findViewById(R.id.share_photo);
        editOptionText = findViewById(R.id.share_edit_options);
        editIcon = findViewById(R.id.icon_edit);
        emailIcon = findViewById(R.id.icon_email);
        exportIcon = findViewById(R.id.icon_export);

        if (showEditOption) {
            visibleOptionCount++;
            editOptionText.setOnClickListener(this);
        } else {
            editOptionText.setVisibility(GONE);
            editIcon.setVisibility(GONE);
        }
        updatePhotoVisibility();
        if (showEmailOption) {
            visibleOptionCount++;
            emailText.setOnClickListener(this);
        } else {
            emailText.setVisibility(GONE);
            findViewById(R.id.icon_email).setVisibility(GONE);
        }
        if (showExportOption) {
            visibleOptionCount++;
            exportText.setOnClickListener(this);
        } else {
            exportText.setVisibility(GONE);
            findViewById(R.id.icon_export).setVisibility(GONE);
        }
        if (showSaveToAlbum) {
            visibleOptionCount++;
            findViewById(R.id.share_save_to_album).setOnClickListener(this);
        } else {
            findViewById(R.id.share_save_to_album).setVisibility(GONE);
            findViewById(R.id.icon_album).setVisibility(GONE);
        }
        if (showOnMap) {
            visibleOptionCount++;
            findViewById(R.id.share_show_on_map).setOnClickListener(this);
        } else {
            findViewById(R.id.share_show_on_map).setVisibility(GONE);
            findViewById(R.id.icon_map).setVisibility(GONE);
        }
        if (showOpenOnMap) {
            visibleOptionCount++;
            findViewById(R.id.share_open_on_map).setOnClickListener(this);
        } else {
            findViewById(R.id.share_open_on_map).setVisibility(GONE);
            findViewById(R.id.icon_open_on_map).setVisibility(GONE);
        }
        if (showEmailKml) {
            visibleOptionCount++;
            findViewById(R.id.share_email_kml_file).setOnClickListener(this);
        } else {
            findViewById(R.id.share_email_kml_file).setVisibility(GONE);
            findViewById(R.id.icon_email_kml_file).setVisibility(GONE);
        }
        updateShareButtons();
    }

    /**
     * Runs on every refreshOptions and showSheet. With full access, the email and export rows are
     * enabled only when their summary is not empty; an empty summary greys the row out and
     * disables it.
     */
    private void updateShareButtons() {
        if (hasFullAccess) {
            editOptionText.setEnabled(true);
            editOptionText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_green_text_color));
            editIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_edit));
            if (!TextUtils.isEmpty(shareSettings.describeMail(getContext()))) {
                emailText.setText(buildOptionText(getContext().getString(R.string.email_string), shareSettings.describeMail(getContext())));
                emailText.setEnabled(true);
                emailText.setTextColor(ContextCompat.getColor(getContext(), R.color.nero_color));
                emailIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_email));
            } else {
                emailText.setText(getContext().getString(R.string.email_string));
                emailText.setEnabled(false);
                emailText.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_3));
                emailIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_email_grey));
            }
            if (!TextUtils.isEmpty(shareSettings.describeExport(getContext()))) {
                exportText.setText(buildOptionText(getContext().getString(R.string.export_share_string), shareSettings.describeExport(getContext())));
                exportText.setEnabled(true);
                exportText.setTextColor(ContextCompat.getColor(getContext(), R.color.nero_color));
                exportIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_share));
            } else {
                exportText.setText(getContext().getString(R.string.export_share_string));
                exportText.setEnabled(false);
                exportText.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_3));
                exportIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_share_grey));
            }
        } else {
            // Edit and export are greyed here but not disabled, so their taps still reach
            // onEditClick and onExportClick.
            editOptionText.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_3));
            editIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_edit_grey));
            exportText.setText(getContext().getString(R.string.export_share_string));
            exportText.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_3));
            exportIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_share_grey));
            // Without full access only the basic mail options are available: the maps, KML, KMZ
            // and CSV extras and the export details file are turned off. Custom filenames need
            // no change here, since PhotoUtils and ExportUtils check access where names are built.
            shareSettings.setMailSingleMap(false);
            shareSettings.setMailMultiMap(false);
            shareSettings.setMailKml(false);
            shareSettings.setMailKmz(false);
            shareSettings.setMailCsv(false);
            shareSettings.setExportSingleMap(false);
            shareSettings.setExportMultiMap(false);
            shareSettings.setExportKml(false);
            shareSettings.setExportKmz(false);
            shareSettings.setExportCsv(false);
            shareSettings.setExportPhotoDetails(false);
            // This summary ends in ", zip" rather than "(zip)", so buildOptionText adds no blue
            // span to it.
            if (shareSettings.isMailZip()) {
                emailText.setText(buildOptionText(getContext().getString(R.string.email_string),
                        getContext().getString(R.string.photos_string) + ", "
                                + getContext().getString(R.string.photo_details) + ", zip"));
            } else {
                emailText.setText(buildOptionText(getContext().getString(R.string.email_string),
                        getContext().getString(R.string.photos_string) + ", "
                                + getContext().getString(R.string.photo_details)));
            }
            emailText.setEnabled(true);
            emailText.setTextColor(ContextCompat.getColor(getContext(), R.color.nero_color));
            emailIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_email));
        }
    }

    /**
     * Keeps visibleOptionCount in step with the photo row by counting only changes. For example, a
     * row already counted is not counted again on the next showSheet, and after
     * setSharePhotoItemVisible(false) the next showSheet removes it once.
     */
    private void updatePhotoVisibility() {
        if (showPhotoOption) {
            if (!photoRowCounted) {
                visibleOptionCount++;
                photoRowCounted = true;
            }
            photoText.setOnClickListener(this);
            photoText.setVisibility(VISIBLE);
            findViewById(R.id.icon_photo).setVisibility(VISIBLE);
        } else {
            if (photoRowCounted) {
                visibleOptionCount--;
                photoRowCounted = false;
            }
            photoText.setVisibility(GONE);
            findViewById(R.id.icon_photo).setVisibility(GONE);
        }
    }

    /**
     * Each flag is read by its index in StyleableAttrIds.styleableAttrs, and the indices do not
     * follow the order of the fields. A missing attribute defaults to true, so the row is shown.
     * The array is recycled in finally, so it is returned even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, StyleableAttrIds.styleableAttrs);
        try {
            showEditOption = a.getBoolean(0, true);
            showPhotoOption = a.getBoolean(6, true);
            showEmailOption = a.getBoolean(1, true);
            showExportOption = a.getBoolean(3, true);
            showSaveToAlbum = a.getBoolean(5, true);
            showOnMap = a.getBoolean(7, true);
            showOpenOnMap = a.getBoolean(4, true);
            showEmailKml = a.getBoolean(2, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }
    }

    /**
     * A leading "-" is removed from the stored format before the KMZ size text is added; for
     * example, "-Name, Date" becomes "Name, Date, " followed by the size text. With no format
     * stored, the default title resource is used instead.
     */
    private void updateKmlTitle(Context context) {
        String format = prefs.getString("custom_kml_pin_title_format", "");
        if (!TextUtils.isEmpty(format)) {
            String title = (format.startsWith("-") ? format.substring(1) : format) + ", " + shareSettings.describeKmzSize(getContext());
            kmlTitleView.setText(title);
        } else {
            String title = context.getString(R.string.kml_kmz_marker_title_default_value) + ", "
                    + shareSettings.describeKmzSize(getContext());
            kmlTitleView.setText(title);
        }
    }

    /**
     * Builds a two-line label: the option name in normal size and colour, then the parameter text
     * in grey at 70% size. When the parameters contain "(zip)", the last five characters turn
     * blue, which covers that token only when it ends the string, as in "Photos, KML (zip)".
     */
    private CharSequence buildOptionText(String option, String filenameParams) {
        SpannableString s = new SpannableString(option + "\n" + filenameParams);
        ForegroundColorSpan fcsb = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.nero_color));
        ForegroundColorSpan fcsp = new ForegroundColorSpan(Color.GRAY);
        RelativeSizeSpan rssb = new RelativeSizeSpan(1.0f);
        RelativeSizeSpan rssp = new RelativeSizeSpan(0.7f);
        ForegroundColorSpan fcspz = new ForegroundColorSpan(Color.BLUE);
        s.setSpan(fcsb, 0, option.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //set FIRST text color
        s.setSpan(fcsp, option.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //set SECOND text color
        s.setSpan(rssb, 0, option.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //set FIRST text size
        s.setSpan(rssp, option.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //set SECOND text size
        if (filenameParams.contains("(zip)")) {
            s.setSpan(fcspz, s.length() - 5, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //set THIRD text color
        }
        return s;
    }

    /**
     * Only stored here; it is used by updatePhotoText on the next showSheet or export zip toggle.
     */
    public void setCountOfSelectedPhotos(int count) {
        selectedPhotoCount = count;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public void setOnMapButtonCLickListener(MapListener mapListener) {
        this.mapListener = mapListener;
    }

    /**
     * Takes effect on the next showSheet, which runs updatePhotoVisibility and then updates
     * visibleOptionCount and the scroll height.
     */
    public void setSharePhotoItemVisible(boolean visible) {
        showPhotoOption = visible;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init hands it to the adapter. Each toggle is stored in shareSettings and then all summaries
     * are redrawn.
     */
    private ExportOptionsAdapter.OptionListener optionsListener = new ExportOptionsAdapter.OptionListener() {
        @Override
        public void onOptionChanged(ExportOption.ExportType type, boolean doc, boolean enabled) {
            shareSettings.setEnabled(type, doc, enabled);
            refreshOptions();
        }
    };

}
