/*
 * Defines plan_items_view, a SQLite view that puts each plan_items row together with the name,
 * bpm, length and meter of its arrangement and the starting, ending and name of its key. columns
 * lists the view's output aliases in select order. onUpgrade drops the view on every upgrade,
 * whatever the versions, so the next onCreate builds it from the current SELECT.
 */
package com.elrinix.pco.content.plans.views;

import android.database.sqlite.SQLiteDatabase;

public class PlanItemsView {

    /**
     * These are the AS aliases from the SELECT, in the same order; key_name here is the name from
     * keys, while the plan item's own key_name appears as plan_item_key_name.
     */
    public static String[] columns = new String[]{
            "_id",
            "id",
            "plan_id",
            "length_formatted",
            "item_type",
            "plan_item_key_name",
            "sequence",
            "arrangement_sequence_to_s",
            "description",
            "title",
            "music_stand_attachment_id",
            "song_id",
            "arrangement_id",
            "arrangement_name",
            "arrangement_bpm",
            "arrangement_length",
            "arrangement_meter",
            "is_post_service",
            "comments_count",
            "is_header",
            "key_id",
            "key_starting",
            "key_ending",
            "key_name",
            "ccli_recorded",
            "length",
            "ccli_print_single",
            "ccli_print_collected",
            "is_preservice",
            "detail",
            "ccli_screen",
            "ccli_custom_arrangement",
            "dom_id",
            "selected_layout_id",
            "deleted_ind"

    };

    public static void onCreate(SQLiteDatabase db) {


        // LEFT OUTER JOIN keeps items that have no arrangement or key, or whose id matches no row,
        // and gives them NULL in every arrangement_ and key_ column; an inner join would drop
        // them. deleted_ind comes only from plan_items. IF NOT EXISTS leaves an existing view with
        // its old definition, so a changed SELECT takes effect only after onUpgrade has dropped
        // the view.
        db
                .execSQL("CREATE VIEW IF NOT EXISTS plan_items_view AS "
                        + "SELECT plan_items._id AS _id, "
                        + "plan_items.id AS id, "
                        + "plan_items.plan_id AS plan_id, "
                        + "plan_items.length_formatted AS length_formatted, "
                        + "plan_items.item_type AS item_type, "
                        + "plan_items.key_name AS plan_item_key_name, "
                        + "plan_items.sequence AS sequence, "
                        + "plan_items.arrangement_sequence_to_s AS arrangement_sequence_to_s, "
                        + "plan_items.description AS description, "
                        + "plan_items.title AS title, "
                        + "plan_items.music_stand_attachment_id AS music_stand_attachment_id, "
                        + "plan_items.song_id AS song_id, "
                        + "plan_items.arrangement_id AS arrangement_id, "
                        + "arrangements.name AS arrangement_name, "
                        + "arrangements.bpm AS arrangement_bpm, "
                        + "arrangements.length AS arrangement_length, "
                        + "arrangements.meter AS arrangement_meter, "
                        + "plan_items.is_post_service AS is_post_service, "
                        + "plan_items.comments_count AS comments_count, "
                        + "plan_items.is_header AS is_header, "
                        + "plan_items.key_id AS key_id, "
                        + "keys.starting AS key_starting, "
                        + "keys.ending AS key_ending, "
                        + "keys.name AS key_name, "
                        + "plan_items.ccli_recorded AS ccli_recorded, "
                        + "plan_items.length AS length, "
                        + "plan_items.ccli_print_single AS ccli_print_single, "
                        + "plan_items.ccli_print_collected AS ccli_print_collected, "
                        + "plan_items.is_preservice AS is_preservice, "
                        + "plan_items.detail AS detail, "
                        + "plan_items.ccli_screen AS ccli_screen, "
                        + "plan_items.ccli_custom_arrangement AS ccli_custom_arrangement, "
                        + "plan_items.dom_id AS dom_id, "
                        + "plan_items.selected_layout_id AS selected_layout_id, "
                        + "plan_items.deleted_ind AS deleted_ind"

                        + " FROM plan_items"

                        + " LEFT OUTER JOIN arrangements"
                        + " ON plan_items.arrangement_id=arrangements.id"

                        + " LEFT OUTER JOIN keys"
                        + " ON plan_items.key_id=keys.id"

                        + ";"
        );
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        // A view stores no rows, so dropping it loses no data; IF EXISTS keeps this from failing
        // when the view is absent.
        db.execSQL("DROP VIEW IF EXISTS plan_items_view");
    }
}
