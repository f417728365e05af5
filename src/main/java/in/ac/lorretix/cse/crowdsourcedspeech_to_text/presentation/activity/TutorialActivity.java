package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.adapters.TutorialSwipeAdapter;

/**
 * The tutorial's swipe pages, opened at the page given by the "tutorial_position" extra (the
 * first page without one).
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        ViewPager pager = findViewById(R.id.tutorial_pager);
        pager.setAdapter(new TutorialSwipeAdapter(this));
        pager.setCurrentItem(getIntent().getIntExtra("tutorial_position", 0));
    }
}
