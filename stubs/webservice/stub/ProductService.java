package stub;

/** Part of the web-service stand-in (see WebService): to be filled by its owner. */
public final class ProductService {

	void register(WebService ws) {
	}

	void reset() {
	}
}
