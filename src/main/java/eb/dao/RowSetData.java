/*
 * Holds column names and rows, with null arguments replaced by empty ones, and wraps them in a new
 * BaseRowSet when asked.
 */
package eb.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询结果数据：列名 + 行（每行一个 Object[]，与列名一一对应）。服务端按此构造，客户端 toBaseRowSet() 后按列名读取。
 */
public class RowSetData implements eb.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String[] columns;
	private List<Object[]> vRow;

	public RowSetData(String[] columns, List<Object[]> rows) {
		this.columns = columns != null ? columns : new String[0];
		this.vRow = rows != null ? rows : new ArrayList<Object[]>();
	}

	/**
	 * Each call gives a new cursor over the same rows list, so a change to the rows shows in every
	 * row set made from it.
	 */
	public BaseRowSet toBaseRowSet() {
		return new BaseRowSet(columns, vRow);
	}
}
