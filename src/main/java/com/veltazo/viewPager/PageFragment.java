/*
 * Builds one page of a two-page pager. The page index travels from newInstance through the
 * fragment's argument bundle to onCreate, and onCreateView uses it to pick the texts and image
 * shown.
 */
package com.veltazo.viewPager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.veltazo.R;

public class PageFragment extends Fragment {

    int pageNumber;

    /**
     * The index goes into the arguments bundle rather than a field, so the framework can restore
     * it when it recreates the fragment through the no-argument constructor.
     */
    static PageFragment newInstance(int page) {
        PageFragment pageFragment = new PageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("arg_page_number", page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assumes the fragment came from newInstance; without arguments, getArguments returns
        // null and this line throws.
        pageNumber = getArguments().getInt("arg_page_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_pager_fragment, null);

        TextView body = (TextView)v.findViewById(R.id.buy_text);
        TextView title = (TextView)v.findViewById(R.id.buy_title);
        ImageView image = (ImageView)v.findViewById(R.id.buy_img);


        // Index 0 sets only the body and title and leaves the image as the layout defines it.
        // Index 1 clears the body and sets the image. Any other index keeps all layout defaults.
        switch (pageNumber){
            case 0:
                body.setText(getResources().getString(R.string.view_pager_first_window_text));
                title.setText(getResources().getString(R.string.try_industry_pack));
                break;

            case 1:
                body.setText("");
                image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.industry_pack_1, null));
                title.setText(getResources().getString(R.string.more_info));
                break;
        }

        return v;
    }
}
