/*
 * Builds one page of an intro sequence from an IntroFragmentData passed in the arguments, showing
 * its title in the default typeface and its icon. The Get Started button is visible only on the
 * page whose position is 3. There it starts StartActivity with an intent passed through
 * Utilities.setFlagsToClearActivityStack.
 */
package com.zaldara.adviceapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.StartActivity;
import com.zaldara.adviceapp.common.Typefaces;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.models.IntroFragmentData;

public class IntroFragment extends Fragment
{

    /**
     * Argument key that both newInstance and onCreateView use.
     */
    private static final String ARG_DATA = "data";

    public IntroFragment()
    {

    }

    TextView tvTitle;


    /**
     * Use this instead of the constructor, because onCreateView reads the data from the arguments
     * set here.
     */
    public static Fragment newInstance(IntroFragmentData item)
    {
        IntroFragment introFragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, item);
        introFragment.setArguments(args);
        return introFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_intro, container, false);

        IntroFragmentData data = (IntroFragmentData) getArguments().getSerializable(ARG_DATA);

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(Typefaces.getDefaultTypeface(getActivity()));
        tvTitle.setText(data.title);

        ImageView ivIcon = (ImageView) rootView.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(data.imageResId);

        Button btnGetStarted = (Button) rootView.findViewById(R.id.btnGetStarted);
        // Only position 3 keeps the button visible. INVISIBLE still reserves its space, so the
        // layout is the same on every page.
        if (data.position != 3)
        {
            btnGetStarted.setVisibility(View.INVISIBLE);
        }
        btnGetStarted.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), StartActivity.class);
                Utilities.setFlagsToClearActivityStack(intent);
                startActivity(intent);
            }
        });

        return rootView;
    }


}
