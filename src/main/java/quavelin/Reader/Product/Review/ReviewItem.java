package quavelin.Reader.Product.Review;

/**
 * One user review of a product: author nick and picture, comment, date and star rating.
 */
public class ReviewItem {

	private final String nick;
	private final String image;
	private final String comment;
	private final String date;
	private final String rating;

	public ReviewItem(String nick, String image, String comment, String date, String rating) {
		this.nick = nick;
		this.image = image;
		this.comment = comment;
		this.date = date;
		this.rating = rating;
	}

	public String getNick() {
		return nick;
	}

	public String getImage() {
		return image;
	}

	public String getComment() {
		return comment;
	}

	public String getDate() {
		return date;
	}

	/** The service sends the rating as an integer string (0 to 5). */
	public int getRating() {
		return Integer.parseInt(rating);
	}

}
