package com.nabinbhandari.lam.android.fragments;

import android.support.v4.app.Fragment;

/**
 * Base for fragments that report a display title through getTitle.
 */
public abstract class TitledFragment extends Fragment {

    public abstract String getTitle();

}
