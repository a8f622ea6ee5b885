/*
 * Binds a list of mock exams to rows that show an exam header, a footer for taking the exam and an
 * optional footer for reviewing answers. getView reuses rows through a view holder and picks the
 * footer label from the stored attempt record and the exam's previous attempt ID. It wires both
 * footers to open the shared question-list screen through AMScreenFactory with a parameter map.
 * Taking an exam sends the current attempt ID, the normal content type and the retake request
 * code, while reviewing sends the previous attempt ID, the review content type and the review
 * request code. Disabled exams show an alert instead of opening a screen.
 */
package com.evnotra.aao.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestMockExamAttemptEndpoint;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.AGAMockExam;
import com.evnotra.aao.ui.activity.ChestMockExamsActivity;
import com.evnotra.aao.ui.view.AGAMockExamHeader;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.ui.AMScreenFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChestMockExamsNativeListAdapter extends BaseAdapter {

    /**
     * Rows backing the list, replaced as a whole by setItems; getCount reads it without a null
     * check, so it must be non-null before the list asks for its count.
     */
    private List<AGAMockExamPlusStyle> mItems;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    public ChestMockExamsNativeListAdapter(Context context, List<AGAMockExamPlusStyle> items) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mItems = items;
    }

    /**
     * Holds the given list directly and asks the attached view to redraw, so later changes to that
     * same list show up on the next redraw.
     */
    public void setItems(List<AGAMockExamPlusStyle> mItems) {
        this.mItems = mItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return mItems.size(); }

    @Override
    public AGAMockExamPlusStyle getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the ID, so IDs do not follow an exam when setItems reorders
        // the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final AGAMockExam exam = getItem(position).exam;

        ExamViewHolder holder;
        // Only a fresh row is inflated; a recycled row already carries its ExamViewHolder in its
        // tag, set here on first inflation.
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.view_mock_exams_list_item, parent, false);
            holder = new ExamViewHolder(view);

            view.setTag(holder);

        } else {

            view = convertView;
            holder = (ExamViewHolder) convertView.getTag();
        }

        holder.examHeader.setItem(exam);

        // An in-progress attempt takes precedence over a finished one. For example, a stored
        // attempt with two answers gives the resume label even when previousAttemptID is set. With
        // no stored answers and previousAttemptID "a1" the label is take-again, and otherwise it
        // is the plain take label.
        if (shouldResumeExamAtIndexPath(position)) {
            holder.examFooterTxv.setText(R.string.resume_exams_txv);

        } else if (shouldRetakeExamAtIndexPath(position)) {
            holder.examFooterTxv.setText(R.string.take_this_exam_again_txv);

        } else {
            holder.examFooterTxv.setText(R.string.take_this_exam_txv);
        }

        // Visibility is set in both branches because a recycled row keeps whatever state the
        // previous exam left on it.
        if (canReviewAnswersForExamAtIndexPath(position)) {
            holder.answerFooter.setVisibility(View.VISIBLE);
            holder.answerFooterTxv.setText(R.string.review_answer_txv);

        } else {
            holder.answerFooter.setVisibility(View.GONE);
        }

        // The listeners are reassigned on each bind so that a recycled row acts on the exam it now
        // shows, captured here as the final local exam.
        holder.examFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (exam.disabled) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.exam_not_activated_title))
                            .setMessage(mContext.getString(R.string.exam_not_activated_msg))
                            .setPositiveButton(mContext.getString(R.string.ok_lbl), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .create().show();

                } else {
                    startExam(exam);
                }
            }
        });

        holder.answerFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The screen string contains the literal text {item.id}, and provider_params
                // supplies a value under that same key. The menu item repeats the screen string
                // and adds the exam title and review content type for the opened screen.
                AMScreenFactory.getInstance().openScreenUrlWithResult(mContext,"qa-question-list?dataSrc=data://http-data-provider/mock-exams/{item.id}/question-list", new HashMap<String, Object>() {
                    {
                        AGAMainMenu mainMenuItem = new AGAMainMenu();
                        mainMenuItem.screen = "qa-question-list?dataSrc=data://http-data-provider/mock-exams/{item.id}/question-list";
                        mainMenuItem.title = exam.title;
                        mainMenuItem.contentType = ChestMockExamsActivity.MOCK_EXAM_REVIEW;
                        mainMenuItem.id = exam.id;
                        put("menu", mainMenuItem);
                        put("provider_params", new HashMap<String, String>() {

                            {
                                // With a null exam ID the provider map stays empty.
                                if (exam.id != null) {
                                    put("{item.id}", exam.id);
                                    put("{item.title|urlencode}", Uri.encode(exam.id));
                                }
                            }
                        });
                        // A missing previous attempt is sent as an empty string rather than null.
                        put("{item.previousAttemptID}", exam.previousAttemptID != null ? exam.previousAttemptID : "");
                        put("contentType", ChestMockExamsActivity.MOCK_EXAM_REVIEW);
                        put("mockExamID", exam.id);

                    }
                }, ChestMockExamsActivity.EXAM_REVIEW);

            }
        });

       return view;
    }

    /**
     * Opens the question list for answering. It mirrors the review launcher but uses the normal
     * content type, puts the current attempt ID inside provider_params and returns with the retake
     * request code.
     */
    private void startExam(final AGAMockExam exam) {

        AMScreenFactory.getInstance().openScreenUrlWithResult(mContext,"qa-question-list?dataSrc=data://http-data-provider/mock-exams/{item.id}/question-list", new HashMap<String, Object>() {
            {
                AGAMainMenu mainMenuItem = new AGAMainMenu();
                mainMenuItem.screen = "qa-question-list?dataSrc=data://http-data-provider/mock-exams/{item.id}/question-list";
                mainMenuItem.title = exam.title;
                mainMenuItem.contentType = ChestMockExamsActivity.MOCK_EXAM_NORMAL;
                mainMenuItem.id = exam.id;
                put("menu", mainMenuItem);
                put("provider_params", new HashMap<String, String>() {

                    {
                        if (exam.id != null) {
                            put("{item.id}", exam.id);
                            put("{item.title|urlencode}", Uri.encode(exam.id));
                        }
                        // A null attempt ID becomes an empty string, and this key is added even
                        // when the exam ID is null.
                        put("{item.attemptID}", exam.attemptID != null ? exam.attemptID : "");
                    }
                });
                put("contentType", ChestMockExamsActivity.MOCK_EXAM_NORMAL);
                put("mockExamID", exam.id);
            }
        }, ChestMockExamsActivity.EXAM_RETAKE);
    }

    /**
     * Looks up the stored attempt record by the exam's attempt ID and returns true only when its
     * "answers" entry is a non-empty list. A missing record, a missing entry or an empty list all
     * give false, and the cast assumes the entry is a list of strings.
     */
    private boolean shouldResumeExamAtIndexPath(int position) {

        HashMap<String, Object> attempt = ChestMockExamAttemptEndpoint.getInstance(mContext).existingExamAttemptWithID(getItem(position).exam.attemptID);

        if (attempt != null && attempt.get("answers") != null) {
            ArrayList<String> answers = (ArrayList<String>) attempt.get("answers");

            if (answers != null && answers.size() > 0) {

                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when a previous attempt ID is present and non-empty; both null and "" count as
     * no prior attempt.
     */
    private boolean shouldRetakeExamAtIndexPath(int position) {

        AGAMockExam exam = getItem(position).exam;

        if (exam.previousAttemptID != null && exam.previousAttemptID.length() > 0) {

            return true;
        }

        return false;
    }

    /**
     * Uses the same previous-attempt test as the retake check, so a row with a prior attempt shows
     * the review footer even when its label says resume.
     */
    private boolean canReviewAnswersForExamAtIndexPath(int position) {

        AGAMockExam exam = getItem(position).exam;

        if (exam.previousAttemptID != null && exam.previousAttemptID.length() > 0) {

            return true;
        }

        return false;
    }

    /**
     * Caches the row's subviews, found once at inflation, so that binding does not repeat the
     * lookups.
     */
    class ExamViewHolder {

        final AGAMockExamHeader examHeader;
        final RelativeLayout examFooter;
        final RelativeLayout answerFooter;
        final TextView examFooterTxv;
        final TextView answerFooterTxv;

        public ExamViewHolder(View view) {

            examHeader = (AGAMockExamHeader) view.findViewById(R.id.exam_header);
            examFooter = (RelativeLayout) view.findViewById(R.id.exam_footer);
            answerFooter = (RelativeLayout) view.findViewById(R.id.answer_footer);
            examFooterTxv = (TextView) view.findViewById(R.id.exam_footer_title);
            answerFooterTxv = (TextView) view.findViewById(R.id.answer_footer_title);
        }
    }

    /**
     * Data for one row: the exam plus styling and section fields, of which only exam is read by
     * this adapter.
     */
    public static class AGAMockExamPlusStyle {
        public AGAMockExam exam;
        public AMItemStyle style;
        public String styleName;
        public AMListSection section;
    }
}
