/*
 * Lists the per-topic results of the latest attempt. setItem takes the last entry of
 * "previousAttempts" and reads its "resultsPerTopicArray" list. It then adds one
 * AGAMockExamResultTopicItemView per topic to the container, in list order.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evnotra.aao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AGAMockExamResultTopicsView extends RelativeLayout {

	private final LinearLayout topicsContainer;

	public AGAMockExamResultTopicsView(Context context) {
		super(context);
		LayoutInflater lf = LayoutInflater.from(context);
		lf.inflate(R.layout.view_mock_exam_result_topics, this);
		topicsContainer = (LinearLayout)findViewById(R.id.topics_container);
	}
	
	public void setItem(HashMap<String, Object> item) {

		List<HashMap<String, Object>> previousAttempts = item.get("previousAttempts") != null ?
				(List<HashMap<String, Object>>)item.get("previousAttempts") : new ArrayList<>();
		
		if(previousAttempts.size() > 0) {
			
			HashMap<String, Object> lastAttempt = previousAttempts.get(previousAttempts.size() - 1);

			// Unlike "previousAttempts", this list gets no empty default, so the last attempt must
			// carry it or the loop throws NullPointerException.
			List<HashMap<String, Object>> resultsPerTopicArray = (List<HashMap<String, Object>>)lastAttempt.get("resultsPerTopicArray");
			
			for(HashMap<String, Object> questionTopic : resultsPerTopicArray) {
				AGAMockExamResultTopicItemView child = new AGAMockExamResultTopicItemView(getContext());
				child.setItem(questionTopic);
				// Each call appends rows after any that earlier calls added.
				topicsContainer.addView(child);
			}
		}		
	}
}
