public class TumeLog {
	/**
	 * Static and shared; arrays take their size from it at construction.
	 */
	public static int ROOT_MAX = 1024;
	public long[] code;
	public int[] te;
	/**
	 * num is the number of entries filled.
	 */
	public int num;

	public TumeLog(){
		code = new long[ROOT_MAX];
		te = new int[ROOT_MAX];
	}
}
