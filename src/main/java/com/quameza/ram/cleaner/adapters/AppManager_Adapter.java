/*
 * Holds the list of apps shown in the app manager and turns taps into selection changes. addAll
 * appends models, and each bound row shows the model's label, its formatted APK size and its check
 * state. A tap flips isSelected on the model at the holder's current position, rebinds that row,
 * then rebuilds the activity's footer from getSelectedItems. The selection lives only in the
 * AppModel flags, so getAll, getSelectedItems and the rows all read the same state. The footer
 * views are fields of the activity, some of them static, and they must already exist when the
 * first tap comes.
 */
package com.quameza.ram.cleaner.adapters;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quameza.ram.cleaner.R;
import com.quameza.ram.cleaner.activityes.AppManagerActivity;
import com.quameza.ram.cleaner.model.AppModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the app manager. A tap flips the app's selection and updates the activity's freed-size
 * bar, unselect button and uninstall label.
 */
public class AppManager_Adapter extends RecyclerView.Adapter<AppManager_Adapter.ViewHolder> {
    private final AppManagerActivity activity;
    /**
     * The adapter owns this list, and getAll returns this same list, so a caller that changes it
     * must also notify the adapter.
     */
    private final List<AppModel> appModels = new ArrayList<>();

    public AppManager_Adapter(AppManagerActivity activity) {
        this.activity = activity;
    }

    /**
     * Appends to any rows already held, then asks the list to rebind every row.
     */
    public void addAll(List<AppModel> models) {
        appModels.addAll(models);
        notifyDataSetChanged();
    }

    public List<AppModel> getAll() {
        return appModels;
    }

    /**
     * Builds a new list on each call by scanning the rows in display order, and returns an empty
     * list when nothing is selected.
     */
    public List<AppModel> getSelectedItems() {
        List<AppModel> selected = new ArrayList<>();
        for (AppModel appModel : appModels) {
            if (appModel.isSelected) {
                selected.add(appModel);
            }
        }
        return selected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_manager, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        AppModel appModel = appModels.get(position);
        holder.tv_app_name.setText(appModel.mName);
        holder.tv_app_size.setText(Formatter.formatFileSize(activity, appModel.appsizelong));
        // The checkbox is set from the model on every bind, because a recycled holder still
        // carries the previous row's state.
        holder.cb_select.setChecked(appModel.isSelected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time, because the row may have moved since it was
                // bound.
                int tapped = holder.getAdapterPosition();
                appModels.get(tapped).isSelected = !appModels.get(tapped).isSelected;
                // Because the model is flipped first, the rebind sets the checkbox from the new
                // value.
                notifyItemChanged(tapped);
                updateSelection();
            }
        });
    }

    private void updateSelection() {
        List<AppModel> selected = getSelectedItems();
        if (selected.isEmpty()) {
            activity.lin_free.setVisibility(View.GONE);
            activity.iv_unselect.setVisibility(View.GONE);
            AppManagerActivity.tv_uninstall.setText("UNINSTALL");
            return;
        }
        // The size is recomputed from the whole selection on each tap. For example, apps of 1000
        // and 2500 bytes give 3500 and the label "UNINSTALL (2)".
        long size = 0;
        for (AppModel appModel : selected) {
            size += appModel.appsizelong;
        }
        AppManagerActivity.tv_free.setText(Formatter.formatFileSize(activity, size));
        activity.lin_free.setVisibility(View.VISIBLE);
        activity.iv_unselect.setVisibility(View.VISIBLE);
        AppManagerActivity.tv_uninstall.setText("UNINSTALL (" + selected.size() + ")");
    }

    @Override
    public int getItemCount() {
        return appModels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_app_name;
        final TextView tv_app_size;
        final CheckBox cb_select;

        ViewHolder(View itemView) {
            super(itemView);
            tv_app_name = itemView.findViewById(R.id.tv_app_name);
            tv_app_size = itemView.findViewById(R.id.tv_app_size);
            cb_select = itemView.findViewById(R.id.cb_select);
        }
    }
}
