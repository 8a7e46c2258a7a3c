//
// 盤面のデータ
//
public class BannData {
	/**
	 * Piece codes: positive for the first player (teban 1) and negated for the second. Promotion
	 * adds 6, so FU 1 becomes TO 7 and HI 6 becomes RY 12. These codes index addflag, angle, bit
	 * and the komain lists.
	 */
	public static final int FU =  1;	// 歩

	public static final int KY =  2;	// 香
	public static final int KE =  3;	// 桂
	public static final int GI =  4;	// 銀
	public static final int KA =  5;	// 角
	public static final int HI =  6;	// 飛
	public static final int TO =  7;	// と
	public static final int NY =  8;	// なり香  
	public static final int NK =  9;	// なり桂 
	public static final int NG = 10;	// なり銀 
	public static final int UM = 11;	// 馬
	public static final int RY = 12;	// 龍
	public static final int KI = 13;	// 金
	public static final int OU = 14;	// 王

	/**
	 * Offsets on the square index x*10+y. A y step is ±1 and a file step is ±10, so UE (-1) lowers
	 * y toward the first player's far side. The knight jumps combine two y steps with one file
	 * step, e.g. TOBI_MIGI -12 = -10 - 2.
	 */
	public static final int UE       = -1; // 盤の真上移動
	public static final int SITA     =  1; // 盤の真下移動
	public static final int MIGI_UE  =-11; // 右上移動
	public static final int HIDARI_UE=  9; // 左上移動
	public static final int HIDARI   = 10; // 左移動
	public static final int MIGI     =-10; // 右移動
	public static final int MIGI_SITA= -9; // 右下移動
	public static final int HIDARI_SITA= 11;//左下移動
	public static final int TOBI_HIDARI= 8; // 桂馬飛び左
	public static final int TOBI_MIGI= -12; // 桂馬飛び右

	/**
	 * Added to a source square in kikiplace2 to tag an indirect attack through a friendly piece.
	 * Square indexes stay below 128, so any entry above KANSETU is indirect, and RKANSETSU strips
	 * the tag.
	 */
	public static int KANSETU = 10000;

	/**
	 * Handicap codes for BannSyoki. A positive value removes the first player's pieces and its
	 * negation removes the second player's. Since the tests use >=, each level from OTI_TWO up
	 * also applies every removal of the lower levels.
	 */
	public static int HIRATE=0;
	public static int OTI_KA=1;
	public static int OTI_HI=2;
	public static int OTI_TWO=3;
	public static int OTI_FOUR=4;
	public static int OTI_SIX=5;
	public static int OTI_EIGHT=6;
	public static int OTI_TEN=7;

	//
	// 盤データが保持するデータ
	//
	public int bann[];// 盤面の駒
	/**
	 * Indexes 0..10, 100..127 and every index ending in 0 stay false, so a step off any edge lands
	 * on a false entry.
	 */
	public boolean bangai[]; // 盤内か盤外か trueだと盤内−＞存在しない場所はfalseを入れておく
	/**
	 * kikinum[pos][z] counts one-step attack entries of side pos on square z; their source squares
	 * sit in kikiplace[pos][z][0..count-1], with 8 slots.
	 */
	public int kikinum[][]; // 短い利きの数
	/**
	 * Counts ray entries, including indirect ones tagged with KANSETU; their sources sit in
	 * kikiplace2.
	 */
	public int kikinum2[][];// 長い利きの数
	public int kikiplace[][][];// 短い利きの元の場所
	public int kikiplace2[][][];// 長い利きの元の場所
	/**
	 * Hand counts per side, indexed by unpromoted piece code (FU..HI and KI 13).
	 */
	public int motidata[][];// 持ち駒の数
	/**
	 * nihu[pos][x] is true while side pos has a pawn (code ±1) on file x; IsEnable refuses a pawn
	 * drop on such a file.
	 */
	public boolean nihu[][]; // 二歩用
	/**
	 * Flattened [pos][koma][fromy][toy] table: index toy + fromy*16 + koma*256 + pos*4096.
	 * BannSyoki fills it and isnari reads it.
	 */
	public int nari[]; // 成れるかどうか(0なら成れない)
	/**
	 * Net count per square of attack entries added minus removed since ResetUpdateKiki, read
	 * through GetUpdateKiki.
	 */
	public int updatebann[];// 利きの更新用データ

	/**
	 * komain[pos] lists the squares of each piece type for one side. komabuffer[z] holds the slot
	 * in that list of the piece on z, so moves and removals update a list without searching it.
	 */
	public KomaInBann komain[]; //盤上にある駒の場所
	private int komabuffer[];
	
	/**
	 * mstack is the per-ply undo record that Susumeru writes at mpos and Modosu reads back. lstack
	 * holds rays lifted by UpdateKikiLine2 until the board change is done, with lpos as its top.
	 */
	private MStack mstack;
	private LStack lstack;
	private int mpos;
	private int lpos;

	/**
	 * Maps a drop index (OXY of a drop, 0..6) to a piece code. KI sits at index 4 ahead of KA and
	 * HI, so drop index 4 is a gold.
	 */
	private int data[] = { FU, KY, KE, GI, KI, KA, HI };

	/**
	 * hashcodebann is the XOR of hash.random[(z<<7)+bann[z]+14] over every board square, empty
	 * ones included. hashcodemoti sums bit[] weights of the second player's hand only.
	 */
	public long hashcodebann;
	public long hashcodemoti;
	private HashRandom hash = new HashRandom();
	/**
	 * Hand-hash weight per piece code. Codes 7..12 reuse the weights of 1..6, so a captured
	 * promoted piece counts as its base type. The weights are spaced so each type's count keeps
	 * its own bits, e.g. up to 31 pawns stay below the lance weight 32.
	 */
	private int bit[] = { 0, 1, 32, 256, 2048, 131072, 524288, 1, 32, 256, 2048, 131072, 524288, 16384, 0 };
		
	// 初期化
	public BannData() {
		bann = new int[128];
		bangai = new boolean[128];
		motidata = new int[2][16];
		kikinum = new int[2][128];
		kikinum2 = new int[2][128];
		kikiplace = new int[2][128][8];
		kikiplace2 = new int[2][128][8];
		nihu = new boolean[2][16];
		nari = new int[16 * 16 * 16 * 2];
		updatebann = new int[128];

		komain = new KomaInBann[2];
		komain[0] = new KomaInBann();
		komain[1] = new KomaInBann();
		this.komabuffer = new int[128];
		
		this.mstack = new MStack();
		this.lstack = new LStack();
		this.mpos = 0;
		this.lpos = 0;
		// BannSyoki also resets both stacks through MakeKiki(true), so the object is ready for
		// Susumeru at once.
		this.BannSyoki(HIRATE);
	}

	// 駒の配置、メンバの初期化
	public void BannSyoki(int teai) {
		int i, j;
		
		// Squares 11..99 whose last digit is not 0 are inside, i.e. x and y both 1..9. For
		// example, 0x0b = 11 is x1 y1, while 20 is outside.
		for (i = 0; i < bann.length; i++) {
			bann[i] = 0;
			if (i >= 0x0b && i <= 0x63 && i % 10 != 0){
				bangai[i] = true;
			} else {
				bangai[i] = false;
			}
		}

		for (i = 0; i < 128; i++) {
			kikinum[0][i] = 0;
			kikinum[1][i] = 0;
			kikinum2[0][i] = 0;
			kikinum2[1][i] = 0;
		}
		
		for(i = 0; i < motidata[0].length; i++){
			motidata[0][i] = 0;
			motidata[1][i] = 0;
		}

		// Every entry starts true, but MakeKiki later resets files 1..9 and recomputes them from
		// the pawns.
		for (i = 0; i < nihu[0].length; i++) {
			nihu[0][i] = true;
			nihu[1][i] = true;
		}
		
		for (i = 0; i < komabuffer.length; i++) {
			komabuffer[i]=0;
		}

		for (i = 0; i < kikiplace[0].length; i++) {
			for (j = 0; j < kikiplace[0][0].length; j++) {
				kikiplace[0][i][j] = 0;
				kikiplace[1][i][j] = 0;
				kikiplace2[0][i][j] = 0;
				kikiplace2[1][i][j] = 0;
			}
		}
		
		for (i = 0; i < nari.length; i++){
			nari[i] = 0;
		}
		// Fills the promotion table, where 0 means no promotion. The first player's zone is y 1..3
		// and the second's is y 7..9. Lance and knight get 2 only on the zone's third rank and 1
		// on its last two ranks; silver gets 2 throughout. For example, isnari(0, FU, 4, 3) reads
		// index 3+64+256 = 323, which is set to 1.
		for (int pos = 0; pos <= 1; pos++) {
			for (int koma = FU; koma <= OU; koma++) {
				for (int oldy = 1; oldy <= 9; oldy++) {
					for (int y = 1; y <= 9; y++) {
						if (pos == 0 && koma == FU && (oldy <= 4 || y <= 3)) setisnari(pos, koma, oldy, y, 1);
						if (pos == 0 && koma == KY && y <= 2) setisnari(pos, koma, oldy, y, 1);
						if (pos == 0 && koma == KY && y == 3) setisnari(pos, koma, oldy, y, 2);
						if (pos == 0 && koma == KE && y <= 2) setisnari(pos, koma, oldy, y, 1);
						if (pos == 0 && koma == KE && y == 3) setisnari(pos, koma, oldy, y, 2);
						if (pos == 0 && koma == GI && (oldy <= 3 || y <= 3)) setisnari(pos, koma, oldy, y, 2);
						if (pos == 0 && koma == KA && (oldy <= 3 || y <= 3)) setisnari(pos, koma, oldy, y, 1);
						if (pos == 0 && koma == HI && (oldy <= 3 || y <= 3)) setisnari(pos, koma, oldy, y, 1);
						if (pos == 1 && koma == FU && (oldy >= 6 || y >= 7)) setisnari(pos, koma, oldy, y, 1);
						if (pos == 1 && koma == KY && y >= 8) setisnari(pos, koma, oldy, y, 1);
						if (pos == 1 && koma == KY && y == 7) setisnari(pos, koma, oldy, y, 2);
						if (pos == 1 && koma == KE && y >= 8) setisnari(pos, koma, oldy, y, 1);
						if (pos == 1 && koma == KE && y == 7) setisnari(pos, koma, oldy, y, 2);
						if (pos == 1 && koma == GI && (oldy >= 7 || y >= 7)) setisnari(pos, koma, oldy, y, 2);
						if (pos == 1 && koma == KA && (oldy >= 7 || y >= 7)) setisnari(pos, koma, oldy, y, 1);
						if (pos == 1 && koma == HI && (oldy >= 7 || y >= 7)) setisnari(pos, koma, oldy, y, 1);
					}
				}
			}
		}
		
		// The lists are emptied here and refilled by MakeKiki through AddKoma.
		komain[0].Init();
		komain[1].Init();
		// 初期設定
		bann[0x0b] = -KY;
		bann[0x13] = KY;
		bann[0x63] = KY;
		bann[0x5b] = -KY;
		bann[0x15] = -KE;
		bann[0x51] = -KE;
		bann[0x1d] = KE;
		bann[0x59] = KE;
		bann[0x1f] = -GI;
		bann[0x47] = -GI;
		bann[0x27] = GI;
		bann[0x4f] = GI;
		bann[0x29] = -KI;
		bann[0x3d] = -KI;
		bann[0x31] = KI;
		bann[0x45] = KI;
		bann[0x16] = -KA;
		bann[0x58] = KA;
		bann[0x52] = -HI;
		bann[0x1c] = HI;
		bann[0x33] = -OU;
		bann[0x3b] = OU;
		for (i = 1; i <= 9; i++) {
			bann[i * 10 + 3] = -FU;
			bann[i * 10 + 7] = FU;
		}
		// Handicap removals. For example, teai = OTI_SIX (5) removes the first player's bishop,
		// rook, both lances and both knights, while teai = -OTI_HI removes only the second
		// player's rook at 0x52.
		if (teai == this.OTI_KA || teai >= this.OTI_TWO) bann[0x58] = 0;
		if (teai == this.OTI_HI || teai >= this.OTI_TWO) bann[0x1c] = 0;
		if (teai >= this.OTI_FOUR)bann[0x13] = bann[0x63] = 0;
		if (teai >= this.OTI_SIX) bann[0x1d] = bann[0x59] = 0;
		if (teai >= this.OTI_EIGHT) bann[0x27] = bann[0x4f] = 0;
		if (teai >= this.OTI_TEN) bann[0x31] = bann[0x45] = 0;

		if (-teai == this.OTI_KA || -teai >= this.OTI_TWO) bann[0x16] = 0;
		if (-teai == this.OTI_HI || -teai >= this.OTI_TWO) bann[0x52] = 0;
		if (-teai >= this.OTI_FOUR) bann[0x0b] = bann[0x5b] = 0;
		if (-teai >= this.OTI_SIX) bann[0x15] = bann[0x51] = 0;
		if (-teai >= this.OTI_EIGHT) bann[0x1f] = bann[0x47] = 0;
		if (-teai >= this.OTI_TEN) bann[0x29] = bann[0x3d] = 0;
		
		// 利きの初期化
		this.MakeKiki(true);
	}

	// 現局面でこの指しては可能か？
	public boolean IsEnable(int teban, int sasite) {
		// The null move 0 is always accepted. Drops (OXY 0..6) are checked against the hand,
		// double pawn, occupancy and dead ranks. Board moves pass only if the mover's attack lists
		// name oxy as a source on nxy.
		if (sasite == 0) return true;
		
		int oxy = OXY(sasite);
		int nxy = NXY(sasite);
		int pos = POS(teban);

		if (nxy  > 0x63 || nxy < 0x0b || oxy > 0x63) return false; 	// 盤外への移動や盤外からの移動はない

		if (oxy >= 0 && oxy <= 6) { // 持ち駒からの指しである

			if (this.motidata[pos][data[oxy]] == 0) return false; // 持ち駒がない
			if (oxy == 0 && nihu[pos][getbannx(nxy)]) return false;// 二歩
			if (bann[nxy] != 0) return false;  // 駒のある場所へは打てない

			// For teban 1, FU, KY and KE (drop indexes 0..2) may not land on y1, and KE may not
			// land on y2; for the second player the rule is mirrored to y9 and y8.
			if (teban == 1) {
				if (oxy <= 2 && getbanny(nxy) == 0x01) { // 歩、香、桂馬でそれぞれ1段目に行った場合は不可
					return false;
				}
				if (oxy == 2 && getbanny(nxy) == 0x02) { // 桂馬で2段目に行った場合は不可
					return false;
				}
			} else {
				if (oxy <= 2 && getbanny(nxy) == 0x09) { // 歩、香、桂馬でそれぞれ後手から9段目に行った場合は不可
					return false;
				}
				if (oxy == 2 && getbanny(nxy) == 0x08) { // 桂馬で後手から8段目に行った場合は不可
					return false;
				}
			}

			return true;
		} 
		
		if (oxy < 0x0b) {
			return false; // 想定外だ
		}
			
		// A positive product means the two codes share a sign, i.e. the target holds the mover's
		// own piece.
		if (bann[nxy] * teban > 0) { // 自分の駒を取る指しはない
			return false;
		}

		if (bann[oxy] * teban <= 0) { // 自分の駒でなければ動かせない
			return false;
		}

		// 成る指しは成っていない駒のみ
		for (int i = 0; i < this.kikinum[pos][nxy]; i++) {
			if (this.kikiplace[pos][nxy][i] == oxy ){// 移動先に自分の駒の利き
				if(sasite < 32767 || Math.abs(bann[oxy]) <= HI)return true;
			}
		}		
		for (int i = 0; i < this.kikinum2[pos][nxy]; i++) { 
			if (this.kikiplace2[pos][nxy][i] == oxy ){// 移動先に自分の駒の長い利き
				if(sasite < 32767 || Math.abs(bann[oxy]) <= HI)return true;
			}
		}

		return false;
	}

	// 進める
	public void Susumeru(int teban, int sasite) {
		// Moves are encoded as oxy*128+nxy, plus 32768 to promote; e.g. 77 to 76 is 9932. The
		// method saves undo data in mstack[mpos], lifts the affected rays, then updates board,
		// hand, piece lists and hashes before re-adding the rays.
		int pos = POS(teban);
		int pos2 = RPOS(teban);
		int nxy = NXY(sasite);
		int oxy = OXY(sasite);

		// The hashes are saved before any change, so GetHashCodeBefore returns the position before
		// this move.
		mstack.nari[mpos] = 0;
		mstack.tori[mpos] = 0;
		mstack.hashcodebann[mpos] = hashcodebann;
		mstack.hashcodemoti[mpos] = hashcodemoti;
		
		// A null move stores sasite 0, so Modosu only pops it.
		if(sasite == 0){ 
			mstack.sasite[mpos] = 0;
			mpos++;
			return;
		}

		// The flag moves into mstack.nari and is stripped, so the stored sasite is the plain move.
		if (sasite > 32768) {
			mstack.nari[mpos] = 1;
			sasite &= 0x7fff;
		}
		 
		// Rays through oxy and nxy are lifted before anything moves. RemoveLineKiki retraces a ray
		// on the current board and must meet the same blockers AddLineKiki met. The bangai test
		// skips drops, whose oxy 0..6 is no square. The match argument skips the captured piece's
		// rays through oxy and the mover's rays onto nxy, because Remove deletes those.
		if (kikinum2[pos][oxy] > 0 && bangai[oxy] == true) UpdateKikiLine2(teban, oxy, oxy);// 利きを削除
		if (kikinum2[pos2][oxy] > 0 && bangai[oxy] == true) UpdateKikiLine2(-teban, oxy, nxy);
		
		if (kikinum2[pos][nxy] > 0) UpdateKikiLine2(teban, nxy, oxy);
		if (kikinum2[pos2][nxy] > 0) UpdateKikiLine2(-teban, nxy, nxy);

		// Remove runs while bann[oxy] still holds the piece, since the lance direction and ray
		// owner are read from bann.
		if (oxy >= 0x0b) {
			Remove(pos, Math.abs(bann[oxy]), oxy); 
			mstack.koma[mpos] = bann[oxy]; // boardから削除する駒を保存
		} else {
			// 持ち駒を盤に加える
			DecMotigoma(pos, data[oxy]);
			mstack.koma[mpos] = data[oxy] * teban;
		}

		// The list entry under the old code is dropped, and AddKoma below re-adds it under the
		// promoted code, e.g. GI 4 becomes NG 10, or -4 becomes -10.
		if (mstack.nari[mpos] > 0) {
			RemoveKoma(mstack.koma[mpos], oxy);
			mstack.koma[mpos] += 0x6 * teban; // 成る
		}

		// 駒を取る場合
		if (teban * bann[nxy] < 0) {
			Remove(pos2, Math.abs(bann[nxy]), nxy);
			this.IncMotigoma(pos, this.ToMotigoma(bann[nxy]));
			mstack.tori[mpos] = bann[nxy];
			RemoveKoma(mstack.tori[mpos], nxy);
		}

		bann[oxy] = 0;
		bann[nxy] = mstack.koma[mpos];
		
		// The moved piece's short attacks are added before the lifted rays, because AddLineKiki's
		// indirect test reads kikiplace.
		Add(pos, Math.abs(bann[nxy]), nxy); // 実際に進める
		
		// The lifted rays are re-added; on the changed board they stop at the new blocker or run
		// on through the vacated square.
		while (lpos > 0) {
			lpos--;
			this.AddLineKiki(lstack.xy[lpos], lstack.angle[lpos]);
		}

		// A plain board move keeps its list slot, while drops and promotions append a new entry.
		if (mstack.nari[mpos] == 0x00 && oxy >= 0x0b){
			UpdateKoma(mstack.koma[mpos], oxy, nxy);
		} else {
			AddKoma(mstack.koma[mpos], nxy); // 該当する駒を追加
		}

		mstack.teban[mpos] = teban;
		mstack.sasite[mpos] = sasite;
		mpos++;
	}

	// 修正を行いつつ、戻す
	public void Modosu() {
		// Undoes the latest Susumeru and must be paired with it in reverse order. Hashes come back
		// through the same XOR updates and are not copied from mstack.
		mpos--;
		if (mstack.sasite[mpos] == 0) return;

		int teban = mstack.teban[mpos];
		int sasite = mstack.sasite[mpos] & 0x7fff;
		int z = NXY(sasite);
		int oldz = OXY(sasite);
		// oldx is 0 only for drops, since drop indexes 0..6 divided by 10 give 0.
		int oldx = getbannx(oldz);
		int pos = POS(teban);
		int pos2 = RPOS(teban);

		// 利きを移動
		if (kikinum2[pos][oldz] > 0 && bangai[oldz] == true) UpdateKikiLine2(teban, oldz, z);
		if (kikinum2[pos][z] > 0)UpdateKikiLine2(teban, z, z); // 現在地点にある自分の利きを消す

		if (kikinum2[pos2][oldz] > 0 && bangai[oldz] == true) UpdateKikiLine2(-teban, oldz, oldz);
		if (kikinum2[pos2][z] > 0 )UpdateKikiLine2(-teban, z, oldz); // 現在地点にある敵の利きを消す


		// 現在地点から元の駒を除去
		Remove(pos, Math.abs(bann[z]), z);
		
		// 現在地点に取った駒を配置(もし何も取られていないならこれは0)
		bann[z] = mstack.tori[mpos];

		// 駒台から指した場合
		if (oldx == 0) {
			// Undoing a drop: the piece leaves the list at z and returns to the hand. koma*teban
			// makes the code positive, e.g. -1*-1 = 1 for a second-player pawn. bann[oldz] is not
			// written.
			RemoveKoma(mstack.koma[mpos], z);
			this.IncMotigoma(pos, mstack.koma[mpos] * teban);
		} else {
			if (mstack.nari[mpos] == 1){
				RemoveKoma(mstack.koma[mpos], z);
			}
			// nari is 0 or 1, so 6*teban is subtracted only after a promotion, turning e.g. 12
			// back into 6.
			mstack.koma[mpos] -= 0x6 * teban * mstack.nari[mpos]; // 成り動作を取り除く
			bann[oldz] = mstack.koma[mpos];
		}

		// 取ったコマがあるなら、敵陣においてやる。
		if (mstack.tori[mpos] != 0) {
			// The captured piece regains its attacks and leaves the mover's hand under the same
			// unpromoted type Susumeru added.
			Add(pos2, Math.abs(bann[z]), z);
			this.DecMotigoma(pos, ToMotigoma(mstack.tori[mpos]));
		}

		// でもって元の場所にコマを戻し
		if (bangai[oldz] == true) Add(pos, Math.abs(bann[oldz]), oldz);

		// 利ききを戻す
		while (lpos > 0) {
			// Re-adds the rays lifted at the start, now on the restored board.
			lpos--;		
			this.AddLineKiki(lstack.xy[lpos], lstack.angle[lpos]);
		}

		// A promoted piece was removed from its list at z above, so it is appended at oldz under
		// its unpromoted code; a plain move moves its slot back instead.
		if (mstack.nari[mpos] == 1) AddKoma(mstack.koma[mpos], oldz);
		else if (oldx != 0) UpdateKoma(mstack.koma[mpos], z, oldz);

		if (mstack.tori[mpos] != 0) AddKoma(mstack.tori[mpos], z);
	}

	// 該当する駒を盤上から追加する
	private void Add(int pos, int koma, int z) {

		// The lance ray runs toward -owner: UE for the first player and SITA for the second. UM
		// and RY receive both their angle steps and their rays.
		if (addflag[koma]) AddKiki(pos, koma, z); 
		if (addlineflag[koma] == false) return;

		switch (koma) {
		case KY:
			this.AddLineKiki(z, -OWN(bann[z])); // 上、下の利きの追加を行う。
			break;
		case KA:
		case UM:
			AddLineKiki(z, MIGI_UE);
			AddLineKiki(z, MIGI_SITA);
			AddLineKiki(z, HIDARI_UE);
			AddLineKiki(z, HIDARI_SITA);
			break;
		case HI:
		case RY:
			AddLineKiki(z, UE);
			AddLineKiki(z, SITA);
			AddLineKiki(z, HIDARI);
			AddLineKiki(z, MIGI);
			break;
		default:
			break;
		}
	}

	// 該当する駒を盤上から削除する
	private void Remove(int pos, int koma, int z) {
		// Mirror of Add; it must be called while bann[z] still holds the piece.
		if (addflag[koma]) RemoveKiki(pos, koma, z);
		if (addlineflag[koma] == false) return;

		switch (koma) {
		case KY:
			int teban = OWN(bann[z]);
			this.RemoveLineKiki(z, -teban); // 上、下の利きの削除を行う。
			break;
		case KA:
		case UM:
			this.RemoveLineKiki(z, MIGI_UE);
			this.RemoveLineKiki(z, MIGI_SITA);
			this.RemoveLineKiki(z, HIDARI_UE);
			this.RemoveLineKiki(z, HIDARI_SITA);
			break;
		case HI:
		case RY:
			this.RemoveLineKiki(z, SITA);
			this.RemoveLineKiki(z, UE);
			this.RemoveLineKiki(z, HIDARI);
			this.RemoveLineKiki(z, MIGI);
			break;
		default:
			break;
		}
	}

	// 該当する駒を1マス分(短い利き)追加する
	private void AddKiki(int pos, int koma, int z) {
		// angleの pos * 135 + koma * 9 から 0 までがこの駒の利きの方向
		for (int i = pos * 135 + koma * 9; angle[i] != 0; i++) {
			// Each piece's block in angle ends at the first 0; e.g. the second player's silver
			// starts at 135+36 = 171 and stops at 176.
			AddKikiDetail(pos, z + angle[i], z);
		}
	}

	// 現在地点から利きを削除する
	private void RemoveKiki(int pos, int koma, int z) {
		// Walks the same angle slice as AddKiki, so it needs the same pos and koma.
		for (int i = pos * 135 + koma * 9; angle[i] != 0; i++) {
			RemoveKikiDetail(0, pos, angle[i] + z, z);
		}
	}

	// 動かせる場所のテーブルに移動先を追加する
	private void AddKikiDetail(int pos, int topos, int fpos) {
		// Order in the lists is not kept, since RemoveKikiDetail fills a gap with the last entry.
		kikiplace[pos][topos][kikinum[pos][topos]] = fpos;
		kikinum[pos][topos]++;
		updatebann[topos]++;
	}

	// 動かせる場所のテーブルから移動先を削除する
	private void RemoveKikiDetail(int mode, int pos, int topos, int fpos) {
		// Mode 0 is the short list and assumes fpos is present; with a single entry only the count
		// drops. Mode 1 is the ray list, where an absent fpos leaves everything unchanged,
		// updatebann included. Example: [a,b,c] minus a becomes [c,b] with count 2.
		int i = 0;

		if (mode == 0) {
			if (kikinum[pos][topos] != 1) {
				while (kikiplace[pos][topos][i] != fpos) { // とりあえず、移動した先はある想定
					i++;
				}
				kikiplace[pos][topos][i] = kikiplace[pos][topos][kikinum[pos][topos] - 1];
			}
			updatebann[topos]--;
			kikinum[pos][topos]--;
		} else if (mode == 1) {
			int num = kikinum2[pos][topos];
			while (i < num && kikiplace2[pos][topos][i] != fpos) {
				i++;
			}

			if (i == num) return;
			kikiplace2[pos][topos][i] = kikiplace2[pos][topos][num - 1];
			updatebann[topos]--;
			kikinum2[pos][topos]--;
		}
	}

	// マスzからmzの方向へ長い利きを追加する。味方の駒の先には間接の利きを追加する
	private void AddLineKiki(int z, int mz) {
		// Walks from z in steps of mz, adding z as a source on each empty square and on the first
		// occupied one, and stops at the edge. z must hold the ray piece, because the owner is
		// read from bann[z]. If that blocker is friendly and attacks one step further, the square
		// beyond gets an indirect entry. For example, a rook at 28 behind its gold at 26 adds
		// 10028 on 25.
		int oldz = z;
		int teban = OWN(bann[z]);
		int pos = POS(teban);
		int kan = 0, kkan = 0;
		int koma = bann[oldz];
		do {
			z += mz;
			if (bangai[z] == false) {
				return;
			}
			if (kan == 1) kkan = KANSETU;
			AddKikiDetailLine(pos,   z, oldz + kkan);			
		} while (bann[z] == 0);
		
		if (bangai[z + mz] == false)
			return;
		if (koma * bann[z] >= 0) {
			int i;
			for (i = 0; i < this.kikinum[pos][z + mz]; i++) {
				if (this.kikiplace[pos][z + mz][i] == z) { // 利きを発見
					AddKikiDetailLine(pos, z + mz, oldz + KANSETU);
					break;
				}
			}
		}
		return;
	}

	// 直線上にある利きを削除する
	private void RemoveLineKiki(int z, int mz) {
		// Exact mirror of AddLineKiki. Mode 1 ignores entries it cannot find.
		int oldz = z;
		int teban = bann[z] > 0 ? 1 : -1;
		int pos = POS(teban);
		int kan = 0, kkan = 0;
		int koma = bann[oldz];
		do {
			z += mz;
			if (bangai[z] == false)
				return;
			if (kan == 1)
				kkan = KANSETU;
			RemoveKikiDetail(1, pos, z, oldz + kkan);
		} while (bann[z] == 0);
		
		if (bangai[z + mz] == false) return;
		
		if (koma * bann[z] >= 0) {
			for (int i = 0; i < kikinum[pos][z + mz]; i++) {
				if (kikiplace[pos][z + mz][i] == z) { // 利きを発見
					RemoveKikiDetail(1, pos, z + mz, oldz + KANSETU);
					break;
				}
			}
		}
		return;
	}

	// 長い利きを調べ直して削除する
	private void UpdateKikiLine2(int teban, int oxy, int match) {
		// For each direct ray source lxy on oxy, the direction toward oxy is built from signs: a
		// file difference gives ±10 and a y difference gives ±1. For example, lxy 88 and oxy 66
		// give -10-1 = -11, MIGI_UE. The ray is deleted and pushed on lstack for later re-adding.
		int pos = POS(teban);
		int mz = 0;
		int num = kikinum2[pos][oxy];
		for (int z = 0; z < num; z++) {
			int lxy = kikiplace2[pos][oxy][z];
			if (lxy > KANSETU || lxy == match) {
				continue;
			}
			mz = 0;

			if (getbannx(lxy) < getbannx(oxy)) {
				mz += 10;
			} else {
				if (getbannx(lxy) > getbannx(oxy)) {
					mz -= 10;
				}
			}

			if (getbanny(lxy) < getbanny(oxy)) {
				mz += 1;
			} else {
				if (getbanny(lxy) > getbanny(oxy)) {
					mz -= 1;
				}
			}

			lstack.xy[lpos] = lxy;
			lstack.angle[lpos] = mz;
			RemoveLineKiki(lstack.xy[lpos], lstack.angle[lpos]);
			lpos++;
		}
	}

	// 該当する動かせる場所のテーブルに移動先を追加する
	private void AddKikiDetailLine(int pos, int topos, int fpos) {
		// Ray counterpart of AddKikiDetail; tagged entries are counted as well.
		kikiplace2[pos][topos][kikinum2[pos][topos]] = fpos;
		kikinum2[pos][topos]++;
		updatebann[topos]++;
	}

	// 利きの再構成
	public void RestructKiki() {
		// Leaves mstack and mpos as they are, so GetHashCodeBefore still reaches earlier plies.
		komain[0].Init();
		komain[1].Init();
		
		int len = kikinum[0].length;
		int i, j;
		for (i = 0; i < len; i++){
			kikinum[0][i] = 0;
			kikinum[1][i] = 0;
			kikinum2[0][i] = 0;
			kikinum2[1][i] = 0;
		}
		len = kikiplace[0].length;
		int len2 = kikiplace[0][0].length;
		for (i = 0; i < len; i++) {
			for (j = 0; j < len2; j++) {
				kikiplace[0][i][j] = 0;
				kikiplace[1][i][j] = 0;
				kikiplace2[0][i][j] = 0;
				kikiplace2[1][i][j] = 0;
			}
		}
		len = this.komabuffer.length;
		for (i = 0; i < len; i++) {
			this.komabuffer[i]=0;
		}
		MakeKiki(false);
	}

	//盤面から利きをすべて作成する
	private void MakeKiki(boolean init) {
		// The first pass adds short attacks; the second adds rays only after all short attacks
		// exist, since the indirect test reads kikiplace. nihu and both hashes are then rebuilt
		// from scratch, overwriting what AddKoma did.
		int z;
		int i;

		// 盤面から利きを作成する
		for (z = 0x0b; z <= 0x63; z++) {
			int teban;
			// Empty squares get teban -1 but fall through to default.
			if (bann[z] > 0) {
				teban = 1;
			} else {
				teban = -1;
			}

			switch (Math.abs(bann[z])) {
			case FU:
			case KE:
			case GI:
			case TO: 
			case NY:
			case NK:
			case NG:
			case KI:
			case OU:
				Add(POS(teban), Math.abs(bann[z]), z);
				AddKoma(bann[z], z);
				break;
			case UM:
			case RY:
				AddKiki(POS(teban), Math.abs(bann[z]), z);
				break;
			default:
				break;
			}
		}

		for (z = 0x0b; z <= 0x63; z++) {
			switch (Math.abs(bann[z])) {
			case KY:
				if (bann[z] == KY) this.AddLineKiki(z, -1);
				else this.AddLineKiki(z, 1);
				AddKoma(bann[z], z);
				break;
			case KA:
			case UM:
				AddLineKiki(z, MIGI_UE);
				AddLineKiki(z, MIGI_SITA);
				AddLineKiki(z, HIDARI_UE);
				AddLineKiki(z, HIDARI_SITA);
				AddKoma(bann[z], z);
				break;
			case HI:
			case RY:
				AddLineKiki(z, UE);
				AddLineKiki(z, SITA);
				AddLineKiki(z, HIDARI);
				AddLineKiki(z, MIGI);
				AddKoma(bann[z], z);
				break;
			default:
				break;
			}
		}
		for (i = 1; i <= 9; i++) {
			nihu[0][i] = false;
			nihu[1][i] = false;
		}
		
		this.hashcodebann = 0;
		this.hashcodemoti = 0;
		for (z = 0x0b; z <= 0x63; z++) {
			hashcodebann ^= hash.random[(z << 7) + bann[z] + 14];
			if (this.bangai[z] && bann[z] == 1) {
				nihu[0][getbannx(z)] = true;
			}
			if (this.bangai[z] && bann[z] == -1) {
				nihu[1][getbannx(z)] = true;
			}
		}
		
		// Only the second player's hand enters hashcodemoti, one weight per piece.
		for(int t = 0; t < 7; t++){
			for(int m = 0; m < motidata[1][data[t]]; m++){
				this.SetMotiHash(true, data[t]);
			}
		}
		// Slot 0 keeps the starting hashes, and mpos starts at 1.
		if(init){// 初期化時のみstackを初期化
			lpos = 0;
			mpos = 0;
			mstack.hashcodebann[0] = this.hashcodebann;
			mstack.hashcodemoti[0] = this.hashcodemoti;
			mpos++;			
		}
	}
	
	/**
	 * Swaps the empty key at z for the piece key; e.g. z 77 with koma -2 uses index 9870, then
	 * 9868. The square is appended to the list and its slot goes into komabuffer.
	 */
	private void AddKoma(int koma, int z) {
		int pos;
		
		if(koma > 0)pos = 0; else pos = 1;
		
		this.hashcodebann ^= this.hash.random[(z << 7) + 0 + 14];
		this.hashcodebann ^= this.hash.random[(z << 7) + koma + 14];
		
		koma = Math.abs(koma);
		
		if(koma == FU) this.nihu[pos][getbannx(z)] = true;

		int num = komain[pos].komanum[koma];
		komain[pos].komapos[koma][num] = z;

		this.komabuffer[z] = num;
		komain[pos].komanum[koma]++;
	}

	/**
	 * The last list entry fills the freed slot and its komabuffer is updated; e.g. [a,b,c] minus a
	 * becomes [c,b], with komabuffer[c] = 0.
	 */
	private void RemoveKoma(int koma, int z) {
		int pos;
		int oldbuf;
		
		if(koma > 0) pos = 0; else pos = 1;
		
		this.hashcodebann ^= this.hash.random[(z << 7) + koma + 14];
		this.hashcodebann ^= this.hash.random[(z << 7) + 0 + 14];
		
		koma = Math.abs(koma);
		oldbuf = this.komabuffer[z];

		int lastbuf = komain[pos].komanum[koma] - 1;

		if(koma == FU) this.nihu[pos][getbannx(z)] = false;
		
		if (lastbuf != 0) {
			komain[pos].komapos[koma][oldbuf] = komain[pos].komapos[koma][lastbuf];
			this.komabuffer[komain[pos].komapos[koma][oldbuf]] = oldbuf;
		}
		this.komabuffer[z] = -1;
		komain[pos].komanum[koma]--;
	}

	/**
	 * The piece keeps its slot and only its square changes, so koma must be the same code at both
	 * ends.
	 */
	private void UpdateKoma(int koma, int oldz, int newz) {
		int pos;

		if(koma > 0) pos = 0; else pos = 1;

		int buf = this.komabuffer[oldz];
		
		this.hashcodebann ^= this.hash.random[(oldz << 7) + koma + 14];
		this.hashcodebann ^= this.hash.random[(oldz << 7) + 0 + 14];
		this.hashcodebann ^= this.hash.random[(newz << 7) + 0 + 14];
		this.hashcodebann ^= this.hash.random[(newz << 7) + koma + 14];
		
		koma = Math.abs(koma);
		komain[pos].komapos[koma][buf] = newz;
		this.komabuffer[newz] = buf;
		this.komabuffer[oldz] = -1;
	}

	// 指定された手番が王手されているか
	public boolean IsOute(int teban) {
		// The king is the first OU entry of teban's side; the result is true if the opponent has
		// any short or ray entry on that square.
		return getallkikinum(RPOS(teban), komain[POS(teban)].komapos[OU][0]) != 0;
	}

	// つみか
	public boolean IsTumi(int teban) {
		// Tries each move from MakeAll and stops at the first one that leaves teban out of check.
		// Every move is undone with Modosu, so the position is unchanged on return.
		Sasite sasite = new Sasite();
		boolean istumi = true;
		MakeAll make = new MakeAll(this);

		if (this.IsOute(teban) == false) return false;
		
		sasite.allnum = 0;
		sasite.num = 0;
		make.MakeAllSasite(teban, sasite);
		for (int z = 0; z < sasite.num; z++) {
			Susumeru(teban, sasite.te[z]);
			if (this.IsOute(teban) == false) {
				istumi = false;
			}
			Modosu();
			if (istumi == false) {
				break;
			}
		}

		return istumi;
	}
	
	// 盤面をコピー
	public void copyBoard(int bann[], int moti[], int moti2[]) {
		// bann needs at least 128 elements and both hand arrays at least 16.
		int i;
		for (i = 0; i < this.bann.length; i++) {
			this.bann[i] = bann[i];
		}
		for (i = 0; i < this.motidata[0].length; i++) {
			this.motidata[0][i] = moti[i];
			this.motidata[1][i] = moti2[i];
		}
		this.RestructKiki();
	}

	// 持ち駒を増やす
	private void IncMotigoma(int pos, int koma) {
		// Only the second player's hand changes hashcodemoti.
		this.motidata[pos][koma]++;
		if (pos == 1) this.SetMotiHash(true, koma);
	}

	// 持ち駒を減らす
	private void DecMotigoma(int pos, int koma) {
		this.motidata[pos][koma]--;
		if (pos == 1) this.SetMotiHash(false, koma);
	}

	private void SetMotiHash(boolean flag, int koma) {
		if (flag) {
			hashcodemoti += this.bit[koma];
		} else {
			hashcodemoti -= this.bit[koma];
		}
	}

	/**
	 * Rotates a move by 180 degrees: square s maps to 110-s, since x becomes 10-x and y becomes
	 * 10-y. Drop indexes and the promotion bit are kept. For example, 9932 (77 to 76) becomes
	 * 33*128+34 = 4258.
	 */
	public int ReverseSasite(int te) {
		int n;
		if (te == 0) return 0;
		int oxy = OXY(te);
		if (oxy >= 0x0b)oxy = 0x6e - oxy;// 持ち駒からの指しはそのまま
		int nxy = NXY(te);
		nxy = 0x6e - nxy;
		if (te >= 32768) n = 1;
		else n = 0;
		return oxy * 128 + nxy + 32768 * n;
	}
	
	
	/**
	 * Swaps s with 110-s and negates both. Running i up to 55 covers each pair once, and 55 (x5
	 * y5) is its own partner, so it ends negated once. RestructKiki then rebuilds lists and
	 * hashes.
	 */
	public void ReverseBann() {
		int i, temp;
		for (i = 0x0b; i <= 0x37; i++) {
			temp = bann[i];
			bann[i] = -bann[0x6e-i];
			bann[0x6e-i] = -temp;
		}

		for(i = 0; i <= 14; i++){
			temp = this.motidata[0][i];
			this.motidata[0][i] = this.motidata[1][i];
			this.motidata[1][i] = temp;
		}
		this.RestructKiki();
	}
	
	/**
	 * Updates the stored hashes as if te were played, without touching bann. koma is the signed
	 * piece on oxy and tori is the signed capture or 0. For drops, koma is rebuilt from data.
	 */
	public void ChangeHashCodeOld(int teban, int te, int koma, int tori){ 
		int oxy = OXY(te);
		int nxy = NXY(te);
		if(te == 0)return;

		// 古い所の成分を消す
		if(oxy >= 0x0b){
			this.hashcodebann ^= hash.random[(oxy << 7) + (0 + koma + 14)];
			this.hashcodebann ^= hash.random[(oxy << 7) + 0 + 14];
		}

		if(oxy < 0x0b){
			koma = data[oxy] * teban;
			if(teban == -1) this.hashcodemoti -= this.bit[Math.abs(koma)];
		}else if (te > 32768){
			koma += 0x6 * teban;			
		} 
		
		// Net effect at nxy: its key changes from tori to koma, because the empty key XORed in
		// here is XORed out below. Indexing bit by abs(tori) counts a promoted capture as its base
		// type.
		if(tori != 0){
			this.hashcodebann ^= hash.random[(nxy << 7) + tori + 14];
			this.hashcodebann ^= hash.random[(nxy << 7) + 0 + 14];
			if(teban == -1) this.hashcodemoti += this.bit[Math.abs(tori)];
		}
		
		// 新しい所の成分を入れる
		this.hashcodebann ^= hash.random[(nxy << 7) + 0 + 14];
		this.hashcodebann ^= hash.random[(nxy << 7) + koma + 14];
	}

	/**
	 * Same arithmetic as ChangeHashCodeOld, applied to h; this object's hashes stay as they are.
	 */
	public void ChangeHashCode(HashCode h, int teban, int te, int koma, int tori){ 
		int oxy = OXY(te);
		int nxy = NXY(te);
		if(te == 0)return;

		// 古い所の成分を消す
		if(oxy >= 0x0b){
			h.code ^= hash.random[(oxy << 7) + (0 + koma + 14)];
			h.code ^= hash.random[(oxy << 7) + 0 + 14];
		}

		if(oxy < 0x0b){
			koma = data[oxy] * teban;
			if(teban == -1) h.codemoti -= this.bit[Math.abs(koma)];
		}else if (te > 32768){
			koma += 0x6 * teban;			
		} 
		
		if(tori != 0){
			h.code ^= hash.random[(nxy << 7) + tori + 14];
			h.code ^= hash.random[(nxy << 7) + 0 + 14];
			if(teban == -1) h.codemoti += this.bit[Math.abs(tori)];
		}
		
		// 新しい所の成分を入れる
		h.code ^= hash.random[(nxy << 7) + 0 + 14];
		h.code ^= hash.random[(nxy << 7) + koma + 14];
	}
	
	public void SetHashCode(long code, long codemoti){
		this.hashcodebann = code;
		this.hashcodemoti = codemoti;
	}
	
	/**
	 * i = 1 gives the hashes saved at the start of the latest Susumeru, i.e. before that move; i
	 * must not exceed mpos.
	 */
	public void GetHashCodeBefore(int i, HashCode h){
		h.code = this.mstack.hashcodebann[this.mpos - i];
		h.codemoti = this.mstack.hashcodemoti[this.mpos - i];
	}
	
	/**
	 * mycode keeps only teban's pieces, with empty keys elsewhere. With rev -1, both codes are
	 * computed on the rotated board, and a second ReverseBann rotates it back. After rotation,
	 * motidata[1] holds the first player's original hand. For teban -1, the codes are inverted
	 * bitwise so the same placement differs by side.
	 */
	public void GetJCode(int rev, int teban, HashCode h) {
		h.code = 0;
		h.codemoti = 0;
		h.mycode = 0;
		h.mycodemoti = 0;
		
		if(rev == -1){
			this.ReverseBann();
			teban *= -1;
		}
		int i, j;
		for (i = 0x0b; i <= 0x63; i++) {
			h.code ^= hash.random[(i << 7) + bann[i] + 14];
			if (bann[i] * teban > 0) {
				h.mycode ^= hash.random[(i << 7) + bann[i] + 14];
			} else {
				h.mycode ^= hash.random[(i << 7) + 0 + 14];
			}
		}

		for (i = 0; i < 7; i++) {
			for (j = 0; j < this.motidata[1][data[i]]; j++) {
				h.codemoti += this.bit[data[i]];
			}
		}
		
		if(teban == -1){
			h.code = ~h.code;
			h.mycode = ~h.mycode;
		}

		if(rev == -1){
			this.ReverseBann();
			teban *= -1;
		}
		
	}
	
	

	public void ResetUpdateKiki() {
		for (int i = 0; i < this.updatebann.length; i++) this.updatebann[i] = 0;
	}

	public int GetUpdateKiki(int z) {
		return this.updatebann[z];
	}

	/**
	 * Maps teban 1 to 0 and any other value to 1; RPOS does the opposite, and OWN gives -1 for
	 * zero.
	 */
	public static int POS(int x) {

		return x == 1 ? 0 : 1;
	}

	public static int RPOS(int x) {
		return x == 1 ? 1 : 0;
	}

	public static int OWN(int x) {
		if (x > 0) {
			return 1;
		}
		return -1;
	}

	/**
	 * OXY takes bits 7..14 and NXY bits 0..6; the mask drops the promotion bit 15.
	 */
	public static int OXY(int x) {
		return (x & 0x00007fff) >> 7;
	}

	public static int NXY(int x) {
		return x & 0x0000007f;
	}

	/**
	 * Strips the tag, e.g. 10028 becomes 28.
	 */
	public static int RKANSETSU(int z) {
		return z > KANSETU ? z - KANSETU : z;
	}

	
	// 成ってる駒を元に戻す
	private int ToMotigoma(int motigoma) {
		// Codes 7..12 map to 1..6, while KI 13 and OU 14 stay unchanged.
		motigoma = Math.abs(motigoma);
		if (motigoma >= 7 && motigoma <= 12) motigoma -= 6;
		return motigoma;
	}
	public int getbann(int pos){
		return bann[pos];
	}
	public boolean isbangai(int x){
		if(x < 0) return false;
		return bangai[x];
	}
	public int isnari(int pos, int koma, int fromy, int toy){
		return nari[toy + (fromy << 4) + (koma << 8) + (pos << 12)];
	}
	public boolean isnihu(int pos, int bannx){
		return nihu[pos][bannx];
	}
	
	public int setisnari(int pos, int koma, int fromy, int toy, int value){
		nari[toy + (fromy << 4) + (koma << 8) + (pos << 12)] = value;
		return value;
	}
	public int getkikinum(int pos, int z){
		return kikinum[pos][z];
	}
	public int getkikinum2(int pos, int z){
		return kikinum2[pos][z];
	}
	
	
	public int getallkikinum(int pos, int z){
		return kikinum[pos][z] + kikinum2[pos][z];
	}
	
	public int getkomanum(int pos, int koma){
		return komain[pos].komanum[koma];
	}
	public int getkomap(int pos, int koma, int num){
		return komain[pos].komapos[koma][num];
	}
	public int getkikiplace(int pos, int z, int num){
		return kikiplace[pos][z][num];
	}
	public int getkikiplace2(int pos, int z, int num){
		return kikiplace2[pos][z][num];
	}
	public int getmotidata(int pos, int z){
		return motidata[pos][z];
	}
	/**
	 * For example, z 77 gives x7 y7.
	 */
	public int getbannx(int z){
		return z / 10;
	}
	public int getbanny(int z){
		return z % 10;
	}

	private static int angle[];
	private static boolean addflag[];
	private static boolean addlineflag[];

	static {
			// addflag marks types with one-step moves from angle, and addlineflag marks types with
			// rays; UM and RY have both.
			addflag = new boolean[15];
			addflag[FU] = true;
			addflag[KE] = true;
			addflag[GI] = true;
			addflag[TO] = true;
			addflag[NY] = true;
			addflag[NK] = true;
			addflag[NG] = true;
			addflag[UM] = true;
			addflag[RY] = true;
			addflag[KI] = true;
			addflag[OU] = true;

			addlineflag = new boolean[15];
			addlineflag[KY] = true;
			addlineflag[KA] = true;
			addlineflag[HI] = true;
			addlineflag[NY] = true;
			addlineflag[UM] = true;
			addlineflag[RY] = true;

			// 駒ごとの短い利きの方向 (pos * 135 + koma * 9 から 0 まで)
			angle = new int[135 * 2]; 
			// 先手
			angle[9] = UE; // FU
			// Each block starts at koma*9 and ends at its first 0. For example, a knight on 77
			// reaches 65 and 85 (x6 y5, x8 y5).
			angle[27] = TOBI_MIGI; // KE
			angle[28] = TOBI_HIDARI;
			angle[36] = UE; // GI
			angle[37] = MIGI_UE;
			angle[38] = HIDARI_UE;
			angle[39] = MIGI_SITA;
			angle[40] = HIDARI_SITA;
			angle[63] = UE; // TO
			angle[64] = MIGI_UE;
			angle[65] = HIDARI_UE;
			angle[66] = MIGI;
			angle[67] = HIDARI;
			angle[68] = SITA;
			angle[72] = UE; // NY
			angle[73] = MIGI_UE;
			angle[74] = HIDARI_UE;
			angle[75] = MIGI;
			angle[76] = HIDARI;
			angle[77] = SITA;
			angle[81] = UE; // NK
			angle[82] = MIGI_UE;
			angle[83] = HIDARI_UE;
			angle[84] = MIGI;
			angle[85] = HIDARI;
			angle[86] = SITA;
			angle[90] = UE; // NG
			angle[91] = MIGI_UE;
			angle[92] = HIDARI_UE;
			angle[93] = MIGI;
			angle[94] = HIDARI;
			angle[95] = SITA;
			// UM takes only orthogonal single steps here and RY only diagonal ones; their rays
			// come from Add.
			angle[99] = UE; // UM
			angle[100] = MIGI;
			angle[101] = HIDARI;
			angle[102] = SITA;
			angle[108] = MIGI_UE; // RY
			angle[109] = HIDARI_UE;
			angle[110] = MIGI_SITA;
			angle[111] = HIDARI_SITA;
			angle[117] = UE; // KI
			angle[118] = MIGI_UE;
			angle[119] = HIDARI_UE;
			angle[120] = MIGI;
			angle[121] = HIDARI;
			angle[122] = SITA;
			angle[126] = UE; // OU
			angle[127] = MIGI_UE;
			angle[128] = HIDARI_UE;
			angle[129] = MIGI;
			angle[130] = HIDARI;
			angle[131] = HIDARI_SITA;
			angle[132] = SITA;
			angle[133] = MIGI_SITA;
			// 後手
			angle[144] = SITA; // FU
			// The second player's blocks start at 135 + koma*9 with directions mirrored, so the
			// knight uses -8 and +12 to jump toward larger y.
			angle[162] = -TOBI_HIDARI; // KE
			angle[163] = -TOBI_MIGI;
			angle[171] = SITA; // GI
			angle[172] = MIGI_SITA;
			angle[173] = HIDARI_SITA;
			angle[174] = MIGI_UE;
			angle[175] = HIDARI_UE;
			angle[198] = SITA; // TO
			angle[199] = MIGI_SITA;
			angle[200] = HIDARI_SITA;
			angle[201] = MIGI;
			angle[202] = HIDARI;
			angle[203] = UE;
			angle[207] = SITA; // NY
			angle[208] = MIGI_SITA;
			angle[209] = HIDARI_SITA;
			angle[210] = MIGI;
			angle[211] = HIDARI;
			angle[212] = UE;
			angle[216] = SITA; // NK
			angle[217] = MIGI_SITA;
			angle[218] = HIDARI_SITA;
			angle[219] = MIGI;
			angle[220] = HIDARI;
			angle[221] = UE;
			angle[225] = SITA; // NG
			angle[226] = MIGI_SITA;
			angle[227] = HIDARI_SITA;
			angle[228] = MIGI;
			angle[229] = HIDARI;
			angle[230] = UE;
			angle[234] = SITA; // UM
			angle[235] = MIGI;
			angle[236] = HIDARI;
			angle[237] = UE;
			angle[243] = MIGI_SITA; // RY
			angle[244] = HIDARI_SITA;
			angle[245] = MIGI_UE;
			angle[246] = HIDARI_UE;
			angle[252] = SITA; // KI
			angle[253] = MIGI_SITA;
			angle[254] = HIDARI_SITA;
			angle[255] = MIGI;
			angle[256] = HIDARI;
			angle[257] = UE;
			angle[261] = SITA; // OU
			angle[262] = MIGI_SITA;
			angle[263] = HIDARI_SITA;
			angle[264] = MIGI;
			angle[265] = HIDARI;
			angle[266] = UE;
			angle[267] = HIDARI_UE;
			angle[268] = MIGI_UE;
	}
}
