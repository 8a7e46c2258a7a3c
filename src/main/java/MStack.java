//Susumeruで積みModosuで戻す指し手のスタック
public class MStack
{
	/**
	 * Every array below is indexed by the same stack position, one entry per move pushed; 2048
	 * covers 999 record moves plus the search depth.
	 */
	public static final int MAX=2048;	//棋譜999手＋探索の深さ
	public int[] sasite;
	public int[] teban;
	public int[] koma;		//動かした駒
	public int[] tori;		//取った駒
	public int[] nari;		//成りフラグ
	public long[] hashcodebann;
	public long[] hashcodemoti;

	public MStack(){
		sasite=new int[MAX];
		teban=new int[MAX];
		koma=new int[MAX];
		tori=new int[MAX];
		nari=new int[MAX];
		hashcodebann=new long[MAX];
		hashcodemoti=new long[MAX];
	}
}
