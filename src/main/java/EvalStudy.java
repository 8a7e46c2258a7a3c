/**
 * 学習用の評価関数
 * 盤上の駒・持ち駒・利きの数の先後差に重みを掛けて足す。重みはBonanzaMethodで学習する
 */
public class EvalStudy extends KomaInfo {
	/**
	 * Feature never fills index 0, and its weight stays 0; indexes 1..14 are board pieces, 15..21
	 * are hand pieces in data order, and 22 is the attack count.
	 */
	public static final int FEATURE_NUM=15+7+1;	//盤上の駒(1-14)、持ち駒(7種)、利きの数
	public double[] weight;

	private int[] data = { BannData.FU, BannData.KY, BannData.KE, BannData.GI, BannData.KI, BannData.KA, BannData.HI }; // 歩・香・桂・銀・金・角・飛

	EvalStudy(BannData bann){
		this.bann = bann;
		// 初期値はEvalJの駒の点数
		int[] toku = { 0, 20, 250, 300, 500, 700, 1000, 450, 600, 650, 700, 1000, 1300, 600, 10000 };
		int[] mhyou = { 20, 275, 330, 550, 650, 800, 1100 };
		weight = new double[FEATURE_NUM];
		for (int i = 1; i < 15; i++) weight[i] = toku[i];
		for (int i = 0; i < 7; i++) weight[15 + i] = mhyou[i];
		weight[22] = 1;
	}

	/** 特徴（先手から見た先後差）を求める */
	public int[] Feature() {
		int[] f = new int[FEATURE_NUM];
		for (int i = 1; i < 15; i++) {
			f[i] = bann.getkomanum(0, i) - bann.getkomanum(1, i);
		}
		for (int i = 0; i < 7; i++) {
			f[15 + i] = bann.getmotidata(0, data[i]) - bann.getmotidata(1, data[i]);
		}
		for (int z = 11; z <= 99; z++) {
			// Sums over squares 11..99 that isbangai accepts, the same test MakeAll uses to pick
			// board squares.
			if (bann.isbangai(z)) f[22] += bann.getallkikinum(0, z) - bann.getallkikinum(1, z);
		}
		return f;
	}

	/** 評価関数（先手から見た値） */
	public int Eval(int teban) {
		// teban does not enter the sum; the result is from the first player's side, and the cast
		// truncates toward zero, e.g. f[1]=1 with every other feature 0 gives 20.
		int[] f = Feature();
		double eval = 0;
		for (int i = 0; i < FEATURE_NUM; i++) eval += weight[i] * f[i];
		return (int) eval;
	}

	/** 重みを特徴の差の方向へ動かす */
	public void Learn(int[] good, int[] bad, double rate) {
		// Example: good[1]=1, bad[1]=0 and a rate of 0.1 raise weight[1] by 0.1; a negative rate
		// lowers it instead.
		for (int i = 0; i < FEATURE_NUM; i++) weight[i] += rate * (good[i] - bad[i]);
	}
}
