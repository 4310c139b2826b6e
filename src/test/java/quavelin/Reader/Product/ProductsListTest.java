/*
 * Checks that ProductsList.addItem returns the new size and keeps items cheapest first, bestItem
 * being the first.
 */
package quavelin.Reader.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ProductsListTest {

	@Test
	public void keepsCheapestFirstEqualPricesInArrivalOrderUnparsedAsZero() {
		ProductsList.get().clean();
		ProductsList list = ProductsList.get();
		String[] prices = { "5", "8", "7", "8", "n/a" };
		for (int i = 0; i < prices.length; i++) {
			assertEquals(i + 1, list.addItem(new ProductItem("EUR", "", "offer" + i, "", prices[i])));
		}
		// "n/a" counts as zero, so offer4 leads, and the two 8 prices keep offer1 before offer3.
		String[] order = { "offer4", "offer0", "offer2", "offer1", "offer3" };
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], list.getItem(i).getName());
		}
		assertSame(list.getItem(0), list.bestItem);
	}
}
