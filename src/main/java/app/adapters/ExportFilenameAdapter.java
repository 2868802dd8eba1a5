/*
 * Shows a reorderable list of properties as rows. Each row has a switch and either a fixed label
 * or a user-set text, and the list builds either an export filename or a placemark title depending
 * on mode. Binding a row wires its switch, its text watcher, a tap-to-edit dialog and its drag
 * handle. Changes to a property's active flag or text end in saveSettings, which writes the whole
 * list to shared preferences under mode-specific keys. activeCount is recounted at each bind and
 * shifted by switch changes so the last active property cannot be switched off.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.veltazo.R;
import com.veltazo.model.ExportFilenameProperty;
import com.veltazo.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExportFilenameAdapter extends RecyclerView.Adapter<ExportFilenameAdapter.ItemViewHolder> {

    /**
     * Read by onToggleChanged to keep at least one property active and by onCustomValueConfirmed
     * to refuse clearing the only active one.
     */
    private int activeCount = 0;
    /**
     * Picks the preference keys in saveSettings (0 gives the filename keys, any other value the
     * pin title keys), and only 1 makes notifySettingsChanged call the listener.
     */
    private int mode = 0; // 0 for filename 1 for placemarks title
    private ArrayList<ExportFilenameProperty> properties = new ArrayList<>();
    private OnChangeListener listener;

    private SharedPreferences prefs;

    /**
     * Starts null; onDragTouch dereferences it, so setItemTouchHelper must be called before any
     * drag handle is touched.
     */
    private ItemTouchHelper itemTouchHelper;
    public ExportFilenameAdapter(Context activity, int mode) {
        this.mode = mode;
        this.prefs = activity.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
    }


    /**
     * An empty text deactivates the property, clears its text, turns the switch off and restores
     * the hint. A non-empty text is stored and activates it. The watcher is kept on the holder so
     * onBindViewHolder can remove it before the holder shows another property.
     */
    private void bindTextWatcher(final ItemViewHolder holder, final ExportFilenameProperty property) {
        holder.editText.addTextChangedListener(holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    property.setActive(false);
                    property.setDisplayedText("");
                    holder.toggleSwitch.setChecked(false);
                    holder.editText.setHint(holder.editText.getContext().getString(R.string.enter_custom_text));
                }else{
                    property.setDisplayedText(s.toString());
                    property.setActive(true);
                }

                // Also runs when onCustomValueConfirmed sets the row text, so a confirmed dialog
                // value is saved through this path.
                saveSettings();
            }
        });
    }

    private void bindEditClick(final ItemViewHolder holder) {
        holder.editText.setOnClickListener(view -> showCustomValueDialog(holder, view));
    }

    /**
     * Opens a non-cancelable dialog pre-filled with the row's text. OK validates the value and
     * copies it back, and Cancel closes the dialog without changes. v is the tapped row field,
     * whose window token is later used to hide the keyboard.
     */
    private void showCustomValueDialog(final ItemViewHolder holder, final View v) {
        Context ctx = holder.editText.getContext();
        InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

        LayoutInflater inflater = LayoutInflater.from(ctx);
        Dialog dialog = new Dialog(ctx, R.style.FormDialogTheme);
        View layout = inflater.inflate(R.layout.dialog_user_defined_value, null, false);
        dialog.setContentView(layout);
        dialog.setCancelable(false);

        EditText editText = layout.findViewById(R.id.attributeTextEditText);
        Button buttonOk = layout.findViewById(R.id.buttonOk);
        Button buttonCancel = layout.findViewById(R.id.buttonCancel);
        buttonOk.setOnClickListener((buttonOkView) -> onCustomValueConfirmed(editText, ctx, holder, dialog,  inputMethodManager, v, buttonOkView));

        buttonCancel.setOnClickListener((buttonCancelView) -> onCustomValueCancelled(inputMethodManager, v, dialog, buttonCancelView));
        // The 400 ms delay lets the dialog appear before its field takes focus and the keyboard is
        // forced open.
        new Handler().postDelayed(() -> showKeyboard(editText, inputMethodManager), 400);

        if (!TextUtils.isEmpty(holder.editText.getText())) {
            editText.setText(holder.editText.getText());
            // Posted so the selection is set after the new text is in place, leaving the cursor
            // after the last character.
            new Handler().post(() -> moveCursorToEnd(editText));
        }
        dialog.show();
    }

    private void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.length());
    }

    private void showKeyboard(EditText editText, InputMethodManager inputMethodManager) {
        editText.requestFocus();
        inputMethodManager.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    private void onCustomValueCancelled(InputMethodManager inputMethodManager, View v, Dialog dialog, View buttonCancelView) {
        // Delayed by 300 ms so the keyboard is hidden after the dialog is gone, using the row's
        // window token.
        new Handler().postDelayed(() -> hideKeyboard(inputMethodManager, v), 300);
        dialog.cancel();
    }

    private void onCustomValueConfirmed(EditText editText, Context ctx, ItemViewHolder holder, Dialog dialog, InputMethodManager inputMethodManager, View v, View buttonOkView) {
        String editTextValue = editText.getText().toString();
        // When exactly one property is active, an empty value is refused with a warning and the
        // dialog stays open.
        boolean isNoneActiveAfterClear = activeCount == 1 && TextUtils.isEmpty(editTextValue);
        if(isNoneActiveAfterClear) {
            Toast.makeText(ctx, R.string.custom_export_filename_warning, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean approuved = true;
        if(!TextUtils.isEmpty(editTextValue)) {
            // For input a/b:c the find succeeds, a warning is shown, the dialog field becomes abc
            // with the cursor at the end, and the dialog stays open for another OK.
            Pattern permitedPattern = Pattern.compile("[\\\\/|:*?\"<>#]");
            Matcher  permitedPatternCompiled = permitedPattern.matcher(editTextValue);
            if(permitedPatternCompiled.find()){
                approuved = false;
                Toast.makeText(ctx, R.string.not_accepted_symbols_warning,Toast.LENGTH_LONG).show();
                String editTextWithotSpecialSymbols = editTextValue.replaceAll("[\\\\/|:*?\"<>#]", "");
                editText.setText(editTextWithotSpecialSymbols);
                editText.setSelection(editText.length());
            }else{
                approuved = true;
            }
        }else{
            // An empty value is accepted and the switch is turned off. The setText below then
            // fires the row's watcher, which deactivates the property and saves.
            approuved = true;
            holder.toggleSwitch.setChecked(false);
        }

        if(approuved){
            // This fires the row's text watcher, which stores the value in the property and saves
            // the settings.
            holder.editText.setText(editTextValue);
            if(!TextUtils.isEmpty(editTextValue))
                holder.toggleSwitch.setChecked(true);
            dialog.cancel();
            new Handler().postDelayed(() -> hideKeyboard(inputMethodManager, v), 300);
        }
    }

    private static void hideKeyboard(InputMethodManager inputMethodManager, View v) {
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void clearItems() {
        properties.clear();
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View root = inflater.inflate(R.layout.item_custom_filename_property, parent, false);
        return new ItemViewHolder(root);
    }

    /**
     * Binds a recycled row to the property at position. The old listeners are detached before
     * state is restored from the property and new ones are attached at the end, so restoring a
     * switch or a text does not count as a user change.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        final ExportFilenameProperty property = properties.get(position);
        // Without this, setChecked would run onToggleChanged from the previous bind, shifting
        // activeCount and saving.
        holder.toggleSwitch.setOnCheckedChangeListener(null);
        holder.toggleSwitch.setChecked(property.isActive());
        activeCount = countActiveProperties();

        if(property.isEditable()) {
            holder.label.setVisibility(View.INVISIBLE);
            holder.editText.setVisibility(View.VISIBLE);
            holder.editBackground.setVisibility(View.VISIBLE);
            holder.toggleSwitch.setChecked(property.isActive());
            // The holder may still carry the watcher of the property it showed before. Removing it
            // stops the setText below from writing this text into that property.
            if(holder.textWatcher != null)
                holder.editText.removeTextChangedListener(holder.textWatcher);
            if(TextUtils.isEmpty(property.getDisplayedText())){
                holder.editText.setText("");
                holder.editText.setHint(R.string.enter_custom_text);
            }else {
                holder.editText.setText(property.getDisplayedText());
            }
            bindTextWatcher(holder, property);
            bindEditClick(holder);
        }else {
            holder.editBackground.setVisibility(View.INVISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            holder.editText.setVisibility(View.INVISIBLE);
            holder.label.setText(property.getDisplayedText());
        }

        holder.toggleSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onToggleChanged(holder, property, compoundButton, checked));
        holder.dragHandle.setOnTouchListener((view, motionEvent) -> onDragTouch(holder, view, motionEvent));

        // Only warns about an empty user-defined value; the checked state is handled by
        // onToggleChanged.
        holder.toggleSwitch.setOnClickListener(toggleSwitchView->{onSwitchClicked(property, holder, toggleSwitchView); });
    }

    private int countActiveProperties() {
        int count = 0;
        for (ExportFilenameProperty p : properties) {
            if (p.isActive())
                count++;
        }
        return count;
    }

    private static void onSwitchClicked(ExportFilenameProperty property, ItemViewHolder holder, View toggleSwitchView) {
        if(property.getPreferencesText().equals("ExportOptionsUserDefined") && TextUtils.isEmpty(property.getDisplayedText()))
            Toast.makeText(holder.icon.getContext(), R.string.empty_user_defined_property_value, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts a drag when a finger goes down on the handle; returning false leaves the event
     * unconsumed.
     */
    private boolean onDragTouch(ItemViewHolder holder, View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            itemTouchHelper.startDrag(holder);
        }
        return false;
    }

    /**
     * If the change would leave no active property, the switch is turned back on, the count is
     * restored and a warning is shown without saving. Otherwise the property takes the new state,
     * except that a user-defined property with empty text is forced back off, and the list is
     * saved.
     */
    private void onToggleChanged(ItemViewHolder holder, ExportFilenameProperty property, CompoundButton compoundButton, boolean checked) {
        if(!checked) {
            activeCount--;
        } else {
            activeCount++;
        }
        if(activeCount == 0) {
            compoundButton.setChecked(true);
            activeCount++;
            Toast.makeText(holder.icon.getContext(), R.string.custom_export_filename_warning, Toast.LENGTH_SHORT).show();
        }else {
            compoundButton.setChecked(checked);
            property.setActive(checked);
            if(property.getPreferencesText().equals("ExportOptionsUserDefined") && TextUtils.isEmpty(property.getDisplayedText())){
                property.setActive(false);
                compoundButton.setChecked(false);
            }
            saveSettings();
        }
    }

    @Override
    public int getItemCount() {
        return properties.size();
    }

    /**
     * Swaps the two entries in the list; the stored order changes only at the next save.
     */
    public void moveItem(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
        Collections.swap(properties, fromPosition, toPosition);
    }

    public void addProperties(ArrayList<ExportFilenameProperty> attributes) {
        properties.addAll(attributes);
    }

    /**
     * Holds one row's views; textWatcher is the watcher last attached by bindTextWatcher.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView label;
        SwitchCompat toggleSwitch;
        TextView editText;
        View editBackground;
        ImageView icon;
        View dragHandle;
        TextWatcher textWatcher;

        public ItemViewHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.attributeText);
            editText = itemView.findViewById(R.id.attributeTextEditText);
            toggleSwitch = itemView.findViewById(R.id.attributeSwitcher);
            icon = itemView.findViewById(R.id.moveElementsIv);
            itemView.findViewById(R.id.divider1);

            dragHandle = itemView.findViewById(R.id.clickableAreaToMove);

            editBackground = itemView.findViewById(R.id.edtBackground);
        }
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    /**
     * Saves the whole list as JSON and also as a format through Utils.saveExportFilename. apply() writes
     * asynchronously.
     */
    public void saveSettings(){
        if(mode==0) {
            prefs.edit().putString("custom_export_filename_settings", new Gson().toJson(properties)).apply();
            Utils.saveExportFilename(properties, "custom_export_filename_format", prefs);
        }else{
            prefs.edit().putString("custom_kml_pin_title_settings", new Gson().toJson(properties)).apply();
            Utils.saveExportFilename(properties, "custom_kml_pin_title_format", prefs);
        }
        notifySettingsChanged();
    }
    public void notifySettingsChanged(){
        if(mode!=1)//only the placemarks title mode notifies
            return;
        if(listener!=null)
            listener.onChanged();
    }

    public interface OnChangeListener{
        void onChanged();
    }

    public void setChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }
}
