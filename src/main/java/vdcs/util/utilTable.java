package vdcs.util;

import java.util.ArrayList;
import java.util.List;

import vdcs.util.code.utilJSONArray;

/**
 * Rows of a response table, read column by column.
 */
public class utilTable {

	protected utilJSONArray rows;

	public utilTable(utilJSONArray rows) {
		this.rows = rows == null ? new utilJSONArray() : rows;
	}

	public int size() {
		return rows.size();
	}

	/** The values of one column, in row order. */
	public String[] getValuea(String column) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < rows.size(); i++) {
			values.add(rows.getJSONObject(i).getString(column));
		}
		return values.toArray(new String[0]);
	}
}
