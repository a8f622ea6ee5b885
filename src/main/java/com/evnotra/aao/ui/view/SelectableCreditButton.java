/*
 * A RelativeLayout that inflates one TextView and works as a toggle button, showing its selected
 * state through the TextView's background and text colour. A click changes the state and reports
 * the new value to an optional OnCheckedChangeListener. When the parent is an
 * AGASelectedButtonsGroup, the click first clears every SelectableCreditButton in that group, so
 * the buttons act like a radio group.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.aao.R;

public class SelectableCreditButton extends RelativeLayout {

    private OnCheckedChangeListener changeListener;
    /**
     * The view keeps its own selection flag, which isSelected and setSelected below read and write
     * in place of the View's built-in selected state.
     */
    private boolean selected = false;
    private TextView selectableBtn;

    public SelectableCreditButton(Context context) {
        super(context);
        initView(context);
    }

    public SelectableCreditButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        // The layout is inflated into this view, and selectableBtn is looked up before anything
        // else happens, because setSelected dereferences it.
        View.inflate(context, R.layout.view_selectable_credit_btn, this);
        selectableBtn = (TextView) findViewById(R.id.selectable_btn);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clearing loop also clears this button, so the toggle below always ends
                // selected inside a group: a selected button goes false, then !false gives true.
                // Outside a group the click is a plain on/off toggle.
                if (getParent() instanceof AGASelectedButtonsGroup) {
                    AGASelectedButtonsGroup parent = (AGASelectedButtonsGroup) SelectableCreditButton.this.getParent();
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        if (parent.getChildAt(i) instanceof SelectableCreditButton) {
                            parent.getChildAt(i).setSelected(false);
                        }
                    }
                }
                setSelected(!isSelected());
                if (changeListener != null) {
                    // The listener runs after the new style is applied and receives the state that
                    // now shows.
                    changeListener.onCheckedChanged(SelectableCreditButton.this, isSelected());
                }
            }
        });
    }

    public void setChangeListener(OnCheckedChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // The style is set directly on the inner TextView, white text on the selected background
        // or the normal background with a dark blue text colour, without calling the super method.
        this.selected = selected;
        if (this.selected) {
            selectableBtn.setBackgroundResource(R.drawable.mock_credit_bg_selected);
            selectableBtn.setTextColor(Color.WHITE);
        } else {
            selectableBtn.setBackgroundResource(R.drawable.mock_credit_bg_normal);
            selectableBtn.setTextColor(Color.parseColor("#00416c"));
        }
    }

    public void setText(String text) {
        selectableBtn.setText(text);
    }

    public String getText() {
        return selectableBtn.getText().toString();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SelectableCreditButton buttonView, boolean isChecked);
    }
}
