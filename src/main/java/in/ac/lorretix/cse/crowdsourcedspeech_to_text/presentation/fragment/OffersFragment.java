/*
 * Shows a vertical list of offers in a RecyclerView and asks its OffersAdapter to build the
 * entries as soon as the view is created.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.adapters.OffersAdapter;

public class OffersFragment extends Fragment {

    /**
     * Set in onCreateView and null before then.
     */
    private RecyclerView rvOffers;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers, container, false);

        rvOffers = view.findViewById(R.id.list_offers);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // The constructor already set vertical orientation; this call sets the same value again.
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvOffers.setLayoutManager(mLayoutManager);
        OffersAdapter adapter = new OffersAdapter();
        rvOffers.setAdapter(adapter);
        updateOffers();
        return view;
    }

    /**
     * Must run after onCreateView, because it reads the adapter from rvOffers; before then
     * rvOffers is null and the call throws NullPointerException. The entries are filled through
     * the adapter's setChildViews.
     */
    public void updateOffers(){
        OffersAdapter adapter = (OffersAdapter) rvOffers.getAdapter();
        adapter.setChildViews();
    }
}
