/*
 * Holds one bookmark row: a numeric id, string fields for tagType, display, data, bcType and date,
 * and four product fields. The bookmark threads read it through its getters when they build
 * send_bookmark.php queries. Setters let callers change any field after construction.
 */
package quavelin.Reader.Bookmark;

public class BookmarkItem {

	private int id;
	private String tagType;
	private String display;
	private String data;
	private String bcType;
	private String date;
	private String product_name;
	private String product_image;
	private String product_price;
	private String product_url;

	@Override
	public String toString() {
		// Joins id, tagType, display, data, bcType and date with " | " and leaves out the four
		// product fields; for example id 3 with tagType "qr" starts as "3 | qr | ". A null field
		// prints as "null".
		return String.valueOf(this.id) + " | " + this.tagType + " | "
				+ this.display + " | " + this.data + " | " + this.bcType
				+ " | " + this.date;
	}

	/**
	 * Callers must follow this parameter order: bcType before date, then name, image, price, url.
	 * It is not the order in which the send URL lists these values.
	 */
	public BookmarkItem(int id, String tagType, String display, String data,
			String bcType, String date, String product_name,
			String product_image, String product_price, String product_url) {
		super();
		this.id = id;
		this.tagType = tagType;
		this.display = display;
		this.data = data;
		this.bcType = bcType;
		this.date = date;
		setProduct_image(product_image);
		setProduct_name(product_name);
		setProduct_price(product_price);
		setProduct_url(product_url);
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getid() {
		return id;
	}

	public void setTagType(String tagType) {
		this.tagType = tagType;
	}

	public String getTagType() {
		return tagType;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getDisplay() {
		return display;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public void setBcType(String bcType) {
		this.bcType = bcType;
	}

	public String getBcType() {
		return bcType;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_image(String product_image) {
		this.product_image = product_image;
	}

	public String getProduct_image() {
		return product_image;
	}

	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}

	public String getProduct_price() {
		return product_price;
	}

	public void setProduct_url(String product_url) {
		this.product_url = product_url;
	}

	public String getProduct_url() {
		return product_url;
	}

}
