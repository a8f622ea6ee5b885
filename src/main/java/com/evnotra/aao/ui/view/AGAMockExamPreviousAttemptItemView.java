/*
 * One row in the previous-attempts list, showing the attempt date, "correct/total", a percentage
 * and a progress bar. setItem turns "occurredAt" into a Date by dividing it by 1,000,000 and
 * formats it as month/day/two-digit year. It then fills the bar and texts from the counts, the
 * same way the current-attempt view does.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.aao.R;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AGAMockExamPreviousAttemptItemView extends RelativeLayout {

	/**
	 * Each instance has its own formatter, so rows do not share one SimpleDateFormat. No time zone
	 * is set, so the date uses the device's default zone.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);
	private AGADDSEPProgressBarView attemptProgressView;
	private TextView dateTxv;
	private TextView subtitleTxv;
	private TextView resultTxv;

	public AGAMockExamPreviousAttemptItemView(Context context) {
		super(context);
		LayoutInflater lf = LayoutInflater.from(context);
		lf.inflate(R.layout.view_mock_exam_result_previous_attempt_item, this);
		dateTxv = (TextView)findViewById(R.id.name_txv);
		subtitleTxv = (TextView)findViewById(R.id.subtitle_txv);
		resultTxv = (TextView)findViewById(R.id.result_txv);
		attemptProgressView = (AGADDSEPProgressBarView)findViewById(R.id.attempt_progress_bar);
	}

	public void setItem(HashMap<String, Object> item) {

		// A missing timestamp becomes "0", which formats as the epoch date.
		String occurredAtStr = item.get("occurredAt") != null ?
				item.get("occurredAt").toString() : "0";

		// Nanoseconds to milliseconds
		BigInteger shm = new BigInteger(occurredAtStr).divide(new BigInteger("1000000"));
		
		long occurredAt = shm.longValue();

		Date resultdate = new Date(occurredAt);

		dateTxv.setText(sdf.format(resultdate));
		
		// A missing count is treated as 0; counts are parsed from their toString form.
		Long totalCount = item.get("totalCount") != null ?
				Long.valueOf(item.get("totalCount").toString()) : 0;

		Long correctCount = item.get("correctCount") != null ?
				Long.valueOf(item.get("correctCount").toString()) : 0;

				Long incorrectCount = totalCount - correctCount;
			
			attemptProgressView.setMaxNumber(totalCount.intValue());
			attemptProgressView.setCorrectNumber(correctCount.intValue());
			attemptProgressView.setIncorrectNumber(incorrectCount.intValue());
			
			subtitleTxv.setText(correctCount + "/" + totalCount);

			// Example: 7 of 10 gives 7 / 10 * 100 = 70, shown as "70%" next to "7/10".
			Float result = correctCount.floatValue() * 1f / totalCount.floatValue() * 100;
			
			resultTxv.setText(String.valueOf(Math.round(result)) + "%");
	}
}
