/*
 * Shows a live event as a video stream plus a real-time feed of posts. onCreateView binds the
 * views, and initiateEvent then fetches the Parse config. When a live event is flagged, setupEvent
 * loads that LiveEvents object by id and stores it as currentEvent, and only then calls setupFeed
 * and setupStream, which both depend on it. setupFeed lists the existing LivePosts for the event
 * and subscribes to live changes, applying them to the chat adapter on the UI thread. onDestroy
 * ends the subscription and clears the keep-screen-on flag that setupFeed sets.
 */
package net.bravazo.technews.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.bravazo.technews.Entities.LiveAuthor;
import net.bravazo.technews.Entities.LivePost;
import net.bravazo.technews.ImageViewerActivity;
import net.bravazo.technews.R;

public class LiveFragment extends Fragment {

    /**
     * Set once the event object is loaded. While it is non-null, initiateEvent skips the config
     * fetch and only hides the progress bar.
     */
    private ParseObject currentEvent;
    private MessagesListAdapter<LivePost> adapter;
    private MessagesList livePostList;
    private YouTubePlayerView stream;
    private LinearLayout overlay;
    private TextView textOverlay;
    private ProgressBar progressBar;
    private MaterialButton btnLiveCheck;
    /**
     * Both this client and parseQuery are assigned together in setupFeed, so onDestroy can use
     * parseQuery whenever the client is non-null.
     */
    private ParseLiveQueryClient parseLiveQueryClient;
    private ParseQuery<ParseObject> parseQuery;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initiateEvent();
    }

    private void initiateEvent() {

        if (currentEvent == null) {
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(ParseConfig config, ParseException e) {
                    progressBar.setVisibility(View.GONE);
                    // "live_event_available" defaults to false. When it is true, the overlay is
                    // hidden right away even though the event query is still pending. A null
                    // "current_event" loads nothing. A failed fetch gives no config and shows the
                    // retry.
                    if (config != null && config.getBoolean("live_event_available", false)) {

                        // setup live event
                        setupEvent(config.getString("current_event", null));

                        overlay.setVisibility(View.GONE);
                    } else {
                        // Show no live event notice
                        if (config != null && config.getString("live_event_notice", null) != null) {
                            textOverlay.setText(config.getString("live_event_notice", null));
                        }
                        overlay.setVisibility(View.VISIBLE);
                        // The retry button runs the whole config fetch again and shows the
                        // progress bar, which the next callback hides.
                        btnLiveCheck.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initiateEvent();
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
        }

    }

    private void setupEvent(String eventId) {

        // A failed lookup is dropped without notice: currentEvent stays null and neither setupFeed
        // nor setupStream runs, while the overlay has already been hidden by initiateEvent.
        if (eventId != null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("LiveEvents");
            query.getInBackground(eventId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        // currentEvent must be assigned before setupFeed runs, because both feed
                        // queries filter LivePosts on it.
                        currentEvent = object;
                        setupFeed();
                        setupStream(object.getString("videoId"), object.getBoolean("isLive"));
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_live, container, false);
        livePostList = rootView.findViewById(R.id.livePostList);
        stream = rootView.findViewById(R.id.livePostStream);
        textOverlay = rootView.findViewById(R.id.live_placeholder_text);
        overlay = rootView.findViewById(R.id.live_placeholder);
        progressBar = rootView.findViewById(R.id.live_placeholder_progress);
        btnLiveCheck = rootView.findViewById(R.id.live_placeholder_check);
        return rootView;
    }

    private LivePost generatePost(ParseObject object){

        // An empty image string is turned into null, so the click handler opens the viewer only
        // for posts that have an image URL.
        String postImage = object.getString("image") != null && !object.getString("image").isEmpty() ? object.getString("image") : null;
        // Every post gets the same fixed author, so the feed shows all posts as coming from one
        // account.
        return new LivePost(object.getObjectId(),object.getString("body"),postImage,new LiveAuthor("techie", "Techie", "https://news-site.example/content/images/2019/03/app-icon.jpg"), object.getCreatedAt());
    }

    private void addHistory(List<ParseObject> objects){
        List<LivePost> history = new ArrayList<>();
        for(ParseObject object : objects){
            history.add(generatePost(object));
        }
        // The whole history is appended in one call, and the second argument asks the adapter to
        // reverse the list order.
        adapter.addToEnd(history,true);
    }

    private void setupStream(final String videoId, boolean isLiveStream) {

        // With a null video id the player is never made visible and no listener is attached.
        if (videoId != null) {

            stream.setVisibility(View.VISIBLE);
            // Registering the view as a lifecycle observer lets the player follow the fragment's
            // lifecycle without being released by hand.
            getLifecycle().addObserver(stream);

            stream.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(YouTubePlayer youTubePlayer) {
                    // cueVideo loads the video at 0 seconds without starting playback. The custom
                    // controller replaces the default UI and switches to the live layout when the
                    // event's isLive flag is set.
                    youTubePlayer.cueVideo(videoId, 0);
                    DefaultPlayerUiController controller = new DefaultPlayerUiController(stream, youTubePlayer);
                    stream.setCustomPlayerUi(controller.getRootView());
                    controller.enableLiveVideoUi(isLiveStream);
                }
            });
        }
    }

    private void setupFeed() {
        livePostList.setVisibility(View.VISIBLE);
        // Glide loading is skipped while the fragment is detached, because Glide.with is given the
        // activity here.
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {

                if(getActivity()!=null) {
                    Glide.with(getActivity()).load(url).centerCrop().placeholder(R.drawable.loading_background).into(imageView);
                }
            }
        };

        adapter = new MessagesListAdapter<LivePost>("Techie", imageLoader);
        livePostList.setAdapter(adapter);

        adapter.setOnMessageClickListener(new MessagesListAdapter.OnMessageClickListener<LivePost>() {
            @Override
            public void onMessageClick(LivePost message) {

                if(message!=null && message.getImageUrl()!=null)
                {
                    startActivity(new Intent(getActivity(), ImageViewerActivity.class).putExtra("uri",message.getImageUrl()));
                }
            }
        });

        // The subscription, the history query and the screen flag are set up only while the
        // fragment is attached; otherwise the adapter exists but stays empty.
        if (getActivity() != null) {

            parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient();
            parseQuery = ParseQuery.getQuery("LivePosts");
            parseQuery.whereEqualTo("event",currentEvent);
            SubscriptionHandling<ParseObject> subscriptionHandling = parseLiveQueryClient.subscribe(parseQuery);

            subscriptionHandling.handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
                @Override
                public void onEvents(ParseQuery<ParseObject> query, SubscriptionHandling.Event event, final ParseObject object) {

                    // Each change is posted to the UI thread before it touches the adapter. CREATE
                    // puts the new post at the top, UPDATE replaces the post with the same id,
                    // DELETE removes it by id, and other event types are ignored.
                    if (event.equals(SubscriptionHandling.Event.CREATE)) {

                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addToStart(generatePost(object),true);
                                }
                            });
                        }

                    } else if (event.equals(SubscriptionHandling.Event.UPDATE)) {
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.update(generatePost(object));
                                }
                            });
                        }
                    } else if (event.equals(SubscriptionHandling.Event.DELETE)) {
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.deleteById(object.getObjectId());
                                }
                            });
                        }
                    }
                }
            });
            // The history is fetched after the subscription is opened. A failed fetch only leaves
            // the earlier posts out, while new live posts still arrive.
            ParseQuery<ParseObject> historyQuery = ParseQuery.getQuery("LivePosts");
            historyQuery.whereEqualTo("event",currentEvent);
            historyQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if(e==null) {
                        addHistory(objects);
                    }
                }
            });

            // Keeps the screen on while the live feed is showing, until onDestroy clears the flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onDestroy() {
        // unsubscribe runs only if setupFeed reached the subscription, and the flag is cleared
        // only while the fragment is still attached to an activity.
        if (parseLiveQueryClient != null) {
            parseLiveQueryClient.unsubscribe(parseQuery);
        }
        if(getActivity()!=null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
    }
}
