package stub;

/** Part of the web-service stand-in (see WebService): to be filled by its owner. */
public final class TwitterService {

	void register(WebService ws) {
	}

	void reset() {
	}
}
