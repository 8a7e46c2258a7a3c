/**
 * Scores a shogi position held in bann as one integer. It adds up material on the board and in
 * hand for both sides, the positional points that the pawn, rook, silver and gold routines collect
 * in jin, and a capture term from GetAtariPoint. EvalFU has to run before EvalGI, EvalKI and
 * EvalHI, because it fills farray1 and farray2 with the rank of each side's pawn per file, and
 * those routines read them. The result is side 0's total minus side 1's, with the capture value
 * signed by teban.
 */
public class EvalJ extends KomaInfo{

	public static final int INFINITY = 1000000;
	public static final int NEARLYINFINITY = 900000;

	/**
	 * jin[0] collects side 0's positional points and jin[1] side 1's; Eval zeroes both before the
	 * routines add to them.
	 */
	private int[] jin = new int[2];
	/**
	 * Indexed by file, holding the rank of side 0's pawn on that file as last written by EvalFU;
	 * farray2 does the same for side 1.
	 */
	private int[] farray1;
	private int[] farray2;
	
	// コンストラクタ
	EvalJ(BannData bann){
		// toku is read by piece code over the range BannData.FU to BannData.OU in Eval's first
		// loop, so it needs an entry at each such index.
		toku = new int[] { 0, 20, 250, 300, 500, 700, 1000, 450, 600, 650, 700, 1000, 1300, 600, 10000 };
		exchange = new int[] { 0, 39, 524, 629, 1049, 1499, 2099, 474, 874, 979, 1249, 1799, 2399, 1214, 10000 };
		// Side 0 indexes this with 9 minus the rank and side 1 with the rank minus 1, so a silver
		// on its own back rank reads -2 and one on side 0's rank 5 reads point[4] = 7.
		point = new int[] { -2, 0, 2, 4, 7, 10, 8, 8, 8 };

		this.bann = bann;

		farray1 = new int[10]; // 筋の最前列の番目
		farray2 = new int[10];
	}
	
	// 各要素と点数の対応章
	private int[] data = { BannData.FU, BannData.KY, BannData.KE, BannData.GI, BannData.KI, BannData.KA, BannData.HI }; // 歩・香・桂・銀・金・角・飛に対応
	/**
	 * Parallel to data: the same index gives the in-hand value of that piece, e.g. data[3] is GI
	 * and a silver in hand counts 550.
	 */
	private int[] mhyou = { 20, 275, 330, 550, 650, 800, 1100 }; // 持駒

	private int[] toku; // 盤上の駒の点数
	public int[] exchange;	// 取ったときの点数
	private int[] point; // 銀の段ごとの得点

	// 評価関数
	public int Eval(int teban) {
		// mhyou 持ち駒の点数 toku 盤上の駒の点数
		int eval = 0, eval2 = 0, torivalue;

		jin[0] = 0; // 駒の配置による加点(自分と相手)
		jin[1] = 0;

		// Material is count times value per piece code, summed separately for each side.
		for (int i = BannData.FU; i <= BannData.OU; i++) {
			eval += bann.getkomanum(0,i) * toku[i];
			eval2 += bann.getkomanum(1, i) * toku[i];
		}

		// 7 is the shared length of data and mhyou.
		for (int i = 0; i < 7; i++) {
			eval += bann.getmotidata(0, data[i]) * mhyou[i];
			eval2 += bann.getmotidata(1, data[i]) * mhyou[i];
		}

		// Order matters: EvalFU writes farray1 and farray2 before the later routines read them.
		EvalFU(); // 歩の評価
		EvalHI(); // 飛車の評価
		EvalGI(); // 銀の評価
		EvalKI(); // 金の評価

		// Called with the opponent's side, -teban, and the exchange table.
		torivalue = GetAtariPoint(-teban, exchange); // 取れる点数
		
		// Example: eval 5000, jin[0] 20, eval2 4800, jin[1] 10, torivalue 100, teban -1 gives 5020
		// - 4810 - 100 = 110.
		return (eval + jin[0]) - (eval2 + jin[1]) + torivalue * teban;
	}

	// 歩の評価
	private void EvalFU() {
		int ou, i, p;

		// ------------------------------ 自軍-----------------------------------------
		ou = bann.getkomap(0,BannData.OU, 0); // 自玉の位置
		for (i = 0; i < bann.getkomanum(0,BannData.FU); i++) {
			p = bann.getkomap(0,BannData.FU, i);
			farray1[bann.getbannx(p)] = bann.getbanny(p);
			if (bann.getbannx(Math.abs(ou - p)) <= 1) { // 玉の近く
				jin[0] += 2;
				if (bann.getallkikinum(0,p) == 0) // 守られていない場合
					jin[0] -= 6;
			}
			// Side 0's pawn on rank 8 costs 5 and on rank 9 costs 10.
			if (bann.getbanny(p) >= 8)
				jin[0] -= 5 * (bann.getbanny(p) - 7);
		}

		// ------------------------------- 敵軍
		// ---------------------------------------------
		ou = bann.getkomap(1,BannData.OU, 0); // 敵玉の位置
		for (i = 0; i < bann.getkomanum(1,BannData.FU); i++) {
			p = bann.getkomap(1,BannData.FU, i);
			farray2[bann.getbannx(p)] = bann.getbanny(p);
			if (bann.getbannx(Math.abs(ou - p)) <= 1) { // 玉の近く
				jin[1] += 2;
				if (bann.getallkikinum(1,p) == 0) // 守られていない場合
					jin[1] -= 6;
			}
			// Mirror of side 0: rank 2 costs 5, rank 1 costs 10.
			if (bann.getbanny(p) <= 2)
				jin[1] -= 5 * (3 - bann.getbanny(p));
		}
		
		return;
	}

	// 桂馬の評価（使っていない）
	@SuppressWarnings("unused")
	private void EvalKE() {
		for (int i = 0; i < bann.getkomanum(0,BannData.KE); i++) {
			int p = bann.getkomap(0,BannData.KE, i);
			if (bann.getbannx(p) == 1 || bann.getbannx(p) == 9) { // 端にいる
																	// 場合
				jin[0] -= 5;
			}
			if ((bann.getbann(p - 1) == 0 && bann.getallkikinum(1,p - 1) != 0)) // 打たれると困る場合
				jin[0] -= 5;
			if (bann.getbann(p - 1) == -BannData.GI)
				jin[0] += 3;
		}

		return;
	}

	// 金の評価
	private void EvalKI() {
		int i, p, ou;
		// flag lets only the first gold two files from the king earn the +5; golds within one file
		// always earn it.
		boolean flag = false;

		// ------------------------------ 自軍-----------------------------------------

		ou = bann.getkomap(0,BannData.OU, 0);
		for (i = 0; i < bann.getkomanum(0,BannData.KI); i++) {
			p = bann.getkomap(0,BannData.KI, i);
			if (Math.abs(bann.getbannx(ou) - bann.getbannx(p)) <= 2 && Math.abs(bann.getbanny(ou) - bann.getbanny(p)) <= 1) {
				if (Math.abs(bann.getbannx(ou) - bann.getbannx(p)) != 2 || flag == false) {
					jin[0] += 5;
				}
				if (Math.abs(bann.getbannx(ou) - bann.getbannx(p)) == 2)
					flag = true;
			}
			if (bann.getbanny(p) <= 6)
				jin[0] -= 3;
			// Costs 10 when the gold's rank number is below that of the pawn on its file, or when
			// isnihu is false for that file.
			if (bann.getbanny(p) < farray1[bann.getbannx(p)] || !bann.isnihu(0,bann.getbannx(p)))
				jin[0] -= 10;
		}

		// ------------------------------ 敵軍 -----------------------------------------

		flag = false;
		ou = bann.getkomap(1,BannData.OU, 0);
		for (i = 0; i < bann.getkomanum(1,BannData.KI); i++) {
			p = bann.getkomap(1,BannData.KI, i);
			if (Math.abs(bann.getbannx(ou) - bann.getbannx(p)) <= 2 && Math.abs(bann.getbanny(ou) - bann.getbanny(p)) <= 1) {
				if (Math.abs(bann.getbannx(ou) - bann.getbannx(p)) != 2 || flag == false)
					jin[1] += 5;

				if (Math.abs(bann.getbannx(ou) - bann.getbannx(p)) == 2)
					flag = true;
			}
			if (bann.getbanny(p) >= 4)
				jin[1] -= 3;
			if (bann.getbanny(p) > farray2[bann.getbannx(p)] || !bann.isnihu(1,bann.getbannx(p)))
				jin[1] -= 10;
		}
	}

	// 銀の評価
	private void EvalGI() {
		int i, p;
		// NearGI returns an index into the silver list or -1; with -1 no silver gets the 15-point
		// bonus.
		int n = NearGI(0); // 攻めの対象となる銀の番号

		// ------------------------------ 自軍-----------------------------------------
		for (i = 0; i < bann.getkomanum(0,BannData.GI); i++) {
			p = bann.getkomap(0,BannData.GI, i);
			if (i == n) { // 攻めることが可能な銀
				jin[0] += 15;
			} else if (bann.getbanny(p) > farray1[bann.getbannx(p)]
					|| bann.isnihu(0,bann.getbannx(p)) == false || bann.getbann(p - 10) == BannData.FU || bann.getbann(p + 10) == BannData.FU) {
				// Example: a side 0 silver on rank 6 reads point[3] = 4.
				jin[0] += point[9 - bann.getbanny(p)];
			}
		}

		// ------------------------------ 敵軍
		// ---------------------------------------------

		n = NearGI(1);
		for (i = 0; i < bann.getkomanum(1,BannData.GI); i++) {
			p = bann.getkomap(1,BannData.GI, i);
			if (i == n) // 攻めの対象になる銀
				jin[1] += 15;
			else if (bann.getbanny(p) < farray2[bann.getbannx(p)]
					|| bann.isnihu(1,bann.getbannx(p)) == false || bann.getbann(p - 10) == -BannData.FU || bann.getbann(p + 10) == -BannData.FU)
				jin[1] += point[bann.getbanny(p) - 1];
		}

		return;
	}

	// 飛車の評価
	private void EvalHI() {
		int i, j, p;

		// ------------------------------ 自軍-----------------------------------------
		for (i = 0; i < bann.getkomanum(0,BannData.HI); i++) {
			p = bann.getkomap(0,BannData.HI, i);

			// +10 only when the rook stands on file 2 and isnihu is false for that file.
			if (bann.isnihu(0,bann.getbannx(p)) == false && bann.getbannx(p) == 2) {
				jin[0] += 10;
			}

			// j covers the rook's own file and both neighbours, since each file is 10 square
			// numbers apart.
			for (j = -1; j <= 1; j++) {
				if (bann.isnihu(0,bann.getbannx(p) + j) == false && bann.isbangai(p + 10 * j)) { // 歩のない筋の場合
					jin[0] += 4;
				}
			}
			if (bann.getbann(p + 1) == BannData.KY)
				jin[0] -= 2;
			if (bann.getbanny(p) < farray1[bann.getbannx(p)]
					&& bann.isnihu(0,bann.getbannx(p)))
				jin[0] -= 2;
		}

		// ------------------------------ 敵軍 -----------------------------------------
		for (i = 0; i < bann.getkomanum(1,BannData.HI); i++) {
			p = bann.getkomap(1,BannData.HI, i);
			if (bann.isnihu(1,bann.getbannx(p)) == false)
				jin[0] -= 20;
		}

		return;
	}

	// 攻めることのできる銀の判定
	private int NearGI(int pos) {
		int hi, ou, dis1, dis2;

		ou = bann.getkomap(pos,BannData.OU, 0); // 玉の位置
		hi = bann.getkomap(pos,BannData.HI, 0); // 飛車の位置
		dis1 = Math.abs(bann.getbannx(hi)
				- bann.getbannx(bann.getkomap(pos,BannData.GI, 0)));
		dis2 = Math.abs(bann.getbannx(hi)
				- bann.getbannx(bann.getkomap(pos,BannData.GI, 1)));

		// With one silver, index 0 is returned only if it is within 2 files and 2 ranks of the
		// king, otherwise -1.
		if (bann.getkomanum(pos,BannData.GI) == 1) {
			if (Math.abs(bann.getbannx(ou) - bann.getbannx(bann.getkomap(pos,BannData.GI, 0))) <= 2
					&& Math.abs(bann.getbanny(ou) - bann.getbanny(bann.getkomap(pos,BannData.GI, 0))) <= 2) {
				return 0;
			}
			return -1;
		}

		// With two or more silvers, 0 or 1 is picked by comparing dis1 and dis2, the rook's file
		// distances to the silvers getkomap(pos, 4, 0) and getkomap(pos, 4, 1).
		if (dis1 <= dis2)
			return 0;

		// Example: rook on file 2 and silvers on files 7 and 3 give dis1 = 5 and dis2 = 1, so 1 is
		// returned.
		return 1;
	}

}
