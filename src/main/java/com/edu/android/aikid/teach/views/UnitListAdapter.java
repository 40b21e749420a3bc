/*
 * Lists course units in a RecyclerView, each card showing a rounded background image, the shared
 * level text, the unit name and a finished/total count. The adapter itself is the click listener
 * of every card: onBindViewHolder stores the adapter position in the card's tag, and onClick reads
 * it back to report which unit was tapped.
 */
package com.edu.android.aikid.teach.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.UnitInfo;
import com.edu.android.common.app.AppContext;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class UnitListAdapter extends RecyclerView.Adapter<UnitListAdapter.UnitViewHolder> implements View.OnClickListener  {

    private List<UnitInfo> units = new ArrayList<>();

    /**
     * One level string shown on every card; set together with the units.
     */
    private String unitLevel;

    private OnUnitClickListener unitClickListener;

    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.teach_unit_list_item, null);
        // One listener instance serves all cards; they are told apart by the tag set at bind time.
        view.setOnClickListener(this);
        return new UnitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UnitViewHolder holder, int position) {
        UnitInfo unitInfo = units.get(position);
        if (unitInfo == null) {
            return;
        }
        holder.backgroundView.setImageURI(units.get(position).getBackgroundUrl());
        holder.levelView.setText(unitLevel);
        holder.unitNameView.setText(units.get(position).getUnitName());
        // Appending "" turns the count into text, so setText takes it as a string, not a resource
        // id; e.g. 3 of 12 finished shows "3" and "/12".
        holder.finishCountView.setText(units.get(position).getFinishedCount() + "");
        holder.totalCountView.setText("/" + units.get(position).getTotalCount());

        // Refreshed on every bind, so a recycled card reports the position of the unit it shows
        // now.
        holder.itemView.setTag(position);
    }

    public void setUnits(List<UnitInfo> units, String unitLevel) {
        // The level is stored even when units is null, but no refresh happens then, so the new
        // level appears only at the next bind.
        this.unitLevel = unitLevel;
        if (units != null) {
            this.units.clear();
            this.units.addAll(units);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    @Override
    public void onClick(View v) {
        if (unitClickListener != null) {
            // Reads back the position stored as the tag in onBindViewHolder.
            unitClickListener.onUnitClick(v, (Integer)v.getTag());
        }
    }

    public void setOnUnitClickListener(OnUnitClickListener unitClickListener) {
        this.unitClickListener = unitClickListener;
    }

    class UnitViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView backgroundView;
        TextView levelView;
        TextView unitNameView;
        TextView finishCountView;
        TextView totalCountView;

        public UnitViewHolder(View view) {
            super(view);
            backgroundView = (SimpleDraweeView) view.findViewById(R.id.unit_bg);
            // Corner radii come from four separate dimension resources, so the corners can differ
            // from one another.
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setCornersRadii(AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.teach_unit_bg_tl),
                    AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.teach_unit_bg_tr),
                    AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.teach_unit_bg_bl),
                    AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.teach_unit_bg_br));
            // Each holder builds its own hierarchy, so each card gets its own rounding and a
            // placeholder colour that shows until the image loads.
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(AppContext.getInstance().getResources());
            GenericDraweeHierarchy roundingHierarchy = builder.build();
            roundingHierarchy.setPlaceholderImage(R.color.unit_placeholder);
            roundingHierarchy.setRoundingParams(roundingParams);
            backgroundView.setHierarchy(roundingHierarchy);

            levelView = (TextView) view.findViewById(R.id.unit_list_level);
            unitNameView = (TextView) view.findViewById(R.id.unit_list_unit);
            finishCountView = (TextView) view.findViewById(R.id.unit_list_process_finish);
            totalCountView = (TextView) view.findViewById(R.id.unit_list_process_total);
        }
    }

    public interface OnUnitClickListener {
        void onUnitClick(View itemView, int position);
    }
}
