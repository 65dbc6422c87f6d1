/*
 * Binds saved-login cursor rows to a three-field row layout for a list. newView inflates a row and
 * caches its TextViews in a ViewHolder stored as the view's tag; bindView reads that tag back and
 * fills it from a SavedLogin built by the data helper.
 */
package com.elrinix.pco.fragments;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.elrinix.pco.content.login.SavedLoginsDataHelper;
import com.elrinix.pco.library.R$id;
import com.elrinix.pco.library.R$layout;
import com.elrinix.pco.models.SavedLogin;

public class SavedUsersListAdapter extends CursorAdapter {

    class ViewHolder {
        public TextView organizationName;
        public TextView personName;
        public TextView lastSessionDate;
    }

    private SavedLoginsDataHelper savedLoginsDataHelper;

    private LayoutInflater inflater;

    public SavedUsersListAdapter(Context context, Cursor c, int flags, SavedLoginsDataHelper savedLoginsDataHelper) {
        super(context, c, flags);
        this.savedLoginsDataHelper = savedLoginsDataHelper;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Works only on rows made by newView, since the tag must be a ViewHolder.
        ViewHolder holder = (ViewHolder) view.getTag();
        SavedLogin savedLogin = savedLoginsDataHelper.cursorToSavedLogin(cursor);
        holder.organizationName.setText(savedLogin.getOrganizationName());
        holder.personName.setText(savedLogin.getPersonName());
        // String.format renders a null date as the text null, giving "Last used on null".
        holder.lastSessionDate.setText(String.format("Last used on %s", savedLogin.getPreviousSessionDate()));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Passing parent with false uses its layout params without attaching, as the list adds the
        // row itself.
        View row = inflater.inflate(R$layout.saved_users_list_row, parent, false);
        holder.organizationName = row.findViewById(R$id.organization_name);
        holder.personName = row.findViewById(R$id.person_name);
        holder.lastSessionDate = row.findViewById(R$id.last_session_date);
        row.setTag(holder);
        return row;
    }
}
