//取り出した指し手
public class Fetch
{
	/**
	 * Single move code, mutable so it can be filled in place.
	 */
	public int te;
}
