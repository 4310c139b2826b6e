/*
 * Holds review items as a lazily created singleton over a static Vector; clean drops the instance,
 * so the next get builds a new one whose constructor replaces the shared vector with an empty one.
 */
package quavelin.Reader.Product.Review;

import java.util.Vector;

public class ReviewList {
	public static Vector<ReviewItem> items;

	private static ReviewList pList;

	public static ReviewList get()
	{
		if(pList==null)
			pList = new ReviewList();
		return pList;
	}

	public void clean()
	{
		pList=null;
	}
	public ReviewList()
	{
		items = new Vector<ReviewItem>();
	}
	// Called By  Activity
	public int count()
	{
		return (items.size());
	}
	public ReviewItem getItem(int Idx) 
	{
		return items.get(Idx);
	}
	//Updated by ReviewActivityHandler
	public int addItem(ReviewItem item)
	{
		items.addElement(item);
		return items.size();
	}
}
