/*
 * The check boxes are backed by two lists that line up index by index. allLanguages gives the
 * repository names and their order, and shownLanguages gives the labels in the app language. The
 * selected set belongs to the caller and is mutated in place, so the caller sees every tick
 * without any callback. selectAll and deselectAll change that same set and then redraw all rows.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.LanguageUtils;

import java.util.List;
import java.util.Set;

/**
 * One check box per language in the filter dialog. Checking and unchecking edit the given set
 * of selected languages directly.
 */
public class LanguageFilterAdapter extends BaseAdapter {

    private Context context;
    private List<String> allLanguages;
    /**
     * Must have the same size and order as allLanguages, because getView reads both lists at the
     * same position.
     */
    private List<String> shownLanguages;
    /**
     * Never copied, so changes made here are visible through the caller's reference.
     */
    private Set<String> selected;

    public LanguageFilterAdapter(Context context, List<String> allLanguages, Set<String> selected) {
        this.context = context;
        this.allLanguages = allLanguages;
        this.selected = selected;
        // Names are shown in the app's language; the set keeps the repository's names.
        this.shownLanguages = LanguageUtils.ChangeLanguage(allLanguages, DataRepository.getAppLanguage());
    }

    public void selectAll() {
        // Languages already in the set stay there once, since a Set ignores duplicates.
        selected.addAll(allLanguages);
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allLanguages.size();
    }

    @Override
    public Object getItem(int position) {
        return allLanguages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled box keeps its old text, state and listener, so each of them is reset below.
        CheckBox checkBox = convertView == null ? new CheckBox(context) : (CheckBox) convertView;
        final String language = allLanguages.get(position);
        // The old listener is removed before setChecked. Otherwise, setting the state of a
        // recycled box would fire the previous row's listener and add or remove that row's
        // language.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(shownLanguages.get(position));
        // Membership is tested with the repository name, not the shown label.
        checkBox.setChecked(selected.contains(language));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selected.add(language);
                } else {
                    selected.remove(language);
                }
            }
        });
        return checkBox;
    }
}
