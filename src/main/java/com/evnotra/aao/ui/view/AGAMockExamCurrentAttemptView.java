/*
 * Shows the score of the most recent attempt on a mock exam result screen. setItem reads the last
 * entry of the item's "previousAttempts" list and fills a progress bar, a "correct of total"
 * subtitle and a percentage text from it. The child views are looked up once in the constructor,
 * after the layout is inflated into this view, so setItem may be called any time after
 * construction.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.aao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AGAMockExamCurrentAttemptView extends RelativeLayout {

	private AGADDSEPProgressBarView attemptProgressView;
	private TextView titleTxv;
	private TextView subtitleTxv;
	private TextView resultTxv;

	public AGAMockExamCurrentAttemptView(Context context) {
		super(context);
		LayoutInflater lf = LayoutInflater.from(context);
		lf.inflate(R.layout.view_mock_exam_result_current_attempt, this);
		titleTxv = (TextView)findViewById(R.id.title_txv);
		subtitleTxv = (TextView)findViewById(R.id.subtitle_txv);
		resultTxv = (TextView)findViewById(R.id.result_txv);
		attemptProgressView = findViewById(R.id.attempt_progress_bar);
	}

	public void setItem(HashMap<String, Object> item) {

		titleTxv.setText("SCORE");
		
		// A missing list becomes empty, so the block below is skipped and the texts keep their
		// layout values.
		List<HashMap<String, Object>> previousAttempts = item.get("previousAttempts") != null ?
				(List<HashMap<String, Object>>)item.get("previousAttempts") : new ArrayList<>();
		
		if(previousAttempts.size() > 0) {
			
			HashMap<String, Object> lastAttempt = previousAttempts.get(previousAttempts.size() - 1);
			
			// Counts arrive as any object and are parsed through toString, so both 12 and "12"
			// work; a missing key counts as 0.
			Long totalCount = lastAttempt.get("totalCount") != null ?
					Long.valueOf(lastAttempt.get("totalCount").toString()) : 0;

			Long correctCount = lastAttempt.get("correctCount") != null ?
					Long.valueOf(lastAttempt.get("correctCount").toString()) : 0;

			Long incorrectCount = totalCount - correctCount;
			
			attemptProgressView.setMaxNumber(totalCount.intValue());
			attemptProgressView.setCorrectNumber(correctCount.intValue());
			attemptProgressView.setIncorrectNumber(incorrectCount.intValue());
			
			subtitleTxv.setText(correctCount + " of " + totalCount + " questions correct");

			// Example: 17 correct of 20 gives 17 / 20 * 100 = 85.0, shown as "85%"; Math.round
			// rounds half up, so 84.5 would show 85.
			Float result = correctCount.floatValue() * 1f / totalCount.floatValue() * 100;
			
			resultTxv.setText(String.valueOf(Math.round(result)) + "%");
		}
	}
}
