/**
 * 指し手管理クラス
 */
public class Sasite {
	/**
	 * Each array holds MAX_TE slots and Add does not check the bound, so callers must keep
	 * distinct moves at or below 593.
	 */
	public static final int MAX_TE = 593;
	public static final int MAX_PRIOR = 10000;

	public int num;	//指し手数
	public int allnum;
	public int[] te;	//指し手
	public int[] priority;
	public int[] flag;
	public double[] prob;
	public int index;
	public int[] overlap;

	/**
	 * コンストラクタ
	 */
	public Sasite()
	{
		te = new int[MAX_TE];
		priority = new int[MAX_TE];
		flag = new int[MAX_TE];
		prob = new double[MAX_TE];

		num = 0;
		allnum = 0;
		index = 1;
	}

	/**
	 * 指し手をある位置から別の位置へ移動する
	 * @param from 移動元
	 * @param to 移動先
	 */
	public void Move(int from,int to){
		te[to] = te[from];
		priority[to] = priority[from];
		prob[to] = prob[from];
		flag[to] = flag[from];
	}

	/**
	 * 指し手を1つ追加する
	 * @param argte 指し手
	 * @param argflag 指し手フラグ
	 * @param argprior 優先順位
	 */
	public void Add(int argte,int argflag,int argprior)
	{
		int i;

		// A move already among the first num entries is merged: adding move 300 with flag 1 and
		// priority 51, then flag 2 and priority 70, leaves one entry with flag 3 and priority 121.
		for(i = 0;i < this.num;i++)
		{
			if(argte == te[i])
			{
				flag[i] |= argflag;
				priority[i] += argprior;
				break;
			}
		}

		// A new entry goes at index allnum while the search covers num entries; both grow together
		// here, and prob starts at -1.
		if(i == this.num)
		{
			te[allnum] = argte;
			flag[allnum] = argflag;
			priority[allnum] = argprior;
			prob[allnum] = -1;
			allnum++;
			num++;
		}

	}

	/**
	 * 指し手を属性値の昇順にソートする
	 */
	public void PrioritySortUp(){
		int h ;
		int nmem = this.allnum;
		int temp_te;
		int temp_priority;
		int temp_flag;
		double temp_prob;
		int j;

		// 間隔hの選定
		for (h = 0; h < nmem; h = 3 * h + 1);

		// 挿入ソート（前進）
		while ((h /= 3) >= 1) {
			for (int i = h; i < nmem; i++) {
				temp_te = this.te[i];
				temp_priority = this.priority[i];
				temp_flag = this.flag[i];
				temp_prob = this.prob[i];
				for (j = i - h; j >= 0 && this.priority[j] > temp_priority; j -= h) {
					this.te[j + h] = this.te[j];
					this.priority[j + h] = this.priority[j];
					this.flag[j + h] = this.flag[j];
					this.prob[j + h] = this.prob[j];

				}
				this.te[j + h] = temp_te;
				this.priority[j + h] = temp_priority;
				this.flag[j + h] = temp_flag;
				this.prob[j + h] = temp_prob;

			}
		}
	}

	/**
	 * 指し手を属性値の降順にソートする
	 */
	public void PrioritySortDown(){
		int h ;
		int nmem = this.allnum;
		int temp_te;
		int temp_priority;
		int temp_flag;
		double temp_prob;
		int j;

		// 間隔hの選定
		for (h = 0; h < nmem; h = 3 * h + 1);

		// 挿入ソート（前進）
		while ((h /= 3) >= 1) {
			for (int i = h; i < nmem; i++) {
				temp_te = this.te[i];
				temp_priority = this.priority[i];
				temp_flag = this.flag[i];
				temp_prob = this.prob[i];
				// Only this comparison differs from PrioritySortUp, so larger priorities move to
				// the front.
				for (j = i - h; j >= 0 && this.priority[j] < temp_priority; j -= h) {
					this.te[j + h] = this.te[j];
					this.priority[j + h] = this.priority[j];
					this.flag[j + h] = this.flag[j];
					this.prob[j + h] = this.prob[j];

				}
				this.te[j + h] = temp_te;
				this.priority[j + h] = temp_priority;
				this.flag[j + h] = temp_flag;
				this.prob[j + h] = temp_prob;

			}
		}
	}

	/**
	 * 指し手をリセットする
	 */
	public void Reset(){
		// Clears every one of the MAX_TE slots and sets index back to 1, as the constructor does.
		num = 0;
		allnum = 0;
		index = 1;
		for(int t = 0;t < MAX_TE;t++){
			this.te[t] = 0;
			this.priority[t] = 0;
			this.flag[t] = 0;
			this.prob[t] = 0;
		}
	}
}
