/*
 * Semi-transparent, two-page hint overlay. The constructor stores the view to cover and seeds a
 * static flag. onCreateView sizes the overlay to that view, sets the flag to true, and routes
 * every tap to hideTheAssert. The first tap swaps the first hint panel for the second. The next
 * tap removes the fragment and clears the flag, so other code can check whether an overlay is
 * showing.
 */
package com.albetra.fzjyb_android.main.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.albetra.fzjyb_android.R;

@SuppressLint("ValidFragment")
@TargetApi(11)
public class MyJobDetailsAssertFragment extends Fragment{
    private View rootView;
    private LinearLayout llFirst;
    private LinearLayout llSecond;
    /**
     * Tap counter read by hideTheAssert: 0 shows the second panel and 1 removes the overlay. Any
     * higher value matches no case.
     */
    private int position = 0;
    /**
     * Static, so all instances share one value, and each constructor call and each onCreateView
     * overwrites it.
     */
    public static boolean showAssert = false;
    public MyJobDetailsAssertFragment(){
    }

    public MyJobDetailsAssertFragment(View rootView, boolean currentFlag){
        this.rootView = rootView;
        showAssert = currentFlag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.my_jobs_details_assert, null);
        llFirst = (LinearLayout) view.findViewById(R.id.ll_first);
        llSecond = (LinearLayout) view.findViewById(R.id.ll_second);

        // Copies rootView's current pixel size. Without a rootView, as with the no-arg
        // constructor, the overlay fills its parent instead.
        ViewGroup.LayoutParams params = rootView != null
                ? new ViewGroup.LayoutParams(rootView.getWidth(), rootView.getHeight())
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTheAssert();
            }
        });
        // Makes the whole overlay partly see-through, so the screen beneath stays visible.
        view.setAlpha(0.6f);
        setShowAssert(true);
        return view;
    }

    public static boolean isShowAssert() {
        return showAssert;
    }

    public static void setShowAssert(boolean showAssert) {
        MyJobDetailsAssertFragment.showAssert = showAssert;
    }

    // First tap shows the second hint page, second tap removes the overlay
    public void hideTheAssert(){
        switch (position){

            case 0:
                llFirst.setVisibility(View.GONE);
                llSecond.setVisibility(View.VISIBLE);
                break;

            case 1:
                getFragmentManager().beginTransaction().remove(this).commit();
                setShowAssert(false);
                break;
        }

        // Incremented after the switch, so the first tap runs case 0 and the second runs case 1.
        position++;
    }
}
