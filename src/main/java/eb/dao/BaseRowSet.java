/*
 * Read-only cursor over a fixed list of rows, where each row is an Object[] matched by index to
 * the column names. The cursor starts before the first row, so next() or move() must put it on a
 * row before any getter is called. value() finds the column without regard to case and reads that
 * index from the current row. Every numeric getter goes through getLong, which maps null and blank
 * text to 0.
 */
package eb.dao;

import java.util.List;

/**
 * 类似游标的结果集（服务端以列名和行构造）：next() 移到下一行，move(i) 定位到第 i 行（从 0 起），按列名（不分大小写）取值。
 */
public class BaseRowSet implements eb.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final String[] columns;
	private final List<Object[]> rows;
	private int cursor = -1;

	public BaseRowSet(String[] columns, List<Object[]> rows) {
		this.columns = columns != null ? columns : new String[0];
		this.rows = rows != null ? rows : new java.util.ArrayList<Object[]>();
	}

	/** 全部行，每行一个 Object[]（与列名一一对应） */
	public List<Object[]> getvRow() {
		return rows;
	}

	public int getRowCount() {
		return rows.size();
	}

	/** 移到下一行，没有更多行时返回 false */
	public boolean next() {
		if (cursor + 1 < rows.size()) {
			cursor++;
			return true;
		}
		// Leaves the cursor past the end, so getters fail once the rows run out and later next()
		// calls keep returning false.
		cursor = rows.size();
		return false;
	}

	/** 定位到第 row 行（从 0 起） */
	public void move(int row) {
		if (row < 0 || row >= rows.size()) {
			throw new DataAccessException("行号越界: " + row + "/" + rows.size());
		}
		cursor = row;
	}

	private Object value(String column) {
		if (cursor < 0 || cursor >= rows.size()) {
			throw new DataAccessException("游标不在数据行上");
		}
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] != null && columns[i].equalsIgnoreCase(column)) {
				Object[] row = rows.get(cursor);
				// A row shorter than the column list reads as null for the columns it lacks.
				return i < row.length ? row[i] : null;
			}
		}
		throw new DataAccessException("没有列: " + column);
	}

	public String getString(String column) {
		Object v = value(column);
		return v == null ? null : v.toString();
	}

	public long getLong(String column) {
		Object v = value(column);
		if (v == null) {
			return 0L;
		}
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v instanceof java.util.Date) {
			return ((java.util.Date) v).getTime();
		}
		String s = v.toString().trim();
		// Text is parsed as a double and then truncated, so " 12.9 " gives 12.
		return s.length() == 0 ? 0L : (long) Double.parseDouble(s);
	}

	public int getInt(String column) {
		// This is a narrowing cast, so values outside the int range wrap instead of failing.
		return (int) getLong(column);
	}

	public short getShort(String column) {
		return (short) getLong(column);
	}
}
