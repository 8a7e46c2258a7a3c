//探索の深さごとの最善手と経路
public class BestData
{
	/**
	 * Each per-depth array below has this many slots, so a depth index runs from 0 to 15.
	 */
	public static final int MAX_DEPTH=16;
	public int[] te;
	public int[] flag;
	public int[] koma;
	public int[] tori;
	public int[] eval;
	public int[] depth;
	public int[] tumi;
	public int[] makeperm;
	public int[] get_proof;
	public int[] put_proof;
	public int[] tumicount;
	public int[] enabnum;	//添字は(depth+1)*2+pos
	public int alpha;
	public int beta;
	public int maxdepth;
	public int threshold;

	public BestData(){
		te=new int[MAX_DEPTH];
		flag=new int[MAX_DEPTH];
		koma=new int[MAX_DEPTH];
		tori=new int[MAX_DEPTH];
		eval=new int[MAX_DEPTH];
		depth=new int[MAX_DEPTH];
		tumi=new int[MAX_DEPTH];
		makeperm=new int[MAX_DEPTH];
		get_proof=new int[MAX_DEPTH];
		put_proof=new int[MAX_DEPTH];
		tumicount=new int[MAX_DEPTH];
		// Twice MAX_DEPTH slots: with the (depth+1)*2+pos indexing, an entry fits only while
		// depth+1 is below MAX_DEPTH and pos is 0 or 1.
		enabnum=new int[MAX_DEPTH*2];
	}

	/**
	 * Zeroes every per-depth array and enabnum, but leaves alpha, beta, maxdepth and threshold as
	 * they were, so callers must set those themselves.
	 */
	public void Reset(){
		for (int i=0;i<MAX_DEPTH;i++){
			te[i]=0;flag[i]=0;koma[i]=0;tori[i]=0;eval[i]=0;depth[i]=0;
			tumi[i]=0;makeperm[i]=0;get_proof[i]=0;put_proof[i]=0;tumicount[i]=0;
		}
		for (int i=0;i<enabnum.length;i++){enabnum[i]=0;}
	}
}
