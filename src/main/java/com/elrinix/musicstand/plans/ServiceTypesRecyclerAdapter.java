/*
 * Binds a list of service types to RecyclerView rows, showing each trimmed name and a folder icon
 * for folder-type entries. Every row comes from one layout with a single view type, and every row
 * holder receives the same click listener passed in at construction. The list is held by reference
 * and stable ids come from each item's id, so ids must be unique within the list.
 */
package com.elrinix.musicstand.plans;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.pco.models.organization.ServiceType;

import java.util.List;

public class ServiceTypesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ServiceType> serviceTypes;

    private View.OnClickListener serviceTypeOnClickListener;

    public ServiceTypesRecyclerAdapter(List<ServiceType> serviceTypes,
                                       View.OnClickListener serviceTypeOnClickListener) {
        this.serviceTypes = serviceTypes;
        this.serviceTypeOnClickListener = serviceTypeOnClickListener;

        // Stable ids let RecyclerView match rows across data changes by getItemId rather than by
        // position; this has to be set before the adapter gets observers, so it is done in the
        // constructor.
        this.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return serviceTypes.size();
    }

    @Override
    public long getItemId(int position) {
        return serviceTypes.get(position).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServiceType serviceType = serviceTypes.get(position);

        ServiceTypeViewHolder serviceTypeViewHolder = (ServiceTypeViewHolder) holder;
        // A null name shows as an empty string, and a name such as "  Sunday  " shows as "Sunday".
        serviceTypeViewHolder.txtName
                .setText(serviceType.getName() != null ? serviceType.getName().trim() : "");
        // The match is exact and case-sensitive, and a null type hides the icon; both branches set
        // visibility because a recycled row keeps its previous state.
        if ("Folder".equals(serviceType.getType())) {
            serviceTypeViewHolder.folder.setVisibility(View.VISIBLE);
        } else {
            serviceTypeViewHolder.folder.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View serviceTypeView = inflater.inflate(R.layout.service_type_detail, parent, false);
        return new ServiceTypeViewHolder(serviceTypeView, serviceTypeOnClickListener);
    }

    private static class ServiceTypeViewHolder extends PositionAwareViewHolder {

        ImageView folder;
        TextView txtName;

        public ServiceTypeViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView, clickListener);
            folder = (ImageView) itemView.findViewById(R.id.folderImage);
            txtName = (TextView) itemView.findViewById(R.id.name);
        }
    }


}
