/*
 * Renders a list in which real linked accounts and synthetic rows (a header, a logout row and a
 * link-another-account row) share one data list, told apart by negative ids. getItemViewType maps
 * each id to one of four view types. getView inflates the layout for that type, keeps child views
 * in a holder stored as the row tag, and reuses them when the list hands back a recycled row. Only
 * real account rows are enabled; the synthetic action rows respond through the two click listeners
 * passed in.
 */
package com.elrinix.musicstand.sidemenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.musicstand.R;
import com.elrinix.pco.models.organization.LinkedAccount;

import java.util.List;

public class LinkedAccountsListAdapter extends ArrayAdapter<LinkedAccount> {

    /**
     * Must be an Activity, because getView casts it to reach the LayoutInflater; any other Context
     * throws ClassCastException.
     */
    private final Context context;
    private final int layoutResourceId;
    /**
     * The same list given to super; getItemViewType indexes it directly, so positions must lie
     * within its size.
     */
    private final List<LinkedAccount> data;
    private final View.OnClickListener logoutOnClickListener;
    private final View.OnClickListener linkAnotherAccountOnClickListener;

    public LinkedAccountsListAdapter(Context context,
                                     int layoutResourceId,
                                     List<LinkedAccount> data,
                                     View.OnClickListener logoutOnClickListener,
                                     View.OnClickListener linkAnotherAccountOnClickListener) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.logoutOnClickListener = logoutOnClickListener;
        this.linkAnotherAccountOnClickListener = linkAnotherAccountOnClickListener;
    }

    /**
     * Positions 0 and 1 hide the divider and later positions show it. INVISIBLE keeps the
     * divider's space, so row heights stay equal.
     */
    private void updateDividerVisibility(int index, BaseHolder holder) {
        if (index <= 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // false, so disabled rows are "unselectable"
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // negative ids mark synthetic list items
        if (data.get(position).getId() == -3) {
            return 3;
        } else if (data.get(position).getId() == -1) {
            return 1;
        } else if (data.get(position).getId() == -2) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Stays null for the header, which has no holder, no tag and nothing to bind.
        BaseHolder holder = null;

        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case 3:
                // A recycled view comes from the same view type, so a non-null row here is already
                // a header.
                if (row == null) {
                    LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                    row = inflater.inflate(R.layout.linked_accounts_list_header, parent, false);
                }
                break;
            case 2:
                if (row == null) {
                    LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                    row = inflater.inflate(R.layout.linked_accounts_link_another_account_list_item, parent, false);
                    LinkedAccountLinkAnotherAccountHolder linkHolder = new LinkedAccountLinkAnotherAccountHolder();
                    linkHolder.divider = row.findViewById(R.id.divider);
                    holder = linkHolder;
                    row.setTag(holder);
                } else {
                    // The recycled row was inflated for this same type, so its tag is the link
                    // holder created above.
                    holder = (LinkedAccountLinkAnotherAccountHolder)row.getTag();
                }
                updateDividerVisibility(position, holder);
                // Taps on this row go to the constructor's listener, because isEnabled excludes it
                // from list item clicks.
                row.setOnClickListener(linkAnotherAccountOnClickListener);
                break;
            case 1:
                if (row == null) {
                    LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                    row = inflater.inflate(R.layout.linked_accounts_logout_list_item, parent, false);
                    LinkedAccountLogoutHolder logoutHolder = new LinkedAccountLogoutHolder();
                    logoutHolder.divider = row.findViewById(R.id.divider);
                    holder = logoutHolder;
                    row.setTag(holder);
                } else {
                    holder = (LinkedAccountLogoutHolder)row.getTag();
                }
                updateDividerVisibility(position, holder);
                // Logout works the same way, through its own listener.
                row.setOnClickListener(logoutOnClickListener);
                break;
            case 0:
                if (row == null) {
                    LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                    row = inflater.inflate(layoutResourceId, parent, false);
                    LinkedAccountHolder linkedAccountHolder = new LinkedAccountHolder();
                    linkedAccountHolder.divider = row.findViewById(R.id.divider);
                    linkedAccountHolder.linkedAccountName = (TextView)row.findViewById(R.id.linked_accounts_navigation_item_text);
                    linkedAccountHolder.isActiveIcon = (ImageView)row.findViewById(R.id.linked_accounts_navigation_item_is_active_icon);
                    holder = linkedAccountHolder;
                    row.setTag(holder);
                } else {
                    holder = (LinkedAccountHolder)row.getTag();
                }
                // The name, its enabled state and the active icon are rebound on every call, since
                // a recycled row may still show a different account.
                LinkedAccount linkedAccount = data.get(position);
                LinkedAccountHolder linkedAccountHolder = ((LinkedAccountHolder)holder);
                linkedAccountHolder.linkedAccountName.setText(linkedAccount.getOrganizationName());
                if (linkedAccount.isActive()) {
                    linkedAccountHolder.linkedAccountName.setEnabled(true);
                    linkedAccountHolder.isActiveIcon.setVisibility(View.VISIBLE);
                } else {
                    linkedAccountHolder.linkedAccountName.setEnabled(false);
                    linkedAccountHolder.isActiveIcon.setVisibility(View.INVISIBLE);
                }
                updateDividerVisibility(position, holder);
                break;
        }
        return row;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover all four values that getItemViewType returns, 0 through 3, or recycling
        // breaks.
        return 4;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only account rows are selectable, so the header, logout and link rows give no list item
        // click.
        return (getItemViewType(position) == 0);
    }

    /**
     * The shared divider field lets updateDividerVisibility handle every holder type.
     */
    private static class BaseHolder {
        View divider;
    }

    private static class LinkedAccountHolder extends BaseHolder {
        TextView linkedAccountName;
        ImageView isActiveIcon;
    }

    /**
     * Carries no extra views; the separate class only records which row type the tag belongs to.
     */
    private static class LinkedAccountLinkAnotherAccountHolder extends BaseHolder {
        // NOOP
    }

    private static class LinkedAccountLogoutHolder extends BaseHolder {
        // NOOP
    }
}
