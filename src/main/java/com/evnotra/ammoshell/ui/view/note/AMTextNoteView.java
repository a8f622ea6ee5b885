/*
 * Fills a text note cell with the note's text and its date, formatted in English month and AM/PM
 * style.
 */
package com.evnotra.ammoshell.ui.view.note;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMTextNote;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AMTextNoteView extends LinearLayout {

	private DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy, hh:mm a", Locale.US);

	public AMTextNoteView(Context context) {
		super(context);
	}

	public AMTextNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMTextNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Call after the layout is inflated; views are looked up by id on each call, so a recycled
	 * cell simply has its text and date overwritten.
	 */
	public void configureCell(AMTextNote note) {

		// set text
        TextView text = (TextView) findViewById(R.id.main_text_lbl);
        text.setText(note.getNoteText());

        // set date
        TextView date = (TextView) findViewById(R.id.date_lbl);
        date.setText(dateFormat.format(note.getDate()));
	}
}
