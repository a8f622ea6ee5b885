/*
 * Lists two kinds of notes, text notes and audio recordings, choosing a layout by the note's class
 * and handing the note to the matching note view. inflateView and populateViews test the class in
 * the same order. A text note therefore gets view_text_note and is configured as an
 * AMTextNoteView, and a recording gets view_audio_note and is configured as an AMAudioNoteView.
 */
package com.evnotra.ammoshell.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMNote;
import com.evnotra.ammoshell.model.AMRecordNote;
import com.evnotra.ammoshell.model.AMTextNote;
import com.evnotra.ammoshell.ui.view.note.AMAudioNoteView;
import com.evnotra.ammoshell.ui.view.note.AMTextNoteView;

import java.util.List;

public class AMNotesAdapter extends AMSimpleListAdapter<AMNote> {

  public AMNotesAdapter(Context context, List<AMNote> noteList) {
    super(context, noteList);
  }


  /**
   * A null view, or a note of neither kind, leaves the row as it is.
   */
  protected void populateViews(View parent, int position, AMNote item) {
    if (parent != null) {
      if (item instanceof AMTextNote) {
        AMTextNote textNote = (AMTextNote) item;
        AMTextNoteView textNoteView = (AMTextNoteView) parent;
        textNoteView.configureCell(textNote);
      } else if (item instanceof AMRecordNote) {
        AMRecordNote recordNote = (AMRecordNote) item;
        AMAudioNoteView audioNoteView = (AMAudioNoteView) parent;
        audioNoteView.configureCell(recordNote);
      }
    }
  }

  @Override
  protected View inflateView(LayoutInflater inflater, ViewGroup parent, AMNote amNote) {
    if (amNote instanceof AMTextNote) {
      return inflater.inflate(R.layout.view_text_note, parent, false);
    } else if (amNote instanceof AMRecordNote) {
      return inflater.inflate(R.layout.view_audio_note, parent, false);
    } else {
      // Any other AMNote subtype gets null instead of a layout.
      return null;
    }
  }
}
