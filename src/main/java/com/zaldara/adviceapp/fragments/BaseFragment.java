package com.zaldara.adviceapp.fragments;

import android.support.v4.app.Fragment;

/**
 * Common parent of the app's screens hosted in activities.
 */
public class BaseFragment extends Fragment {
}
