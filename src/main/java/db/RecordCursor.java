package db;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.List;

/**
 * Rows read from the server and held in memory: the rows themselves, and an Android cursor over
 * them (public field cursor) that the readers move through and read by column.
 */
public class RecordCursor {

    public final Cursor cursor;
    private final Object[][] rows;

    public RecordCursor(String[] columns, List<Object[]> rows) {
        MatrixCursor matrix = new MatrixCursor(columns, rows.size());
        for (Object[] row : rows) matrix.addRow(row);
        this.cursor = matrix;
        this.rows = rows.toArray(new Object[0][]);
    }

    public Object[][] getRows() { return rows; }

    public boolean moveToFirst() { return cursor.moveToFirst(); }

    public boolean moveToNext() { return cursor.moveToNext(); }

    public int getColumnIndex(String column) { return cursor.getColumnIndex(column); }
}
