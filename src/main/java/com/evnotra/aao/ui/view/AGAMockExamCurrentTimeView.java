/*
 * Shows how long the most recent attempt took, both in total and per question. setItem takes the
 * last entry of "previousAttempts" and divides its "totalDuration" and "durationPerQuestion"
 * values by 1,000,000 into milliseconds. formatDuration then turns each value into a short text.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.aao.R;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class AGAMockExamCurrentTimeView extends RelativeLayout {

	private final TextView titleTxv;
	private final TextView timeTxv;
	private final TextView aveTimeTxv;

	public AGAMockExamCurrentTimeView(Context context) {
		super(context);
		LayoutInflater lf = LayoutInflater.from(context);
		lf.inflate(R.layout.view_mock_exam_result_current_time, this);
		titleTxv = (TextView)findViewById(R.id.title_txv);
		timeTxv = (TextView)findViewById(R.id.time_txv);
		aveTimeTxv = (TextView)findViewById(R.id.ave_title_txv);
	}
	
	/**
	 * Reads the milliseconds as a UTC time of day, and the largest non-zero unit picks the format.
	 * Example: 3,725,000 ms gives "1h 2m 5s", and 65,000 ms gives "1m 5s".
	 */
	private String formatDuration(long ms) {
		
		Date date1 = new Date(ms);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTime(date1);

		if(cal.get(Calendar.HOUR_OF_DAY) != 0) {
			return String.format(
					"%dh %dm %ds",
					cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND));
		} else if(cal.get(Calendar.MINUTE) != 0) {
			return String.format(
					"%dm %ds",
					cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND));
		} else if(cal.get(Calendar.SECOND) != 0) {
			return String.format(
					"%ds",
					cal.get(Calendar.SECOND));
		}
		
		// All three fields are zero when the time is under one second, and that case is shown as
		// "1s" rather than "0s".
		return "1s";
	}

	public void setItem(HashMap<String, Object> item) {

		List<HashMap<String, Object>> previousAttempts = item.get("previousAttempts") != null ?
				(List<HashMap<String, Object>>)item.get("previousAttempts") : new ArrayList<>();
				
		if(previousAttempts.size() > 0) {
			
			HashMap<String, Object> lastAttempt = previousAttempts.get(previousAttempts.size() - 1);

			// The key must be present, because its toString is called without a null check; the
			// value is parsed as a BigInteger and then narrowed to a long.
			long duration = new BigInteger(lastAttempt.get("totalDuration").toString()).longValue() / 1000000;
			String hm = formatDuration(duration);
			timeTxv.setText(hm);
			
			long durationPerQuestion = new BigInteger(lastAttempt.get("durationPerQuestion").toString()).longValue() / 1000000;
			String hm2 = formatDuration(durationPerQuestion);
			// Example: "4s" becomes "4s/question".
			hm2 = String.format("%s/question", hm2);
			aveTimeTxv.setText(hm2);
		}
	}
}
