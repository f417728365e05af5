package in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit history of a TextView: every change of its text is recorded in order. position counts the
 * recorded edits that are applied, so edits before it can be undone and edits after it redone.
 */
public class TextViewUndoRedo {
    private final List<String> history = new ArrayList<>();
    private int position = 0;

    public TextViewUndoRedo(TextView textView) {
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new edit drops the edits that were undone before it.
                history.subList(position, history.size()).clear();
                history.add(s.toString());
                position++;
            }
        });
    }

    public boolean getCanUndo() {
        return position > 0;
    }

    public boolean getCanRedo() {
        return position < history.size();
    }
}
