package tj.avera.mi.sqlite;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Keeps the database helper at an easily accessible point, so other classes can get
 * the data access objects without holding on to a helper themselves.
 */
public class HelperFactory {

    private static SQLiteDBHelper databaseHelper;

    /**
     * Gets hold of the helper from OpenHelperManager. Once you're done with the helper, call releaseHelper().
     *
     * @param context the current context
     */
    public static void setHelper(Context context) {
        databaseHelper = OpenHelperManager.getHelper(context, SQLiteDBHelper.class);
    }

    public static SQLiteDBHelper getHelper(Context context) {
        // When setHelper has not run, or releaseHelper has cleared the field, each call builds a
        // new helper that is not cached here.
        return (databaseHelper == null) ? new SQLiteDBHelper(context) : databaseHelper;
    }

    public static void releaseHelper() {
        OpenHelperManager.releaseHelper();
        // Cleared so getHelper stops handing out the released instance.
        databaseHelper = null;
    }
}
