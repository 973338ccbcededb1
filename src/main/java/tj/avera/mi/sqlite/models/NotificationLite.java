/*
 * Maps one row of the notifications table through ORMLite annotations. A database-generated local
 * id identifies the row, and global_notification_id holds the server's id, which the insert code
 * uses to skip duplicates.
 */
package tj.avera.mi.sqlite.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 *  Local SQLite copy of Notification from the tj.avera.mi.models package.
 */
@DatabaseTable(tableName = "notifications")
public class NotificationLite implements Serializable {
    private static final long serialVersionUID = -2000260006100070001L;
    /**
     * The database assigns the id; with allowGeneratedIdInsert false, a value set on the object is
     * not used on insert.
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = false)
    public int id;
    @DatabaseField(columnName = "global_notification_id", canBeNull = true)
    public int global_notification_id;
    @DatabaseField(columnName = "title", canBeNull = true)
    public String title;
    @DatabaseField(columnName = "message", canBeNull = true)
    public String message;
    /**
     * As primitives these flags default to false on new objects; the seen queries filter on these
     * column names.
     */
    @DatabaseField(columnName = "sent_to_server", canBeNull = true)
    public boolean sent_to_server;
    @DatabaseField(columnName = "seen", canBeNull = true)
    public boolean seen;
    @DatabaseField(columnName = "notify_from", canBeNull = true)
    public Date notify_from;
    @DatabaseField(columnName = "notify_to", canBeNull = true)
    public Date notify_to;

}
