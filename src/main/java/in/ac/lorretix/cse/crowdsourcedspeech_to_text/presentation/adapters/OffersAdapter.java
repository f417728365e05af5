/*
 * The list starts empty. setChildViews runs a blocking Retrofit call on the AsyncTask background
 * thread and returns the body only for a successful response. Any exception or unsuccessful
 * response becomes null, which onPostExecute ignores. Each row is a single TextView inflated from
 * item_offer.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.adapters;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.OfferList;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Offer rows. setChildViews fetches the server's offers off the main thread and shows them;
 * a failed fetch leaves the list as it was.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {

    private List<String> offers = new ArrayList<>();

    public void setChildViews() {
        new AsyncTask<Void, Void, OfferList>() {
            @Override
            protected OfferList doInBackground(Void... voids) {
                try {
                    // execute() blocks until the response arrives, which is why it runs in
                    // doInBackground. On the main thread, Android would reject the network call.
                    Response<OfferList> response = new ApiRepository().getOfferList().execute();
                    if (response.isSuccessful()) {
                        return response.body();
                    }
                } catch (Exception ignored) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(OfferList offerList) {
                if (offerList != null) {
                    // The list is replaced, not merged, on the main thread where RecyclerView
                    // reads it.
                    offers = offerList.getOffers();
                    notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @NonNull
    @Override
    public OfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of item_offer must be a TextView, or this cast throws.
        TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false);
        return new OfferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferViewHolder holder, int position) {
        holder.text.setText(offers.get(position));
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    static class OfferViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        OfferViewHolder(TextView view) {
            super(view);
            // The holder's text is the row view itself.
            text = view;
        }
    }
}
