package org.xclcharts.common;

/**
 * Stand-in for XCL-Charts (not served by any registry), written from what the app calls; not the real library: IFormatterDoubleCallBack turns a data value into its label.
 */
public interface IFormatterDoubleCallBack {
	String doubleFormatter(Double value);
}
