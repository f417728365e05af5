/*
 * Builds the three pages of a swipeable tutorial for a ViewPager. Each page inflates the same
 * layout and, based on its position, fills in a title and scrollable instruction text, then shows
 * either an intro video or a still image. The instruction strings are read from resources once in
 * the constructor, and instantiateItem looks them up by page position, so the page count, the list
 * and the switch cases must all agree on three. Pages are added to the container when created and
 * removed when destroyed, and the page view itself serves as the pager's key object.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;

import java.util.ArrayList;
import java.util.List;

public class TutorialSwipeAdapter extends PagerAdapter {

    private Context context;
    /**
     * Instruction texts in page order; entry i is shown on page i.
     */
    List<String> instructions = new ArrayList<>();

    public TutorialSwipeAdapter(Context context) {
        this.context = context;
        // Must run before any page is built, because instantiateItem reads this list by index.
        addInstructions();
    }

    private void addInstructions() {
        instructions.add(context.getString(R.string.Instructions_part1));
        instructions.add(context.getString(R.string.Instructions_part2));
        instructions.add(context.getString(R.string.Instructions_part3));
    }


    @Override
    public int getCount() {
        // Fixed at three to match the three switch cases and the three loaded instructions. A
        // larger count would produce pages whose title, text and media stay unset, since the
        // switch has no case or default for them.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = layoutInflater.inflate(R.layout.layout_swipe_tutorial,container,false);

        final TextView title = view.findViewById(R.id.tutorial_title);
        final TextView subTitle = view.findViewById(R.id.tutorial_sub_title);
        subTitle.setTextColor(ColorStateList.valueOf(Color.DKGRAY));
        // Lets long instruction text scroll inside its own view instead of being cut off.
        subTitle.setMovementMethod(new ScrollingMovementMethod());
        final ImageView image = view.findViewById(R.id.tutorial_image);
        final ImageView play_btn = view.findViewById(R.id.tutorial_play);
        final VideoView videoView = view.findViewById(R.id.tutorial_video);

        switch (position){
            case 0:
                title.setText(R.string.tasks);
                subTitle.setText(instructions.get(0));
                // raw resource id of the introduction video
                String path = "android.resource://" + context.getPackageName() + "/" + R.raw.intro_video;
                videoView.setVideoURI(Uri.parse(path));
                // Keeps the play button drawn above the video so it stays visible and can be
                // tapped.
                play_btn.bringToFront();
                videoView.setVisibility(View.VISIBLE);
                play_btn.setVisibility(View.VISIBLE);
                break;
            case 1:
                title.setText(R.string.speak_task);
                subTitle.setText(instructions.get(1));
                image.setImageResource(R.drawable.image_speaktask);
                image.setVisibility(View.VISIBLE);
                break;
            case 2:
                title.setText(R.string.verify_task);
                subTitle.setText(instructions.get(2));
                image.setImageResource(R.drawable.verifytask);
                image.setVisibility(View.VISIBLE);
                break;
        }

        // Only page 0 makes the video visible, so the touch and completion listeners are attached
        // only on that page.
        if(videoView!=null && videoView.getVisibility()==View.VISIBLE){
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Every press restarts the video from the beginning and hides the play button.
                    // Returning false leaves the touch unconsumed for other handlers.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        videoView.seekTo(0);
                        videoView.start();
                        play_btn.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Gives the button a translucent background (alpha 120 of 255) and a replay
                    // icon, but then hides it and restarts from the start, so once played the
                    // video keeps looping.
                    play_btn.setBackgroundResource(R.drawable.shadow_button);
                    play_btn.getBackground().setAlpha(120);
                    play_btn.setImageResource(R.mipmap.ic_replay_white_48dp);
                    play_btn.setVisibility(View.GONE);
                    mediaPlayer.seekTo(0);
                    if(!mediaPlayer.isPlaying()){
                        mediaPlayer.start();
                    }

                }
            });
        }



        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the inflated layout's root to be a RelativeLayout; any other root type
        // throws ClassCastException here.
        container.removeView((RelativeLayout) object);
    }
}
