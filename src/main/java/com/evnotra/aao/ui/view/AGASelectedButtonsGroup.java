/*
 * Groups SelectableCreditButton children into a selector: it marks the first button selected,
 * reports the selected button's id or text, and gives all buttons one change listener. Children of
 * other types are ignored by every loop.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AGASelectedButtonsGroup extends LinearLayout {

    /**
     * Children inflated from XML are added after the constructor, so this call finds none. With no
     * onFinishInflate here, an inflated group gets no default selection from this class.
     */
    public AGASelectedButtonsGroup(Context context) {
        super(context);
        initDefaultState();
    }

    public AGASelectedButtonsGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultState();
    }

    public void initDefaultState() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SelectableCreditButton) {
                getChildAt(i).setSelected(true);
                return;
            }
        }
    }

    /**
     * Returns the first selected button's view id, or 0 when none is selected.
     */
    public int getSelectedId() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SelectableCreditButton && getChildAt(i).isSelected()) {
                return getChildAt(i).getId();
            }
        }

        return 0;
    }

    /**
     * Returns the text of the first selected button. "CME" is returned when no button is selected.
     */
    public String getSelectedName() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SelectableCreditButton && getChildAt(i).isSelected()) {
                return ((SelectableCreditButton) getChildAt(i)).getText();
            }
        }

        return "CME";
    }

    public void setOnChangeListener(SelectableCreditButton.OnCheckedChangeListener listener) {

        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SelectableCreditButton) {
                ((SelectableCreditButton) getChildAt(i)).setChangeListener(listener);
            }
        }
    }
}
