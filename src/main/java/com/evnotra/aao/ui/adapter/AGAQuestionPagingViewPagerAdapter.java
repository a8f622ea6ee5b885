/*
 * Feeds a ViewPager with one page per question. Each page is a newly built
 * ChestQuestionPagingViewPagerItemView bound to the menu, the question and its id, the shared
 * paging content and the details screen. Pages are not cached: instantiateItem creates and adds a
 * view, destroyItem removes it, and the view itself serves as the page key checked by
 * isViewFromObject.
 */
package com.evnotra.aao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.ui.view.ChestQuestionPagingViewPagerItemView;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.model.AMScreen;

import java.util.List;

public class AGAQuestionPagingViewPagerAdapter extends PagerAdapter {

	private List<ChestQuestion> mItems;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private AMScreen mDetailsScreen;
	private AMContent<List<AMListSection>> mAGAPagingQuestionsContent;
	private final AGAMainMenu menu;

	public AGAQuestionPagingViewPagerAdapter(Context context, List<ChestQuestion> items,
	                                         AMContent<List<AMListSection>> AGAPagingQuestionsContent, AMScreen detailsScreen, AGAMainMenu menu) {
		mContext = context;
		mAGAPagingQuestionsContent = AGAPagingQuestionsContent;
		mDetailsScreen = detailsScreen;
		mItems = items;
		mLayoutInflater = LayoutInflater.from(context);
		this.menu = menu;
	}
	
	@Override
	public int getCount() {

		return mItems.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ChestQuestion question = mItems.get(position);

		ChestQuestionPagingViewPagerItemView itemView = new ChestQuestionPagingViewPagerItemView(mContext, null);

		itemView.setItem(menu, question, question.id, mAGAPagingQuestionsContent, mDetailsScreen);
		container.addView(itemView);
		// The tag is a fixed prefix followed by the position, e.g. position 3 ends in "_3", so
		// each page view carries its index.
		itemView.setTag("shitty_hack_" + position);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		
		container.removeView((View)view);	
		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// Identity comparison works because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}
	
}
