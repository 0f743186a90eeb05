/*
 * newInstance stores the path in the arguments bundle, so a fragment the system recreates still
 * finds its image. The view is a bare ImageView that Glide fills.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.nortenor.screenshare.webvideo.R;

/**
 * Shows one image file full size.
 */
public class PreviewFragment extends Fragment {
    private static final String PATH = "path";

    public static Fragment newInstance(String path) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putString(PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(requireContext());
        // with(this) ties the load to this fragment's lifecycle. requireArguments throws if the
        // fragment was created without newInstance.
        Glide.with(this).load(requireArguments().getString(PATH)).placeholder(R.drawable.ic_image_placeholder).into(imageView);
        return imageView;
    }
}
