/*
 * Shows one onboarding page. The newInstance factory stores the page position in the fragment's
 * arguments, onCreate reads it back into fragmentNumber, and onCreateView inflates the layout and
 * puts in the image for that position. onCreate expects the arguments that newInstance sets, so
 * the fragment should be created through that factory.
 */
package com.brivotra.venomstickers.ui.onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivotra.venomstickers.R;

public class FragmentOnboarding extends Fragment {

    private int fragmentNumber;
    private static final String BUNDLE_FRAGMENT_POSITION = "bundleFragmentPosition";

    /**
     * Puts the position in the arguments Bundle rather than in a constructor, so it is still there
     * when the framework rebuilds the fragment with its no-argument constructor.
     */
    public static FragmentOnboarding newInstance(int num) {
        FragmentOnboarding fragment = new FragmentOnboarding();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_FRAGMENT_POSITION, num);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so fragmentNumber is set by the time the switch below
        // reads it.
        fragmentNumber = getArguments().getInt(BUNDLE_FRAGMENT_POSITION);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent leaves the view unattached; the fragment framework adds the
        // returned view to its container.
        View rootView = inflater.inflate(R.layout.fragment_onboarding, null);
        ImageView imageView = rootView.findViewById(R.id.ivOnboarding);
        Drawable image = null;
        // Positions 0 to 4 each pick one image. Any other value leaves image null, and the layout's
        // own image stays.
        switch (fragmentNumber) {
            case 0:
                image = getActivity().getResources().getDrawable(R.drawable.spv1img);
                break;
            case 1:
                image = getActivity().getResources().getDrawable(R.drawable.spv2img);
                break;
            case 2:
                image = getActivity().getResources().getDrawable(R.drawable.spv3img);
                break;
            case 3:
                image = getActivity().getResources().getDrawable(R.drawable.spv4img);
                break;
            case 4:
                image = getActivity().getResources().getDrawable(R.drawable.spv5img);
                break;
        }
        if ( image != null )imageView.setImageDrawable(image);
        return rootView;
    }
}
