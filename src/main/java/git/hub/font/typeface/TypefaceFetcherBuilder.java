package git.hub.font.typeface;

/**
 * Implemented by the activities that share one TypefaceFetcher with their font lists.
 */
public interface TypefaceFetcherBuilder {
    /**
     * One fetcher per activity, so pausing it pauses every list that uses it.
     */
    TypefaceFetcher getImageFetcher();
}
