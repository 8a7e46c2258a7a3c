/*****************************************************************************
 *詰みデータクラス
 */

    public class TumeData{
    	/**
    	 * Each per-ply array has TUMEMAX_DEPTH slots, so indexes run from 0 to 47.
    	 */
    	public final static int TUMEMAX_DEPTH = 48;
    	public int[] get_proof;
    	public int[] put_proof;
    	public int[] limit_proof;
    	public int[] te;
    	public int[] route;
    	public HashCode[] h;
    	public int[] tumicount;
    	public int[] depth;
    	public int[] escape_angle;
    	public boolean[] is_extend_force;

    	public TumeData() {
    		get_proof = new int[TUMEMAX_DEPTH];
    		put_proof = new int[TUMEMAX_DEPTH];
    		limit_proof = new int[TUMEMAX_DEPTH];
    		te = new int[TUMEMAX_DEPTH];
    		route = new int[TUMEMAX_DEPTH];
    		tumicount = new int[TUMEMAX_DEPTH];
    		depth = new int[TUMEMAX_DEPTH];
    		is_extend_force = new boolean[TUMEMAX_DEPTH];
    		escape_angle = new int[TUMEMAX_DEPTH];
    		h = new HashCode[TUMEMAX_DEPTH];
    		// Filling h with new HashCode objects means no slot starts out null.
    		for(int i=0;i<TUMEMAX_DEPTH;i++){
    			h[i] = new HashCode();
    		}
    	}

    	/**
    	 * Init leaves every array untouched.
    	 */
    	public void Init(){
    	}
	}
