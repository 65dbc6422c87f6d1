/*
 * Defines plan_people, one row per person entry in a plan with position, category, status and
 * notification details, and four indexes. onCreate creates the table and then the indexes;
 * onUpgrade below version 80 drops idx4 down to idx1 and then the table, and IF EXISTS keeps a
 * missing object from failing the upgrade.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanPeopleTable {

    /**
     * Lists all 22 columns in the same order as the CREATE statement.
     */
    public static String[] columns = {"_id", "id",
            "plan_id", "responds_to_id",
            "position", "prepared_notification",
            "category_id", "times",
            "notes", "person_id",
            "category_name", "category_sequence",
            "category_schedule_to", "person_name",
            "status", "person_photo_thumbnail",
            "position_display_times", "can_accept_partial",
            "declined_time_ids", "service_type_id",
            "schedule_id", "deleted_ind"};

    public static void onCreate(SQLiteDatabase db){
        // A row depends on two parents: deleting its plan or its service type removes it when
        // foreign keys are enforced. times and declined_time_ids are single TEXT values rather
        // than related rows, and person_id carries no foreign key.
        db.execSQL("CREATE TABLE plan_people( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " id INTEGER UNIQUE," +
                " plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE," +
                " responds_to_id INTEGER," +
                " position TEXT," +
                " prepared_notification INTEGER," +
                " category_id INTEGER," +
                " times TEXT," +
                " notes TEXT," +
                " person_id INTEGER," +
                " category_name TEXT," +
                " category_sequence INTEGER," +
                " category_schedule_to TEXT," +
                " person_name TEXT," +
                " status TEXT," +
                " person_photo_thumbnail TEXT," +
                " position_display_times TEXT," +
                " can_accept_partial INTEGER," +
                " declined_time_ids TEXT," +
                " service_type_id INTEGER REFERENCES service_types(id) ON DELETE CASCADE," +
                " schedule_id TEXT," +
                " deleted_ind TEXT DEFAULT 'N');");

        db.execSQL("CREATE INDEX plan_people_idx1 ON plan_people(plan_id)");
        db.execSQL("CREATE INDEX plan_people_idx2 ON plan_people(id, plan_id)");
        // idx3 and idx4 both lead with plan_id, so a lookup by plan and person or by plan and
        // category is served by one index each.
        db.execSQL("CREATE INDEX plan_people_idx3 ON plan_people(plan_id, person_id)");
        db.execSQL("CREATE INDEX plan_people_idx4 ON plan_people(plan_id, category_id)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 80) {
            db.execSQL("DROP INDEX IF EXISTS plan_people_idx4");
            db.execSQL("DROP INDEX IF EXISTS plan_people_idx3");
            db.execSQL("DROP INDEX IF EXISTS plan_people_idx2");
            db.execSQL("DROP INDEX IF EXISTS plan_people_idx1");
            db.execSQL("DROP TABLE IF EXISTS plan_people");
        }
    }

}
