package unnamed;

import ee.cylefen.celaje.R;

import java.util.Arrays;
import java.util.List;

/**
 * The major yearly meteor showers, in order of peak date. Ties in the planets screen go to the
 * earlier entry, so the order matters.
 */
public abstract class MeteorShowers {
    /**
     * Sorted by month and day, so a new shower goes in at its peak date. The list has a fixed
     * size: set works, but add and remove throw.
     */
    public static final List<MeteorShower> SHOWERS = Arrays.asList(
            new MeteorShower(R.string.meteor_quadrantids, 1, 3, 1, 110, "Bo\u00f6tes"),
            new MeteorShower(R.string.meteor_lyrids, 4, 22, 2, 18, "Lyra"),
            new MeteorShower(R.string.meteor_eta_aquariids, 5, 6, 2, 50, "Aquarius"),
            new MeteorShower(R.string.meteor_delta_aquariids, 7, 30, 2, 25, "Aquarius"),
            new MeteorShower(R.string.meteor_perseids, 8, 12, 2, 100, "Perseus"),
            new MeteorShower(R.string.meteor_orionids, 10, 21, 2, 20, "Orion"),
            new MeteorShower(R.string.meteor_leonids, 11, 17, 2, 15, "Leo"),
            new MeteorShower(R.string.meteor_geminids, 12, 14, 2, 150, "Gemini"),
            new MeteorShower(R.string.meteor_ursids, 12, 22, 1, 10, "Ursa Minor"));
}
