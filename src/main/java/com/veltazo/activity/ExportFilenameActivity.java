/*
 * Lets the user reorder the properties that make up an export file name and pick the one character
 * that replaces special symbols. The property list is read as JSON from the "MY_SHARED_PREF"
 * preferences in onCreate, handed to ExportFilenameAdapter and shown in a RecyclerView whose
 * ItemTouchHelper drags rows up and down. The adapter saves after every move and again in onStop.
 * The replacement symbol lives under "SpecialSymbolReplacement" and is edited in a modal dialog
 * that shows and hides the soft keyboard on short delays.
 */
package com.veltazo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltazo.R;
import com.veltazo.model.ExportFilenameProperty;

import compat.BaseCompatActivity;

import app.adapters.ExportFilenameAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExportFilenameActivity extends BaseCompatActivity {

    private ExportFilenameAdapter adapter;
    private SharedPreferences preferences;
    ItemTouchHelper.SimpleCallback itemTouchCallback
            = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);

            // Marks the row being dragged grey; clearView below resets it to the light background
            // when the drag ends.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(ExportFilenameActivity.this, R.color.grey));
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView,
                      RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(ExportFilenameActivity.this, android.R.color.background_light));
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            final int fromPos = viewHolder.getAdapterPosition();
            final int toPos = target.getAdapterPosition();

            // ItemTouchHelper calls this each time the dragged row passes another, so the order is
            // moved and saved step by step; returning true tells it the move took place.
            adapter.moveItem(fromPos, toPos);
            adapter.saveSettings();
            return true;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };

    private void setupSpecialSymbolView() {
    View backArrow = findViewById(R.id.specialSymbolConstrainLayout);
        TextView specialSymbolTextTV = findViewById(R.id.specialSymbolTextTextView);
        // With nothing saved the row shows "-"; the stored value is only written by
        // saveSpecialSymbol.
        String savedSpecialSymbol = preferences.getString("SpecialSymbolReplacement", null);

        if (savedSpecialSymbol == null) {
            specialSymbolTextTV.setText("-");
        } else {
            specialSymbolTextTV.setText(savedSpecialSymbol);
        }

        // Tapping the whole row layout opens the edit dialog, which writes the chosen symbol back
        // into this TextView.
        backArrow.setOnClickListener(view -> showSpecialSymbolDialog(specialSymbolTextTV, view));
    }

    private static void hideKeyboardDelayed(InputMethodManager imm, View view) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void saveSpecialSymbol(EditText specialSymbolTextET, TextView specialSymbolTextTV, Dialog dialog, InputMethodManager imm, View view, View v) {
        String specialSymbolReplacement = specialSymbolTextET.getText().toString();

        // An empty field shows a warning and leaves the dialog open.
        if (TextUtils.isEmpty(specialSymbolReplacement)) {
            Toast.makeText(this, R.string.custom_export_filename_warning, Toast.LENGTH_SHORT).show();
        } else {
            boolean acceptedSymbols = true;

            // Rejects backslash, slash, pipe, colon, asterisk, question mark, double quote, angle
            // brackets and hash.
            Pattern p = Pattern.compile("[\\\\/|:*?\"<>#]");
            Matcher m = p.matcher(specialSymbolReplacement);

            if (m.find()) {
                acceptedSymbols = false;
                Toast.makeText(this, R.string.not_accepted_symbols_warning, Toast.LENGTH_LONG).show();
                // Strips the rejected characters and keeps the dialog open so the user must
                // confirm again; with the one-character limit set in showSpecialSymbolDialog the
                // field ends up empty.
                specialSymbolTextET.setText(specialSymbolReplacement.replaceAll("[\\\\/|:*?\"<>#]", ""));
                specialSymbolTextET.setSelection(specialSymbolTextET.length());
            }

            if (acceptedSymbols) {
                preferences.edit().putString("SpecialSymbolReplacement", specialSymbolReplacement).apply();
                specialSymbolTextTV.setText(specialSymbolReplacement);
                dialog.cancel();
                // The keyboard is hidden 300 ms after the dialog is cancelled, using the window
                // token of the row view passed in.
                new Handler().postDelayed(() -> hideKeyboardDelayed(imm, view), 300);
            }
        }
    }

    private static void hideKeyboard(InputMethodManager imm, View view) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Closes without saving; the keyboard is hidden 300 ms later, as in saveSpecialSymbol.
     */
    private static void cancelDialog(InputMethodManager imm, View view, Dialog dialog, View view1) {
        new Handler().postDelayed(() -> hideKeyboard(imm, view), 300);
        dialog.cancel();
    }

    private static void showKeyboard(EditText specialSymbolTextET, InputMethodManager imm) {
        specialSymbolTextET.requestFocus();
        // The field takes focus first, then SHOW_FORCED toggles the soft keyboard open for it.
        imm.toggleSoftInputFromWindow(specialSymbolTextET.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    private void showSpecialSymbolDialog(TextView specialSymbolTextTV, View view) {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);
        Dialog dialog = new Dialog(this, R.style.FormDialogTheme);
    View dialogViewC = inflater.inflate(R.layout.dialog_user_defined_value, null, false);
        dialog.setContentView(dialogViewC);
        // Not cancelable, so back and outside taps do nothing; only OK with valid input or Cancel
        // close it.
        dialog.setCancelable(false);

        EditText specialSymbolTextET = dialogViewC.findViewById(R.id.attributeTextEditText);
    Button buttonOk = dialogViewC.findViewById(R.id.buttonOk);
    Button buttonCancel = dialogViewC.findViewById(R.id.buttonCancel);

        // Limits the replacement to a single character.
        specialSymbolTextET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });

        buttonOk.setOnClickListener(oklistener -> saveSpecialSymbol(specialSymbolTextET, specialSymbolTextTV, dialog, imm, view, oklistener));

        buttonCancel.setOnClickListener(cancelListener -> cancelDialog(imm, view, dialog, cancelListener));

        // Posted with a 400 ms delay so it runs after dialog.show() below has put the field on
        // screen.
        new Handler().postDelayed(() -> showKeyboard(specialSymbolTextET, imm), 400);

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_filename);

    ImageView backArrow = findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(view -> onBackPressed());

        preferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
    String userDefinedPropertiesStash = preferences.getString("custom_export_filename_settings", "");
        ArrayList<ExportFilenameProperty> properties = new ArrayList<>();
        // An empty or absent stash calls finish(), which only schedules closing; the rest of
        // onCreate still runs with the empty list.
        if (!TextUtils.isEmpty(userDefinedPropertiesStash)) {
    Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<ExportFilenameProperty>>(){}.getType();
            properties = gson.fromJson(userDefinedPropertiesStash, listType);
        } else {
            ExportFilenameActivity.this.finish();
        }

        adapter = new ExportFilenameAdapter(this, 0);
        adapter.addProperties(properties);
        // Writes the loaded list straight back through the adapter.
        adapter.saveSettings();

    RecyclerView userDefinedAttributesRecyclerView = findViewById(R.id.propertiesRecyclerView);
        userDefinedAttributesRecyclerView.setAdapter(adapter);
        userDefinedAttributesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        adapter.setItemTouchHelper(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(userDefinedAttributesRecyclerView);

        setupSpecialSymbolView();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves the current order again whenever the screen leaves the foreground.
        if (adapter != null) {
            adapter.saveSettings();
        }
    }
}
