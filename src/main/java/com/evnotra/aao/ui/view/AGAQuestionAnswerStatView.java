/*
 * One answer-option row in a statistics display, showing the option letter, a vertical bar and the
 * percentage of responses that chose it out of a total. The constructor inflates
 * answer_stat_item_view into this layout and finds the three views. setItem fills them from a
 * variant map and two counts. setCorrect and setSelected later restyle the letter and the bar.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.ammoshell.styles.AMColorUtils;

import java.util.Map;

public class AGAQuestionAnswerStatView extends RelativeLayout {
    private TextView letterTxv;
    private AGAVerticalProgressBarView progressIndicator;
    private TextView progressTxv;
    private boolean isCorrect;

    public AGAQuestionAnswerStatView(Context context) {
        super(context);

        View.inflate(context, R.layout.answer_stat_item_view, this);
        letterTxv = (TextView) this.findViewById(R.id.letter_txv);
        progressIndicator = (AGAVerticalProgressBarView) this.findViewById(R.id.vertical_progress_bar);
        progressTxv = (TextView) this.findViewById(R.id.percent_txv);
    }

    public void setItem(Map<String, Object> variantItem, int num, int rate) {

        // A missing isCorrect defaults to "0"; only the string form "1" counts as correct, so a
        // Boolean true, whose string is "true", does not.
        String isCorrectStr = variantItem.get("isCorrect") == null ? "0" : variantItem.get("isCorrect").toString();
        isCorrect = isCorrectStr.equals("1");
        progressIndicator.setCorrect(isCorrect);
        if (isCorrect) {
            letterTxv.setBackgroundResource(R.drawable.correct_circle_indicator);
        } else {
            letterTxv.setBackgroundResource(android.R.color.transparent);
        }
        // rate is the total number of responses and becomes the bar's maximum.
        progressIndicator.setMaxNumber(rate);

        letterTxv.setText(variantItem.get("letter").toString());

        // A zero total shows 0% instead of dividing by zero; otherwise the percentage is
        // truncated, e.g. num=1, rate=3 gives 33.33 and shows 33%.
        if (rate == 0) {
            progressTxv.setText("0%");
        } else {
            int progressPercent = (int) ((num / (rate * 1.0f)) * 100);
            progressTxv.setText(progressPercent + "%");
        }

        progressIndicator.setCorrectNumber(num);
        progressIndicator.setIncorrectNumber(num);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Deselecting clears the letter background and sets dark gray text; selecting leaves the
        // letter styling as it was.
        if (!selected) {
            letterTxv.setBackgroundResource(android.R.color.transparent);
            letterTxv.setTextColor(AMColorUtils.parseColor("#333333"));
        }
    }

    /**
     * Unlike setItem, this also shows the incorrect indicator and sets the letter's text color for
     * both cases.
     */
    public void setCorrect(boolean correct) {
        isCorrect = correct;
        progressIndicator.setCorrect(isCorrect);

        if (isCorrect) {
            letterTxv.setBackgroundResource(R.drawable.correct_circle_indicator);
            letterTxv.setTextColor(getResources().getColor(R.color.answer_correct));
        } else {
            letterTxv.setBackgroundResource(R.drawable.incorrect_circle_indicator);
            letterTxv.setTextColor(getResources().getColor(R.color.answer_incorrect));
        }
    }
}
