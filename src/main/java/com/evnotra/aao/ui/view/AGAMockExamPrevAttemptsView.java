/*
 * Lists up to three attempts that came before the latest one, each shown as an
 * AGAMockExamPreviousAttemptItemView added to a container. Only list position is used: the last
 * entry of "previousAttempts" is treated as the current attempt and is left out.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.aao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AGAMockExamPrevAttemptsView extends RelativeLayout {

	private final TextView titleTxv;
	private final LinearLayout attemptsContainer;

	public AGAMockExamPrevAttemptsView(Context context) {
		super(context);
		LayoutInflater lf = LayoutInflater.from(context);
		lf.inflate(R.layout.view_mock_exam_result_previous_attempt, this);
		titleTxv = (TextView)findViewById(R.id.title_txv);
		attemptsContainer = (LinearLayout)findViewById(R.id.attempts_container);
	}
	
	public void setItem(HashMap<String, Object> item) {

		titleTxv.setText("Previous Attempts");
		
		List<HashMap<String, Object>> previousAttempts = item.get("previousAttempts") != null ?
				(List<HashMap<String, Object>>)item.get("previousAttempts") : new ArrayList<>();
		
		if(previousAttempts.size() > 0) {
			
			// At most three attempts before the last (current) one
			previousAttempts = previousAttempts.size() >= 4 ?
					previousAttempts.subList(previousAttempts.size() - 4, previousAttempts.size() - 1) :
					previousAttempts.subList(0, previousAttempts.size() - 1);
			
			// Example: with six attempts, subList(2, 5) keeps indices 2 to 4. With two attempts,
			// subList(0, 1) keeps only index 0. With one attempt the range is empty and nothing is
			// added.
			for(HashMap<String, Object> attempt : previousAttempts) {
				AGAMockExamPreviousAttemptItemView child = new AGAMockExamPreviousAttemptItemView(getContext());
				child.setItem(attempt);
				// Each call appends rows without clearing the ones added by earlier calls.
				attemptsContainer.addView(child);
			}
		}		
	}
}
