/*
 * Question preview that keeps all the behaviour of AGAQuestionPreviewView and only supplies the v2
 * layout resource from getLayoutResourceId.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evnotra.aao.R;

public class AGAQuestionPreviewV2View extends AGAQuestionPreviewView {
    public AGAQuestionPreviewV2View(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.view_question_preview_v2;
    }
}
