/*
 * Maps a GenerationType to a progress word or a label, and maps an int response code to one of the
 * shared ApiError instances. progressText and typeLabel only forward to progressDescription and
 * typeName.
 */
package app.generation;

import kotlin.NoWhenBranchMatchedException;
import logging.Logger;

public abstract class GenerationUtils {

    public static final String progressText(GenerationType type) {
        return progressDescription(type);
    }

    public static final String typeLabel(GenerationType type) {
        return typeName(type);
    }

    public static final String progressDescription(GenerationType type) {
        String str;
        // Switching on a null type throws NullPointerException. The default branch runs only for a
        // GenerationType constant not listed here.
        switch (type) {
            case REMIX:
                str = "Remixing";
                break;
            case WALLPAPER:
                str = "Generating";
                break;
            case UPSCALE:
                str = "Upscaling";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return str;
    }

    /**
     * Returns the matching singleton for 0, 200, 209 or 997. Any other code is logged and yields
     * UnknownError.instance, so 404 logs Unknown response code: 404 and returns UnknownError.
     */
    public static final ApiError responseFromCode(int code) {
        if (code == 0) {
            return NoRequestsRemaining.instance;
        }

        ApiError res;
        if (code == 200) {
            res = RequestCreated.instance;
            return res;
        } else if (code == 209) {
            res = RequestFailed.instance;
            return res;
        } else if (code == 997) {
            res = UnverifiedSparks.instance;
            return res;
        } else {
            Logger.log("Unknown response code: " + code);
            res = UnknownError.instance;
            return res;
        }
    }

    public static final String typeName(GenerationType type) {
        String str;
        switch (type) {
            case REMIX:
                str = "Remix";
                break;
            case WALLPAPER:
                str = "Generation";
                break;
            case UPSCALE:
                str = "Upscale";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return str;
    }
}
