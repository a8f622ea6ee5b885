/*
 * Renders a mixed list of section rows, section headers, question previews and message headers.
 * The layout is chosen per item type and, for questions, by the menu's content type, the
 * question's item type and whether its collection shows set names in cells. getView inflates or
 * reuses a row, attaches a tap handler to question rows, then calls populateViews to bind the
 * matching holder view. Tapping an enabled question opens the paging screen: mock-exam and review
 * modes pass the full question list and the exam attempt with a request code, while other modes
 * pass only non-disabled questions. Tapping a disabled question sends anonymous users to login and
 * shows an alert to everyone else.
 */
package com.evnotra.aao.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestQuestionListEndpoint;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.aao.ui.activity.ChestMockExamsActivity;
import com.evnotra.aao.ui.view.AGAQuestionPreviewMockView;
import com.evnotra.aao.ui.view.AGAQuestionPreviewV2View;
import com.evnotra.aao.ui.view.AGAQuestionPreviewView;
import com.evnotra.ammoshell.model.AMItem;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.view.AMHeaderMessageView;
import com.evnotra.ammoshell.ui.view.AMListSectionView;
import com.evnotra.ammoshell.utils.AMDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.roboguice.shaded.goole.common.base.Predicate;
import org.roboguice.shaded.goole.common.collect.Collections2;

public class ChestQuestionNativeListAdapter extends BaseAdapter {

    /**
     * Mixed row list; the adapter inflates and binds AMListSection, AGAHeaderPlusStyle,
     * AGAQuestionPlusStyle and AGAMessagePlusStyle instances.
     */
    private List<Object> mItems = new ArrayList<Object>();
    /**
     * Full question list; question taps look up positions in it, or in a filtered copy, to give
     * the paging screen its start position.
     */
    private List<ChestQuestion> mQuestions;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Its contentType selects mock, review or plain behavior for both inflation and taps, so it
     * must be non-null before the first getView.
     */
    private AGAMainMenu mMenuItem;
    private HashMap<String, Object> mExamAttempt;
    /**
     * Optional overrides for the disabled-question alert, read from the
     * "QAQuestionNotActivatedAlert" entry of the previous route state; null when that entry is
     * absent.
     */
    private final Map<String, Object> alerts;

    public ChestQuestionNativeListAdapter(Context context, List<Object> items, List<ChestQuestion> questions, AGAMainMenu menuItem, HashMap<String, Object> examAttempt, Map<String, Object> previousRoutesState) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mItems = items;
        mQuestions = questions;
        mMenuItem = menuItem;
        mExamAttempt = examAttempt;
        if (previousRoutesState != null && previousRoutesState.containsKey("QAQuestionNotActivatedAlert")) {
            alerts = (Map) previousRoutesState.get("QAQuestionNotActivatedAlert");

        } else alerts = null;
    }

    /**
     * Replaces the attempt without redrawing; rows pick it up on their next bind, and taps read it
     * when they happen.
     */
    public void setExamAttempts(final HashMap<String, Object> examAttempt) {

        mExamAttempt = examAttempt;
    }

    /**
     * The shouldReload flag lets a caller update items, questions and menu item in turn and then
     * redraw only once.
     */
    public void setItems(List<Object> items, boolean shouldReload) {
        mItems = items;

        if (shouldReload) {
            notifyDataSetChanged();
        }
    }

    public void setQuestionItems(List<ChestQuestion> questions, boolean shouldReload) {
        mQuestions = questions;

        if (shouldReload) {
            notifyDataSetChanged();
        }
    }

    public void setQuestionMenuItem(AGAMainMenu menuItem, boolean shouldReload) {
        mMenuItem = menuItem;

        if (shouldReload) {
            notifyDataSetChanged();
        }
    }

    /**
     * Linear search that returns the row index of the question with the given ID, or -1 for a null
     * list or no match. For example, rows [section, question "q7"] searched for "q7" give 1,
     * because the type check skips section, header and message rows.
     */
    public int getItemPosition(String questionId) {

        if (mItems == null) {
            return -1;
        }

        int length = mItems.size();

        for (int i = 0; i < length; i++) {
            Object item = mItems.get(i);
            if (item instanceof AGAQuestionPlusStyle) {

                // Assumes every question row has a non-null id.
                if (((AGAQuestionPlusStyle) item).question.id.equals(questionId)) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row reports itself as disabled, so the list's own item-click handling is off; question
     * taps arrive only through the listener set on the row view in getView.
     */
    @Override
    public boolean isEnabled(int position) {

        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final Object item = mItems.get(position);

        ViewHolder holder;
        if (convertView == null) {

            view = doInflationForItem(item, parent);
            holder = new ViewHolder(view);

            view.setTag(holder);

        } else {

            view = convertView;
            holder = (ViewHolder) convertView.getTag();

            // A recycled row is re-inflated when its holder lacks the view this item needs.
            // Question rows require both preview views, and message rows are always re-inflated.
            if (
                    (item instanceof AMListSection && holder.sectionView == null) ||
                            (item instanceof AGAHeaderPlusStyle && holder.sectionView == null) ||
                            (item instanceof AGAQuestionPlusStyle && (holder.questionPreviewView == null || holder.questionPreviewV2View == null)) ||
                            (item instanceof AGAMessagePlusStyle)
            ) {

                view = doInflationForItem(item, parent);
                holder = new ViewHolder(view);

                view.setTag(holder);
            }
        }

        if (item instanceof AGAQuestionPlusStyle) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AGAQuestionPlusStyle style = ((AGAQuestionPlusStyle) item);

                    // A missing template is filled once with a default paging-screen URL and
                    // stored on the shared section, so every question in that section reuses it
                    // afterwards.
                    if (style.section.itemTemplate == null) {
                        style.section.itemTemplate = new AMItem();
                        style.section.itemTemplate.screen = "qa-paging-list?_id={item._id}&contentType={item.contentType}&collectionID={item.collectionID}&topics={item.topics|urlencode}&examID={screen.examID}&attemptID={screen.attemptID}&attempted={item.attempted}&productID={screen.productID}&title={item.title|urlencode}";
                    }

                    // Only questions that sit in a "qa-list-section" and are not disabled open the
                    // paging screen; disabled questions go to the login-or-alert branch.
                    if (style.section.type.equals("qa-list-section") && !style.question.disabled) {
                        // Index in the full list found through equals, or -1 when the question is
                        // not in mQuestions.
                        final int index = mQuestions.indexOf(style.question);

                            // Uses contains rather than equals, so any contentType string that
                            // includes the mode name selects that mode; normal mode is checked
                            // before review.
                            if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {

                                AMScreenFactory.getInstance().openScreenUrlWithResult(mContext, style.section.itemTemplate.screen, new HashMap<String, Object>() {
                                    {
                                        put("questions", mQuestions);
                                        put("menu", mMenuItem);
                                        put("position", index);
                                        put("examAttempt", mExamAttempt);
                                        put("mockExamID", mMenuItem.id);
                                    }
                                }, ChestMockExamsActivity.EXAM_RETAKE);

                            } else if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_REVIEW)) {

                                AMScreenFactory.getInstance().openScreenUrlWithResult(mContext, style.section.itemTemplate.screen, new HashMap<String, Object>() {
                                    {
                                        put("questions", mQuestions);
                                        put("menu", mMenuItem);
                                        put("position", index);
                                        put("examAttempt", mExamAttempt);
                                        put("mockExamID", mMenuItem.id);
                                    }
                                }, ChestMockExamsActivity.EXAM_REVIEW);

                            } else {

                                // Plain mode passes only active questions, so the start position
                                // is recomputed in the filtered copy. For example, questions [a, b
                                // disabled, c] with c tapped give [a, c] and position 1, where the
                                // full list would give 2.
                                ArrayList<ChestQuestion> questionsActive = new ArrayList<>(Collections2.filter(new ArrayList<ChestQuestion>(mQuestions), new Predicate<ChestQuestion>() {
                                    @Override
                                    public boolean apply(ChestQuestion input) {
                                        return !input.disabled;
                                    }
                                }));

                                AMScreenFactory.getInstance().openScreenUrl(mContext, style.section.itemTemplate.screen, new HashMap<String, Object>() {
                                    {
                                        put("questions", questionsActive);
                                        put("menu", mMenuItem);
                                        put("position", questionsActive.indexOf(style.question));
                                    }
                                });
                            }

                        } else if (style.question.disabled) {

                            // Anonymous users are sent to the login screen with request code 1111
                            // instead of seeing the alert.
                            if (ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous()) {

                                AMScreenFactory.getInstance().openScreenUrlWithResult(mContext, "login", null, 1111);

                            } else {

                                // Title and message each fall back on their own to a string
                                // resource when the route-state map lacks that key.
                                String title = (alerts != null && alerts.containsKey("title")) ? alerts.get("title").toString() : mContext.getString(R.string.question_not_activated_title);
                                String message = (alerts != null && alerts.containsKey("message")) ? alerts.get("message").toString() : mContext.getString(R.string.question_not_activated_message);

                                AMDialogHelper.getInfoAlertDialog(
                                    mContext,
                                    title,
                                    message,
                                    -1, null, null,
                                    mContext.getString(android.R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                            }
                        }

                    }
                });
            }

        populateViews(holder, position);

        return view;
    }

    /**
     * Chooses the layout for an item. It returns null for unknown item types and an empty view for
     * questions whose itemType is neither "question" nor "content".
     */
    private View doInflationForItem(final Object item, ViewGroup parent) {
        View view = null;
        if (item instanceof AMListSection) {
            view = mLayoutInflater.inflate(R.layout.view_section_container_nativelist_item, parent, false);
        } else if (item instanceof AGAHeaderPlusStyle) {
            view = mLayoutInflater.inflate(R.layout.view_section_container_nativelist_header_item, parent, false);
        } else if (item instanceof AGAQuestionPlusStyle) {

            // Mock-exam mode uses the mock preview layout for every question whatever its
            // itemType. Other modes choose by itemType and the collection's set-name setting, and
            // populateViews must repeat the same choice so that it binds the view that was
            // actually inflated.
            if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
                view = mLayoutInflater.inflate(R.layout.view_question_preview_mock_container_nativelist_item, parent, false);
            } else {
                AGAQuestionPlusStyle style = ((AGAQuestionPlusStyle) item);
                if (style.question.itemType.equals("question")) {
                     if (ChestQuestionListEndpoint.getInstance(mContext).isIncludeSetNameInCells(style.question.collectionID)) {
                         view = mLayoutInflater.inflate(R.layout.view_question_preview_container_nativelist_item, parent, false);
                     } else {
                         view = mLayoutInflater.inflate(R.layout.view_question_preview_v2_container_nativelist_item, parent, false);
                     }
                } else if (style.question.itemType.equals("content")) {

                     view = mLayoutInflater.inflate(R.layout.view_question_preview_container_with_icon_nativelist_item, parent, false);
                } else {
                     view = new View(mContext);
                }

            }

        } else if (item instanceof AGAMessagePlusStyle) {
            view = mLayoutInflater.inflate(R.layout.view_question_message_header_nativelist_item, parent, false);
        }

        return view;
    }

    /**
     * Binds the row through the holder field that the inflated layout supplied; the fields for
     * other layouts are null, so the branch taken here has to match the one in doInflationForItem.
     */
    private void populateViews(ViewHolder holder, int position) {

        Object item = mItems.get(position);

        if (item instanceof AMListSection) {

            AMListSection section = (AMListSection) item;
            holder.sectionView.setItem(section, null);

        }

        if (item instanceof AGAHeaderPlusStyle) {

            AGAHeaderPlusStyle headerPlusStyle = (AGAHeaderPlusStyle) item;
            // Copies the header text onto the section object before binding, which changes the
            // section that this header row refers to.
            headerPlusStyle.section.header = headerPlusStyle.header;
            holder.sectionView.setItem(headerPlusStyle.section, null);

        } else if (item instanceof AGAQuestionPlusStyle) {

            AGAQuestionPlusStyle itemPlusStyle = (AGAQuestionPlusStyle) item;
            if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {

                // Only the mock preview receives the exam attempt along with the question,
                // position and style.
                holder.questionPreviewMockView.setItem(itemPlusStyle.question, itemPlusStyle.position, itemPlusStyle.style, null, mExamAttempt);

            } else {

                if (itemPlusStyle.question.itemType.equals("question")) {
                    if (ChestQuestionListEndpoint.getInstance(mContext).isIncludeSetNameInCells(itemPlusStyle.question.collectionID)) {
                        holder.questionPreviewView.setItem((itemPlusStyle.question), itemPlusStyle.position, itemPlusStyle.style, null);
                    } else {
                        holder.questionPreviewV2View.setItem((itemPlusStyle.question), itemPlusStyle.position, itemPlusStyle.style, null);
                    }
                } else if (itemPlusStyle.question.itemType.equals("content")) {

                    // Content items bind through questionPreviewView, and questions of any other
                    // itemType bind nothing, matching the empty view made for them at inflation.
                    holder.questionPreviewView.setItem((itemPlusStyle.question), itemPlusStyle.position, itemPlusStyle.style, null);
                }
            }
        } else if (item instanceof AGAMessagePlusStyle) {

            AGAMessagePlusStyle headerPlusStyle = (AGAMessagePlusStyle) item;
            holder.headerMessageView.setItem(headerPlusStyle.message, headerPlusStyle.style, headerPlusStyle.section);
        }
    }

    /**
     * Looks up every possible subview once; each layout holds only some of them, so the rest stay
     * null, and getView uses those nulls to decide whether a recycled row fits the item.
     */
    private class ViewHolder {
        final AMListSectionView sectionView;
        final AGAQuestionPreviewView questionPreviewView;
        final AGAQuestionPreviewMockView questionPreviewMockView;
        final AGAQuestionPreviewV2View questionPreviewV2View;
        final AMHeaderMessageView headerMessageView;

        public ViewHolder(View view) {

            sectionView = (AMListSectionView) view.findViewById(R.id.view_section_container_view);
            questionPreviewView = (AGAQuestionPreviewView) view.findViewById(R.id.view_question_preview_item_container_view);
            questionPreviewMockView = (AGAQuestionPreviewMockView) view.findViewById(R.id.view_question_preview_item_mock_container_view);
            questionPreviewV2View = (AGAQuestionPreviewV2View) view.findViewById(R.id.view_question_preview_v2_item_container_view);
            headerMessageView = (AMHeaderMessageView) view.findViewById(R.id.view_question_preview_item_message_container_view);
        }
    }

    /**
     * Question row: position and style go to the preview views, and section supplies the type
     * check and the item template used on taps.
     */
    public static class AGAQuestionPlusStyle {
        public ChestQuestion question;
        public String styleName;
        public AMItemStyle style;
        public AMListSection section;
        public int position;
    }

    /**
     * Header row whose header text is copied into section at bind time.
     */
    public static class AGAHeaderPlusStyle {

        public String header;
        public String styleName;
        public AMItemStyle style;
        public AMListSection section;
    }

    /**
     * Message row whose message map, style and section are handed together to AMHeaderMessageView.
     */
    public static class AGAMessagePlusStyle {

        public HashMap<String, String> message;
        public String styleName;
        public AMItemStyle style;
        public AMListSection section;
    }
}
