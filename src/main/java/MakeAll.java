/**
 * 全指し手生成クラス
 * 盤上の駒の移動は利きの表から、打つ手は空き升ごとに作る
 */
public class MakeAll extends MakeBase{
	public static final int TADA=0x2;	//タダで取られる
	public static final int MINUS=0x8;	//駒損
	public static final int TOWIN=0x100;	//相手の利きがない

	//駒の種類
	private int[] data = {BannData.FU,BannData.KY,BannData.KE,BannData.GI,BannData.KI,BannData.KA,BannData.HI};

	public MakeAll(BannData bann){
		this.bann = bann;
	}

	/**
	 * 全指し手をsaに追加する（saはクリアしない）
	 * @param teban 手番
	 * @param sa 手を追加する配列
	 */
	public void MakeAllSasite(int teban,Sasite sa){
		int pos = BannData.POS(teban);
		// Kept in the field so that Add appends to sa; entries already in sa are kept.
		sasite = sa;

		for(int nxy = 11;nxy <= 99;nxy++){
			// Skips squares that isbangai rejects and squares holding one of the mover's pieces,
			// whose sign matches teban.
			if(!bann.isbangai(nxy) || bann.getbann(nxy) * teban > 0) continue;
			//盤上の駒の移動
			for(int t = 0;t < bann.getkikinum(pos,nxy);t++){
				Add(teban,bann.getkikiplace(pos,nxy,t),nxy);
			}
			for(int t = 0;t < bann.getkikinum2(pos,nxy);t++){
				int oxy = bann.getkikiplace2(pos,nxy,t);
				// Entries above KANSETU are skipped, so only direct attackers in this list produce
				// moves.
				if(oxy > BannData.KANSETU) continue;	//間接利きは除く
				Add(teban,oxy,nxy);
			}
			//持ち駒を打つ
			if(bann.getbann(nxy) != 0) continue;
			for(int i = 0;i < 7;i++){
				if(bann.getmotidata(pos,data[i]) == 0) continue;
				if(AddKomaHantei(teban,data[i],bann.getbannx(nxy),bann.getbanny(nxy)) == false) continue;
				// A drop puts the hand index in the from part: i=0 with square 55 gives 0*128+55.
				Add(teban,i * 128 + nxy);
			}
		}
	}

	private void Add(int teban,int oxy,int nxy){
		int pos = BannData.POS(teban);
		// isnari: 0 成れない, 1 成らなければならない, 2 どちらも可
		int isnari = bann.isnari(pos,Math.abs(bann.getbann(oxy)),bann.getbanny(oxy),bann.getbanny(nxy));
		// isnari 0 adds only the plain move, 1 only the promoted move (+0x8000), and 2 adds both;
		// a pawn reaching the last rank gets only the promoted move.
		if(isnari != 1) Add(teban,oxy * 128 + nxy);
		if(isnari != 0) Add(teban,oxy * 128 + nxy + 0x8000);
	}

	private void Add(int teban,int te){
		if(bann.IsEnable(teban,te,true) == false) return;
		// Atari returns the ordering priority and leaves its flags in tempflag, which is passed on
		// right after.
		int prior = Atari(teban,te);
		sasite.Add(te,tempflag,prior);
	}
}
