/*
 * Plain holder of two TextView references and one Button for a row.
 */
package com.dortavo.yxx.android.setting.tcdy;

import android.widget.Button;
import android.widget.TextView;

class ViewHolder {
    public TextView tvTcdyMc;
    public TextView tvTcdyJg;
    public Button btnBuy;

}
