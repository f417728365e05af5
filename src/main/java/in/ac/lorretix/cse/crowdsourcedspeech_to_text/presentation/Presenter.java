package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of every presenter. It holds the view it drives and whether that view is in the
 * foreground. finalizeView only marks the view as gone, so calling it twice is harmless.
 */
public abstract class Presenter<V extends Presenter.View> {

    public interface View {
    }

    private V view;
    protected final AtomicBoolean isForeground = new AtomicBoolean(false);

    public void setView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public void start() {
        isForeground.set(true);
    }

    public void onResume() {
        isForeground.set(true);
    }

    public void onPause() {
        isForeground.set(false);
    }

    public void finalizeView() {
        isForeground.set(false);
    }
}
