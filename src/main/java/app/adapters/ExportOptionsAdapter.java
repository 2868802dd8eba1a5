/*
 * Lists export options as check boxes and reports every change to a listener, together with the
 * multiSelect flag given in setOptions. A tap on a row's label toggles its check box.
 * setOptionChecked then updates the option model, notifies the listener and keeps the single-map
 * and multi-map options mutually exclusive.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltazo.R;

import options.ExportOption;
import options.ExportOption.ExportType;

import java.util.ArrayList;
import java.util.List;

public class ExportOptionsAdapter extends RecyclerView.Adapter<ExportOptionsAdapter.OptionHolder> {

    /**
     * multiSelect is passed through unchanged from the last setOptions call.
     */
    public interface OptionListener {
        void onOptionChanged(ExportType type, boolean checked, boolean multiSelect);
    }

    private List<ExportOption> options = new ArrayList<>();
    private OptionListener listener;
    private boolean multiSelect;

    /**
     * Marks every option of the given type and calls the listener once per match. The tapped row
     * is not notified, because its check box was already set. Any SINGLE_MAP or MULTI_MAP change,
     * whether checking or unchecking, then unchecks the first option of the other map type,
     * redraws that row and reports false for it.
     */
    private void setOptionChecked(ExportOption.ExportType type, boolean checked) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getType() == type) {
                options.get(i).setChecked(checked);
                if (listener != null) {
                    listener.onOptionChanged(type, checked, multiSelect);
                }
            }
        }
        if(type == ExportType.SINGLE_MAP) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getType() == ExportType.MULTI_MAP) {
                    options.get(i).setChecked(false);
                    notifyItemChanged(i);
                    if (listener != null) {
                        listener.onOptionChanged(ExportType.MULTI_MAP, false, multiSelect);
                    }
                    return;
                }
            }
        }else if(type == ExportType.MULTI_MAP) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getType() == ExportType.SINGLE_MAP) {
                    options.get(i).setChecked(false);
                    notifyItemChanged(i);
                    if (listener != null) {
                        listener.onOptionChanged(ExportType.SINGLE_MAP, false, multiSelect);
                    }
                    return;
                }
            }
        }
    }

    class OptionHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView labelView;
        ExportType type;

        OptionHolder(View v) {
            super(v);
            this.checkBox = (CheckBox) v.findViewById(R.id.optionsItemCheckbox);
            this.labelView = (TextView) v.findViewById(R.id.optionsItemText);
        }

        void bind(ExportOption option) {
            this.labelView.setText(option.getLabel());
            this.checkBox.setChecked(option.isChecked());
            this.type = option.getType();
            bindClickListener();
        }

        /**
         * Only the label reacts to taps; the check box itself gets no listener here.
         */
        private void bindClickListener() {
            this.labelView.setOnClickListener(this::onRowClick);
        }
        /**
         * The check box is toggled first, and its new state is what setOptionChecked records.
         */
        private void onRowClick(View v) {
             if (this.checkBox.isChecked()) {
                this.checkBox.setChecked(false);
            } else {
                this.checkBox.setChecked(true);
            }
            setOptionChecked(this.type, this.checkBox.isChecked());
        }
    }

    public void clear() {
        this.options.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        holder.bind(options.get(position));
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_export_options, parent, false);
        return new OptionHolder(v);
    }

    /**
     * Copies the options into the adapter's own list, then redraws every row.
     */
    public void setOptions(List<ExportOption> options, boolean multiSelect) {
        this.multiSelect = multiSelect;
        this.options.clear();
        this.options.addAll(options);
        notifyDataSetChanged();
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
