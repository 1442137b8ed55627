/*
 * Immutable description of one changed album or photo row: its type code, id, change type and two
 * counts. It is used as a DbTable, so the table name and table code both come from the type.
 * FetchAlbumsTask receives instances from toObjectRef and passes the non-null ones to its
 * listener.
 */
package cmsp.obmevo.task;

import cmsp.sdk.database.DbTable;

public class ObjectRef implements DbTable {

    private int type;
    private String id;
    private int changeType;
    private int after;
    private int count;

    @Override
    public String getTableName() {
        String tn = null;

        // Type 2 maps to "Album" and type 3 to "Photo". Any other type leaves tn null, so null is
        // returned.
        switch (type)
        {
            case 2:
                tn = "Album";
                break;

            case 3:
                tn = "Photo";
                break;
        }

        return tn;
    }

    @Override
    public int getTableCode() {
        // The table code is the raw type value, with no mapping applied.
        return type;
    }

    @Override
    public String getId() {
        return id;
    }

    public int getChangeType() {
        return changeType;
    }

    public ObjectRef(int type, String id, int changeType, int after, int count) {
        this.type = type;
        this.id = id;
        this.changeType = changeType;
        this.after = after;
        this.count = count;
    }
}
