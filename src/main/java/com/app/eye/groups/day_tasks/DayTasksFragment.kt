/*
 * Plays one day's task videos as a single muted ExoPlayer playlist, with a four-second countdown
 * before each video. The view model's task list arrives through tasksLD; its observer stores the
 * titles and queues one media item per task, prepared but paused. Each time the player reports
 * non-empty tracks, the listener updates the "n/total" counter, the title and the back/forward
 * buttons, then starts the countdown AnimatorSet. The countdown pauses the video, plays a sound
 * and drains the progress ring, then resumes playback. The player is built in onViewCreated, while
 * the countdown set and its sound player are rebuilt in each onStart and the sound player is
 * released in onStop; reaching the end of the playlist reports the day as completed to the view
 * model.
 */
package com.app.eye.groups.day_tasks

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.BaseFragment
import com.app.eye.logic.SubscriptionManager
import com.app.eye.logic.models.Task
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.storage.FirebaseStorage
import org.json.JSONObject

class DayTasksFragment : BaseFragment(R.layout.day_tasks) {

    /**
     * Built fresh in each onViewCreated and released in onDestroyView.
     */
    lateinit var player: SimpleExoPlayer
    var dayId: Long = -1
    var dayNumber = -1
    /**
     * Titles in playlist order, indexed by player.currentPeriodIndex, so it must match the order
     * setupPlayer adds items in.
     */
    var titles = listOf<String>()
    /**
     * The lazy delegate builds the view model on first access, which happens after onCreate has
     * filled dayId and dayNumber from the arguments.
     */
    val vm: DayTasksViewModel by viewModels {
        DayTasksViewModelFactory(dayId, dayNumber)
    }
    val storageRef = FirebaseStorage.getInstance().reference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the keys newInstance writes; a missing key yields Bundle's default of 0.
        dayId = requireArguments().getLong(DAY_ID_KEY)
        dayNumber = requireArguments().getInt(DAY_NUMBER_KEY)
    }

    /**
     * Both are recreated in onStart, and the sound player is released in onStop.
     */
    lateinit var set: AnimatorSet
    lateinit var countDownMediaPlayer: MediaPlayer

    // Countdown shown before each task video; the video is paused while it runs and resumes when it ends
    private fun createAnimatorSet(
    ): AnimatorSet {
        // ObjectAnimator drives ProgressView through its "progress" setter: 1.0 to 0.8 over 1 s,
        // then 0.8 to 0.0 over 3 s. That is 4 s in total, and the second stage drops about 0.27
        // per second.
        val countdownInPeriodAnimation = ObjectAnimator().apply {
            setFloatValues(
                    1.0f,
                    0.8f
            )
            interpolator = LinearInterpolator()
            target = requireView().findViewById<ProgressView>(R.id.progressPlay)
            propertyName = "progress"
            duration = 1_000
        }

        val countdownAnimation = ObjectAnimator().apply {
            setFloatValues(
                    0.8f,
                    0.0f
            )
            interpolator = LinearInterpolator()
            target = requireView().findViewById<ProgressView>(R.id.progressPlay)
            propertyName = "progress"
            duration = 3_000
        }
        return AnimatorSet().apply {
            // Run in sequence, so the set's listeners see one start before the first stage and one
            // end after the second.
            playSequentially(countdownInPeriodAnimation, countdownAnimation)
            // At the start, the play icon is shown, the video is held paused, and the sound
            // restarts from the beginning. MediaPlayer needs prepare() after stop() before it can
            // start again.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    requireView().findViewById<ImageView>(R.id.playBtn)
                            .setImageResource(R.drawable.ic_play)
                    player.playWhenReady = false
                    countDownMediaPlayer.stop()
                    countDownMediaPlayer.prepare()
                    countDownMediaPlayer.start()
                }

                override fun onAnimationEnd(animator: Animator) {

                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }

            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                // Fires when the countdown completes and also when set.end() is called on a
                // running set. Either way, the video resumes.
                override fun onAnimationEnd(animator: Animator) {
                    requireView().findViewById<ImageView>(R.id.playBtn)
                            .setImageResource(R.drawable.ic_pause)
                    player.play()
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {

                }

            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {

                }

                // Leaves the sound stopped but prepared, ready for the next start.
                override fun onAnimationCancel(animator: Animator) {
                    countDownMediaPlayer.stop()
                    countDownMediaPlayer.prepare()
                }

                override fun onAnimationRepeat(animator: Animator) {

                }
            })
        }
    }

    private lateinit var mAdView: AdView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new player for each view, as onDestroyView releases the one before.
        // Buffers at least 25 s and at most 50 s ahead. Playback starts once 1.5 s is buffered,
        // and resumes after a stall once 2 s is buffered.
        val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        25_000,
                        50_000,
                        1_500,
                        2_000
                )
                .build()
        // PREFER places extension renderers ahead of the platform decoders when both can handle a
        // format.
        val renderersFactory = DefaultRenderersFactory(requireContext()).setExtensionRendererMode(
                DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
        player =
                SimpleExoPlayer.Builder(requireContext(), renderersFactory).setLoadControl(loadControl).build()

        MobileAds.initialize(requireContext()) {}

        // Ads load only when the status is exactly false; a null (unknown) status loads none.
        if (SubscriptionManager.subscriptionStatusLD.value == false) {
            mAdView = requireView().findViewById(R.id.adView)
            val adRequest: AdRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }

        requireView().findViewById<PlayerControlView>(R.id.playerControl).setShowVrButton(false)
        // Video plays muted; the safe call skips this when the audio component is null.
        player.audioComponent?.volume = 0f
        player.addListener(object : Player.Listener {
            override fun onTracksChanged(tracks: Tracks) {
                // Empty track sets are ignored, so the UI and the countdown react only once a
                // media item's tracks are known.
                if (!tracks.isEmpty) {
                    // For example, the third of five items shows "3/5".
                    requireView().findViewById<TextView>(R.id.progress).text =
                            "${player.currentPeriodIndex + 1}/${player.mediaItemCount}"
                    requireView().findViewById<TextView>(R.id.taskTitle).text = titles[player.currentPeriodIndex]
                    setupActive()
                    try {
                        // Any exception thrown by start() is swallowed, and the video stays in
                        // whatever state it was in.
                        set.start()
                    } catch (e: Exception) {

                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                // A network connection failure gets a friendly message. Other errors show their
                // code name.
                if (error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED) {
                    Toast.makeText(
                            requireContext(),
                            getString(R.string.pls_check_internet),
                            Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(requireContext(), error.errorCodeName, Toast.LENGTH_LONG).show()
                }
            }

            // Items play on without pausing between them, so STATE_ENDED is reached after the last
            // item.
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED) {
                    vm.dayCompleted()
                }
            }
        })
        requireView().findViewById<PlayerControlView>(R.id.playerControl)
                .findViewById<CustomTimeBar>(R.id.exo_progress).addListener(object :
                TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) {
            }

            override fun onScrubMove(timeBar: TimeBar, position: Long) {
            }

            // Logs only where a scrub finished, as a position in milliseconds.
            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                Amplitude.getInstance()
                        .logEvent("scrubbed", JSONObject().apply {
                            put("position", position)
                        })
            }
        })
        // tasks.first() throws on an empty list. Each emission appends its items to the same
        // player, so a repeated emission queues the videos again.
        vm.tasksLD.observe(viewLifecycleOwner) { tasks ->
            requireView().findViewById<TextView>(R.id.taskTitle).text = tasks.first().title
            titles = tasks.map { task ->
                task.title
            }
            setupPlayer(tasks)
        }

        view.findViewById<ImageView>(R.id.playBtn).setOnClickListener {
            // Toggles play and pause and swaps the icon to the action the button will take next.
            if (player.isPlaying) {
                player.pause()
                requireView().findViewById<ImageView>(R.id.playBtn)
                        .setImageResource(R.drawable.ic_play)
            } else {
                requireView().findViewById<ImageView>(R.id.playBtn)
                        .setImageResource(R.drawable.ic_pause)
                player.play()
            }
        }

        view.findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            // end() completes a running countdown first, whose end listener resumes playback
            // before the item changes. The new item's tracks then restart the countdown from
            // onTracksChanged.
            set.end()
            player.previous()
            countDownMediaPlayer.stop()
        }
        view.findViewById<ImageView>(R.id.forwardBtn).setOnClickListener {
            set.end()
            player.next()
            countDownMediaPlayer.stop()
        }
    }

    /**
     * On the first item back is disabled; on the last item forward is disabled. With a single item
     * both are disabled.
     */
    private fun setupActive() {
        if (player.currentPeriodIndex + 1 == 1) {
            requireView().findViewById<ImageView>(R.id.backBtn)
                    .setBackground(
                            ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.player_btn_inactive_bg
                            )
                    )
            requireView().findViewById<ImageView>(R.id.backBtn).isEnabled = false
        } else {
            requireView().findViewById<ImageView>(R.id.backBtn)
                    .setBackground(
                            ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.player_btn_bg
                            )
                    )
            requireView().findViewById<ImageView>(R.id.backBtn).isEnabled = true
        }
        if (player.currentPeriodIndex + 1 == player.mediaItemCount) {
            requireView().findViewById<ImageView>(R.id.forwardBtn)
                    .setBackground(
                            ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.player_btn_inactive_bg
                            )
                    )
            requireView().findViewById<ImageView>(R.id.forwardBtn).isEnabled = false
        } else {
            requireView().findViewById<ImageView>(R.id.forwardBtn)
                    .setBackground(
                            ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.player_btn_bg
                            )
                    )
            requireView().findViewById<ImageView>(R.id.forwardBtn).isEnabled = true
        }
    }

    /**
     * Binds both the video surface and the separate control view to the one player.
     */
    private fun setupPlayer(tasks: List<Task>) {
        requireView().findViewById<PlayerView>(R.id.playerView).player = player
        requireView().findViewById<PlayerControlView>(R.id.playerControl).player = player
        tasks.forEach { task ->
            player.addMediaItem(MediaItem.fromUri("http://videos.example/media/eyes/${task.videoName}.mov"))
        }
        // prepare() loads the first item without playing it; playback is left to the countdown's
        // end listener.
        player.playWhenReady = false
        player.setPauseAtEndOfMediaItems(false)
        player.prepare()

    }

    /**
     * Releases both players; an exception from either is printed, and the countdown player's
     * release is skipped if the first call throws.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            player.release()
            countDownMediaPlayer.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        set = createAnimatorSet()
        // MediaPlayer.create returns a player already prepared, so the first start() in the
        // countdown needs no further setup.
        countDownMediaPlayer = MediaPlayer.create(context, R.raw.countdown);
    }

    /**
     * end() fires the countdown's end listener, which calls player.play(). player.pause() must
     * come after it, or the video would keep running while stopped.
     */
    override fun onStop() {
        super.onStop()
        vm.onFragmentStop()
        set.end()
        set.cancel()
        countDownMediaPlayer.stop()
        // Released here and recreated in the next onStart.
        countDownMediaPlayer.release()
        player.pause()
        requireView().findViewById<ImageView>(R.id.playBtn)
                .setImageResource(R.drawable.ic_play)
    }

    companion object {
        private const val DAY_ID_KEY = "day_id"
        private const val DAY_NUMBER_KEY = "day_number"

        /**
         * Passes the day id and number through arguments so onCreate can read them after the
         * fragment is recreated.
         */
        fun newInstance(dayId: Long, dayNumber: Int): DayTasksFragment {
            val args = Bundle().apply {
                putLong(DAY_ID_KEY, dayId)
                putInt(DAY_NUMBER_KEY, dayNumber)
            }
            return DayTasksFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Supplies the tasks string as the screen title for BaseFragment.
     */
    override fun getTitle(): String {
        return getString(R.string.tasks)
    }

    /**
     * Always asks BaseFragment for a back control.
     */
    override fun needBack(): Boolean {
        return true
    }

}
