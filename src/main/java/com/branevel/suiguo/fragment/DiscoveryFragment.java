/*
 * Fragment that inflates the pager_find layout and does no other setup besides setting pageName.
 */
package com.branevel.suiguo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branevel.suiguo.R;

public class DiscoveryFragment extends YajolBaseFragment {

    @Override
    public void b(@Nullable Bundle savedInstanceState) {
        super.b(savedInstanceState);
        // Assigned after super.b returns, so this value replaces any pageName the base class set
        // during b.
        pageName = "Discovery";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager_find, null);
        return view;
    }
}
