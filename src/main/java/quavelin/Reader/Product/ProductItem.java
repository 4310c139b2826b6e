package quavelin.Reader.Product;

/**
 * One offer found by a price parser: shop's product name, image, page URL, price and currency.
 */
public class ProductItem {

	private final String currency;
	private final String image;
	private final String name;
	private final String url;
	private final String price;

	public ProductItem(String currency, String image, String name, String url, String price) {
		this.currency = currency;
		this.image = image;
		this.name = name;
		this.url = url;
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getPrice() {
		return price;
	}

}
