/*
 * One topic row of an exam result, showing the topic name, "correct/total" and a percentage read
 * from a per-topic map. The "name" key must be present, because its toString is called without a
 * null check.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.aao.R;

import java.util.HashMap;

public class AGAMockExamResultTopicItemView extends RelativeLayout {

	private final TextView nameTxv;
	private final TextView subtitleTxv;
	private final TextView resultTxv;

	public AGAMockExamResultTopicItemView(Context context) {
		super(context);
		LayoutInflater lf = LayoutInflater.from(context);
		lf.inflate(R.layout.view_mock_exam_result_topic_item, this);
		nameTxv = (TextView)findViewById(R.id.name_txv);
		subtitleTxv = (TextView)findViewById(R.id.subtitle_txv);
		resultTxv = (TextView)findViewById(R.id.result_txv);
				
	}

	public void setItem(HashMap<String, Object> item) {
		
		nameTxv.setText(item.get("name").toString());

		// Counts are parsed as floats, so "8.0" is accepted; intValue truncates them for the
		// subtitle.
		Float totalCount = item.get("totalCount") != null ?
				Float.valueOf(item.get("totalCount").toString()) : 0;

		Float correctCount = item.get("correctCount") != null ?
				Float.valueOf(item.get("correctCount").toString()) : 0;
		
		subtitleTxv.setText(correctCount.intValue() + "/" + totalCount.intValue());

		// Example: 3 of 4 gives 3 / 4 * 100 = 75, shown as "75%".
		Float result = correctCount / totalCount * 100;
		
		resultTxv.setText(Math.round(result) + "%");
	}
}
