package org.xclcharts.common;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: IFormatterTextCallBack turns an axis label (a category name, or a data axis value
 * as text such as "0.2") into the text shown.
 */
public interface IFormatterTextCallBack {
	String textFormatter(String value);
}
