/*
 * Builds one page of a pager. newInstance stores the page index in the fragment's arguments
 * bundle, onCreate reads it back into pageNumber, and onCreateView inflates the page layout and
 * fills its title, text and image for that index.
 */
package com.veltazo.viewPager;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltazo.R;

public class ViewPagerFragment extends Fragment {

   /**
    * Key under which newInstance writes the page index and onCreate reads it, so both must use the
    * same key.
    */
   static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";

   int pageNumber;

   /**
    * The page index goes through the arguments bundle rather than a constructor, so it is still
    * there when the system recreates the fragment with its no-argument constructor.
    */
   static ViewPagerFragment newInstance(int page) {
      ViewPagerFragment pageFragment = new ViewPagerFragment();
      Bundle arguments = new Bundle();
      arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
      pageFragment.setArguments(arguments);
      return pageFragment;
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Expects arguments set by newInstance; a fragment created any other way has no arguments,
      // and getArguments() returns null.
      pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
   }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.view_pager_fragment, null);
      TextView tvPage = (TextView) view.findViewById(R.id.buy_text);
      TextView tvPageTitle = (TextView) view.findViewById(R.id.buy_title);
      ImageView tvPageImg = (ImageView) view.findViewById(R.id.buy_img);
      // Only pages 0 and 1 are filled, and any other index keeps the layout's own content. Page 1
      // clears the body text and shows an image instead.
      switch (pageNumber) {
         case 0:
            tvPage.setText(getResources().getString(R.string.view_pager_first_window_text));
            tvPageTitle.setText(getResources().getString(R.string.try_industry_pack));
            break;
         case 1:
            tvPage.setText("");
            tvPageImg.setImageDrawable(getResources().getDrawable(R.drawable.industry_pack_1));
            tvPageTitle.setText(getResources().getString(R.string.more_info));
            break;
      }
      return view;
   }
}
