package renderer;

import android.media.MediaPlayer;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Device;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Service;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.types.UDAServiceType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for a DLNA media renderer (a TV) on the local network, put there with Network.join:
 * ConnectionManager gives its protocol info (video/mp4 over HTTP); AVTransport plays the URL it is
 * set with through the host's MediaPlayer (a URL that can't be opened is refused), and answers its
 * transport state and position (H:MM:SS) while it plays, pauses, seeks and stops.
 */
public class MediaRenderer extends Device {
    private MediaPlayer mPlayer;
    private String mUri;
    private String mState = "NO_MEDIA_PRESENT";

    public MediaRenderer(String name) {
        super(name);
        mServices.add(new Service(this, new UDAServiceType("ConnectionManager")));
        mServices.add(new Service(this, new UDAServiceType("AVTransport")));
    }

    public String getUri() {
        return mUri;
    }

    /** NO_MEDIA_PRESENT, STOPPED, PLAYING or PAUSED_PLAYBACK. */
    public String getState() {
        return mState;
    }

    @Override
    public Map<String, String> invoke(Service service, String action, Map<String, String> input) throws Exception {
        Map<String, String> out = new HashMap<>();
        if ("GetProtocolInfo".equals(action)) {
            out.put("Source", "");
            out.put("Sink", "http-get:*:video/mp4:*,http-get:*:audio/mpeg:*");
            return out;
        }
        if (!"SetAVTransportURI".equals(action) && !"GetTransportInfo".equals(action) && mPlayer == null) {
            throw new Exception("701 Transition not available");
        }
        switch (action) {
            case "SetAVTransportURI":
                if (mPlayer != null) {
                    mPlayer.release();
                }
                mPlayer = new MediaPlayer();
                try {
                    mPlayer.setDataSource(input.get("CurrentURI"));
                    mPlayer.prepare();
                } catch (Exception e) {
                    mPlayer.release();
                    mPlayer = null;
                    mState = "NO_MEDIA_PRESENT";
                    throw new Exception("716 Resource not found: " + input.get("CurrentURI"));
                }
                mPlayer.setOnCompletionListener(mp -> mState = "STOPPED");
                mUri = input.get("CurrentURI");
                mState = "STOPPED";
                break;
            case "Play":
                mPlayer.start();
                mState = "PLAYING";
                break;
            case "Pause":
                if (!mPlayer.isPlaying()) {
                    throw new Exception("701 Transition not available");
                }
                mPlayer.pause();
                mState = "PAUSED_PLAYBACK";
                break;
            case "Seek":
                int sec = 0;
                // The Seek action's Unit argument is not read, and Target is always taken as
                // hours, minutes and seconds; UPnP AVTransport's Seek uses Unit to say how Target
                // is written.
                for (String part : input.get("Target").split(":")) {
                    sec = sec * 60 + Integer.parseInt(part);
                }
                mPlayer.seekTo(sec * 1000);
                break;
            case "Stop":
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
                mPlayer.seekTo(0);
                mState = "STOPPED";
                break;
            case "GetTransportInfo":
                // Only CurrentTransportState is answered; UPnP AVTransport's GetTransportInfo also
                // gives CurrentTransportStatus and CurrentSpeed.
                out.put("CurrentTransportState", mState);
                break;
            case "GetPositionInfo":
                // Of the outputs UPnP AVTransport's GetPositionInfo defines, this stub answers
                // only TrackDuration and RelTime.
                out.put("TrackDuration", time(mPlayer.getDuration()));
                out.put("RelTime", time(Math.min(mPlayer.getCurrentPosition(), mPlayer.getDuration())));
                break;
            default:
                return super.invoke(service, action, input);
        }
        return out;
    }

    private static String time(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
