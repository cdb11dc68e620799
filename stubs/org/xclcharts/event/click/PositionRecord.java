package org.xclcharts.event.click;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: what a chart remembers of one drawn item for click lookup: the index of the item in its
 * series (the category index for bar, line and radar charts, the slice index for pies) and the
 * index of the series.
 */
public class PositionRecord {
	private final int dataID;
	private final int dataChildID;

	protected PositionRecord(int dataID, int dataChildID) {
		this.dataID = dataID;
		this.dataChildID = dataChildID;
	}

	public int getDataID() {
		return dataID;
	}
}
